/*
 * Error carrying a VelteraCall and its argument array, with empty message.
 */
package com.veltera.rts;

public class NewRunUnitException extends Error {
	public final VelteraCall call;
	public final Object[] argv;

	public NewRunUnitException(VelteraCall call, Object[] argv) {
		super("");
		this.call = call;
		this.argv = argv;
	}
}
