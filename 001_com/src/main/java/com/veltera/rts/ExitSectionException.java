package com.veltera.rts;

/**
 * ExitSectionException.
 */
public class ExitSectionException extends Error {
	/**
	 * Shared instance. It extends Error, so ordinary catch (Exception) blocks do not intercept it.
	 */
	public final static ExitSectionException go = new ExitSectionException();
}
