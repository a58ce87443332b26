/*
 * Differs from CBL_OPEN_FILE only in the create flags it returns, 576.
 */
package com.veltera.lib;

public class CBL_CREATE_FILE extends CBL_OPEN_FILE {
	public CBL_CREATE_FILE() {
	}	
	protected CBL_CREATE_FILE (int compopt) {
		super (compopt);
	}
	
	protected int getCreateFlags() {
		return 576;
	}
}
