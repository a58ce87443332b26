/*
 * Carries a COBOL I/O error number and a snapshot of the file's status taken when it is built, and
 * turns raw error numbers or exceptions into the right exception type. The static get methods ask
 * the shared FileStatus mapper for a code; a result of 0 means nothing is thrown, otherwise the
 * exception is built, converted by getEx into InvalidKeyException or AtEndException where the code
 * calls for it, stored on the stream as its last exception, logged and thrown. The mapper is
 * FileStatusDefault unless configuration names another class, which is loaded once in the static
 * initializer.
 */
package com.veltera.io;

import com.veltera.rts.Config;
import com.veltera.rts.VelteraRuntimeException;

public class CobolIOException extends VelteraRuntimeException {
	final String initialMessage; 

	/**
	 * Transient, so the stream is not serialized with the exception.
	 */
	final transient DataStream ds;
	final String fs;
	final String extFs;
	final String stMsg;

	/**
	 * Replaced in the static initializer by the class named under ".file.status"; if loading it
	 * fails, the stack trace is printed and this default is kept.
	 */
	static FileStatus status = new FileStatusDefault();

	/**
	 * Produces text shaped like NAME (path) FS=[status],EXFS=[ext]: message, where the EXFS part
	 * is left out when there is no extended status and the message part when there is none.
	 */
	protected static String buildMsg(DataStream ds) {		   
		String fs = ds.getFileStatus();
		String xfs = ds.getExtendedStatus();
		String msg = ds.getStatusMessage();
		StringBuffer sbuf = new StringBuffer(ds.getLogicName());
		sbuf.append(" (");
		sbuf.append(ds.getOsPath());
		sbuf.append(") FS=["); 
		sbuf.append(fs);
		sbuf.append("]");
		sbuf.append((xfs == null ? "" : ",EXFS=[" + xfs + "]"));
		if (msg != null) {
			sbuf.append(": ");
			sbuf.append(msg);
		}
		return sbuf.toString();
	}

	public CobolIOException(CobolIOException org) {
		this(org.getErrNum(), org.getInitialMessage(), org.ds);
	}

	protected CobolIOException(int c, String m, DataStream ds) {
		super(c, m);
		initialMessage = m;
		this.ds = ds;
		fs = this.ds.getFileStatus();
		String xfs = this.ds.getExtendedStatus();
		// A null extended status stays null and an empty one becomes null, so only a non-empty
		// value is copied back in throwMe.
		extFs = xfs == null || xfs.length() != 0 ? xfs : null;
		stMsg = this.ds.getStatusMessage();
	}

	/**
	 * Writes the captured status back to the stream before throwing, so the stream shows this
	 * exception's status even if later operations changed it.
	 */
	final void throwMe() {
		ds.setFileStatus(fs);
		ds.setStatusMessage(stMsg);
		if (extFs != null) {
			ds.setExtendedStatus(extFs);
		}
		ds.setLastException(this);
		if (ds.getLogger() != null) {
			ds.getLogger().info(getMessage());
		}
		throw this;
	}	
	
	public String getInitialMessage() {
		return initialMessage;
	}

	/**
	 * Code 100 becomes InvalidKeyException and 110 AtEndException; 111 becomes AtEndException when
	 * info is 6 or 7, otherwise InvalidKeyException. Any other code returns this exception
	 * unchanged.
	 */
	private CobolIOException getEx(int info) {
		CobolIOException ex = null;
		switch (getErrNum()) {
		case 100:
			ex = new InvalidKeyException(this);
			break;
		case 110:
			ex = new AtEndException(this);
			break;
		case 111:
			if (info == 6 || info == 7) {
				ex = new AtEndException(this);
			} else {
				ex = new InvalidKeyException(this);
			}
			break;
		default:
			ex = this;
			break;
		}
		return ex;
	}

	/**
	 * When the mapper returns 0 this simply returns, so the code after the call keeps running;
	 * callers that must stop after an error depend on a nonzero mapping.
	 */
	public static void get(int errnum, String msgkey, DataStream ds, int info) {
		int errCod;
		if ((errCod = status.map(errnum, msgkey, ds, info)) != 0) {
			CobolIOException ex = new CobolIOException(errCod, buildMsg(ds), ds).getEx(info);
			ds.setLastException(ex);
			if (ds.getLogger() != null) {
				ds.getLogger().info(ex.getMessage());
			}
			throw ex;
		}
	}

	public static void get(Exception e, DataStream ds) {
		get(e, ds, 0); 
	}
	public static void get(Exception e, DataStream ds, int info) {
		int rn;
		if ((rn = status.map(e, ds, info)) != 0) {
			// Unlike the error-number form, the message is the exception's own text rather than
			// buildMsg, and that text is what gets logged.
			CobolIOException ex = new CobolIOException(rn, e.getMessage(), ds).getEx(info);
			ds.setLastException(ex);
			if (ds.getLogger() != null) {
				ds.getLogger().info(e.getMessage());
			}
			throw ex;
		}
	}

	/**
	 * A config value of 1 always allows errors, 2 defers to the argument, and any other value,
	 * including the default 0, refuses.
	 */
	public static boolean isErrorsOk(boolean startOfOpOk) {
		int b = Config.a(".file.errors_ok", ".errors_ok", 0);
		return b == 1 ? true : (b == 2 ? startOfOpOk : false);
	}

	/**
	 * Generated code's check after an I/O error no phrase or declarative took: hasFileStatus tells
	 * whether the file has a FILE STATUS item (the operation's own status is then the program's to
	 * look at), fileStatus is that status (passed with -cm, else empty).
	 */
	public static boolean isErrorsOk(boolean hasFileStatus, String fileStatus) {
		// fileStatus is not used; the result depends only on hasFileStatus.
		return isErrorsOk(hasFileStatus);
	}

	public static boolean isErrorsOk() {
		return Config.a(".file.errors_ok", ".errors_ok", false);
	}
	
	static {
		// Runs once at class load, before any get call can use the mapper.
		String className = Config.a(".file.status", (String) null);
		if (className != null) {
			try {
				status = (FileStatus)Class.forName(className).newInstance();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
