package com.veltera.io;

import com.veltera.rts.Config;

/**
 * Stand-in for the dcic connector: the connector program can't be had here (see DynamicConnector).
 */
public class DynamicDConnector extends DynamicConnector {

	protected String getServerPgm() {
		return Config.a(".file.connector.program.dcic", "dcic") + " 1:"
				+ Thread.currentThread().getName().replace(' ', '-');
	}
}
