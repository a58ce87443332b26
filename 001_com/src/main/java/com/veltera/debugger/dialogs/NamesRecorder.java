/*
 * Keeps lists of names, most recent first, one per key, shared across dialogs through a static
 * map. One recorder at a time can be marked as the last instance. While it is marked, it counts
 * the names added to it, so that removeLastInstance(true) can drop them from the front of the list
 * again.
 */
package com.veltera.debugger.dialogs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class NamesRecorder {
	private static Map<String, NamesRecorder> instances = new HashMap<String, NamesRecorder>();

	private Vector<String> names = new Vector<String>();
	private int lastAdded;

	private static NamesRecorder lastInstance;

	public static void setLastInstance(NamesRecorder inst) {
		lastInstance = inst;
	}

	public static NamesRecorder removeLastInstance() {
		return removeLastInstance(false);
	}

	/**
	 * With add true, drops up to lastAdded names from the front of the list. With add false, keeps
	 * the names and only zeroes the count. Either way the mark is cleared and the formerly marked
	 * recorder is returned, which may be null.
	 */
	public static NamesRecorder removeLastInstance(boolean add) {
		NamesRecorder inst = lastInstance;
		if (lastInstance != null) {
			if (add) {
				while (lastInstance.lastAdded > 0
						&& lastInstance.names.size() > 0) {
					lastInstance.names.remove(0);
					lastInstance.lastAdded--;
				}
			} else {
				lastInstance.lastAdded = 0;
			}
			lastInstance = null;
		}
		return inst;
	}

	public static NamesRecorder getInstance(String key) {
		NamesRecorder r = instances.get(key);
		if (r == null) {
			instances.put(key, r = new NamesRecorder());
		}
		return r;
	}
	
	public Iterator<String> names() {
		return names.iterator();
	}
	
	/**
	 * The match is case-insensitive and only the first match is removed. Example: names [b, A]
	 * with input " a " become [a, b].
	 */
	public void removeAndInsert(String varname) {
		varname = varname.trim();
		int size = names.size();
		for (int i = 0; i < size; i++) {
			if (names.elementAt(i).equalsIgnoreCase(varname)) {
				names.removeElementAt(i);
				break;
			}
		}
		names.add(0, varname);
		if (this == lastInstance) {
			lastAdded++;
		}
	}
}
