/*
 * A checked exception that carries a StopRunException's exit code and stack trace, so a caller can
 * handle STOP RUN without exiting.
 */
package com.veltera.java;

import com.veltera.rts.StopRunException;

public class StopRunAsException extends Exception {

	private final StopRunException stopRunEx;
	
	public StopRunAsException(StopRunException stopRunEx) {
		this.stopRunEx = stopRunEx;
		setStackTrace(this.stopRunEx.getStackTrace());
	}
	
	public int getExitCode() {
		return this.stopRunEx.getExitCode();
	}

}
