package com.veltera.gui.client;

import com.veltera.gui.ClientCall;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.types.CobolVar;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The client's side of CALL CLIENT: the program named by the server's program runs here, with
 * the items it was given; the items it changes and its value go back. The programs run one at a
 * time in a thread of their own, where they keep their state until CANCEL CLIENT.
 */
public class ClientCallImpl extends ClientRemoteObject implements ClientCall {
	private static final long serialVersionUID = 1L;

	private transient final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "ClientCall");
		t.setDaemon(true);
		return t;
	});

	public ClientCallImpl() throws IOException {
	}

	public Object[] call(final String progName, final Object[] arg) throws IOException {
		return run(() -> {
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
		});
	}

	public void cancel(final String progName) throws IOException {
		run(() -> {
			Factory.cancel(progName);
			return null;
		});
	}

	public void cancelAll() throws IOException {
		run(() -> {
			Factory.cancelAll();
			return null;
		});
	}

	private Object[] run(Callable<Object[]> task) throws IOException {
		try {
			return thread.submit(task).get();
		} catch (InterruptedException | ExecutionException e) {
			throw new IOException(e);
		}
	}
}
