package com.veltera.types;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.veltera.rts.Factory;

/**
 * Data items of the default memory model, made and used the way generated code does.
 */
class DataItemsTest {

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x));
		return sb.toString();
	}

	static PicX x(int len, boolean justified) {
		return Factory.getVarAlphanum(Factory.getMem(len), 0, len, false, null, null, null, "X",
				false, justified);
	}

	/** PIC S9(5)V99 DISPLAY, trailing embedded sign. */
	static NumericVar display(int digits, int dec, boolean signed) {
		return Factory.getVarDisplayAcu(Factory.getMem(digits), 0, digits, false, null, null, null,
				"D", false, digits, dec, signed, false, false);
	}

	static NumericVar binary(int len, int digits, boolean signed) {
		return Factory.getVarBinary(Factory.getMem(len), 0, len, false, null, null, null, "B",
				false, digits, 0, signed, false, false);
	}

	@Test
	void moveAddComputeAndShowItems() {
		NumericVar d = display(7, 2, true);
		byte[] pm = new byte[4];
		Pic9Comp_3 p = new Pic9Comp_3(pm, 0, 5, 2, true, null, null, "P", 2, false);
		NumericVar b = binary(4, 9, true);
		PicX x = x(5, false);

		// MOVE -123.45 TO D, D TO P, P TO B, D TO X
		Factory.getNumLiteral(-12345, 7, 2, false).moveTo(d);
		d.moveTo(p);
		p.moveTo(b);
		d.moveTo(x);
		assertEquals("001234N", d.toString());
		assertEquals("0012345D", hex(pm));
		assertEquals("-00123.45", p.toString());
		assertEquals("FFFFFF85", hex(b.getMemory()));
		assertEquals("-000000123", b.toString());
		assertEquals("00123", x.toString());

		// ADD 100.004 TO D ROUNDED; COMPUTE P ROUNDED = D / 3
		assertFalse(d.set(d.num().add(CobolNum.noo(100004L, 3)), true, false));
		assertEquals("-23.45", d.num().toString());
		assertFalse(p.set(d.num().divide(false, CobolNum.noo(3L, 0), 2, true), true, false));
		assertEquals("-00007.82", p.toString());
		// ADD 999999 TO P ON SIZE ERROR: P is left as it was
		assertTrue(p.set(p.num().add(CobolNum.noo(999999L, 0)), false, true));
		assertEquals("-00007.82", p.toString());
	}

	@Test
	void alphanumericPadsTruncatesAndJustifies() {
		PicX x = x(5, false);
		x.set("AB");
		assertEquals("AB   ", x.toString());
		x.set("ABCDEFG");
		assertEquals("ABCDE", x.toString());
		PicX j = x(5, true);
		j.set("AB");
		assertEquals("   AB", j.toString());
		j.set("ABCDEFG");
		assertEquals("CDEFG", j.toString());
		// alphanumeric to numeric: an unsigned integer, aligned on the decimal point
		x.set("00042");
		NumericVar d = display(7, 2, true);
		x.moveTo(d);
		assertEquals("0004200", d.toString());
	}

	@Test
	void numericTruncatesHighOrderDigitsAndDecimals() {
		NumericVar d = display(7, 2, true);
		assertFalse(d.set(CobolNum.noo(123456789L, 3), false, false));
		assertEquals("23456.78", d.num().toString());
		assertEquals("2345678", d.toString());
		// a sending value of more than 18 digits is cut the same way
		d.set(CobolNum.get("-12345678901234567890.129", false, new boolean[1]), false, false);
		assertEquals("-67890.12", d.num().toString());
		// without ROUNDED the decimals are cut, with it they round half away from zero
		d.set(CobolNum.noo(-1005L, 3), false, false);
		assertEquals("-1.00", d.num().toString());
		d.set(CobolNum.noo(-1005L, 3), true, false);
		assertEquals("-1.01", d.num().toString());
		assertEquals("000010J", d.toString());
		// an unsigned receiver keeps the absolute value
		NumericVar u = display(3, 0, false);
		Factory.getNumLiteral(-5, 1, 0, false).moveTo(u);
		assertEquals("005", u.toString());
	}

	@Test
	void groupChildrenCountFromTheRecordAndFollowItsLink() {
		// 01 REC. 05 A PIC X(2). 05 GRP. 10 N PIC 9(3). as the compiler writes it
		PicX rec = x(5, false);
		PicX a = Factory.getVarAlphanum(rec, 0, 2, false, null, null, null, "A", false, false);
		PicX grp = Factory.getVarAlphanum(rec, 2, 3, false, null, null, null, "GRP", false, false);
		NumericVar n = Factory.getVarDisplayAcu(grp, 2, 3, false, null, null, null, "N", false, 3, 0,
				false, false, false);
		byte[] caller = "xxABCDExx".getBytes();
		rec.link(Factory.getVarAlphanum(caller, 2, 5, false, null, null, null, "ARG", false, false));
		assertEquals("AB", a.toString());
		n.set(42L);
		assertEquals("xxAB042xx", new String(caller));
		assertEquals("042", grp.toString());
	}

	@Test
	void binaryTruncatesToItsDigitsAndReadsTwosComplement() {
		NumericVar b = binary(2, 4, true);
		assertFalse(b.set(123456L));
		assertEquals(3456, b.toint());
		assertEquals("0D80", hex(b.getMemory()));
		b.set(-2L);
		assertEquals("FFFE", hex(b.getMemory()));
		assertEquals(-2, b.toint());
		assertTrue(b.set(CobolNum.noo(10000L, 0), false, true));
		assertEquals(-2, b.toint());
	}

	/** Output (stdout and stderr) of a child JVM run in dir, as CompiledSlipsTest starts one. */
	private static String java(Path dir, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin"
				+ File.separator + "java", "-cp", dir + File.pathSeparator + System.getProperty("java.class.path"), main));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out.replace(System.lineSeparator(), "\n");
	}

	/**
	 * National items, compiled by Pcc and run by Isrun in both memory models: STRING and
	 * UNSTRING of PIC N items by a national delimiter, and a PIC N item compared with ZERO, SPACES and
	 * ALL N"A" after the matching MOVE.
	 */
	@Test
	void nationalStringUnstringAndFigurativesInBothModels(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("NATS.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. NATS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 NS PIC N(5) VALUE N\"ab;cd\".",
				"       01 N1 PIC N(4).",
				"       01 N2 PIC N(4).",
				"       01 NZ PIC N(3).",
				"       PROCEDURE DIVISION.",
				"           MOVE SPACES TO N1.",
				"           STRING NS DELIMITED N\";\" INTO N1.",
				"           DISPLAY \"[\" N1 \"]\".",
				"           UNSTRING NS DELIMITED N\";\" INTO N1 N2.",
				"           DISPLAY \"[\" N1 \"|\" N2 \"]\".",
				"           MOVE ZERO TO NZ.",
				"           IF NZ = ZERO DISPLAY \"ZERO\" ELSE DISPLAY \"NOT ZERO\".",
				"           MOVE SPACES TO NZ.",
				"           IF NZ = SPACES DISPLAY \"SPACES\" ELSE DISPLAY \"NOT SPACES\".",
				"           MOVE ALL N\"A\" TO NZ.",
				"           IF NZ = ALL N\"A\" DISPLAY \"ALL A\" ELSE DISPLAY \"NOT ALL A\".",
				"           STOP RUN."), StandardCharsets.UTF_8);
		for (String model : new String[] { "", "-xms" }) {
			assertEquals("", java(dir, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", model, "NATS.cbl"), model);
			assertEquals("[ab  ]\n[ab  |cd  ]\nZERO\nSPACES\nALL A\n", java(dir, "com.syvovex.invoke.Isrun", "NATS"),
					model);
		}
	}

	/**
	 * A group's USAGE (COMP-3, COMPUTATIONAL-5) is its items' (packed, native,
	 * COMP-3's positive sign F as any); national data moved into a group goes two bytes a
	 * character; a PIC N item given HIGH-VALUES equals HIGH-VALUES; in both memory models.
	 */
	@Test
	void groupUsageAndNationalIntoAGroupInBothModels(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("GUN.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. GUN.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 G USAGE COMP-3.", "          05 A PIC S9(3) VALUE -12.", "          05 B PIC S9(3) VALUE 34.",
				"       01 H COMPUTATIONAL-5.", "          05 C PIC S9(4) VALUE 300.", "          05 D PIC 9(9) VALUE 70000.",
				"       01 L PIC 99.", "       01 NT.", "          05 TNN PIC N(2) OCCURS 2.",
				"       01 NL PIC N(4) VALUE N\"EFGH\".", "       01 NA PIC N(3).", "       PROCEDURE DIVISION.",
				"           ADD A TO B. DISPLAY \"B=\" B.", "           MOVE FUNCTION LENGTH(G) TO L. DISPLAY \"LG=\" L.",
				"           MOVE FUNCTION LENGTH(A) TO L. DISPLAY \"LA=\" L.",
				"           IF G = X\"012D022F\" DISPLAY \"G PACKED\".",
				"           MOVE FUNCTION LENGTH(H) TO L. DISPLAY \"LH=\" L.",
				"           IF H = X\"2C0170110100\" DISPLAY \"H NATIVE\".",
				"           MOVE N\"ABCD\" TO NT. DISPLAY \"[\" TNN(1) \"|\" TNN(2) \"]\".",
				"           MOVE NL TO NT. DISPLAY \"[\" TNN(1) \"|\" TNN(2) \"]\".",
				"           MOVE HIGH-VALUES TO NA.", "           IF NA = HIGH-VALUES DISPLAY \"H EQ\".",
				"           STOP RUN."), StandardCharsets.UTF_8);
		for (String model : new String[] { "", "-xms" }) {
			assertEquals("", java(dir, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", model, "GUN.cbl"), model);
			assertEquals("B=022\nLG=04\nLA=02\nG PACKED\nLH=06\nH NATIVE\n[AB|CD]\n[EF|GH]\nH EQ\n",
					java(dir, "com.syvovex.invoke.Isrun", "GUN"), model);
		}
	}

	/**
	 * With veltera.floating_point_format=ibm_hfp a COMP-2 item keeps 1.1 (leading hex
	 * digit 1, 53 significant bits) through its HFP bytes, in both memory models.
	 */
	@Test
	void hfpDoubleKeepsItsLowBitsInBothModels(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("veltera.properties"), Arrays.asList("veltera.floating_point_format=ibm_hfp"));
		Files.write(dir.resolve("HFP.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. HFP.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 D USAGE COMP-2.", "       PROCEDURE DIVISION.", "           MOVE 1.1 TO D.",
				"           DISPLAY D.", "           IF D = 1.1 DISPLAY \"EQ\" ELSE DISPLAY \"NE\".",
				"           STOP RUN."), StandardCharsets.UTF_8);
		for (String model : new String[] { "", "-xms" }) {
			assertEquals("", java(dir, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", model, "HFP.cbl"), model);
			assertEquals("1.1\nEQ\n", java(dir, "com.syvovex.invoke.Isrun", "HFP"), model);
		}
	}

	/**
	 * A P-scaled numeric edited item whose bytes were written through a redefining item
	 * compares by the value now in memory, in both memory models.
	 */
	@Test
	void scaledEditedItemComparesByItsBytesInBothModels(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("PCMP.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. PCMP.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 G.", "          05 E PIC ZZ9PP.", "       01 GX REDEFINES G PIC X(3).",
				"       01 N PIC 9(5) VALUE 3400.", "       PROCEDURE DIVISION.", "           MOVE 1200 TO E.",
				"           MOVE \" 34\" TO GX.", "           IF E = N DISPLAY \"EQ\" ELSE DISPLAY \"NE\".",
				"           STOP RUN."), StandardCharsets.UTF_8);
		for (String model : new String[] { "", "-xms" }) {
			assertEquals("", java(dir, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", model, "PCMP.cbl"), model);
			assertEquals("EQ\n", java(dir, "com.syvovex.invoke.Isrun", "PCMP"), model);
		}
	}

	/**
	 * FUNCTION SUM of a table whose inner OCCURS sits in a group shorter than the outer
	 * OCCURS steps by the outer item; an even-digit COMP-3 item with a bad last digit is not
	 * NUMERIC; an ALL literal moved into a shorter item still compares whole; in both models.
	 */
	@Test
	void allSubscriptsEvenPackedAndAllLiteralInBothModels(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("FPA.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. FPA.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 T.", "          05 OUTR OCCURS 2.", "             10 GRP.",
				"                15 INNR PIC 9(3) OCCURS 3.", "             10 TAIL PIC X(2).",
				"       01 S PIC 9(6).", "       01 G3.", "          05 P4 PIC 9(4) COMP-3.",
				"       01 R3 REDEFINES G3 PIC X(3).", "       01 X2 PIC XX.", "       01 X5 PIC X(5) VALUE \"ABCAB\".",
				"       PROCEDURE DIVISION.", "           MOVE ALL \"X\" TO T.",
				"           MOVE 11 TO INNR(1, 1) MOVE 12 TO INNR(1, 2) MOVE 13 TO INNR(1, 3).",
				"           MOVE 21 TO INNR(2, 1) MOVE 22 TO INNR(2, 2) MOVE 23 TO INNR(2, 3).",
				"           MOVE FUNCTION SUM(INNR(ALL, ALL)) TO S. DISPLAY \"SUM=\" S.",
				"           MOVE X\"0012AF\" TO R3.",
				"           IF P4 NUMERIC DISPLAY \"NUMERIC\" ELSE DISPLAY \"NOT NUMERIC\".",
				"           MOVE ALL \"ABC\" TO X2.",
				"           IF X5 = ALL \"ABC\" DISPLAY \"EQ \" X2 ELSE DISPLAY \"NE \" X2.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		for (String model : new String[] { "", "-xms" }) {
			assertEquals("", java(dir, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", model, "FPA.cbl"), model);
			assertEquals("SUM=000102\nNOT NUMERIC\nEQ AB\n", java(dir, "com.syvovex.invoke.Isrun", "FPA"), model);
		}
	}

	/**
	 * With veltera.check.numeric_content on, edited items written through a redefining
	 * item read as numeric: a currency sign of several characters ("EUR") and a floating + whose
	 * suppressed positions hold spaces, in both memory models.
	 */
	@Test
	void numericContentCheckPassesEditedItemsInBothModels(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("veltera.properties"), Arrays.asList("veltera.check.numeric_content=1"));
		Files.write(dir.resolve("CUR.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. CUR.", "       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.", "           CURRENCY SIGN IS \"EUR\" WITH PICTURE SYMBOL \"$\".",
				"       DATA DIVISION.", "       WORKING-STORAGE SECTION.", "       01 G.",
				"          05 E PIC $ZZ9.99.", "       01 GX REDEFINES G PIC X(9).", "       01 N PIC 9(3)V99.",
				"       01 F.", "          05 P PIC +++9.", "       01 FX REDEFINES F PIC X(4).",
				"       01 M PIC S9(3).", "       PROCEDURE DIVISION.", "           MOVE \"EUR 34.50\" TO GX.",
				"           MOVE E TO N. DISPLAY \"N=\" N.", "           MOVE \"  +7\" TO FX.",
				"           MOVE P TO M. DISPLAY \"M=\" M.", "           STOP RUN."), StandardCharsets.UTF_8);
		for (String model : new String[] { "", "-xms" }) {
			assertEquals("", java(dir, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", model, "CUR.cbl"), model);
			assertEquals("N=03450\nM=007\n", java(dir, "com.syvovex.invoke.Isrun", "CUR"), model);
		}
	}
}
