package com.veltera.rts;

/**
 * The runtime data of one COBOL thread: the stack of active calls and the loaded programs.
 */
public class ThreadDependingData {
	public final CallBiStack activeCalls = new CallBiStack();
	public final CallManager calls = new CallManager();
}
