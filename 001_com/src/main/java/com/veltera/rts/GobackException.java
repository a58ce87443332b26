package com.veltera.rts;

import com.veltera.types.CobolVar;

/**
 * GOBACK / EXIT PROGRAM: leaves the called program, optionally giving a return value. An Error,
 * so catch (Exception) blocks let it pass.
 */
public class GobackException extends Error {
	private static final long serialVersionUID = 1L;

	/** The GOBACK without a value of its own; shared, it carries no stack. */
	public static final GobackException go = new GobackException(null);

	private final CobolVar returnValue;

	public GobackException(CobolVar returnValue) {
		super(null, null, false, false);
		this.returnValue = returnValue;
	}

	public CobolVar getReturnValue() {
		return returnValue;
	}
}
