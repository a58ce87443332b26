/*
 * Wraps a program call object so that each recursion depth runs on its own instance. The static
 * get picks the wrapper. Objects that are IsInitial or already wrapped are returned unchanged,
 * while entry-point and resident objects get a fresh wrapper subclass carrying the same marker
 * interfaces. Other objects get one wrapper, cached in factoryData.recurCallList. call, perform,
 * closeFiles and the entry-point call each switch to the instance for the current level, raise
 * level during the delegated call and lower it in finally; finalize releases instances from the
 * top down to the current level.
 */
package com.veltera.rts;

import java.util.ArrayList;

public class LeveledRecursiveCall implements VelteraCall, LocalStorageProvider,
		RuntimeErrorsNumbers, ThreadLocalStorageProvider, WithName {
	/**
	 * Class of the wrapped object; new per-level instances come from its no-argument constructor
	 * via newInstance.
	 */
	private final Class callClass;

	public static VelteraCall get(Object fn, FactoryData factoryData) {
		if (fn instanceof IsInitial || fn instanceof LeveledRecursiveCall) {
			return (VelteraCall) fn;
		} else if (fn instanceof WithEntryPoints) {
			if (fn instanceof IsResident)
				return new WEPointsResident((WithEntryPoints) fn);
			else
				return new WEPoints((WithEntryPoints) fn);
		} else if (fn instanceof IsResident) {
			return new Resident((VelteraCall) fn);
		} else {
			// Keyed by the original object, so repeated lookups of the same object share one
			// wrapper and its level count.
			VelteraCall ic = (VelteraCall) factoryData.recurCallList.get(fn);
			if (ic == null) {
				ic = new LeveledRecursiveCall((VelteraCall) fn);
				factoryData.recurCallList.put(fn, ic);
			}
			return ic;
		}
	}

	private static class WEPoints extends LeveledRecursiveCall implements
			WithEntryPoints {
		private WEPoints(WithEntryPoints iweps) {
			super(iweps);
		}
	}

	private static class WEPointsResident extends LeveledRecursiveCall
			implements IsResident, WithEntryPoints {
		private WEPointsResident(WithEntryPoints iweps) {
			super(iweps);
		}
	}

	private static class Resident extends LeveledRecursiveCall implements
			IsResident {
		private Resident(VelteraCall ic) {
			super(ic);
		}
	}

	/**
	 * One instance per recursion level: index 0 is the original object, and index n is the one
	 * used while n calls are active.
	 */
	private final ArrayList array = new ArrayList();
	/**
	 * Number of calls through this wrapper that are currently active.
	 */
	private int level;
	/**
	 * Instance last selected, paired with mostRecentLevel, so the lookup in get() is skipped while
	 * the level is unchanged.
	 */
	private VelteraCall mostRecentCall;
	int mostRecentLevel;

	private LeveledRecursiveCall(VelteraCall ic) {
		mostRecentCall = ic;
		callClass = ic.getClass();
		array.add(mostRecentCall);
	}

	private VelteraCall get() {
		VelteraCall ic;
		// Reaching one past the last stored instance creates a new one; e.g. a nested call at
		// level 1 with only the original stored adds array[1]. A failing constructor becomes
		// runtime error 7 naming the class.
		if (level >= array.size()) {
			try {
				ic = (VelteraCall) callClass.newInstance();
				array.add(ic);
			} catch (Exception e) {
				throw new VelteraRuntimeException(7,
						callClass.getName() + " (" + e + ")");
			}
		} else {
			ic = (VelteraCall) array.get(level);
		}
		return ic;
	}

	@Override
	public Object call(Object o[]) {
		// Example: the outer call runs at level 0 on the original, and inside it level is 1, so a
		// recursive call switches to array[1]; after that returns, the next call at level 0
		// switches back to array[0].
		if (level != mostRecentLevel) {
			mostRecentCall = get();
			mostRecentLevel = level;
		}
		level++;
		try {
			return mostRecentCall.call(o);
		} finally {
			// Lowered in finally so that an exception from the callee still leaves level matching
			// the active depth.
			level--;
		}
	}

	@Override
	public void perform(int enter, int exit) {
		if (level != mostRecentLevel) {
			mostRecentCall = get();
			mostRecentLevel = level;
		}
		level++;
		try {
			mostRecentCall.perform(enter, exit);
		} finally {
			level--;
		}
	}

	public void closeFiles() {
		if (level != mostRecentLevel) {
			mostRecentCall = get();
			mostRecentLevel = level;
		}
		level++;
		try {
			// Finalizes only the instance for the current level, with level raised as in call.
			mostRecentCall.finalize();
		} finally {
			level--;
		}
	}

	public void forceAllFinalize() {
		// Level 0 makes finalize release every instance, including the original.
		level = 0;
		finalize();
	}

	@Override
	public synchronized void finalize() {
		if (level < 0)
			return;
		VelteraCall velteraCall;
		// Walks from the top down to the current level, so active outer instances stay; each
		// instance is removed before its finalize runs, and a throwing finalize does not stop the
		// loop.
		for (int i = array.size() - 1; i >= level; i--) {
			velteraCall = (VelteraCall) array.get(i);
			array.remove(i);
			try {
				velteraCall.finalize();
			} catch (Throwable e) {
				// a failing instance is still released below
			}
			FactoryData factoryData = (FactoryData) VelteraSystem
					.get(FactoryData.class);
			if (factoryData != null) {
				factoryData.recurCallList.remove(velteraCall);
			}
			// When the released instance was the selected one, selection moves one level down, or
			// to none with level -1 once index 0 is gone.
			if (velteraCall == mostRecentCall) {
				if (i > 0) {
					mostRecentCall = (VelteraCall) array.get(i - 1);
					--mostRecentLevel;
				} else {
					mostRecentCall = null;
					mostRecentLevel = -1;
				}
			}
		}
	}

	public String[] getEntryPoints() {
		if (mostRecentCall instanceof WithEntryPoints)
			return ((WithEntryPoints) mostRecentCall).getEntryPoints();
		// Objects without entry points report an empty array.
		return new String[0];
	}

	public Object call(int ep, Object[] oa) {
		if (level != mostRecentLevel) {
			mostRecentCall = get();
			mostRecentLevel = level;
		}
		level++;
		try {
			return ((WithEntryPoints) mostRecentCall).call(ep, oa);
		} finally {
			level--;
		}
	}

	public VelteraCall getMostRecent() {
		return mostRecentCall;
	}

	@Override
	public String getName() {
		return callClass.getName();
	}

	public boolean isEmpty() {
		return array.size() == 0;
	}

	@Override
	public Object newLocalStorage() {
		// Delegates to the instance for the current level only when the wrapped class provides
		// local storage; otherwise returns null.
		if (LocalStorageProvider.class.isAssignableFrom(callClass))
			return ((LocalStorageProvider) get()).newLocalStorage();
		return null;
	}

	@Override
	public Object newThreadLocalStorage() {
		if (ThreadLocalStorageProvider.class.isAssignableFrom(callClass))
			return ((ThreadLocalStorageProvider) get())
					.newThreadLocalStorage();
		return null;
	}

	@Override
	public String threadLocalStorageName() {
		if (ThreadLocalStorageProvider.class.isAssignableFrom(callClass))
			return ((ThreadLocalStorageProvider) get())
					.threadLocalStorageName();
		// Without the interface, the wrapper's own class name serves as the storage name.
		return getClass().getName();
	}

	public Class getCallClass() {
		return callClass;
	}
}
