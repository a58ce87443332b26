package com.veltera.rts;

/**
 * A block of bytes holding the data of COBOL items.
 */
public class Memory {
	private byte[] mem;

	public Memory(byte[] mem) {
		this.mem = mem;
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

	public byte get(int index) {
		return mem[index];
	}

	public void put(int index, byte b) {
		mem[index] = b;
	}

	public int length() {
		return mem.length;
	}

	public byte[] toByteArray() {
		return mem;
	}
}
