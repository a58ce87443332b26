package com.veltera.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * COMP-9 (ordered packed): the value kept in digits/2+1 bytes, the sign first, so that the bytes
 * of two items compare as their values.
 */
class OrderedPackedTest {

	private static byte[] store(String value) {
		byte[] m = new byte[4];
		Pic9Comp_9 v = new Pic9Comp_9(m, 0, 4, 2, true, null, null, "O", false);
		v.set(value);
		assertEquals(value, v.num().toString());
		return m;
	}

	private static int compare(byte[] a, byte[] b) {
		for (int i = 0; i < a.length; i++)
			if (a[i] != b[i])
				return (a[i] & 0xFF) - (b[i] & 0xFF);
		return 0;
	}

	@Test
	void keepsTheValueAndOrdersTheBytes() {
		assertEquals("C0012345", DataItemsTest.hex(store("123.45")));
		assertEquals("09987654", DataItemsTest.hex(store("-123.45")));
		String[] ordered = { "-9999.99", "-123.45", "-1.50", "0.00", "1.50", "123.45", "9999.99" };
		for (int i = 1; i < ordered.length; i++)
			assertTrue(compare(store(ordered[i - 1]), store(ordered[i])) < 0, ordered[i]);

		byte[] m = store("7.00");
		Pic9Comp_9 same = new Pic9Comp_9(m, 0, 4, 2, true, null, null, "P", false);
		assertEquals("7.00", same.num().toString());
		assertTrue(same.isNumeric());
		m[0] = (byte) 0x50;
		assertFalse(same.isNumeric());
	}
}
