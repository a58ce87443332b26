/*
 * Re-encodes the bytes of the first argument from one charset into another and stores the result
 * in the second argument. The third and fourth arguments name the source and destination charsets.
 * The result is 0 on success and 1 when there are fewer than four arguments or any step throws.
 */
package com.veltera.lib;

import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;

public class C$STRING_CONVERT implements VelteraCall {

	public Object call(Object[] args) {
		CobolVar[] arg = new CobolVar[args.length];
		for (int i = 0; i < args.length; i++) {
			arg[ i ] = (CobolVar)args[ i ];
		}
		return(this.call(arg));
	}
	public CobolVar call(CobolVar[] args) {
		if ( args.length < 4 ) {
			return(NumericVar.literal(1.0, false));
		}
		// Charset names are trimmed, so a name padded with spaces, as in "UTF-8   ", still
		// resolves.
		String srccharsetName = args[ 2 ].toString().trim();
		String dstcharsetName = args[ 3 ].toString().trim();
		try {
			String s = new String(args[ 0 ].getBytes(), srccharsetName);
			args[ 1 ].set(s.getBytes(dstcharsetName));
		}
		catch (Exception e) {
			return(NumericVar.literal(1.0, false));
		}
		return(NumericVar.literal(0.0, false));
	}
	public void perform(int a, int b) {}
	public void finalize() {}

}
