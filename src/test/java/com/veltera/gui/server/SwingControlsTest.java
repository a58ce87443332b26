package com.veltera.gui.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.gui.client.swing.PicobolCheckbox;
import com.veltera.gui.client.swing.PicobolEntryField;
import com.veltera.gui.client.swing.PicobolSlider;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The control kinds drawn by the Swing client's first-commit widgets, each job a compiled
 * program (Pcc behind its licence by the test's own launcher) run as Isrun runs it, on Xvfb :29;
 * the user's clicks and keys made by java.awt.Robot.
 */
class SwingControlsTest {

	private static Process xvfb;

	@BeforeAll
	static void display() throws Exception {
		try {
			xvfb = new ProcessBuilder("Xvfb", ":29", "-screen", "0", "1024x768x24")
					.redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
			Thread.sleep(700);
		} catch (java.io.IOException e) {
			xvfb = null;
		}
		Assumptions.assumeTrue(xvfb != null, "no Xvfb");
	}

	@AfterAll
	static void stop() {
		if (xvfb != null)
			xvfb.destroy();
	}

	/** Runs a class in its own JVM in dir, dir on the class path, on display :29. */
	static String run(File dir, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", dir + File.pathSeparator + System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(args));
		File out = new File(dir, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out)
				.directory(dir);
		pb.environment().put("DISPLAY", ":29");
		Process p = pb.start();
		if (!p.waitFor(150, TimeUnit.SECONDS))
			p.destroyForcibly();
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	/** With -Dshot=file the screen goes to that PNG file, for a look at what the user sees. */
	static void shot(java.awt.Robot robot) throws Exception {
		if (System.getProperty("shot") != null)
			javax.imageio.ImageIO.write(robot.createScreenCapture(new java.awt.Rectangle(
					java.awt.Toolkit.getDefaultToolkit().getScreenSize())), "png",
					new File(System.getProperty("shot")));
	}

	/** Compiles the program lines as name.cbl in dir. */
	static void compile(File dir, String name, String... lines) throws Exception {
		Files.write(new File(dir, name + ".cbl").toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		String out = run(dir, WindowJobsTest.LicensedPcc.class.getName(), name + ".cbl");
		assertTrue(new File(dir, name + ".class").exists(), out);
	}

	/**
	 * Job 1: entry field, check box, combo box, list box, date entry, slider, scroll bar and bar
	 * in one window; the user types, checks and slides, then presses OK, and the items hold what
	 * the user left.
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
				"       01 WS-NAME    PIC X(10) VALUE SPACES.",
				"       01 WS-CHK     PIC 9 VALUE 0.",
				"       01 WS-CMB     PIC X(10) VALUE SPACES.",
				"       01 WS-LST     PIC X(10) VALUE SPACES.",
				"       01 WS-DATE    PIC 9(8) VALUE 20260115.",
				"       01 WS-SLD     PIC 9(3) VALUE 10.",
				"       01 WS-SCR     PIC 9(3) VALUE 5.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW TITLE \"Kinds\"",
				"                   LINES 24 SIZE 60.",
				"           DISPLAY ENTRY-FIELD USING WS-NAME LINE 2 COL 2 SIZE 12.",
				"           DISPLAY CHECK-BOX TITLE \"Yes\" LINE 2 COL 20 VALUE WS-CHK.",
				"           DISPLAY DATE-ENTRY LINE 2 COL 32 SIZE 16 VALUE WS-DATE.",
				"           DISPLAY COMBO-BOX LINE 4 COL 2 SIZE 12 VALUE WS-CMB.",
				"           DISPLAY LIST-BOX LINE 6 COL 2 SIZE 12 VALUE WS-LST.",
				"           DISPLAY SLIDER LINE 14 COL 2 SIZE 20 VALUE WS-SLD.",
				"           DISPLAY SCROLL-BAR LINE 16 COL 2 SIZE 20 VALUE WS-SCR.",
				"           DISPLAY BAR LINE 18 COL 2 SIZE 40.",
				"           DISPLAY PUSH-BUTTON LINE 20 COL 2 SIZE 10 TITLE \"OK\"",
				"                   EXCEPTION-VALUE 100.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" NAME=[\" WS-NAME \"] CHK=\" WS-CHK",
				"                   \" DATE=\" WS-DATE \" SLD=\" WS-SLD \" SCR=\" WS-SCR.",
				"           STOP RUN.");
		String out = run(dir, CompiledKinds.class.getName(), "KINDS");
		assertTrue(out.contains("KEY=0100 NAME=[ada       ] CHK=1 DATE=20260115 SLD=100 SCR=005"), out);
	}

	/** Runs the compiled program args[0] as Isrun does; its user fills the controls in. */
	public static class CompiledKinds {
		public static void main(final String[] args) throws Exception {
			new WindowJobsTest.User() {
				void act() throws Exception {
					PicobolEntryField ef;
					while ((ef = find(PicobolEntryField.class, null)) == null || !ef.isShowing())
						Thread.sleep(100);
					click(find(JTextField.class, null));
					type("ada");
					click(find(PicobolCheckbox.class, null));
					click(find(PicobolSlider.class, null));
					key(KeyEvent.VK_END);
					robot.waitForIdle();
					shot(robot);
					final AbstractButton ok = find(AbstractButton.class, "OK");
					SwingUtilities.invokeAndWait(() -> ok.doClick());
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}
}
