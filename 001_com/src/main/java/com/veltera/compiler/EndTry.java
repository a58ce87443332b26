package com.veltera.compiler;

import java.util.Vector;

/**
 * The END-TRY of a TRY statement, kept as the last statement of its last handler so the debugger
 * sees the line of END-TRY.
 */
public class EndTry extends Verb implements CobolToken, ErrorsNumbers {
	private Vector catchBlocks;

	public EndTry(Token k, Block parent, Pcc pcc, TokenManager tm, Errors error,
			Vector catchBlocks) {
		super(k, parent, pcc, tm, error);
		this.catchBlocks = catchBlocks;
	}

	public void check() throws GeneralErrorException {
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		getCodeDebug(sb);
		return sb.toString();
	}
}
