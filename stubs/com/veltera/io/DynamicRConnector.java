package com.veltera.io;

import com.veltera.rts.Config;

/**
 * Stand-in for the rmc connector: the connector program can't be had here (see DynamicConnector).
 */
public class DynamicRConnector extends DynamicConnector {

	protected String getServerPgm() {
		return Config.a(".file.connector.program.rmc", "rmc") + " 1:"
				+ Thread.currentThread().getName().replace(' ', '-');
	}
}
