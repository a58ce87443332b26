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
		display = ":23";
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
			// the debugger's settings are saved in the user's home: here, the test's folder
			System.setProperty("user.home", new File(".").getAbsolutePath());
			GraphDebugger.main(new String[] { args[0] });
			GraphDebugger g = null;
			for (Frame f : Frame.getFrames())
				if (f instanceof GraphDebugger)
					g = (GraphDebugger) f;
			final GraphDebugger gd = g;
			for (int i = 1; i < args.length; i++) {
				final String c = args[i];
				if (c.startsWith("@watch ")) {
					watch(gd, c.substring(7));
					continue;
				}
				if (c.equals("@font")) {
					SwingUtilities.invokeAndWait(() -> System.out.println("FONT "
							+ find(find(gd, DebugPanel.class), javax.swing.JList.class).getFont().getSize()));
					continue;
				}
				if (c.equals("@?")) {
					// where the source view is: the file shown and the line marked
					SwingUtilities.invokeAndWait(() -> {
						DebugPanel p = find(gd, DebugPanel.class);
						CobolRef at = p.getFile().toCobolLine(p.getCurrentLine() - 1);
						System.out.println("SOURCE " + p.getFile().getFilename() + " AT " + at.filename() + " " + at.lineNo());
					});
					continue;
				}
				if (c.startsWith("@select ")) {
					// the row of that line of the listing selected, as by a click
					SwingUtilities.invokeAndWait(() -> find(find(gd, DebugPanel.class), javax.swing.JList.class)
							.setSelectedIndex(Integer.parseInt(c.substring(8)) - 1));
					continue;
				}
				if (c.startsWith("@key ")) {
					// "@key MODIFIERS KEYCODE" pressed at the prompt
					String[] k = c.substring(5).split(" ");
					SwingUtilities.invokeAndWait(() -> gd.getCommandField().dispatchEvent(new java.awt.event.KeyEvent(
							gd.getCommandField(), java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
							Integer.parseInt(k[0]), Integer.parseInt(k[1]), java.awt.event.KeyEvent.CHAR_UNDEFINED)));
					long end = System.currentTimeMillis() + 30000;
					while (gd.isProcessing() && System.currentTimeMillis() < end)
						Thread.sleep(20);
					continue;
				}
				if (c.startsWith("@monitors ")) {
					monitors(gd, c.substring(10).split("\\|"));
					continue;
				}
				if (c.startsWith("@")) {
					dialog(gd, c.substring(1).split("\\|"));
					continue;
				}
				SwingUtilities.invokeAndWait(() -> gd.setTextCommand(c));
				long end = System.currentTimeMillis() + 30000;
				while (gd.isProcessing() && System.currentTimeMillis() < end)
					Thread.sleep(20);
			}
			if (System.getProperty("shot") != null)
				javax.imageio.ImageIO.write(new java.awt.Robot().createScreenCapture(gd.getBounds()), "png",
						new File(System.getProperty("shot")));
			SwingUtilities.invokeAndWait(() -> {
				System.out.println("SHOWING " + gd.isShowing());
				System.out.println("SOURCE LINES " + find(gd, DebugPanel.class).getLineCount());
				System.out.println("ANSWERS");
				System.out.print(find(gd, javax.swing.JTextPane.class).getText());
			});
			System.out.flush();
			System.exit(0);
		}

		/**
		 * "@Menu|Item|field text|...|Button": opens the dialog from the window's menu, types the
		 * texts into its text fields in order ("#x" selects the row x of its tree or list, "=x"
		 * the item x of its combo box, "+x" checks the box or radio button x), presses the button and prints
		 * what a message box then says.
		 */
		private static void dialog(GraphDebugger gd, String[] a) throws Exception {
			SwingUtilities.invokeLater(() -> {
				for (int m = 0; m < gd.getJMenuBar().getMenuCount(); m++)
					if (gd.getJMenuBar().getMenu(m).getText().equals(a[0]))
						for (Component i : gd.getJMenuBar().getMenu(m).getMenuComponents())
							if (i instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) i).getText().equals(a[1]))
								((javax.swing.JMenuItem) i).doClick();
			});
			java.awt.Window d = window(gd, null);
			SwingUtilities.invokeAndWait(() -> {
				List<javax.swing.JTextField> fields = new ArrayList<javax.swing.JTextField>();
				all(d, javax.swing.JTextField.class, fields);
				List<javax.swing.JTree> trees = new ArrayList<javax.swing.JTree>();
				all(d, javax.swing.JTree.class, trees);
				List<javax.swing.JList> lists = new ArrayList<javax.swing.JList>();
				all(d, javax.swing.JList.class, lists);
				List<javax.swing.JComboBox> combos = new ArrayList<javax.swing.JComboBox>();
				all(d, javax.swing.JComboBox.class, combos);
				for (int i = 2, f = 0; i < a.length - 1; i++) {
					if (a[i].startsWith("+")) {
						List<javax.swing.JToggleButton> boxes = new ArrayList<javax.swing.JToggleButton>();
						all(d, javax.swing.JToggleButton.class, boxes);
						for (javax.swing.JToggleButton b : boxes)
							if (b.getText().equals(a[i].substring(1)))
								b.setSelected(true);
					} else if (a[i].startsWith("=")) {
						combos.get(0).setSelectedItem(a[i].substring(1));
					} else if (a[i].startsWith("#")) {
						for (javax.swing.JTree t : trees)
							for (int r = 0; r < t.getRowCount(); r++)
								if (t.getPathForRow(r).getLastPathComponent().toString().equals(a[i].substring(1)))
									t.setSelectionRow(r);
						for (javax.swing.JList l : lists)
							for (int r = 0; r < l.getModel().getSize(); r++)
								if (String.valueOf(l.getModel().getElementAt(r)).equals(a[i].substring(1)))
									l.setSelectedIndex(r);
					} else {
						fields.get(f++).setText(a[i]);
					}
				}
				List<javax.swing.JButton> buttons = new ArrayList<javax.swing.JButton>();
				all(d, javax.swing.JButton.class, buttons);
				for (javax.swing.JButton b : buttons)
					if (b.getText().equals(a[a.length - 1]))
						SwingUtilities.invokeLater(b::doClick);
			});
			Thread.sleep(500);
			java.awt.Window box = window(gd, d);
			if (box != null) {
				List<javax.swing.JLabel> l = new ArrayList<javax.swing.JLabel>();
				all(box, javax.swing.JLabel.class, l);
				for (javax.swing.JLabel x : l)
					if (x.getText() != null && x.getText().length() > 0)
						System.out.println("MESSAGE " + x.getText());
				SwingUtilities.invokeAndWait(box::dispose);
			}
			long end = System.currentTimeMillis() + 30000;
			while (gd.isProcessing() && System.currentTimeMillis() < end)
				Thread.sleep(20);
		}

		/**
		 * The quick watch (opened from the menu when it is not open): refreshes the item named
		 * ("ITEM|PROGRAM": of that program, in its Method/Program field) and prints its table, name,
		 * offset, length and value of each row.
		 */
		private static void watch(GraphDebugger gd, String item) throws Exception {
			java.awt.Window w = window(gd, null);
			if (w == null || !(w instanceof javax.swing.JDialog)
					|| !"Quick watch".equals(((javax.swing.JDialog) w).getTitle())) {
				SwingUtilities.invokeLater(() -> {
					for (Component i : gd.getJMenuBar().getMenu(1).getMenuComponents())
						if (i instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) i).getText().equals("Quick watch..."))
							((javax.swing.JMenuItem) i).doClick();
				});
				w = window(gd, null);
			}
			final java.awt.Window d = w;
			SwingUtilities.invokeAndWait(() -> {
				javax.swing.JComboBox<?> name = find(d, javax.swing.JComboBox.class);
				name.getEditor().setItem(item.split("\\|")[0]);
				List<javax.swing.JTextField> fields = new ArrayList<javax.swing.JTextField>();
				all(d, javax.swing.JTextField.class, fields);
				fields.remove(name.getEditor().getEditorComponent());
				fields.get(0).setText(item.indexOf('|') > 0 ? item.substring(item.indexOf('|') + 1) : "");
				List<javax.swing.JButton> buttons = new ArrayList<javax.swing.JButton>();
				all(d, javax.swing.JButton.class, buttons);
				for (javax.swing.JButton b : buttons)
					if (b.getText().equals("Refresh"))
						b.doClick();
			});
			Thread.sleep(300);
			long end = System.currentTimeMillis() + 30000;
			while (gd.isProcessing() && System.currentTimeMillis() < end)
				Thread.sleep(20);
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				javax.swing.JTable t = find(d, javax.swing.JTable.class);
				for (int r = 0; r < t.getRowCount(); r++)
					System.out.println("WATCH " + t.getValueAt(r, 0) + " | " + t.getValueAt(r, 1) + " | "
							+ t.getValueAt(r, 2) + " | " + t.getValueAt(r, 3));
			});
		}

		/**
		 * "@monitors NAME|true": ticks (or with false clears) the check box of the monitor NAME in
		 * the Monitors list, as the user does to enable or disable it, and waits for its command.
		 */
		private static void monitors(GraphDebugger gd, String[] a) throws Exception {
			SwingUtilities.invokeAndWait(() -> {
				javax.swing.JTabbedPane tabs = find(gd, javax.swing.JTabbedPane.class);
				javax.swing.JTable t = (javax.swing.JTable) ((javax.swing.JScrollPane) tabs
						.getComponentAt(tabs.indexOfTab("Monitors"))).getViewport().getView();
				for (int r = 0; r < t.getRowCount(); r++)
					if (a[0].equals(t.getValueAt(r, 1)))
						t.setValueAt(Boolean.valueOf(a[1]), r, 0);
			});
			long end = System.currentTimeMillis() + 30000;
			while (gd.isProcessing() && System.currentTimeMillis() < end)
				Thread.sleep(20);
		}

		/** A window shown over the debugger's, other than not; null when none comes. */
		private static java.awt.Window window(GraphDebugger gd, java.awt.Window not) throws Exception {
			for (int n = 0; n < 50; n++, Thread.sleep(100))
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w != gd && w != not && w.isShowing())
						return w;
			return null;
		}

		private static <T> void all(Container c, Class<T> type, List<T> out) {
			for (Component x : c.getComponents()) {
				if (type.isInstance(x))
					out.add(type.cast(x));
				if (x instanceof Container)
					all((Container) x, type, out);
			}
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

	private static final String[] MAIN = {
			"       IDENTIFICATION DIVISION.",
			"       PROGRAM-ID. MAINP.",
			"       DATA DIVISION.",
			"       WORKING-STORAGE SECTION.",
			"       01 WS-NUM     PIC 9(4) VALUE 10.",
			"       01 WS-TAB.",
			"          05 T-EL    PIC X(3) OCCURS 3.",
			"       PROCEDURE DIVISION.",
			"       MAIN-PARA.",
			"           MOVE \"AAA\" TO T-EL(1).",
			"           MOVE \"BBB\" TO T-EL(2).",
			"           ADD 1 TO WS-NUM.",
			"           COPY \"PDCOPY.cpy\".",
			"           CALL \"SUBP\" USING WS-NUM.",
			"           DISPLAY \"NUM=\" WS-NUM.",
			"           STOP RUN." };

	/** The program MAINP with its copy member and the program SUBP it calls, compiled with option. */
	private void compileCall(String option) throws Exception {
		Files.write(dir.resolve("MAINP.cbl"), Arrays.asList(MAIN), StandardCharsets.UTF_8);
		Files.write(dir.resolve("PDCOPY.cpy"), Arrays.asList("           ADD 2 TO WS-NUM."), StandardCharsets.UTF_8);
		Files.write(dir.resolve("SUBP.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SUBP.", "       DATA DIVISION.", "       LINKAGE SECTION.",
				"       01 L-NUM      PIC 9(4).", "       PROCEDURE DIVISION USING L-NUM.", "       SUB-PARA.",
				"           ADD 100 TO L-NUM.", "           GOBACK."), StandardCharsets.UTF_8);
		for (String p : new String[] { "MAINP.cbl", "SUBP.cbl" }) {
			String out = java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", option, p);
			assertTrue(Files.exists(dir.resolve(p.replace(".cbl", ".class"))), out);
		}
	}

	@Test
	void monitorTraceSessionListFindStackAndRestartCommands() throws Exception {
		compileCall("-d");
		String out = java(Drive.class.getName(), "MAINP", "monitor -e WS-NUM", "tron 3 trace.log", "b0 SUBP",
				"m0 doIt", "writesession s.ses", "clear -a", "readsession s.ses", "run", "troff", "continue",
				"display T-EL(1 + 1)", "offset T-EL(2)", "list 11,12", "ft ADD", "f", "w@", "continue", "infostack",
				"up", "display WS-NUM", "down", "display L-NUM", "memory", "env HOME", "restart", "continue");
		assertTrue(out.contains("> readsession s.ses\n+ session read from s.ses\n"
				+ "+ set breakpoint at the first line of program SUBP\n+ set breakpoint at the first line of method doIt\n"
				+ "+ add monitor on WS-NUM\n"
				+ "> run\n+ changed variables: WS-NUM = 0011\n> troff\n+ stop tracing\n"
				+ "> continue\n+ changed variables: WS-NUM = 0013\n"
				+ "> display T-EL(1 + 1)\nT-EL(1 + 1) = BBB\n> offset T-EL(2)\noffset of T-EL(2) = 3\n"
				+ "> list 11,12\n   11              MOVE \"BBB\" TO T-EL(2).\n   12              ADD 1 TO WS-NUM.\n"
				+ "> ft ADD\n   12             ADD 1 TO WS-NUM.\n> f\n- unexpected error \"ADD\" not found\n"
				+ "> w@\n   14             CALL \"SUBP\" USING WS-NUM.\n"
				+ "> continue\n+ set breakpoint at the first line of program SUBP\n"
				+ "> infostack\n=> SUBP SUB-PARA line 7 SUBP.cbl\n   MAINP MAIN-PARA line 14 MAINP.cbl\n"
				+ "> up\n+ program MAINP line 14\n> display WS-NUM\nWS-NUM = 0013\n"
				+ "> down\n+ program SUBP line 7\n> display L-NUM\nL-NUM = 0013\n> memory\n+ total memory "), out);
		assertTrue(out.contains("> restart\n+ changed variables: WS-NUM = 0011\n"
				+ "> continue\n+ changed variables: WS-NUM = 0013\n"), out);
		assertTrue(Files.readAllLines(dir.resolve("trace.log")).contains("trace: paragraph MAIN-PARA"), out);
	}

	@Test
	void calledProgramAndCopyMember() throws Exception {
		compileCall("-d");
		String out = java(Drive.class.getName(), "MAINP", "break 1 PDCOPY.cpy", "break SUB-PARA SUBP.cbl", "run",
				"@?", "continue", "@?", "up", "@?", "continue");
		assertTrue(out.startsWith("SOURCE MAINP.cbl AT PDCOPY.cpy 1\nSOURCE SUBP.cbl AT SUBP.cbl 7\n"
				+ "SOURCE MAINP.cbl AT MAINP.cbl 14\nNUM=0113\n"), out);
		out = java(Drive.class.getName(), "MAINP", "break 8 SUBP.cbl", "run", "display L-NUM", "up",
				"display WS-NUM", "continue", "run");
		assertTrue(out.contains("> run\n+ hit breakpoint at line 8\n> display L-NUM\nL-NUM = 0013\n"
				+ "> up\n+ program MAINP line 14\n> display WS-NUM\nWS-NUM = 0013\n"
				+ "> continue\n+ program finished, exit code 0\n> run\n+ hit breakpoint at line 8\n"), out);
	}

	@Test
	void itemOfAProgramOfTheCallStack() throws Exception {
		compileCall("-d");
		String out = java(Drive.class.getName(), "MAINP", "break SUB-PARA SUBP.cbl", "run", "display -c MAINP T-EL(2)",
				"let -c MAINP T-EL(2) = XYZ", "display -c NOPE T-EL(2)", "display -c MAINP WS-NUM property TITLE",
				"@Debug|Monitor...|+Enabled|WS-NUM|MAINP|||OK", "monitor -c MAINP WS-NUM property TITLE",
				"@Debug|Monitor...|+Enabled|+Hexadecimal|WS-NUM|MAINP|||OK", "@monitors WS-NUM|false",
				"@monitors WS-NUM|true", "writesession s.ses", "unmonitor -a", "readsession s.ses", "continue",
				"@watch T-EL(2)|MAINP");
		assertTrue(out.startsWith("WATCH T-EL(2) | 0 | 3 | XYZ\n"), out);
		assertTrue(out.contains("> display -c MAINP T-EL(2)\nT-EL(2) = BBB\n> let -c MAINP T-EL(2) = XYZ\nT-EL(2) = XYZ\n"
				+ "> display -c NOPE T-EL(2)\n- no such program NOPE\n"
				+ "> display -c MAINP WS-NUM property TITLE\n- invalid handle WS-NUM\n"
				+ "> monitor -e -c MAINP WS-NUM when always \n+ add monitor on WS-NUM\n"
				+ "> monitor -c MAINP WS-NUM property TITLE\n- invalid handle WS-NUM\n"
				+ "> monitor -e -c MAINP -x WS-NUM when always \n+ add monitor on WS-NUM\n"
				+ "> monitor -d -c MAINP -x WS-NUM\n+ add monitor on WS-NUM\n> monitor -e -c MAINP -x WS-NUM\n+ add monitor on WS-NUM\n"
				+ "> writesession s.ses\n+ session saved in s.ses\n> unmonitor -a\n"), out);
		assertTrue(out.contains("> readsession s.ses\n+ session read from s.ses\n+ set breakpoint in paragraph SUB-PARA\n"
				+ "+ add monitor on WS-NUM\n> continue\n+ changed variables: WS-NUM = 30313133\n"
				+ "> display -tree -c MAINP T-EL(2)\nT-EL(2) = XYZ\n"), out);
	}

	@Test
	void dxCompilesAndRunsUnderTheDebugger() throws Exception {
		compileCall("-dx");
		String out = java(Drive.class.getName(), "MAINP", "break MAIN-PARA", "run", "next", "continue");
		assertTrue(out.contains("> run\n+ hit breakpoint in paragraph MAIN-PARA\n> next\n+ line 10\n"
				+ "> continue\n+ program finished, exit code 0\n"), out);
	}

	@Test
	void jumpInADxProgram() throws Exception {
		String out = java(Drive.class.getName(), "HELLO", "break 10", "run", "jump 15", "continue");
		assertTrue(out.contains("> jump 15\n- JUMP command not supported for this program. Please recompile with -dx option\n"), out);
		Files.write(dir.resolve("JUMPS.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. JUMPS.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 WS-NUM     PIC 9(4) VALUE 10.", "       PROCEDURE DIVISION.", "       MAIN-PARA.",
				"           DISPLAY \"ONE\".", "           ADD 1 TO WS-NUM.", "           DISPLAY \"THREE \" WS-NUM.",
				"           IF WS-NUM > 5", "              DISPLAY \"BIG\"", "           END-IF.",
				"           PERFORM SHOW-PARA.", "           DISPLAY \"END \" WS-NUM.", "           STOP RUN.",
				"       SHOW-PARA.", "           DISPLAY \"S1\".", "           ADD 100 TO WS-NUM.",
				"           DISPLAY \"S3 \" WS-NUM."), StandardCharsets.UTF_8);
		out = java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", "-dx", "JUMPS.cbl");
		// stopped at the first statement, each run jumps: to the third (ONE and ADD skipped), to the second
		// statement of SHOW-PARA, as GO TO (the program ends after it), to SHOW-PARA, and by the dialog to line 20
		out = java(Drive.class.getName(), "JUMPS", "break 8", "run", "jump 12", "jump 10", "continue", "run", "jump 19",
				"continue", "run", "@Debug|Jump to...|+Jump to Paragraph|=SHOW-PARA|Jump To", "continue", "run",
				"@Debug|Jump to...|20|Jump To", "continue");
		assertEquals("THREE 0010\nBIG\nS1\nS3 0110\nEND 0110\nS3 0110\nS1\nS3 0110\nS3 0010\n",
				out.substring(0, out.indexOf("SHOWING")), out);
		assertTrue(out.contains("> run\n+ hit breakpoint at line 8\n"
				+ "> jump 12\n+ Warning: cannot jump to a line inside a block 12\n> jump 10\n+ line 10\n"
				+ "> continue\n+ program finished, exit code 0\n> run\n+ hit breakpoint at line 8\n> jump 19\n+ line 19\n"
				+ "> continue\n+ program finished, exit code 0\n> run\n+ hit breakpoint at line 8\n"
				+ "> jump SHOW-PARA\n+ line 18\n> continue\n+ program finished, exit code 0\n> run\n+ hit breakpoint at line 8\n"
				+ "> jump 20 \"JUMPS.cbl\"\n+ line 20\n> continue\n+ program finished, exit code 0\n"), out);
	}

	@Test
	void quickWatchLeftOpenWhileTheProgramGoesOn() throws Exception {
		compileCall("-d");
		String out = java(Drive.class.getName(), "MAINP", "break 11", "break 12", "run", "@watch WS-TAB", "continue",
				"@watch WS-TAB");
		assertTrue(out.startsWith("WATCH WS-TAB | 0 | 9 | AAA      \nWATCH T-EL(1) | 0 | 3 | AAA\n"
				+ "WATCH T-EL(2) | 3 | 3 |    \nWATCH T-EL(3) | 6 | 3 |    \n"
				+ "WATCH WS-TAB | 0 | 9 | AAABBB   \nWATCH T-EL(1) | 0 | 3 | AAA\nWATCH T-EL(2) | 3 | 3 | BBB\n"), out);
		assertTrue(out.contains("> continue\n+ hit breakpoint at line 12\n") && !out.contains("Exception"), out);
	}

	/** A table of groups (a table in it): each occurrence holds its own children, offsets and values. */
	@Test
	void quickWatchOfATableOfGroups() throws Exception {
		Files.write(dir.resolve("STOCK.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. STOCK.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 WS-STOCK.", "          05 ST-ITEM OCCURS 3.", "             10 ST-CODE PIC X(3).",
				"             10 ST-QTY  PIC 9(3).", "             10 ST-FLAG PIC X OCCURS 2.",
				"       PROCEDURE DIVISION.", "       MAIN-PARA.",
				"           MOVE \"PEN017abINK040cdCAP003ef\" TO WS-STOCK.", "           STOP RUN."),
				StandardCharsets.UTF_8);
		String out = java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", "-d", "STOCK.cbl");
		assertTrue(Files.exists(dir.resolve("STOCK.class")), out);
		out = java(Drive.class.getName(), "STOCK", "break 13", "run", "@watch WS-STOCK", "@watch ST-ITEM(2)");
		assertTrue(out.contains("WATCH ST-ITEM(3) | 16 | 8 | CAP003ef\nWATCH ST-CODE | 16 | 3 | CAP\n"
				+ "WATCH ST-QTY | 19 | 3 | 003\nWATCH ST-FLAG(1) | 22 | 1 | e\nWATCH ST-FLAG(2) | 23 | 1 | f\n"
				+ "WATCH ST-ITEM(2) | 0 | 8 | INK040cd\nWATCH ST-CODE | 0 | 3 | INK\nWATCH ST-QTY | 3 | 3 | 040\n"), out);
	}

	/**
	 * clear of a missing paragraph answers and the commands go on; F9 runs to the line selected,
	 * outpar to the statement after the PERFORM, where the stack names the paragraph performing;
	 * (from:len) and let -x of items below level 01; F4, Shift+F7 and F7; in both memory models.
	 */
	@Test
	void outparStackItemsOfAGroupAndKeys() throws Exception {
		Files.write(dir.resolve("DBGM.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. DBGM.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 WS-GRP.", "          05 G-A      PIC X(3) VALUE \"ABC\".",
				"          05 G-B      PIC 9(3) VALUE 42.", "       01 WS-TAB.", "          05 T-EL     PIC 99 OCCURS 3.",
				"       01 WS-NUM      PIC 9(4) VALUE 10.", "       PROCEDURE DIVISION.", "       MAIN-PARA.",
				"           DISPLAY \"START\".", "           ADD 1 TO WS-NUM.", "           PERFORM FILL-PARA.",
				"           DISPLAY \"GRP=\" WS-GRP.", "           DISPLAY \"TAB=\" WS-TAB.",
				"           ADD 1 TO WS-NUM.", "           STOP RUN.", "       FILL-PARA.",
				"           MOVE 11 TO T-EL(1).", "           MOVE 22 TO T-EL(2).", "           MOVE 33 TO T-EL(3)."),
				StandardCharsets.UTF_8);
		for (String model : new String[] { "-d", "-xms" }) {
			Files.deleteIfExists(dir.resolve("DBGM.class"));
			String out = java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", "-d", model, "DBGM.cbl");
			assertTrue(Files.exists(dir.resolve("DBGM.class")), out);
			out = java(Drive.class.getName(), "DBGM", "clear NOPARA", "break 15", "run", "@select 22", "@key 0 120",
					"outpar", "infostack", "display G-B(2:2)", "display T-EL(3)(2:1)", "let -x G-B = 313233",
					"let -x T-EL(2) = 3738", "@watch WS-GRP", "@select 17", "@key 0 115", "@key 1 118", "@key 0 118",
					"continue");
			assertTrue(out.startsWith("START\nWATCH WS-GRP | 0 | 6 | ABC123\nWATCH G-A | 0 | 3 | ABC\n"
					+ "WATCH G-B | 3 | 3 | 123\nGRP=ABC123\nTAB=117833\n"), model + out);
			assertTrue(out.endsWith("ANSWERS\n> clear NOPARA\n- not found breakpoint in paragraph NOPARA\n"
					+ "> break 15\n+ set breakpoint at line 15\n> run\n+ hit breakpoint at line 15\n> to 22\n+ line 22\n"
					+ "> outpar\n+ line 16\n> infostack\n=> DBGM MAIN-PARA line 16 DBGM.cbl\n"
					+ "> display G-B(2:2)\nG-B(2:2) = 42\n> display T-EL(3)(2:1)\nT-EL(3)(2:1) = 3\n"
					+ "> let -x G-B = 313233\nG-B = 123\n> let -x T-EL(2) = 3738\nT-EL(2) = 78\n"
					+ "> display -tree WS-GRP\nWS-GRP = ABC123\n> break 17 \"DBGM.cbl\"\n+ set breakpoint at line 17\n"
					+ "> next\n+ line 17\n> step\n+ line 18\n> continue\n+ program finished, exit code 0\n"), model + out);
		}
	}

	@Test
	void mistakesAnswered() throws Exception {
		compileCall("-d");
		String out = java(Drive.class.getName(), "MAINP", "monitor WS-NOPE", "readsession nothere.ses",
				"@File|Connect...|localhost|12x|OK");
		assertTrue(out.contains("> monitor WS-NOPE\n- data-item not found WS-NOPE\n"
				+ "> readsession nothere.ses\n- no such file nothere.ses\n"), out);
		assertTrue(out.contains("MESSAGE Incorrect port number!\n"), out);
	}

	@Test
	void dialogsOfTheWindow() throws Exception {
		compileCall("-d");
		String out = java(Drive.class.getName(), "MAINP", "break 11", "run", "@Debug|Offset...|T-EL(2)||OK",
				"@Debug|List...|11|2|OK", "@watch WS-TAB", "let T-EL(2) = XYZ", "@watch WS-TAB");
		assertTrue(out.startsWith("WATCH WS-TAB | 0 | 9 | AAA      \nWATCH T-EL(1) | 0 | 3 | AAA\n"
				+ "WATCH T-EL(2) | 3 | 3 |    \nWATCH T-EL(3) | 6 | 3 |    \n"
				+ "WATCH WS-TAB | 0 | 9 | AAAXYZ   \nWATCH T-EL(1) | 0 | 3 | AAA\nWATCH T-EL(2) | 3 | 3 | XYZ\n"), out);
		assertTrue(out.contains("> offset T-EL(2)\noffset of T-EL(2) = 3\n"
				+ "> list 11 2\n   11=>            MOVE \"BBB\" TO T-EL(2).\n   12              ADD 1 TO WS-NUM.\n"), out);
		assertTrue(out.contains("> let T-EL(2) = XYZ\nT-EL(2) = XYZ\n> display -tree WS-TAB\nWS-TAB = AAAXYZ"), out);
		out = java(Drive.class.getName(), "MAINP", "@font", "@Settings|Fonts and colours...|#Source code|#20|Ok",
				"@font", "@Settings|Breakpoints...|=Disabled|Ok", "break 14", "@Settings|Breakpoints...|=Enabled|Ok", "break 12",
				"writesession b.ses", "run",
				"@Debug|Monitor...|+Enabled|WS-NUM||||OK", "@Debug|Trace...|3||OK", "continue", "troff");
		assertTrue(out.contains("> monitor -e WS-NUM when always \n+ add monitor on WS-NUM\n"
				+ "> tron 3\n+ start tracing\n"), out);
		assertTrue(out.startsWith("FONT 12\nFONT 20\ntrace: line 1 PDCOPY.cpy\n"), out);
		assertTrue(out.contains("> break 12\n+ set breakpoint at line 12\n> writesession b.ses\n+ session saved in b.ses\n"
				+ "> run\n+ hit breakpoint at line 12\n"), out);
		String ses = new String(Files.readAllBytes(dir.resolve("b.ses")), StandardCharsets.ISO_8859_1);
		assertTrue(ses.contains("=break -d  14 \"MAINP.cbl\"") && ses.contains("=break 12 \"MAINP.cbl\""), ses);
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
