package com.veltera.lib;

import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.RuntimeEnvironmentType;
import com.veltera.rts.RuntimeInfo;
import com.veltera.types.NumericVar;

/**
 * This function return the Runtime environment type
 */
public class C$GETRUNENV implements VelteraCall {

	public void finalize() {
	};

	public void perform(int fromPar, int toPar) {
	}

	/**
	 * Returns the Runtime environment type.
	 * 
	 * @param args no arguments are expected
	 * @return the RuntimeEnvironmentType ordinal as a numeric literal
	 */
	public Object call(Object[] args) {
		// retrieve the RuntimeInfo provider
		RuntimeInfo runtimeInfo = (RuntimeInfo) VelteraSystem.get(RuntimeInfo.class);
		// get the type
		RuntimeEnvironmentType type = runtimeInfo != null ?
				runtimeInfo.getRuntimeEnvironmentType() : RuntimeEnvironmentType.UNKNOWN;
		// return its ordinal value 
		return NumericVar.literal(Integer.toString(type.ordinal()), false);
	}
}
