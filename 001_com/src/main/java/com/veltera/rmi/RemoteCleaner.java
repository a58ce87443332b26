/*
 * Gets a java.lang.ref.Cleaner by reflection, so this code also loads on runtimes without one.
 * When creation fails, getInstance returns null and callers must fall back.
 */
package com.veltera.rmi;

import java.lang.reflect.Method;

public class RemoteCleaner {
	
	private static RemoteCleaner instance;
	private static boolean loaded;
	
	private static Method registerMth;
	private final Object cleaner;
	
	private RemoteCleaner() throws Throwable {
		Class<?> clazz = Class.forName("java.lang.ref.Cleaner");
		Method createMth = clazz.getMethod("create");
		cleaner = createMth.invoke(null);
	}

	/**
	 * Creation is tried only once; on failure the error is swallowed and null is returned from
	 * then on.
	 */
	public static RemoteCleaner getInstance() {
		if (!loaded) {
			try {
				instance = new RemoteCleaner();
				registerMth = instance.cleaner.getClass().getMethod("register", Object.class, Runnable.class);
			} catch (Throwable e) {
			}
			loaded = true;
		}
		return instance;
	}
	
	/**
	 * By Cleaner rules, the action runs once ob is phantom reachable, so it must not refer to ob.
	 */
	public void register(Remote ob, Runnable action) {
		try {
			registerMth.invoke(cleaner, ob, action);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
