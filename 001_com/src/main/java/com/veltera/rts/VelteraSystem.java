package com.veltera.rts;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Objects that are single for a runtime environment (one in a standalone run, one for each
 * client session of the application server), by class. A thread belongs to the environment it
 * was given with duplicateEnv, else to the one of its session's thread group (AsKill), else to the
 * standalone one.
 */
public class VelteraSystem {
	private static final Map<Object, Object> standalone = new HashMap<Object, Object>();
	private static final Map<Object, Map<Object, Object>> envs =
		new WeakHashMap<Object, Map<Object, Object>>();
	private static boolean as;

	private static synchronized Map<Object, Object> env() {
		Map<Object, Object> e = envs.get(Thread.currentThread());
		ThreadGroup g = Thread.currentThread().getThreadGroup();
		if (e == null && g instanceof AsKill) {
			// a client session of the application server: the environment of its thread group
			e = envs.get(g);
			if (e == null) {
				e = new HashMap<Object, Object>();
				envs.put(g, e);
			}
		}
		return e != null ? e : standalone;
	}

	/**
	 * The object to synchronize on for the environment of the current thread.
	 */
	public static Object getContext() {
		return env();
	}

	public static Object get(Object key) {
		Map<Object, Object> e = env();
		synchronized (e) {
			return e.get(key);
		}
	}

	public static void set(Object key, Object value) {
		Map<Object, Object> e = env();
		synchronized (e) {
			e.put(key, value);
		}
	}

	/**
	 * Makes thread share the environment of the current thread.
	 */
	public static synchronized void duplicateEnv(Object thread) {
		envs.put(thread, env());
	}

	/**
	 * Detaches thread from its environment.
	 */
	public static synchronized void destroyEnv(Object thread) {
		envs.remove(thread);
	}

	public static boolean isAS() {
		return as;
	}

	public static void setAS(boolean b) {
		as = b;
	}

	/**
	 * The coverage of the runtime environment, if one is set.
	 */
	public static ICoverage getCoverage() {
		return (ICoverage) get(ICoverage.class);
	}

	public static void remove(Object key) {
		Map<Object, Object> e = env();
		synchronized (e) {
			e.remove(key);
		}
	}

	/**
	 * Makes thread to share the environment of thread from.
	 */
	public static synchronized void duplicateEnv(Thread from, Thread to) {
		Map<Object, Object> e = envs.get(from);
		if (e == null && from.getThreadGroup() instanceof AsKill)
			e = envs.get(from.getThreadGroup());
		envs.put(to, e != null ? e : standalone);
	}

	/**
	 * The thread leaves the runtime: it no longer has an environment of its own.
	 */
	public static void removeThread(Thread thread) {
		destroyEnv(thread);
	}

	/**
	 * Detaches thread from its environment and releases the programs the environment kept
	 * (their files closed), when it was the thread's own.
	 */
	public static void destroyAndFinalizeEnv(Thread thread) {
		Map<Object, Object> e;
		synchronized (VelteraSystem.class) {
			e = envs.remove(thread);
			if (e == null || e == standalone || envs.containsValue(e))
				return;
		}
		Object f;
		synchronized (e) {
			f = e.get(Factory.class);
		}
		if (f instanceof Factory) {
			for (Object call : ((Factory) f).getTdd().calls.values()) {
				if (call instanceof VelteraCall)
					((VelteraCall) call).finalize();
			}
			((Factory) f).getTdd().calls.clear();
		}
	}

	/**
	 * The object of key in the environment of thread, null when it holds none; no environment is
	 * made for it.
	 */
	public static Object getIfExists(Object key, Thread thread) {
		Map<Object, Object> e;
		synchronized (VelteraSystem.class) {
			e = envs.get(thread);
			ThreadGroup g = thread.getThreadGroup();
			if (e == null && g instanceof AsKill)
				e = envs.get(g);
			if (e == null && !(g instanceof AsKill))
				e = standalone;
		}
		if (e == null)
			return null;
		synchronized (e) {
			return e.get(key);
		}
	}
}
