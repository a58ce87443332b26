package com.veltera.rts;

/**
 * GO TO out of the running paragraph: perform continues at paragraph parNum.
 */
public class GotoException extends Exception {
	private static final long serialVersionUID = 1L;
	public int parNum;

	public GotoException(int parNum) {
		super(null, null, false, false);
		this.parNum = parNum;
	}
}
