package com.veltera.gui.client;

import com.veltera.gui.ClientCall;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.types.CobolVar;

import java.io.IOException;

/**
 * The client's side of CALL CLIENT: the program named by the server's program runs here, with
 * the items it was given; the items it changes and its value go back.
 */
public class ClientCallImpl extends ClientRemoteObject implements ClientCall {
	private static final long serialVersionUID = 1L;

	public ClientCallImpl() throws IOException {
	}

	public Object[] call(String progName, Object[] arg) throws IOException {
		int n = arg == null ? 0 : arg.length;
		Object[] ret = new Object[n + 1];
		for (int i = 0; i < n; i++) {
			// items given by value do not go back
			if (!(arg[i] instanceof CobolVar && ((CobolVar) arg[i]).isByVal()))
				ret[i] = arg[i];
		}
		try {
			ret[n] = Factory.call(progName, null, arg);
		} catch (Error | VelteraRuntimeException e) {
			ret[n] = e;
		} catch (Exception e) {
			ret[n] = new VelteraRuntimeException(e);
		}
		return ret;
	}
}
