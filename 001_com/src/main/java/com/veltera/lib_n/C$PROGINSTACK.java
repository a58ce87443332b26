package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;

/**
 * <a name="C$PROGINSTACK"><p></p></a>
 *   The call "C$PROGINSTACK" tells whether a program is in the stack of active calls.<br>
 *  
 * <code><b>CALL "C$PROGINSTACK" USING PROGRAM-NAME</b></code><br>
 * Returns 1 if the program is active, 0 if it is not, -1 if the arguments are wrong.<br>
 */
public class C$PROGINSTACK implements VelteraCall {

	public C$PROGINSTACK() {
	}

	public void perform(int type, int subCode) {}

	@SuppressWarnings("boxing")
	public Object call(Object[] args) {
		int result = -1;
		// Any argument count other than one leaves the result at -1.
		if (args!=null && args.length == 1) {
			String name = Factory.prepareCallName(args[0].toString());
			// A negative index from searchCall means no active call has this name.
			if (Factory.get().getTdd().activeCalls.searchCall(name) >= 0) {
				result = 1;
			} else {
				result = 0;
			}
		}
		return Factory.getNumLiteral(result, 1, 0, false);
	}

	public void finalize() {}
	   
}
