package com.veltera.rts_n;

import com.veltera.types_n.CobolVar;

/**
 * GOBACK (EXIT PROGRAM) of a program of the second memory model, with the item it returns
 * (null: its RETURN-CODE).
 */
public class GobackException extends Error {
	private static final long serialVersionUID = 1L;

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
