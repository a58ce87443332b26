package com.veltera.rts;

/**
 * ExitSectionException.
 */
public class ExitSectionException extends Error {
	/**
	 * Shared instance. It extends Error, so ordinary catch (Exception) blocks do not intercept it.
	 */
	public final static ExitSectionException go = new ExitSectionException();
	/** The last paragraph of the section left (0 unknown): the perform goes on after it. */
	public int parNum;

	public ExitSectionException() {
	}

	public ExitSectionException(int parNum) {
		super(null, null, false, false);
		this.parNum = parNum;
	}
}
