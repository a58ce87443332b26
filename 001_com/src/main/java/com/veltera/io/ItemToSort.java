package com.veltera.io;

import com.veltera.rts.SortKeyItem;

public class ItemToSort implements Comparable {
	/** 
	 * the content of the record 
	 */
	byte[] memory;
	/**
	 * the array of SortKeyItem to use to compare
	 * this item with another item
	 */
	private SortKeyItem[] keys;
	/**
	 * position used to compare any-length keys
	 */
	private int index;
	
	public ItemToSort(SortKeyItem[] keys, byte[] memory) {
		this(keys, memory, -1);
	}

	/**
	 * index stays -1 unless given, so any-length keys need the three-argument constructor.
	 */
	public ItemToSort(SortKeyItem[] keys, byte[] memory, int index) {
		super();
		this.memory = memory;
		this.keys = keys;
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Keys are compared in order and the first non-zero result decides; any-length keys compare by
	 * stored index, not by record bytes.
	 */
	public int compareTo(Object o) {
		int r=0;
		for(int i=0; i<keys.length; i++) {
			if(keys[i].isAnyLength()) {
				r = keys[i].compare(index, ((ItemToSort)o).index);
			} else {
				r=keys[i].compare(memory, ((ItemToSort)o).memory);
			}
			if(r!=0) return r;
		}
		return r;
	}
}
