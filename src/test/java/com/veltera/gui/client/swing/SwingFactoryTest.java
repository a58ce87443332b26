package com.veltera.gui.client.swing;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.testutil.XDisplay;
import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the program asks of the Swing client beside its windows (file dialog, font chooser,
 * images, sound), each through a compiled program run as Isrun runs it on its own X display
 * (Xvfb :35), the user's keys and clicks made by java.awt.Robot.
 */
class SwingFactoryTest {

	private static final XDisplay X = new XDisplay(":35", 120);

	@BeforeAll
	static void display() throws Exception {
		X.start();
	}

	@AfterAll
	static void stop() throws InterruptedException {
		X.stop();
	}

	/** Compiles NAME.cbl of the lines given (with -xms, the second memory model, when xms). */
	private static void compile(File dir, boolean xms, String name, String... lines)
			throws Exception {
		Files.write(new File(dir, name + ".cbl").toPath(), Arrays.asList(lines),
				StandardCharsets.UTF_8);
		String pcc = "com.veltera.gui.server.WindowJobsTest$LicensedPcc";
		String out = xms ? X.run(dir, pcc, "-xms", name + ".cbl") : X.run(dir, pcc, name + ".cbl");
		assertTrue(new File(dir, name + ".class").exists(), out);
	}

	/**
	 * C$OPENSAVEBOX opens the client's file dialog: its filter (MyFilter) shows the text files
	 * of the folder and not the others, and the file the user chooses comes back.
	 */
	@Test
	void fileDialog(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "a.txt").toPath(), new byte[1]);
		Files.write(new File(dir, "b.cbl").toPath(), new byte[1]);
		compile(dir, false, "OPN",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. OPN.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 OPENSAVE-DATA.",
				"          03 OPNSAV-FILENAME       PIC X(256).",
				"          03 OPNSAV-FLAGS          PIC X(2).",
				"          03 OPNSAV-DEFAULT-EXT    PIC X(12).",
				"          03 OPNSAV-TITLE          PIC X(80).",
				"          03 OPNSAV-FILTERS        PIC X(512).",
				"          03 OPNSAV-DEFAULT-FILTER PIC 9(4) COMP-X.",
				"          03 OPNSAV-DEFAULT-DIR    PIC X(128).",
				"          03 OPNSAV-BASENAME       PIC X(128).",
				"       01 RC     PIC S9(4).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 40.",
				"           INITIALIZE OPENSAVE-DATA.",
				"           MOVE \"Pick a text\" TO OPNSAV-TITLE.",
				"           MOVE \"Text files|*.txt|COBOL|*.cbl\" TO OPNSAV-FILTERS.",
				"           MOVE 1 TO OPNSAV-DEFAULT-FILTER.",
				"           MOVE \"" + dir + "\" TO OPNSAV-DEFAULT-DIR.",
				"           CALL \"C$OPENSAVEBOX\" USING 2 OPENSAVE-DATA GIVING RC.",
				"           DISPLAY \"RC=\" RC \" BASE=\" OPNSAV-BASENAME(1:10).",
				"           STOP RUN.");
		String out = X.run(dir, User.class.getName(), "file", "OPN");
		assertTrue(out.contains("SHOWN=[a.txt] FILTER=Text files"), out);
		assertTrue(out.contains("RC=0001 BASE=a.txt     "), out);
	}

	/**
	 * Second memory model: W$FONT's font chooser answers the font the user chose (bold ticked);
	 * WIN$PLAYSOUND with no name stops the sound (1), a sound with no line to play it on is
	 * refused (0).
	 */
	@Test
	void fontChooserAndSound(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "noise.wav").toPath(), "no sound".getBytes());
		compile(dir, true, "FNT",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. FNT.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WFONT-DATA.",
				"          03 WFONT-DEVICE          USAGE HANDLE.",
				"          03 WFONT-NAME            PIC X(33).",
				"          03 WFONT-CHAR-SET        PIC X COMP-X.",
				"          03 WFONT-SIZE            PIC X COMP-X.",
				"          03 WFONT-BOLD-STATE      PIC X COMP-X.",
				"          03 FILLER                PIC X(14).",
				"       01 RC     PIC S9(4).",
				"       01 SZ     PIC 99.",
				"       01 BD     PIC 9.",
				"       01 H-FONT USAGE HANDLE.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 40.",
				"           INITIALIZE WFONT-DATA.",
				"           MOVE \"Dialog\" TO WFONT-NAME.",
				"           MOVE 14 TO WFONT-SIZE.",
				"           CALL \"W$FONT\" USING 2 H-FONT WFONT-DATA GIVING RC.",
				"           MOVE WFONT-SIZE TO SZ.",
				"           MOVE WFONT-BOLD-STATE TO BD.",
				"           DISPLAY \"FONT=\" RC \" \" WFONT-NAME(1:8) \" \" SZ \" \" BD.",
				"           CALL \"WIN$PLAYSOUND\" USING \" \" 0 GIVING RC.",
				"           DISPLAY \"STOP=\" RC.",
				"           CALL \"WIN$PLAYSOUND\" USING \"noise.wav\" 0 GIVING RC.",
				"           DISPLAY \"PLAY=\" RC.",
				"           STOP RUN.");
		String out = X.run(dir, User.class.getName(), "font", "FNT");
		assertTrue(out.contains("FONT=0001 Dialog   14 1"), out);
		assertTrue(out.contains("STOP=0001"), out);
		assertTrue(out.contains("PLAY=0000"), out);
	}

	/**
	 * Second memory model: WIN$PLAYSOUND hands the client the whole sound, of a file or of a
	 * resource of the program's jar, and has closed the file by then.
	 */
	@Test
	void soundReadWhole(@TempDir File dir) throws Exception {
		byte[] sound = new byte[300000];
		new java.util.Random(1).nextBytes(sound);
		Files.write(new File(dir, "f.wav").toPath(), sound);
		compile(dir, true, "PLY",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. PLY.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 RC     PIC S9(4).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           CALL \"WIN$PLAYSOUND\" USING \"f.wav\" 0 GIVING RC.",
				"           CALL \"WIN$PLAYSOUND\" USING \"j.wav\" 0 GIVING RC.",
				"           STOP RUN.");
		try (java.util.jar.JarOutputStream jar = new java.util.jar.JarOutputStream(
				new java.io.FileOutputStream(new File(dir, "ply.jar")))) {
			for (File f : dir.listFiles((d, n) -> n.startsWith("PLY") && n.endsWith(".class"))) {
				jar.putNextEntry(new java.util.zip.ZipEntry(f.getName()));
				jar.write(Files.readAllBytes(f.toPath()));
				f.delete();
			}
			jar.putNextEntry(new java.util.zip.ZipEntry("j.wav"));
			jar.write(sound);
		}
		String out = X.run(dir, SoundRun.class.getName(), "PLY");
		assertTrue(out.contains("WHOLE=true OPEN=0\nWHOLE=true OPEN=0\n"), out);
	}

	/** Runs the program of ply.jar with a client that prints what it makes of each sound. */
	public static class SoundRun {
		public static void main(String[] args) throws Exception {
			System.setProperty("veltera.code_prefix", "ply.jar");
			System.setProperty("veltera.gui.client", SoundClient.class.getName());
			com.syvovex.invoke.Isrun.main(args);
		}
	}

	/** Prints whether the sound is the whole of f.wav and how many handles of f.wav are open. */
	public static class SoundClient extends GuiFactoryImpl {
		public SoundClient() throws java.io.IOException {
		}

		@Override
		public synchronized boolean playSound(byte[] data, int flags) throws java.io.IOException {
			long open = 0;
			for (File fd : new File("/proc/self/fd").listFiles())
				if (fd.getCanonicalPath().endsWith("f.wav"))
					open++;
			System.out.println("WHOLE=" + Arrays.equals(data, Files.readAllBytes(new File("f.wav").toPath()))
					+ " OPEN=" + open);
			return true;
		}
	}

	/**
	 * W$SCALE and W$ROTATE make new images of a bitmap on the client (kept by W$SAVE_IMAGE):
	 * the scaled one fills the size asked, the turned one stands upright.
	 */
	@Test
	void scaleAndRotate(@TempDir File dir) throws Exception {
		ImageIO.write(new BufferedImage(30, 10, BufferedImage.TYPE_INT_RGB), "png",
				new File(dir, "pic.png"));
		compile(dir, false, "IMG",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. IMG.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 H1 PIC S9(9) COMP-4.",
				"       01 H2 PIC S9(9) COMP-4.",
				"       01 H3 PIC S9(9) COMP-4.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           CALL \"W$BITMAP\" USING 3 \"pic.png\" GIVING H1.",
				"           CALL \"W$SCALE\" USING H1 60 20 GIVING H2.",
				"           CALL \"W$ROTATE\" USING H2 90 GIVING H3.",
				"           CALL \"W$SAVE_IMAGE\" USING H2 \"scaled.png\".",
				"           CALL \"W$SAVE_IMAGE\" USING H3 \"turned.png\".",
				"           STOP RUN.");
		String out = X.run(dir, "com.syvovex.invoke.Isrun", "IMG");
		BufferedImage scaled = ImageIO.read(new File(dir, "scaled.png"));
		BufferedImage turned = ImageIO.read(new File(dir, "turned.png"));
		assertTrue(scaled != null && turned != null, out);
		assertTrue(scaled.getWidth() == 60 && scaled.getHeight() == 20, out);
		assertTrue(turned.getWidth() < 25 && turned.getHeight() > 55, turned.getWidth() + "x" + turned.getHeight());
	}

	/**
	 * Both memory models: the list box and the combo box show their items sorted
	 * (lima, oslo, rome, as added oslo, rome, lima), and the tab Two the user chooses ends the
	 * ACCEPT with 96, the tab control's item 2.
	 */
	@org.junit.jupiter.params.ParameterizedTest
	@org.junit.jupiter.params.provider.ValueSource(booleans = { false, true })
	void listOrderAndTabSwitch(boolean xms, @TempDir File dir) throws Exception {
		compile(dir, xms, "LTAB",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. LTAB.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 TB    PIC 9 VALUE 1.",
				"       01 H-LB  USAGE HANDLE.",
				"       01 H-CO  USAGE HANDLE.",
				"       01 H-TB  USAGE HANDLE.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 16 SIZE 50.",
				"           DISPLAY LIST-BOX LINE 2 COL 2 SIZE 12 LINES 5 HANDLE H-LB.",
				"           DISPLAY COMBO-BOX LINE 2 COL 20 SIZE 12 HANDLE H-CO.",
				"           MODIFY H-LB ITEM-TO-ADD \"oslo\".",
				"           MODIFY H-LB ITEM-TO-ADD \"rome\".",
				"           MODIFY H-LB ITEM-TO-ADD \"lima\".",
				"           MODIFY H-CO ITEM-TO-ADD \"oslo\".",
				"           MODIFY H-CO ITEM-TO-ADD \"rome\".",
				"           MODIFY H-CO ITEM-TO-ADD \"lima\".",
				"           DISPLAY TAB-CONTROL LINE 9 COL 2 SIZE 30 LINES 5 VALUE TB",
				"               HANDLE H-TB.",
				"           MODIFY H-TB TAB-TO-ADD \"One\".",
				"           MODIFY H-TB TAB-TO-ADD \"Two\".",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" TAB=\" TB.",
				"           STOP RUN.");
		String out = X.run(dir, TabUser.class.getName(), "LTAB");
		assertTrue(out.contains("LIST=[lima, oslo, rome] COMBO=[lima, oslo, rome]"), out);
		assertTrue(out.contains("KEY=0096 TAB=2"), out);
	}

	/**
	 * The error box shown from the event thread (an event handler's message, no timeout) paints
	 * and takes the user's close, and the call returns.
	 */
	@Test
	void errorBoxFromTheEventThread(@TempDir File dir) throws Exception {
		String out = X.run(dir, ErrorBoxOnEventThread.class.getName());
		assertTrue(out.contains("RETURNED"), out);
	}

	/** Shows an error box on the event thread; its user closes it once it is there. */
	public static class ErrorBoxOnEventThread {
		public static void main(String[] args) throws Exception {
			java.util.concurrent.CountDownLatch back = new java.util.concurrent.CountDownLatch(1);
			SwingUtilities.invokeLater(() -> {
				SwingErrorBox.message("Boom", "detail", false);
				back.countDown();
			});
			// the box is looked for without the event thread, which a hang would hold
			Window box = null;
			for (int i = 0; i < 100 && box == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows())
					if (w instanceof SwingErrorBox && w.isShowing())
						box = w;
			}
			final Window closed = box;
			if (closed != null)
				SwingUtilities.invokeLater(() -> closed.dispatchEvent(
						new java.awt.event.WindowEvent(closed, java.awt.event.WindowEvent.WINDOW_CLOSING)));
			System.out.println(back.await(15, java.util.concurrent.TimeUnit.SECONDS) ? "RETURNED"
					: "HUNG, box " + (closed != null ? "shown" : "not shown"));
			System.exit(0);
		}
	}

	/** The user of LTAB: reads the list and combo box's items, then chooses the tab Two. */
	public static class TabUser extends Thread {
		public static void main(String[] args) throws Exception {
			new TabUser().start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}

		TabUser() {
			setDaemon(true);
		}

		public void run() {
			try {
				Robot robot = new Robot();
				robot.setAutoDelay(30);
				final Object[] c = new Object[3];
				while (c[2] == null || ((PicobolTab) c[2]).getTabbedPane().getTabCount() < 2) {
					Thread.sleep(100);
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows())
							if (w.isShowing() && User.find(w, PicobolTab.class) != null) {
								c[0] = User.find(w, PicobolListBox.class);
								c[1] = User.find(w, PicobolChoice.class);
								c[2] = User.find(w, PicobolTab.class);
							}
					});
				}
				Thread.sleep(1000);
				SwingUtilities.invokeAndWait(() -> {
					List<String> list = new ArrayList<String>(), combo = new ArrayList<String>();
					for (int i = 0; i < ((PicobolListBox) c[0]).getItemCount(); i++)
						list.add(((PicobolListBox) c[0]).getItem(i));
					for (int i = 0; i < ((PicobolChoice) c[1]).getItemCount(); i++)
						combo.add(((PicobolChoice) c[1]).getItemAt(i).toString());
					System.out.println("LIST=" + list + " COMBO=" + combo);
					// with no window manager Java may keep a stale place for the window: a pixel's move
					// makes Java and the display agree before the click
					Window w = SwingUtilities.getWindowAncestor((Component) c[2]);
					w.setLocation(w.getX() + 1, w.getY() + 1);
				});
				robot.waitForIdle();
				final javax.swing.JTabbedPane tp = ((PicobolTab) c[2]).getTabbedPane();
				final java.awt.Point[] p = new java.awt.Point[1];
				final int[] selected = new int[1];
				// a click lost on a loaded machine is clicked again until the tab Two is chosen
				for (int tries = 0; tries < 20; tries++) {
					SwingUtilities.invokeAndWait(() -> {
						java.awt.Rectangle r = tp.getBoundsAt(1);
						p[0] = tp.getLocationOnScreen();
						p[0].translate(r.x + r.width / 2, r.y + r.height / 2);
						selected[0] = tp.getSelectedIndex();
					});
					if (selected[0] == 1)
						break;
					robot.mouseMove(p[0].x, p[0].y);
					robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
					robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** The user: acts on the dialog the program opens, then lets the program run on. */
	public static class User extends Thread {
		private final String what;
		private Robot robot;

		User(String what) {
			this.what = what;
			setDaemon(true);
		}

		public static void main(String[] args) throws Exception {
			new User(args[0]).start();
			com.syvovex.invoke.Isrun.main(new String[] { args[1] });
		}

		public void run() {
			try {
				robot = new Robot();
				robot.setAutoDelay(30);
				JDialog d;
				while ((d = dialog()) == null)
					Thread.sleep(100);
				robot.waitForIdle();
				Thread.sleep(500);
				// with no window manager Java may keep a stale place for the dialog it centred:
				// a pixel's move makes Java and the display agree before a click
				final JDialog moved = d;
				SwingUtilities.invokeAndWait(() -> moved.setLocation(moved.getX() + 1, moved.getY() + 1));
				robot.waitForIdle();
				if (what.equals("file")) {
					final JFileChooser fc = find(d, JFileChooser.class);
					final JList<?> list = find(d, JList.class);
					final List<String> shown = new ArrayList<String>();
					SwingUtilities.invokeAndWait(() -> {
						for (int i = 0; i < list.getModel().getSize(); i++)
							shown.add(((File) list.getModel().getElementAt(i)).getName());
					});
					System.out.println("SHOWN=" + shown + " FILTER=" + fc.getFileFilter().getDescription());
					click(find(d, JTextField.class));
					for (char c : "A.TXT".toCharArray()) {
						robot.keyPress(c);
						robot.keyRelease(c);
					}
				} else {
					JCheckBox bold = find(d, JCheckBox.class);
					for (int i = 0; i < 20 && !bold.isSelected(); i++) {
						click(bold);
						Thread.sleep(200);
					}
					// its OK button, where the chooser has one as the default (no key to lose)
					final javax.swing.JButton ok = d.getRootPane().getDefaultButton();
					if (ok != null) {
						SwingUtilities.invokeAndWait(() -> ok.doClick());
						return;
					}
				}
				robot.keyPress(KeyEvent.VK_ENTER);
				robot.keyRelease(KeyEvent.VK_ENTER);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private static JDialog dialog() throws Exception {
			final JDialog[] d = new JDialog[1];
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof JDialog)
						d[0] = (JDialog) w;
			});
			return d[0];
		}

		private void click(Component c) throws Exception {
			final java.awt.Point[] p = new java.awt.Point[1];
			SwingUtilities.invokeAndWait(() -> {
				p[0] = c.getLocationOnScreen();
				p[0].translate(Math.min(c.getWidth() / 2, 8), c.getHeight() / 2);
			});
			robot.mouseMove(p[0].x, p[0].y);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.waitForIdle();
		}

		private static <T> T find(Container c, Class<T> cls) {
			for (Component k : c.getComponents()) {
				if (cls.isInstance(k))
					return cls.cast(k);
				if (k instanceof Container) {
					T f = find((Container) k, cls);
					if (f != null)
						return f;
				}
			}
			return null;
		}
	}
}
