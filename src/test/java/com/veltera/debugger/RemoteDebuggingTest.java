package com.veltera.debugger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Remote debugging as a user does it: a program compiled with -d runs in a process of its own
 * with a debug port set (or on the application server for a thin client in debug mode), and the
 * graphical debugger of another process connects to it.
 */
class RemoteDebuggingTest {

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
	private static final String DISPLAY = ":30";
	private static int nextPort = 29000 + (int) (ProcessHandle.current().pid() % 50) * 10;

	@TempDir
	Path dir;

	private final List<Process> started = new ArrayList<Process>();

	@BeforeAll
	static void startXvfb() throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/Xvfb").canExecute(), "no Xvfb");
		xvfb = new ProcessBuilder("/usr/bin/Xvfb", DISPLAY, "-screen", "0", "1024x768x24").redirectErrorStream(true)
				.redirectOutput(new File("/dev/null")).start();
		Thread.sleep(1500);
		Assumptions.assumeTrue(xvfb.isAlive(), "Xvfb did not start on " + DISPLAY);
	}

	@AfterAll
	static void stopXvfb() {
		if (xvfb != null)
			xvfb.destroy();
	}

	@org.junit.jupiter.api.AfterEach
	void stopAll() {
		for (Process p : started)
			p.destroyForcibly();
	}

	/**
	 * The debugger's process: GraphDebugger opened without a program (or found among the windows
	 * of the thin client), each argument a command typed at its prompt, "@Menu|Item|texts...|Button"
	 * a dialog of its menu, or "!" to print the answers so far (they are printed at the end too).
	 */
	public static class Drive {
		public static void main(String[] args) throws Exception {
			GraphDebugger.main(new String[0]);
			drive(args);
			System.exit(0);
		}

		static void drive(String[] args) throws Exception {
			GraphDebugger g = null;
			while (g == null || !g.isShowing()) {
				Thread.sleep(100);
				for (Frame f : Frame.getFrames())
					if (f instanceof GraphDebugger)
						g = (GraphDebugger) f;
			}
			final GraphDebugger gd = g;
			waitIdle(gd);
			for (String c : args) {
				if (c.equals("!"))
					answers(gd);
				else if (c.startsWith("@"))
					dialog(gd, c.substring(1).split("\\|"));
				else
					SwingUtilities.invokeAndWait(() -> gd.setTextCommand(c));
				waitIdle(gd);
			}
			answers(gd);
		}

		private static void answers(GraphDebugger gd) throws Exception {
			SwingUtilities.invokeAndWait(() -> {
				System.out.println("SOURCE LINES " + find(gd, DebugPanel.class).getLineCount() + " AT "
						+ find(gd, DebugPanel.class).getCurrentLine());
				System.out.println("ANSWERS");
				System.out.print(find(gd, JTextPane.class).getText());
			});
			System.out.flush();
		}

		private static void waitIdle(GraphDebugger gd) throws Exception {
			long end = System.currentTimeMillis() + 60000;
			do
				Thread.sleep(100);
			while (gd.isProcessing() && System.currentTimeMillis() < end);
		}

		private static void dialog(GraphDebugger gd, String[] a) throws Exception {
			SwingUtilities.invokeLater(() -> {
				for (int m = 0; m < gd.getJMenuBar().getMenuCount(); m++)
					if (gd.getJMenuBar().getMenu(m).getText().equals(a[0]))
						for (Component i : gd.getJMenuBar().getMenu(m).getMenuComponents())
							if (i instanceof JMenuItem && ((JMenuItem) i).getText().equals(a[1]))
								((JMenuItem) i).doClick();
			});
			Window d = window(gd, null);
			SwingUtilities.invokeAndWait(() -> {
				List<JTextField> fields = new ArrayList<JTextField>();
				all(d, JTextField.class, fields);
				for (int i = 2; i < a.length - 1; i++)
					fields.get(i - 2).setText(a[i]);
				List<AbstractButton> buttons = new ArrayList<AbstractButton>();
				all(d, AbstractButton.class, buttons);
				for (AbstractButton b : buttons)
					if (a[a.length - 1].equals(b.getText()))
						SwingUtilities.invokeLater(b::doClick);
			});
			Thread.sleep(500);
			Window box = window(gd, d);
			if (box != null) {
				List<JLabel> l = new ArrayList<JLabel>();
				all(box, JLabel.class, l);
				for (JLabel x : l)
					if (x.getText() != null && x.getText().length() > 0)
						System.out.println("MESSAGE " + x.getText());
				SwingUtilities.invokeAndWait(box::dispose);
			}
			// the dialog stays after its message: the user closes it
			List<AbstractButton> close = new ArrayList<AbstractButton>();
			all(d, AbstractButton.class, close);
			for (AbstractButton b : close)
				if (d.isShowing() && "Close".equals(b.getText()))
					SwingUtilities.invokeAndWait(b::doClick);
		}

		private static Window window(GraphDebugger gd, Window not) throws Exception {
			for (int n = 0; n < 30; n++, Thread.sleep(100))
				for (Window w : Window.getWindows())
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
			List<T> l = new ArrayList<T>();
			all(c, type, l);
			return l.isEmpty() ? null : l.get(0);
		}
	}

	/**
	 * The thin client in debug mode (ClientHandler's debug argument: "true", the debug port),
	 * past its licence check; its debugger window is driven as Drive does.
	 */
	public static class DebugClient {
		public static void main(String[] args) throws Exception {
			com.veltera.rts.Config.setProperty(com.veltera.rts.Config.getExpiredFileSuffix(), "false");
			Thread user = new Thread(() -> {
				try {
					// the window opens and connects, and the program comes once the client starts it
					JTextPane answers = null;
					while (answers == null || !answers.getText().contains("+ connected")) {
						Thread.sleep(100);
						for (Frame f : Frame.getFrames())
							if (f instanceof GraphDebugger)
								answers = Drive.find(f, JTextPane.class);
					}
					Drive.drive(Arrays.copyOfRange(args, 4, args.length));
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			user.setDaemon(true);
			if (args.length > 4)
				user.start();
			new com.veltera.gui.client.ClientHandler().init(args[0], args[1], "0", args[2], new String[0], null, false,
					null, null, false, new String[] { "true", args[3] }, false, null, null, null);
		}
	}

	private Process java(String out, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		if (main.startsWith("-D")) {
			cmd.add(main);
			main = args[0];
			args = Arrays.copyOfRange(args, 1, args.length);
		}
		cmd.add("-cp");
		cmd.add(dir + File.pathSeparator + System.getProperty("java.class.path"));
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve(out).toFile());
		pb.environment().put("DISPLAY", DISPLAY);
		Process p = pb.start();
		started.add(p);
		return p;
	}

	private String end(Process p, String out) throws Exception {
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), out + " ends: " + read(out));
		return read(out);
	}

	private String read(String out) throws Exception {
		return new String(Files.readAllBytes(dir.resolve(out)), StandardCharsets.UTF_8).replace("\r\n", "\n");
	}

	private static synchronized int port() {
		return nextPort++;
	}

	@BeforeEach
	void compile() throws Exception {
		Files.write(dir.resolve("HELLO.cbl"), Arrays.asList(SOURCE), StandardCharsets.UTF_8);
		String out = end(java("pcc.txt", "com.veltera.compiler.CompilerJobsTest$LicensedPcc", "-d", "HELLO.cbl"), "pcc.txt");
		assertTrue(Files.exists(dir.resolve("HELLO.class")), out);
	}

	@Test
	@Timeout(240)
	void graphDebuggerConnectsToAProgramRunElsewhere() throws Exception {
		int port = port();
		Process prog = java("prog.txt", "-Dveltera.debug.port=" + port, "HELLO");
		// the source comes from the program's side: the debugger's folder has none
		Path gd = Files.createDirectories(dir.resolve("gd"));
		String out = end(java("gd/out.txt", Drive.class.getName(), "@File|Connect...|127.0.0.1|12x|OK",
				"@File|Connect...|127.0.0.1|" + port + "|OK", "break 11", "run", "display WS-NUM", "let WS-NUM = 42",
				"step", "continue"), "gd/out.txt");
		assertTrue(gd.toFile().isDirectory());
		assertTrue(out.startsWith("MESSAGE Incorrect port number!\n+ connected to HELLO\nSOURCE LINES " + SOURCE.length + " AT -1\nANSWERS\n"
				+ "> connect 127.0.0.1:" + port + "\n+ connected to HELLO\n"
				+ "> break 11\n+ set breakpoint at line 11\n"
				+ "> run\n+ hit breakpoint at line 11\n"
				+ "> display WS-NUM\nWS-NUM = 0011\n"
				+ "> let WS-NUM = 42\nWS-NUM = 0042\n"
				+ "> step\n+ line 15\n"
				+ "> continue\n+ program finished, exit code 0\n"), out);
		assertEquals("START\nNUM=0042\nNAME=WORLD\n", end(prog, "prog.txt"));
		assertEquals(0, prog.exitValue());
	}

	@Test
	@Timeout(240)
	void thinClientInDebugModeStopsTheServersProgram() throws Exception {
		int asPort = port(), debugPort = port();
		java("as.txt", "com.veltera.as.AppServerImpl", "-hostname", "127.0.0.1", "-port", "" + asPort);
		for (int i = 0;; i++) {
			try (Socket s = new Socket("127.0.0.1", asPort)) {
				break;
			} catch (java.io.IOException e) {
				assertTrue(i < 300, read("as.txt"));
				Thread.sleep(100);
			}
		}
		Process client = java("client.txt", DebugClient.class.getName(), "127.0.0.1", "" + asPort, "HELLO",
				"" + debugPort, "break 12", "continue", "display WS-NUM", "let WS-NAME = ADA", "!", "continue");
		String out = end(client, "client.txt");
		assertTrue(out.contains("> break 12\n+ set breakpoint at line 12\n> continue\n+ hit breakpoint at line 12\n"
				+ "> display WS-NUM\nWS-NUM = 0011\n> let WS-NAME = ADA\nWS-NAME = ADA  \n"), out);
		assertTrue(out.contains("START\nNUM=0011\n") && out.contains("NAME=ADA  \n"), out);
	}

	@Test
	@Timeout(240)
	void inputFromTheDebuggerAndSuspendWhileTheProgramRuns() throws Exception {
		Files.write(dir.resolve("LOOPER.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. LOOPER.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 WS-NAME    PIC X(5).", "       01 WS-N       PIC 9(9) VALUE 0.",
				"       PROCEDURE DIVISION.", "       MAIN-PARA.", "           ACCEPT WS-NAME.",
				"           DISPLAY \"GOT \" WS-NAME.", "           PERFORM UNTIL WS-N > 999999990",
				"               ADD 1 TO WS-N", "           END-PERFORM.", "           STOP RUN."),
				StandardCharsets.UTF_8);
		end(java("pcc2.txt", "com.veltera.compiler.CompilerJobsTest$LicensedPcc", "-d", "LOOPER.cbl"), "pcc2.txt");
		int port = port();
		java("looper.txt", "-Dveltera.debug.port=" + port, "LOOPER");
		DebuggerInvoker inv = new DebuggerInvoker(null);
		for (int i = 0; !inv.invokeRemote("127.0.0.1", port, 0, false, null).getMessage()
				.equals("+ connected to LOOPER"); i++) {
			assertTrue(i < 100, read("looper.txt"));
			Thread.sleep(100);
		}
		assertEquals("+ set breakpoint at line 9", inv.processCommand("break 9").getMessage());
		assertEquals("+ hit breakpoint at line 9", inv.processCommand("run").getMessage());
		// the line typed at the debugger is what the ACCEPT reads
		inv.putInput("ADA");
		DebugResponse[] r = new DebugResponse[1];
		Thread t = new Thread(() -> r[0] = inv.processCommand("continue"));
		t.start();
		Thread.sleep(1500);
		inv.suspend();
		// suspend stops the program where it runs
		t.join(30000);
		assertTrue(r[0].getMessage().matches("\\+ line 1[12]"), r[0].getMessage());
		assertTrue(read("looper.txt").startsWith("GOT ADA  \n"), read("looper.txt"));
		inv.exitDebug();
	}

	/** A debugger goes while its continue runs (the program at ACCEPT); the next one gets its own answers. */
	@Test
	@Timeout(240)
	void aDebuggerConnectsAgainWhileTheLastOnesCommandRuns() throws Exception {
		Files.write(dir.resolve("ASK.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. ASK.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 WS-NAME    PIC X(5).", "       PROCEDURE DIVISION.", "       MAIN-PARA.",
				"           DISPLAY \"NAME?\".", "           ACCEPT WS-NAME.", "           DISPLAY \"GOT \" WS-NAME.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		end(java("pcc3.txt", "com.veltera.compiler.CompilerJobsTest$LicensedPcc", "-d", "ASK.cbl"), "pcc3.txt");
		int port = port();
		Process prog = java("ask.txt", "-Dveltera.debug.port=" + port, "ASK");
		DebuggerInvoker inv = new DebuggerInvoker(null);
		for (int i = 0; inv.invokeRemote("127.0.0.1", port, 0, false, null).isErrorCode(); i++) {
			assertTrue(i < 100, read("ask.txt"));
			Thread.sleep(100);
		}
		new Thread(() -> inv.processCommand("continue")).start();
		while (!read("ask.txt").contains("NAME?"))
			Thread.sleep(100);
		inv.exitDebug();
		DebuggerInvoker again = new DebuggerInvoker(null);
		String[] r = new String[1];
		Thread t = new Thread(() -> r[0] = again.invokeRemote("127.0.0.1", port, 0, false, null).getMessage());
		t.start();
		while (!again.isRemoteDebug())
			Thread.sleep(50);
		Thread.sleep(500);
		// the program goes on past its ACCEPT and ends: the continue of the debugger gone is answered
		prog.getOutputStream().write("ADA\n".getBytes(StandardCharsets.UTF_8));
		prog.getOutputStream().flush();
		t.join(30000);
		assertEquals("+ connected to ASK", r[0]);
		assertTrue(end(prog, "ask.txt").contains("GOT ADA  \n"), read("ask.txt"));
	}

	@Test
	void nothingListensOrThePortIsInvalid() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		DebuggerInvoker inv = new DebuggerInvoker(null);
		assertEquals("- connection refused 127.0.0.1:" + port,
				inv.invokeRemote("127.0.0.1", port, 2000, false, null).getMessage());
		assertEquals("- connection refused 127.0.0.1:70000",
				inv.invokeRemote("127.0.0.1", 70000, 2000, false, null).getMessage());
		// not connected, a command answers so
		assertEquals("- program is not running", inv.processCommand("step").getMessage());
	}
}
