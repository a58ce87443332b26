package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;
import com.veltera.rts.Memory;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;

import java.util.Hashtable;

/**
 * Allocates zeroed memory of the given size and stores its base address in the first argument;
 * allocMem keeps each block by address for later lookup. Returns 1 for bad arguments, otherwise 0.
 */
public class CBL_ALLOC_MEM implements VelteraCall {

	static Hashtable allocMem = new Hashtable();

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
		long ptr = memory.getBaseAddress();
		args[0].set(ptr);
		// Keeping the block in the table keeps it reachable once its address lives only in a
		// number.
		allocMem.put(new Long(ptr), memory);
		return Factory.getNumLiteral(0L, 1, 0, false);
	}

	public void perform(int arg0, int arg1) {
	}

	public void finalize() {
	}

}
