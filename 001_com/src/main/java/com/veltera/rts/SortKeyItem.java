package com.veltera.rts;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;

/**
 * One key of a sort: where it lies in the record, its data type and its direction. The types are
 * those of the sort utility: 1 unsigned display, 2 trailing separate sign, 3 trailing embedded
 * sign, 4 leading separate sign, 5 leading embedded sign, 8 packed decimal, 10 unsigned packed,
 * 11 signed binary, 12 unsigned binary, 13 signed native binary, 14 unsigned native binary, 15
 * floating point; any other type compares the bytes.
 */
public class SortKeyItem {
	private final boolean descending;
	private final int type;
	private final int offset;
	private final int length;
	private final int scale;
	private final SortKey key;

	public SortKeyItem(boolean descending, int type, int offset, int length, int scale, SortKey key) {
		this.descending = descending;
		this.type = type;
		this.offset = offset;
		this.length = length;
		this.scale = scale;
		this.key = key;
	}

	/** Keys of any length have no place in the record; there are none among the sort utility's. */
	public boolean isAnyLength() {
		return false;
	}

	/** Two records released as number a and b, in the order they came. */
	public int compare(int a, int b) {
		return descending ? Integer.compare(b, a) : Integer.compare(a, b);
	}

	/** Compares this key of two records. */
	public int compare(byte[] r1, byte[] r2) {
		int c;
		switch (type) {
		case 1: case 2: case 3: case 4: case 5: case 8: case 10: case 11: case 12: case 13: case 14:
			c = value(r1).compareTo(value(r2));
			break;
		case 15:
			c = Double.compare(floatValue(r1), floatValue(r2));
			break;
		default:
			c = 0;
			for (int i = 0; i < length && c == 0; i++)
				c = (r1[offset + i] & 0xff) - (r2[offset + i] & 0xff);
		}
		return descending ? -c : c;
	}

	private double floatValue(byte[] r) {
		ByteBuffer bb = ByteBuffer.wrap(r, offset, length);
		return length >= 8 ? bb.getDouble() : bb.getFloat();
	}

	/** The digit of a display byte, and whether an embedded sign makes it negative. */
	private static int digit(byte b, boolean[] negative) {
		int c = b & 0xff;
		if (c >= 'p' && c <= 'y') {
			negative[0] = true;
			return c - 'p';
		}
		if (c >= 'J' && c <= 'R') {
			negative[0] = true;
			return c - 'J' + 1;
		}
		if (c == '}') {
			negative[0] = true;
			return 0;
		}
		if (c >= 'A' && c <= 'I')
			return c - 'A' + 1;
		if (c == '{')
			return 0;
		return c >= '0' && c <= '9' ? c - '0' : 0;
	}

	private BigDecimal value(byte[] r) {
		BigInteger v = BigInteger.ZERO;
		boolean[] neg = new boolean[1];
		int from = offset, to = offset + length;
		switch (type) {
		case 2:
			neg[0] = r[to - 1] == '-';
			to--;
			break;
		case 4:
			neg[0] = r[from] == '-';
			from++;
			break;
		case 8:
		case 10: {
			for (int i = from; i < to; i++) {
				int b = r[i] & 0xff;
				v = v.multiply(BigInteger.TEN).add(BigInteger.valueOf(b >> 4));
				if (i < to - 1 || type == 10)
					v = v.multiply(BigInteger.TEN).add(BigInteger.valueOf(b & 0xf));
				else
					neg[0] = (b & 0xf) == 0xd || (b & 0xf) == 0xb;
			}
			return new BigDecimal(neg[0] ? v.negate() : v, scale);
		}
		case 11:
		case 12:
		case 13:
		case 14: {
			byte[] b = new byte[length];
			for (int i = 0; i < length; i++)
				b[i] = r[type <= 12 ? from + i : to - 1 - i];
			v = type == 11 || type == 13 ? new BigInteger(b) : new BigInteger(1, b);
			return new BigDecimal(v, scale);
		}
		}
		for (int i = from; i < to; i++) {
			boolean[] n = new boolean[1];
			v = v.multiply(BigInteger.TEN).add(BigInteger.valueOf(digit(r[i], n)));
			if (n[0] && ((type == 3 && i == to - 1) || (type == 5 && i == from)))
				neg[0] = true;
		}
		return new BigDecimal(neg[0] ? v.negate() : v, scale);
	}
}
