package com.veltera.types_n;

import com.veltera.rts.Memory;

/**
 * Byte order of the characters of national (PIC N) items: two bytes a character, high byte
 * first.
 */
final class UTFEndian {
	private static final UTFEndian BIG = new UTFEndian();

	static UTFEndian noo() {
		return BIG;
	}

	/** Writes the first count characters of chA (as many as fit) into val from byte offset. */
	byte[] charToByte(char[] chA, byte[] val, int offset, int count) {
		for (int i = 0, b = offset; i < chA.length && i < count && b + 1 < val.length + 0; i++, b += 2) {
			val[b] = (byte) (chA[i] >> 8);
			val[b + 1] = (byte) chA[i];
		}
		return val;
	}

	/** Writes count characters of chA into m from byte offset. */
	Memory charToMemory(char[] chA, Memory m, int offset, int count) {
		for (int i = 0, b = offset; i < chA.length && i < count; i++, b += 2) {
			m.put(b, (byte) (chA[i] >> 8));
			m.put(b + 1, (byte) chA[i]);
		}
		return m;
	}

	/** The characters of byteCount bytes of mem from srcBegin. */
	char[] byteToChar(Memory mem, int srcBegin, int byteCount) {
		char[] c = new char[byteCount / 2];
		for (int i = 0, b = srcBegin; i < c.length; i++, b += 2)
			c[i] = (char) (((mem.get(b) & 0xFF) << 8) | (mem.get(b + 1) & 0xFF));
		return c;
	}

	/** Puts bytes given high byte first into this order: already so. */
	void swapByteArray(byte[] b) {
	}
}
