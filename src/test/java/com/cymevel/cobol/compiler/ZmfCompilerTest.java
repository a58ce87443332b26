package com.cymevel.cobol.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cymevel.cobol.compiler.directives.DirectivesConstants;
import com.cymevel.cobol.exceptions.InvalidDirectiveException;

/**
 * Pcc -zmf: programs compiled by the second compiler and run, each in its own process as a user
 * runs them; and the directives and errors that stop a compilation.
 */
class ZmfCompilerTest {

	@TempDir
	Path dir;

	private String[] java(String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(dir + File.pathSeparator + System.getProperty("java.class.path"));
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		File out = dir.resolve("out.txt").toFile();
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out).start();
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly();
		return new String[] { String.valueOf(p.waitFor()),
				new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n") };
	}

	private String[] compile(String name, String... lines) throws Exception {
		Files.write(dir.resolve(name + ".cbl"), Arrays.asList(lines), StandardCharsets.UTF_8);
		return java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", "-zmf", name + ".cbl");
	}

	/**
	 * A preprocessor a PREPROCESS directive names: code lines go on in upper case.
	 */
	public static class UpperCasePreprocessor extends com.cymevel.cobol.preproc.CopyPreprocessor {
		public UpperCasePreprocessor(String filePath, Directives directives) throws java.io.IOException {
			super(filePath, directives);
		}

		@Override
		public com.cymevel.cobol.preproc.CachedCobolLine getLine() throws java.io.IOException {
			com.cymevel.cobol.preproc.CachedCobolLine line = super.getLine();
			if (line == null || line.getCobolLine().getType() != com.cymevel.cobol.preproc.CobolLine.BUFFER)
				return line;
			return new com.cymevel.cobol.preproc.CachedCobolLine(line.getSourceFile(), line.getSourceLine(),
					new com.cymevel.cobol.preproc.CobolLine(com.cymevel.cobol.preproc.CobolLine.BUFFER,
							line.getCobolLine().getText().toUpperCase()), line.getSourceColumn(), line.getRightDelimiter());
		}
	}

	@Test
	void compilesAndRunsSmallProgram() throws Exception {
		String[] r = compile("ZMF1",
				"000100 IDENTIFICATION DIVISION.                                         ZMF1",
				"000200 PROGRAM-ID. ZMF1.                                                ZMF1",
				"000300* sequence area and columns 73-80 are not code                   ZMF1",
				"000400 DATA DIVISION.",
				"000500 WORKING-STORAGE SECTION.",
				"       01 WS-NAME    PIC X(5) VALUE \"WORLD\".",
				"       01 WS-AMT     PIC S9(3)V99 VALUE 12.50.",
				"       01 WS-SMALL   PIC 99.",
				"       01 WS-R       PIC 9V99.",
				"       01 WS-I       PIC 9(2).",
				"       01 WS-TOT     PIC 9(4) VALUE 0.",
				"       01 WS-OUT     PIC ZZZ9.99-.",
				"       01 WS-REC.",
				"          05 WS-A    PIC X(3) VALUE \"ABC\".",
				"          05 WS-B    PIC 9(3) VALUE 42.",
				"       01 WS-TAB.",
				"          05 WS-SQ   PIC 99 OCCURS 4 TIMES.",
				"       01 WS-DATE    PIC X(8) VALUE \"20241231\".",
				"       01 WS-DATE-R REDEFINES WS-DATE.",
				"          05 WS-YYYY PIC 9(4).",
				"          05 WS-MMDD PIC 9(4).",
				"       01 WS-FLAG    PIC X VALUE \"N\".",
				"          88 FLAG-ON VALUE \"Y\".",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY \"HELLO \" WS-NAME.",
				"           COMPUTE WS-AMT = WS-AMT * 2 - 30.",
				"           MOVE WS-AMT TO WS-OUT.",
				"           DISPLAY WS-AMT \" [\" WS-OUT \"]\".",
				"           COMPUTE WS-SMALL = 123.",
				"           COMPUTE WS-R ROUNDED = 2 / 3.",
				"           DISPLAY WS-SMALL \" \" WS-R.",
				"           PERFORM ADD-PARA VARYING WS-I FROM 1 BY 1 UNTIL WS-I > 5.",
				"           IF WS-TOT > 10 AND NOT FLAG-ON",
				"              DISPLAY \"BIG \" WS-TOT",
				"           ELSE",
				"              DISPLAY \"SMALL\"",
				"           END-IF.",
				"           SET FLAG-ON TO TRUE.",
				"           PERFORM 3 TIMES",
				"              SUBTRACT 1 FROM WS-TOT",
				"           END-PERFORM.",
				"           DIVIDE WS-TOT BY 5 GIVING WS-I REMAINDER WS-SMALL.",
				"           MOVE \"XY\" TO WS-A.",
				"           DISPLAY WS-I \" \" WS-SMALL \" \" WS-REC.",
				"           PERFORM VARYING WS-I FROM 1 BY 1 UNTIL WS-I > 4",
				"              COMPUTE WS-SQ(WS-I) = WS-I * WS-I",
				"           END-PERFORM.",
				"           ADD 1 TO WS-YYYY.",
				"           DISPLAY WS-TAB \" \" WS-SQ(3) \" \" WS-DATE \" \" WS-MMDD.",
				"           IF FLAG-ON PERFORM LAST-PARA.",
				"           STOP RUN.",
				"       ADD-PARA.",
				"           ADD WS-I TO WS-TOT.",
				"       LAST-PARA.",
				"           DISPLAY \"DONE\".");
		assertEquals("0", r[0], r[1]);
		assertTrue(Files.exists(dir.resolve("ZMF1.class")), r[1]);

		String[] run = java("ZMF1");
		assertEquals("0", run[0], run[1]);
		assertEquals("HELLO WORLD\n"
				+ "-00500 [   5.00-]\n"
				+ "23 067\n"
				+ "BIG 0015\n"
				+ "02 02 XY 042\n"
				+ "01040916 09 20251231 1231\n"
				+ "DONE\n", run[1]);
	}

	/** The arithmetic statements take their END- terminators, in an IF and before a period. */
	@Test
	void arithmeticStatementsTakeTheirTerminators() throws Exception {
		String[] r = compile("ZMFEND",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. ZMFEND.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-N PIC 9(3) VALUE 10.",
				"       PROCEDURE DIVISION.",
				"           IF WS-N > 5",
				"              ADD 2 TO WS-N END-ADD",
				"              MULTIPLY 3 BY WS-N END-MULTIPLY",
				"           END-IF.",
				"           SUBTRACT 1 FROM WS-N END-SUBTRACT.",
				"           DIVIDE 5 INTO WS-N END-DIVIDE.",
				"           DISPLAY WS-N.",
				"           STOP RUN.");
		assertEquals("0", r[0], r[1]);
		String[] run = java("ZMFEND");
		assertEquals("007\n", run[1]);
	}

	@Test
	void rejectedDirectiveAndSyntaxErrorStopTheCompilation() throws Exception {
		String[] r = compile("BADDIR",
				"      $SET NOSUCHTHING",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. BADDIR.",
				"       PROCEDURE DIVISION.",
				"           DISPLAY \"X\".");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("BADDIR.cbl(1): error 0001: Unknown directive NOSUCHTHING"), r[1]);
		assertTrue(!Files.exists(dir.resolve("BADDIR.class")), r[1]);

		r = compile("BADSYN",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. BADSYN.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-A PIC 9.",
				"       PROCEDURE DIVISION.",
				"           MOVE 1 TO .",
				"           ADD 1 TO WS-B.");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("BADSYN.cbl(7): error 0002: Unexpected token: ."), r[1]);
		assertTrue(r[1].contains("BADSYN.cbl(8): error 0003: Undeclared data name: WS-B"), r[1]);
		assertTrue(!Files.exists(dir.resolve("BADSYN.class")), r[1]);

		r = compile("BADUSE",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. BADUSE.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-A PIC 9.",
				"       01 WS-E PIC ZZ**9.",
				"       PROCEDURE DIVISION USING WS-A.");
		assertTrue(r[1].contains("BADUSE.cbl(6): error 0008: Invalid picture string: ZZ**9"), r[1]);
		assertTrue(r[1].contains("BADUSE.cbl(7): error 0001: USING needs a level 01 or 77 item of the linkage section: WS-A"), r[1]);
	}

	@Test
	void directivesCheckTheirFormAndValues() throws Exception {
		Directives directives = new Directives();
		assertEquals(1, ((com.cymevel.cobol.compiler.directives.EBCCOLSEQ) directives
				.getDirective(DirectivesConstants.EBCCOLSEQ)).getType());
		assertTrue(directives.getDirective(DirectivesConstants.ECHO).isSet());

		// ECHOALL sets NOECHO with it
		directives.parse("ECHOALL");
		assertTrue(directives.getDirective(DirectivesConstants.ECHO).isNo());

		directives.parse("EBC-COL-SEQ(2) SOURCEFORMAT\"free\"");
		assertEquals(2, ((com.cymevel.cobol.compiler.directives.EBCCOLSEQ) directives
				.getDirective(DirectivesConstants.EBCCOLSEQ)).getType());
		assertEquals(SourceFormat.FREE, ((com.cymevel.cobol.compiler.directives.SOURCEFORMAT) directives
				.getDirective(DirectivesConstants.SOURCEFORMAT)).getFormat());

		assertThrows(InvalidDirectiveException.class, () -> directives.parse("EBCCOLSEQ\"3\""));
		assertThrows(InvalidDirectiveException.class, () -> directives.parse("NOEBCCOLSEQ"));
		assertThrows(InvalidDirectiveException.class, () -> directives.parse("ECHO\"1\""));
		assertThrows(InvalidDirectiveException.class, () -> directives.parse("SOURCEFORMAT\"ODD\""));
	}

	@Test
	void callPassesArgumentsByReferenceAndContentAndCancelResets() throws Exception {
		String[] r = compile("SUBP",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SUBP.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-CALLS  PIC 9 VALUE 0.",
				"       LOCAL-STORAGE SECTION.",
				"       01 LS-N      PIC 99 VALUE 10.",
				"       LINKAGE SECTION.",
				"       01 L-A       PIC 9(3).",
				"       01 L-B.",
				"          05 L-B1   PIC X(3).",
				"          05 L-B2   PIC X(3).",
				"       01 L-C       PIC 9(3).",
				"       PROCEDURE DIVISION USING L-A L-B L-C.",
				"           ADD 1 TO WS-CALLS LS-N.",
				"           ADD L-C TO L-A.",
				"           MOVE \"XYZ\" TO L-B2.",
				"           MOVE 99 TO L-C.",
				"           DISPLAY \"SUB \" WS-CALLS \" \" LS-N.",
				"           GOBACK.");
		assertEquals("0", r[0], r[1]);
		r = compile("MAINP",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MAINP.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-A      PIC 9(3) VALUE 5.",
				"       01 WS-B      PIC X(6) VALUE \"ABC\".",
				"       01 WS-C      PIC 9(3) VALUE 7.",
				"       01 WS-NAME   PIC X(8) VALUE \"subp\".",
				"       PROCEDURE DIVISION.",
				"           CALL \"SUBP\" USING WS-A BY REFERENCE WS-B BY CONTENT WS-C.",
				"           DISPLAY WS-A \" \" WS-B \" \" WS-C.",
				"           CALL WS-NAME USING WS-A WS-B WS-C END-CALL.",
				"           DISPLAY WS-A \" \" WS-B \" \" WS-C.",
				"           CANCEL WS-NAME.",
				"           CALL \"SUBP\" USING WS-A WS-B WS-C.",
				"           GOBACK.");
		assertEquals("0", r[0], r[1]);
		String[] run = java("MAINP");
		assertEquals("0", run[0], run[1]);
		assertEquals("SUB 1 11\n012 ABCXYZ 007\nSUB 2 11\n019 ABCXYZ 099\nSUB 1 11\n", run[1]);
	}

	@Test
	void directivesOfSetLinesAndCommandLine() throws Exception {
		String[] r = compile("DIRS",
				"      $SET ECHOALL LIST EBCCOLSEQ\"2\" SOURCEFORMAT\"FREE\"",
				"$SET PREPROCESS\"com.cymevel.cobol.compiler.ZmfCompilerTest$UpperCasePreprocessor\"",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. DIRS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-B PIC X VALUE \"A\".",
				"       01 WS-1 PIC X VALUE \"1\".",
				"       PROCEDURE DIVISION.",
				"           IF WS-B < WS-1 DISPLAY \"letters first\".",
				"           STOP RUN.");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("01 WS-1 PIC X VALUE \"1\".\n"), r[1]);
		String listing = new String(Files.readAllBytes(dir.resolve("DIRS.lst")), StandardCharsets.UTF_8);
		assertTrue(listing.contains("$SET ECHOALL") && listing.contains("IF WS-B < WS-1"), listing);
		assertEquals("LETTERS FIRST\n", java("DIRS")[1]);

		Files.write(dir.resolve("RW.cbl"), Arrays.asList(
				"      $SET ENTCOBOL",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. RW.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 HIGHLIGHT PIC X.",
				"       01 TALLY PIC 9.",
				"       PROCEDURE DIVISION.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		r = java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", "-zmf", "RW.cbl");
		assertNotEquals("0", r[0], r[1]);
		// ECHO shows the line above its message
		assertTrue(r[1].contains("       01 TALLY PIC 9.\nRW.cbl(7): error 0001: Reserved word used as a name: TALLY"), r[1]);
		assertTrue(!r[1].contains("HIGHLIGHT"), r[1]);
		r = java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", "-zmf", "-NOECHO", "RW.cbl");
		assertTrue(r[1].startsWith("Examplesoft") && !r[1].contains("PIC 9"), r[1]);
		r = java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", "-zmf", "-NOSUCH", "RW.cbl");
		assertTrue(r[1].contains("error 0005: Invalid directive: Unknown directive NOSUCH"), r[1]);
	}

	@Test
	void editedPicturesDeEditingAndBinaryStorage() throws Exception {
		String[] r = compile("EDT",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. EDT.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 E1   PIC $$$,$$9.99.",
				"       01 E2   PIC ***,**9.99CR.",
				"       01 E3   PIC 9(4)DB.",
				"       01 E4   PIC -----9.9.",
				"       01 E5   PIC XXBXX.",
				"       01 E6   PIC ZZZ9.99-.",
				"       01 N1   PIC S9(5)V99.",
				"       01 WS-BIN.",
				"          05 B1 PIC 9(4) COMP VALUE 8513.",
				"          05 B2 PIC S9(5) COMP-3 VALUE -41424.",
				"          05 B3 PIC 9(4) COMP-5 VALUE 8513.",
				"       01 WS-BYTES REDEFINES WS-BIN.",
				"          05 X1 PIC X(2).",
				"          05 FILLER PIC X(5).",
				"       PROCEDURE DIVISION.",
				"           MOVE 1234.5 TO E1. MOVE -1234.5 TO E2. MOVE -42 TO E3.",
				"           MOVE -12.3 TO E4. MOVE \"ABCD\" TO E5. MOVE 7 TO E6.",
				"           DISPLAY E1 \"|\" E2 \"|\" E3 \"|\" E4 \"|\" E5 \"|\" E6 \"|\".",
				"           MOVE 5 TO E1. MOVE 0 TO E2. MOVE 42 TO E3.",
				"           DISPLAY E1 \"|\" E2 \"|\" E3 \"|\".",
				"           MOVE E6 TO N1. DISPLAY N1.",
				"           MOVE E4 TO N1. DISPLAY N1.",
				"           DISPLAY WS-BYTES \"|\" B2.",
				"           MOVE \"#B\" TO X1. DISPLAY B1.",
				"           STOP RUN.");
		assertEquals("0", r[0], r[1]);
		String[] run = java("EDT");
		assertEquals("0", run[0], run[1]);
		assertEquals(" $1,234.50|**1,234.50CR|0042DB|   -12.3|AB CD|   7.00 |\n"
				+ "     $5.00|******0.00  |0042  |\n"
				+ "+0000700\n"
				+ "-0001230\n"
				+ "!AABMA!|-41424\n"
				+ "9026\n", run[1]);
	}

	@Test
	void callOfMissingProgramStopsTheRun() throws Exception {
		String[] r = compile("CALLER",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. CALLER.",
				"       PROCEDURE DIVISION.",
				"           CALL \"NOSUCH\".",
				"           DISPLAY \"AFTER\".",
				"           STOP RUN.");
		assertEquals("0", r[0], r[1]);
		String[] run = java("CALLER");
		assertNotEquals("0", run[0], run[1]);
		assertTrue(run[1].contains("Cobol program NOSUCH not found") && !run[1].contains("AFTER"), run[1]);
	}
}
