package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.StopRunException;
import com.veltera.types.NumericVar;

public class C$SLEEP implements VelteraCall {

	public Object call(Object[] args) {
		return(sleep(args));
	}
	static Object sleep(Object[] args) {
		if ( args == null || args.length < 1 ) {
			return(Factory.getNumLiteral(0,1,0,false));
		}
		try {
			// The argument is seconds and may be fractional with either a comma or a dot as
			// separator: "1,5" sleeps 1500 ms. Fractions below a millisecond are truncated.
			// a numeric item gives its value (its text is its digits only)
			long time = (long)((args[ 0 ] instanceof NumericVar ? ((NumericVar) args[ 0 ]).todouble()
					: Double.parseDouble(args[ 0 ].toString().trim().replace(',', '.'))) * 1000);
			Thread.sleep(time);
		} catch (InterruptedException e) {
			// Under the application server an interrupt ends the run unit; elsewhere the sleep
			// just ends early and 0 is returned.
			if (VelteraSystem.isAS()) 
				throw new StopRunException();
		}
		return(Factory.getNumLiteral(0,1,0,false));
	}
	
	public void perform(int a, int b) {}
	public void finalize() {}

}
