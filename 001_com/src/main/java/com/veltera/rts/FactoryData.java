package com.veltera.rts;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The data of a run unit: its command line, its environment settings and, for each of its
 * threads, the ThreadDependingData.
 */
public class FactoryData {
	public String[] gArgs;
	/** The recursion wrappers of the loaded programs (see LeveledRecursiveCall). */
	public final Map recurCallList = new IdentityHashMap();
	/** Environment values set by the run unit (SET ENVIRONMENT, C$SETENV). */
	final Map<String, String> env = new HashMap<String, String>();

	private final InheritableThreadLocal<ThreadDependingData> tdd =
		new InheritableThreadLocal<ThreadDependingData>() {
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
