/*
 * Adds runtime hooks: an output stream built from an Appender, exception reporting, a debug-info
 * probe for any object, listener start and stop, and a suspending query.
 */
package com.veltera.interfaces.debugger;

import java.io.PrintStream;

public interface IDebuggerExtension2 extends IDebuggerExtension {

	public PrintStream newDebugOutputStream(Appender appender);

	public void unexpectedException( Throwable t);

	public boolean hasVelteraDebugInfos( Object object );

	public void startListener(int port, int actualEncryptCode, boolean debugInfo, boolean isHttpDebug, int line_pos);

	public void stopListener(boolean isHttpDebug);

	public boolean suspending();

}
