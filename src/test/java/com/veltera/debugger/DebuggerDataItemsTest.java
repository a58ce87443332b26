package com.veltera.debugger;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

/**
 * The data items the debugger finds by name where the program stopped: qualified names,
 * subscripts and their bounds, hexadecimal values, in both memory models.
 */
class DebuggerDataItemsTest {

	@TempDir
	Path dir;

	/** In the debugger's process: the commands through the invoker, each answer on a line. */
	public static class Commands {
		public static void main(String[] args) throws Exception {
			DebuggerInvoker inv = new DebuggerInvoker(Debugger.start(args[0]));
			for (int i = 1; i < args.length; i++)
				System.out.println(inv.processCommand(args[i]).getMessage());
			System.exit(0);
		}
	}

	private String java(String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(dir + File.pathSeparator + System.getProperty("java.class.path"));
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		File out = dir.resolve("out.txt").toFile();
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out)
				.start();
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly();
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
	}

	@Test
	void qualifiedSubscriptedAndHexadecimalItems() throws Exception {
		Files.write(dir.resolve("TAB.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. TAB.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 G1.",
				"          05 ITEM       PIC X(3) VALUE \"ONE\".",
				"       01 G2.",
				"          05 ITEM       PIC X(3) VALUE \"TWO\".",
				"       01 WS-TAB.",
				"          05 WS-EL      PIC 9(2) OCCURS 3 TIMES.",
				"       01 WS-N          PIC S9(3)V9 COMP-3 VALUE -12.5.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           MOVE 7 TO WS-EL (2).",
				"           DISPLAY WS-EL (2) \" \" ITEM OF G2 \" \" WS-N.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		// the default memory model, and -xms (types_n)
		for (String model : new String[] { "-d", "-xms" }) {
			Files.deleteIfExists(dir.resolve("TAB.class"));
			String compileOut = java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", "-d", model, "TAB.cbl");
			assertTrue(Files.exists(dir.resolve("TAB.class")), compileOut);
			String out = java(Commands.class.getName(), "TAB", "break 15", "run", "display WS-EL(2)",
					"display ITEM", "display ITEM IN G2", "display WS-EL", "display WS-EL(4)",
					"display -x WS-N", "let -x WS-N = 00321D", "let ITEM OF G2 = XY", "continue");
			assertEquals("+ set breakpoint at line 15\n"
					+ "+ hit breakpoint at line 15\n"
					+ "WS-EL(2) = 07\n"
					+ "- Error: ambiguous identifier ITEM\n"
					+ "ITEM OF G2 = TWO\n"
					+ "- Error: subscript required WS-EL\n"
					+ "- Error: index out of bounds WS-EL(4)\n"
					+ "WS-N = 00125D\n"
					+ "WS-N = -032.1\n"
					+ "ITEM OF G2 = XY \n"
					+ "07 XY  -032.1\n"
					+ "+ program finished, exit code 0\n", out, model);
		}
	}

	/** A contained program (no debugging information of its own) with a copy member's paragraph; a subscript / 0. */
	@Test
	void containedProgramAndASubscriptDividedByZero() throws Exception {
		Files.write(dir.resolve("NCOPY.cpy"), Arrays.asList("       CP-PARA.", "           DISPLAY \"IN COPY\"."),
				StandardCharsets.UTF_8);
		Files.write(dir.resolve("NEST.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. NEST.", "       PROCEDURE DIVISION.", "       MAIN-PARA.",
				"           CALL \"INNER\".", "           STOP RUN.", "       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. INNER.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 WS-Z       PIC 9 VALUE 0.", "       01 WS-TAB     VALUE \"12\".",
				"          05 WS-EL   PIC 9 OCCURS 2.", "       PROCEDURE DIVISION.", "       IN-PARA.",
				"           DISPLAY \"INNER\".", "           PERFORM CP-PARA.", "           GOBACK.",
				"           COPY \"NCOPY.cpy\".", "       END PROGRAM INNER.", "       END PROGRAM NEST."),
				StandardCharsets.UTF_8);
		String compileOut = java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", "-d", "NEST.cbl");
		assertTrue(Files.exists(dir.resolve("NEST.class")), compileOut);
		String out = java(Commands.class.getName(), "NEST", "break 16", "run", "to 17", "display WS-EL(4 / WS-Z)",
				"display WS-EL(4 / 2)", "continue");
		assertEquals("+ set breakpoint at line 16\n+ hit breakpoint at line 16\nINNER\n+ line 17\n"
				+ "- evaluation error /\nWS-EL(4 / 2) = 2\nIN COPY\n+ program finished, exit code 0\n", out);
	}
}
