/*
 * Creates a richlet, returned as a plain Object, from an IZKHandler.
 */
package com.veltera.interfaces.zk;

public interface IZK {
	
	Object newRichlet(IZKHandler handler);
}
