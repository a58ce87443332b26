package com.veltera.rts;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The data of a run unit: its command line, its environment settings and, for each of its
 * threads, the ThreadDependingData.
 */
public class FactoryData {
	public String[] gArgs;
	/** The recursion wrappers of the loaded programs (see LeveledRecursiveCall), of all the threads. */
	public final Map recurCallList = Collections.synchronizedMap(new IdentityHashMap());
	/** Environment values set by the run unit (SET ENVIRONMENT, C$SETENV). */
	final Map<String, String> env = new HashMap<String, String>();

	/** A thread's own: a CALL THREAD thread, made in its caller's thread, starts with none. */
	private final ThreadLocal<ThreadDependingData> tdd =
		new ThreadLocal<ThreadDependingData>() {
			protected ThreadDependingData initialValue() {
				return new ThreadDependingData();
			}
		};

	public ThreadDependingData getTdd() {
		return tdd.get();
	}

	/** The application servers of veltera.remote.code_prefix, made on the first CALL of a program not found here. */
	RemoteConnections remoteConnections;

	/** The memory of the EXTERNAL items and records, by name (see Factory.getSharedMem). */
	public final Map<String, Object> sharedMem = new HashMap<String, Object>();
}
