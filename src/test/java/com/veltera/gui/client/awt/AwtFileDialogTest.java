package com.veltera.gui.client.awt;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.testutil.XDisplay;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The AWT client's file dialog (C$OPENSAVEBOX through J$OPENSAVEBOX): a compiled program run as
 * Isrun runs it with veltera.gui.client set to the AWT client, on Xvfb :41; the user's keys made
 * by java.awt.Robot.
 */
class AwtFileDialogTest {

	private static final XDisplay X = new XDisplay(":41", 120,
			"-Dveltera.gui.client=com.veltera.gui.client.awt.GuiFactoryImpl",
			// AWT's own dialog: the desktop's one takes no keys on Xvfb with no window manager
			"-Dsun.awt.disableGtkFileDialogs=true");

	@BeforeAll
	static void display() throws Exception {
		X.start();
	}

	@AfterAll
	static void stop() throws InterruptedException {
		X.stop();
	}

	/** C$OPENSAVEBOX opens the client's file dialog; the name the user types comes back. */
	@Test
	void fileDialog(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "a.txt").toPath(), new byte[1]);
		Files.write(new File(dir, "b.cbl").toPath(), new byte[1]);
		Files.write(new File(dir, "c.lst").toPath(), new byte[1]);
		Files.write(new File(dir, "OPN.cbl").toPath(), Arrays.asList(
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
				"           MOVE \"Text files|*.txt;*.lst|COBOL|*.cbl\" TO OPNSAV-FILTERS.",
				"           MOVE 1 TO OPNSAV-DEFAULT-FILTER.",
				"           MOVE \"" + dir + "\" TO OPNSAV-DEFAULT-DIR.",
				"           CALL \"C$OPENSAVEBOX\" USING 2 OPENSAVE-DATA GIVING RC.",
				"           DISPLAY \"RC=\" RC \" BASE=\" OPNSAV-BASENAME(1:10).",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String out = X.run(dir, "com.veltera.gui.server.WindowJobsTest$LicensedPcc", "OPN.cbl");
		assertTrue(new File(dir, "OPN.class").exists(), out);
		out = X.run(dir, User.class.getName(), "OPN");
		// MyFilter lists the files of both text patterns, not the COBOL ones
		assertTrue(out.contains("a.txt") && out.contains("c.lst") && !out.contains("b.cbl"), out);
		assertTrue(out.contains("RC=0001 BASE=a.txt     "), out);
	}

	/** The user: types a file name into the dialog the program opens and clicks its OK. */
	public static class User extends Thread {
		public static void main(String[] args) throws Exception {
			User u = new User();
			u.setDaemon(true);
			u.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}

		public void run() {
			try {
				Robot robot = new Robot();
				robot.setAutoDelay(40);
				while (dialog() == null)
					Thread.sleep(100);
				Thread.sleep(1000);
				robot.waitForIdle();
				for (char c : "A.TXT".toCharArray()) {
					robot.keyPress(c);
					robot.keyRelease(c);
				}
				// the names the dialog lists, then its own OK button
				final Point[] p = new Point[1];
				final List<String> shown = new ArrayList<String>();
				EventQueue.invokeAndWait(() -> {
					Component c = look(dialog(), shown);
					p[0] = c.getLocationOnScreen();
					p[0].translate(c.getWidth() / 2, c.getHeight() / 2);
				});
				System.out.println("SHOWN=" + shown);
				robot.mouseMove(p[0].x, p[0].y);
				robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
				robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/** The OK button of the container; the items of its lists go to shown. */
		private static Component look(Container c, List<String> shown) {
			Component ok = null;
			for (Component k : c.getComponents()) {
				if (k instanceof Button && ((Button) k).getLabel().equals("OK"))
					ok = k;
				else if (k instanceof java.awt.List)
					shown.addAll(Arrays.asList(((java.awt.List) k).getItems()));
				else if (k instanceof Container && ok == null)
					ok = look((Container) k, shown);
				else if (k instanceof Container)
					look((Container) k, shown);
			}
			return ok;
		}

		private static FileDialog dialog() {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof FileDialog)
					return (FileDialog) w;
			return null;
		}
	}
}
