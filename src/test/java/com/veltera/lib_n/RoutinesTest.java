package com.veltera.lib_n;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

/**
 * The lib_n routines run through the second memory model's runtime, called by name with their
 * arguments by reference, give what their com.veltera.lib twins give.
 */
class RoutinesTest {

	static PicX x(String name, int len, String value) {
		PicX x = Factory.getVarAlphanum(Factory.getMem(len), 0, len, false, null, null, null, name, false, false);
		x.set(value);
		return x;
	}

	static com.veltera.types.PicX dx(String name, int len, String value) {
		com.veltera.types.PicX x = com.veltera.rts.Factory.getVarAlphanum(com.veltera.rts.Factory.getMem(len), 0, len,
				false, null, null, null, name, false, false);
		x.set(value);
		return x;
	}

	static NumericVar bin(String name, int value) {
		NumericVar n = Factory.getVarBinary(Factory.getMem(4), 0, 4, false, null, null, null, name, false, 9, 0, true,
				false, false);
		n.set(value);
		return n;
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte v : b)
			sb.append(String.format("%02X", v));
		return sb.toString();
	}

	@Test
	void routinesGiveWhatTheirDefaultModelTwinsGive() throws Exception {
		// C$TRIM
		PicX t = x("LK-VAR", 10, "  AB  ");
		com.veltera.types.PicX dt = dx("LK-VAR", 10, "  AB  ");
		CobolVar rc = Factory.call("C$TRIM", null, new Object[] {t.byRef()});
		com.veltera.types.CobolVar drc = com.veltera.rts.Factory.call("C$TRIM", null, new Object[] {dt.byRef()});
		assertEquals("AB        ", t.toString());
		assertEquals(dt.toString(), t.toString());
		assertEquals(drc.toint(), rc.toint());

		// C$JUSTIFY right (default), center
		PicX j = x("FIELD", 8, " AB ");
		com.veltera.types.PicX dj = dx("FIELD", 8, " AB ");
		Factory.call("C$JUSTIFY", null, new Object[] {j.byRef()});
		com.veltera.rts.Factory.call("C$JUSTIFY", null, new Object[] {dj.byRef()});
		assertEquals("      AB", j.toString());
		assertEquals(dj.toString(), j.toString());
		Factory.call("C$JUSTIFY", null, new Object[] {j.byRef(), x("DIR", 1, "C").byRef()});
		com.veltera.rts.Factory.call("C$JUSTIFY", null, new Object[] {dj.byRef(), dx("DIR", 1, "C").byRef()});
		assertEquals("   AB   ", j.toString());
		assertEquals(dj.toString(), j.toString());

		// CBL_AND: the target's bytes AND the source's
		PicX src = x("SRC", 3, "abc"), dst = x("DST", 3, "_~_");
		com.veltera.types.PicX dsrc = dx("SRC", 3, "abc"), ddst = dx("DST", 3, "_~_");
		rc = Factory.call("CBL_AND", null, new Object[] {src.byRef(), dst.byRef()});
		drc = com.veltera.rts.Factory.call("CBL_AND", null, new Object[] {dsrc.byRef(), ddst.byRef()});
		assertEquals("AbC", dst.toString());
		assertEquals(ddst.toString(), dst.toString());
		assertEquals(drc.toint(), rc.toint());

		// C$STRING_CONVERT: ISO-8859-1 bytes to UTF-8
		PicX in = x("IN", 3, "\u00e9t\u00e9"), out = x("OUT", 6, "");
		com.veltera.types.PicX din = dx("IN", 3, "\u00e9t\u00e9"), dout = dx("OUT", 6, "");
		rc = Factory.call("C$STRING_CONVERT", null, new Object[] {in.byRef(), out.byRef(),
				Factory.getStrLiteral("ISO-8859-1"), Factory.getStrLiteral("UTF-8")});
		drc = com.veltera.rts.Factory.call("C$STRING_CONVERT", null, new Object[] {din.byRef(), dout.byRef(),
				com.veltera.rts.Factory.getStrLiteral("ISO-8859-1"), com.veltera.rts.Factory.getStrLiteral("UTF-8")});
		assertEquals("C3A974C3A920", hex(out.getBytes()));
		assertEquals(hex(dout.getBytes()), hex(out.getBytes()));
		assertEquals(drc.toint(), rc.toint());

		// C$PARAMSIZE: the size of an argument of the program that calls it
		com.veltera.rts.CallBiStack stack = com.veltera.rts.Factory.get().getTdd().activeCalls;
		stack.push(null, new Object[] {dx("A", 10, "")}, null, "CALLER");
		try {
			drc = com.veltera.rts.Factory.call("C$PARAMSIZE", null, new Object[] {com.veltera.rts.Factory.getNumLiteral(1, 1, 0, false)});
		} finally {
			stack.pop();
		}
		stack.push(null, new Object[] {x("A", 10, ""), bin("B", 1)}, null, "CALLER");
		try {
			// C$NARG: the number of the caller's arguments (lib_n's C$SYSINFO, C$GETENV ... call it)
			NumericVar n = bin("N", 0);
			Factory.call("C$NARG", null, new Object[] {n.byRef()});
			assertEquals(2, n.toint());
			rc = Factory.call("C$PARAMSIZE", null, new Object[] {Factory.getNumLiteral(1, 1, 0, false)});
			assertEquals(10, rc.toint());
			assertEquals(drc.toint(), rc.toint());
			assertEquals(4, Factory.call("C$PARAMSIZE", null, new Object[] {Factory.getNumLiteral(2, 1, 0, false)}).toint());
		} finally {
			stack.pop();
		}

		// C$REGEXP: compile, match (1-based positions), release
		// the handle the routine gives is kept in an item of the caller (RESULT is the routine's own)
		NumericVar h = bin("H", 0);
		Factory.call("C$REGEXP", null, new Object[] {bin("OP", 2), x("PAT", 6, "[0-9]+").byRef()}).moveTo(h);
		assertTrue(h.toint() > 0);
		NumericVar from = bin("FROM", 0), to = bin("TO", 0);
		CobolVar m = Factory.call("C$REGEXP", null, new Object[] {bin("OP", 3), h, x("TXT", 10, "ab 123 cd"),
				bin("LEN", 9), from, to});
		assertTrue(m.toint() > 0);
		assertEquals(4, from.toint());
		assertEquals(7, to.toint());
	}

	static com.veltera.types.NumericVar dbin(String name, int value) {
		com.veltera.types.NumericVar n = com.veltera.rts.Factory.getVarBinary(com.veltera.rts.Factory.getMem(4), 0, 4,
				false, null, null, null, name, false, 9, 0, true, false, false);
		n.set(value);
		return n;
	}

	/** C$REGEXP gives the positions of a match and of its group in the whole subject, past leading spaces and an offset. */
	@Test
	void regexpPositionsCountFromTheStartOfTheSubject() throws Exception {
		NumericVar h = bin("H", 0), m = bin("M", 0), from = bin("FROM", 0), to = bin("TO", 0);
		com.veltera.types.NumericVar dh = dbin("H", 0), dm = dbin("M", 0), dfrom = dbin("FROM", 0), dto = dbin("TO", 0);
		Factory.call("C$REGEXP", null, new Object[] {bin("OP", 2), x("PAT", 8, "([0-9]+)").byRef()}).moveTo(h);
		com.veltera.rts.Factory.call("C$REGEXP", null, new Object[] {dbin("OP", 2), dx("PAT", 8, "([0-9]+)")}).moveTo(dh);
		Factory.call("C$REGEXP", null, new Object[] {bin("OP", 3), h, x("TXT", 10, "  ab 12"), bin("L", 10), from, to});
		com.veltera.rts.Factory.call("C$REGEXP", null, new Object[] {dbin("OP", 3), dh, dx("TXT", 10, "  ab 12"),
				dbin("L", 10), dfrom, dto});
		assertEquals("6 8 6 8", from.toint() + " " + to.toint() + " " + dfrom.toint() + " " + dto.toint());
		from.set(3);
		dfrom.set(3);
		Factory.call("C$REGEXP", null, new Object[] {bin("OP", 3), h, x("TXT", 12, "12 ab 345"), bin("L", 12), from, to}).moveTo(m);
		com.veltera.rts.Factory.call("C$REGEXP", null, new Object[] {dbin("OP", 3), dh, dx("TXT", 12, "12 ab 345"),
				dbin("L", 12), dfrom, dto}).moveTo(dm);
		Factory.call("C$REGEXP", null, new Object[] {bin("OP", 7), m, bin("G", 1), from, to});
		com.veltera.rts.Factory.call("C$REGEXP", null, new Object[] {dbin("OP", 7), dm, dbin("G", 1), dfrom, dto});
		assertEquals("7 10 7 10", from.toint() + " " + to.toint() + " " + dfrom.toint() + " " + dto.toint());
	}

	/** C$JAVA calls a static method named in a field padded with spaces, in both models. */
	@Test
	void javaMethodNamedInAPaddedField() throws Exception {
		PicX txt = x("TXT", 8, "");
		com.veltera.types.PicX dtxt = dx("TXT", 8, "");
		assertEquals(0, Factory.call("C$JAVA", null, new Object[] {bin("OP", 10), x("CLS", 30, "java.lang.Integer"),
				x("M", 20, "toHexString"), x("SIG", 30, "(I)Ljava/lang/String;"), bin("N", 255), txt}).toint());
		assertEquals(0, com.veltera.rts.Factory.call("C$JAVA", null, new Object[] {dbin("OP", 10),
				dx("CLS", 30, "java.lang.Integer"), dx("M", 20, "toHexString"), dx("SIG", 30, "(I)Ljava/lang/String;"),
				dbin("N", 255), dtxt}).toint());
		assertEquals("ff      ff      ", txt.toString() + dtxt.toString());
	}

	/** C$STRING_CONVERT takes the charset names from fields padded with spaces, in both models. */
	@Test
	void stringConvertWithCharsetNamesInPaddedFields() throws Exception {
		PicX out = x("OUT", 4, "");
		com.veltera.types.PicX dout = dx("OUT", 4, "");
		assertEquals(0, Factory.call("C$STRING_CONVERT", null, new Object[] {x("IN", 2, "\u00e9t").byRef(), out.byRef(),
				x("FROM", 12, "ISO-8859-1"), x("TO", 12, "UTF-8")}).toint());
		assertEquals(0, com.veltera.rts.Factory.call("C$STRING_CONVERT", null, new Object[] {dx("IN", 2, "\u00e9t").byRef(),
				dout.byRef(), dx("FROM", 12, "ISO-8859-1"), dx("TO", 12, "UTF-8")}).toint());
		assertEquals("C3A97420C3A97420", hex(out.getBytes()) + hex(dout.getBytes()));
	}

	/** W$FLUSH gives 1 when it refreshes, after a call it refused (0), in both models. */
	@Test
	void flushGivesOneOnSuccess() throws Exception {
		assertEquals("0 1 0 1", Factory.call("W$FLUSH", null, new Object[] {bin("OP", 99)}).toint() + " "
				+ Factory.call("W$FLUSH", null, new Object[] {bin("OP", 1)}).toint() + " "
				+ com.veltera.rts.Factory.call("W$FLUSH", null, new Object[] {dbin("OP", 99)}).toint() + " "
				+ com.veltera.rts.Factory.call("W$FLUSH", null, new Object[] {dbin("OP", 1)}).toint());
	}

	@Test
	void wrongArgumentsGiveTheRoutinesErrorCodes() throws Exception {
		// CBL_AND with one argument: 1, nothing changed
		PicX src = x("SRC", 2, "ab");
		assertEquals(1, Factory.call("CBL_AND", null, new Object[] {src.byRef()}).toint());
		assertEquals("ab", src.toString());
		// C$STRING_CONVERT with a charset Java does not know: 1
		assertEquals(1, Factory.call("C$STRING_CONVERT", null, new Object[] {src.byRef(), x("O", 2, "").byRef(),
				Factory.getStrLiteral("NO-SUCH-SET"), Factory.getStrLiteral("UTF-8")}).toint());
		// C$REGEXP: a pattern that does not compile gives 0, LAST-ERROR tells why (8: invalid range)
		assertEquals(0, Factory.call("C$REGEXP", null, new Object[] {bin("OP", 2), x("PAT", 5, "[z-a]").byRef()}).toint());
		assertEquals(8, Factory.call("C$REGEXP", null, new Object[] {bin("OP", 20)}).toint());
		// no match: 0 and LAST-ERROR 14
		NumericVar h = bin("H", 0);
		Factory.call("C$REGEXP", null, new Object[] {bin("OP", 2), x("PAT", 3, "xyz").byRef()}).moveTo(h);
		assertEquals(0, Factory.call("C$REGEXP", null, new Object[] {bin("OP", 3), h, x("TXT", 4, "abcd"), bin("L", 4),
				bin("F", 0), bin("T", 0)}).toint());
		assertEquals(14, Factory.call("C$REGEXP", null, new Object[] {bin("OP", 20)}).toint());
	}
	/** CBL_DIR_SCAN_READ of a name into the entry a longer name was read into leaves none of it behind. */
	@Test
	void scanReadOfAShorterNameClearsTheField(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
		java.nio.file.Files.writeString(dir.resolve("a.txt"), "x");
		String pat = dir.resolve("*.txt").toString();
		PicX pattern = x("P", 130, "");
		Factory.getVarCompN(pattern, 0, 2, false, null, null, null, "PL", false, 5, 0, false, false, false).set(pat.length());
		Factory.getVarAlphanum(pattern, 2, 128, false, null, null, null, "PC", false, false).set(pat);
		NumericVar h = bin("H", 0);
		assertEquals(0, Factory.call("CBL_DIR_SCAN_START", null, new Object[] { h, pattern, bin("A", 1), bin("S", 2) }).toint());
		PicX entry = x("E", 100, "");
		Factory.getVarCompN(entry, 29, 2, false, null, null, null, "NL", false, 5, 0, false, false, false).set(65);
		Factory.getVarAlphanum(entry, 31, 65, false, null, null, null, "EN", false, false).set("longer-name.txt");
		assertEquals(0, Factory.call("CBL_DIR_SCAN_READ", null, new Object[] { h, entry }).toint());
		assertEquals("a.txt", entry.toString().substring(31).trim());
		assertEquals(0, Factory.call("CBL_DIR_SCAN_END", null, new Object[] { h }).toint());
	}
}
