/*
 * Fills a ten-byte description of one argument taken from the call parameters returned by
 * Factory.peekCallParams(2). The first parameter is the argument's 1-based position, and the
 * second is the caller's record, which the description is linked onto. The record holds a two-byte
 * type, a four-byte length, a two-byte digit count and a signed two-byte scale. Returns 0 when the
 * position names a CobolVar; otherwise it writes type 32 with zeros and returns 1.
 */
package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.PicDisplayWP;

/**
 * Returns the attributes of an argument.
 */
public class C$DARG implements VelteraCall {

	protected static final CobolVar SUCCESS=
			Factory.getNumLiteral(0L, 1, 0, false);
	protected static final CobolVar FAILURE=
			Factory.getNumLiteral(1L, 1, 0, false);

	/**
	 * These are instance fields, so each C$DARG holds its own description and its own field views
	 * over it.
	 */
	CobolVar ARGUMENT_DESCRIPTION = Factory.getVarAlphanum((byte[])null,0,
			10,false, null, null, null, "ARGUMENT-DESCRIPTION",false,false);
	CobolVar ARGUMENT_TYPE = Factory.getVarBinary(ARGUMENT_DESCRIPTION,
			0,2,false, null, null, null, "ARGUMENT-TYPE",false,2,0,false,
			false,false,true);
	CobolVar ARGUMENT_LENGTH = Factory.getVarBinary(ARGUMENT_DESCRIPTION,
			2,4,false, null, null, null, "ARGUMENT-LENGTH",false,8,0,false,
			false,false,true);
	CobolVar ARGUMENT_DIGIT_COUNT = Factory.getVarBinary(ARGUMENT_DESCRIPTION,
			6,2,false, null, null, null, "ARGUMENT-DIGIT-COUNT",false,2,0,false,
			false,false,true);
	CobolVar ARGUMENT_SCALE = Factory.getVarShort(ARGUMENT_DESCRIPTION,
			8,2,false, null, null, null, "ARGUMENT-SCALE",false,2,0,true,
			false,false);
	
	public C$DARG() {
	}
	
	public Object call(Object[] parms) {
		Object[] cps = Factory.peekCallParams(2);
		if(parms != null && parms.length == 2 && parms[0] instanceof NumericVar) {
			ARGUMENT_DESCRIPTION.link((CobolVar) parms[1]);
			int i=0;
			// i stays 0 when no call parameters are available, which sends the call to the failure
			// branch.
			if(cps != null) { i = ((NumericVar) parms[0]).integer(); }
			if(i > 0 && i <= cps.length && cps[i-1] instanceof CobolVar) {
				CobolVar vi = (CobolVar) cps[i-1];
				ARGUMENT_TYPE.set(vi.getType());
				ARGUMENT_LENGTH.set(vi.length());
				int plen = 0;
				if(vi instanceof PicDisplayWP &&
						(plen = ((PicDisplayWP) 
								vi).getPLen()) != 0) {
					PicDisplayWP vifp = (PicDisplayWP) vi;
					// A positive plen moves digits into the scale: intLength 3, scale 0 and plen 2
					// give digit count 1 and scale 2. A negative plen of -2 with 5 digits gives
					// count 3 and scale -5.
					if(plen > 0) {
						ARGUMENT_DIGIT_COUNT.set(
								(vifp.intLength() + vifp.scale() - plen));
						ARGUMENT_SCALE.set(plen);
					} else {
						ARGUMENT_DIGIT_COUNT.set(
								(vifp.intLength() + vifp.scale() + plen));
						ARGUMENT_SCALE.set(-(vifp.intLength()+vifp.scale()));
					}
				} else if(vi instanceof NumericVar) {
					int accuracy = ((NumericVar) vi).intLength() +
							((NumericVar) vi).scale();
					ARGUMENT_DIGIT_COUNT.set(accuracy);
					// Scale is reported negated, so five integer and two decimal digits give count
					// 7 and scale -2.
					ARGUMENT_SCALE.set(-((NumericVar) vi).scale());
				} else {
					ARGUMENT_DIGIT_COUNT.set(0);
					ARGUMENT_SCALE.set(0);
				}
				return SUCCESS;
			}
		}
		ARGUMENT_TYPE.set(32);
		ARGUMENT_LENGTH.set(0);
		ARGUMENT_DIGIT_COUNT.set(0);
		ARGUMENT_SCALE.set(0);
		return FAILURE;
	}

	public void finalize() {
	}

	public void perform(int startLine, int statement) {
	}

}
