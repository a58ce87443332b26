package com.ibm.jzos;

import java.io.IOException;

/**
 * Stand-in for IBM JZOS's ZFileException (z/OS only): an I/O error of a data set with its errno.
 */
public class ZFileException extends IOException {
	private final String fileName;
	private final int errno;

	public ZFileException(String fileName, String msg, int errno) {
		super(fileName + ": " + msg);
		this.fileName = fileName;
		this.errno = errno;
	}

	public int getErrno() {
		return errno;
	}

	/** The reason code beside the errno: none off z/OS. */
	public int getErrorCode() {
		return 0;
	}

	public String getErrnoMsg() {
		return "errno=" + errno + " " + getMessage();
	}

	public String getFileName() {
		return fileName;
	}
}
