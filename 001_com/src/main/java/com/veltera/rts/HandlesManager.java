/*
 * Maps objects to positive int handles kept in a growable array; handle 0 stands for null and slot
 * 0 is never used. Freed slots hold MyInteger links chaining a free list from freeStrt to freeEnd,
 * and newHandle takes from that list only once last reaches the array end.
 */
package com.veltera.rts;

public class HandlesManager {
	public final static int ZERO = 0;

	/**
	 * Free-list node: num is the next freed index, and 0 ends the chain.
	 */
	private static class MyInteger {
		private int num;

		MyInteger(int n) {
			this.num = n;
		}

		public int intValue() {
			return num;
		}
	}

	private Object[] objs;
	private int last = 1;
	private int incr;

	private int freeStrt = ZERO;
	private int freeEnd = ZERO;

	public HandlesManager() {
		this(256);
	}

	public HandlesManager(int i) {
		this.incr = i;
		this.objs = new Object[incr + ZERO];
	}

	public synchronized int newHandle(Object o) {
		int i;
		if (o != null) {
			if (last == objs.length) {
				if (freeStrt > 0) {
					i = freeStrt;
					freeStrt = ((MyInteger) objs[i]).intValue();
				} else {
					// Doubling incr gives the new size: with the default 256, a full array grows
					// to 512, then 1024.
					incr <<= 1;
					final Object[] os = new Object[incr + ZERO];
					System.arraycopy(objs, ZERO, os, ZERO, objs.length);
					objs = os;
					i = last++;
				}
			} else
				i = last++;
			objs[i] = o;
		} else
			i = ZERO;
		return i;
	}

	public synchronized int getHandle(Object o) {
		// Identity search from the newest handle down; a miss registers o as a new handle.
		for (int i = last-1; i>0; i--) {
			if (o == objs[i])
				return i;
		}
		return newHandle(o);
	}

	public Object getObject(int index) {
		if (index > 0 && index < last) {
			return objs[index] instanceof MyInteger ? null : objs[index];
		} else
			return null;
	}

	public synchronized void removeHandle(int index) {
		if (index > 0 && index < last && objs[index] != null && !(objs[index] instanceof MyInteger)) {
			if (freeStrt > 0) {
				objs[freeEnd] = new MyInteger(index);
			} else
				freeStrt = index;
			objs[index] = new MyInteger(0);
			freeEnd = index;
		}
	}

	public synchronized void removeObject(Object o) {
		for (int i = last-1; i>0; i--) {
			if (objs[i] == o)
				removeHandle(i);
		}
	}

	public synchronized int getUniqueHandle(Object o) {
		for (int i = last-1; i>0; i--) {
			if (objs[i] == o)
				return i;
		}
		return newHandle(o);
	}

	public void removeAll() {
		objs = new Object[incr + ZERO];
		last = 1;
		freeEnd = ZERO;
		freeStrt = ZERO;
	}

	public int length() {
		return last;
	}
}
