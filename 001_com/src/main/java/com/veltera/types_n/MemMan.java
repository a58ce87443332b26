/*
 * Keeps a variable's main memory and, once addDynamic is called, a vector of dynamic areas
 * addressed by index, where any negative index means main memory. Slots start null, and
 * allocMemory allocates one only when it is missing or its length changes. Copy constructors give
 * zero-filled main memory and, when the source has dynamic areas, the same number of empty slots.
 */
package com.veltera.types_n;

import com.veltera.rts.Memory;

import java.io.Serializable;
import java.util.Vector;

/**
 * Memory manager holding the memory of a variable and the list of
 * its dynamic memory areas.
 */
class MemMan implements Serializable {
	protected Memory memory;
	private Vector dynAreas;
	private static final long serialVersionUID = 123L;

	MemMan() {
	}

	MemMan(Memory mem) {
		memory = mem;
	}

	@Override
	protected final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	public Memory getMemory() {
		return memory;
	}

	MemMan(MemMan m) {
		memory = Memory.getMemory(m.memory.length);
		init(m);
	}

	MemMan(MemMan m, int length) {
		memory = Memory.getMemory(length);
		init(m);
	}

	private void init(MemMan m) {
		if(m.dynAreas != null) {
			dynAreas = new Vector();
			dynAreas.setSize(m.dynAreas.size());
		}
		memory.fill(0, memory.length, (byte)0);
	}
	
	/**
	 * Returns the new slot's index: 0 on the first call, then 1, 2 and so on.
	 */
	public final int addDynamic() {
		int ret = 0;
		if (dynAreas == null) {
			dynAreas = new Vector();
        } else {
			ret = dynAreas.size();
        }
        dynAreas.setSize(ret + 1);
		return ret;
	}

	public final void allocMemory(int index, int newLen) 
	{
		if (index < 0)
		{
			// Main memory gets a new buffer only when the length changes; the old contents are not
			// copied here.
			if (newLen != memory.length)
				memory = Memory.getMemory(newLen);
		}
		else 
		{
			Memory mem;
			if (((mem = (Memory) dynAreas.elementAt(index)) == null) ||
			    (newLen != mem.length))
				dynAreas.setElementAt(Memory.getMemory(newLen),index);
		}
	}

	public final Memory getMemory(int index) {
		if(index >= 0)
			return (Memory) dynAreas.elementAt(index);
		return getMemory();
	}

	/**
	 * Main memory is cloned only when cloneDyn is set; dynamic areas are cloned one by one, null
	 * slots staying null.
	 */
	public final void copyFrom(MemMan from, boolean cloneDyn) {
		if(cloneDyn)
			memory = (Memory)from.memory.clone();
		if (from.dynAreas != null) {
			int size = from.dynAreas.size();
			dynAreas = new Vector(size);
			Memory dyn;
			for(int i=0;i<size;i++) {
				if ((dyn = (Memory)from.dynAreas.elementAt(i)) != null)
					dynAreas.addElement(dyn.clone());
				else
					dynAreas.addElement(null);
			}
		}
	}

	public final boolean isDynamic() {
		return dynAreas != null;
	}

	/**
	 * Compares dynamic areas only: first by count, then slot by slot, an empty slot sorting before
	 * a filled one; returns 0 when memman has none.
	 */
	public final int compareTo(MemMan memman) {
		if (memman.dynAreas != null) {
			int ret = dynAreas.size() - memman.dynAreas.size();
			if (ret != 0) 
				return ret;
			int size = memman.dynAreas.size();    		
			for (int i = 0; i < size; i++) {
				Memory mem1 = (Memory)dynAreas.elementAt(i);
				Memory mem2 = (Memory)memman.dynAreas.elementAt(i);
				if (mem1 != null) {
					if (mem2 == null) {
						return 1;
					} else if ((ret = 
									CobolVar.compareTo(mem1,0,mem1.length,mem2,0,mem2.length)) != 0)
						return ret;
				} else if (mem2 != null) {
					return -1;
				}
			}
		}
		return 0;
	}

	@Override
	public final String toString(){
		return memory.toString();
	}
}
