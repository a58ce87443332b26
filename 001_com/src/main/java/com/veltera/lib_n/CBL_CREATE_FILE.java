package com.veltera.lib_n;

/**
 * This class implements the external subroutine CBL_CREATE_FILE
 */
public class CBL_CREATE_FILE extends com.veltera.lib.CBL_CREATE_FILE {

	public CBL_CREATE_FILE() {
		super(16);
	}

}
