package com.veltera.rts;

/**
 * Version info for compiled classes.
 */
public interface VelteraClass {
	/**
	 * The runtime version used to compile the class and the minimum version it needs.
	 */
	public int velteraVersion(); 
	public int velteraRequired();
}
