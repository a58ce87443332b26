/*
 * Callback that receives text one line at a time. It is the argument type of
 * IDebuggerExtension2.newDebugOutputStream.
 */
package com.veltera.interfaces.debugger;

public interface Appender {
	public void appendLine(String text);
}
