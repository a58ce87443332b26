/*
 * Adds a getResponse overload that takes an int previous session number.
 */
package com.veltera.interfaces.debugger;

public interface IDebuggerInvokerExtension extends IDebuggerInvoker {

	public IDebugResponse getResponse(int prevSessionNo);
}
