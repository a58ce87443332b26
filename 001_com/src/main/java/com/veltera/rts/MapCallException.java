package com.veltera.rts;

/**
 * Thrown by a CallHandler to make the runtime call another program in place of the one named.
 */
public class MapCallException extends Exception {
	private static final long serialVersionUID = 1L;
	public final VelteraCall call;

	public MapCallException(VelteraCall call) {
		super(null, null, false, false);
		this.call = call;
	}
}
