package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.RuntimeEnvironmentType;
import com.veltera.rts.RuntimeInfo;
import com.veltera.types_n.NumericVar;

/**
 * Stateless call with no arguments; callers get a numeric literal, not a field they pass in.
 */
public class C$GETRUNENV implements VelteraCall {

	/*
	 * Returns the ordinal of the current com.veltera.rts.RuntimeEnvironmentType,
	 * or of UNKNOWN when no runtime information is available.
	 */
	@Override
	public Object call(Object[] args) {
		RuntimeInfo ri = (RuntimeInfo) VelteraSystem.get(RuntimeInfo.class);
		RuntimeEnvironmentType type = ri != null ? ri.getRuntimeEnvironmentType() : RuntimeEnvironmentType.UNKNOWN;
		// The value is the enum ordinal, so reordering RuntimeEnvironmentType changes what callers
		// receive.
		return NumericVar.literal(Integer.toString(type.ordinal()), false);
	}

	@Override
	public void finalize() {
	}

	@Override
	public void perform(int paragraph, int exitAfter) {
	}

}
