package com.veltera.compiler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules of the compiler's messages and command line that the error jobs rest on, and the
 * options' jobs: sources compiled by Pcc with an option and run by Isrun, in both memory models.
 */
class ErrorsAndOptionsTest {

	private static String err(Runnable r) {
		PrintStream old = System.err;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setErr(new PrintStream(b, true));
		try {
			r.run();
		} finally {
			System.setErr(old);
		}
		return b.toString();
	}

	@Test
	void messageCarriesNumberLineAndBlocksTheClassOnlyWhenSevere() {
		Errors e = new Errors(null);
		Token tk = new Token(CobolToken.TOK_NAMEID, "WS-B", 8, 11, "BAD.cbl");
		String s = err(() -> e.print(35, 4, tk, "WS-B"));
		assertEquals("--S: #35 Undefined name: WS-B (BAD.cbl, line 8)", s.trim());
		// a corrected error (period assumed) is shown but still lets the class be written
		Errors c = new Errors(null);
		err(() -> c.print(188, 3, tk, "'.'"));
		String end = err(() -> assertFalse(c.printEndMessage()));
		assertTrue(end.contains("0 errors, 1 warning"), end);
		assertTrue(e.printEndMessage());
		assertEquals(1, e.getTotalErrorCount());
		// while a trial parse runs nothing is printed or counted
		Errors t = new Errors(null);
		t.ignoreErrors = true;
		assertEquals("", err(() -> t.print(35, 4, tk, "X")));
		assertEquals(0, t.getTotalErrorCount());
	}

	@Test
	void layoutOfXmsgfmtAndErrorLimit() {
		Errors e = new Errors("{1}:{5}:{0}:{3}");
		String s = err(() -> e.print(146, 4, 0, 0, "bad", null, "x.cbl"));
		assertEquals("146:0:S:bad", s.trim());
		Errors l = new Errors(null);
		l.setMaxErrors(2);
		err(() -> l.print(11, 4, 1, 0, "a", null, "x.cbl"));
		assertThrows(ErrorLimitReachedException.class,
				() -> err(() -> l.print(11, 4, 2, 0, "b", null, "x.cbl")));
	}

	@Test
	void optionsValuesFlagsSourcesAndUnknownOptions() {
		OptionList o = new OptionList(new String[] { "-sp=a:b", "-jj", "PROG.cbl", "-bogus" });
		assertEquals("a:b", o.getOption("-sp="));
		assertEquals("", o.getOption("-jj"));
		assertNull(o.getOption("-jc"));
		assertArrayEquals(new String[] { "PROG.cbl" }, o.getArgs());
		assertTrue(o.hasErrors());
		assertEquals(116, o.getErrorNum());
		assertEquals("-bogus", o.getErrors());
		// no source named: one null element, which Pcc answers with "Missing source_file"
		assertArrayEquals(new String[] { null }, new OptionList(new String[] { "-v" }).getArgs());
		// a clone keeps its own options
		OptionList c = (OptionList) o.clone();
		c.addOption("#jc");
		assertNull(o.getOption("#jc"));
	}

	/** The two memory models: Pcc without and with -xms (an empty argument is no option). */
	private static final String[] MODELS = { "", "-xms" };

	@TempDir
	Path dir;

	/**
	 * A Java process in dir with the tests' class path: the JVM's options (starting with '-'),
	 * the class, its arguments. Its exit status, output and errors.
	 */
	private String[] java(String... words) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
				dir + File.pathSeparator + System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(words));
		File out = dir.resolve("out.txt").toFile(), err = dir.resolve("err.txt").toFile();
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectOutput(out).redirectError(err).start();
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly();
		return new String[] { String.valueOf(p.waitFor()), read(out), read(err) };
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
	}

	private void write(String name, String... lines) throws Exception {
		Files.write(dir.resolve(name + ".cbl"), Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	/** Pcc past its licence check: the leading -D words are the JVM's, the others Pcc's. Its messages. */
	private String pcc(String... words) throws Exception {
		List<String> w = new ArrayList<String>(Arrays.asList(words));
		int i = 0;
		while (i < w.size() && w.get(i).startsWith("-D"))
			i++;
		w.add(i, CompilerJobsTest.LicensedPcc.class.getName());
		String[] r = java(w.toArray(new String[0]));
		assertEquals("0", r[0], r[1] + r[2]);
		return r[1] + r[2];
	}

	/** The program run by Isrun: its output. */
	private String isrun(String prog) throws Exception {
		String[] r = java("com.syvovex.invoke.Isrun", prog);
		assertEquals("0", r[0], r[1] + r[2]);
		return r[1];
	}

	/** PROGRAM-ID ... IS INITIAL and -zi: each CALL starts from the VALUEs. */
	@Test
	void initialProgramsStartFromTheirValuesAtEachCall() throws Exception {
		String[] sub = { "       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SUBZ IS INITIAL.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 C PIC 999 VALUE 0.",
				"       PROCEDURE DIVISION.",
				"           ADD 1 TO C.",
				"           DISPLAY \"SUBZ \" C.",
				"           GOBACK." };
		write("SUBZ", sub);
		sub[1] = "       PROGRAM-ID. SUBI.";
		sub[7] = "           DISPLAY \"SUBI \" C.";
		write("SUBI", sub);
		write("MAINZ", "       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MAINZ.",
				"       PROCEDURE DIVISION.",
				"           CALL \"SUBZ\".",
				"           CALL \"SUBZ\".",
				"           CALL \"SUBI\".",
				"           CALL \"SUBI\".",
				"           STOP RUN.");
		for (String model : MODELS) {
			pcc(model, "SUBZ.cbl", "MAINZ.cbl");
			pcc(model, "-zi", "SUBI.cbl");
			assertEquals("SUBZ 001\nSUBZ 001\nSUBI 001\nSUBI 001\n", isrun("MAINZ"), model);
		}
	}

	/**
	 * -big: the split classes see the literals, which go to the program's constants classes
	 * (here two a class, veltera.compiler.max_constants).
	 */
	@Test
	void bigProgramsSeeTheirLiterals() throws Exception {
		write("BIGP", "       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. BIGP.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-A PIC X(5) VALUE \"HELLO\".",
				"       01 WS-N PIC 9(3) VALUE 42.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY WS-A \" \" WS-N.",
				"           ADD 7 TO WS-N.",
				"           PERFORM OTHER-PARA.",
				"           CALL \"INNER\".",
				"           STOP RUN.",
				"       OTHER-PARA.",
				"           IF WS-N = 49 DISPLAY \"N=\" WS-N END-IF.",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. INNER.",
				"       PROCEDURE DIVISION.",
				"           DISPLAY \"IN INNER\".",
				"       END PROGRAM INNER.",
				"       END PROGRAM BIGP.");
		for (String model : MODELS) {
			pcc("-Dveltera.compiler.max_constants=2", model, "-big", "BIGP.cbl");
			if (model.isEmpty())
				assertTrue(Files.exists(dir.resolve("BIGP_CONST_1.class")));
			assertEquals("HELLO 042\nN=049\nIN INNER\n", isrun("BIGP"), model);
		}
	}

	/** -cnlz: a numeric item is DISPLAYed as all its digits, without sign or point. */
	@Test
	void cnlzDisplaysTheDigitsOfNumericItems() throws Exception {
		write("CNLZ", "       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. CNLZ.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 A PIC 9(5) VALUE 42.",
				"       01 B PIC S9(3)V99 VALUE -1.5.",
				"       01 D PIC S9(5) COMP-3 VALUE -12.",
				"       01 E PIC ZZ9.99 VALUE 3.25.",
				"       01 F PIC X(3) VALUE \"AB\".",
				"       PROCEDURE DIVISION.",
				"           DISPLAY \"[\" A \"][\" B \"][\" D \"][\" E \"][\" F \"]\".",
				"           DISPLAY A NO ADVANCING.",
				"           DISPLAY \"|\".",
				"           STOP RUN.");
		for (String model : MODELS) {
			pcc(model, "-cnlz", "CNLZ.cbl");
			assertEquals("[00042][00150][00012][  3.25][AB ]\n00042|\n", isrun("CNLZ"), model);
		}
	}

	/**
	 * USE FOR DEBUGGING ON a paragraph, WITH DEBUGGING MODE and -cv: the declarative runs at each
	 * PERFORM of it.
	 */
	@Test
	void debuggingDeclarativeRunsAtEachPerform() throws Exception {
		write("DBGP", "       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. DBGP.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SOURCE-COMPUTER. PC WITH DEBUGGING MODE.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 N PIC 9 VALUE 0.",
				"       PROCEDURE DIVISION.",
				"       DECLARATIVES.",
				"       DBG-SEC SECTION.",
				"           USE FOR DEBUGGING ON WORK-PARA.",
				"       DBG-PARA.",
				"           DISPLAY \"DEBUG \" DEBUG-NAME(1:9).",
				"       END DECLARATIVES.",
				"       MAIN-SEC SECTION.",
				"       MAIN-PARA.",
				"           PERFORM WORK-PARA 2 TIMES.",
				"           STOP RUN.",
				"       WORK-PARA.",
				"           ADD 1 TO N.",
				"           DISPLAY \"WORK \" N.");
		for (String model : MODELS) {
			pcc(model, "-cv", "DBGP.cbl");
			assertEquals("DEBUG WORK-PARA\nWORK 1\nDEBUG WORK-PARA\nWORK 2\n", isrun("DBGP"), model);
		}
	}

	/**
	 * -ld lists every item with its level and size; -wu warns of the items of the source that
	 * nothing uses, not of those the compiler declares.
	 */
	@Test
	void dataMapAndUnusedItems() throws Exception {
		write("LDWU", "       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. LDWU.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-N PIC 9(3) VALUE 5.",
				"       01 WS-G.",
				"          05 WS-SUB PIC X(4).",
				"          05 WS-T PIC S9(5)V99 COMP-3 OCCURS 3.",
				"       01 WS-UNUSED PIC X(2).",
				"       PROCEDURE DIVISION.",
				"           MOVE \"AB\" TO WS-SUB.",
				"           DISPLAY WS-N WS-G.",
				"           STOP RUN.");
		for (String model : MODELS) {
			String msgs = pcc(model, "-ld", "-lf", "-wu", "LDWU.cbl");
			assertTrue(msgs.contains("--W: #58 Item not used: WS-T (LDWU.cbl, line 8)"), msgs);
			assertTrue(msgs.contains("--W: #58 Item not used: WS-UNUSED (LDWU.cbl, line 9)"), msgs);
			assertFalse(msgs.contains("RETURN-UNSIGNED") || msgs.contains("#59") || msgs.contains("WS-SUB"), msgs);
			String lst = read(dir.resolve("LDWU.list").toFile());
			for (String item : new String[] { "01 WS-N +3", "01 WS-G +16", "05 WS-SUB +4", "05 WS-T +4",
					"01 WS-UNUSED +2" })
				assertTrue(lst.matches("(?s).*Data map\n.*\\s" + item + "\n.*"), item + "\n" + lst);
		}
	}

	/** -help and -helpx say what the options do. */
	@Test
	void helpTextsSayWhatTheOptionsDo() throws Exception {
		String[] r = java("com.veltera.compiler.Pcc", "-helpx");
		for (String o : new String[] { "-dx +Generate extended debugging information \\(implies -d\\)",
				"-cax +SELECT \\.\\.\\. ASSIGN TO name: the name is an external file name.*",
				"-csl +SELECT \\.\\.\\. ASSIGN TO name: the name is the file name, not an item \\(OUT-NAME: OUT_NAME\\)",
				"-wlu +Warn about LINKAGE items missing from PROCEDURE DIVISION USING",
				"-st +Source in terminal format \\(indicator in column 1\\)",
				"-exec= +Handlers of EXEC statements, by name: html,\\.\\.\\." })
			assertTrue(r[1].matches("(?s).*\n +" + o + "\n.*"), o + "\n" + r[1]);
	}

	/**
	 * With -cv: USE FOR DEBUGGING ON ALL PROCEDURES runs before each paragraph and section, and
	 * a WRITE of a line sequential file runs its NOT INVALID KEY phrase.
	 */
	@Test
	void debuggingAllProceduresAndInvalidKeyOfASequentialWrite() throws Exception {
		write("DBGA", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. DBGA.",
				"       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.",
				"       SOURCE-COMPUTER. PC WITH DEBUGGING MODE.", "       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.", "           SELECT F ASSIGN TO \"dbga.txt\" ORGANIZATION LINE SEQUENTIAL.",
				"       DATA DIVISION.", "       FILE SECTION.", "       FD F.", "       01 R PIC X(4).",
				"       PROCEDURE DIVISION.", "       DECLARATIVES.", "       DBG-SEC SECTION.",
				"           USE FOR DEBUGGING ON ALL PROCEDURES.", "       DBG-PARA.",
				"           DISPLAY \"DEBUG \" DEBUG-NAME(1:9).", "       END DECLARATIVES.",
				"       MAIN-SEC SECTION.", "       MAIN-PARA.", "           OPEN OUTPUT F. MOVE \"ABCD\" TO R.",
				"           WRITE R INVALID KEY DISPLAY \"INVALID\"",
				"              NOT INVALID KEY DISPLAY \"WRITTEN\" END-WRITE.", "           CLOSE F.",
				"           STOP RUN.");
		for (String model : MODELS) {
			pcc(model, "-cv", "DBGA.cbl");
			assertEquals("DEBUG MAIN-SEC \nDEBUG MAIN-PARA\nWRITTEN\n", isrun("DBGA"), model);
		}
	}

	/** -sqlj: a FETCH through a cursor handle is written as a plain call (once a NullPointerException). */
	@Test
	void sqljFetchThroughACursorHandle() throws Exception {
		write("SQLJH", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. SQLJH.", "       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.", "           EXEC SQL INCLUDE SQLCA END-EXEC.",
				"       01 H-ID PIC 9(4).", "       01 H-CH USAGE HANDLE.", "       PROCEDURE DIVISION.",
				"           EXEC SQL FETCH :H-CH INTO :H-ID END-EXEC.", "           STOP RUN.");
		String[] r = java(CompilerJobsTest.LicensedPcc.class.getName(), "-sqlj", "SQLJH.cbl");
		assertFalse(r[2].contains("Exception"), r[2]);
		assertTrue(Files.readString(dir.resolve("SQLJH.sqlj")).contains("Esql.FETCH_INTO("), r[2]);
	}
}
