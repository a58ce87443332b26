/*
 * Adds one int, the first-block mode, to the debug response.
 */
package com.veltera.interfaces.debugger;

public interface IDebugResponseExtension2 extends IDebugResponseExtension {

	public int getFirstBlockMode();

}
