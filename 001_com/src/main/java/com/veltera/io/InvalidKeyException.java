/*
 * Invalid-key condition raised for a stream. Its constructor maps the code through status.map,
 * stores the exception as the stream's last exception and logs its message at info level when a
 * logger exists.
 */
package com.veltera.io;

public class InvalidKeyException extends CobolIOException {

	public static void get(int code, String file, DataStream stream, int start) {
		throw new InvalidKeyException(code, file, stream, start);
	}
	
	public InvalidKeyException(CobolIOException e) {
		super(e);
	}

	public InvalidKeyException(int code, String file, DataStream stream, int start) {
		super(status.map(code, file, stream, start), buildMsg(stream), stream);
		stream.setLastException(this);
		if(stream.getLogger() != null) {
			stream.getLogger().info(getMessage());
		}
	}
	
	/**
	 * Returns without capturing a stack trace.
	 */
	public Throwable fillInStackTrace() {
		return this;
	}
}
