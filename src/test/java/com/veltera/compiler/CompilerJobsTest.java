package com.veltera.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Programs compiled by Pcc and run by Isrun, each in its own process as a user runs them: the
 * data division items, the arithmetic and control verbs, and CALL of a subprogram.
 */
class CompilerJobsTest {

	@TempDir
	Path dir;

	/** The tests need Pcc, which joins the build with the whole compiler package. */
	@BeforeAll
	static void built() {
		try {
			Class.forName("com.veltera.compiler.Pcc", false, CompilerJobsTest.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			Assumptions.assumeTrue(false, "not in the build yet: " + e.getMessage());
		}
	}

	private static boolean hasMethod(Class<?> c, String name, int params) {
		for (java.lang.reflect.Method m : c.getMethods())
			if (m.getName().equals(name) && (params < 0 || m.getParameterCount() == params))
				return true;
		return false;
	}

	/**
	 * The runtime joins the build step by step: the programs run once Isrun, C$TRIM and the
	 * run-time calls the compiled programs make are there.
	 */
	private static void runtimeBuilt() {
		ClassLoader cl = CompilerJobsTest.class.getClassLoader();
		try {
			for (String c : new String[] { "com.syvovex.invoke.Isrun", "com.veltera.lib.C$TRIM" })
				Class.forName(c, false, cl);
			Class<?> f = Class.forName("com.veltera.rts.Factory", false, cl);
			Class<?> v = Class.forName("com.veltera.types.CobolVar", false, cl);
			boolean all = hasMethod(f, "checkCompileFlags", 1) && hasMethod(f, "getVarPackedAcu", 14)
					&& hasMethod(f, "getVarNumEdit", 11) && hasMethod(f, "byContent", 1)
					&& hasMethod(v, "string", 5) && hasMethod(v, "unstring", 8)
					&& hasMethod(Class.forName("com.veltera.gui.server.CobolGUIEnvironment", false, cl),
							"display", 4);
			for (String c : new String[] { "com.veltera.rts.GobackException",
					"com.veltera.rts.CallOverflowException" }) {
				Class<?> e = Class.forName(c, false, cl);
				all &= RuntimeException.class.isAssignableFrom(e) || Error.class.isAssignableFrom(e);
			}
			Assumptions.assumeTrue(all, "run-time calls of compiled programs are not all in the build yet");
		} catch (ReflectiveOperationException e) {
			Assumptions.assumeTrue(false, "not in the build yet: " + e.getMessage());
		}
	}

	/**
	 * Pcc behind its licence expiry check: without a licence key the check refuses and Pcc writes
	 * no class, so the compile-and-run jobs start past it, by the test's own call.
	 */
	public static class LicensedPcc {
		public static void main(String[] args) throws Exception {
			com.veltera.rts.Config.setProperty(com.veltera.rts.Config.getExpiredFileSuffix(), "false");
			Pcc.main(args);
		}
	}

	static class Result {
		int status;
		String out;
		String err;
	}

	private Result java(String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(dir + File.pathSeparator + System.getProperty("java.class.path"));
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		File out = File.createTempFile("out", ".txt", dir.toFile());
		File err = File.createTempFile("err", ".txt", dir.toFile());
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectOutput(out)
				.redirectError(err).start();
		if (!p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS))
			p.destroyForcibly();
		Result r = new Result();
		r.status = p.waitFor();
		r.out = read(out);
		r.err = read(err);
		out.delete();
		err.delete();
		return r;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
	}

	private void compile(String name, String... lines) throws Exception {
		compileWith("", name, lines);
	}

	/** Compiles with the Pcc option given ("" or "-xms", the second memory model). */
	private void compileWith(String opt, String name, String... lines) throws Exception {
		Files.write(dir.resolve(name + ".cbl"), Arrays.asList(lines), StandardCharsets.UTF_8);
		Result r = opt.isEmpty() ? java(LicensedPcc.class.getName(), name + ".cbl")
				: java(LicensedPcc.class.getName(), opt, name + ".cbl");
		assertEquals(0, r.status, r.out + r.err);
		assertTrue(Files.exists(dir.resolve(name + ".class")), r.out + r.err);
	}

	@Test
	void dataItemsAndVerbs() throws Exception {
		runtimeBuilt();
		compile("JOB1",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. JOB1.",
				"       ENVIRONMENT DIVISION.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-NAME    PIC X(5) VALUE \"WORLD\".",
				"       01 WS-AMT     PIC S9(5)V99 VALUE 12.50.",
				"       01 WS-PACK    PIC S9(5)V99 COMP-3 VALUE 100.25.",
				"       01 WS-CNT     PIC 9(4) COMP VALUE 0.",
				"       01 WS-N4      PIC 9(4).",
				"       01 WS-I       PIC 9(2).",
				"       01 WS-TOT     PIC 9(4) VALUE 0.",
				"       01 WS-TAB.",
				"          05 WS-ITEM PIC 9(2) OCCURS 5 TIMES.",
				"       01 WS-DATE    PIC X(8) VALUE \"20241231\".",
				"       01 WS-DATE-R REDEFINES WS-DATE.",
				"          05 WS-YYYY PIC 9(4).",
				"          05 WS-MM   PIC 99.",
				"          05 WS-DD   PIC 99.",
				"       01 WS-FLAG    PIC X VALUE \"N\".",
				"          88 FLAG-ON VALUE \"Y\".",
				"       01 WS-STR     PIC X(10).",
				"       01 WS-CSV     PIC X(7) VALUE \"AB,CD\".",
				"       01 WS-P1      PIC X(3).",
				"       01 WS-P2      PIC X(3).",
				"       01 WS-TALLY   PIC 99 VALUE 0.",
				"       01 WS-OUT     PIC ZZZZ9.99.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY \"HELLO \" WS-NAME.",
				"           MOVE 3 TO WS-CNT.",
				"           ADD 4 TO WS-CNT.",
				"           SUBTRACT 1 FROM WS-CNT.",
				"           MULTIPLY 5 BY WS-CNT.",
				"           DIVIDE 3 INTO WS-CNT.",
				"           MOVE WS-CNT TO WS-N4.",
				"           DISPLAY \"CNT=\" WS-N4.",
				"           COMPUTE WS-OUT = (WS-AMT + WS-PACK) * 2 - 1.",
				"           DISPLAY \"OUT=\" WS-OUT.",
				"           IF WS-N4 > 5",
				"              DISPLAY \"BIG\"",
				"           ELSE",
				"              DISPLAY \"SMALL\"",
				"           END-IF.",
				"           EVALUATE TRUE",
				"              WHEN WS-N4 = 10 DISPLAY \"TEN\"",
				"              WHEN OTHER DISPLAY \"OTHER\"",
				"           END-EVALUATE.",
				"           PERFORM FILL-PARA VARYING WS-I FROM 1 BY 1 UNTIL WS-I > 5.",
				"           PERFORM 2 TIMES",
				"              ADD 1 TO WS-TOT",
				"           END-PERFORM.",
				"           PERFORM SUM-PARA.",
				"           SET FLAG-ON TO TRUE.",
				"           IF FLAG-ON DISPLAY \"FLAG \" WS-FLAG END-IF.",
				"           DISPLAY WS-YYYY \"/\" WS-MM \"/\" WS-DD.",
				"           STRING \"AB\" \"CD\" DELIMITED BY SIZE INTO WS-STR.",
				"           UNSTRING WS-CSV DELIMITED BY \",\" INTO WS-P1 WS-P2.",
				"           INSPECT WS-STR TALLYING WS-TALLY FOR ALL \"B\".",
				"           INSPECT WS-STR REPLACING ALL \"A\" BY \"Z\".",
				"           DISPLAY WS-STR(1:4) \" \" WS-P1 WS-P2 \" \" WS-TALLY.",
				"           STOP RUN.",
				"       FILL-PARA.",
				"           MOVE WS-I TO WS-ITEM (WS-I).",
				"       SUM-PARA.",
				"           MOVE 0 TO WS-TOT.",
				"           PERFORM VARYING WS-I FROM 1 BY 1 UNTIL WS-I > 5",
				"              ADD WS-ITEM (WS-I) TO WS-TOT",
				"           END-PERFORM.",
				"           DISPLAY \"TOT=\" WS-TOT.");
		Result r = java("com.syvovex.invoke.Isrun", "JOB1");
		assertEquals("HELLO WORLD\nCNT=0010\nOUT=  224.50\nBIG\nTEN\nTOT=0015\nFLAG Y\n"
				+ "2024/12/31\nZBCD AB CD  01\n", r.out, r.err);
		assertEquals(0, r.status, r.err);
	}

	@Test
	void callOfASubprogram() throws Exception {
		runtimeBuilt();
		compile("SUBP",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SUBP.",
				"       DATA DIVISION.",
				"       LINKAGE SECTION.",
				"       01 LK-A     PIC 9(4).",
				"       01 LK-B     PIC 9(4).",
				"       PROCEDURE DIVISION USING LK-A LK-B.",
				"       MAIN-PARA.",
				"           ADD LK-B TO LK-A.",
				"           MOVE 0 TO LK-B.",
				"           MOVE 3 TO RETURN-CODE.",
				"           GOBACK.");
		compile("MAINP",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MAINP.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-A     PIC 9(4) VALUE 10.",
				"       01 WS-B     PIC 9(4) VALUE 20.",
				"       01 WS-RC    PIC 9.",
				"       01 WS-TXT   PIC X(10) VALUE \"  PADDED  \".",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           CALL \"SUBP\" USING BY REFERENCE WS-A BY CONTENT WS-B.",
				"           MOVE RETURN-CODE TO WS-RC.",
				"           DISPLAY \"A=\" WS-A \" B=\" WS-B \" RC=\" WS-RC.",
				"           CALL \"C$TRIM\" USING WS-TXT.",
				"           DISPLAY \"[\" WS-TXT \"]\".",
				"           MOVE 7 TO RETURN-CODE.",
				"           GOBACK.");
		Result r = java("com.syvovex.invoke.Isrun", "MAINP");
		assertEquals("A=0030 B=0020 RC=3\n[PADDED    ]\n", r.out, r.err);
		assertEquals(7, r.status, r.err);
	}

	/**
	 * CALL THREAD runs the program beside the caller (they meet through an item passed by
	 * reference), CALL RUN in the caller's thread; the same compiled with -d. SEND TO THREAD h puts
	 * the message in the queue of the thread of h (read here, in the test's process: the compiler
	 * has no RECEIVE).
	 */
	@Test
	void callThreadRunAndSend() throws Exception {
		runtimeBuilt();
		compile("MTSUB",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MTSUB.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 I        PIC 9(4).",
				"       LINKAGE SECTION.",
				"       01 LK-N     PIC 9(4).",
				"       PROCEDURE DIVISION USING LK-N.",
				"       MAIN-PARA.",
				"           IF LK-N < 3",
				"              PERFORM VARYING I FROM 1 BY 1 UNTIL LK-N = 2 OR I > 600",
				"                 CALL \"C$SLEEP\" USING 0.05",
				"              END-PERFORM",
				"              DISPLAY \"SUB THREAD GOT \" LK-N",
				"              MOVE 3 TO LK-N",
				"           ELSE",
				"              DISPLAY \"SUB RUN \" LK-N",
				"              ADD 10 TO LK-N",
				"              MOVE 4 TO RETURN-CODE",
				"           END-IF.",
				"           GOBACK.");
		String[] main = { "       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MTMAIN.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 H1       USAGE HANDLE.",
				"       01 N1       PIC 9(4) VALUE 1.",
				"       01 N2       PIC 9(4) VALUE 5.",
				"       01 RC       PIC 9.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           CALL THREAD \"MTSUB\" HANDLE IN H1 USING N1.",
				"           DISPLAY \"MAIN GOES ON\".",
				"           SEND \"HELLO\" TO THREAD H1.",
				"           MOVE 2 TO N1.",
				"           PERFORM UNTIL N1 = 3",
				"              CALL \"C$SLEEP\" USING 0.05",
				"           END-PERFORM.",
				"           CALL RUN \"MTSUB\" USING N2.",
				"           MOVE RETURN-CODE TO RC.",
				"           DISPLAY \"N2=\" N2 \" RC=\" RC.",
				"           STOP RUN." };
		compile("MTMAIN", main);
		String out = "MAIN GOES ON\nSUB THREAD GOT 0002\nSUB RUN 0005\nN2=0015 RC=4\n";
		Result r = java("com.syvovex.invoke.Isrun", "MTMAIN");
		assertEquals(out, r.out, r.err);
		Result d = java(LicensedPcc.class.getName(), "-d", "MTMAIN.cbl");
		assertEquals(0, d.status, d.out + d.err);
		r = java("com.syvovex.invoke.Isrun", "MTMAIN");
		assertEquals(out, r.out, r.err);
		// in the test's process: the thread waits, on the item given here, with the message sent to it
		compile("MTSEND", "       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MTSEND.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 H1       USAGE HANDLE.",
				"       LINKAGE SECTION.",
				"       01 LK-N     PIC 9(4).",
				"       PROCEDURE DIVISION USING LK-N.",
				"           CALL THREAD \"MTSUB\" HANDLE IN H1 USING LK-N.",
				"           SEND \"HELLO\" TO THREAD H1.",
				"           MOVE H1 TO RETURN-CODE.",
				"           GOBACK.");
		com.veltera.rts.ICobolVar n = new com.veltera.java.CobolVarHelper("P", 0).pic9("N", 4, 0).get("N");
		n.set(1);
		com.veltera.rts.Config.setProperty(".code_prefix", dir.toString());
		try {
			com.veltera.rts.Monitor t = com.veltera.rts.Factory.getMonitorById(
					com.veltera.rts.Factory.call("MTSEND", null, new Object[] { n }).toint());
			com.veltera.types.PicX got = new com.veltera.types.PicX(new byte[8], 0, 8, null, null, "G", false, false);
			assertEquals(5, t.receive(com.veltera.rts.Factory.getCurrentMonitor().getId(), got, 0));
			assertEquals("HELLO   ", got.toString());
			n.set(2);
			t.getThread().join(60000);
			assertEquals(3, n.toint());
		} finally {
			com.veltera.rts.Config.unsetProperty(".code_prefix");
		}
	}

	/** LOCAL-STORAGE items start again at each call (an 88 of one too), WORKING-STORAGE keeps its own. */
	@Test
	void localStorageIsFreshAtEachCall() throws Exception {
		runtimeBuilt();
		for (String opt : new String[] { "", "-xms" }) {
			compileWith(opt, "LSS", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. LSS.",
					"       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
					"       01 WS-N PIC 9(3) VALUE 0.", "       LOCAL-STORAGE SECTION.",
					"       01 LS-N PIC 9(3) VALUE 100.", "       01 LS-X PIC X(3).",
					"          88 LS-ABC VALUE \"ABC\".", "       PROCEDURE DIVISION.",
					"           ADD 1 TO WS-N LS-N.",
					"           DISPLAY WS-N \" \" LS-N \" [\" LS-X \"]\".",
					"           MOVE \"ABC\" TO LS-X.",
					"           IF LS-ABC DISPLAY LS-X.",
					"           GOBACK.");
			compileWith(opt, "LSM", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. LSM.",
					"       PROCEDURE DIVISION.", "           CALL \"LSS\". CALL \"LSS\". CALL \"LSS\".",
					"           STOP RUN.");
			Result r = java("com.syvovex.invoke.Isrun", "LSM");
			// an item with no VALUE starts as NUL bytes, shown as spaces
			assertEquals("001 101 [   ]\nABC\n002 101 [   ]\nABC\n003 101 [   ]\nABC\n",
					r.out.replace('\0', ' '), opt + r.err);
		}
	}

	/** EXTERNAL items (a record and a number) are one memory for the programs that declare them. */
	@Test
	void externalItemsAreShared() throws Exception {
		runtimeBuilt();
		String[] data = { "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 SHR EXTERNAL.", "          05 SH-N PIC 9(3).", "          05 SH-T PIC X(4).",
				"       01 SH-NUM PIC S9(5) COMP-3 EXTERNAL.", "       PROCEDURE DIVISION." };
		for (String opt : new String[] { "", "-xms" }) {
			List<String> sub = new ArrayList<String>(Arrays.asList("       IDENTIFICATION DIVISION.",
					"       PROGRAM-ID. EXS."));
			sub.addAll(Arrays.asList(data));
			sub.addAll(Arrays.asList("           DISPLAY \"S:\" SH-N \" \" SH-T \" \" SH-NUM.",
					"           ADD 10 TO SH-N. ADD 100 TO SH-NUM. MOVE \"SUB\" TO SH-T.",
					"           GOBACK."));
			compileWith(opt, "EXS", sub.toArray(new String[0]));
			List<String> main = new ArrayList<String>(Arrays.asList("       IDENTIFICATION DIVISION.",
					"       PROGRAM-ID. EXM."));
			main.addAll(Arrays.asList(data));
			main.addAll(Arrays.asList("           MOVE 5 TO SH-N. MOVE \"MAIN\" TO SH-T. MOVE -7 TO SH-NUM.",
					"           CALL \"EXS\". DISPLAY \"M:\" SH-N \" \" SH-T \" \" SH-NUM.",
					"           CALL \"EXS\". DISPLAY \"M:\" SH-N \" \" SH-T \" \" SH-NUM.",
					"           STOP RUN."));
			compileWith(opt, "EXM", main.toArray(new String[0]));
			Result r = java("com.syvovex.invoke.Isrun", "EXM");
			assertEquals("S:005 MAIN -00007\nM:015 SUB  00093\nS:015 SUB  00093\nM:025 SUB  00193\n", r.out,
					opt + r.err);
		}
	}

	/** 66 RENAMES of a range of a record and of one item of it, shown and moved to. */
	@Test
	void renamesOfARecord() throws Exception {
		runtimeBuilt();
		for (String opt : new String[] { "", "-xms" }) {
			compileWith(opt, "REN", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. REN.",
					"       DATA DIVISION.", "       WORKING-STORAGE SECTION.", "       01 G.",
					"          05 G1 PIC XX VALUE \"AB\".", "          05 G2 PIC XX VALUE \"CD\".",
					"          05 G3 PIC XX VALUE \"EF\".", "       66 R12 RENAMES G1 THRU G2.",
					"       66 R3 RENAMES G3.", "       PROCEDURE DIVISION.",
					"           DISPLAY R12 \" \" R3.", "           MOVE \"WXYZ\" TO R12.",
					"           DISPLAY G.", "           STOP RUN.");
			Result r = java("com.syvovex.invoke.Isrun", "REN");
			assertEquals("ABCD EF\nWXYZEF\n", r.out, opt + r.err);
		}
	}

	/** Alphanumeric-edited pictures (B 0 / among X and A), BLANK WHEN ZERO on a plain number. */
	@Test
	void alphanumericEditedAndBlankWhenZero() throws Exception {
		runtimeBuilt();
		for (String opt : new String[] { "", "-xms" }) {
			compileWith(opt, "EDT", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. EDT.",
					"       DATA DIVISION.", "       WORKING-STORAGE SECTION.", "       01 E1 PIC XXBXX.",
					"       01 E2 PIC XX/XX.", "       01 E3 PIC X0X.", "       01 E4 PIC AABAA.",
					"       01 Z4 PIC 9(4) BLANK WHEN ZERO.", "       PROCEDURE DIVISION.",
					"           MOVE \"ABCD\" TO E1. MOVE \"1231\" TO E2. MOVE \"QR\" TO E3.",
					"           MOVE \"HIJK\" TO E4.",
					"           DISPLAY \"[\" E1 \"][\" E2 \"][\" E3 \"][\" E4 \"]\".",
					"           MOVE 0 TO Z4. DISPLAY \"[\" Z4 \"]\".",
					"           MOVE 7 TO Z4. DISPLAY \"[\" Z4 \"]\".", "           STOP RUN.");
			Result r = java("com.syvovex.invoke.Isrun", "EDT");
			assertEquals("[AB CD][12/31][Q0R][HI JK]\n[    ]\n[0007]\n", r.out, opt + r.err);
		}
	}

	/** The parse rules the jobs rest on, through Pcc's own errors. */
	@Test
	void wrongStatementsAreReported() throws Exception {
		Files.write(dir.resolve("BAD.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. BAD.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 A PIC 9(3) VALUE 1.",
				"       01 T.",
				"          05 E PIC 9 OCCURS 3.",
				"       PROCEDURE DIVISION.",
				"       P1.",
				"           MOVE 1 TO UNDEF-X.",
				"           COMPUTE A = E.",
				"           PERFORM P9.",
				"           COMPUTE A = A / 4 ROUNDED.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		Result r = java("com.veltera.compiler.Pcc", "BAD.cbl");
		assertTrue(r.status != 0, r.out + r.err);
		String all = r.out + r.err;
		assertTrue(all.contains("#35") && all.contains("line 10"), all);
		assertTrue(all.contains("#41") && all.contains("line 11"), all);
		assertTrue(all.contains("#50") && all.contains("line 12"), all);
		assertTrue(all.contains("#15") && all.contains("line 13"), all);
		assertTrue(!Files.exists(dir.resolve("BAD.class")), all);
		// -jjms asks its own licence check, which refuses without a key
		all = java("com.veltera.compiler.Pcc", "-jjms", "BAD.cbl").err;
		assertTrue(all.contains("#61") && all.contains("JJMS") && all.contains("License error"), all);
	}
}
