/*
 * Makes the shared CBL_CLEAR_SCR implementation usable here by passing it a numeric literal zero
 * and the option value 16.
 */
package com.veltera.lib_n;

import com.veltera.rts.ICobolVar;
import com.veltera.rts_n.Factory;

/**
 * This class implements the external subroutine CBL_CLEAR_SCR
 */
public class CBL_CLEAR_SCR extends com.veltera.lib.CBL_CLEAR_SCR {

	private static final int COMPOPT = 16;
	private static final ICobolVar ZERO = Factory.getNumLiteral(0L,1,0,false);

	public CBL_CLEAR_SCR() {
		super(ZERO, COMPOPT);
	}

}
