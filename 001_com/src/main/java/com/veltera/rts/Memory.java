package com.veltera.rts;

/**
 * A block of bytes holding the data of COBOL items.
 */
public class Memory implements Cloneable, java.io.Serializable {
	private byte[] mem;
	public int length;

	/** For the memories that keep their bytes elsewhere (types_n.MemoryFast, MemoryUnsafe). */
	protected Memory() {
	}

	public Memory(byte[] mem) {
		this.mem = mem;
		length = mem.length;
	}

	public static Memory getMemory(int size) {
		return new Memory(new byte[size]);
	}

	/**
	 * Memory that is never shared with other items of the same program.
	 */
	public static Memory getNotOptmzdMemory(int size) {
		return new Memory(new byte[size]);
	}

	public void init(long ptr, int len, boolean manage) {
		throw new UnsupportedOperationException();
	}

	public void init(int size, boolean manage) {
		init(new byte[size], manage);
	}

	public void init(byte[] bytes, boolean manage) {
		mem = bytes;
		length = bytes.length;
	}

	/** The address of the bytes in native memory: these have none. */
	public long getBaseAddress() {
		return 0;
	}

	public boolean isOptimized() {
		return false;
	}

	public byte get(int index) {
		return mem[index];
	}

	public void put(int index, byte b) {
		mem[index] = b;
	}

	public void fill(byte b) {
		java.util.Arrays.fill(mem, b);
	}

	public void fill(int from, int to, byte b) {
		java.util.Arrays.fill(mem, from, to, b);
	}

	public void fill(int from, int to, byte[] b) {
		Factory.myFill(mem, from, to, b);
	}

	public void set(int dst, byte[] src, int srcOff, int len) {
		System.arraycopy(src, srcOff, mem, dst, len);
	}

	public void copy(int srcOff, Memory dst, int dstOff, int len) {
		dst.set(dstOff, mem, srcOff, len);
	}

	public int length() {
		return length;
	}

	public byte[] toByteArray() {
		return mem;
	}

	/** The len bytes from from: the whole range is the memory's own array, a part a copy. */
	public byte[] toByteArray(int from, int len) {
		if (from == 0 && len == mem.length)
			return mem;
		byte[] b = new byte[len];
		System.arraycopy(mem, from, b, 0, len);
		return b;
	}

	public Object clone() {
		try {
			Memory m = (Memory) super.clone();
			if (mem != null)
				m.mem = mem.clone();
			return m;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	public void finalize() {
	}

	public String toString() {
		return new String(toByteArray(0, length));
	}
}
