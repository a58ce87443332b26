/*
 * Adds a getter for the remote encoding string.
 */
package com.veltera.interfaces.debugger;

public interface IDebuggerInvokerExtension2 extends IDebuggerInvokerExtension {
	
	public String getRemoteEncoding();

}
