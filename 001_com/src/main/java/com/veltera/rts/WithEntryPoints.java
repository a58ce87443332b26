package com.veltera.rts;

/**
 * A program with ENTRY points: each is called by its index in getEntryPoints().
 */
public interface WithEntryPoints extends VelteraCall {
	public String[] getEntryPoints();
	public Object call(int entry, Object[] args);
}
