package com.veltera.gui.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.testutil.XDisplay;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * C$RBMENU gives the window a pop-up menu; the user's right click on the window opens it
 * and the item chosen ends the ACCEPT with its id as the key (Xvfb :44).
 */
class PopupMenuJobTest {

	private static final XDisplay X = new XDisplay(":44", 120);

	@BeforeAll
	static void display() throws Exception {
		X.start();
	}

	@AfterAll
	static void stop() throws InterruptedException {
		X.stop();
	}

	@Test
	void rightClickChoosesItem(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "RBM.cbl").toPath(), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. RBM.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 RC     PIC S9(4).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 40.",
				"           DISPLAY LABEL LINE 2 COL 2 TITLE \"Right click\".",
				"           CALL \"C$RBMENU\" USING \"&Edit=(&Copy=201,&Paste=202)\" \"\"",
				"               GIVING RC.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String out = X.run(dir, WindowJobsTest.LicensedPcc.class.getName(), "RBM.cbl");
		assertTrue(new File(dir, "RBM.class").exists(), out);
		out = X.run(dir, RightClicker.class.getName(), "RBM");
		assertTrue(out.contains("KEY=0202"), out);
	}

	/**
	 * DISPLAY ... WINDOW MENU H-BAR POP-UP MENU H-POP, menus made by W$MENU. The
	 * bar stands on the window, its item chosen ends the ACCEPT with its id; a right click opens
	 * the pop-up menu, whose item does the same. Both memory models.
	 */
	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void menuAndPopupMenuPhrases(boolean xms, @TempDir File dir) throws Exception {
		Files.write(new File(dir, "MNU.cbl").toPath(), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MNU.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 H-BAR  USAGE HANDLE.",
				"       01 H-FILE USAGE HANDLE.",
				"       01 H-POP  USAGE HANDLE.",
				"       01 H-EDIT USAGE HANDLE.",
				"       01 RC     PIC S9(4).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           CALL \"W$MENU\" USING 1 GIVING H-BAR.",
				"           CALL \"W$MENU\" USING 1 GIVING H-FILE.",
				"           CALL \"W$MENU\" USING 3 H-FILE 0 0 \"&Open\" 101 GIVING RC.",
				"           CALL \"W$MENU\" USING 3 H-BAR 0 0 \"&File\" 100 H-FILE",
				"               GIVING RC.",
				"           CALL \"W$MENU\" USING 1 GIVING H-POP.",
				"           CALL \"W$MENU\" USING 1 GIVING H-EDIT.",
				"           CALL \"W$MENU\" USING 3 H-EDIT 0 0 \"&Paste\" 202 GIVING RC.",
				"           CALL \"W$MENU\" USING 3 H-POP 0 0 \"&Edit\" 200 H-EDIT",
				"               GIVING RC.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 40",
				"               MENU H-BAR POP-UP MENU H-POP.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String out = xms ? X.run(dir, WindowJobsTest.LicensedPcc.class.getName(), "-xms", "MNU.cbl")
				: X.run(dir, WindowJobsTest.LicensedPcc.class.getName(), "MNU.cbl");
		assertTrue(new File(dir, "MNU.class").exists(), out);
		out = X.run(dir, MenuChooser.class.getName(), "MNU");
		assertTrue(out.contains("KEY=0101\nKEY=0202"), out);
	}

	/** Runs the program as Isrun does; its user chooses File, Open, then Edit, Paste of the pop-up. */
	public static class MenuChooser {
		public static void main(String[] args) throws Exception {
			new WindowJobsTest.User() {
				void act() throws Exception {
					choose("File", "Open", null);
					SwingUtilities.invokeAndWait(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
					RightClicker.paste(this);
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/** Runs the program as Isrun does; its user right-clicks the window and chooses Edit, Paste. */
	public static class RightClicker {
		public static void main(String[] args) throws Exception {
			new WindowJobsTest.User() {
				void act() throws Exception {
					paste(this);
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}

		/** The user right-clicks the window, again until the pop-up shows, and chooses Edit, Paste. */
		static void paste(WindowJobsTest.User u) throws Exception {
			java.awt.Robot robot = u.robot;
			final Point[] p = new Point[1];
			SwingUtilities.invokeAndWait(() -> {
				Component c = WindowJobsTest.User.frame().getContentPane();
				Point l = c.getLocationOnScreen();
				p[0] = new Point(l.x + c.getWidth() * 3 / 4, l.y + c.getHeight() * 3 / 4);
			});
			// right-clicked again until the pop-up shows (a click may be lost under load)
			final boolean[] chosen = new boolean[1];
			for (int n = 0; n < 20 && !chosen[0]; n++) {
				robot.mouseMove(p[0].x, p[0].y);
				robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
				robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
				robot.waitForIdle();
				Thread.sleep(500);
				SwingUtilities.invokeAndWait(() -> {
					for (javax.swing.MenuElement e : MenuSelectionManager.defaultManager()
							.getSelectedPath())
						if (e instanceof JPopupMenu)
							for (Component k : ((JPopupMenu) e).getComponents())
								if (k instanceof JMenu && ((JMenu) k).getText().equals("Edit"))
									for (Component i : ((JMenu) k).getMenuComponents())
										if (((JMenuItem) i).getText().startsWith("Paste")) {
											((JMenuItem) i).doClick();
											chosen[0] = true;
										}
				});
			}
		}
	}
}
