package com.veltera.rts;

/**
 * An output stream already holds one kind of data: code 3 when it holds bytes (write with
 * writeByte), 4 when it holds characters (write with writeCharX).
 */
public class MixingCharAndBytesException extends RuntimeException {
	private final int errorCode;

	public MixingCharAndBytesException(int errorCode) {
		super(errorCode == 3 ? "output holds bytes" : "output holds characters");
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
