package com.veltera.lib_n;

/**
 * This class implements the external subroutine CBL_OPEN_FILE
 */
public class CBL_OPEN_FILE extends com.veltera.lib.CBL_OPEN_FILE {

	public CBL_OPEN_FILE() {
		super(16);
	}

}
