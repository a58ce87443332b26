/*
 * Returns Config.a's result followed by " 1:" and the current thread name with spaces turned to
 * hyphens.
 */
package com.veltera.io;

import com.veltera.rts.Config;

public class DynamicVConnector extends DynamicConnector {

	protected String getServerPgm()
	{
		return Config.a(".file.connector.program.vfc","vfc") +
			" 1:" + Thread.currentThread().getName().replace(' ','-');
	}

}
