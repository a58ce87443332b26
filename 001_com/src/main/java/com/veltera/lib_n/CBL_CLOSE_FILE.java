package com.veltera.lib_n;

/**
 * This class implements the external subroutine CBL_CLOSE_FILE
 */
public class CBL_CLOSE_FILE extends com.veltera.lib.CBL_CLOSE_FILE {

	public CBL_CLOSE_FILE() {
		// 16 is the same option value passed to the base class in CBL_CLEAR_SCR and
		// CBL_CREATE_FILE.
		super(16);
	}

}
