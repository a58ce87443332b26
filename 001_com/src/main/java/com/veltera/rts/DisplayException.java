/*
 * Unchecked exception that carries a key status code; the shared static instance go carries status
 * 0.
 */
package com.veltera.rts;

public class DisplayException extends RuntimeException {
	public static final DisplayException go = new DisplayException(0);
	private int keyStatus;
	public DisplayException(int keyStatus) {
		super();
		this.keyStatus = keyStatus;
	}
	public int getKeyStatus() {
		return keyStatus;
	}
	
}
