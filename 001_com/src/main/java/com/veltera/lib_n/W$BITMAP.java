package com.veltera.lib_n;

import com.veltera.types_n.NumericVar;

/**
 * This class implements the external subroutine W$BITMAP
 */
public class W$BITMAP extends com.veltera.lib.W$BITMAP {

	protected Object result(int result) {
		return NumericVar.literal(result, false);
	}
}
