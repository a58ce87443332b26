package com.veltera.io;

import com.veltera.rts.Config;

/**
 * Stand-in for the file connector handlers (fscsc, and the vfc, rmc, mfc and dcic subclasses): the
 * connector programs they start (getServerPgm) can't be had here, so the records are kept by the
 * default indexed handler, DynamicJIsam.
 */
public class DynamicConnector extends DynamicJIsam {

	/** The command line of the connector program. */
	protected String getServerPgm() {
		return Config.a(".file.connector.program.fscsc", "fscsc") + " 1:"
				+ Thread.currentThread().getName().replace(' ', '-');
	}
}
