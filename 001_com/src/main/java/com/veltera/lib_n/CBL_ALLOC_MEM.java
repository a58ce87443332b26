package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;
import com.veltera.rts.Memory;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;

/**
 * Allocates zeroed memory of the given size and stores its handle in the first argument.
 * Returns 1 for bad arguments, otherwise 0.
 */
public class CBL_ALLOC_MEM implements VelteraCall {

	public Object call(Object[] args) {
		if (args == null) {
			return call((CobolVar[])null);
		} else {
			CobolVar[] ar = new CobolVar[args.length];
			for(int i=0;i<args.length;i++) ar[i] = (CobolVar)args[i];
			return call(ar);
		}
	}

	public CobolVar call(CobolVar[] args) {
		// Exactly three arguments are needed, with the pointer first and the size second, both
		// numeric; the third is not read.
		if (args == null || args.length != 3 || !(args[1] instanceof NumericVar) || !(args[0] instanceof NumericVar))
			return Factory.getNumLiteral(1L, 1, 0, false);
		Memory memory = Factory.getMem(args[1].toint());
		memory.fill((byte)0x00);
		// the 4-byte pointer holds the block's handle, as in the default model (its 64-bit
		// address did not fit: SET and IF read other values of it)
		((NumericVar) args[0]).setId(memory);
		return Factory.getNumLiteral(0L, 1, 0, false);
	}

	public void perform(int arg0, int arg1) {
	}

	public void finalize() {
	}

}
