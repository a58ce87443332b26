package com.veltera.rts;

/**
 * A thread message could not be had: its status says why (10 the sending thread has ended and
 * sent nothing more, 99 no message yet, -1 woken with nothing queued).
 */
public class ThreadException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ThreadException(int status) {
		super(Integer.toString(status));
	}
}
