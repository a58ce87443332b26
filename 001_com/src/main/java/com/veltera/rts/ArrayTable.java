package com.veltera.rts;

import java.util.HashMap;

/**
 * Table of objects under int keys handed out by put. Keys count up from 1 and are not given again
 * while the count does not wrap, so a key whose object was removed never finds another one.
 */
public class ArrayTable {

	private HashMap table = new HashMap();
	private int lastKey;

	/**
	 * Stores the object under a new key.
	 * @return the key
	 */
	public synchronized int put(Object value) {
		do {
			if (++lastKey <= 0) {
				lastKey = 1;
			}
		} while (table.containsKey(Integer.valueOf(lastKey)));
		table.put(Integer.valueOf(lastKey), value);
		return lastKey;
	}

	public synchronized Object get(int key) {
		return table.get(Integer.valueOf(key));
	}

	public synchronized Object remove(int key) {
		return table.remove(Integer.valueOf(key));
	}

	public synchronized Object remove(Integer key) {
		return table.remove(key);
	}

	public synchronized void clear() {
		table.clear();
	}
}
