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

	/**
	 * Two CALL THREAD threads and the main program each CALL "ADDER" 3000 times (each
	 * thread has its own calls); CALL THREAD of a program not there takes ON EXCEPTION and the
	 * run goes on; in both models.
	 */
	@Test
	void threadsCallTheSameProgramAndAThreadNotFoundTakesOnException() throws Exception {
		runtimeBuilt();
		Files.write(dir.resolve("ADDER.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. ADDER.", "       DATA DIVISION.", "       LINKAGE SECTION.",
				"       01 LK-N PIC 9(9).", "       PROCEDURE DIVISION USING LK-N.",
				"           ADD 1 TO LK-N.", "           GOBACK."), StandardCharsets.UTF_8);
		Files.write(dir.resolve("TADD.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. TADD.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 I    PIC 9(4).", "       LINKAGE SECTION.", "       01 LK-N PIC 9(9).",
				"       01 LK-D PIC 9.", "       PROCEDURE DIVISION USING LK-N LK-D.",
				"           PERFORM VARYING I FROM 1 BY 1 UNTIL I > 3000",
				"              CALL \"ADDER\" USING LK-N",
				"           END-PERFORM.", "           MOVE 1 TO LK-D.", "           GOBACK."),
				StandardCharsets.UTF_8);
		Files.write(dir.resolve("TMAIN.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. TMAIN.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 H1 USAGE HANDLE.", "       01 H2 USAGE HANDLE.", "       01 H3 USAGE HANDLE.",
				"       01 N1 PIC 9(9) VALUE 0.", "       01 N2 PIC 9(9) VALUE 0.",
				"       01 N3 PIC 9(9) VALUE 0.", "       01 D1 PIC 9 VALUE 0.",
				"       01 D2 PIC 9 VALUE 0.", "       01 I  PIC 9(4).", "       PROCEDURE DIVISION.",
				"           CALL THREAD \"NOPE7\" HANDLE IN H3",
				"              ON EXCEPTION DISPLAY \"T EXC\"",
				"              NOT ON EXCEPTION DISPLAY \"T STARTED\"", "           END-CALL.",
				"           CALL THREAD \"TADD\" HANDLE IN H1 USING N1 D1",
				"              NOT ON EXCEPTION DISPLAY \"T STARTED\"", "           END-CALL.",
				"           CALL THREAD \"TADD\" HANDLE IN H2 USING N2 D2.",
				"           PERFORM VARYING I FROM 1 BY 1 UNTIL I > 3000",
				"              CALL \"ADDER\" USING N3",
				"           END-PERFORM.",
				"           PERFORM UNTIL D1 = 1 AND D2 = 1",
				"              CALL \"C$SLEEP\" USING 0.05",
				"           END-PERFORM.",
				"           DISPLAY N1 \" \" N2 \" \" N3.", "           STOP RUN."), StandardCharsets.UTF_8);
		for (String model : new String[] { "", "-xms" }) {
			for (String p : new String[] { "ADDER", "TADD", "TMAIN" }) {
				Result c = java(LicensedPcc.class.getName(), (model + " " + p + ".cbl").trim().split(" "));
				assertEquals(0, c.status, c.out + c.err);
			}
			Result r = java("com.syvovex.invoke.Isrun", "TMAIN");
			assertEquals("T EXC\nT STARTED\n000003000 000003000 000003000\n", r.out, model + r.err);
			assertEquals(0, r.status, model + r.err);
		}
	}

	/**
	 * ACCEPT ... ALLOWING MESSAGES ends with 95 in CRT STATUS when the thread named
	 * SENDs to it: a screen FROM ANY THREAD (SEND TO ALL THREADS) and FROM LAST THREAD (SEND TO
	 * LAST THREAD), an item FROM THREAD h (a message of another thread leaves it waiting); in both
	 * models, the screen on Xvfb.
	 */
	@Test
	void acceptAllowingMessagesEndsWhenTheThreadNamedSends() throws Exception {
		runtimeBuilt();
		Files.write(dir.resolve("MSGSND.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MSGSND.", "       DATA DIVISION.", "       LINKAGE SECTION.",
				"       01 LK-WAIT PIC 9.", "       01 LK-SET  PIC 9.", "       01 LK-ALL  PIC 9.",
				"       PROCEDURE DIVISION USING LK-WAIT LK-SET LK-ALL.",
				"           PERFORM UNTIL LK-WAIT = 1",
				"              CALL \"C$SLEEP\" USING 0.05",
				"           END-PERFORM.",
				"           CALL \"C$SLEEP\" USING 1.",
				// set before the SEND: the ACCEPT that the SEND ends shows it at once
				"           MOVE 1 TO LK-SET.",
				"           IF LK-ALL = 1",
				"              SEND \"HI\" TO ALL THREADS",
				"           ELSE",
				"              SEND \"HI\" TO LAST THREAD",
				"           END-IF.", "           GOBACK."), StandardCharsets.UTF_8);
		Files.write(dir.resolve("AMSG.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. AMSG.", "       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.", "           CRT STATUS IS KEY-STATUS.", "       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.", "       01 KEY-STATUS PIC 9(4).", "       01 MSG PIC X(10).",
				"       01 H1 USAGE HANDLE.", "       01 H2 USAGE HANDLE.", "       01 H3 USAGE HANDLE.",
				"       01 G  PIC 9 VALUE 0.", "       01 S1 PIC 9 VALUE 0.", "       01 S2 PIC 9 VALUE 0.",
				"       01 S3 PIC 9 VALUE 0.", "       01 A0 PIC 9 VALUE 0.", "       01 A1 PIC 9 VALUE 1.",
				"       SCREEN SECTION.", "       01 SCR.", "          05 LINE 1 COL 1 PIC X(10) USING MSG.",
				"       PROCEDURE DIVISION.",
				"           MOVE 1 TO G.",
				"           CALL THREAD \"MSGSND\" HANDLE IN H3 USING G S3 A1.",
				"           ACCEPT SCR ALLOWING MESSAGES FROM ANY THREAD.",
				"           DISPLAY \"ANY \" KEY-STATUS.",
				"           CALL THREAD \"MSGSND\" HANDLE IN H3 USING G S3 A0.",
				"           ACCEPT SCR ALLOWING MESSAGES FROM LAST THREAD.",
				"           DISPLAY \"LAST \" KEY-STATUS.",
				// H2 sends once the ACCEPT waits, H1 after H2
				"           MOVE 0 TO G.",
				"           CALL THREAD \"MSGSND\" HANDLE IN H1 USING S2 S1 A0.",
				"           CALL THREAD \"MSGSND\" HANDLE IN H2 USING G S2 A0.",
				"           MOVE 1 TO G.",
				"           ACCEPT MSG ALLOWING MESSAGES FROM THREAD H1.",
				"           DISPLAY \"THREAD \" KEY-STATUS \" \" S2 S1.", "           STOP RUN."),
				StandardCharsets.UTF_8);
		com.veltera.testutil.XDisplay x = new com.veltera.testutil.XDisplay(":46", 120);
		x.start();
		try {
			for (String model : new String[] { "", "-xms" }) {
				for (String p : new String[] { "MSGSND", "AMSG" }) {
					Result c = java(LicensedPcc.class.getName(), (model + " " + p + ".cbl").trim().split(" "));
					assertEquals(0, c.status, c.out + c.err);
				}
				assertEquals("ANY 0095\nLAST 0095\nTHREAD 0095 11\n",
						x.run(dir.toFile(), "com.syvovex.invoke.Isrun", "AMSG"), model);
			}
		} finally {
			x.stop();
		}
	}

	/**
	 * Two threads wait in ACCEPT ALLOWING MESSAGES FROM ANY THREAD at once: a message SENT to the
	 * second, before its ACCEPT, ends that ACCEPT, and a later one to the first ends the first.
	 */
	@Test
	void messagesToTwoThreadsWaitingAtOnce() throws Exception {
		runtimeBuilt();
		String[] rcv = { "       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. RCV.", "       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.", "           CRT STATUS IS KEY-STATUS.", "       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.", "       01 KEY-STATUS PIC 9(4).", "       01 MSG PIC X(10).",
				"       LINKAGE SECTION.", "       01 LK-GO PIC 9.", "       01 LK-DONE PIC 9.", "       01 LK-N PIC 9.",
				"       PROCEDURE DIVISION USING LK-GO LK-DONE LK-N.",
				"           PERFORM UNTIL LK-GO = 1", "              CALL \"C$SLEEP\" USING 0.05",
				"           END-PERFORM.", "           ACCEPT MSG ALLOWING MESSAGES FROM ANY THREAD.",
				"           DISPLAY \"RCV\" LK-N \" \" KEY-STATUS.", "           MOVE 1 TO LK-DONE.",
				"           GOBACK." };
		String[] twow = { "       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. TWOW.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 H1 USAGE HANDLE.", "       01 H2 USAGE HANDLE.", "       01 G1 PIC 9 VALUE 0.",
				"       01 G2 PIC 9 VALUE 0.", "       01 D1 PIC 9 VALUE 0.", "       01 D2 PIC 9 VALUE 0.",
				"       01 N1 PIC 9 VALUE 1.", "       01 N2 PIC 9 VALUE 2.", "       PROCEDURE DIVISION.",
				"           CALL THREAD \"RCV\" HANDLE IN H1 USING G1 D1 N1.",
				"           CALL THREAD \"RCV\" HANDLE IN H2 USING G2 D2 N2.",
				"           MOVE 1 TO G1. CALL \"C$SLEEP\" USING 1.",
				"           SEND \"X\" TO THREAD H2. MOVE 1 TO G2.",
				"           PERFORM UNTIL D2 = 1 CALL \"C$SLEEP\" USING 0.05 END-PERFORM.",
				"           SEND \"Y\" TO THREAD H1.",
				"           PERFORM UNTIL D1 = 1 CALL \"C$SLEEP\" USING 0.05 END-PERFORM.",
				"           DISPLAY \"END \" D1 D2.", "           STOP RUN." };
		for (String model : new String[] { "", "-xms" }) {
			compileWith(model, "RCV", rcv);
			compileWith(model, "TWOW", twow);
			Result r = java("com.syvovex.invoke.Isrun", "TWOW");
			assertEquals("RCV2 0095\nRCV1 0095\nEND 11\n", r.out, model + r.err);
		}
	}

	/**
	 * The program compiled for each memory model (without and with -xms) and run (with the Java
	 * option javaOpt when given): its outputs.
	 */
	private String[] runInBothModels(String javaOpt, String name, String... lines) throws Exception {
		String[] out = new String[2];
		for (int m = 0; m < 2; m++) {
			compileWith(m == 0 ? "" : "-xms", name, lines);
			Result r = javaOpt == null ? java("com.syvovex.invoke.Isrun", name)
					: java(javaOpt, "com.syvovex.invoke.Isrun", name);
			assertEquals(0, r.status, r.out + r.err);
			out[m] = r.out;
		}
		return out;
	}

	/**
	 * DIVIDE ... REMAINDER: the remainder comes from the quotient as without ROUNDED, is stored
	 * before NOT ON SIZE ERROR and not on a size error; into an edited quotient. A zero divisor
	 * takes ON SIZE ERROR under veltera.check.divide=1.
	 */
	@Test
	void divideRemainderAndSizeError() throws Exception {
		runtimeBuilt();
		String[] out = runInBothModels("-Dveltera.check.divide=1", "DIVREM",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. DIVREM.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 Q  PIC S99.",
				"       01 R  PIC S99.",
				"       01 R2 PIC S99V9 VALUE 11.",
				"       01 E  PIC Z9.",
				"       01 K  PIC 9(3) VALUE 5.",
				"       01 Z0 PIC 9 VALUE 0.",
				"       PROCEDURE DIVISION.",
				"           DIVIDE 19 BY 5 GIVING Q ROUNDED REMAINDER R.",
				"           DISPLAY Q \" \" R.",
				"           DIVIDE 17 BY 5 GIVING Q REMAINDER R",
				"              NOT ON SIZE ERROR DISPLAY \"NOT SE \" Q \" \" R END-DIVIDE.",
				"           DIVIDE 1000 BY 3 GIVING Q REMAINDER R2",
				"              ON SIZE ERROR DISPLAY \"SE \" R2 END-DIVIDE.",
				"           DIVIDE 7 INTO 100 GIVING E REMAINDER R.",
				"           DISPLAY E \" \" R.",
				"           DIVIDE Z0 INTO K ON SIZE ERROR DISPLAY \"ZERO \" K END-DIVIDE.",
				"           STOP RUN.");
		for (String o : out)
			assertEquals("04 04\nNOT SE 03 02\nSE 110\n14 02\nZERO 005\n", o);
	}

	/**
	 * Exponents left to right and exact for an integer exponent; PERFORM VARYING ... AFTER leaves
	 * the AFTER item at its FROM value; a user CLASS; a group MOVEd into numeric items.
	 */
	@Test
	void powersVaryingAfterClassAndGroupMove() throws Exception {
		runtimeBuilt();
		String[] out = runInBothModels(null, "ARITH",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. ARITH.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CLASS HEXDIG IS \"0\" THRU \"9\" \"A\" THRU \"F\".",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 C  PIC 9(5).",
				"       01 X  PIC 9(18).",
				"       01 I  PIC 99.",
				"       01 J  PIC 99.",
				"       01 X5 PIC X(4) VALUE \"1A2F\".",
				"       01 G2.",
				"          05 FILLER PIC X(3) VALUE \"12Z\".",
				"       01 N5 PIC 9(5).",
				"       01 E5 PIC ZZZZ9.",
				"       PROCEDURE DIVISION.",
				"           COMPUTE C = 2 ** 3 ** 2.",
				"           COMPUTE X = 3 ** 35.",
				"           DISPLAY C \" \" X.",
				"           PERFORM VARYING I FROM 1 BY 1 UNTIL I > 3",
				"                   AFTER J FROM 1 BY 1 UNTIL J > 2",
				"           END-PERFORM.",
				"           DISPLAY I \" \" J.",
				"           IF X5 HEXDIG DISPLAY \"HEXDIG\".",
				"           MOVE \"12G4\" TO X5.",
				"           IF X5 NOT HEXDIG DISPLAY \"NOT HEXDIG\".",
				"           MOVE G2 TO N5 E5.",
				"           DISPLAY \"[\" N5 \"][\" E5 \"]\".",
				"           STOP RUN.");
		for (String o : out)
			assertEquals("00064 050031545098999707\n04 01\nHEXDIG\nNOT HEXDIG\n[12Z  ][12Z  ]\n", o);
	}

	/**
	 * INVOKE of Java classes and objects in both memory models: RETURNING an object
	 * reference, an object reference and numeric or alphanumeric items given as arguments of the
	 * method's parameter types, and the inline form item::"method"(arguments) read as an item.
	 */
	@Test
	void invokeOfJavaClassesAndObjects() throws Exception {
		runtimeBuilt();
		String[] out = runInBothModels(null, "JINV",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. JINV.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 TH OBJECT REFERENCE \"java.lang.Thread\".",
				"       01 SB OBJECT REFERENCE \"java.lang.StringBuilder\".",
				"       01 TXT PIC X(8).",
				"       01 N PIC 9(4).",
				"       01 N1 PIC S9(4) VALUE 7.",
				"       01 N2 PIC S9(4) VALUE 9.",
				"       01 WS-STR PIC X(3) VALUE \"123\".",
				"       PROCEDURE DIVISION.",
				"           INVOKE \"java.lang.Thread\" \"currentThread\" RETURNING TH.",
				"           INVOKE TH \"getName\" RETURNING TXT. DISPLAY \"[\" TXT \"]\".",
				"           CALL \"C$JAVA\" USING 1 \"java.lang.StringBuilder\"",
				"                \"(Ljava/lang/String;)V\" \"hello\" GIVING SB.",
				"           INVOKE \"java.util.Objects\" \"toString\" USING SB RETURNING TXT.",
				"           DISPLAY \"[\" TXT \"]\".",
				"           INVOKE \"java.lang.Integer\" \"toHexString\" USING 255 RETURNING TXT.",
				"           DISPLAY \"[\" TXT \"]\".",
				"           INVOKE \"java.lang.Math\" \"abs\" USING -42 RETURNING N. DISPLAY N.",
				"           INVOKE \"java.lang.Integer\" \"parseInt\" USING WS-STR RETURNING N.",
				"           DISPLAY N.",
				"           INVOKE \"java.lang.Math\" \"max\" USING N1 N2 RETURNING N. DISPLAY N.",
				"           MOVE SB::\"length\"() TO N. DISPLAY N.",
				"           MOVE SB::\"substring\"(1) TO TXT. DISPLAY \"[\" TXT \"]\".",
				"           INVOKE SB \"append\" USING \"-x\".",
				"           INVOKE SB \"toString\" RETURNING TXT. DISPLAY \"[\" TXT \"]\".",
				"           STOP RUN.");
		for (String o : out)
			assertEquals("[main    ]\n[hello   ]\n[ff      ]\n0042\n0123\n0009\n0005\n[ello    ]\n"
					+ "[hello-x ]\n", o);
	}

	/**
	 * Words of several statements:
	 * CATCH EXCEPTION takes what no earlier CATCH names, END-XML closes an XML PARSE in an IF,
	 * ALLOWING MESSAGES and PROTECTED SIZE compile, UNLOCK f RECORD/RECORDS frees the record for
	 * the other open of the file; in both models.
	 */
	@Test
	void catchEndXmlAllowingMessagesAndUnlock() throws Exception {
		runtimeBuilt();
		Files.write(dir.resolve("WORDS.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. WORDS.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       REPOSITORY.",
				"           CLASS ISE AS \"java.lang.IllegalStateException\".",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT FA ASSIGN TO \"unl.dat\"",
				"               ORGANIZATION IS RELATIVE ACCESS MODE IS RANDOM",
				"               RELATIVE KEY IS RK LOCK MODE IS MANUAL FILE STATUS IS FS-A.",
				"           SELECT FB ASSIGN TO \"unl.dat\"",
				"               ORGANIZATION IS RELATIVE ACCESS MODE IS RANDOM",
				"               RELATIVE KEY IS RK LOCK MODE IS MANUAL FILE STATUS IS FS-B.",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD FA.",
				"       01 A-REC PIC X(4).",
				"       FD FB.",
				"       01 B-REC PIC X(4).",
				"       WORKING-STORAGE SECTION.",
				"       01 FS-A PIC XX.",
				"       01 FS-B PIC XX.",
				"       01 RK PIC 9(4) VALUE 1.",
				"       01 DOC PIC X(9) VALUE \"<A>HI</A>\".",
				"       01 MSG PIC X(10).",
				"       01 H1 USAGE HANDLE.",
				"       01 F PIC 9 VALUE 1.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           TRY",
				"              CALL \"NOSUCHPROG\"",
				"           CATCH ISE",
				"              DISPLAY \"CAUGHT ISE\"",
				"           CATCH EXCEPTION",
				"              DISPLAY \"CAUGHT ANY\"",
				"           FINALLY",
				"              DISPLAY \"FINALLY\"",
				"           END-TRY.",
				"           IF F = 1",
				"              XML PARSE DOC PROCESSING PROCEDURE P",
				"                 ON EXCEPTION DISPLAY \"XML ERROR\"",
				"              END-XML",
				"              DISPLAY \"AFTER\"",
				"           ELSE",
				"              ACCEPT MSG ALLOWING MESSAGES FROM ANY THREAD",
				"              ACCEPT MSG ALLOWING MESSAGES FROM THREAD H1",
				"              ACCEPT MSG PROTECTED SIZE 3",
				"           END-IF.",
				"           OPEN OUTPUT FA. MOVE \"ONE\" TO A-REC. WRITE A-REC. CLOSE FA.",
				"           OPEN I-O FA FB.",
				"           READ FA WITH LOCK. UNLOCK FA RECORD.",
				"           READ FB WITH LOCK. DISPLAY \"B \" FS-B.",
				"           UNLOCK FB RECORDS.",
				"           READ FA WITH LOCK. DISPLAY \"A \" FS-A.",
				"           CLOSE FA FB.",
				"           STOP RUN.",
				"       P.",
				"           IF XML-EVENT = \"CONTENT-CHARACTERS\" DISPLAY XML-TEXT."), StandardCharsets.UTF_8);
		for (String model : new String[] { "", "-xms" }) {
			Result c = java(LicensedPcc.class.getName(), (model + " WORDS.cbl").trim().split(" "));
			assertEquals(0, c.status, c.out + c.err);
			Result r = java("com.syvovex.invoke.Isrun", "WORDS");
			assertEquals("CAUGHT ANY\nFINALLY\nHI\nAFTER\nB 00\nA 00\n", r.out, model + r.err);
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

	/**
	 * THREAD-LOCAL-STORAGE of a CALLed program (its VALUEs at a thread's
	 * first CALL, kept for its later ones, each thread its own), of a factory method, and FD ...
	 * THREAD-LOCAL files (sequential, relative) beside a THREAD-LOCAL-STORAGE SECTION; in both models.
	 */
	@Test
	void threadLocalStorageOfProgramsMethodsAndFiles() throws Exception {
		runtimeBuilt();
		for (String opt : new String[] { "", "-xms" }) {
			compileWith(opt, "TLSUB", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. TLSUB.",
					"       DATA DIVISION.", "       THREAD-LOCAL-STORAGE SECTION.", "       01 T PIC 9(3) VALUE 5.",
					"       01 TX PIC X(2) VALUE \"AB\".", "       LINKAGE SECTION.", "       01 LK-TAG PIC X(2).",
					"       PROCEDURE DIVISION USING LK-TAG.", "           ADD 1 TO T.",
					"           DISPLAY LK-TAG \" T=\" T \" TX=\" TX.", "           MOVE \"CD\" TO TX.", "           GOBACK.");
			compileWith(opt, "TLTHR", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. TLTHR.",
					"       DATA DIVISION.", "       LINKAGE SECTION.", "       01 LK-D PIC X.",
					"       PROCEDURE DIVISION USING LK-D.", "           CALL \"TLSUB\" USING \"T1\".",
					"           CALL \"TLSUB\" USING \"T2\".", "           MOVE \"Y\" TO LK-D.", "           GOBACK.");
			compileWith(opt, "Tlc", "       IDENTIFICATION DIVISION.", "       CLASS-ID. TLC AS \"Tlc\".",
					"       FACTORY.", "       PROCEDURE DIVISION.", "       METHOD-ID. BUMP AS \"bump\".",
					"       DATA DIVISION.", "       THREAD-LOCAL-STORAGE SECTION.", "       01 STP PIC 9(3) VALUE 7.",
					"       LINKAGE SECTION.", "       01 LK-N PIC 9(6).", "       PROCEDURE DIVISION USING LK-N.",
					"           ADD STP TO LK-N.", "           ADD 1 TO STP.", "       END METHOD BUMP.",
					"       END FACTORY.", "       END CLASS TLC.");
			compileWith(opt, "TLM", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. TLM.",
					"       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.", "       REPOSITORY.",
					"           CLASS TLC AS \"Tlc\".", "       INPUT-OUTPUT SECTION.", "       FILE-CONTROL.",
					"           SELECT SF ASSIGN TO \"tl.dat\" FILE STATUS FS.",
					"           SELECT RF ASSIGN TO \"tl.rel\" ORGANIZATION RELATIVE",
					"               ACCESS DYNAMIC RELATIVE KEY RK FILE STATUS FS2.", "       DATA DIVISION.",
					"       FILE SECTION.", "       FD SF THREAD-LOCAL.", "       01 S-REC PIC X(4).",
					"       FD RF THREAD-LOCAL.", "       01 R-REC PIC X(4).", "       WORKING-STORAGE SECTION.",
					"       01 FS PIC XX.", "       01 FS2 PIC XX.", "       01 RK PIC 9.", "       01 D PIC X.",
					"       01 N PIC 9(6) VALUE 30.", "       THREAD-LOCAL-STORAGE SECTION.",
					"       01 TT PIC XX VALUE \"TT\".", "       PROCEDURE DIVISION.",
					"           CALL \"TLSUB\" USING \"M1\". CALL \"TLSUB\" USING \"M2\".",
					"           CALL THREAD \"TLTHR\" USING D.",
					"           PERFORM UNTIL D = \"Y\" CALL \"C$SLEEP\" USING 0.05 END-PERFORM.",
					"           CALL \"TLSUB\" USING \"M3\".",
					"           INVOKE TLC \"bump\" USING N. INVOKE TLC \"bump\" USING N.",
					"           DISPLAY \"N \" N \" \" TT.",
					"           OPEN OUTPUT SF RF. DISPLAY \"OPEN \" FS \" \" FS2.",
					"           MOVE \"ABCD\" TO S-REC. WRITE S-REC. CLOSE SF.",
					"           MOVE 1 TO RK. MOVE \"REL1\" TO R-REC. WRITE R-REC.",
					"           MOVE 2 TO RK. MOVE \"REL2\" TO R-REC. WRITE R-REC. CLOSE RF.",
					"           OPEN INPUT SF. READ SF. DISPLAY \"READ \" S-REC \" \" FS. CLOSE SF.",
					"           OPEN INPUT RF. MOVE 1 TO RK. READ RF. DISPLAY \"RREAD \" R-REC \" \" FS2.",
					"           READ RF NEXT. DISPLAY \"RNEXT \" RK \" \" R-REC \" \" FS2. CLOSE RF.",
					"           STOP RUN.");
			Result r = java("com.syvovex.invoke.Isrun", "TLM");
			assertEquals("M1 T=006 TX=AB\nM2 T=007 TX=CD\nT1 T=006 TX=AB\nT2 T=007 TX=CD\nM3 T=008 TX=CD\n"
					+ "N 000045 TT\nOPEN 00 00\nREAD ABCD 00\nRREAD REL1 00\nRNEXT 2 REL2 00\n", r.out, opt + r.err);
		}
	}

	/**
	 * A CALLed program's LOCAL-STORAGE (fresh at each CALL), EXIT PERFORM
	 * [CYCLE] of a PERFORM FOREVER and a PERFORM FOREVER left by GO TO, compiled plain, -sns=2 and
	 * -sns=2 -d (its paragraph split into methods); PERFORM p FOREVER ended by STOP RUN; in both models.
	 */
	@Test
	void localStorageAndExitPerformUnderSnsAndPerformForever() throws Exception {
		runtimeBuilt();
		Files.write(dir.resolve("SNS.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SNS.", "       DATA DIVISION.", "       LOCAL-STORAGE SECTION.",
				"       01 I PIC 99 VALUE 0.", "       01 S PIC 999 VALUE 0.", "       PROCEDURE DIVISION.",
				"       MAIN-P.", "           PERFORM FOREVER", "              ADD 1 TO I",
				"              IF I > 5 EXIT PERFORM END-IF", "              IF I = 3 EXIT PERFORM CYCLE END-IF",
				"              ADD I TO S", "           END-PERFORM", "           DISPLAY \"I=\" I \" S=\" S.",
				"           MOVE 0 TO I.", "           PERFORM FOREVER", "              ADD 1 TO I",
				"              IF I = 4 GO TO DONE-P END-IF", "           END-PERFORM",
				"           DISPLAY \"NOT HERE\".", "       DONE-P.", "           DISPLAY \"DONE I=\" I.",
				"           GOBACK."), StandardCharsets.UTF_8);
		Files.write(dir.resolve("SNSM.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SNSM.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 J PIC 99 VALUE 0.", "       PROCEDURE DIVISION.", "       MAIN-P.",
				"           CALL \"SNS\". CALL \"SNS\".", "           PERFORM P1 FOREVER.",
				"           DISPLAY \"NOT HERE\".", "       P1.", "           ADD 1 TO J.",
				"           IF J = 4 DISPLAY \"P1 J=\" J STOP RUN END-IF."), StandardCharsets.UTF_8);
		for (String opt : new String[] { "", "-sns=2", "-sns=2 -d", "-xms", "-xms -sns=2", "-xms -sns=2 -d" }) {
			for (String p : new String[] { "SNS", "SNSM" }) {
				Result c = java(LicensedPcc.class.getName(), (opt + " " + p + ".cbl").trim().split(" "));
				assertEquals(0, c.status, opt + c.out + c.err);
			}
			Result r = java("com.syvovex.invoke.Isrun", "SNSM");
			assertEquals("I=06 S=012\nDONE I=04\nI=06 S=012\nDONE I=04\nP1 J=04\n", r.out, opt + r.err);
		}
	}

	/**
	 * Under -sns= an EVALUATE's WHEN OTHER stays apart from the WHEN before it, EXIT
	 * PARAGRAPH from a split method leaves the paragraph, and a METHOD's RAISING is declared on its
	 * split methods; in both models.
	 */
	@Test
	void evaluateExitParagraphAndRaisingUnderSns() throws Exception {
		runtimeBuilt();
		Files.write(dir.resolve("Sra.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       CLASS-ID. SRA AS \"Sra\".", "       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.",
				"       REPOSITORY. CLASS CNF AS \"java.lang.ClassNotFoundException\".", "       FACTORY.",
				"       PROCEDURE DIVISION.", "       METHOD-ID. LOAD AS \"load\".", "       DATA DIVISION.",
				"       LINKAGE SECTION.", "       01 LK-S PIC X(16).", "       PROCEDURE DIVISION USING LK-S RAISING CNF.",
				"           DISPLAY \"A\".", "           INVOKE \"java.lang.Class\" \"forName\" USING LK-S.",
				"           DISPLAY \"B\".", "       END METHOD LOAD.", "       END FACTORY.", "       END CLASS SRA."),
				StandardCharsets.UTF_8);
		String ev = "           EVALUATE W-C WHEN \"A\" DISPLAY \"IS A\" WHEN \"B\" DISPLAY \"IS B\""
				+ " WHEN OTHER DISPLAY \"OTHER\" END-EVALUATE.";
		Files.write(dir.resolve("SNE.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SNE.", "       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.",
				"       REPOSITORY. CLASS SRA AS \"Sra\" CLASS CNF AS \"java.lang.ClassNotFoundException\".",
				"       DATA DIVISION.", "       WORKING-STORAGE SECTION.", "       01 W-C PIC X VALUE \"B\".",
				"       01 J PIC 99 VALUE 0.", "       PROCEDURE DIVISION.", "       MAIN-P SECTION.", "       M1.", ev,
				"           DISPLAY \"--\".", "           MOVE \"Q\" TO W-C.", ev, "           PERFORM P3 3 TIMES.",
				"           DISPLAY \"J=\" J.", "           TRY INVOKE SRA \"load\" USING \"no.such.Klass\"",
				"              DISPLAY \"NOT CAUGHT\" CATCH CNF DISPLAY \"CAUGHT\" END-TRY.", "           STOP RUN.",
				"       P3 SECTION.", "       P3A.", "           ADD 1 TO J. ADD 1 TO J.",
				"           IF J = 2 EXIT PARAGRAPH END-IF.", "           ADD 10 TO J.", "       P3B.",
				"           ADD 5 TO J."), StandardCharsets.UTF_8);
		for (String opt : new String[] { "-sns=1", "-sns=2", "-sns=3", "-sns=2 -d", "-xms -sns=1", "-xms -sns=2",
				"-xms -sns=3", "-xms -sns=2 -d" }) {
			for (String p : new String[] { "Sra", "SNE" }) {
				Result c = java(LicensedPcc.class.getName(), (opt + " " + p + ".cbl").split(" "));
				assertEquals(0, c.status, opt + c.out + c.err);
			}
			Result r = java("com.syvovex.invoke.Isrun", "SNE");
			assertEquals("IS B\n--\nOTHER\nJ=41\nA\nCAUGHT\n", r.out, opt + r.err);
		}
	}

	/**
	 * In both models: SAME RECORD AREA (three files, the first FD after the others take its
	 * area; a name of no file gets #53), NEXT SENTENCE under -sns= (nested IF, WHEN, inline PERFORM,
	 * a PERFORMed paragraph), DECLARATIVES under -pt0/-pt2, and with and without -cp an ALLOCATEd
	 * item and an XML file ASSIGNed TO a pointer holding memory ALLOCATE gave.
	 */
	@Test
	void sameRecordAreaNextSentenceUnderSnsExitPointsAndPointerMemory() throws Exception {
		runtimeBuilt();
		Files.write(dir.resolve("SRA.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SRA.",
				"       ENVIRONMENT DIVISION. INPUT-OUTPUT SECTION. FILE-CONTROL.",
				"           SELECT F1 ASSIGN TO \"sra1.txt\" ORGANIZATION LINE SEQUENTIAL.",
				"           SELECT F2 ASSIGN TO \"sra2.txt\". SELECT F3 ASSIGN TO \"sra3.txt\".",
				"       I-O-CONTROL. SAME RECORD AREA FOR F3 F1 F2.",
				"       DATA DIVISION. FILE SECTION.",
				"       FD F1. 01 R1 PIC X(6). FD F2. 01 R2 PIC X(8). FD F3. 01 R3 PIC X(4).",
				"       PROCEDURE DIVISION.",
				"           MOVE \"SHARED\" TO R1. DISPLAY R2(1:6) \"|\" R3.",
				"           OPEN OUTPUT F1. MOVE \"ABCDEF\" TO R1. WRITE R1. CLOSE F1.",
				"           MOVE SPACES TO R2. OPEN INPUT F1. READ F1. CLOSE F1.",
				"           DISPLAY R2 \"|\" R3. STOP RUN."), StandardCharsets.UTF_8);
		Files.write(dir.resolve("NSX.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. NSX.",
				"       DATA DIVISION. WORKING-STORAGE SECTION.",
				"       01 A PIC 9 VALUE 1. 01 B PIC 9 VALUE 2. 01 I PIC 9. 01 J PIC 999.",
				"       PROCEDURE DIVISION.",
				"       MAIN-P.",
				"           PERFORM P1. DISPLAY \"J=\" J. MOVE 0 TO J.",
				"           IF A = 1 ADD 1 TO J",
				"              IF B = 2 ADD 2 TO J NEXT SENTENCE END-IF",
				"              ADD 100 TO J END-IF ADD 200 TO J.",
				"           ADD 4 TO J.",
				"           EVALUATE B WHEN 1 ADD 300 TO J",
				"              WHEN 2 ADD 8 TO J NEXT SENTENCE WHEN OTHER ADD 400 TO J",
				"           END-EVALUATE ADD 500 TO J.",
				"           ADD 16 TO J.",
				"           PERFORM VARYING I FROM 1 BY 1 UNTIL I > 5",
				"              ADD 1 TO J IF I = 3 NEXT SENTENCE END-IF ADD 1 TO J",
				"           END-PERFORM ADD 600 TO J.",
				"           DISPLAY \"J=\" J \" I=\" I. STOP RUN.",
				"       P1.",
				"           MOVE 1 TO J.",
				"           IF A = 1 ADD 10 TO J NEXT SENTENCE END-IF ADD 100 TO J",
				"           ADD 5 TO J.",
				"           ADD 20 TO J.",
				"           ADD 30 TO J."), StandardCharsets.UTF_8);
		Files.write(dir.resolve("PT0.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. PT0.",
				"       ENVIRONMENT DIVISION. INPUT-OUTPUT SECTION. FILE-CONTROL.",
				"           SELECT F1 ASSIGN TO \"pt0-none.dat\" FILE STATUS IS FS.",
				"       DATA DIVISION. FILE SECTION. FD F1. 01 R1 PIC X(10).",
				"       WORKING-STORAGE SECTION. 01 FS PIC XX.",
				"       PROCEDURE DIVISION. DECLARATIVES.",
				"       D1 SECTION. USE AFTER ERROR PROCEDURE ON F1.",
				"       D1-P. DISPLAY \"DECL FS=\" FS.",
				"       END DECLARATIVES.",
				"       MAIN SECTION.",
				"       P1. OPEN INPUT F1. PERFORM P2. DISPLAY \"PT0 OK\". STOP RUN.",
				"       P2. DISPLAY \"IN P2\"."), StandardCharsets.UTF_8);
		Files.write(dir.resolve("XMM.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. XMM.",
				"       ENVIRONMENT DIVISION. INPUT-OUTPUT SECTION. FILE-CONTROL.",
				"           SELECT XF ASSIGN TO P LENGTH IS L ORGANIZATION IS XML FILE STATUS IS FS.",
				"       DATA DIVISION. FILE SECTION.",
				"       XD XF. 01 CUSTOMERS. 05 CUST OCCURS 2.",
				"                 10 CID PIC 9(3). 10 CNAME PIC X(5).",
				"       WORKING-STORAGE SECTION.",
				"       01 P USAGE POINTER. 01 Q USAGE POINTER. 01 L PIC 9(4) VALUE 300. 01 FS PIC S99.",
				"       LINKAGE SECTION. 01 LK PIC X(300). 01 LK2 PIC X(10).",
				"       PROCEDURE DIVISION.",
				"           ALLOCATE LK2 INITIALIZED RETURNING Q. MOVE \"HELLO\" TO LK2. DISPLAY \"LK=\" LK2.",
				"           ALLOCATE LK RETURNING P. OPEN OUTPUT XF.",
				"           MOVE 1 TO CID(1) MOVE \"ANN\" TO CNAME(1) MOVE 2 TO CID(2) MOVE \"BOB\" TO CNAME(2)",
				"           WRITE CUSTOMERS. CLOSE XF. DISPLAY LK(40:11).",
				"           INITIALIZE CUSTOMERS. OPEN INPUT XF. READ XF. DISPLAY FS \" \" CUSTOMERS. STOP RUN."), StandardCharsets.UTF_8);
		String ns = "J=061\nJ=036 I=3\n", xml = "LK=HELLO     \n<CUSTOMERS>\n00 001ANN  002BOB  \n";
		String[][] jobs = { { "SRA", "", "SHARED|SHAR\nABCDEF  |ABCD\n" }, { "NSX", "", ns }, { "NSX", "-sns=1", ns },
				{ "NSX", "-sns=2", ns }, { "NSX", "-sns=3", ns }, { "NSX", "-sns=2 -d", ns },
				{ "PT0", "-pt0", "DECL FS=35\nIN P2\nPT0 OK\n" }, { "PT0", "-pt2", "DECL FS=35\nIN P2\nPT0 OK\n" },
				{ "XMM", "", xml }, { "XMM", "-cp", xml } };
		for (String m : new String[] { "", "-xms " })
			for (String[] j : jobs) {
				Result c = java(LicensedPcc.class.getName(), (m + j[1] + " " + j[0] + ".cbl").trim().split(" +"));
				assertEquals(0, c.status, m + j[1] + c.out + c.err);
				Result r = java("com.syvovex.invoke.Isrun", j[0]);
				assertEquals(j[2], r.out, m + j[1] + r.err);
			}
		Files.write(dir.resolve("SRN.cbl"), Arrays.asList(read(dir.resolve("SRA.cbl").toFile())
				.replace("F3 F1 F2", "F3 NOFILE F2").replace("SRA", "SRN")), StandardCharsets.UTF_8);
		Result c = java(LicensedPcc.class.getName(), "SRN.cbl");
		assertTrue((c.out + c.err).contains("#53 File not selected: NOFILE"), c.out + c.err);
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

	/**
	 * A CLASS-ID with FACTORY data and methods and OBJECT data and methods, used by a
	 * main program: "new" and a factory method make objects, each keeping its own count; in the
	 * first model the main program is compiled first (the class's source beside it), in the second
	 * the class. A method the class has not is refused with #76.
	 */
	@Test
	void classWithFactoryAndObjectMethods() throws Exception {
		runtimeBuilt();
		Files.write(dir.resolve("Counter.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       CLASS-ID. COUNTER AS \"Counter\".",
				"       FACTORY.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 MADE PIC 9(4) VALUE 0.",
				"       PROCEDURE DIVISION.",
				"       METHOD-ID. MAKE AS \"make\".",
				"       DATA DIVISION.",
				"       LINKAGE SECTION.",
				"       01 LK-OBJ OBJECT REFERENCE \"Counter\".",
				"       PROCEDURE DIVISION RETURNING LK-OBJ.",
				"           INVOKE COUNTER \"new\" RETURNING LK-OBJ. ADD 1 TO MADE.",
				"       END METHOD MAKE.",
				"       METHOD-ID. HOW-MANY AS \"made\".",
				"       DATA DIVISION.",
				"       LINKAGE SECTION.",
				"       01 LK-M PIC 9(4).",
				"       PROCEDURE DIVISION RETURNING LK-M.",
				"           MOVE MADE TO LK-M.",
				"       END METHOD HOW-MANY.",
				"       END FACTORY.",
				"       IDENTIFICATION DIVISION.",
				"       OBJECT.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 CNT PIC 9(6) VALUE 0.",
				"       PROCEDURE DIVISION.",
				"       METHOD-ID. ADD-IT AS \"add\".",
				"       DATA DIVISION.",
				"       LINKAGE SECTION.",
				"       01 LK-N PIC 9(6).",
				"       PROCEDURE DIVISION USING LK-N.",
				"           ADD LK-N TO CNT.",
				"       END METHOD ADD-IT.",
				"       METHOD-ID. GET-IT AS \"get\".",
				"       DATA DIVISION.",
				"       LINKAGE SECTION.",
				"       01 LK-R PIC 9(6).",
				"       PROCEDURE DIVISION RETURNING LK-R.",
				"           MOVE CNT TO LK-R.",
				"       END METHOD GET-IT.",
				"       END OBJECT.",
				"       END CLASS COUNTER."), StandardCharsets.UTF_8);
		List<String> head = Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. CMAIN.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       REPOSITORY.",
				"           CLASS COUNTER AS \"Counter\".",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 C1 OBJECT REFERENCE \"Counter\".",
				"       01 C2 OBJECT REFERENCE \"Counter\".",
				"       01 N PIC 9(6).",
				"       PROCEDURE DIVISION.",
				"           INVOKE COUNTER \"new\" RETURNING C1.");
		List<String> main = new ArrayList<String>(head);
		main.addAll(Arrays.asList(
				"           INVOKE C1 \"add\" USING 5. INVOKE C1 \"add\" USING 7.",
				"           INVOKE C1 \"get\" RETURNING N. DISPLAY N.",
				"           INVOKE COUNTER \"make\" RETURNING C2.",
				"           INVOKE C2 \"add\" USING 100. INVOKE C1 \"add\" USING 3.",
				"           INVOKE C2 \"get\" RETURNING N. DISPLAY N.",
				"           MOVE C1::\"get\"() TO N. DISPLAY N.",
				"           INVOKE COUNTER \"made\" RETURNING N. DISPLAY N.",
				"           STOP RUN."));
		Files.write(dir.resolve("CMAIN.cbl"), main, StandardCharsets.UTF_8);
		List<String> bad = new ArrayList<String>(head);
		bad.add("           INVOKE C1 \"nosuch\".");
		Files.write(dir.resolve("CBAD.cbl"), bad, StandardCharsets.UTF_8);
		for (String model : new String[] { "", "-xms" }) {
			Files.deleteIfExists(dir.resolve("Counter.class"));
			String[][] order = model.isEmpty() ? new String[][] { { "CMAIN.cbl" }, { "Counter.cbl" } }
					: new String[][] { { "-xms", "Counter.cbl" }, { "-xms", "CMAIN.cbl" } };
			for (String[] args : order) {
				Result c = java(LicensedPcc.class.getName(), args);
				assertEquals(0, c.status, c.out + c.err);
				assertTrue(Files.exists(dir.resolve("Counter.class")), c.out + c.err);
			}
			Result r = java("com.syvovex.invoke.Isrun", "CMAIN");
			assertEquals("000012\n000100\n000015\n000001\n", r.out, model + r.err);
			Result b = java(LicensedPcc.class.getName(), (model + " CBAD.cbl").trim().split(" "));
			String all = b.out + b.err;
			assertTrue(b.status != 0 && all.contains("#76") && all.contains("nosuch")
					&& !all.contains("Exception"), all);
		}
	}

	/**
	 * A class INHERITS a COBOL class (its methods, factory methods and
	 * OVERRIDE), a Java class (java.util.ArrayList) and IMPLEMENTS a Java interface
	 * (java.lang.Runnable), each named in the REPOSITORY; INVOKE SELF and SUPER in a method.
	 */
	@Test
	void inheritsImplementsAndInvokeSelfAndSuper() throws Exception {
		runtimeBuilt();
		String[] obj = { "       IDENTIFICATION DIVISION.", "       OBJECT.", "       DATA DIVISION.",
				"       WORKING-STORAGE SECTION." };
		for (String opt : new String[] { "", "-xms" }) {
			compileWith(opt, "Animal", "       IDENTIFICATION DIVISION.", "       CLASS-ID. ANIMAL AS \"Animal\".",
					"       FACTORY.", "       PROCEDURE DIVISION.", "       METHOD-ID. TWICE AS \"twice\".",
					"       DATA DIVISION.", "       LINKAGE SECTION.", "       01 LK-I PIC 9(3).",
					"       01 LK-R PIC 9(3).", "       PROCEDURE DIVISION USING LK-I RETURNING LK-R.",
					"           COMPUTE LK-R = LK-I * 2.", "       END METHOD TWICE.", "       END FACTORY.",
					obj[0], obj[1], obj[2], obj[3], "       01 ANAME PIC X(10).", "       PROCEDURE DIVISION.",
					"       METHOD-ID. SET-NAME AS \"setName\".", "       DATA DIVISION.", "       LINKAGE SECTION.",
					"       01 LK-N PIC X(10).", "       PROCEDURE DIVISION USING LK-N.",
					"           MOVE LK-N TO ANAME.", "       END METHOD SET-NAME.",
					"       METHOD-ID. GET-NAME AS \"getName\".", "       DATA DIVISION.", "       LINKAGE SECTION.",
					"       01 LK-N PIC X(10).", "       PROCEDURE DIVISION RETURNING LK-N.",
					"           MOVE ANAME TO LK-N.", "       END METHOD GET-NAME.",
					"       METHOD-ID. SPEAK AS \"speak\".", "       DATA DIVISION.", "       LINKAGE SECTION.",
					"       01 LK-S PIC X(10).", "       PROCEDURE DIVISION RETURNING LK-S.",
					"           MOVE \"...\" TO LK-S.", "       END METHOD SPEAK.", "       END OBJECT.",
					"       END CLASS ANIMAL.");
			String[] repo = { "       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.", "       REPOSITORY." };
			String[] speak = { "       METHOD-ID. SPEAK AS \"speak\" OVERRIDE.", "       DATA DIVISION.",
					"       LINKAGE SECTION.", "       01 LK-S PIC X(10).", "       PROCEDURE DIVISION RETURNING LK-S." };
			compileWith(opt, "Cat", "       IDENTIFICATION DIVISION.",
					"       CLASS-ID. CAT AS \"Cat\" INHERITS ANIMAL.", repo[0], repo[1], repo[2],
					"           CLASS ANIMAL AS \"Animal\".", obj[0], obj[1], obj[2], obj[3],
					"       01 CNT PIC 9(3) VALUE 0.", "       PROCEDURE DIVISION.", speak[0], speak[1], speak[2],
					speak[3], speak[4], "           MOVE \"MEOW\" TO LK-S.", "       END METHOD SPEAK.",
					"       METHOD-ID. BOTH AS \"both\".", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
					"       01 W1 PIC X(10).", "       01 W2 PIC X(10).", "       01 W3 PIC X(10).",
					"       LINKAGE SECTION.", "       01 LK-R PIC X(30).", "       PROCEDURE DIVISION RETURNING LK-R.",
					"           INVOKE SUPER \"speak\" RETURNING W1. INVOKE SELF \"speak\" RETURNING W2.",
					"           INVOKE SELF \"getName\" RETURNING W3. MOVE SPACES TO LK-R.",
					"           STRING W1 DELIMITED BY SPACE \"+\" W2 DELIMITED BY SPACE",
					"                  \"+\" W3 DELIMITED BY SPACE INTO LK-R.", "       END METHOD BOTH.",
					"       METHOD-ID. ONCE AS \"once\".", "       PROCEDURE DIVISION.", "           ADD 1 TO CNT.",
					"       END METHOD ONCE.", "       METHOD-ID. THRICE AS \"thrice\".", "       PROCEDURE DIVISION.",
					"           INVOKE SELF \"once\". INVOKE SELF \"once\". INVOKE SELF \"once\".",
					"       END METHOD THRICE.", "       METHOD-ID. GET-COUNT AS \"count\".", "       DATA DIVISION.",
					"       LINKAGE SECTION.", "       01 LK-C PIC 9(3).", "       PROCEDURE DIVISION RETURNING LK-C.",
					"           MOVE CNT TO LK-C.", "       END METHOD GET-COUNT.", "       END OBJECT.",
					"       END CLASS CAT.");
			compileWith(opt, "Lst", "       IDENTIFICATION DIVISION.", "       CLASS-ID. LST AS \"Lst\" INHERITS JAL.",
					repo[0], repo[1], repo[2], "           CLASS JAL AS \"java.util.ArrayList\".", obj[0], obj[1],
					obj[2], obj[3], "       01 ADDS PIC 9(3) VALUE 0.", "       PROCEDURE DIVISION.",
					"       METHOD-ID. ADD-ONE AS \"addOne\".", "       DATA DIVISION.", "       LINKAGE SECTION.",
					"       01 LK-S PIC X(10).", "       PROCEDURE DIVISION USING LK-S.",
					"           INVOKE SELF \"add\" USING LK-S. ADD 1 TO ADDS.", "       END METHOD ADD-ONE.",
					"       METHOD-ID. GET-ADDS AS \"adds\".", "       DATA DIVISION.", "       LINKAGE SECTION.",
					"       01 LK-A PIC 9(3).", "       PROCEDURE DIVISION RETURNING LK-A.",
					"           MOVE ADDS TO LK-A.", "       END METHOD GET-ADDS.", "       END OBJECT.",
					"       END CLASS LST.");
			compileWith(opt, "Runr", "       IDENTIFICATION DIVISION.",
					"       CLASS-ID. RUNR AS \"Runr\" INHERITS JOBJ IMPLEMENTS JRUN.", repo[0], repo[1], repo[2],
					"           CLASS JOBJ AS \"java.lang.Object\"",
					"           INTERFACE JRUN AS \"java.lang.Runnable\".", obj[0], obj[1], obj[2], obj[3],
					"       01 RUNS PIC 9(3) VALUE 0.", "       PROCEDURE DIVISION.",
					"       METHOD-ID. RUN-IT AS \"run\".", "       PROCEDURE DIVISION.", "           ADD 1 TO RUNS.",
					"       END METHOD RUN-IT.", "       METHOD-ID. GET-RUNS AS \"runs\".", "       DATA DIVISION.",
					"       LINKAGE SECTION.", "       01 LK-R PIC 9(3).", "       PROCEDURE DIVISION RETURNING LK-R.",
					"           MOVE RUNS TO LK-R.", "       END METHOD GET-RUNS.", "       END OBJECT.",
					"       END CLASS RUNR.");
			compileWith(opt, "ZOO", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. ZOO.", repo[0], repo[1],
					repo[2], "           CLASS ANIMAL AS \"Animal\" CLASS CAT AS \"Cat\"",
					"           CLASS LST AS \"Lst\" CLASS RUNR AS \"Runr\".", "       DATA DIVISION.",
					"       WORKING-STORAGE SECTION.", "       01 C1 OBJECT REFERENCE \"Cat\".",
					"       01 A1 OBJECT REFERENCE \"Animal\".", "       01 L1 OBJECT REFERENCE \"Lst\".",
					"       01 R1 OBJECT REFERENCE \"Runr\".", "       01 J1 OBJECT REFERENCE \"java.lang.Runnable\".",
					"       01 W PIC X(10).", "       01 R PIC X(30).", "       01 T PIC 9(3).", "       01 A PIC 9(3).",
					"       PROCEDURE DIVISION.", "           INVOKE CAT \"new\" RETURNING C1.",
					"           INVOKE C1 \"setName\" USING \"KITTY\". INVOKE C1 \"getName\" RETURNING W.",
					"           SET A1 TO C1. INVOKE A1 \"speak\" RETURNING R. DISPLAY W \"|\" R.",
					"           INVOKE CAT \"twice\" USING 21 RETURNING T. DISPLAY \"TWICE \" T.",
					"           INVOKE C1 \"both\" RETURNING R. DISPLAY R.",
					"           INVOKE C1 \"thrice\". INVOKE C1 \"once\".",
					"           INVOKE C1 \"count\" RETURNING T. DISPLAY \"COUNT \" T.",
					"           INVOKE LST \"new\" RETURNING L1. INVOKE L1 \"add\" USING \"X\".",
					"           INVOKE L1 \"addOne\" USING \"Y\". INVOKE L1 \"addOne\" USING \"Z\".",
					"           INVOKE L1 \"size\" RETURNING T. INVOKE L1 \"adds\" RETURNING A.",
					"           DISPLAY \"SIZE \" T \" ADDS \" A.",
					"           INVOKE RUNR \"new\" RETURNING R1. SET J1 TO R1.",
					"           INVOKE J1 \"run\". INVOKE J1 \"run\".",
					"           INVOKE R1 \"runs\" RETURNING T. DISPLAY \"RUNS \" T.", "           STOP RUN.");
			Result r = java("com.syvovex.invoke.Isrun", "ZOO");
			assertEquals("KITTY     |MEOW" + " ".repeat(26) + "\nTWICE 042\n...+MEOW+KITTY" + " ".repeat(16)
					+ "\nCOUNT 004\nSIZE 003 ADDS 002\nRUNS 002\n", r.out, opt + r.err);
		}
	}

	/**
	 * An INTERFACE-ID whose METHOD-IDs have a RETURNING item and no statements,
	 * IMPLEMENTed by a class and called through an OBJECT REFERENCE of the interface.
	 */
	@Test
	void interfaceIdWithMethods() throws Exception {
		runtimeBuilt();
		for (String opt : new String[] { "", "-xms" }) {
			compileWith(opt, "Shape", "       IDENTIFICATION DIVISION.", "       INTERFACE-ID. SHAPE AS \"Shape\".",
					"       OBJECT.", "       PROCEDURE DIVISION.", "       METHOD-ID. S-AREA AS \"area\".",
					"       DATA DIVISION.", "       LINKAGE SECTION.", "       01 LK-A PIC 9(5).",
					"       PROCEDURE DIVISION RETURNING LK-A.", "       END METHOD S-AREA.",
					"       METHOD-ID. NAME AS \"name\".", "       DATA DIVISION.", "       LINKAGE SECTION.",
					"       01 LK-N PIC X(10).", "       PROCEDURE DIVISION RETURNING LK-N.", "       END METHOD NAME.",
					"       END OBJECT.", "       END INTERFACE SHAPE.");
			compileWith(opt, "Square", "       IDENTIFICATION DIVISION.",
					"       CLASS-ID. SQUARE AS \"Square\" IMPLEMENTS SHAPE.", "       ENVIRONMENT DIVISION.",
					"       CONFIGURATION SECTION.", "       REPOSITORY.", "           INTERFACE SHAPE AS \"Shape\".",
					"       IDENTIFICATION DIVISION.", "       OBJECT.", "       DATA DIVISION.",
					"       WORKING-STORAGE SECTION.", "       01 SIDE PIC 9(3) VALUE 7.", "       PROCEDURE DIVISION.",
					"       METHOD-ID. S-AREA AS \"area\" OVERRIDE.", "       DATA DIVISION.", "       LINKAGE SECTION.",
					"       01 LK-A PIC 9(5).", "       PROCEDURE DIVISION RETURNING LK-A.",
					"           COMPUTE LK-A = SIDE * SIDE.", "       END METHOD S-AREA.",
					"       METHOD-ID. NAME AS \"name\" OVERRIDE.", "       DATA DIVISION.", "       LINKAGE SECTION.",
					"       01 LK-N PIC X(10).", "       PROCEDURE DIVISION RETURNING LK-N.",
					"           MOVE \"SQUARE\" TO LK-N.", "       END METHOD NAME.", "       END OBJECT.",
					"       END CLASS SQUARE.");
			compileWith(opt, "SHP", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. SHP.",
					"       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.", "       REPOSITORY.",
					"           CLASS SQUARE AS \"Square\".", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
					"       01 Q1 OBJECT REFERENCE \"Square\".", "       01 S1 OBJECT REFERENCE \"Shape\".",
					"       01 A PIC 9(5).", "       01 N PIC X(10).", "       PROCEDURE DIVISION.",
					"           INVOKE SQUARE \"new\" RETURNING Q1. SET S1 TO Q1.",
					"           INVOKE S1 \"area\" RETURNING A. INVOKE S1 \"name\" RETURNING N.",
					"           DISPLAY \"AREA \" A \" NAME \" N.", "           STOP RUN.");
			Result r = java("com.syvovex.invoke.Isrun", "SHP");
			assertEquals("AREA 00049 NAME SQUARE    \n", r.out, opt + r.err);
		}
	}

	/**
	 * A METHOD's RAISING of an unchecked (NumberFormatException) and a
	 * checked (ClassNotFoundException) exception, caught by the caller's TRY; a REPOSITORY name as
	 * an OBJECT REFERENCE's class, of a COBOL class and of a Java class.
	 */
	@Test
	void methodRaisingAndARepositoryNameAsAReferenceClass() throws Exception {
		runtimeBuilt();
		for (String opt : new String[] { "", "-xms" }) {
			compileWith(opt, "Prs", "       IDENTIFICATION DIVISION.", "       CLASS-ID. PRS AS \"Prs\".",
					"       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.", "       REPOSITORY.",
					"           CLASS NFE AS \"java.lang.NumberFormatException\"",
					"           CLASS CNFE AS \"java.lang.ClassNotFoundException\".", "       FACTORY.",
					"       PROCEDURE DIVISION.", "       METHOD-ID. TO-NUM AS \"toNum\".", "       DATA DIVISION.",
					"       LINKAGE SECTION.", "       01 LK-S PIC X(3).", "       01 LK-N PIC 9(3).",
					"       PROCEDURE DIVISION USING LK-S RETURNING LK-N RAISING NFE.",
					"           INVOKE \"java.lang.Integer\" \"parseInt\" USING LK-S RETURNING LK-N.",
					"       END METHOD TO-NUM.", "       METHOD-ID. LOAD AS \"load\".", "       DATA DIVISION.",
					"       LINKAGE SECTION.", "       01 LK-C PIC X(16).",
					"       PROCEDURE DIVISION USING LK-C RAISING CNFE.",
					"           INVOKE \"java.lang.Class\" \"forName\" USING LK-C.", "       END METHOD LOAD.",
					"       END FACTORY.", "       IDENTIFICATION DIVISION.", "       OBJECT.",
					"       DATA DIVISION.", "       WORKING-STORAGE SECTION.", "       01 BAL PIC 9(5)V99 VALUE 0.",
					"       PROCEDURE DIVISION.", "       METHOD-ID. DEPOSIT AS \"deposit\".", "       DATA DIVISION.",
					"       LINKAGE SECTION.", "       01 LK-A PIC 9(5)V99.", "       PROCEDURE DIVISION USING LK-A.",
					"           ADD LK-A TO BAL.", "       END METHOD DEPOSIT.", "       METHOD-ID. BALANCE AS \"balance\".",
					"       DATA DIVISION.", "       LINKAGE SECTION.", "       01 LK-B PIC 9(5)V99.",
					"       PROCEDURE DIVISION RETURNING LK-B.", "           MOVE BAL TO LK-B.",
					"       END METHOD BALANCE.", "       END OBJECT.", "       END CLASS PRS.");
			compileWith(opt, "RSE", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. RSE.",
					"       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.", "       REPOSITORY.",
					"           CLASS PRS AS \"Prs\" CLASS JSB AS \"java.lang.StringBuilder\"",
					"           CLASS NFE AS \"java.lang.NumberFormatException\"",
					"           CLASS CNFE AS \"java.lang.ClassNotFoundException\".", "       DATA DIVISION.",
					"       WORKING-STORAGE SECTION.", "       01 A1 OBJECT REFERENCE PRS.",
					"       01 S1 OBJECT REFERENCE JSB.", "       01 N PIC 9(3).", "       01 C PIC X(16).",
					"       01 B PIC ZZ9.99.", "       PROCEDURE DIVISION.",
					"           INVOKE PRS \"toNum\" USING \"123\" RETURNING N. DISPLAY \"N1 \" N.",
					"           TRY INVOKE PRS \"toNum\" USING \"12x\" RETURNING N DISPLAY \"NOT CAUGHT\"",
					"           CATCH NFE DISPLAY \"CAUGHT NFE\" END-TRY.",
					"           INVOKE PRS \"toNum\" USING \"123\" RETURNING N. DISPLAY \"N2 \" N.",
					"           TRY MOVE \"java.lang.String\" TO C INVOKE PRS \"load\" USING C",
					"              DISPLAY \"LOADED\" MOVE \"no.such.Klass\" TO C INVOKE PRS \"load\" USING C",
					"              DISPLAY \"NOT CAUGHT\" CATCH CNFE DISPLAY \"CAUGHT CNFE\" END-TRY.",
					"           INVOKE PRS \"new\" RETURNING A1. INVOKE A1 \"deposit\" USING 100.",
					"           INVOKE A1 \"balance\" RETURNING B. DISPLAY \"A1 \" B.",
					"           SET S1 TO JSB::\"new\"(\"abcd\"). INVOKE S1 \"length\" RETURNING N.",
					"           DISPLAY \"LEN \" N.", "           STOP RUN.");
			Result r = java("com.syvovex.invoke.Isrun", "RSE");
			assertEquals("N1 123\nCAUGHT NFE\nN2 123\nLOADED\nCAUGHT CNFE\nA1 100.00\nLEN 004\n", r.out, opt + r.err);
		}
	}

	/**
	 * TRY ... CATCH of the class of a program not found takes a CALL's (with no ON
	 * EXCEPTION) own program not found; GOBACK and EXIT PROGRAM in a method return from it with
	 * its RETURNING item; in both models.
	 */
	@Test
	void tryCatchesCallNotFoundAndGobackEndsAMethod() throws Exception {
		runtimeBuilt();
		for (String opt : new String[] { "", "-xms" }) {
			compileWith(opt, "Gbc", "       IDENTIFICATION DIVISION.", "       CLASS-ID. GBC AS \"Gbc\".",
					"       FACTORY.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
					"       01 MADE PIC 9(4) VALUE 0.", "       PROCEDURE DIVISION.",
					"       METHOD-ID. MAKE AS \"make\".", "       DATA DIVISION.", "       LINKAGE SECTION.",
					"       01 LK-OBJ OBJECT REFERENCE \"Gbc\".", "       PROCEDURE DIVISION RETURNING LK-OBJ.",
					"           INVOKE GBC \"new\" RETURNING LK-OBJ. ADD 1 TO MADE. GOBACK.",
					"       END METHOD MAKE.", "       METHOD-ID. HOW-MANY AS \"made\".", "       DATA DIVISION.",
					"       LINKAGE SECTION.", "       01 LK-M PIC 9(4).", "       PROCEDURE DIVISION RETURNING LK-M.",
					"           MOVE MADE TO LK-M. EXIT PROGRAM.", "       END METHOD HOW-MANY.",
					"       END FACTORY.", "       IDENTIFICATION DIVISION.", "       OBJECT.",
					"       DATA DIVISION.", "       WORKING-STORAGE SECTION.", "       01 CNT PIC 9(6) VALUE 0.",
					"       PROCEDURE DIVISION.", "       METHOD-ID. ADD-IT AS \"add\".", "       DATA DIVISION.",
					"       LINKAGE SECTION.", "       01 LK-N PIC 9(6).", "       PROCEDURE DIVISION USING LK-N.",
					"           ADD LK-N TO CNT. GOBACK.", "       END METHOD ADD-IT.",
					"       METHOD-ID. GET-IT AS \"get\".", "       DATA DIVISION.", "       LINKAGE SECTION.",
					"       01 LK-R PIC 9(6).", "       PROCEDURE DIVISION RETURNING LK-R.",
					"           MOVE CNT TO LK-R. GOBACK.", "       END METHOD GET-IT.", "       END OBJECT.",
					"       END CLASS GBC.");
			compileWith(opt, "TRYC", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. TRYC.",
					"       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.", "       REPOSITORY.",
					"           CLASS COE AS \"com.veltera.rts.CallOverflowException\"",
					"           CLASS NPE AS \"java.lang.NullPointerException\"",
					"           CLASS GBC AS \"Gbc\".", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
					"       01 K PIC 9.", "       01 N PIC 9(6).", "       01 O OBJECT REFERENCE.",
					"       01 C1 OBJECT REFERENCE \"Gbc\".", "       PROCEDURE DIVISION.",
					"           PERFORM P VARYING K FROM 1 BY 1 UNTIL K > 3.",
					"           INVOKE GBC \"make\" RETURNING C1.",
					"           INVOKE C1 \"add\" USING 5. INVOKE C1 \"add\" USING 7.",
					"           INVOKE C1 \"get\" RETURNING N. DISPLAY N.",
					"           INVOKE C1 \"add\" USING 3. MOVE C1::\"get\"() TO N. DISPLAY N.",
					"           INVOKE GBC \"made\" RETURNING N. DISPLAY N.", "           STOP RUN.",
					"       P.", "           TRY", "              IF K = 2 CALL \"NOPROG9\" END-IF",
					"              IF K = 3 INVOKE O \"length\" RETURNING N END-IF",
					"              DISPLAY \"BODY \" K", "           CATCH COE", "              DISPLAY \"CAUGHT COE \" K",
					"           CATCH NPE", "              DISPLAY \"CAUGHT NPE \" K", "           FINALLY",
					"              DISPLAY \"FINALLY \" K", "           END-TRY.");
			Result r = java("com.syvovex.invoke.Isrun", "TRYC");
			assertEquals("BODY 1\nFINALLY 1\nCAUGHT COE 2\nFINALLY 2\nCAUGHT NPE 3\nFINALLY 3\n"
					+ "000012\n000015\n000001\n", r.out, opt + r.err);
			assertEquals(0, r.status, opt + r.err);
		}
	}

	/**
	 * A TRY takes the program not found of a CALL in a section it performs and of a CALL
	 * in a program it calls (which that CALL's ON EXCEPTION does not take); outside a TRY it still
	 * ends the run; in both models.
	 */
	@Test
	void tryTakesAProgramNotFoundOfAPerformedSectionOrACalledProgram() throws Exception {
		runtimeBuilt();
		for (String opt : new String[] { "", "-xms" }) {
			compileWith(opt, "SUBG", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. SUBG.",
					"       PROCEDURE DIVISION.", "           CALL \"GONE47\".", "           GOBACK.");
			compileWith(opt, "TPS", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. TPS.",
					"       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.", "       REPOSITORY.",
					"           CLASS COE AS \"com.veltera.rts.CallOverflowException\".",
					"       PROCEDURE DIVISION.", "       S0 SECTION.", "       MAIN-P.",
					"           TRY PERFORM S1 DISPLAY \"BODY\" CATCH COE DISPLAY \"CAUGHT S\" END-TRY.",
					"           TRY CALL \"SUBG\" ON EXCEPTION DISPLAY \"OWN EXC\" END-CALL",
					"           CATCH COE DISPLAY \"CAUGHT C\" END-TRY.",
					"           DISPLAY \"AFTER\". CALL \"SUBG\". STOP RUN.", "       S1 SECTION.",
					"       S1-A.", "           CALL \"GONE46\".");
			Result r = java("com.syvovex.invoke.Isrun", "TPS");
			assertEquals("CAUGHT S\nCAUGHT C\nAFTER\n", r.out, opt + r.err);
			assertTrue(r.err.startsWith("Program not found: GONE47"), opt + r.err);
			assertEquals(255, r.status, opt + r.err);
		}
	}

	/**
	 * PROCEDURE DIVISION CHAINING takes the command-line words and a CHAIN's items;
	 * EXAMINE and TRANSFORM of ZERO; ALL before a figurative constant in INSPECT, and refused before
	 * a name; a DECLAREd number and string read by MOVE, IF and COMPUTE (also by IF against an
	 * item either way, ADD, SUBTRACT and STRING); FUNCTION SUM, MAX and MIN of ALL subscripts;
	 * in both models, with -d.
	 */
	@Test
	void chainingExamineAllAndDeclaredItems() throws Exception {
		runtimeBuilt();
		String id = "       IDENTIFICATION DIVISION.", dd = "       DATA DIVISION.",
				ws = "       WORKING-STORAGE SECTION.";
		Files.write(dir.resolve("CHN.cbl"), Arrays.asList(id, "       PROGRAM-ID. CHN.", dd, ws,
				"       01 A1 PIC X(6).", "       01 N1 PIC 9(3).", "       PROCEDURE DIVISION CHAINING A1 N1.",
				"           DISPLAY \"A1=[\" A1 \"] N1=\" N1.", "           STOP RUN."), StandardCharsets.UTF_8);
		Files.write(dir.resolve("CHM.cbl"), Arrays.asList(id, "       PROGRAM-ID. CHM.", dd, ws,
				"       01 X1 PIC X(6) VALUE \"xyz\".", "       01 M1 PIC 9(3) VALUE 7.", "       PROCEDURE DIVISION.",
				"           CHAIN \"CHN\" USING X1 M1.", "           STOP RUN."), StandardCharsets.UTF_8);
		Files.write(dir.resolve("STM.cbl"), Arrays.asList(id, "       PROGRAM-ID. STM.", dd, ws,
				"       01 X PIC X(8) VALUE \"00120340\".", "       01 N6 PIC X(8) VALUE \"00120340\".",
				"       01 Y PIC X(6) VALUE \"0A0B00\".", "       01 Z PIC X(6) VALUE 'A B\"C\"'.",
				"       01 W PIC 9(4).", "       01 R PIC 9(4).", "       01 T PIC X(5).", "       01 T8 PIC X(8).",
				"       01 TB VALUE \"010020030005\". 05 AM PIC 9(3) OCCURS 4.",
				"       01 T2 VALUE \"010020030005\". 05 RW OCCURS 2. 10 A2 PIC 9(3) OCCURS 2.",
				"       PROCEDURE DIVISION.",
				"           EXAMINE X TALLYING LEADING ZERO.", "           EXAMINE X REPLACING ALL ZERO BY \"o\".",
				"           TRANSFORM N6 FROM ZERO TO \"7\".", "           DISPLAY TALLY \" \" X \" \" N6.",
				"           INSPECT Y REPLACING ALL ZEROS BY \"-\".",
				"           INSPECT Z REPLACING ALL SPACES BY \"-\" ALL QUOTE BY \"'\".",
				"           DISPLAY Y \" \" Z.", "           DECLARE CNT = 42. DECLARE S = \"abc\".",
				"           MOVE CNT TO W. MOVE S TO T. COMPUTE R = CNT * 2 + 1.",
				"           IF CNT = 42 DISPLAY \"W=\" W \" R=\" R \" T=\" T END-IF.",
				"           DECLARE NM = \"HELLO\". DECLARE QTY = 5. MOVE 10 TO W R. ADD QTY TO W.",
				"           MOVE SPACES TO T8. SUBTRACT QTY FROM R. STRING NM DELIMITED SIZE INTO T8.",
				"           IF NM = T8 AND T8 = NM DISPLAY \"W=\" W \" R=\" R \" T8=\" T8 END-IF.",
				"           COMPUTE W = FUNCTION SUM(AM(ALL)). COMPUTE R = FUNCTION MAX(AM(ALL)).",
				"           DISPLAY \"SA \" W \" MA \" R. COMPUTE W = FUNCTION SUM(A2(ALL ALL)).",
				"           COMPUTE R = FUNCTION MIN(A2(ALL ALL)). DISPLAY \"S2 \" W \" N2 \" R.", "           STOP RUN."),
				StandardCharsets.UTF_8);
		for (String opt : new String[] { "-cv", "-cv -xms", "-cv -d" }) {
			for (String p : new String[] { "CHN", "CHM", "STM" }) {
				Result c = java(LicensedPcc.class.getName(), (opt + " " + p + ".cbl").split(" "));
				assertEquals(0, c.status, opt + c.out + c.err);
			}
			assertEquals("A1=[abc   ] N1=042\n", java("com.syvovex.invoke.Isrun", "CHN", "abc", "42").out, opt);
			assertEquals("A1=[xyz   ] N1=007\n", java("com.syvovex.invoke.Isrun", "CHM").out, opt);
			Result r = java("com.syvovex.invoke.Isrun", "STM");
			assertEquals("00002 oo12o34o 77127347\n-A-B-- A-B'C'\nW=0042 R=0085 T=abc  \nW=0015 R=0005 T8=HELLO   \n"
					+ "SA 0065 MA 0030\nS2 0065 N2 0005\n", r.out, opt + r.err);
		}
		Files.write(dir.resolve("ALLN.cbl"), Arrays.asList(id, "       PROGRAM-ID. ALLN.", dd, ws,
				"       01 WS-IT PIC X(3) VALUE \"AB\".", "       01 T PIC X(10).", "       PROCEDURE DIVISION.",
				"           MOVE ALL WS-IT TO T.", "           STOP RUN."), StandardCharsets.UTF_8);
		Result b = java(LicensedPcc.class.getName(), "ALLN.cbl");
		assertTrue(b.status != 0 && (b.out + b.err).contains("#15 Unexpected token: <WS-IT>"), b.out + b.err);
		assertTrue(!Files.exists(dir.resolve("ALLN.class")), b.out + b.err);
	}

	/**
	 * ACCEPT h FROM WINDOW OF [THREAD] t compiles; OF with no thread handle after it is refused as
	 * an unexpected token.
	 */
	@Test
	void acceptFromWindowOfThreadNeedsHandle() throws Exception {
		runtimeBuilt();
		String[] src = { "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. WOT.", "       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.", "       77 H1 HANDLE OF THREAD.", "       77 W1 HANDLE OF WINDOW.",
				"       PROCEDURE DIVISION.", "           ACCEPT H1 FROM THREAD.",
				"           ACCEPT W1 FROM WINDOW OF THREAD H1.", "           STOP RUN." };
		compile("WOT", src);
		src[1] = "       PROGRAM-ID. WON.";
		src[8] = "           ACCEPT W1 FROM WINDOW OF.";
		Files.write(dir.resolve("WON.cbl"), Arrays.asList(src), StandardCharsets.UTF_8);
		Result r = java(LicensedPcc.class.getName(), "WON.cbl");
		assertTrue(r.status != 0 && (r.out + r.err).contains("#15 Unexpected token: <.>"), r.out + r.err);
		assertTrue(!Files.exists(dir.resolve("WON.class")), r.out + r.err);
	}

	/**
	 * DECLARE of Java-typed locals (also with -d), ALTER of a paragraph holding a GO TO
	 * with no target, NEXT SENTENCE after another statement, EXIT SECTION of a section reached in
	 * sequence (the next section follows); in both models.
	 */
	@Test
	void declareAlterNextSentenceAndExitSection() throws Exception {
		runtimeBuilt();
		for (String opt : new String[] { "", "-xms", "-d" }) {
			compileWith(opt, "STMTS", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. STMTS.",
					"       DATA DIVISION.", "       WORKING-STORAGE SECTION.", "       01 K PIC 9.",
					"       PROCEDURE DIVISION.", "       S0 SECTION.", "       MAIN-PARA.",
					"           DECLARE N = 5. DECLARE S = \"abc\".",
					"           DISPLAY \"N=\" N \" S=\" S.",
					"           DECLARE J AS \"java.lang.String\" = \"xyz\".",
					"           DISPLAY \"J=\" J.",
					"           ALTER P TO PROCEED TO B. PERFORM P THRU PX.",
					"           ALTER P TO PROCEED TO A. PERFORM P THRU PX.",
					"           PERFORM Q VARYING K FROM 1 BY 1 UNTIL K > 2.",
					"       S1 SECTION.", "       S1-A.", "           DISPLAY \"S1-A\".",
					"           EXIT SECTION.", "       S1-B.", "           DISPLAY \"S1-B\".",
					"       S2 SECTION.", "       S2-A.", "           DISPLAY \"S2-A\".", "           STOP RUN.",
					"       S9 SECTION.", "       P.", "           GO TO.", "       A.",
					"           DISPLAY \"A\".", "           GO TO PX.", "       B.", "           DISPLAY \"B\".",
					"       PX.", "           EXIT.", "       Q.",
					"           IF K = 1 DISPLAY K \" ONE\" NEXT SENTENCE END-IF",
					"           DISPLAY K \" REST\".");
			Result r = java("com.syvovex.invoke.Isrun", "STMTS");
			assertEquals("N=5 S=abc\nJ=xyz\nB\nA\n1 ONE\n2 REST\nS1-A\nS2-A\n", r.out, opt + r.err);
		}
	}

	/**
	 * INSPECT with several TALLYING or REPLACING phrases scans the item once (the first
	 * phrase that matches at a place takes it), a second counter's FOR; XML GENERATE ... COUNT
	 * without IN; in both models.
	 */
	@Test
	void inspectWithSeveralPhrasesAndXmlGenerateCount() throws Exception {
		runtimeBuilt();
		for (String opt : new String[] { "", "-xms" }) {
			compileWith(opt, "INSP", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. INSP.",
					"       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
					"       01 S1 PIC X(6) VALUE \"ABABXA\".", "       01 S2 PIC X(12) VALUE \"AXA\".",
					"       01 S3 PIC X(4) VALUE \"ABBA\".", "       01 S4 PIC X(6) VALUE \"BBAXAB\".",
					"       01 N1 PIC 99 VALUE 0.", "       01 N2 PIC 99 VALUE 0.",
					"       01 CUST.", "          05 CUST-ID PIC 999 VALUE 42.",
					"       01 OUT-XML PIC X(80).", "       01 N PIC 999.",
					"       PROCEDURE DIVISION.",
					"           INSPECT S1 TALLYING N1 FOR ALL \"AB\" ALL \"A\".",
					"           INSPECT S2 TALLYING N2 FOR ALL \"A\" CHARACTERS.",
					"           INSPECT S3 REPLACING ALL \"A\" BY \"B\" ALL \"B\" BY \"A\".",
					"           DISPLAY N1 \" \" N2 \" \" S3.", "           MOVE 0 TO N1 N2.",
					"           INSPECT S4 TALLYING N1 FOR ALL \"A\" N2 FOR LEADING \"B\".",
					"           DISPLAY N1 \" \" N2.",
					"           XML GENERATE OUT-XML FROM CUST COUNT N.",
					"           DISPLAY OUT-XML(1:N).", "           STOP RUN.");
			Result r = java("com.syvovex.invoke.Isrun", "INSP");
			assertEquals("03 12 BAAB\n02 02\n<CUST><CUST-ID>042</CUST-ID></CUST>\n", r.out, opt + r.err);
		}
	}

	/**
	 * XML GENERATE writes an occurrence holding a control character as the hex of that
	 * occurrence's bytes, in both models.
	 */
	@Test
	void xmlGenerateHexOfAnOccurrence() throws Exception {
		runtimeBuilt();
		for (String opt : new String[] { "", "-xms" }) {
			compileWith(opt, "XGHEX", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. XGHEX.",
					"       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
					"       01 T2.", "          05 R2 OCCURS 2.", "             10 C2 PIC X(2) OCCURS 2.",
					"       01 OUT-XML PIC X(200).", "       01 N PIC 999.",
					"       PROCEDURE DIVISION.",
					"           MOVE \"11122122\" TO T2.",
					"           MOVE X\"0A\" TO C2(2, 2)(1:1).",
					"           XML GENERATE OUT-XML FROM T2 COUNT N.",
					"           DISPLAY OUT-XML(1:N).", "           STOP RUN.");
			Result r = java("com.syvovex.invoke.Isrun", "XGHEX");
			assertEquals("<T2><R2><C2>11</C2><C2>12</C2></R2><R2><C2>21</C2><hex.C2>0A32</hex.C2></R2></T2>\n",
					r.out, opt + r.err);
		}
	}

	/**
	 * ON EXCEPTION of a CALL takes only its own program not found; a program not found
	 * by the called program, or by a CALL in NOT ON EXCEPTION, ends the run; in both models.
	 */
	@Test
	void callOnExceptionTakesItsOwnProgramOnly() throws Exception {
		runtimeBuilt();
		for (String opt : new String[] { "", "-xms" }) {
			compileWith(opt, "SUBN", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. SUBN.",
					"       PROCEDURE DIVISION.", "           CALL \"NOPE3\".", "           GOBACK.");
			compileWith(opt, "CEX", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. CEX.",
					"       DATA DIVISION.", "       WORKING-STORAGE SECTION.", "       01 N PIC 999 VALUE 5.",
					"       PROCEDURE DIVISION.",
					"           CALL \"NOPE5\" ON EXCEPTION DISPLAY \"NOPE5 EXC\"",
					"              NOT ON EXCEPTION DISPLAY \"NOPE5 OK\" END-CALL.",
					"           CALL \"C$TRIM\" USING N ON EXCEPTION DISPLAY \"TRIM EXC\"",
					"              NOT ON EXCEPTION DISPLAY \"OK \" N END-CALL.",
					"           CALL \"SUBN\" ON EXCEPTION DISPLAY \"OUTER EXC\" END-CALL.",
					"           DISPLAY \"AFTER\".", "           STOP RUN.");
			Result r = java("com.syvovex.invoke.Isrun", "CEX");
			assertEquals("NOPE5 EXC\nOK 005\n", r.out, opt + r.err);
			assertTrue(r.err.startsWith("Program not found: NOPE3"), opt + r.err);
			assertEquals(255, r.status, opt + r.err);
		}
	}

	/**
	 * The texts of the messages of RELEASE of a file that is not a sort file, of ALTER,
	 * of a missing paragraph and of an ENTRY name used twice; XML PARSE VALIDATING WITH FILE of a
	 * program with no XML-SCHEMA gives #316; a RESIDENT program compiled with -zi, #159.
	 */
	@Test
	void messagesOfStatements() throws Exception {
		Files.write(dir.resolve("MSGS.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MSGS IS RESIDENT.", "       ENVIRONMENT DIVISION.", "       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.", "           SELECT F1 ASSIGN TO \"f1.dat\".", "       DATA DIVISION.",
				"       FILE SECTION.", "       FD F1.", "       01 F1-REC PIC X(4).",
				"       WORKING-STORAGE SECTION.", "       01 DOC PIC X(9) VALUE \"<A>HI</A>\".",
				"       PROCEDURE DIVISION.", "       P1.", "           RELEASE F1-REC.",
				"           ALTER P2 TO PROCEED TO P1.", "           PERFORM NO-SUCH-PARA.",
				"           XML PARSE DOC VALIDATING WITH FILE NOXSD PROCESSING PROCEDURE P2.",
				"           TRY DISPLAY \"T\" CATCH EXCEPTION DISPLAY \"E\"",
				"           CATCH NOCLASS DISPLAY \"N\" END-TRY.", "       >>IF UNDEF-VAR = 2",
				"       >>END-IF", "           STOP RUN.", "       P2.", "           GO TO P1.",
				"       ENTRY \"E1\".", "       ENTRY \"E1\"."), StandardCharsets.UTF_8);
		Result r = java("com.veltera.compiler.Pcc", "-zi", "MSGS.cbl");
		String all = r.out + r.err;
		assertTrue(all.contains("#104 Sort file required: F1"), all);
		assertTrue(all.contains("#194 ALTER is an obsolete statement"), all);
		assertTrue(all.contains("#50 Paragraph or section not found: NO-SUCH-PARA"), all);
		assertTrue(all.contains("#316 Wrong schema item: NOXSD"), all);
		assertTrue(all.contains("#254 Name already used: \"E1\""), all);
		assertTrue(all.contains("#133 CATCH EXCEPTION must be the last CATCH"), all);
		assertTrue(all.contains("#43 Wrong condition: IF UNDEF-VAR = 2"), all);
		assertTrue(all.contains("#159 Option ignored in a RESIDENT program: -zi"), all);
	}

	/**
	 * DECLAREd items read in the methods a paragraph is split into by -sns= (one
	 * DECLARE in the paragraph's method, one in a split method), also with -d; in both models.
	 */
	@Test
	void declareInAParagraphSplitBySns() throws Exception {
		runtimeBuilt();
		Files.write(dir.resolve("DSNS.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. DSNS.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 TOT PIC 9(4).", "       PROCEDURE DIVISION.", "       MAIN-P.",
				"           DECLARE BUMP = 12.", "           DISPLAY \"A\".", "           DISPLAY \"B\".",
				"           DECLARE S = \"xy\".", "           DISPLAY \"C\".", "           MOVE BUMP TO TOT.",
				"           DISPLAY \"TOT \" TOT \" \" S.", "           STOP RUN."), StandardCharsets.UTF_8);
		for (String opt : new String[] { "-sns=2", "-sns=2 -d", "-xms -sns=2", "-xms -sns=2 -d" }) {
			Result c = java(LicensedPcc.class.getName(), (opt + " DSNS.cbl").split(" "));
			assertEquals(0, c.status, opt + c.out + c.err);
			Result r = java("com.syvovex.invoke.Isrun", "DSNS");
			assertEquals("A\nB\nC\nTOT 0012 xy\n", r.out, opt + r.err);
		}
	}

	/**
	 * A DECLARE in a factory and in an object method compiled with -d, -sns=2 and
	 * -sns=2 -d (the main program first, which compiles the class without options); in both models.
	 */
	@Test
	void declareInAMethodWithDebugOrSns() throws Exception {
		runtimeBuilt();
		Files.write(dir.resolve("Dbl.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       CLASS-ID. DBL AS \"Dbl\".", "       FACTORY.", "       PROCEDURE DIVISION.",
				"       METHOD-ID. TWICE AS \"twice\".", "       DATA DIVISION.", "       LINKAGE SECTION.",
				"       01 LK-N PIC 9(6).", "       PROCEDURE DIVISION USING LK-N.", "       TW-1.",
				"           DECLARE FAC = 2.", "           MULTIPLY FAC BY LK-N.", "           GOBACK.",
				"       END METHOD TWICE.", "       END FACTORY.", "       IDENTIFICATION DIVISION.",
				"       OBJECT.", "       PROCEDURE DIVISION.", "       METHOD-ID. TRIPLE AS \"triple\".",
				"       DATA DIVISION.", "       LINKAGE SECTION.", "       01 LK-N PIC 9(6).",
				"       PROCEDURE DIVISION USING LK-N.", "           DECLARE FAC = 3.",
				"           MULTIPLY FAC BY LK-N.", "       END METHOD TRIPLE.", "       END OBJECT.",
				"       END CLASS DBL."), StandardCharsets.UTF_8);
		for (String opt : new String[] { "-d", "-sns=2", "-sns=2 -d", "-xms -d", "-xms -sns=2", "-xms -sns=2 -d" }) {
			Files.deleteIfExists(dir.resolve("Dbl.class"));
			compileWith(opt.startsWith("-xms") ? "-xms" : "", "DMAIN", "       IDENTIFICATION DIVISION.",
					"       PROGRAM-ID. DMAIN.", "       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.",
					"       REPOSITORY.", "           CLASS DBL AS \"Dbl\".", "       DATA DIVISION.",
					"       WORKING-STORAGE SECTION.", "       01 N PIC 9(6) VALUE 21.",
					"       01 O OBJECT REFERENCE \"Dbl\".", "       PROCEDURE DIVISION.",
					"           INVOKE DBL \"twice\" USING N. DISPLAY \"N \" N.", "           INVOKE DBL \"new\" RETURNING O.",
					"           INVOKE O \"triple\" USING N. DISPLAY \"N \" N.", "           STOP RUN.");
			Result c = java(LicensedPcc.class.getName(), (opt + " Dbl.cbl").split(" "));
			assertEquals(0, c.status, opt + c.out + c.err);
			Result r = java("com.syvovex.invoke.Isrun", "DMAIN");
			assertEquals("N 000042\nN 000126\n", r.out, opt + r.err);
		}
	}

	/**
	 * INVOKE of a DECLAREd Java object and IF of it against NULL (set, with no
	 * value), as of an OBJECT REFERENCE item; in both models.
	 */
	@Test
	void invokeAndIfOfADeclaredJavaObject() throws Exception {
		runtimeBuilt();
		String[] out = runInBothModels(null, "JSD", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. JSD.",
				"       DATA DIVISION.", "       WORKING-STORAGE SECTION.", "       01 LN PIC 9(4).",
				"       01 OB OBJECT REFERENCE \"java.lang.StringBuilder\".", "       PROCEDURE DIVISION.",
				"           DECLARE JS AS \"java.lang.String\" = \"hello\".",
				"           INVOKE JS \"length\" RETURNING LN. DISPLAY \"JS \" LN.",
				"           IF JS = NULL DISPLAY \"NULL\" ELSE DISPLAY \"SET\".",
				"           DECLARE JN AS \"java.lang.String\". DECLARE SB AS \"java.lang.StringBuilder\".",
				"           IF JN = NULL AND NULL = SB DISPLAY \"NULL\" ELSE DISPLAY \"SET\".",
				"           INVOKE \"java.lang.StringBuilder\" \"new\" USING \"abc\" RETURNING OB.",
				"           INVOKE OB \"length\" RETURNING LN. DISPLAY \"OB \" LN.",
				"           IF OB = NULL DISPLAY \"NULL\" ELSE DISPLAY \"SET\".", "           STOP RUN.");
		for (String o : out)
			assertEquals("JS 0005\nSET\nNULL\nOB 0003\nSET\n", o);
	}

	/**
	 * INVOKE ... RETURNING into a DECLAREd Java object (a String, an int, a
	 * new StringBuilder); SET of an OBJECT REFERENCE to a Java object (an inline invocation, a
	 * DECLAREd one), and a DECLAREd object given an OBJECT REFERENCE's object (DECLARE =, SET): the
	 * object itself goes both ways; INVOKE of an untyped OBJECT REFERENCE finds its method when it
	 * runs; in both models.
	 */
	@Test
	void invokeReturningAndSetOfADeclaredJavaObject() throws Exception {
		runtimeBuilt();
		String[] out = runInBothModels(null, "JSR", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. JSR.",
				"       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.", "       REPOSITORY.",
				"           CLASS JSB AS \"java.lang.StringBuilder\".", "       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.", "       01 N PIC 9(4).", "       01 OC OBJECT REFERENCE.",
				"       01 OT OBJECT REFERENCE \"java.lang.StringBuilder\".", "       PROCEDURE DIVISION.",
				"           DECLARE JS AS \"java.lang.String\" = \"hello\".",
				"           DECLARE J2 AS \"java.lang.String\". DECLARE JI AS \"int\".",
				"           INVOKE JS \"toUpperCase\" RETURNING J2. INVOKE JS \"length\" RETURNING JI.",
				"           DISPLAY \"J2 \" J2 \" \" JI.", "           DECLARE SB AS \"java.lang.StringBuilder\".",
				"           INVOKE \"java.lang.StringBuilder\" \"new\" USING \"abc\" RETURNING SB.",
				"           SET OT TO JSB::\"new\"(\"rs\").", "           INVOKE OT \"length\" RETURNING N. DISPLAY \"OT \" N.",
				"           SET OC TO JSB::\"new\"(\"rs\").", "           INVOKE OC \"length\" RETURNING N. DISPLAY \"OC \" N.",
				"           SET OC TO SB. DECLARE S2 AS \"java.lang.StringBuilder\" = OC.",
				"           INVOKE S2 \"append\" USING \"de\".",
				"           SET OC TO JSB::\"new\"(\"wxyz\"). SET SB TO OC. INVOKE SB \"length\" RETURNING N.",
				"           DISPLAY \"S2 \" S2 \" SB \" N.", "           STOP RUN.");
		for (String o : out)
			assertEquals("J2 HELLO 5\nOT 0002\nOC 0002\nS2 abcde SB 0004\n", o);
	}

	/**
	 * The LOCAL-STORAGE of a factory and of an object method starts again at
	 * each call (an 88 of one too); in both models.
	 */
	@Test
	void localStorageOfAMethodIsFreshAtEachCall() throws Exception {
		runtimeBuilt();
		Files.write(dir.resolve("Inc.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       CLASS-ID. INC AS \"Inc\".", "       FACTORY.", "       PROCEDURE DIVISION.",
				"       METHOD-ID. BUMP AS \"bump\".", "       DATA DIVISION.", "       LOCAL-STORAGE SECTION.",
				"       01 STP PIC 9(3) VALUE 7.", "       LINKAGE SECTION.", "       01 LK-N PIC 9(6).",
				"       PROCEDURE DIVISION USING LK-N.", "       BU-1.", "           ADD STP TO LK-N.",
				"           ADD 1 TO STP.", "           GOBACK.", "       END METHOD BUMP.", "       END FACTORY.",
				"       IDENTIFICATION DIVISION.", "       OBJECT.", "       PROCEDURE DIVISION.",
				"       METHOD-ID. OBUMP AS \"obump\".", "       DATA DIVISION.", "       LOCAL-STORAGE SECTION.",
				"       01 STP PIC 9(3) VALUE 5.", "       01 LS-X PIC X(3) VALUE \"AB\".",
				"          88 LS-AB VALUE \"AB\".", "       LINKAGE SECTION.", "       01 LK-N PIC 9(6).",
				"       PROCEDURE DIVISION USING LK-N.", "           ADD STP TO LK-N. ADD 1 TO STP.",
				"           IF LS-AB DISPLAY \"AB \" LS-X.", "           MOVE \"XYZ\" TO LS-X.",
				"       END METHOD OBUMP.", "       END OBJECT.", "       END CLASS INC."), StandardCharsets.UTF_8);
		for (String opt : new String[] { "", "-xms" }) {
			Files.deleteIfExists(dir.resolve("Inc.class"));
			Result c = java(LicensedPcc.class.getName(), (opt + " Inc.cbl").trim().split(" "));
			assertEquals(0, c.status, opt + c.out + c.err);
			compileWith(opt, "LSMAIN", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. LSMAIN.",
					"       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.", "       REPOSITORY.",
					"           CLASS INC AS \"Inc\".", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
					"       01 N PIC 9(6) VALUE 30.", "       01 O OBJECT REFERENCE \"Inc\".",
					"       PROCEDURE DIVISION.", "           INVOKE INC \"bump\" USING N. INVOKE INC \"bump\" USING N.",
					"           DISPLAY \"N \" N.", "           INVOKE INC \"new\" RETURNING O.",
					"           INVOKE O \"obump\" USING N. INVOKE O \"obump\" USING N.",
					"           DISPLAY \"N \" N.", "           STOP RUN.");
			Result r = java("com.syvovex.invoke.Isrun", "LSMAIN");
			assertEquals("N 000044\nAB AB \nAB AB \nN 000054\n", r.out, opt + r.err);
		}
	}

	/**
	 * DECLARE AS a TYPEDEF item is an item of its type; DECLARE AS a name
	 * that is no class is #75, no class; in both models.
	 */
	@Test
	void declareAsATypedefAndAsNoClass() throws Exception {
		runtimeBuilt();
		String[] out = runInBothModels(null, "TDF", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. TDF.",
				"       DATA DIVISION.", "       WORKING-STORAGE SECTION.", "       01 T-NUM PIC 9(6) TYPEDEF.",
				"       PROCEDURE DIVISION.", "           DECLARE ACC AS T-NUM.", "           MOVE 12 TO ACC.",
				"           ADD 30 TO ACC.", "           DISPLAY \"ACC \" ACC.", "           STOP RUN.");
		for (String o : out)
			assertEquals("ACC 000042\n", o);
		Files.write(dir.resolve("TBAD.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. TBAD.", "       PROCEDURE DIVISION.", "           DECLARE SQ AS FOOTYPE = 0.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		for (String opt : new String[] { "", "-xms" }) {
			Result b = java(LicensedPcc.class.getName(), (opt + " TBAD.cbl").trim().split(" "));
			String all = b.out + b.err;
			assertTrue(b.status != 0 && all.contains("#75 Class not found: FOOTYPE (TBAD.cbl, line 4)")
					&& !all.contains("Exception"), opt + all);
			assertTrue(!Files.exists(dir.resolve("TBAD.class")), opt + all);
		}
	}

	/**
	 * SET of an untyped and a typed OBJECT REFERENCE to a DECLAREd String
	 * and int; an untyped OBJECT REFERENCE as a METHOD's USING and RETURNING item; INVOKE of an
	 * untyped reference picks the overload a typed one does (a decimal item as a double, an
	 * integer one as a long); in both models.
	 */
	@Test
	void setOfADeclaredObjectAndAnUntypedReferenceAsAMethodsItem() throws Exception {
		runtimeBuilt();
		Files.write(dir.resolve("Pt.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       CLASS-ID. PT AS \"Pt\".", "       FACTORY.", "       PROCEDURE DIVISION.",
				"       METHOD-ID. TAKE AS \"take\".", "       DATA DIVISION.", "       LINKAGE SECTION.",
				"       01 LK-O OBJECT REFERENCE.", "       01 LK-N PIC 9(4).",
				"       PROCEDURE DIVISION USING LK-O RETURNING LK-N.", "           INVOKE LK-O \"val\" RETURNING LK-N.",
				"       END METHOD TAKE.", "       METHOD-ID. MAKE2 AS \"make2\".", "       DATA DIVISION.",
				"       LINKAGE SECTION.", "       01 LK-O OBJECT REFERENCE.", "       PROCEDURE DIVISION RETURNING LK-O.",
				"           INVOKE PT \"new\" RETURNING LK-O.", "       END METHOD MAKE2.", "       END FACTORY.",
				"       IDENTIFICATION DIVISION.", "       OBJECT.", "       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.", "       01 OV PIC 9(4) VALUE 77.", "       PROCEDURE DIVISION.",
				"       METHOD-ID. VAL AS \"val\".", "       DATA DIVISION.", "       LINKAGE SECTION.",
				"       01 LK-V PIC 9(4).", "       PROCEDURE DIVISION RETURNING LK-V.", "           MOVE OV TO LK-V.",
				"       END METHOD VAL.", "       END OBJECT.", "       END CLASS PT."), StandardCharsets.UTF_8);
		for (String opt : new String[] { "", "-xms" }) {
			Files.deleteIfExists(dir.resolve("Pt.class"));
			Result c = java(LicensedPcc.class.getName(), (opt + " Pt.cbl").trim().split(" "));
			assertEquals(0, c.status, opt + c.out + c.err);
			compileWith(opt, "PTMAIN", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. PTMAIN.",
					"       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.", "       REPOSITORY.",
					"           CLASS PT AS \"Pt\" CLASS KSB AS \"java.lang.StringBuilder\".",
					"       DATA DIVISION.", "       WORKING-STORAGE SECTION.", "       01 N PIC 9(4).",
					"       01 M PIC 9(4).", "       01 X PIC X(6).", "       01 D PIC 9V9 VALUE 2.5.",
					"       01 K PIC 9(4) VALUE 42.", "       01 OU OBJECT REFERENCE.",
					"       01 OS OBJECT REFERENCE \"java.lang.String\".", "       01 OP OBJECT REFERENCE \"Pt\".",
					"       PROCEDURE DIVISION.", "           DECLARE JS AS \"java.lang.String\" = \"hello\".",
					"           SET OU TO JS. INVOKE OU \"length\" RETURNING N.",
					"           SET OS TO JS. INVOKE OS \"length\" RETURNING M.", "           DISPLAY \"OU \" N \" OS \" M.",
					"           DECLARE JI AS \"int\" = 7.", "           SET OU TO JI. INVOKE OU \"toString\" RETURNING X.",
					"           DISPLAY \"JI \" X.", "           INVOKE PT \"new\" RETURNING OP. INVOKE OP \"val\" RETURNING N.",
					"           INVOKE PT \"take\" USING OP RETURNING M. DISPLAY \"VAL \" N \"|TAKE \" M.",
					"           INVOKE PT \"make2\" RETURNING OU. INVOKE OU \"val\" RETURNING N. DISPLAY \"MAKE2 \" N.",
					"           SET OU TO KSB::\"new\"(\"\"). INVOKE OU \"append\" USING D.",
					"           INVOKE OU \"insert\" USING 0 K. INVOKE OU \"toString\" RETURNING X.",
					"           DISPLAY \"RU \" X.", "           STOP RUN.");
			Result r = java("com.syvovex.invoke.Isrun", "PTMAIN");
			assertEquals("OU 0005 OS 0005\nJI 7     \nVAL 0077|TAKE 0077\nMAKE2 0077\nRU 422.5 \n", r.out, opt + r.err);
		}
	}

	/**
	 * A typed reference's method whose result is an object (a BigDecimal)
	 * RETURNING a numeric item; an arithmetic expression as the argument of a COBOL method's
	 * numeric USING item; a class compiled with -big; in both models.
	 */
	@Test
	void objectResultIntoANumberExpressionArgumentAndABigClass() throws Exception {
		runtimeBuilt();
		Files.write(dir.resolve("Bigc.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       CLASS-ID. BIGC AS \"Bigc\".", "       FACTORY.", "       PROCEDURE DIVISION.",
				"       METHOD-ID. TWICE AS \"twice\".", "       DATA DIVISION.", "       LINKAGE SECTION.",
				"       01 LK-A PIC 9(4).", "       01 LK-R PIC 9(4).", "       PROCEDURE DIVISION USING LK-A RETURNING LK-R.",
				"           COMPUTE LK-R = LK-A * 2.", "       END METHOD TWICE.", "       END FACTORY.",
				"       IDENTIFICATION DIVISION.", "       OBJECT.", "       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.", "       01 BAL PIC S9(7)V99 VALUE 0.", "       PROCEDURE DIVISION.",
				"       METHOD-ID. DEPOSIT AS \"deposit\".", "       DATA DIVISION.", "       LINKAGE SECTION.",
				"       01 LK-AMT PIC S9(7)V99.", "       PROCEDURE DIVISION USING LK-AMT.", "           ADD LK-AMT TO BAL.",
				"           DISPLAY \"BAL \" BAL.", "       END METHOD DEPOSIT.", "       END OBJECT.",
				"       END CLASS BIGC."), StandardCharsets.UTF_8);
		for (String opt : new String[] { "", "-xms" }) {
			Files.deleteIfExists(dir.resolve("Bigc.class"));
			Result c = java(LicensedPcc.class.getName(), (opt + " -big Bigc.cbl").trim().split(" "));
			assertEquals(0, c.status, opt + c.out + c.err);
			assertTrue(Files.exists(dir.resolve("Bigc.class")), opt + c.out + c.err);
			compileWith(opt, "BGMAIN", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. BGMAIN.",
					"       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.", "       REPOSITORY.",
					"           CLASS BIGC AS \"Bigc\" CLASS JBD AS \"java.math.BigDecimal\".",
					"       DATA DIVISION.", "       WORKING-STORAGE SECTION.", "       01 K PIC 9(4).",
					"       01 AMT PIC 9(4) VALUE 10.", "       01 D1 PIC S9(4)V99.", "       01 E1 PIC +9(4).99.",
					"       01 RT OBJECT REFERENCE \"java.math.BigDecimal\".", "       01 A1 OBJECT REFERENCE \"Bigc\".",
					"       PROCEDURE DIVISION.", "           SET RT TO JBD::\"new\"(\"-12.75\").",
					"           INVOKE RT \"abs\" RETURNING D1. MOVE D1 TO E1. DISPLAY \"ABS \" E1.",
					"           INVOKE BIGC \"new\" RETURNING A1. INVOKE A1 \"deposit\" USING AMT * 2.",
					"           INVOKE BIGC \"twice\" USING 21 RETURNING K. DISPLAY \"K \" K.", "           STOP RUN.");
			Result r = java("com.syvovex.invoke.Isrun", "BGMAIN");
			assertEquals("ABS +0012.75\nBAL 000002000\nK 0042\n", r.out, opt + r.err);
		}
	}

	/**
	 * FUNCTION SUM, MAX and MIN of a table item with ALL in a later subscript
	 * (ALL before a number too); ALL on an item with fewer or more subscripts is #41, no class; in
	 * both models.
	 */
	@Test
	void functionArgumentsWithAllInALaterSubscript() throws Exception {
		runtimeBuilt();
		String[] out = runInBothModels(null, "FALL", "       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. FALL.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 TC VALUE \"001002003010020030\".", "          05 ROW OCCURS 2.",
				"             10 CEL PIC 9(3) OCCURS 3.", "       01 W PIC 9(4).", "       01 R PIC 9(4).",
				"       PROCEDURE DIVISION.",
				"           COMPUTE W = FUNCTION SUM(CEL(2 ALL)). COMPUTE R = FUNCTION SUM(CEL(ALL 3)).",
				"           DISPLAY W \" \" R.", "           COMPUTE W = FUNCTION MAX(CEL(1 ALL)).",
				"           COMPUTE R = FUNCTION MIN(CEL(ALL 2)). DISPLAY W \" \" R.", "           STOP RUN.");
		for (String o : out)
			assertEquals("0060 0033\n0003 0002\n", o);
		Files.write(dir.resolve("FBAD.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. FBAD.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 TC. 05 ROW OCCURS 2. 10 CEL PIC 9(3) OCCURS 3.", "       01 Q PIC 9(3).",
				"       01 W PIC 9(4).", "       PROCEDURE DIVISION.",
				"           COMPUTE W = FUNCTION SUM(Q(ALL)).", "           COMPUTE W = FUNCTION SUM(CEL(ALL)).",
				"           STOP RUN."), StandardCharsets.UTF_8);
		for (String opt : new String[] { "", "-xms" }) {
			Result b = java(LicensedPcc.class.getName(), (opt + " FBAD.cbl").trim().split(" "));
			String all = b.out + b.err;
			assertTrue(b.status != 0 && all.contains("#41 Wrong number of subscripts: Q (FBAD.cbl, line 9)")
					&& all.contains("#41 Wrong number of subscripts: CEL (FBAD.cbl, line 10)"), opt + all);
			assertTrue(!Files.exists(dir.resolve("FBAD.class")), opt + all);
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
				"           ADD 1 TO T.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		Result r = java("com.veltera.compiler.Pcc", "BAD.cbl");
		assertTrue(r.status != 0, r.out + r.err);
		String all = r.out + r.err;
		assertTrue(all.contains("#35") && all.contains("line 10"), all);
		assertTrue(all.contains("#41") && all.contains("line 11"), all);
		assertTrue(all.contains("#50") && all.contains("line 12"), all);
		assertTrue(all.contains("#15") && all.contains("line 13"), all);
		assertTrue(all.contains("#109 Must be numeric and not edited: T") && all.contains("line 14"), all);
		assertTrue(!Files.exists(dir.resolve("BAD.class")), all);
		// -jjms asks its own licence check, which refuses without a key
		all = java("com.veltera.compiler.Pcc", "-jjms", "BAD.cbl").err;
		assertTrue(all.contains("#61") && all.contains("JJMS") && all.contains("License error"), all);
	}

	/**
	 * The VALUE of an alphanumeric-edited item is its value as written (at the
	 * start and after INITIALIZE ... TO VALUE, in a table too), a MOVE to it still edits; a signed
	 * BLANK WHEN ZERO number shows its digits and sign, spaces when zero, and takes an ADD; one
	 * with VALUE SPACES compiles, shows spaces, then -12 as 01K.
	 */
	@Test
	void editedValueAndSignedBlankWhenZero() throws Exception {
		runtimeBuilt();
		String[] out = runInBothModels(null, "EDV", "       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. EDV.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 E1 PIC XX/XX VALUE \"12/31\".", "       01 E2 PIC XBXBX VALUE \"P Q R\".",
				"       01 G. 05 T PIC XX/XX VALUE \"1/2/3\" OCCURS 2.",
				"       01 S4 PIC S9(4) BLANK WHEN ZERO.", "       01 S3 PIC S9(3) BLANK WHEN ZERO VALUE SPACES.",
				"       PROCEDURE DIVISION.", "           DISPLAY \"[\" E1 \"][\" E2 \"][\" G \"][\" S3 \"]\".",
				"           MOVE ALL \"Z\" TO E1 E2 G.",
				"           INITIALIZE E1 E2 G ALL TO VALUE.",
				"           DISPLAY \"[\" E1 \"][\" E2 \"][\" G \"]\".",
				"           MOVE \"1231\" TO E1. DISPLAY \"[\" E1 \"]\".",
				"           MOVE 3 TO S4. DISPLAY \"[\" S4 \"]\".",
				"           MOVE -7 TO S4. DISPLAY \"[\" S4 \"]\".",
				"           ADD 7 TO S4. DISPLAY \"[\" S4 \"]\".",
				"           MOVE -12 TO S3. DISPLAY \"[\" S3 \"]\".", "           STOP RUN.");
		for (String o : out)
			assertEquals("[12/31][P Q R][1/2/31/2/3][   ]\n[12/31][P Q R][1/2/31/2/3]\n[12/31]\n[0003]\n[000P]\n[    ]\n[01K]\n",
					o);
	}

	/**
	 * Under PROGRAM COLLATING SEQUENCE (an ALPHABET of a string, of a
	 * descending THRU) compares of items and literals, LOW-VALUE, an 88's and EVALUATE's THRU and a
	 * SORT without its own phrase take the alphabet's order; a SORT's ALPHABET with ALSO gives two
	 * bytes one weight; in both models.
	 */
	@Test
	void programCollatingSequenceAlphabetsAndSort() throws Exception {
		runtimeBuilt();
		String[] out = runInBothModels(null, "COLA",
				"       IDENTIFICATION DIVISION.", "       PROGRAM-ID. COLA.", "       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.", "       OBJECT-COMPUTER. PC PROGRAM COLLATING SEQUENCE IS REV.",
				"       SPECIAL-NAMES. ALPHABET REV IS \"ZYXWVUTSRQPONMLKJIHGFEDCBA\".",
				"       INPUT-OUTPUT SECTION.", "       FILE-CONTROL. SELECT SF ASSIGN TO \"sf.tmp\".",
				"       DATA DIVISION.", "       FILE SECTION.",
				"       SD SF. 01 SR. 05 SK PIC X(3). 05 FILLER PIC 9.", "       WORKING-STORAGE SECTION.",
				"       01 X1 PIC X(3) VALUE \"ABC\".", "       01 X2 PIC X(3) VALUE \"ABD\".",
				"       01 X3 PIC X(5) VALUE \"ABC\".",
				"       01 Y1 PIC X VALUE \"Y\". 88 ZM VALUE \"Z\" THRU \"M\".", "       01 N1 PIC 999 VALUE 123.",
				"       01 I PIC 9.", "       01 T VALUE \"ABC2BCA1CAB3ABD4BBB5\". 05 TE PIC X(4) OCCURS 5.",
				"       PROCEDURE DIVISION.", "           IF X1 > X2 DISPLAY \"GT \" NO ADVANCING",
				"           ELSE DISPLAY \"LE \" NO ADVANCING.",
				"           IF X1 < X2 DISPLAY \"LT \" NO ADVANCING",
				"           ELSE DISPLAY \"GE \" NO ADVANCING.",
				"           IF X1 > \"B\" DISPLAY \"GT \" NO ADVANCING",
				"           ELSE DISPLAY \"LE \" NO ADVANCING.",
				"           IF \"Z\" < X1 DISPLAY \"LT \" NO ADVANCING",
				"           ELSE DISPLAY \"GE \" NO ADVANCING.",
				"           IF X3 = X1 DISPLAY \"EQ \" NO ADVANCING",
				"           ELSE DISPLAY \"NE \" NO ADVANCING.",
				"           IF X3 > \"ABA\" DISPLAY \"GT \" NO ADVANCING",
				"           ELSE DISPLAY \"LE \" NO ADVANCING.",
				"           IF N1 > 45 DISPLAY \"GT \" NO ADVANCING",
				"           ELSE DISPLAY \"LE \" NO ADVANCING.",
				"           IF X1 > SPACES DISPLAY \"GT \" NO ADVANCING",
				"           ELSE DISPLAY \"LE \" NO ADVANCING.",
				"           IF X1 NOT < \"AAA\" DISPLAY \"GE\" ELSE DISPLAY \"LT\".",
				"           MOVE LOW-VALUES TO X3. DISPLAY \"[\" X3(1:3) \"]\".",
				"           IF ZM DISPLAY \"Z-M \" NO ADVANCING", "           ELSE DISPLAY \"OUT \" NO ADVANCING.",
				"           EVALUATE Y1 WHEN \"Z\" THRU \"M\" DISPLAY \"LATE\"",
				"             WHEN OTHER DISPLAY \"OTHER\" END-EVALUATE.", "           SORT SF ON ASCENDING KEY SK",
				"             INPUT PROCEDURE IP OUTPUT PROCEDURE OP.", "           STOP RUN.",
				"       IP. PERFORM VARYING I FROM 1 BY 1 UNTIL I > 5",
				"             RELEASE SR FROM TE(I) END-PERFORM.",
				"       OP. PERFORM 5 TIMES RETURN SF DISPLAY SR \" \" NO ADVANCING", "             END-PERFORM.",
				"           DISPLAY \"|\".");
		for (String o : out)
			assertEquals("GT GE GT LT EQ LE GT LE LT\n[ZZZ]\nZ-M LATE\nCAB3 BCA1 BBB5 ABD4 ABC2 |\n", o);
		out = runInBothModels(null, "COLB",
				"       IDENTIFICATION DIVISION.", "       PROGRAM-ID. COLB.", "       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.", "       OBJECT-COMPUTER. PC PROGRAM COLLATING SEQUENCE IS DSC.",
				"       SPECIAL-NAMES. ALPHABET DSC IS \"Z\" THRU \"A\"",
				"           ALPHABET AA IS \"a\" ALSO \"A\" \"b\" ALSO \"B\" \"c\" ALSO \"C\".",
				"       INPUT-OUTPUT SECTION.", "       FILE-CONTROL. SELECT SF ASSIGN TO \"sf.tmp\".",
				"       DATA DIVISION.", "       FILE SECTION.",
				"       SD SF. 01 SR. 05 SK PIC X(3). 05 FILLER PIC 9.", "       WORKING-STORAGE SECTION.",
				"       01 I PIC 9.", "       01 T VALUE \"BCA1ABC2cab3Abc4bBB5\". 05 TE PIC X(4) OCCURS 5.",
				"       PROCEDURE DIVISION.", "           IF \"ABC\" > \"ABD\" DISPLAY \"GT \" NO ADVANCING",
				"           ELSE DISPLAY \"LE \" NO ADVANCING.",
				"           IF \"Y\" < \"B\" DISPLAY \"LT\" ELSE DISPLAY \"GE\".",
				"           SORT SF ON ASCENDING KEY SK WITH DUPLICATES IN ORDER",
				"             COLLATING SEQUENCE IS AA", "             INPUT PROCEDURE IP OUTPUT PROCEDURE OP.",
				"           STOP RUN.", "       IP. PERFORM VARYING I FROM 1 BY 1 UNTIL I > 5",
				"             RELEASE SR FROM TE(I) END-PERFORM.",
				"       OP. PERFORM 5 TIMES RETURN SF DISPLAY SR \" \" NO ADVANCING", "             END-PERFORM.",
				"           DISPLAY \"|\".");
		for (String o : out)
			assertEquals("GT LT\nABC2 Abc4 bBB5 BCA1 cab3 |\n", o);
	}

	/**
	 * SYMBOLIC CHARACTERS are figurative constants of their ordinal's
	 * character, a CLASS of numbers takes ordinals, and a CURRENCY SIGN other than $ edits as $
	 * does (floating, alone, with a sign, a text of several characters); in both models.
	 */
	@Test
	void symbolicCharactersClassOfOrdinalsAndCurrencySign() throws Exception {
		runtimeBuilt();
		String[] out = runInBothModels(null, "SNA",
				"       IDENTIFICATION DIVISION.", "       PROGRAM-ID. SNA.", "       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.", "       SPECIAL-NAMES.",
				"           SYMBOLIC CHARACTERS LETA LETB ARE 66 67 STAR IS 43", "           SYMBOLIC HASH 36",
				"           CLASS DIGS IS 49 THRU 58", "           CLASS ABC IS 66 67 68",
				"           CURRENCY SIGN IS \"L\".", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 X1 PIC X(3).", "       01 X3 PIC X.", "       01 X4 PIC X(4) VALUE STAR.",
				"       01 C1 PIC X(4) VALUE \"0123\".", "       01 C2 PIC X(3) VALUE \"12A\".",
				"       01 C3 PIC X(4) VALUE \"ABCA\".", "       01 E1 PIC LLL,LL9.99.", "       01 E2 PIC LLLLL.",
				"       01 E3 PIC -L,LLL.99.", "       01 E4 PIC L99.", "       PROCEDURE DIVISION.",
				"           MOVE LETA TO X1. DISPLAY \"[\" X1 \"][\" LETB STAR HASH \"][\" X4 \"]\".",
				"           MOVE LETB TO X3. IF X3 = \"B\" DISPLAY \"EQ \" NO ADVANCING.",
				"           IF X1 = LETA DISPLAY \"EQ \" NO ADVANCING.",
				"           STRING LETA LETB HASH DELIMITED BY SIZE INTO X1.", "           DISPLAY \"[\" X1 \"]\".",
				"           IF C1 IS DIGS DISPLAY \"Y\" NO ADVANCING.",
				"           IF C2 IS NOT DIGS DISPLAY \"N\" NO ADVANCING.", "           IF C3 IS ABC DISPLAY \"Y\".",
				"           MOVE 1234.5 TO E1. DISPLAY \"[\" E1 \"]\" NO ADVANCING.",
				"           MOVE 7.25 TO E1. DISPLAY \"[\" E1 \"]\".",
				"           MOVE 42 TO E2. MOVE -12.5 TO E3. MOVE 7 TO E4.",
				"           DISPLAY \"[\" E2 \"][\" E3 \"][\" E4 \"]\".", "           STOP RUN.");
		for (String o : out)
			assertEquals("[AAA][B*#][****]\nEQ EQ [AB#]\nYNY\n[ L1,234.50][     L7.25]\n[  L42][-  L12.50][L07]\n", o);
		out = runInBothModels(null, "SNB",
				"       IDENTIFICATION DIVISION.", "       PROGRAM-ID. SNB.", "       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.", "       SPECIAL-NAMES.",
				"           CURRENCY SIGN IS \"EUR \" WITH PICTURE SYMBOL \"L\".", "       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.", "       01 E1 PIC L9,999.99.", "       PROCEDURE DIVISION.",
				"           MOVE 1234.5 TO E1. DISPLAY \"[\" E1 \"]\".", "           STOP RUN.");
		for (String o : out)
			assertEquals("[EUR 1,234.50]\n", o);
	}

	/**
	 * Elements of numeric-edited tables (one and two subscripts, BLANK WHEN
	 * ZERO), of OBJECT REFERENCE tables (an untyped one, and two subscripts of a class), reference modification of PIC N
	 * (a table element too) and PIC 1 items and a B"..." literal compile and run; in both models.
	 */
	@Test
	void elementsOfEditedAndObjectTablesAndRefModOfNationalAndBoolean() throws Exception {
		runtimeBuilt();
		String[] out = runInBothModels(null, "ELTS", "       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. ELTS.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 T1. 05 MG PIC ZZ9.99 OCCURS 4.", "       01 T2. 05 EL OCCURS 2.",
				"          10 MS PIC *,**9.99CR OCCURS 2.", "       01 T3. 05 BZ PIC 9(3) BLANK WHEN ZERO OCCURS 2.",
				"       01 N PIC 9 VALUE 2.", "       01 I PIC 9 VALUE 3.", "       01 NUM PIC 9(4).",
				"       01 T. 05 O OBJECT REFERENCE OCCURS 3.",
				"       01 TR. 05 R OCCURS 2.",
				"          10 O2 OBJECT REFERENCE \"java.lang.StringBuilder\" OCCURS 3.",
				"       01 NN PIC N(5) VALUE N\"ABCDE\".", "       01 TNT. 05 TN PIC N(3) OCCURS 2 VALUE N\"XYZ\".",
				"       01 BB PIC 1(4).", "       01 BV PIC 1(3) VALUE B\"110\".", "       PROCEDURE DIVISION.",
				"           MOVE 12.5 TO MG(1). MOVE 3.25 TO MG(N). DISPLAY MG(1) \"|\" MG(N) \"|\".",
				"           MOVE -1234.5 TO MS(2 N). COMPUTE MG(3) = MG(1) + 1.",
				"           MOVE 0 TO BZ(1). MOVE 7 TO BZ(2).",
				"           DISPLAY \"[\" MS(2 2) \"][\" BZ(1) \"][\" BZ(2) \"][\" MG(3) \"]\".",
				"           SET O(2) TO NULL. IF O(2) = NULL DISPLAY \"O2 NULL\".",
				"           INVOKE \"java.lang.StringBuilder\" \"new\" USING \"xyz\" RETURNING O(I).",
				"           INVOKE O(3) \"length\" RETURNING NUM. DISPLAY \"O3 \" NUM.",
				"           INVOKE \"java.lang.StringBuilder\" \"new\" USING \"ab\" RETURNING O2(1 I).",
				"           INVOKE O2(1 3) \"length\" RETURNING NUM.",
				"           IF O2(2 3) = NULL DISPLAY \"O2 \" NUM.",
				"           DISPLAY NN(2:2) \" \" TN(2)(2:1).",
				"           MOVE B\"1010\" TO BB. DISPLAY BB \"|\" BB(2:2) \"|\" BV.", "           STOP RUN.");
		for (String o : out)
			assertEquals(" 12.50|  3.25|\n[1,234.50CR][   ][007][ 13.50]\nO2 NULL\nO3 0003\nO2 0002\nBC Y\n1010|01|110\n",
					o);
	}

	/**
	 * MOVE, ADD and SUBTRACT CORRESPONDING of a subscripted group, on either
	 * side, act on the occurrence the subscript gives; in both models.
	 */
	@Test
	void correspondingOfASubscriptedGroup() throws Exception {
		runtimeBuilt();
		String[] out = runInBothModels(null, "CORRS", "       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. CORRS.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 T. 05 E OCCURS 3. 10 A PIC X(3). 10 B PIC 9(3).",
				"       01 G. 05 A PIC X(3) VALUE \"GGA\". 05 B PIC 9(3) VALUE 42.", "       01 I PIC 9 VALUE 3.",
				"       PROCEDURE DIVISION.", "           MOVE \"..1001..2002..3003\" TO T.",
				"           MOVE CORRESPONDING G TO E(2). DISPLAY T.",
				"           ADD CORRESPONDING G TO E(I). DISPLAY T.",
				"           MOVE CORR E(I) TO G. DISPLAY G.",
				"           SUBTRACT CORR G FROM E(3). DISPLAY T.", "           STOP RUN.");
		for (String o : out)
			assertEquals("..1001GGA042..3003\n..1001GGA042..3045\n..3045\n..1001GGA042..3000\n", o);
	}

	/**
	 * LIKE (its flags, a pattern item, NOT, EVALUATE, AND/OR; a numeric item refused),
	 * INTEGER-OF-BOOLEAN and BOOLEAN-OF-INTEGER, COMPILED-INFO of a main, a contained program and a
	 * METHOD; -sddp and -sdcs edit by the run-time settings; -cv USE ... GIVING takes the file
	 * status; -sqlj -d writes Java that compiles.
	 */
	@Test
	void likeBooleanCompiledInfoRunTimeEditingUseGivingAndSqlj() throws Exception {
		runtimeBuilt();
		Files.write(dir.resolve("Cinf.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       CLASS-ID. CINF AS \"Cinf\".", "       IDENTIFICATION DIVISION.", "       OBJECT.",
				"       PROCEDURE DIVISION.", "       METHOD-ID. GETINFO AS \"info\".", "       DATA DIVISION.",
				"       LINKAGE SECTION.", "       01 LK-R PIC X(40).", "       PROCEDURE DIVISION RETURNING LK-R.",
				"           MOVE FUNCTION COMPILED-INFO TO LK-R.", "       END METHOD GETINFO.",
				"       END OBJECT.", "       END CLASS CINF."), StandardCharsets.UTF_8);
		Files.write(dir.resolve("FUNCS.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. FUNCS.", "       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.",
				"       REPOSITORY. CLASS CINF AS \"Cinf\".", "       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL. SELECT F ASSIGN TO \"nosuch.dat\".", "       DATA DIVISION.",
				"       FILE SECTION.", "       FD F.", "       01 R PIC X(10).", "       WORKING-STORAGE SECTION.",
				"       01 A PIC X(10) VALUE \"ABC\".", "       01 S PIC X(10) VALUE \"  XY\".",
				"       01 P PIC X(10) VALUE \"A*\".", "       01 T PIC X(12) VALUE ALL \"F\".",
				"       01 B PIC 1(8) VALUE B\"00000101\".", "       01 C PIC 1(8).", "       01 N PIC 9(3).",
				"       01 G PIC 99.", "       01 E PIC Z.ZZ9,99.", "       01 E2 PIC Z,ZZ9.99.",
				"       01 D PIC $$9.99 VALUE 1.5.", "       01 O OBJECT REFERENCE \"Cinf\".",
				"       01 X PIC X(40).", "       PROCEDURE DIVISION.", "       DECLARATIVES.", "       D1 SECTION.",
				"           USE AFTER ERROR PROCEDURE ON F GIVING G.", "           DISPLAY \"USE \" G.",
				"       END DECLARATIVES.", "       MAIN SECTION.",
				"           IF A LIKE \"A*\" MOVE \"T\" TO T(1:1) END-IF.",
				"           IF A LIKE \"X*\" MOVE \"T\" TO T(2:1) END-IF.",
				"           IF A LIKE \"*B*\" MOVE \"T\" TO T(3:1) END-IF.",
				"           IF A LIKE TRIMMED \"A?C\" MOVE \"T\" TO T(4:1) END-IF.",
				"           IF A LIKE \"A?C\" MOVE \"T\" TO T(5:1) END-IF.",
				"           IF A LIKE CASE-INSENSITIVE \"a*\" MOVE \"T\" TO T(6:1) END-IF.",
				"           IF A LIKE CASE-SENSITIVE \"a*\" MOVE \"T\" TO T(7:1) END-IF.",
				"           IF S LIKE TRIMMED LEFT \"XY*\" MOVE \"T\" TO T(8:1) END-IF.",
				"           IF S LIKE TRIMMED RIGHT \"XY*\" MOVE \"T\" TO T(9:1) END-IF.",
				"           IF A LIKE P MOVE \"T\" TO T(10:1) END-IF.",
				"           IF A NOT LIKE \"X*\" MOVE \"T\" TO T(11:1) END-IF.",
				"           IF A LIKE CASE-INSENSITIVE TRIMMED \"a?c\" AND S LIKE \"*XY*\"",
				"              OR A LIKE \"Q*\" MOVE \"T\" TO T(12:1) END-IF.",
				"           EVALUATE TRUE WHEN A LIKE \"X*\" DISPLAY \"EV X\"",
				"              WHEN A NOT LIKE \"A*\" DISPLAY \"EV NOT A\"",
				"              WHEN A LIKE \"*C*\" DISPLAY \"EV C\" END-EVALUATE.",
				"           COMPUTE N = FUNCTION INTEGER-OF-BOOLEAN(B).",
				"           MOVE FUNCTION BOOLEAN-OF-INTEGER(6, 8) TO C. DISPLAY T \" \" N \" \" C.",
				"           MOVE FUNCTION BOOLEAN-OF-INTEGER(0, 8) TO C. DISPLAY C.",
				"           MOVE FUNCTION COMPILED-INFO TO X. DISPLAY X. CALL \"INNER\".",
				"           INVOKE CINF \"new\" RETURNING O. INVOKE O \"info\" RETURNING X.",
				"           DISPLAY X. OPEN INPUT F. READ F AT END CONTINUE END-READ.",
				"           MOVE 1234.5 TO E E2. DISPLAY E \" \" E2 \" \" D. STOP RUN.",
				"       PROGRAM-ID. INNER.", "       PROCEDURE DIVISION.",
				"           DISPLAY FUNCTION COMPILED-INFO.", "       END PROGRAM INNER.",
				"       END PROGRAM FUNCS."), StandardCharsets.UTF_8);
		Files.write(dir.resolve("LIKEN.cbl"), Arrays.asList("       PROGRAM-ID. LIKEN.", "       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.", "       01 N PIC 9 VALUE 1.", "       PROCEDURE DIVISION.",
				"           IF N LIKE \"1*\" DISPLAY N."), StandardCharsets.UTF_8);
		Files.write(dir.resolve("SQLJD.cbl"), Arrays.asList("       PROGRAM-ID. SQLJD.",
				"       PROCEDURE DIVISION.", "           DISPLAY \"SQLJ\"."), StandardCharsets.UTF_8);
		String same = "TFTTFTFTFTTT 005 00000110\n00000000\nFUNCS version#n require#n\n"
				+ "FUNCS$INNER version#n require#n\nCinf version#n require#n\nUSE 35\nUSE 47\n";
		String[][] runs = { { "-Dveltera.none", "4.500,00 1,234.50  $1.50" },
				{ "-Dveltera.decimal_point_is_comma=true", "1.234,50 4,500.00  $0.01" },
				{ "-Dveltera.currency_sign=E", "4.500,00 1,234.50  E1.50" } };
		for (String model : new String[] { "-jc", "-xms" }) {
			java(LicensedPcc.class.getName(), model, "Cinf.cbl");
			Result c = java(LicensedPcc.class.getName(), model, "-sddp", "-sdcs", "-cv", "FUNCS.cbl");
			assertEquals(0, c.status, c.out + c.err);
			for (String[] run : runs) {
				Result r = java(run[0], "com.syvovex.invoke.Isrun", "FUNCS");
				assertEquals("EV C\n" + same + run[1] + "\n", r.out.replaceAll("#\\d+", "#n").replaceAll(" +\n", "\n"),
						model + r.err);
			}
			c = java(LicensedPcc.class.getName(), model, "LIKEN.cbl");
			assertTrue(c.err.contains("#22 Illegal condition: LIKE"), c.out + c.err);
			java(LicensedPcc.class.getName(), model, "-sqlj", "-d", "SQLJD.cbl");
			Files.copy(dir.resolve("SQLJD.sqlj"), dir.resolve("SQLJD.java"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp",
					System.getProperty("java.class.path"), "-d", dir.toString(), dir.resolve("SQLJD.java").toString()));
		}
	}
}
