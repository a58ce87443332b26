package com.veltera.compiler;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * A list of objects with one cursor: getFirst/getNext/getPrevious move it, getCurrent and
 * deleteCurrent act on it. The typed lists of the compiler extend it.
 */
public class PList {
	private ArrayList items = new ArrayList();
	private int current = -1;

	public PList() {
	}

	protected void addItemObject(Object o) {
		items.add(o);
	}

	/** Appends every entry of another list to this one. */
	protected void addListObject(PList l) {
		if (l != null)
			items.addAll(l.items);
	}

	protected Object getFirstObject() {
		current = 0;
		return getCurrentObject();
	}

	protected Object getLastObject() {
		current = items.size() - 1;
		return getCurrentObject();
	}

	protected Object getNextObject() {
		if (current < items.size())
			current++;
		return getCurrentObject();
	}

	protected Object getPreviousObject() {
		if (current >= 0)
			current--;
		return getCurrentObject();
	}

	protected Object getCurrentObject() {
		if (current < 0 || current >= items.size())
			return null;
		return items.get(current);
	}

	/** The object at i, which also becomes the current one. */
	protected Object getAtObject(int i) {
		current = i;
		return getCurrentObject();
	}

	/** The object at i; the cursor does not move. */
	protected Object elementAtObject(int i) {
		if (i < 0 || i >= items.size())
			return null;
		return items.get(i);
	}

	/**
	 * Removes the current object and returns it; the cursor steps back so getNext returns the
	 * object that followed it.
	 */
	protected Object deleteCurrentObject() {
		if (current < 0 || current >= items.size())
			return null;
		return items.remove(current--);
	}

	protected boolean deleteObject(Object o) {
		int i = items.indexOf(o);
		if (i < 0)
			return false;
		items.remove(i);
		if (current >= i)
			current--;
		return true;
	}

	protected int getCurrentIndex() {
		return current;
	}

	public int getItemNum() {
		return items.size();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public void reset() {
		items.clear();
		current = -1;
	}

	public Object[] toArray() {
		return items.toArray();
	}

	public Object[] toArray(Object[] a) {
		return items.toArray(a);
	}

	public Enumeration elements() {
		final Iterator it = new ArrayList(items).iterator();
		return new Enumeration() {
			public boolean hasMoreElements() {
				return it.hasNext();
			}

			public Object nextElement() {
				return it.next();
			}
		};
	}
}
