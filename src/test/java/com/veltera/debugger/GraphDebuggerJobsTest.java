package com.veltera.debugger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The graphical debugger as a user runs it: a program compiled with -d, GraphDebugger opened on
 * it under Xvfb, commands typed at its prompt.
 */
class GraphDebuggerJobsTest {

	private static final String[] SOURCE = {
			"       IDENTIFICATION DIVISION.",
			"       PROGRAM-ID. HELLO.",
			"       DATA DIVISION.",
			"       WORKING-STORAGE SECTION.",
			"       01 WS-NUM     PIC 9(4) VALUE 10.",
			"       01 WS-NAME    PIC X(5) VALUE \"WORLD\".",
			"       PROCEDURE DIVISION.",
			"       MAIN-PARA.",
			"           DISPLAY \"START\".",
			"           ADD 1 TO WS-NUM.",
			"           PERFORM SHOW-PARA.",
			"           DISPLAY \"NAME=\" WS-NAME.",
			"           STOP RUN.",
			"       SHOW-PARA.",
			"           DISPLAY \"NUM=\" WS-NUM." };

	private static Process xvfb;
	private static String display;

	@TempDir
	Path dir;

	@BeforeAll
	static void startXvfb() throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/Xvfb").canExecute(), "no Xvfb");
		int n = 90 + (int) (ProcessHandle.current().pid() % 100);
		display = ":" + n;
		xvfb = new ProcessBuilder("/usr/bin/Xvfb", display, "-screen", "0", "1024x768x24")
				.redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
		Thread.sleep(1500);
		Assumptions.assumeTrue(xvfb.isAlive(), "Xvfb did not start on " + display);
	}

	@AfterAll
	static void stopXvfb() {
		if (xvfb != null)
			xvfb.destroy();
	}

	/**
	 * In the debugger's process: opens GraphDebugger on the program, types each command and
	 * waits for its answer, then prints the number of source lines shown and the answers.
	 */
	public static class Drive {
		public static void main(String[] args) throws Exception {
			GraphDebugger.main(new String[] { args[0] });
			GraphDebugger g = null;
			for (Frame f : Frame.getFrames())
				if (f instanceof GraphDebugger)
					g = (GraphDebugger) f;
			final GraphDebugger gd = g;
			for (int i = 1; i < args.length; i++) {
				final String c = args[i];
				SwingUtilities.invokeAndWait(() -> gd.setTextCommand(c));
				long end = System.currentTimeMillis() + 30000;
				while (gd.isProcessing() && System.currentTimeMillis() < end)
					Thread.sleep(20);
			}
			SwingUtilities.invokeAndWait(() -> {
				System.out.println("SHOWING " + gd.isShowing());
				System.out.println("SOURCE LINES " + find(gd, DebugPanel.class).getLineCount());
				System.out.println("ANSWERS");
				System.out.print(find(gd, JTextArea.class).getText());
			});
			System.out.flush();
			System.exit(0);
		}

		private static <T> T find(Container c, Class<T> type) {
			for (Component x : c.getComponents()) {
				if (type.isInstance(x))
					return type.cast(x);
				if (x instanceof Container) {
					T t = find((Container) x, type);
					if (t != null)
						return t;
				}
			}
			return null;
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
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(out);
		pb.environment().put("DISPLAY", display);
		Process p = pb.start();
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly();
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
	}

	@BeforeEach
	void compile() throws Exception {
		Files.write(dir.resolve("HELLO.cbl"), Arrays.asList(SOURCE), StandardCharsets.UTF_8);
		String out = java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", "-d", "HELLO.cbl");
		assertTrue(Files.exists(dir.resolve("HELLO.class")), out);
	}

	@Test
	void opensOnTheProgramWithItsSource() throws Exception {
		String out = java(Drive.class.getName(), "HELLO");
		assertTrue(out.contains("SHOWING true\nSOURCE LINES " + SOURCE.length + "\n"), out);
	}

	@Test
	void breakpointDisplayLetStepAndContinue() throws Exception {
		String out = java(Drive.class.getName(), "HELLO", "break 11", "run", "display WS-NUM",
				"let WS-NUM = 42", "step", "continue");
		assertEquals("START\nNUM=0042\nNAME=WORLD\n", out.substring(0, out.indexOf("SHOWING")), out);
		assertTrue(out.endsWith("ANSWERS\n"
				+ "> break 11\n+ set breakpoint at line 11\n"
				+ "> run\n+ hit breakpoint at line 11\n"
				+ "> display WS-NUM\nWS-NUM = 0011\n"
				+ "> let WS-NUM = 42\nWS-NUM = 0042\n"
				+ "> step\n+ line 15\n"
				+ "> continue\n+ program finished, exit code 0\n"), out);
	}

	@Test
	void wrongArgumentsAnswerAndTheSessionGoesOn() throws Exception {
		String out = java(Drive.class.getName(), "HELLO", "break 99", "break 10", "run",
				"display WS-NOPE", "display WS-NUM", "continue");
		assertTrue(out.endsWith("ANSWERS\n"
				+ "> break 99\n- no verb at line 99\n"
				+ "> break 10\n+ set breakpoint at line 10\n"
				+ "> run\n+ hit breakpoint at line 10\n"
				+ "> display WS-NOPE\n- data-item not found WS-NOPE\n"
				+ "> display WS-NUM\nWS-NUM = 0010\n"
				+ "> continue\n+ program finished, exit code 0\n"), out);
	}
}
