package com.veltera.rts;

/**
 * An error of the runtime: a number from RuntimeErrorsNumbers and a detail message.
 */
public class VelteraRuntimeException extends RuntimeException implements RuntimeErrorsNumbers {
	private static final long serialVersionUID = 1L;

	private final int errNum;

	public VelteraRuntimeException(int errNum, String msg) {
		super(getErrorDesc(errNum) + msg);
		this.errNum = errNum;
	}

	public VelteraRuntimeException(int errNum, Throwable t) {
		super(getErrorDesc(errNum) + t, t);
		this.errNum = errNum;
	}

	public VelteraRuntimeException(Throwable t) {
		super(t.toString(), t);
		errNum = 0;
	}

	public int getErrNum() {
		return errNum;
	}

	/**
	 * The text of an error number followed by a blank, or nothing for an unknown number.
	 */
	public static String getErrorDesc(int errNum) {
		if (errNum > 0 && errNum < ERROR_DESC.length && ERROR_DESC[errNum] != null)
			return ERROR_DESC[errNum] + " ";
		return "";
	}
}
