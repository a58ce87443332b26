package com.veltera.rts;

/*
 * Implement this interface to be called before and/or after
 * an veltera call or cancel.
 */
public interface CallHandler {
	void beforeCall(VelteraCall call,Object[] argv) throws CallOverflowException,MapCallException;
	void afterCall(VelteraCall call, Object[] argv) throws CallOverflowException;
	boolean beforeCancel(VelteraCall call);
	void afterCancel(VelteraCall call);
	boolean beforeCancelAll();
	void afterCancelAll();
}
