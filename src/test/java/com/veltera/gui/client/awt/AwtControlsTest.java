package com.veltera.gui.client.awt;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.testutil.XDisplay;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The control kinds drawn by the AWT client's widgets: each test a compiled program
 * (Pcc behind its licence by the test's own launcher) run as Isrun runs it with
 * veltera.gui.client set to the AWT client, on Xvfb :31; the user's clicks and keys made by
 * java.awt.Robot.
 */
class AwtControlsTest {

	private static final XDisplay X = new XDisplay(":31", 120,
			"-Dveltera.gui.client=com.veltera.gui.client.awt.GuiFactoryImpl");

	@BeforeAll
	static void display() throws Exception {
		X.start();
	}

	@AfterAll
	static void stop() throws InterruptedException {
		X.stop();
	}

	/** Compiles the program lines as name.cbl in dir. */
	static void compile(File dir, String name, String... lines) throws Exception {
		Files.write(new File(dir, name + ".cbl").toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		String out = X.run(dir, "com.veltera.gui.server.WindowJobsTest$LicensedPcc", name + ".cbl");
		assertTrue(new File(dir, name + ".class").exists(), out);
	}

	/**
	 * Label, tab, check box, two radio buttons of a group, combo box, list box, tree view,
	 * scroll bar, bar, bitmap and push button in one window; the user checks, picks, chooses and scrolls, then
	 * chooses a tab, which ends the ACCEPT, and the items hold what the user left.
	 */
	@Test
	void controlKinds(@TempDir File dir) throws Exception {
		compile(dir, "KINDS",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. KINDS.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 WS-CHK     PIC 9 VALUE 0.",
				"       01 WS-RAD     PIC 9 VALUE 0.",
				"       01 WS-CMB     PIC X(10) VALUE SPACES.",
				"       01 WS-LST     PIC X(10) VALUE SPACES.",
				"       01 WS-TAB     PIC 9 VALUE 1.",
				"       01 WS-SCR     PIC 9(3) VALUE 5.",
				"       01 WS-TV      PIC 9(4) VALUE 0.",
				"       01 TV-H       USAGE HANDLE.",
				"       01 TB-H       USAGE HANDLE.",
				"       01 CB-H       USAGE HANDLE.",
				"       01 LB-H       USAGE HANDLE.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW TITLE \"Kinds\"",
				"                   LINES 24 SIZE 60.",
				"           DISPLAY LABEL TITLE \"Pick one:\" LINE 1 COL 2.",
				"           DISPLAY TAB-CONTROL LINE 2 COL 30 SIZE 25 LINES 4",
				"                   VALUE WS-TAB HANDLE TB-H.",
				"           MODIFY TB-H TAB-TO-ADD \"One\".",
				"           MODIFY TB-H TAB-TO-ADD \"Two\".",
				"           DISPLAY CHECK-BOX TITLE \"Yes\" LINE 3 COL 2 VALUE WS-CHK.",
				"           DISPLAY RADIO-BUTTON TITLE \"Tea\" LINE 5 COL 2 GROUP 1",
				"                   GROUP-VALUE 1 VALUE WS-RAD.",
				"           DISPLAY RADIO-BUTTON TITLE \"Milk\" LINE 5 COL 12 GROUP 1",
				"                   GROUP-VALUE 2 VALUE WS-RAD.",
				"           DISPLAY COMBO-BOX LINE 7 COL 2 SIZE 12 VALUE WS-CMB",
				"                   HANDLE CB-H.",
				"           MODIFY CB-H ITEM-TO-ADD \"red\".",
				"           MODIFY CB-H ITEM-TO-ADD \"green\".",
				"           DISPLAY LIST-BOX LINE 10 COL 2 SIZE 12 LINES 5 VALUE WS-LST",
				"                   HANDLE LB-H.",
				"           MODIFY LB-H ITEM-TO-ADD \"alpha\".",
				"           MODIFY LB-H ITEM-TO-ADD \"beta\".",
				"           DISPLAY TREE-VIEW LINE 6 COL 30 SIZE 20 LINES 3 VALUE WS-TV",
				"                   HANDLE TV-H.",
				"           MODIFY TV-H ITEM-TO-ADD \"Root\".",
				"           MODIFY TV-H ITEM-TO-ADD \"Leaf\".",
				"           DISPLAY BITMAP LINE 10 COL 30 SIZE 10 LINES 3.",
				"           DISPLAY SCROLL-BAR LINE 16 COL 2 SIZE 20 VALUE WS-SCR.",
				"           DISPLAY BAR LINE 18 COL 2 SIZE 40.",
				"           DISPLAY PUSH-BUTTON LINE 20 COL 2 SIZE 10 TITLE \"OK\"",
				"                   EXCEPTION-VALUE 100.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" CHK=\" WS-CHK \" RAD=\" WS-RAD",
				"                   \" CMB=[\" WS-CMB \"] LST=[\" WS-LST \"] TAB=\" WS-TAB",
				"                   \" SCR=\" WS-SCR \" TV=\" WS-TV.",
				"           STOP RUN.");
		String out = X.run(dir, CompiledKinds.class.getName(), "KINDS");
		assertTrue(out.contains("KEY=0096 CHK=1 RAD=2 CMB=[red       ] LST=[beta      ] TAB=2 SCR=006 TV=0002"), out);
	}

	/** Runs the compiled program args[0] as Isrun does; its user fills the controls in. */
	public static class CompiledKinds {
		public static void main(final String[] args) throws Exception {
			new User() {
				void act() throws Exception {
					click(find(c -> c instanceof AwtButton && ((AwtButton) c).getLabel().equals("Yes")), 0);
					click(find(c -> c instanceof AwtButton && ((AwtButton) c).getLabel().equals("Milk")), 0);
					// the combo box's list opens under it: its second item (the items are sorted)
					Component choice = find(c -> c instanceof PicobolChoice);
					click(choice, 0);
					int h = choice.getFontMetrics(choice.getFont()).getHeight() + 4;
					click(choice, 0, 20, choice.getHeight() + h + h / 2);
					click(find(c -> c instanceof PicobolList), 1);
					// the tree view's second node
					Component tv = find(c -> c instanceof PicobolTreeView);
					click(tv, 0, 30, tv.getFontMetrics(tv.getFont()).getHeight() * 3 / 2 + 2);
					// the scroll bar's right arrow: one step on
					Component sb = find(c -> c instanceof PicobolScrollBar);
					click(sb, 0, sb.getWidth() - 5, sb.getHeight() / 2);
					robot.waitForIdle();
					shot(robot);
					// the tab Two: a tab chosen ends the ACCEPT (event 96)
					Component tab = find(c -> c instanceof PicobolTab);
					click(tab, 0, 55, 10);
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/**
	 * C$MBAR puts a menu bar on the window (drawn by AWT's MenuBar); the item the user
	 * chooses ends the ACCEPT with its key (F3: 3).
	 */
	@Test
	void menuBar(@TempDir File dir) throws Exception {
		compile(dir, "MBAR1",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MBAR1.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 RC         PIC 9.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW.",
				"           CALL \"C$MBAR\" USING \"&File=(&Open=101,E&xit=F3)\" \"\"",
				"                GIVING RC.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" RC=\" RC.",
				"           STOP RUN.");
		String out = X.run(dir, CompiledMenu.class.getName(), "MBAR1", "Exit");
		assertTrue(out.contains("KEY=0003 RC=1"), out);
	}

	/** Runs the compiled program args[0]; its user chooses the item args[1] of the first menu. */
	public static class CompiledMenu {
		public static void main(final String[] args) throws Exception {
			new User() {
				void act() throws Exception {
					EventQueue.invokeAndWait(() -> {
						Menu m = ((Frame) window()).getMenuBar().getMenu(0);
						for (int i = 0; i < m.getItemCount(); i++)
							if (m.getItem(i).getLabel().startsWith(args[1]))
								m.getItem(i).dispatchEvent(new ActionEvent(m.getItem(i),
										ActionEvent.ACTION_PERFORMED, args[1]));
					});
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/**
	 * A list box given no items is told to select its first one: nothing is selected
	 * (SELECTION-INDEX -1) and the value comes back as spaces when the user presses OK.
	 */
	@Test
	void listBoxWithoutItems(@TempDir File dir) throws Exception {
		compile(dir, "EMPTY",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. EMPTY.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 WS-LST     PIC X(10) VALUE \"gamma\".",
				"       01 WS-IDX     PIC S9 VALUE 0.",
				"       01 WS-IDX-E   PIC -9.",
				"       01 LB-H       USAGE HANDLE.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 12 SIZE 40.",
				"           DISPLAY LIST-BOX LINE 2 COL 2 SIZE 12 LINES 5 VALUE WS-LST",
				"                   HANDLE LB-H.",
				"           MODIFY LB-H SELECTION-INDEX 1.",
				"           INQUIRE LB-H SELECTION-INDEX IN WS-IDX.",
				"           MOVE WS-IDX TO WS-IDX-E.",
				"           DISPLAY PUSH-BUTTON LINE 9 COL 2 SIZE 10 TITLE \"OK\"",
				"                   EXCEPTION-VALUE 100.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" IDX=\" WS-IDX-E \" LST=[\" WS-LST \"]\".",
				"           STOP RUN.");
		String out = X.run(dir, CompiledOk.class.getName(), "EMPTY");
		assertTrue(out.contains("KEY=0100 IDX=-1 LST=[          ]"), out);
	}

	/** Runs the compiled program args[0]; its user presses OK. */
	public static class CompiledOk {
		public static void main(final String[] args) throws Exception {
			new User() {
				void act() throws Exception {
					// pressed again while the window stays (a first click on a new display may
					// be lost)
					for (int i = 0; i < 5 && window() != null; i++) {
						click(find(c -> c instanceof AwtButton && ((AwtButton) c).getLabel().equals("OK")), 0);
						Thread.sleep(3000);
					}
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/**
	 * The READ-ONLY entry field takes none of the user's "xy", the UPPER one
	 * turns "ab" to upper case.
	 */
	@Test
	void entryFieldStyles(@TempDir File dir) throws Exception {
		compile(dir, "EFS",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. EFS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-A       PIC X(6) VALUE \"ro\".",
				"       01 WS-B       PIC X(6) VALUE SPACES.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 40.",
				"           DISPLAY ENTRY-FIELD USING WS-A LINE 2 COL 2 SIZE 12 READ-ONLY.",
				"           DISPLAY ENTRY-FIELD USING WS-B LINE 4 COL 2 SIZE 12 UPPER.",
				"           DISPLAY PUSH-BUTTON LINE 7 COL 2 SIZE 10 TITLE \"OK\"",
				"                   EXCEPTION-VALUE 100.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"A=[\" WS-A \"] B=[\" WS-B \"]\".",
				"           STOP RUN.");
		String out = X.run(dir, CompiledStyles.class.getName(), "EFS");
		assertTrue(out.contains("A=[ro    ] B=[AB    ]"), out);
	}

	/** Runs EFS; its user types "xy" into the first field, "ab" into the second, then OK. */
	public static class CompiledStyles {
		public static void main(final String[] args) throws Exception {
			new User() {
				void act() throws Exception {
					String[] typed = { "XY", "AB" };
					Component f = find(c -> c instanceof PicobolMyTextField);
					Component g = find(c -> c instanceof PicobolMyTextField && c != f);
					// the fields top to bottom
					Component[] fs = f.getY() < g.getY() ? new Component[] { f, g } : new Component[] { g, f };
					for (int i = 0; i < 2; i++) {
						click(fs[i], 0);
						for (char ch : typed[i].toCharArray()) {
							robot.keyPress(ch);
							robot.keyRelease(ch);
						}
					}
					robot.waitForIdle();
					shot(robot);
					for (int i = 0; i < 5 && window() != null; i++) {
						click(find(c -> c instanceof AwtButton && ((AwtButton) c).getLabel().equals("OK")), 0);
						Thread.sleep(3000);
					}
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/**
	 * DISPLAY STATUS-BAR PANEL-TEXT shows its text at the window's bottom,
	 * across it, MODIFY PANEL-TEXT changes it; destroyed, C$SBAR makes a bar of its own there.
	 */
	@Test
	void statusBar(@TempDir File dir) throws Exception {
		compile(dir, "SBAR",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SBAR.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 H-ST       HANDLE OF STATUS-BAR.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 40.",
				"           DISPLAY PUSH-BUTTON LINE 2 COL 2 SIZE 10 TITLE \"OK\"",
				"                   EXCEPTION-VALUE 100.",
				"           DISPLAY STATUS-BAR PANEL-TEXT \"ready\" HANDLE H-ST.",
				"           ACCEPT OMITTED.",
				"           MODIFY H-ST PANEL-TEXT \"done\".",
				"           ACCEPT OMITTED.",
				"           DESTROY H-ST.",
				"           CALL \"C$SBAR\" USING \"again\".",
				"           ACCEPT OMITTED.",
				"           STOP RUN.");
		String out = X.run(dir, CompiledStatusBar.class.getName(), "SBAR");
		assertTrue(out.contains("SBAR=ready BOTTOM=true") && out.contains("SBAR=done BOTTOM=true")
				&& out.contains("SBAR=again BOTTOM=true"), out);
	}

	/** Runs SBAR; its user reads the status bar at each ACCEPT, then presses OK. */
	public static class CompiledStatusBar {
		public static void main(final String[] args) throws Exception {
			new User() {
				void act() throws Exception {
					for (String want : new String[] { "ready", "done", "again" }) {
						String bar = "";
						for (int i = 0; i < 100 && !(bar = bar()).startsWith(want); i++)
							Thread.sleep(100);
						System.out.println("SBAR=" + bar);
						// pressed again until the bar changes (a click before the ACCEPT is lost)
						for (int i = 0; i < 10 && window() != null && bar().equals(bar); i++) {
							click(find(c -> c instanceof AwtButton && ((AwtButton) c).getLabel().equals("OK")), 0);
							Thread.sleep(1000);
						}
					}
				}

				/** The bar's text, and whether it lies at the bottom of its panel, across it. */
				String bar() throws Exception {
					Component sb = find(c -> c instanceof PicobolStatusBar);
					final String[] r = { "none" };
					if (sb != null)
						EventQueue.invokeAndWait(() -> r[0] = ((java.awt.Label) ((Container) sb).getComponent(0))
								.getText() + " BOTTOM=" + (sb.getY() + sb.getHeight() == sb.getParent().getHeight()
										&& sb.getWidth() == sb.getParent().getWidth() && sb.getHeight() > 5));
					return r[0];
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/**
	 * Both memory models: the bitmap of SIZE 8 LINES 3 shows its image on 8 by 3 cells,
	 * the frame is drawn with its title, the check box's title lies beside its box before the
	 * radio buttons, and Ctrl+A typed in the entry field types nothing ("start" Ctrl+A "mari").
	 */
	@org.junit.jupiter.params.ParameterizedTest
	@org.junit.jupiter.params.provider.ValueSource(strings = { "", "-xms" })
	void bitmapFrameCheckBoxTitleAndCtrlA(String model, @TempDir File dir) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(200, 100,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "png", new File(dir, "pic.png"));
		Files.write(new File(dir, "SIDE.cbl").toPath(), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SIDE.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 EF    PIC X(20) VALUE SPACES.",
				"       01 CB    PIC 9 VALUE 0.",
				"       01 RB    PIC 9 VALUE 1.",
				"       01 H-BMP USAGE HANDLE.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 16 SIZE 50.",
				"           CALL \"W$BITMAP\" USING 3 \"pic.png\" GIVING H-BMP.",
				"           DISPLAY FRAME TITLE \"Box\" LINE 1 COL 1 SIZE 48 LINES 6.",
				"           DISPLAY ENTRY-FIELD LINE 2 COL 2 SIZE 20 VALUE EF.",
				"           DISPLAY CHECK-BOX TITLE \"Agree\" LINE 4 COL 2 VALUE CB.",
				"           DISPLAY RADIO-BUTTON TITLE \"Small\" LINE 4 COL 14 GROUP 1",
				"               GROUP-VALUE 1 VALUE RB.",
				"           DISPLAY RADIO-BUTTON TITLE \"Large\" LINE 4 COL 26 GROUP 1",
				"               GROUP-VALUE 2 VALUE RB.",
				"           DISPLAY BITMAP LINE 8 COL 2 SIZE 8 LINES 3",
				"               BITMAP-HANDLE H-BMP.",
				"           DISPLAY PUSH-BUTTON LINE 13 COL 2 SIZE 10 TITLE \"OK\"",
				"               EXCEPTION-VALUE 100.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"EF=[\" EF \"]\".",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String out = model.isEmpty() ? X.run(dir, "com.veltera.gui.server.WindowJobsTest$LicensedPcc", "SIDE.cbl")
				: X.run(dir, "com.veltera.gui.server.WindowJobsTest$LicensedPcc", model, "SIDE.cbl");
		assertTrue(new File(dir, "SIDE.class").exists(), out);
		out = X.run(dir, CompiledSide.class.getName(), "SIDE");
		assertTrue(out.contains("BITMAP=8x3 cells IMAGE=true FRAME=Box CHECK-BOX BESIDE=true"), out);
		assertTrue(out.contains("EF=[startmari           ]"), out);
	}

	/** Runs SIDE; its user reads the bitmap, frame and check box, types in the field, then OK. */
	public static class CompiledSide {
		public static void main(final String[] args) throws Exception {
			new User() {
				void act() throws Exception {
					Component bmp = find(c -> c instanceof PicobolBmpLabel);
					Component frame = find(c -> c instanceof com.veltera.gui.client.swing.PicobolFrame);
					Component cb = find(c -> c instanceof AwtButton && ((AwtButton) c).getLabel().equals("Agree"));
					Component rb = find(c -> c instanceof AwtButton && ((AwtButton) c).getLabel().equals("Small"));
					EventQueue.invokeAndWait(() -> {
						java.awt.FontMetrics fm = cb.getFontMetrics(cb.getFont());
						// the frame is 48 by 6 cells
						System.out.println("BITMAP=" + Math.round(bmp.getWidth() * 48f / frame.getWidth()) + "x"
								+ Math.round(bmp.getHeight() * 6f / frame.getHeight()) + " cells IMAGE=" + (((BmpLabel) bmp).image != null) + " FRAME="
								+ ((javax.swing.border.TitledBorder) ((javax.swing.JComponent) frame).getBorder())
										.getTitle()
								+ " CHECK-BOX BESIDE=" + (cb.getWidth() > fm.stringWidth("Agree")
										&& cb.getX() + cb.getWidth() <= rb.getX()));
					});
					click(find(c -> c instanceof PicobolMyTextField), 0);
					type("start");
					robot.keyPress(java.awt.event.KeyEvent.VK_CONTROL);
					type("a");
					robot.keyRelease(java.awt.event.KeyEvent.VK_CONTROL);
					type("mari");
					robot.waitForIdle();
					shot(robot);
					for (int i = 0; i < 5 && window() != null; i++) {
						click(find(c -> c instanceof AwtButton && ((AwtButton) c).getLabel().equals("OK")), 0);
						Thread.sleep(3000);
					}
				}

				void type(String s) {
					for (char ch : s.toUpperCase().toCharArray()) {
						robot.keyPress(ch);
						robot.keyRelease(ch);
					}
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/**
	 * DISPLAY MESSAGE BOX of OK and Cancel with DEFAULT 3 (Cancel, as MB-CANCEL answers): the box
	 * opens on that button, and the space key the user presses answers 3.
	 */
	@Test
	void messageBoxDefaultButton(@TempDir File dir) throws Exception {
		compile(dir, "MBOX",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MBOX.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 ANSWER PIC 9(4).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 8 SIZE 40.",
				"           DISPLAY MESSAGE BOX \"Go on?\" TYPE 3 DEFAULT 3 GIVING ANSWER.",
				"           DISPLAY \"ANSWER=\" ANSWER.",
				"           STOP RUN.");
		String out = X.run(dir, CompiledMessageBox.class.getName(), "MBOX");
		assertTrue(out.contains("ANSWER=0003"), out);
	}

	/** Runs MBOX; its user presses space once the message box shows. */
	public static class CompiledMessageBox {
		public static void main(final String[] args) throws Exception {
			Thread user = new Thread(() -> {
				try {
					Robot robot = new Robot();
					for (int i = 0; i < 300 && !Arrays.stream(Window.getWindows())
							.anyMatch(w -> w instanceof java.awt.Dialog && w.isShowing()); i++)
						Thread.sleep(100);
					Thread.sleep(1500);
					robot.keyPress(java.awt.event.KeyEvent.VK_SPACE);
					robot.keyRelease(java.awt.event.KeyEvent.VK_SPACE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			user.setDaemon(true);
			user.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/** With -Dshot=file the screen goes to that PNG file, for a look at what the user sees. */
	static void shot(Robot robot) throws Exception {
		if (System.getProperty("shot") != null)
			javax.imageio.ImageIO.write(robot.createScreenCapture(new java.awt.Rectangle(
					java.awt.Toolkit.getDefaultToolkit().getScreenSize())), "png",
					new File(System.getProperty("shot")));
	}

	/** The user: waits for the program's window, then does what is asked on it. */
	abstract static class User extends Thread {
		Robot robot;

		User() {
			setDaemon(true);
		}

		abstract void act() throws Exception;

		public void run() {
			try {
				robot = new Robot();
				robot.setAutoDelay(40);
				// the window is there and its ACCEPT has begun (its push button takes input)
				for (int i = 0; window() == null || find(c -> c instanceof PicobolAwtButton
						&& ((PicobolAwtButton) c).getActiveAccept()) == null
						&& ((Frame) window()).getMenuBar() == null; i++) {
					if (i == 600)
						System.out.println("no accepting window in " + Arrays.toString(Window.getWindows()));
					Thread.sleep(100);
				}
				// the window moved a pixel (with no window manager Java could keep a stale place
				// for it, and the clicks miss), then the pointer in it before the first click (one
				// that enters it may be lost)
				EventQueue.invokeAndWait(() -> {
					Window w = window();
					if (w != null && w.isShowing())
						w.setLocation(w.getX() + 1, w.getY() + 1);
				});
				robot.waitForIdle();
				final Point[] at = new Point[1];
				EventQueue.invokeAndWait(() -> {
					Window w = window();
					if (w != null && w.isShowing())
						at[0] = w.getLocationOnScreen();
				});
				if (at[0] != null)
					robot.mouseMove(at[0].x + 3, at[0].y + 3);
				Thread.sleep(1000);
				robot.waitForIdle();
				EventQueue.invokeAndWait(() -> layOutScrollPanes(window()));
				act();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Gives each scroll pane in c its size again. With no window manager, X can report a
		 * scroll pane's earlier size late, while the pane takes its last one: its viewport then
		 * keeps the earlier size, and the controls below it stay hidden and take no clicks.
		 */
		static void layOutScrollPanes(Container c) {
			if (c != null)
				for (Component k : c.getComponents()) {
					if (k instanceof java.awt.ScrollPane) {
						k.setSize(k.getWidth(), k.getHeight() - 1);
						k.setSize(k.getWidth(), k.getHeight() + 1);
					}
					if (k instanceof Container)
						layOutScrollPanes((Container) k);
				}
		}

		/** The program's window: the showing frame. */
		static Window window() {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Frame)
					return w;
			return null;
		}

		/** The first component of the showing windows that p takes. */
		Component find(Predicate<Component> p) throws Exception {
			final Component[] r = new Component[1];
			EventQueue.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (r[0] == null && w.isShowing())
						r[0] = find(w, p);
			});
			return r[0];
		}

		private static Component find(Container c, Predicate<Component> p) {
			for (Component k : c.getComponents()) {
				if (p.test(k))
					return k;
				if (k instanceof Container) {
					Component f = find((Container) k, p);
					if (f != null)
						return f;
				}
			}
			return null;
		}

		/** A click on the component, in its row (0 its top line, 1 the next ...) on the left. */
		void click(Component c, int row) throws Exception {
			final Point[] p = new Point[1];
			EventQueue.invokeAndWait(() -> {
				int h = c.getFontMetrics(c.getFont()).getHeight();
				p[0] = row == 0 && c.getHeight() < 3 * h ? new Point(c.getWidth() / 2, c.getHeight() / 2)
						: new Point(20, 4 + h * row + h / 2);
			});
			click(c, 0, p[0].x, p[0].y);
		}

		/** A click at (x, y) of the component. */
		void click(Component c, int row, int x, int y) throws Exception {
			final Point[] p = new Point[1];
			EventQueue.invokeAndWait(() -> p[0] = c.getLocationOnScreen());
			robot.mouseMove(p[0].x + x, p[0].y + y);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.waitForIdle();
			Thread.sleep(200);
		}
	}
}
