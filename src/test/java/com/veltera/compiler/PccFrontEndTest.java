package com.veltera.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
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
 * The compiler's front end from its start: Pcc is run as a user runs it (its own process, since
 * it ends with System.exit), on sources written here.
 */
class PccFrontEndTest {

	@TempDir
	Path dir;

	/** Pcc joins the build only once the whole compiler package compiles. */
	@BeforeAll
	static void pccBuilt() {
		boolean built;
		try {
			Class.forName("com.veltera.compiler.Pcc", false, PccFrontEndTest.class.getClassLoader());
			built = true;
		} catch (ClassNotFoundException e) {
			built = false;
		}
		Assumptions.assumeTrue(built, "Pcc is not in the build yet");
	}

	/** Exit status, standard output and standard error of one run. */
	static class Result {
		int status;
		String out;
		String err;
	}

	private Result pcc(String... args) throws Exception {
		return java(new String[0], "com.veltera.compiler.Pcc", args);
	}

	/** A main of the build in its own process, with the Java properties given, the test's folder on its classpath. */
	private Result java(String[] props, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(dir + File.pathSeparator + System.getProperty("java.class.path"));
		cmd.addAll(Arrays.asList(props));
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).start();
		Result r = new Result();
		r.out = read(p.getInputStream());
		r.err = read(p.getErrorStream());
		r.status = p.waitFor();
		return r;
	}

	/**
	 * Compiles a source past the licence check (CompilerJobsTest.LicensedPcc), with the properties
	 * of Pcc's run and its arguments (the source last), and runs the program with Isrun: its output.
	 */
	private String run(String[] props, String... args) throws Exception {
		Result r = java(props, CompilerJobsTest.LicensedPcc.class.getName(), args);
		assertEquals(0, r.status, r.out + r.err);
		String src = args[args.length - 1];
		r = java(new String[0], "com.syvovex.invoke.Isrun", src.substring(0, src.indexOf('.')));
		assertEquals(0, r.status, r.err);
		return r.out.replace("\r\n", "\n");
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		return b.toString(StandardCharsets.UTF_8);
	}

	private Path write(String name, String... lines) throws Exception {
		Path f = dir.resolve(name);
		Files.createDirectories(f.getParent());
		Files.write(f, Arrays.asList(lines), StandardCharsets.UTF_8);
		return f;
	}

	@Test
	void copyMembersFoundThroughSearchPathWithReplacing() throws Exception {
		write("copylib/WSREC.cpy",
				"       01 :PFX:-REC.",
				"          05 :PFX:-NAME PIC X(10) VALUE \"COPIED\".",
				"          05 :PFX:-NAMES PIC 9(3) VALUE 7.");
		write("COPYT.cbl",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. COPYT.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       COPY WSREC REPLACING ==:PFX:== BY ==WS==.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY WS-NAME \" \" WS-NAMES.",
				"           STOP RUN.");
		// the listing shows the member's lines (flag C) after the COPY, with REPLACING done
		Result r = pcc("-jj", "-lf", "-sp=copylib", "COPYT.cbl");
		assertEquals(0, r.status, r.err);
		String list = Files.readString(dir.resolve("COPYT.list"));
		assertTrue(list.contains("000006C       01 WS-REC."), list);
		assertTrue(list.contains("000007C          05 WS-NAME PIC X(10) VALUE \"COPIED\"."), list);
		assertTrue(list.contains("05 WS-NAMES PIC 9(3)"), list);

		// without the search path the member is not found: error 10 on the line of the COPY
		Files.deleteIfExists(dir.resolve("COPYT.java"));
		r = pcc("-jj", "COPYT.cbl");
		assertNotEquals(0, r.status);
		assertTrue(r.err.contains("#10") && r.err.contains("WSREC") && r.err.contains("line 5"), r.err);
		assertFalse(Files.exists(dir.resolve("COPYT.java")));
	}

	@Test
	void errorsUsageHelpAndWrongIncrWord() throws Exception {
		write("BAD.cbl",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. BAD.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-A PIC 9(3) VALUE 1.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           MOVE WS-B TO WS-A.",
				"           ADD 1 TO.",
				"           STOP RUN.");
		Result r = pcc("BAD.cbl");
		assertNotEquals(0, r.status);
		assertTrue(r.err.contains("#35") && r.err.contains("WS-B") && r.err.contains("line 8"), r.err);
		assertTrue(r.err.contains("#11") && r.err.contains("line 9"), r.err);
		assertFalse(Files.exists(dir.resolve("BAD.java")));
		assertFalse(Files.exists(dir.resolve("BAD.class")));

		r = pcc();
		assertNotEquals(0, r.status);
		assertTrue(r.err.contains("usage: java Pcc"), r.err);

		r = pcc("-help");
		assertEquals(0, r.status);
		assertTrue(r.out.contains("-sp=") && r.out.contains("-incr="), r.out);

		r = pcc("-incr=rebuild", "BAD.cbl");
		assertNotEquals(0, r.status);
		assertTrue(r.err.contains("#146") && r.err.contains("rebuild"), r.err);
	}

	/**
	 * A period before digits where DECIMAL-POINT IS COMMA (#31, once an
	 * endless run of empty literals) and an EVENT OBJECT of no item (#75, once a NullPointerException).
	 */
	@Test
	void periodBeforeDigitsUnderCommaAndEventObjectOfNoItem() throws Exception {
		String[] names = { "DPC", "EVO" }, special = { "DECIMAL-POINT IS COMMA", "EVENT OBJECT IS NOSUCH" };
		String[] errs = { "#31 Expected and found differ: expected TO found .", "#75 Class not found: NOSUCH" };
		for (int i = 0; i < 2; i++) {
			write(names[i] + ".cbl", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. " + names[i] + ".",
					"       ENVIRONMENT DIVISION. CONFIGURATION SECTION.",
					"       SPECIAL-NAMES. " + special[i] + ".",
					"       DATA DIVISION. WORKING-STORAGE SECTION. 01 V PIC 9V9.",
					"       PROCEDURE DIVISION. MOVE 1.5 TO V. STOP RUN.");
			Result r = pcc(names[i] + ".cbl");
			assertEquals(4, r.status, r.err);
			assertTrue(r.err.contains(errs[i]) && r.err.contains("1 error") && !r.err.contains("Exception"), r.err);
		}
	}

	@Test
	void failedStatementInAnInlinePerformIsTheOnlyError() throws Exception {
		write("INPERF.cbl",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. INPERF.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 I PIC 9 VALUE 0.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           PERFORM 3 TIMES",
				"              ADD 1 TO I",
				"              DISPLAYY \"X\" I",
				"           END-PERFORM.",
				"           STOP RUN.");
		// the END-PERFORM after the wrong statement still closes the PERFORM: no #31 follows
		Result r = pcc("-jj", "INPERF.cbl");
		assertNotEquals(0, r.status);
		assertTrue(r.err.contains("#35 Undefined name: DISPLAYY (INPERF.cbl, line 10)"), r.err);
		assertTrue(r.err.contains("1 error, 0 warnings"), r.err);
	}

	@Test
	void replacingMatchesWholeWordsOnly() throws Exception {
		write("copylib/REC2.cpy",
				"       01 WS-A PIC X(4) VALUE \"AAAA\".",
				"       01 WS-AB PIC X(4) VALUE \"BBBB\".");
		write("REPL.cbl",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. REPL.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       COPY REC2 REPLACING ==WS-A== BY ==WS-X==.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY WS-X WS-AB.",
				"           STOP RUN.");
		Result r = pcc("-jj", "-lf", "-sp=copylib", "REPL.cbl");
		assertEquals(0, r.status, r.err);
		String list = Files.readString(dir.resolve("REPL.list"));
		assertTrue(list.contains("C       01 WS-X PIC X(4)") && list.contains("C       01 WS-AB PIC X(4)"), list);
		assertFalse(list.contains("WS-XB"), list);
	}

	@Test
	void conditionalCompilationChoosesTheLines() throws Exception {
		// only the lines compiled are checked: the undefined names tell which ones they are
		write("DIR.cbl",
				"       >>DEFINE TRACE-ON AS 1",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. DIR.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-A PIC X(10).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"       >>IF TRACE-ON = 1",
				"           MOVE NOPE-ON TO WS-A.",
				"       >>ELSE",
				"           MOVE NOPE-OFF TO WS-A.",
				"       >>END-IF",
				"       >>IF NOT-SET DEFINED",
				"           MOVE NOPE-UNSET TO WS-A.",
				"       >>END-IF",
				"           STOP RUN.");
		Result r = pcc("-jj", "DIR.cbl");
		assertNotEquals(0, r.status);
		assertTrue(r.err.contains("#35") && r.err.contains("NOPE-ON") && r.err.contains("line 10"), r.err);
		assertFalse(r.err.contains("NOPE-OFF") || r.err.contains("NOPE-UNSET"), r.err);
	}

	@Test
	void falseIfKeepsTheLinesAfterItsEndIf() throws Exception {
		// >>ELSE and >>END-IF of a false >>IF are seen, with or without a period before them
		write("IFS.cbl",
				"       >>DEFINE LVL AS 2",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. IFS.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"       >>IF LVL = 2",
				"           DISPLAY \"T\".",
				"       >>END-IF",
				"           DISPLAY \"A1\".",
				"       >>IF LVL = 3",
				"           DISPLAY \"F\"",
				"       >>ELSE",
				"           DISPLAY \"E\".",
				"       >>END-IF",
				"       >>IF MAX-LEN = 3",
				"           DISPLAY \"3\".",
				"       >>END-IF",
				"           DISPLAY \"A2 \" MAX-LEN.",
				"           STOP RUN.");
		assertEquals("T\nA1\nE\nA2 4\n", run(new String[] { "-Dveltera.compiler.const.max_len=4" }, "IFS.cbl"));
	}

	@Test
	void sourceFormatDebuggingLinesAndFloatingComments() throws Exception {
		String[] src = {
				"       >>SOURCE FORMAT FREE",
				"IDENTIFICATION DIVISION.",
				"PROGRAM-ID. SRCF.",
				"ENVIRONMENT DIVISION.",
				"CONFIGURATION SECTION.",
				"SOURCE-COMPUTER. PC WITH DEBUGGING MODE.",
				"PROCEDURE DIVISION.",
				"*> a comment line",
				"DISPLAY \"X*>Y\" *> a comment",
				">>D DISPLAY \"DD\"",
				">>SOURCE FORMAT FIXED",
				"      D    DISPLAY \"D7\".",
				"           STOP RUN." };
		write("SRCF.cbl", src);
		assertEquals("X*>Y\nDD\nD7\n", run(new String[0], "SRCF.cbl"));
		// without debugging mode the debugging lines are left out, also with the debugger's -d
		src[5] = "SOURCE-COMPUTER. PC.";
		write("SRCF.cbl", src);
		assertEquals("X*>Y\n", run(new String[0], "-d", "SRCF.cbl"));
	}

	@Test
	void replacingAndReplaceLeaveLiteralsAndReachTheirText() throws Exception {
		write("copylib/MSG.cpy", "           DISPLAY \"NAME IS \" NAME.");
		write("copylib/CNT.cpy", "       01 LT-CNT PIC 9(3) VALUE 123.");
		write("copylib/SUP.cpy", "       01 SUP-ITEM PIC X(3) VALUE \"SUP\".");
		write("REPL2.cbl",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. REPL2.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-LBL PIC X(3) VALUE \"LBL\".",
				"       01 WS-C PIC X(3) VALUE \"CCC\".",
				"       01 WS-D PIC X(3) VALUE \"DDD\".",
				"       COPY CNT REPLACING ==01 LT-CNT",
				"                            PIC 9(3)== BY ==01 LT-CNT PIC 9(5)==.",
				"       COPY SUP SUPPRESS.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           COPY MSG REPLACING ==NAME== BY ==WS-LBL==.",
				"           REPLACE ==SHOWIT== BY ==DISPLAY==.",
				"           SHOWIT \"SHOWIT \" LT-CNT.",
				"           REPLACE ==WS-C== BY ==WS-D==. DISPLAY \"1:\" WS-C.",
				"           REPLACE ==WS-D== BY ==WS-C==.",
				"           DISPLAY \"3:\" WS-D.",
				"           REPLACE OFF.",
				"           DISPLAY \"4:\" WS-C SUP-ITEM.",
				"           STOP RUN.");
		assertEquals("NAME IS LBL\nSHOWIT 00123\n1:DDD\n3:CCC\n4:CCCSUP\n",
				run(new String[0], "-lf", "-sp=copylib", "REPL2.cbl"));
		String list = Files.readString(dir.resolve("REPL2.list"));
		assertTrue(list.contains("C       01 LT-CNT PIC 9(5)"), list);
		assertFalse(list.contains("SUP-ITEM PIC"), list);
	}

	@Test
	void unknownOptionIsError116() throws Exception {
		Result r = pcc("-nosuchoption", "X.cbl");
		assertNotEquals(0, r.status);
		assertTrue(r.err.contains("#116") && r.err.contains("-nosuchoption"), r.err);
	}

	/**
	 * PIC IS and PICTURE IS before the picture; a level 88 with WHEN SET TO FALSE, whose keywords
	 * are no values of the condition; in both memory models.
	 */
	@Test
	void pictureIsAndWhenSetToFalse() throws Exception {
		write("PICIS.cbl", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. PICIS.",
				"       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 A PIC IS 9(3)V9 VALUE 12.5.", "       01 B PICTURE IS X(3) VALUE \"XYZ\".",
				"       01 G PIC X(4) VALUE \"TO\".", "          88 G-ON VALUE \"Y\" WHEN SET TO FALSE IS \"N\".",
				"       PROCEDURE DIVISION.", "           IF G-ON DISPLAY \"ON\" ELSE DISPLAY \"OFF\" END-IF.",
				"           SET G-ON TO FALSE.", "           DISPLAY A \" \" B \" \" G \".\".", "           STOP RUN.");
		for (String model : new String[] { "-jc", "-xms" })
			assertEquals("OFF\n0125 XYZ N   .\n", run(new String[0], model, "PICIS.cbl"), model);
	}
}
