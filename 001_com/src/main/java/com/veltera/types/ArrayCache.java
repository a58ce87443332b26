/*
 * Direct-mapped cache of CobolVar entries keyed by an int index. Each index maps to exactly one
 * slot, so a put replaces whatever shared that slot. A get hits only when the slot's stored index
 * equals the one asked for.
 */
package com.veltera.types;

import com.veltera.rts.Config;
import com.veltera.rts.RuntimeErrorsNumbers;

import java.io.Serializable;

/**
 * Small hashed cache of variables looked up by index
 */
public class ArrayCache implements RuntimeErrorsNumbers, Serializable {
	private static final long serialVersionUID = 123L;
	/**
	 * veltera.array_cache, default 101; zero or below disables caching, and getInstance then
	 * returns null.
	 */
	private static final int SIZE = Config.a("veltera.array_cache", 101);
	private static int[] empty;
	final CobolVar[] cache;
	final int[] indexes; 
	final int size;
	static {
		if (SIZE > 0) {
			empty = new int[SIZE];
			for (int i = SIZE - 1; i >= 0; --i) {
				empty[i] = -1;
			}
		} else {
			empty = null;
		}
	}
	private ArrayCache(int size) {
		// Requests above SIZE are capped, so 500 indexes still get 101 slots with the default.
		this.size = size < SIZE ? size : SIZE;
		this.cache = new CobolVar[this.size];
		this.indexes = new int[this.size];
		System.arraycopy(empty, 0, this.indexes, 0, this.size);
	}
	public static ArrayCache getInstance(int indexes) {
		if (SIZE > 0) {
			return new ArrayCache(indexes);
		} else {
			return null;
		}
	}
	public final void clear() {
		System.arraycopy(empty, 0, this.indexes, 0, this.size);
	}
	public final CobolVar get(int index) {
		// With 101 slots, indexes 205 and 104 both map to slot 3, so storing one evicts the other;
		// the mask sends -1 to slot 33.
		int i = (index & 0x7FFFFFFF) % this.size;
		if (this.indexes[i] == index) {
			return this.cache[i];
		}
		return null;
	}
	public final void put(CobolVar var, int index) {
		int i = (index & 0x7FFFFFFF) % this.size;
		this.indexes[i] = index;
		this.cache[i] = var;
	}
}
