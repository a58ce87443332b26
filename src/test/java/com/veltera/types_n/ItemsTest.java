package com.veltera.types_n;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.veltera.rts.Memory;
import com.veltera.rts_n.Factory;
import com.veltera.types.CobolNum;

/**
 * Items of the second memory model (over a Memory) move and compute as the default model's
 * (over a byte array) do: the same declarations, the same statements, the same bytes.
 */
class ItemsTest {

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x));
		return sb.toString();
	}

	/** X(5), S9(5)V99 DISPLAY, S9(5)V99 COMP-3, S9(9) BINARY, COMP-1, COMP-2, N(4) in one record. */
	@Test
	void itemsMoveAndComputeAsTheDefaultModelsDo() {
		Memory m = Factory.getMem(48);
		PicX x = Factory.getVarAlphanum(m, 0, 5, false, null, null, null, "X", false, false);
		NumericVar d = Factory.getVarDisplayAcu(m, 5, 7, false, null, null, null, "D", false, 7, 2, true, false, false);
		NumericVar p = Factory.getVarPackedAcu(m, 12, 4, false, null, null, null, "P", false, 7, 2, true, false, false);
		NumericVar b = Factory.getVarBinary(m, 16, 4, false, null, null, null, "B", false, 9, 0, true, false, false);
		NumericVar f = Factory.getVarFloat(m, 20, 4, false, null, null, null, "F", false, 0, 0, true, false, false);
		NumericVar g = Factory.getVarDouble(m, 24, 8, false, null, null, null, "G", false, 0, 0, true, false, false);
		PicN n = Factory.getVarNational(m, 32, 8, false, null, null, null, "N", false, false);

		byte[] dm = com.veltera.rts.Factory.getMem(48);
		com.veltera.types.PicX dx = com.veltera.rts.Factory.getVarAlphanum(dm, 0, 5, false, null, null, null, "X", false, false);
		com.veltera.types.NumericVar dd = com.veltera.rts.Factory.getVarDisplayAcu(dm, 5, 7, false, null, null, null, "D",
				false, 7, 2, true, false, false);
		com.veltera.types.NumericVar dp = com.veltera.rts.Factory.getVarPackedAcu(dm, 12, 4, false, null, null, null, "P",
				false, 7, 2, true, false, false);
		com.veltera.types.NumericVar db = com.veltera.rts.Factory.getVarBinary(dm, 16, 4, false, null, null, null, "B",
				false, 9, 0, true, false, false);

		// MOVE "HELLO WORLD" TO X; MOVE -1234.56 TO D; MOVE D TO P; ADD 5 TO P; MOVE P TO B; MOVE D TO X
		Factory.getStrLiteral("HELLO WORLD").moveTo(x);
		com.veltera.rts.Factory.getStrLiteral("HELLO WORLD").moveTo(dx);
		assertEquals("HELLO", x.toString());
		assertEquals(dx.toString(), x.toString());
		Factory.getNumLiteral(-123456, 6, 2, false).moveTo(d);
		com.veltera.rts.Factory.getNumLiteral(-123456, 6, 2, false).moveTo(dd);
		d.moveTo(p);
		dd.moveTo(dp);
		p.set(p.num().add(CobolNum.noo(5, 0)), false, false);
		dp.set(dp.num().add(CobolNum.noo(5, 0)), false, false);
		p.moveTo(b);
		dp.moveTo(db);
		d.moveTo(x);
		dd.moveTo(dx);
		assertEquals("012345O", d.toString());
		assertEquals("-01229.56", p.toString());
		assertEquals("-000001229", b.toString());
		assertEquals("01234", x.toString());
		assertEquals(dx.toString(), x.toString());
		assertEquals(hex(java.util.Arrays.copyOf(dm, 20)), hex(m.toByteArray(0, 20)));

		// COMPUTE G = F * 3 with F = 1.5; MOVE "ÄBC" TO N; MOVE X TO N
		f.set(CobolNum.noo(1.5d), false, false);
		g.set(f.num().multiply(CobolNum.noo(3, 0)), false, false);
		assertEquals(4.5d, g.todouble());
		assertEquals("1.5", f.toString());
		n.set("\u00c4BC", true);
		assertEquals("\u00c4BC ", n.toString());
		assertEquals("00C4004200430020", hex(m.toByteArray(32, 8)));
		x.moveTo(n);
		assertEquals("0123", n.toString());
		// MOVE "AB" TO N: the characters, padded with national spaces, in both models
		com.veltera.types.PicN dn = com.veltera.rts.Factory.getVarNational(dm, 32, 8, false, null, null, null, "N",
				false, false);
		Factory.getStrLiteral("AB").moveTo(n);
		com.veltera.rts.Factory.getStrLiteral("AB").moveTo(dn);
		assertEquals("AB  ", n.toString());
		assertEquals(dn.toString(), n.toString());
	}

	@Test
	void packedSignNibblesFollowTheDialect() {
		Memory m = Factory.getMem(9);
		NumericVar acu = Factory.getVarPackedAcu(m, 0, 3, false, null, null, null, "A", false, 5, 0, true, false, false);
		NumericVar ibm = Factory.getVarPackedNoAcu(m, 3, 3, false, null, null, null, "I", false, 5, 0, true, false, false);
		NumericVar uns = Factory.getVarPackedUnsignedAcu(m, 6, 3, false, null, null, null, "U", false, 6, 0, false, false, false);
		acu.set(123);
		ibm.set(123);
		uns.set(-123456);
		assertEquals("00123F", hex(m.toByteArray(0, 3)));
		assertEquals("00123C", hex(m.toByteArray(3, 3)));
		// COMP-6 keeps no sign: the absolute value in all the nibbles
		assertEquals("123456", hex(m.toByteArray(6, 3)));
		acu.set(-7);
		assertEquals("00007D", hex(m.toByteArray(0, 3)));
		assertTrue(acu.isNegative());
		assertEquals(-7, acu.toint());
	}

	@Test
	void binaryTruncatesByItsDigitsAndCompXByItsBytes() {
		Memory m = Factory.getMem(4);
		NumericVar b = Factory.getVarBinary(m, 0, 2, false, null, null, null, "B", false, 3, 0, false, false, false);
		NumericVar cx = Factory.getVarCompX(m, 2, 2, false, null, null, null, "C", false, 0, 0, false, false, false);
		b.set(12345);
		cx.set(65537);
		// PIC 999 BINARY keeps the low three digits; COMP-X of two bytes wraps at 65536
		assertEquals(345, b.toint());
		assertEquals(1, cx.toint());
		assertEquals("01590001", hex(m.toByteArray(0, 4)));
		// ON SIZE ERROR: nothing stored, true returned
		assertTrue(b.set(CobolNum.noo(1000, 0), false, true));
		assertEquals(345, b.toint());
		// a reference modification shares the item's bytes
		PicX all = Factory.getVarAlphanum(m, 0, 4, false, null, null, null, "R", false, false);
		all.sub(3, 2).set(new byte[] {0, 7}, 0, 2, false);
		assertEquals(7, cx.toint());
	}

	/** Zero stored into a floating-point edited item (+999.99E+99) ends, in both models. */
	@Test
	void zeroIntoAFloatingPointEditedItemInBothModels() {
		assertTimeoutPreemptively(java.time.Duration.ofSeconds(10), () -> {
			PicEFP e = new PicEFP(Factory.getMem(11), 0, 3, 2, false, false, null, null, "E", false);
			PicEFPN en = new PicEFPN(Factory.getMem(22), 0, 3, 2, false, false, null, null, "EN", false);
			com.veltera.types.PicEFP de = new com.veltera.types.PicEFP(new byte[11], 0, 3, 2, false, false, null,
					null, "E", false);
			com.veltera.types.PicEFPN den = new com.veltera.types.PicEFPN(new byte[22], 0, 3, 2, false, false, null,
					null, "EN", false);
			for (NumericVar v : new NumericVar[] { e, en }) {
				v.set(12345);
				assertEquals("+123.45E+02", v.toString());
				v.set(0);
				assertEquals("+000.00E+00", v.toString());
			}
			for (com.veltera.types.NumericVar v : new com.veltera.types.NumericVar[] { de, den }) {
				v.set(12345);
				assertEquals("+123.45E+02", v.toString());
				v.set(0);
				assertEquals("+000.00E+00", v.toString());
			}
		});
	}
}
