package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.LeveledRecursiveCall;
import com.veltera.rts.VelteraCall;

/**
 * Base of the routines that load something (a font, a sound, the compile options) from the
 * program that called them: its class finds the resources packed beside it.
 */
public abstract class ResourceLoader implements VelteraCall {

	/**
	 * The class of the program that called the routine (the routine itself is on top of the
	 * stack of active calls); null when there is none.
	 */
	protected Class getCallerClass() {
		Object caller = Factory.peekCall(2);
		if (caller instanceof LeveledRecursiveCall)
			return ((LeveledRecursiveCall) caller).getCallClass();
		return caller != null ? caller.getClass() : null;
	}

	public void perform(int section, int paragraph) {
	}

	public void finalize() {
	}
}
