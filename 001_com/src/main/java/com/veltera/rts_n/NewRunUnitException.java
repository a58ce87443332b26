package com.veltera.rts_n;

import com.veltera.rts.VelteraCall;

/**
 * A new run unit started by a program of the second memory model: the main loop runs call
 * with argv.
 */
public class NewRunUnitException extends com.veltera.rts.NewRunUnitException {
	public NewRunUnitException(VelteraCall call, Object[] argv) {
		super(call, argv);
	}
}
