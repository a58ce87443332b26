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
}
