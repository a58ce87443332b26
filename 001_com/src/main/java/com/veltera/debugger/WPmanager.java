/*
 * Contract for writing a debug command to a data output stream and reading a response back from an
 * input stream.
 */
package com.veltera.debugger;

import com.veltera.debugger.commands.DebugCommand;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public interface WPmanager {
	public final String rcsid = "$Id$";
	public void writeMessage(DebugCommand o, DataOutputStream out);
	public DebugResponse readResponse(DataInputStream in) throws Exception;
}
