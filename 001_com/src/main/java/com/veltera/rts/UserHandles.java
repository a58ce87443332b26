package com.veltera.rts;

/**
 * The runtime's pool of user handles: an object registered here is known to COBOL code by an
 * int id (0 means no object).
 */
public class UserHandles {
	private static final HandlesManager handles = new HandlesManager();

	public static int ssetId(Object obj) {
		return obj == null ? HandlesManager.ZERO : handles.newHandle(obj);
	}

	/** The id obj got before, else a new one. */
	public static int getUniqueId(Object obj) {
		return handles.getUniqueHandle(obj);
	}

	public static Object getId(int id) {
		return handles.getObject(id);
	}

	public static void free(int id) {
		handles.removeHandle(id);
	}

	/**
	 * Releases every handle registered for obj.
	 */
	public static void free(Object obj) {
		handles.removeObject(obj);
	}

	public static int getIdCount() {
		return handles.length();
	}
}
