package com.veltera.io;

import com.veltera.rts.Config;
import com.veltera.rts.DynamicFile;

/**
 * The lock manager the files of the servers go through: the LockManager class named by
 * veltera.lock_manager; none when it is not set.
 */
public final class LockManagerHandler {
	private static LockManagerHandler instance;

	/** the lock manager class, or null */
	public final Class theLockManager;

	private LockManagerHandler() {
		Class c = null;
		String name = Config.getValue(".lock_manager", null);
		if (name != null) {
			try {
				c = Class.forName(name);
			} catch (ClassNotFoundException e) {
				System.err.println("LockManager not found: " + name);
			}
		}
		theLockManager = c;
	}

	public static synchronized LockManagerHandler get() {
		if (instance == null) {
			instance = new LockManagerHandler();
		}
		return instance;
	}

	/**
	 * The file as the lock manager keeps it, or the file itself when there is no lock manager.
	 */
	public DynamicFile get(DynamicFile file) {
		if (theLockManager == null) {
			return file;
		}
		try {
			LockManager lm = (LockManager) theLockManager.getDeclaredConstructor().newInstance();
			lm.init(file);
			return lm;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("LockManager " + theLockManager.getName() + ": " + e, e);
		}
	}
}
