package com.veltera.io;

/**
 * This is class that provides access to the mfc file handler.
 */
public class DynamicMConnector
    extends DynamicConnector
{

	@Override
	protected String getServerPgm()
	{
		// The thread name has spaces replaced by hyphens, keeping the command to one argument.
		return com.veltera.rts.Config.a(".file.connector.program.mfc", "mfc") + " 1:"
				+ Thread.currentThread().getName().replace(' ', '-');
	}

}
