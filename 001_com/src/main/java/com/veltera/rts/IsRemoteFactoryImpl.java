package com.veltera.rts;

import com.veltera.gui.ServerCall;
import com.veltera.types.CobolVar;

import java.io.IOException;

/**
 * The programs and static methods called on another application server through a server call
 * session (veltera.remote.code_prefix, see RemoteConnections).
 */
public class IsRemoteFactoryImpl implements IsRemoteFactory {

	public IsRemote getIsRemote(final ServerCall acall, final String classFile, final boolean isCp) {
		return new IsRemote() {
			public String getName() {
				return classFile;
			}

			public Object call(Object[] args) {
				try {
					return call(classFile, args, false);
				} catch (IOException e) {
					throw new CallOverflowException(VelteraRuntimeException.getErrorDesc(2) + classFile + " (" + e + ")");
				}
			}

			public Object call(String entryName, Object[] args, boolean startSync) throws IOException {
				return results(args, acall.call(entryName, args, false, isCp));
			}

			public void cancel() {
				try {
					acall.cancel(classFile, isCp);
				} catch (IOException e) {
					// the session is over, and the program with it
				}
			}

			public void perform(int section, int paragraph) {
			}

			/** CANCEL of the program: it is cancelled on its server. */
			public void finalize() {
				cancel();
			}
		};
	}

	public IsRemoteMethod getIsRemoteMethod(final ServerCall acall, final String classFile, final String method,
			final String cobolName, final Object[] params) {
		return new IsRemoteMethod() {
			public Object invoke() {
				try {
					Object[] ret = acall.callStaticMethod(classFile, method, cobolName, params);
					if (ret[1] instanceof RuntimeException)
						throw (RuntimeException) ret[1];
					return ret[0];
				} catch (IOException e) {
					throw new VelteraRuntimeException(e);
				}
			}
		};
	}

	/**
	 * The answer of a call made elsewhere (ServerCall.call, ClientCall.call): the items it changed
	 * go back into the caller's items, its value is given; what stopped it is thrown here (a
	 * program that is not there as CallOverflowException, for ON EXCEPTION).
	 */
	public static Object results(Object[] args, Object[] ret) {
		int n = args == null ? 0 : args.length;
		Object value = ret[ret.length - 1];
		if (value instanceof Throwable) {
			Throwable t = (Throwable) value;
			for (Throwable c = t; c != null; c = c.getCause())
				if (c instanceof CallOverflowException)
					throw new CallOverflowException(c.getMessage());
			if (t instanceof RuntimeException)
				throw (RuntimeException) t;
			if (t instanceof Error)
				throw (Error) t;
			throw new VelteraRuntimeException(t);
		}
		for (int i = 0; i < n && i < ret.length - 1; i++) {
			if (args[i] instanceof CobolVar && ret[i] instanceof CobolVar && args[i] != ret[i]
					&& !((CobolVar) args[i]).isFinal()) {
				// the item's storage as it is (a numeric item's set(byte[]...) reads the text of a number)
				byte[] b = ((CobolVar) ret[i]).getBytes();
				CobolVar a = (CobolVar) args[i];
				System.arraycopy(b, 0, a.getMemory(), a.getOffset(), Math.min(b.length, a.length()));
			}
		}
		return value;
	}
}
