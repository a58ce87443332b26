package com.veltera.types;

import java.io.Serializable;

/**
 * Memory manager of the items sharing one memory array. An item whose value is cached
 * (numeric items) writes it through setUnsync; while it writes, it is the last used item and
 * reads its own cache instead of the bytes.
 */
class MemMan implements Serializable {
	private static final long serialVersionUID = 123L;

	protected byte[] memory;
	private transient CobolVar lastUsed;

	MemMan(byte[] mem) {
		memory = mem;
	}

	public byte[] getMemory() {
		return memory;
	}

	/** The bytes, as read by var to refresh its cache. */
	public byte[] getMemory(CobolVar var) {
		return memory;
	}

	/** var has a new cached value: it is written into the bytes now. */
	public void setUnsync(CobolVar var) {
		CobolVar prev = lastUsed;
		lastUsed = var;
		try {
			var.updateMemory(memory);
		} finally {
			lastUsed = prev;
		}
	}

	/** True while var is writing its cache, so its cache is the current value. */
	public boolean isLastUsed(CobolVar var) {
		return lastUsed == var;
	}

	/** Dynamic (resizable) areas are not kept here. */
	public final boolean isDynamic() {
		return false;
	}

	@Override
	public final String toString() {
		return new String(memory);
	}
}
