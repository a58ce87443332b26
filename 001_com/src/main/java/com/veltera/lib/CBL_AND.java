package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;

public class CBL_AND implements VelteraCall {
	/**
	 * Rts Call used by ICobol,should not be invoked by user directly
	 * @param args list of parameters
	 * @return 0 on success, 1 if fewer than two parameters are given
	 */
	public Object call(Object[] args) {
		if (args == null || args.length <= 1) {
			return Factory.getNumLiteral(1, 1, 0, false);
		}
		CobolVar source = (CobolVar)args[0];
		CobolVar target = (CobolVar)args[1];
		// The byte count is the shorter of the two operands, so neither buffer is read or written
		// past its end.
		int length = source.length();
		if (length >= target.length()) {
			length = target.length();
		}
		if (args.length > 2) {
			int maxlen = ((CobolVar)args[2]).toint();
			// A third argument narrows the count only when it is positive and smaller; zero or a
			// negative value leaves it unchanged.
			if (maxlen > 0) {
				if (maxlen < length) length = maxlen;
			}
		}
		byte[] sourcememory = source.getMemory();
		int sourceoffset = source.getOffset();
		byte[] targetmemory = target.getMemory();
		int targetoffset = target.getOffset();
		// This runs from the last byte down to the first and ANDs each source byte into the target
		// in place; the source is never written.
		for (--length; length >= 0; length--) {
			targetmemory[targetoffset + length] &= sourcememory[sourceoffset + length];
		}
		return Factory.getNumLiteral(0, 1, 0, false);
	}
	public void perform(int nline, int nsect) {}
	public void finalize() {}
}
