package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;

public class CBL_EQ implements VelteraCall {
	private static final ICobolVar SUCCESS = Factory.getNumLiteral(0,1,0,false);
	private static final ICobolVar FAILURE = Factory.getNumLiteral(1,1,0,false);
	/**
	 * Rts Call used by ICobol,should not be invoked by user directly
	 * @param args list of parameters
	 * @return SUCCESS, or FAILURE if fewer than two parameters are given
	 */
	public Object call(Object[] args) {
		if (args == null || args.length <= 1) {
			return FAILURE;
		}
		CobolVar source = (CobolVar)args[0];
		CobolVar target = (CobolVar)args[1];
		// As with the AND call, the count is the shorter operand, optionally lowered by a positive
		// third argument.
		int length = source.length();
		if (length >= target.length()) {
			length = target.length();
		}
		if (args.length > 2) {
			int maxlen = ((CobolVar)args[2]).toint();
			if (maxlen > 0) {
				if (maxlen < length) length = maxlen;
			}
		}
		byte[] sourcememory = source.getMemory();
		int sourceoffset = source.getOffset();
		byte[] targetmemory = target.getMemory();
		int targetoffset = target.getOffset();
		for (--length; length >= 0; length--) {
			// Each target byte becomes the bitwise XNOR, so matching bits are 1; for example, 0x0F
			// against 0x0F gives 0xFF and 0x0F against 0xF0 gives 0x00.
			targetmemory[targetoffset + length] = (byte)~(targetmemory[targetoffset + length] ^ sourcememory[sourceoffset + length]);
		}
		return SUCCESS;
	}
	
	public void perform(int nline, int nsect) {}
	public void finalize() {}
}
