package com.veltera.types_n;

import com.veltera.rts.Memory;

/**
 * Memory in a native block outside the Java heap, so that its address can be handed to native
 * code.
 */
public class MemoryUnsafe extends Memory {
	private static final long serialVersionUID = 123L;
	private static final sun.misc.Unsafe U;
	static {
		try {
			java.lang.reflect.Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			U = (sun.misc.Unsafe) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private long address;
	/** The block is ours to free. */
	private boolean manage;

	public MemoryUnsafe() {
	}

	@Override
	public void init(long ptr, int len, boolean manage_) {
		address = ptr;
		length = len;
		manage = manage_;
	}

	@Override
	public void init(int size, boolean manage_) {
		address = U.allocateMemory(Math.max(size, 1));
		length = size;
		manage = true;
		U.setMemory(address, Math.max(size, 1), (byte) 0);
	}

	/** A new block holding a copy of bytes. */
	@Override
	public void init(byte[] bytes, boolean manage_) {
		init(bytes.length, manage_);
		for (int i = 0; i < bytes.length; i++)
			U.putByte(address + i, bytes[i]);
	}

	@Override
	public long getBaseAddress() {
		return address;
	}

	@Override
	public byte get(int offs) {
		return U.getByte(address + offs);
	}

	@Override
	public void put(int offs, byte b) {
		U.putByte(address + offs, b);
	}

	@Override
	public void finalize() {
		if (manage && address != 0) {
			U.freeMemory(address);
			address = 0;
		}
	}
}
