package com.veltera.debugger;

import com.veltera.debugger.commands.DebugCommand;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The debugger's side of the connection to a program debugged in another process: a command goes
 * as its id and its own writeExternal form; an answer comes as its type (normal, error) and the
 * response's own form.
 */
public class WPmanagerImpl implements WPmanager {

	public void writeMessage(DebugCommand o, DataOutputStream out) {
		try {
			synchronized (out) {
				out.writeInt(o.getId());
				o.writeExternal(out);
				out.flush();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public DebugResponse readResponse(DataInputStream in) throws Exception {
		int type = in.readInt();
		if (type != DebuggerConstants.NORMAL_RESPONSE && type != DebuggerConstants.ERROR_RESPONSE)
			throw new IOException("unknown response " + type);
		DebugResponse r = new DebugResponse();
		r.readExternal(in);
		return r;
	}
}
