package com.veltera.gui.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.as.AppServerImpl;
import com.veltera.as.ServerHandler;
import com.veltera.rmi.RemoteRegistry;
import com.veltera.rmi.VelteraMessageSerializer;
import com.veltera.rmi.client.ClientCaller;
import com.veltera.rpc.dualrpc.client.DualRpcClient;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The thin client (IDEClientHandler's main through ClientHandler), each in a process of its own,
 * against the application server started from its main on loopback.
 */
public class ThinClientTest {

	/**
	 * The thin client behind its licence check: without a licence key the check refuses and the
	 * client does not connect, so the jobs start past it, by the test's own call.
	 */
	public static class LicensedClient {
		public static void main(String[] args) throws Exception {
			com.veltera.rts.Config.setProperty(com.veltera.rts.Config.getExpiredFileSuffix(), "false");
			IDEClientHandler.main(args);
		}
	}

	/** The thin client's own start (ClientHandler.main) behind its licence check, as LicensedClient. */
	public static class LicensedStart {
		public static void main(String[] args) throws Exception {
			com.veltera.rts.Config.setProperty(com.veltera.rts.Config.getExpiredFileSuffix(), "false");
			ClientHandler.main(args);
		}
	}

	/**
	 * The thin client with a user at it: once a window shows, types a name in its entry field
	 * and clicks its OK button (java.awt.Robot).
	 */
	public static class LicensedClientWithUser {
		public static void main(String[] args) throws Exception {
			Thread user = new Thread() {
				public void run() {
					try {
						Robot robot = new Robot();
						robot.setAutoDelay(30);
						JFrame frame;
						Component field, ok;
						// the window's controls come after the frame: act once they are shown
						while ((frame = frame()) == null || (field = find(frame, JTextField.class)) == null
								|| (ok = find(frame, AbstractButton.class)) == null || !ok.isShowing())
							Thread.sleep(100);
						robot.waitForIdle();
						Thread.sleep(500);
						click(robot, field);
						for (char c : "ADA".toCharArray()) {
							robot.keyPress(c);
							robot.keyRelease(c);
						}
						// a click before the ACCEPT is on is not taken: press OK until the window goes
						final AbstractButton button = (AbstractButton) ok;
						for (int i = 0; i < 30 && frame.isShowing(); i++) {
							robot.waitForIdle();
							javax.swing.SwingUtilities.invokeAndWait(() -> button.doClick());
							Thread.sleep(1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			user.setDaemon(true);
			user.start();
			LicensedClient.main(args);
		}

		static JFrame frame() {
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing())
					return (JFrame) w;
			return null;
		}

		static Component find(Container c, Class<?> cls) {
			for (Component k : c.getComponents()) {
				if (cls.isInstance(k))
					return k;
				if (k instanceof Container) {
					Component f = find((Container) k, cls);
					if (f != null)
						return f;
				}
			}
			return null;
		}

		static void click(Robot robot, Component c) throws Exception {
			final Point[] p = new Point[1];
			// with no window manager Java may keep a stale place for the window it centred:
			// moved a pixel, Java and the display agree
			final Window w = SwingUtilities.getWindowAncestor(c);
			SwingUtilities.invokeAndWait(() -> w.setLocation(w.getX() + 1, w.getY() + 1));
			robot.waitForIdle();
			SwingUtilities.invokeAndWait(() -> {
				Point l = c.getLocationOnScreen();
				p[0] = new Point(l.x + c.getWidth() / 2, l.y + c.getHeight() / 2);
			});
			robot.mouseMove(p[0].x, p[0].y);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.waitForIdle();
		}
	}

	/**
	 * The thin client with a user at two windows of the program: in the one titled "Thread", then
	 * in the one titled "Main", types a name in the entry field and clicks the OK button.
	 */
	public static class LicensedClientAtTwoWindows {
		public static void main(String[] args) throws Exception {
			Thread user = new Thread() {
				public void run() {
					try {
						Robot robot = new Robot();
						robot.setAutoDelay(30);
						String[][] acts = { { "Thread", "ADA" }, { "Main", "BOB" } };
						for (String[] act : acts) {
							JFrame frame;
							Component field, ok;
							while ((frame = frame(act[0])) == null
									|| (field = LicensedClientWithUser.find(frame, JTextField.class)) == null
									|| (ok = LicensedClientWithUser.find(frame, AbstractButton.class)) == null
									|| !ok.isShowing())
								Thread.sleep(100);
							robot.waitForIdle();
							Thread.sleep(500);
							// type again until the field shows the name (a first key may be lost)
							while (!((JTextField) field).getText().trim().equalsIgnoreCase(act[1])) {
								final JTextField f = (JTextField) field;
								SwingUtilities.invokeAndWait(() -> f.setText(""));
								LicensedClientWithUser.click(robot, field);
								for (char c : act[1].toCharArray()) {
									robot.keyPress(c);
									robot.keyRelease(c);
								}
								robot.waitForIdle();
							}
							// a click before the ACCEPT is on is not taken: press OK until the thread's
							// window goes, the main one until the program ends
							final AbstractButton button = (AbstractButton) ok;
							for (int i = 0; i < 30 && frame.isShowing(); i++) {
								SwingUtilities.invokeAndWait(() -> button.doClick());
								Thread.sleep(1000);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			user.setDaemon(true);
			user.start();
			LicensedClient.main(args);
		}

		static JFrame frame(String title) {
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing() && title.equals(((JFrame) w).getTitle()))
					return (JFrame) w;
			return null;
		}
	}

	@TempDir
	Path dir;

	private Process server;
	private int port;

	@AfterEach
	void stopServer() {
		if (server != null)
			server.destroy();
	}

	/** The X display of the client that shows windows (Xvfb when none is set), or null. */
	private static String display;
	private static Process xvfb;

	@AfterAll
	static void stopDisplay() {
		if (xvfb != null)
			xvfb.destroy();
	}

	private static String display() throws Exception {
		if (display == null)
			display = System.getenv("DISPLAY");
		for (int n = 81; n < 90 && (display == null || display.length() == 0); n++) {
			if (new File("/tmp/.X" + n + "-lock").exists())
				continue;
			try {
				Process p = new ProcessBuilder("Xvfb", ":" + n, "-screen", "0", "1024x768x24")
						.redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
				Thread.sleep(700);
				if (p.isAlive()) {
					xvfb = p;
					display = ":" + n;
				}
			} catch (java.io.IOException e) {
				break;
			}
		}
		return display;
	}

	private List<String> java(String main, String... args) {
		return java(new String[0], main, args);
	}

	/** opts: -D settings, or "-cp" and a folder that comes first in the classpath */
	private List<String> java(String[] opts, String main, String... args) {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		if (!LicensedClientWithUser.class.getName().equals(main) && !LicensedClientAtTwoWindows.class.getName().equals(main))
			cmd.add("-Djava.awt.headless=true");
		String cp = dir + File.pathSeparator + System.getProperty("java.class.path");
		for (int i = 0; i < opts.length; i++) {
			if (opts[i].equals("-cp"))
				cp = opts[++i] + File.pathSeparator + cp;
			else
				cmd.add(opts[i]);
		}
		cmd.add("-cp");
		cmd.add(cp);
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		return cmd;
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private void startServer() throws Exception {
		port = freePort();
		server = new ProcessBuilder(java(AppServerImpl.class.getName(), "-hostname", "127.0.0.1", "-port",
				Integer.toString(port))).directory(dir.toFile()).redirectErrorStream(true)
						.redirectOutput(dir.resolve("as.log").toFile()).start();
		waitFor(port);
	}

	private static void waitFor(int port) throws Exception {
		for (int i = 0;; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (java.io.IOException e) {
				if (i > 200)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	/** The ports handed out: a test that asks for several before it binds them gets each once. */
	private static final java.util.Set<Integer> given = new java.util.HashSet<>();

	/** A free port of this test's range (27000-27999), not handed out before. */
	private static int rangePort() {
		for (int p = 27000 + new java.util.Random().nextInt(900);; p++) {
			try (ServerSocket s = new ServerSocket(p)) {
				if (given.add(p))
					return p;
			} catch (java.io.IOException e) {
			}
		}
	}

	/** A process of its own in the test's folder, its output in the file name. */
	private Process start(String name, List<String> cmd) throws Exception {
		return new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve(name).toFile()).start();
	}

	/** The application server on a port of the range, with settings; it ends after the test. */
	private int startServer(String name, String... opts) throws Exception {
		int p = rangePort();
		Process as = start(name, java(opts, AppServerImpl.class.getName(), "-hostname", "127.0.0.1", "-port",
				Integer.toString(p)));
		others.add(as);
		waitFor(p);
		return p;
	}

	private final List<Process> others = new ArrayList<Process>();

	@AfterEach
	void stopOthers() {
		for (Process p : others)
			p.destroy();
	}

	/** Compiles the COBOL source made of lines in the folder sub of the test's folder ("-xms FILE": with -xms). */
	private void compile(String sub, String file, String... lines) throws Exception {
		Path d = dir.resolve(sub);
		Files.createDirectories(d);
		String[] args = file.split(" ");
		Files.write(d.resolve(args[args.length - 1]), Arrays.asList(lines), StandardCharsets.UTF_8);
		Process pcc = new ProcessBuilder(java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", args))
				.directory(d.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("pcc.log").toFile())
				.start();
		assertEquals(0, end(pcc), read("pcc.log"));
	}

	private Process client(String name, int port, String program, String input, boolean licensed) throws Exception {
		return client(name, port, program, input, licensed ? LicensedClient.class : IDEClientHandler.class);
	}

	private Process client(String name, int port, String program, String input, Class<?> main) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(java(main.getName(), "127.0.0.1", Integer.toString(port), program, "od",
				"Run")).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve(name).toFile());
		if (main == LicensedClientWithUser.class || main == LicensedClientAtTwoWindows.class)
			pb.environment().put("DISPLAY", display);
		Process p = pb.start();
		p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		p.getOutputStream().close();
		return p;
	}

	private int end(Process p) throws Exception {
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the client ends");
		return p.exitValue();
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8).replace("\r\n", "\n");
	}

	@Test
	@Timeout(300)
	void aClientRunsAProgramOnTheServer() throws Exception {
		Files.write(dir.resolve("ECHO.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. ECHO.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-NAME PIC X(20).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY \"NAME?\".",
				"           ACCEPT WS-NAME.",
				"           DISPLAY \"GOT \" WS-NAME.",
				"           MOVE 7 TO RETURN-CODE.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		Process pcc = new ProcessBuilder(java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", "ECHO.cbl"))
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("pcc.log").toFile())
				.start();
		assertEquals(0, end(pcc), read("pcc.log"));
		startServer();

		// the program's DISPLAY reaches the client, a line typed on the client reaches its ACCEPT;
		// its end ends the client with its exit code
		assertEquals(7, end(client("echo.out", port, "ECHO", "ada lovelace\n", true)), read("echo.out"));
		assertEquals("NAME?\nGOT ada lovelace        \n", read("echo.out"));
		// a program the server cannot load: the client tells it and ends with 1
		assertEquals(1, end(client("none.out", port, "NOSUCHPROG", "", true)), read("none.out"));
		assertTrue(read("none.out").startsWith("Cannot load program 'NOSUCHPROG'"), read("none.out"));
	}

	@Test
	@Timeout(300)
	void aWindowOfTheProgramShowsOnTheClientAndTheUsersInputReachesIt() throws Exception {
		Assumptions.assumeTrue(display() != null, "no X display and no Xvfb");
		startServer();
		// the program's window (label, entry field, OK button with exception value 100) is drawn
		// by the client, the user types in it and clicks OK; the program shows what came back
		assertEquals(0, end(client("win.out", port, "ASTESTWIN", "", LicensedClientWithUser.class)), read("win.out"));
		assertEquals("KEY=100 NAME=[ada                 ]\n", read("win.out"));
	}

	/**
	 * A program whose thread (CALL THREAD) opens a window of its own: both windows are drawn by the
	 * client, the thread's takes its input while the main one waits in its ACCEPT, then the main one.
	 */
	@Test
	@Timeout(300)
	void aThreadOfTheProgramDrawsItsOwnWindowOnTheClient() throws Exception {
		Assumptions.assumeTrue(display() != null, "no X display and no Xvfb");
		compile(".", "MTWIN.cbl",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MTWIN.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 WS-NAME    PIC X(10) VALUE SPACES.",
				"       01 H-THREAD   USAGE HANDLE.",
				"       01 DONE-FLAG  PIC 9 VALUE 0.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW TITLE \"Main\"",
				"                   LINES 10 SIZE 40.",
				"           DISPLAY ENTRY-FIELD USING WS-NAME LINE 2 COL 10 SIZE 10.",
				"           DISPLAY PUSH-BUTTON LINE 4 COL 10 SIZE 10 TITLE \"OK\"",
				"                   EXCEPTION-VALUE 100.",
				"           CALL THREAD \"MTWIN2\" HANDLE IN H-THREAD USING DONE-FLAG.",
				"           ACCEPT OMITTED.",
				"           PERFORM UNTIL DONE-FLAG = 1",
				"              CALL \"C$SLEEP\" USING 0.1",
				"           END-PERFORM.",
				"           DISPLAY \"MAIN KEY=\" KEY-STATUS \" NAME=[\" WS-NAME \"]\".",
				"           STOP RUN.");
		compile(".", "MTWIN2.cbl",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MTWIN2.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 WS-NAME    PIC X(10) VALUE SPACES.",
				"       01 W2         USAGE HANDLE OF WINDOW.",
				"       LINKAGE SECTION.",
				"       01 LK-DONE    PIC 9.",
				"       PROCEDURE DIVISION USING LK-DONE.",
				"       MAIN-PARA.",
				"           DISPLAY FLOATING GRAPHICAL WINDOW TITLE \"Thread\"",
				"                   LINES 10 SIZE 40 HANDLE W2.",
				"           DISPLAY ENTRY-FIELD USING WS-NAME LINE 2 COL 10 SIZE 10.",
				"           DISPLAY PUSH-BUTTON LINE 4 COL 10 SIZE 10 TITLE \"OK\"",
				"                   EXCEPTION-VALUE 200.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"THREAD KEY=\" KEY-STATUS \" NAME=[\" WS-NAME \"]\".",
				"           DESTROY W2.",
				"           MOVE 1 TO LK-DONE.",
				"           GOBACK.");
		startServer();
		assertEquals(0, end(client("mt.out", port, "MTWIN", "", LicensedClientAtTwoWindows.class)), read("mt.out"));
		assertEquals("THREAD KEY=0200 NAME=[ada       ]\nMAIN KEY=0100 NAME=[bob       ]\n", read("mt.out"));
	}

	@Test
	@Timeout(300)
	void killingOneSessionLeavesTheOtherRunning() throws Exception {
		startServer();
		Process first = client("first.out", port, "ASTESTWAIT", "", true);
		Process second = client("second.out", port, "ASTESTWAIT", "", true);
		Pattern started = Pattern.compile("Starting \\[(\\d+)\\] ASTESTWAIT");
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < 600 && ids.size() < 2; i++) {
			Thread.sleep(100);
			ids.clear();
			for (Matcher m = started.matcher(read("as.log")); m.find();)
				ids.add(Integer.valueOf(m.group(1)));
		}
		assertEquals(2, ids.size(), read("as.log"));

		DualRpcClient admin = new DualRpcClient("127.0.0.1", port);
		RemoteRegistry.setClientCaller(new ClientCaller(admin));
		if (RemoteRegistry.getSharedRegistry() == null)
			RemoteRegistry.setSharedRegistry(new RemoteRegistry());
		admin.setMessageSerializer(new VelteraMessageSerializer());
		admin.connect();
		// which client runs which session is not known: the one killed ends with the code given
		admin.call(ServerHandler.class.getName(), "kill", ids.get(0), 99);
		for (int i = 0; i < 300 && first.isAlive() && second.isAlive(); i++)
			Thread.sleep(100);
		Process killed = first.isAlive() ? second : first;
		Process other = killed == first ? second : first;
		assertEquals(99, killed.exitValue());
		assertTrue(read(killed == first ? "first.out" : "second.out").contains("Session terminated by the Server"));
		Thread.sleep(1000);
		assertTrue(other.isAlive(), "the other session goes on");
		admin.call(ServerHandler.class.getName(), "kill", ids.get(1), 98);
		assertEquals(98, end(other));
		admin.disconnect();
	}

	/**
	 * A run-time error in a thread of a session's program (CALL THREAD of a program that
	 * CALLs one not there) ends that session only; the server's log names each session's own user.
	 */
	@Test
	@Timeout(300)
	void anErrorInAThreadEndsItsSessionOnly() throws Exception {
		compile("", "THR.cbl", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. THR.",
				"       PROCEDURE DIVISION.", "           CALL THREAD \"THRSUB\".",
				"           CALL \"C$SLEEP\" USING 30.", "           STOP RUN.");
		compile("", "THRSUB.cbl", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. THRSUB.",
				"       PROCEDURE DIVISION.", "           CALL \"NOSUCHP\".", "           GOBACK.");
		startServer();
		String cl = LicensedClient.class.getName();
		Process waiting = start("wait.out", java(new String[] { "-Dveltera.user.name=ada" }, cl, "127.0.0.1",
				"" + port, "ASTESTWAIT", "od", "Run"));
		others.add(waiting);
		for (int i = 0; i < 600 && !read("as.log").contains("Starting ["); i++)
			Thread.sleep(100);
		Process failing = start("thr.out", java(new String[] { "-Dveltera.user.name=bob" }, cl, "127.0.0.1",
				"" + port, "THR", "od", "Run"));
		assertEquals(255, end(failing), read("thr.out"));
		Thread.sleep(1000);
		assertTrue(waiting.isAlive() && server.isAlive(), read("as.log"));
		String log = read("as.log");
		assertTrue(log.contains("User=ada, prog=ASTESTWAIT") && log.contains("User=bob, prog=THR"), log);
	}

	@Test
	@Timeout(300)
	void theClientsOwnStartRunsTheNamedOrTheDefaultProgramAndGoesWhereItIsSent() throws Exception {
		int as = startServer("as.log", "-Dveltera.default_program=ASTESTSTOP");
		String start = LicensedStart.class.getName();
		// the program named, then the server's default one (STOP RUN 3)
		assertEquals(0, end(start("named.out", java(start, "127.0.0.1", "" + as, "ASTESTTR"))), read("named.out"));
		assertEquals("hello from the server\n", read("named.out"));
		assertEquals(3, end(start("default.out", java(start, "127.0.0.1", "" + as))), read("default.out"));

		// the load balancer sends the client to the server it chose, where the program runs
		int lb = rangePort();
		Files.write(dir.resolve("lb.properties"), Arrays.asList("veltera.balancer.port=" + lb,
				"veltera.balancer.hostname=127.0.0.1", "veltera.balancer.server.1=127.0.0.1:" + as + ",10"));
		others.add(start("lb.log", java("com.veltera.balancer.LoadBalancer", "lb.properties")));
		waitFor(lb);
		assertEquals(0, end(start("lb.out", java(start, "127.0.0.1", "" + lb, "ASTESTTR"))), read("lb.out"));
		assertEquals("hello from the server\n", read("lb.out"));
		// a first host that is not there: the second one of "host1,host2"
		int none = rangePort();
		assertEquals(0, end(start("second.out", java(start, "127.0.0.2,127.0.0.1", none + "," + as, "ASTESTTR"))),
				read("second.out"));
		assertEquals("hello from the server\n", read("second.out"));
	}

	@Test
	@Timeout(300)
	void withAuthenticationTwoUsersOfThePasswordFileLogInAndOthersAreRefused() throws Exception {
		Files.write(dir.resolve("password.properties"), Arrays.asList("ada=7," + hexDigest("secret")));
		int tr = rangePort();
		int as = startServer("as.log", "-Dveltera.as.authentication=2", "-Dveltera.as.turborun.port=" + tr,
				"-Dveltera.as.password_file=" + dir.resolve("password.properties"));
		String start = LicensedStart.class.getName();
		String[] ada = { "-Dveltera.user.name=ada", "-Dveltera.user.password=secret" };
		assertEquals(0, end(start("ada.out", java(ada, start, "127.0.0.1", "" + as, "ASTESTTR"))), read("ada.out"));
		assertEquals("hello from the server\n", read("ada.out"));
		String[] wrong = { "-Dveltera.user.name=ada", "-Dveltera.user.password=guess" };
		assertEquals(2, end(start("wrong.out", java(wrong, start, "127.0.0.1", "" + as, "ASTESTTR"))));
		assertTrue(read("wrong.out").startsWith("Login refused: ada"), read("wrong.out"));
		assertEquals(2, end(start("nobody.out", java(start, "127.0.0.1", "" + as, "ASTESTTR"))));
		assertTrue(read("nobody.out").startsWith("Login refused"), read("nobody.out"));
		// the IDE's thin client logs in as its own start does
		String ide = LicensedClient.class.getName();
		assertEquals(0, end(start("ide.out", java(ada, ide, "127.0.0.1", "" + as, "ASTESTTR", "od", "Run"))), read("ide.out"));
		assertEquals("hello from the server\n", read("ide.out"));
		assertEquals(2, end(start("idewrong.out", java(wrong, ide, "127.0.0.1", "" + as, "ASTESTTR", "od", "Run"))));
		assertTrue(read("idewrong.out").startsWith("Login refused: ada"), read("idewrong.out"));

		// turborun: the server's challenge is the algorithm's name and 16 bytes; the user answers
		// with a line of its name and the digest of the challenge and of the password digest
		waitFor(tr);
		for (String pwd : new String[] { "secret", "guess" }) {
			try (Socket sock = new Socket("127.0.0.1", tr)) {
				java.io.OutputStream out = sock.getOutputStream();
				java.io.DataInputStream in = new java.io.DataInputStream(sock.getInputStream());
				out.write("ASTESTTR\n0\n<null>\n0\n".getBytes(StandardCharsets.UTF_8));
				assertEquals(1, in.readByte()); // login
				String algorithm = frame(in).substring(1);
				byte[] challenge = new byte[algorithm.length() + 1 + 16];
				System.arraycopy(algorithm.getBytes(StandardCharsets.ISO_8859_1), 0, challenge, 0, algorithm.length());
				in.readFully(challenge, algorithm.length() + 1, 16);
				java.security.MessageDigest md = java.security.MessageDigest.getInstance(algorithm);
				byte[] digest = md.digest(pwd.getBytes(StandardCharsets.UTF_16BE));
				md.update(challenge);
				md.update(digest);
				out.write("ada\n".getBytes(StandardCharsets.UTF_8));
				out.write(md.digest());
				out.flush();
				if (pwd.equals("secret")) {
					assertEquals("O", frame(in));
					assertEquals("Ohello from the server\n", frame(in));
					assertEquals("X0", frame(in));
				} else {
					assertEquals("Xlogin failed!", frame(in));
				}
			}
		}
	}

	/** the password as the password file keeps it: the hex SHA-1 digest of its characters */
	private static String hexDigest(String password) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_16BE)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	/** a frame of turborun: its type, then its text */
	private static String frame(java.io.DataInputStream in) throws Exception {
		byte type = in.readByte();
		byte[] text = new byte[in.readInt()];
		in.readFully(text);
		return (char) type + new String(text, StandardCharsets.UTF_8);
	}

	@ParameterizedTest
	@ValueSource(strings = { "", "-xms " })
	@Timeout(300)
	void callClientRunsAProgramOnTheClientItsItemsComeBackAndCancelClientCancelsItThere(String model) throws Exception {
		// CLPROG is on the client's classpath only
		compile("client", "CLPROG.cbl",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. CLPROG.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-CALLS PIC 9 VALUE 0.",
				"       LINKAGE SECTION.",
				"       01 LK-TEXT PIC X(20).",
				"       01 LK-NUM PIC 9(4).",
				"       PROCEDURE DIVISION USING LK-TEXT LK-NUM.",
				"           ADD 1 TO WS-CALLS LK-NUM.",
				"           MOVE \"CLIENT CALL\" TO LK-TEXT.",
				"           MOVE WS-CALLS TO LK-TEXT(13:1).",
				"           MOVE 5 TO RETURN-CODE.",
				"           GOBACK.");
		// the server's program in either memory model (-xms)
		compile(".", model + "CLCALL.cbl",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. CLCALL.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-TEXT PIC X(20) VALUE \"SET ON THE SERVER\".",
				"       01 WS-NUM PIC 9(4) VALUE 300.",
				"       PROCEDURE DIVISION.",
				"           CALL CLIENT \"CLPROG\" USING WS-TEXT WS-NUM.",
				"           DISPLAY WS-TEXT WS-NUM \" \" RETURN-CODE.",
				"           CALL CLIENT \"CLPROG\" USING WS-TEXT WS-NUM.",
				"           DISPLAY WS-TEXT WS-NUM.",
				"           CANCEL CLIENT \"CLPROG\".",
				"           CALL CLIENT \"CLPROG\" USING WS-TEXT WS-NUM.",
				"           DISPLAY WS-TEXT WS-NUM.",
				"           CALL CLIENT \"NOPROG\" USING WS-TEXT",
				"              ON EXCEPTION DISPLAY \"NO NOPROG\"",
				"           END-CALL.",
				"           STOP RUN.");
		int as = startServer("as.log");
		String start = LicensedStart.class.getName();
		String[] cp = { "-cp", dir.resolve("client").toString() };
		// the program's RETURN-CODE (5) ends the client
		assertEquals(5, end(start("cl.out", java(cp, start, "127.0.0.1", "" + as, "CLCALL"))), read("cl.out"));
		// the program keeps its state on the client until CANCEL CLIENT
		assertEquals("CLIENT CALL 1       0301 000000000000000005\nCLIENT CALL 2       0302\nCLIENT CALL 1       0303\nNO NOPROG\n",
				read("cl.out"));
	}

	@Test
	@Timeout(300)
	void aProgramCallsAProgramOfASecondServerThroughTheRemoteCodePrefix() throws Exception {
		// RMPROG is on the second server only
		compile("b", "RMPROG.cbl",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. RMPROG.",
				"       DATA DIVISION.",
				"       LINKAGE SECTION.",
				"       01 LK-NUM PIC 9(4).",
				"       01 LK-TEXT PIC X(10).",
				"       PROCEDURE DIVISION USING LK-NUM LK-TEXT.",
				"           ADD 1 TO LK-NUM.",
				"           MOVE \"CHANGED\" TO LK-TEXT.",
				"           GOBACK.");
		String[] rmcall = {
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. RMCALL.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-NUM PIC 9(4) VALUE 41.",
				"       01 WS-TEXT PIC X(10) VALUE \"KEPT\".",
				"       PROCEDURE DIVISION.",
				"           CALL \"RMPROG\" USING WS-NUM WS-TEXT.",
				"           DISPLAY WS-NUM \" \" WS-TEXT \".\".",
				"           CALL \"RMNONE\" USING WS-NUM",
				"              ON EXCEPTION DISPLAY \"NO RMNONE\"",
				"           END-CALL.",
				"           STOP RUN." };
		compile(".", "RMCALL.cbl", rmcall);
		// the same program compiled for the second memory model, run by Isrun
		compile("x", "-xms RMCALL.cbl", rmcall);
		// the second server asks a login: the session's user (the client's) with the first server's password
		Files.write(dir.resolve("password.properties"), Arrays.asList("ada=7," + hexDigest("secret")));
		int b = startServer("b.log", "-cp", dir.resolve("b").toString(), "-Dveltera.as.authentication=2",
				"-Dveltera.as.password_file=" + dir.resolve("password.properties"));
		int a = startServer("a.log", "-Dveltera.remote.code_prefix=isc:tcp://127.0.0.1:" + b,
				"-Dveltera.user.password=secret");
		assertEquals(0, end(start("rm.out", java(new String[] { "-Dveltera.user.name=ada" }, LicensedStart.class.getName(),
				"127.0.0.1", "" + a, "RMCALL"))), read("rm.out"));
		assertEquals("0042 CHANGED   .\nNO RMNONE\n", read("rm.out"));
		assertEquals(0, end(start("xms.out", java(new String[] { "-cp", dir.resolve("x").toString(), "-Dveltera.user.name=ada",
				"-Dveltera.user.password=secret", "-Dveltera.remote.code_prefix=isc:tcp://127.0.0.1:" + b },
				"com.syvovex.invoke.Isrun", "RMCALL"))), read("xms.out"));
		assertEquals("0042 CHANGED   .\nNO RMNONE\n", read("xms.out"));
	}

	@Test
	@Timeout(300)
	void decimalItemsComeBackWithTheirValuesFromARemoteCallAndACallClient() throws Exception {
		// DECSUB is on the second server and on the client only
		compile("b", "DECSUB.cbl",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. DECSUB.",
				"       DATA DIVISION.",
				"       LINKAGE SECTION.",
				"       01 LK-AMT PIC 9(4)V99.",
				"       01 LK-PK PIC S9(5)V99 COMP-3.",
				"       PROCEDURE DIVISION USING LK-AMT LK-PK.",
				"           ADD 1.25 TO LK-AMT.",
				"           SUBTRACT 2.5 FROM LK-PK.",
				"           GOBACK.");
		compile(".", "DECCALL.cbl",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. DECCALL.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-AMT PIC 9(4)V99 VALUE 11.25.",
				"       01 WS-PK PIC S9(5)V99 COMP-3 VALUE 1.",
				"       01 WS-SHOW PIC -(5)9.99.",
				"       PROCEDURE DIVISION.",
				"           CALL \"DECSUB\" USING WS-AMT WS-PK.",
				"           MOVE WS-PK TO WS-SHOW.",
				"           DISPLAY WS-AMT \" \" WS-SHOW.",
				"           CALL CLIENT \"DECSUB\" USING WS-AMT WS-PK.",
				"           MOVE WS-PK TO WS-SHOW.",
				"           DISPLAY WS-AMT \" \" WS-SHOW.",
				"           STOP RUN.");
		int b = startServer("b.log", "-cp", dir.resolve("b").toString());
		int a = startServer("a.log", "-Dveltera.remote.code_prefix=isc:tcp://127.0.0.1:" + b);
		assertEquals(0, end(start("dec.out", java(new String[] { "-cp", dir.resolve("b").toString() },
				LicensedStart.class.getName(), "127.0.0.1", "" + a, "DECCALL"))), read("dec.out"));
		// 12.50 and -1.50 from the second server, 13.75 and -4.00 from the client
		assertEquals("001250     -1.50\n001375     -4.00\n", read("dec.out"));
	}

	@Test
	@Timeout(300)
	void decimalItemsComeBackFromAProgramOfTheSecondModelThroughIscp() throws Exception {
		// XDEC, compiled with -xms, is on the second server only
		compile("b", "-xms XDEC.cbl",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. XDEC.",
				"       DATA DIVISION.",
				"       LINKAGE SECTION.",
				"       01 LK-AMT PIC S9(5)V99.",
				"       01 LK-PK PIC S9(5)V99 COMP-3.",
				"       PROCEDURE DIVISION USING LK-AMT LK-PK.",
				"           ADD 1.25 TO LK-AMT.",
				"           SUBTRACT 2.5 FROM LK-PK.",
				"           GOBACK.");
		compile(".", "XDECCALL.cbl",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. XDECCALL.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-AMT PIC S9(5)V99 VALUE -11.25.",
				"       01 WS-PK PIC S9(5)V99 COMP-3 VALUE 1.",
				"       01 WS-SHOW PIC -(5)9.99.",
				"       PROCEDURE DIVISION.",
				"           CALL \"XDEC\" USING WS-AMT WS-PK.",
				"           MOVE WS-AMT TO WS-SHOW.",
				"           DISPLAY WS-SHOW.",
				"           MOVE WS-PK TO WS-SHOW.",
				"           DISPLAY WS-SHOW.",
				"           STOP RUN.");
		int b = startServer("b.log", "-cp", dir.resolve("b").toString());
		int a = startServer("a.log", "-Dveltera.remote.code_prefix=iscp:tcp://127.0.0.1:" + b);
		assertEquals(0, end(start("xdec.out", java(LicensedStart.class.getName(), "127.0.0.1", "" + a, "XDECCALL"))),
				read("xdec.out"));
		assertEquals("   -10.00\n    -1.50\n", read("xdec.out"));
	}

	@Test
	@Timeout(120)
	void noServerOnThePortOrNoLicenceEndTheClientWithAnError() throws Exception {
		int none = freePort();
		assertEquals(1, end(client("noserver.out", none, "HELLO", "", true)));
		assertTrue(read("noserver.out").startsWith("Unable to connect to '127.0.0.1', port = " + none),
				read("noserver.out"));
		// the licence check stays in force: without a key the client does not connect
		assertEquals(1, end(client("nolicence.out", none, "HELLO", "", false)));
		assertTrue(read("nolicence.out").startsWith("License error: thin client"), read("nolicence.out"));
	}
}
