/*
 * Implements Memory over a plain Java byte array, indexing it directly for reads, writes, fills
 * and copies. Out-of-range offsets therefore throw ArrayIndexOutOfBoundsException. A native copy
 * in a MemoryUnsafe is made only when a base address is requested, and every init overload throws.
 */
package com.veltera.types_n;

import com.veltera.rts.Factory;
import com.veltera.rts.Memory;

public class MemoryFast extends Memory {
	private static final long serialVersionUID = 123L;

	private byte[] memory;

	private MemoryUnsafe unsafe;

	public MemoryFast(int length) {
		this.length = length;
		memory = new byte[length];
	}

	public MemoryFast(byte[] bytes) {
		// Uses the caller's array as the backing store, so outside changes to it show through.
		memory = bytes;
		length = bytes.length;
	}

	@Override
	public void init(long ptr, int len, boolean manage_) {
		throw new UnsupportedOperationException("MemoryFast.init 1");
	}

	@Override
	public void init(int size, boolean manage_) {
		throw new UnsupportedOperationException("MemoryFast.init 2");
	}

	@Override
	public void init(byte[] bytes, boolean manage_) {
		throw new UnsupportedOperationException("MemoryFast.init 3");
	}

	// copies the heap bytes into a native block and returns its address
	@Override
	public long getBaseAddress() {
		if (unsafe == null) {
			// The first call copies the bytes into a new native block; later calls copy every byte
			// again so it matches heap writes made since.
			unsafe = new MemoryUnsafe();
			unsafe.init(memory, false);
		} else {
			for (int i = 0; i < memory.length; i++) {
				unsafe.put(i, memory[i]);
			}
		}
		return unsafe.getBaseAddress();
	}

	@Override
	public boolean isOptimized() {
		return true;
	}

	@Override
	public byte get(int offs) {
		return memory[offs];
	}

	@Override
	public void put(int offs, byte b) {
		memory[offs] = b;
	}

	@Override
	public void fill(byte b) {
		// Uses the length field, which both constructors set to the array length.
		for (int i = length - 1; i >= 0; i--) {
			memory[i] = b;
		}
	}

	@Override
	public void fill(int fromOffset, int toOffset, byte b) {
		for (int i = fromOffset; i < toOffset; i++) {
			memory[i] = b;
		}
	}

	@Override
	public void fill(int fromOffset, int toOffset, byte[] bytes) {
		Factory.myFill(memory, fromOffset, toOffset, bytes);
	}

	@Override
	public void set(int dst_offs, byte[] src_bytes, int src_offs,
			int len) {
		int dst = dst_offs;
		int src = src_offs;
		int l = len;
		int cnt = 0;
		// Copies forward one byte at a time; a len of 0 or less copies nothing.
		while (cnt < l) {
			memory[dst] = src_bytes[src];
			dst++;
			cnt++;
			src++;
		}
	}

	@Override
	public void copy(int src_offs, Memory dst_mem, int dst_offs, int len) {
		// Lets the destination do the copy, passing this backing array as its source.
		dst_mem.set(dst_offs, memory, src_offs, len);
	}

	@Override
	public void finalize() {
		if (unsafe != null) {
			unsafe.finalize();
		}
	}

	@Override
	public String toString() {
		return new String(toByteArray(0, length));
	}

	@Override
	public byte[] toByteArray(int from_offs, int len) {
		if (from_offs == 0 && len == memory.length) {
			// A full-range request returns the backing array itself, so the caller's writes change
			// this memory; any other range gets a fresh copy.
			return memory;
		} else {
			byte[] b = new byte[len];
			Factory.myArraycopy(memory, from_offs, b, 0, len);
			return b;
		}
	}
}
