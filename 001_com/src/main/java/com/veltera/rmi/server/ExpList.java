/*
 * Exposes one class-locked static method, unexportAll, taking the caller thread.
 */
package com.veltera.rmi.server;

public class ExpList
{
	public final String rcsid = "$Id: ExpList.java,v 1.6 2007/06/15 09:35:26 devuser Exp $";
	public static synchronized void unexportAll(Thread caller)
	{
	}

}
