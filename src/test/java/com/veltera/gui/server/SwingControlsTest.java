package com.veltera.gui.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.testutil.XDisplay;
import com.veltera.gui.client.swing.ChipsBoxContainer;
import com.veltera.gui.client.swing.PicobolCheckbox;
import com.veltera.gui.client.swing.PicobolChoice;
import com.veltera.gui.client.swing.PicobolEntryField;
import com.veltera.gui.client.swing.PicobolSlider;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The control kinds drawn by the Swing client's first-commit widgets, each job a compiled
 * program (Pcc behind its licence by the test's own launcher) run as Isrun runs it, on Xvfb :29;
 * the user's clicks and keys made by java.awt.Robot.
 */
class SwingControlsTest {

	private static final XDisplay X = new XDisplay(":29", 150);

	@BeforeAll
	static void display() throws Exception {
		X.start();
	}

	@AfterAll
	static void stop() throws InterruptedException {
		X.stop();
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
		String out = X.run(dir, WindowJobsTest.LicensedPcc.class.getName(), name + ".cbl");
		assertTrue(new File(dir, name + ".class").exists(), out);
	}

	/**
	 * Entry field, check box, combo box, list box, date entry, slider, scroll bar and bar
	 * in one window; the user types, checks and slides, then chooses a tab, which ends the ACCEPT
	 * (96), and the items hold what the user left: the second item of the sorted list, the dates
	 * typed in the date entries too, the first left by Tab, the second by a click.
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
				"       01 WS-TAB     PIC 9 VALUE 1.",
				"       01 WS-DATE    PIC 9(8) VALUE 20260115.",
				"       01 WS-DATE2   PIC 9(8) VALUE 20250310.",
				"       01 WS-SLD     PIC 9(3) VALUE 10.",
				"       01 WS-SCR     PIC 9(3) VALUE 5.",
				"       01 H-TAB      HANDLE OF TAB-CONTROL.",
				"       01 H-CMB      HANDLE OF COMBO-BOX.",
				"       01 H-LST      HANDLE OF LIST-BOX.",
				"       01 H-ST       HANDLE OF STATUS-BAR.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW TITLE \"Kinds\"",
				"                   LINES 26 SIZE 60.",
				"           DISPLAY TAB-CONTROL LINE 1 COL 2 LINES 2 SIZE 40",
				"                   VALUE WS-TAB HANDLE H-TAB.",
				"           MODIFY H-TAB TAB-TO-ADD \"One\".",
				"           MODIFY H-TAB TAB-TO-ADD \"Two\".",
				"           DISPLAY ENTRY-FIELD USING WS-NAME LINE 4 COL 2 SIZE 12.",
				"           DISPLAY CHECK-BOX TITLE \"Yes\" LINE 4 COL 20 VALUE WS-CHK.",
				"           DISPLAY DATE-ENTRY LINE 4 COL 32 SIZE 16 VALUE WS-DATE.",
				"           DISPLAY DATE-ENTRY LINE 5 COL 32 SIZE 16 VALUE WS-DATE2.",
				"           DISPLAY COMBO-BOX LINE 6 COL 2 SIZE 12 VALUE WS-CMB",
				"                   HANDLE H-CMB.",
				"           MODIFY H-CMB ITEM-TO-ADD \"Apple\".",
				"           MODIFY H-CMB ITEM-TO-ADD \"Pear\".",
				"           DISPLAY LIST-BOX LINE 8 COL 2 SIZE 12 LINES 4 VALUE WS-LST",
				"                   HANDLE H-LST.",
				"           MODIFY H-LST ITEM-TO-ADD \"Red\".",
				"           MODIFY H-LST ITEM-TO-ADD \"Blue\".",
				"           DISPLAY SPLIT-PANE LINE 8 COL 20 SIZE 20 LINES 4.",
				"           DISPLAY SCROLL-PANE LINE 8 COL 42 SIZE 16 LINES 4.",
				"           DISPLAY FRAME TITLE \"Bars\" LINE 13 COL 1 SIZE 44 LINES 7.",
				"           DISPLAY SLIDER LINE 14 COL 2 SIZE 20 VALUE WS-SLD.",
				"           DISPLAY SCROLL-BAR LINE 16 COL 2 SIZE 20 VALUE WS-SCR.",
				"           DISPLAY BAR LINE 18 COL 2 SIZE 40.",
				"           DISPLAY PUSH-BUTTON LINE 20 COL 2 SIZE 10 TITLE \"OK\"",
				"                   EXCEPTION-VALUE 100.",
				"           DISPLAY STATUS-BAR LINE 24 COL 1 SIZE 60 HANDLE H-ST.",
				"           MODIFY H-ST PANEL-TEXT \"Ready\".",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" NAME=[\" WS-NAME \"] CHK=\" WS-CHK",
				"                   \" CMB=[\" WS-CMB \"] LST=[\" WS-LST \"] TAB=\" WS-TAB",
				"                   \" DATE=\" WS-DATE \" SLD=\" WS-SLD \" SCR=\" WS-SCR",
				"                   \" DATE2=\" WS-DATE2.",
				"           STOP RUN.");
		String out = X.run(dir, CompiledKinds.class.getName(), "KINDS");
		assertTrue(out.contains("KEY=0096 NAME=[ada       ] CHK=1 CMB=[Pear      ] LST=[Red       ]"
				+ " TAB=2 DATE=20250415 SLD=100 SCR=005 DATE2=20250416"), out);
	}

	/** Runs the compiled program args[0] as Isrun does; its user fills the controls in. */
	public static class CompiledKinds {
		public static void main(final String[] args) throws Exception {
			new WindowJobsTest.User() {
				void act() throws Exception {
					AbstractButton ok = shown(AbstractButton.class, "OK");
					click(find(JTextField.class, null));
					type("ada");
					// a date typed over the first date entry's, Tab to the second, a date typed there
					click(find(javax.swing.JFormattedTextField.class, null));
					retype("20250415");
					key(KeyEvent.VK_TAB);
					retype("20250416");
					click(find(PicobolCheckbox.class, null));
					click(find(PicobolSlider.class, null));
					key(KeyEvent.VK_END);
					click(find(PicobolChoice.class, null));
					key(KeyEvent.VK_DOWN);
					key(KeyEvent.VK_DOWN);
					key(KeyEvent.VK_ENTER);
					JList<?> l = find(JList.class, null);
					clickAt(l, l.indexToLocation(1));
					JTabbedPane t = find(JTabbedPane.class, null);
					Rectangle r = t.getBoundsAt(1);
					clickAt(t, new Point(r.x + r.width / 2, r.y + r.height / 2));
					shot(robot);
					final AbstractButton fok = ok;
					SwingUtilities.invokeAndWait(() -> fok.doClick());
				}

				void retype(String s) {
					key(KeyEvent.VK_HOME);
					robot.keyPress(KeyEvent.VK_SHIFT);
					key(KeyEvent.VK_END);
					robot.keyRelease(KeyEvent.VK_SHIFT);
					type(s);
				}

				void clickAt(Component c, Point p) throws Exception {
					Point l = c.getLocationOnScreen();
					robot.mouseMove(l.x + p.x + 2, l.y + p.y + 2);
					robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
					robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
					robot.waitForIdle();
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/**
	 * The styles of entry fields. The user types "xy1" into each: the READ-ONLY
	 * field takes nothing, the UPPER one upper case, the NUMERIC one only the digit; the SECURE
	 * one hides its text behind '*', the RIGHT one aligns it right.
	 */
	@Test
	void entryFieldStyles(@TempDir File dir) throws Exception {
		compile(dir, "EFS",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. EFS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-A       PIC X(6) VALUE \"ro\".",
				"       01 WS-B       PIC X(6) VALUE \"up\".",
				"       01 WS-C       PIC X(6) VALUE SPACES.",
				"       01 WS-D       PIC X(6) VALUE SPACES.",
				"       01 WS-E       PIC X(6) VALUE SPACES.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW TITLE \"Styles\"",
				"                   LINES 14 SIZE 40.",
				"           DISPLAY ENTRY-FIELD USING WS-A LINE 2 COL 2 SIZE 12 READ-ONLY.",
				"           DISPLAY ENTRY-FIELD USING WS-B LINE 4 COL 2 SIZE 12 UPPER.",
				"           DISPLAY ENTRY-FIELD USING WS-C LINE 6 COL 2 SIZE 12 NUMERIC.",
				"           DISPLAY ENTRY-FIELD USING WS-D LINE 8 COL 2 SIZE 12 SECURE.",
				"           DISPLAY ENTRY-FIELD USING WS-E LINE 10 COL 2 SIZE 12 RIGHT.",
				"           DISPLAY PUSH-BUTTON LINE 12 COL 2 SIZE 10 TITLE \"OK\"",
				"                   EXCEPTION-VALUE 100.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"A=[\" WS-A \"] B=[\" WS-B \"] C=[\" WS-C \"] D=[\" WS-D",
				"                   \"] E=[\" WS-E \"]\".",
				"           STOP RUN.");
		String out = X.run(dir, CompiledStyles.class.getName(), "EFS");
		assertTrue(out.contains("A=[ro    ] B=[UPXY1 ] C=[1     ] D=[xy1   ] E=[xy1   ]"), out);
		assertTrue(out.contains("SHOWN=[ro, UPXY1, 1, ***, xy1] RIGHT=true"), out);
	}

	/** Runs EFS; its user types "xy1" into each field, then presses OK. */
	public static class CompiledStyles {
		public static void main(final String[] args) throws Exception {
			new WindowJobsTest.User() {
				void act() throws Exception {
					AbstractButton ok = shown(AbstractButton.class, "OK");
					final List<JTextField> fs = new ArrayList<JTextField>();
					SwingUtilities.invokeAndWait(() -> {
						for (PicobolEntryField ef : all(frame().getRootPane(), PicobolEntryField.class))
							fs.add(ef.getTextComponent());
						fs.sort(java.util.Comparator.comparingInt(f -> f.getLocationOnScreen().y));
					});
					for (JTextField f : fs) {
						for (int i = 0; i < 20 && !f.isFocusOwner(); i++)
							click(f);
						type("xy1");
					}
					robot.waitForIdle();
					shot(robot);
					final List<String> shown = new ArrayList<String>();
					SwingUtilities.invokeAndWait(() -> {
						for (JTextField f : fs)
							shown.add(f instanceof javax.swing.JPasswordField ? String.valueOf(
									((javax.swing.JPasswordField) f).getEchoChar()).repeat(f.getText().length())
									: f.getText());
					});
					System.out.println("SHOWN=" + shown + " RIGHT="
							+ (fs.get(4).getHorizontalAlignment() == JTextField.RIGHT));
					final AbstractButton fok = ok;
					SwingUtilities.invokeAndWait(() -> fok.doClick());
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/**
	 * MODIFY h READ-ONLY on a shown entry field stops its input. The user types
	 * "ab" and presses OK; the program makes the field read-only and accepts again; the user's
	 * "cd" goes nowhere.
	 */
	@Test
	void modifyReadOnly(@TempDir File dir) throws Exception {
		compile(dir, "MRO",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MRO.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-A       PIC X(6) VALUE SPACES.",
				"       01 H-A        HANDLE OF ENTRY-FIELD.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW TITLE \"Modify\"",
				"                   LINES 8 SIZE 40.",
				"           DISPLAY ENTRY-FIELD USING WS-A LINE 2 COL 2 SIZE 12",
				"                   HANDLE H-A.",
				"           DISPLAY PUSH-BUTTON LINE 4 COL 2 SIZE 10 TITLE \"OK\"",
				"                   EXCEPTION-VALUE 100.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"FIRST=[\" WS-A \"]\".",
				"           MODIFY H-A READ-ONLY.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"SECOND=[\" WS-A \"]\".",
				"           STOP RUN.");
		String out = X.run(dir, CompiledModifyReadOnly.class.getName(), "MRO");
		assertTrue(out.contains("FIRST=[ab    ]"), out);
		assertTrue(out.contains("SECOND=[ab    ]"), out);
	}

	/** Runs MRO; its user types "ab", OK, and once the field is read-only "cd", OK. */
	public static class CompiledModifyReadOnly {
		public static void main(final String[] args) throws Exception {
			new WindowJobsTest.User() {
				void act() throws Exception {
					AbstractButton ok = shown(AbstractButton.class, "OK");
					final AbstractButton fok = ok;
					final JTextField f = find(JTextField.class, null);
					for (int i = 0; i < 20 && !f.isFocusOwner(); i++)
						click(f);
					type("ab");
					robot.waitForIdle();
					SwingUtilities.invokeAndWait(() -> fok.doClick());
					for (int i = 0; i < 100 && f.isEditable(); i++)
						Thread.sleep(100);
					for (int i = 0; i < 20 && !f.isFocusOwner(); i++)
						click(f);
					type("cd");
					robot.waitForIdle();
					shot(robot);
					// OK until the program ends (the second ACCEPT may not have started yet)
					for (int i = 0; i < 100; i++) {
						SwingUtilities.invokeAndWait(() -> fok.doClick());
						Thread.sleep(300);
					}
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/**
	 * The ACCEPT's focus starts on the first enabled entry field: with A disabled "7"
	 * Tab "8" Enter fill B and C, with A and B disabled "7" Enter fills C. ENABLED in
	 * the DISPLAY (D ENABLED item of 0, C ENABLED 1) compiles, and Tab passes D by.
	 */
	@Test
	void firstFocusPassesDisabledFields(@TempDir File dir) throws Exception {
		compile(dir, "FOC",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. FOC.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES. CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 HA USAGE HANDLE. 01 HB USAGE HANDLE. 01 HC USAGE HANDLE.",
				"       01 WA PIC X. 01 WB PIC X. 01 WC PIC X. 01 WD PIC X. 01 EN PIC 9 VALUE 0.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 30.",
				"           DISPLAY ENTRY-FIELD USING WA LINE 2 COL 2 SIZE 5 HANDLE HA.",
				"           DISPLAY ENTRY-FIELD USING WB LINE 4 COL 2 SIZE 5 HANDLE HB.",
				"           DISPLAY ENTRY-FIELD USING WD LINE 5 COL 10 SIZE 5 ENABLED EN.",
				"           DISPLAY ENTRY-FIELD USING WC LINE 6 COL 2 SIZE 5 HANDLE HC ENABLED 1.",
				"           MODIFY HA ENABLED 0.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" B=[\" WB \"] C=[\" WC \"] D=[\" WD \"]\".",
				"           MODIFY HC VALUE SPACE. MODIFY HB ENABLED 0.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" C=[\" WC \"]\".",
				"           STOP RUN.");
		String out = X.run(dir, CompiledFocus.class.getName(), "FOC", "7\t8\n", "7\n");
		assertTrue(out.contains("KEY=0013 B=[7] C=[8] D=[ ]\nKEY=0013 C=[7]"), out);
	}

	/** A scroll bar takes its MAX-VAL as its value. */
	@Test
	void scrollBarReachesItsMaximum(@TempDir File dir) throws Exception {
		compile(dir, "SBM",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SBM.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 H-SB USAGE HANDLE. 01 V PIC 9(3).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 30.",
				"           DISPLAY SCROLL-BAR LINE 2 COL 2 SIZE 20 MIN-VAL 1 MAX-VAL 10",
				"               VALUE 10 HANDLE H-SB.",
				"           INQUIRE H-SB VALUE IN V.",
				"           DISPLAY \"SB=\" V.",
				"           STOP RUN.");
		String out = X.run(dir, "com.syvovex.invoke.Isrun", "SBM");
		assertTrue(out.contains("SB=010"), out);
	}

	/**
	 * ACCEPT OMITTED in a window of a label only, and in one whose entry fields
	 * are all disabled, ends on Enter (13) and Escape (27), also after a click into the window.
	 */
	@Test
	void acceptWithNoEnabledFieldEndsOnEnterAndEscape(@TempDir File dir) throws Exception {
		compile(dir, "NOF",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. NOF.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES. CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4). 01 K1 PIC 9(4). 01 K2 PIC 9(4). 01 K3 PIC 9(4).",
				"       01 HA USAGE HANDLE. 01 HB USAGE HANDLE. 01 WA PIC X. 01 WB PIC X.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 30.",
				"           DISPLAY LABEL \"Only a label\" LINE 2 COL 2.",
				"           ACCEPT OMITTED. MOVE KEY-STATUS TO K1.",
				"           ACCEPT OMITTED. MOVE KEY-STATUS TO K2.",
				"           DISPLAY ENTRY-FIELD USING WA LINE 4 COL 2 SIZE 5 HANDLE HA.",
				"           DISPLAY ENTRY-FIELD USING WB LINE 6 COL 2 SIZE 5 HANDLE HB.",
				"           MODIFY HA ENABLED 0. MODIFY HB ENABLED 0.",
				"           ACCEPT OMITTED. MOVE KEY-STATUS TO K3.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"K=\" K1 \" \" K2 \" \" K3 \" \" KEY-STATUS.",
				"           STOP RUN.");
		String out = X.run(dir, CompiledFocus.class.getName(), "NOF", "a\n", "{CLICK}b\u001b", "c\n", "\u001b");
		assertTrue(out.contains("K=0013 0027 0013 0027"), out);
	}

	/**
	 * F2 and Escape in an entry field end the ACCEPT (2, 27) as Enter does (13), Tab to
	 * the push button and Escape there too (27); with the field disabled the button has the
	 * focus, and Enter and Escape end the ACCEPT (13, 27).
	 */
	@Test
	void functionKeysAndEscapeEndTheAccept(@TempDir File dir) throws Exception {
		compile(dir, "NFK",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. NFK.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES. CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4). 01 WA PIC X(6). 01 HA USAGE HANDLE.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 40.",
				"           DISPLAY ENTRY-FIELD USING WA LINE 2 COL 3 SIZE 6 HANDLE HA.",
				"           DISPLAY PUSH-BUTTON \"Go\" LINE 5 COL 3 SIZE 8 EXCEPTION-VALUE 70.",
				"           ACCEPT OMITTED. DISPLAY \"K=\" KEY-STATUS.",
				"           ACCEPT OMITTED. DISPLAY \"K=\" KEY-STATUS.",
				"           ACCEPT OMITTED. DISPLAY \"K=\" KEY-STATUS.",
				"           ACCEPT OMITTED. DISPLAY \"K=\" KEY-STATUS.",
				"           MODIFY HA ENABLED 0.",
				"           ACCEPT OMITTED. DISPLAY \"K=\" KEY-STATUS.",
				"           ACCEPT OMITTED. DISPLAY \"K=\" KEY-STATUS.",
				"           STOP RUN.");
		String out = X.run(dir, CompiledFocus.class.getName(), "NFK", "\uE032", "\u001b", "\n",
				"\t\u001b", "\n", "\u001b");
		assertTrue(out.contains("K=0002\nK=0027\nK=0013\nK=0027\nK=0013\nK=0027"), out);
	}

	/**
	 * Runs the program args[0]; once each ACCEPT has started its user types the next argument
	 * (\n Enter, \t Tab, character 27 Escape, \uE031 F1 to \uE03C F12, {CLICK} a click on the
	 * label first).
	 */
	public static class CompiledFocus {
		public static void main(final String[] args) throws Exception {
			new WindowJobsTest.User() {
				void act() throws Exception {
					for (String s : Arrays.copyOfRange(args, 1, args.length)) {
						DisplayWindow w;
						while ((w = ScrFactory.getGUIEnviroment().getGlobActiveWindow()) == null
								|| !w.getActiveAccept())
							Thread.sleep(50);
						Object last = w.getLastEvent();
						robot.waitForIdle();
						Thread.sleep(700);
						if (s.startsWith("{CLICK}"))
							click(shown(com.veltera.gui.client.swing.PicobolLabel.class, null));
						for (char c : s.replace("{CLICK}", "").toUpperCase().toCharArray())
							key(c == '\n' ? KeyEvent.VK_ENTER : c == '\t' ? KeyEvent.VK_TAB : c == 27
									? KeyEvent.VK_ESCAPE : c >= '\uE031' ? KeyEvent.VK_F1 + c - '\uE031' : c);
						while (w.getLastEvent() == last)
							Thread.sleep(50);
					}
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/** The components of the class under c, in the order of the window's tree. */
	static <T> List<T> all(java.awt.Container c, Class<T> cls) {
		List<T> l = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (cls.isInstance(k))
				l.add(cls.cast(k));
			if (k instanceof java.awt.Container)
				l.addAll(all((java.awt.Container) k, cls));
		}
		return l;
	}

	/** The texts of the chips of the chips box. */
	static String chips(ChipsBoxContainer cb) throws Exception {
		final List<String> l = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < cb.getItemCount(); i++)
				l.add(cb.getItemText(i));
		});
		return l.toString();
	}

	/**
	 * A radio button pair, a web browser showing a page (the JavaFX browser named by
	 * veltera.gui.webbrowser.class) and a chips box; the user chooses the second button, the
	 * page's title shows in the browser, and the user closes the first chip.
	 */
	@Test
	void radioButtonsAndWebBrowser(@TempDir File dir) throws Exception {
		File page = new File(dir, "page.html");
		Files.write(page.toPath(), Arrays.asList("<html><head><title>Hello page</title></head>",
				"<body><h1>Hello from the page</h1></body></html>"), StandardCharsets.UTF_8);
		compile(dir, "RB",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. RB.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 WS-R1      PIC 9 VALUE 1.",
				"       01 WS-R2      PIC 9 VALUE 0.",
				"       01 WS-URL     PIC X(200).",
				"       01 H-CB       HANDLE OF CHIPS-BOX.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           ACCEPT WS-URL FROM COMMAND-LINE.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW TITLE \"Radio\"",
				"                   LINES 22 SIZE 60.",
				"           DISPLAY RADIO-BUTTON TITLE \"Red\" LINE 2 COL 2",
				"                   VALUE WS-R1.",
				"           DISPLAY RADIO-BUTTON TITLE \"Blue\" LINE 3 COL 2",
				"                   VALUE WS-R2.",
				"           DISPLAY WEB-BROWSER LINE 5 COL 2 SIZE 50 LINES 10",
				"                   VALUE WS-URL.",
				"           DISPLAY CHIPS-BOX LINE 16 COL 2 SIZE 40 LINES 2 HANDLE H-CB.",
				"           MODIFY H-CB ITEM-TO-ADD \"Beta\".",
				"           MODIFY H-CB ITEM-TO-ADD \"Alpha\".",
				"           DISPLAY PUSH-BUTTON LINE 19 COL 2 SIZE 10 TITLE \"OK\"",
				"                   EXCEPTION-VALUE 100.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" R1=\" WS-R1 \" R2=\" WS-R2.",
				"           STOP RUN.");
		String out = X.run(dir, "-Djdk.gtk.version=3", "-Dveltera.gui.webbrowser.class=com.veltera.browser.fx.JFXWebBrowser",
				CompiledRadioBrowser.class.getName(), "RB", page.getPath());
		assertTrue(out.contains("PAGE=[Hello page]"), out);
		assertTrue(out.contains("CHIPS=[Alpha, Beta] then [Beta]"), out);
		assertTrue(out.contains("KEY=0100 R1=0 R2=1"), out);
	}

	/** Runs RB with the page's path as its command line; its user chooses Blue, then OK. */
	public static class CompiledRadioBrowser {
		public static void main(final String[] args) throws Exception {
			// the JavaFX platform up before the client's event thread makes the browser's panel
			// (started from that thread it could hang on a loaded machine)
			javafx.application.Platform.startup(() -> {
			});
			new WindowJobsTest.User() {
				void act() throws Exception {
					AbstractButton blue = shown(AbstractButton.class, "Blue");
					resyncPlace();
					clickUntilSelected(blue);
					com.veltera.browser.fx.JFXWebBrowser b;
					while ((b = find(com.veltera.browser.fx.JFXWebBrowser.class, null)) == null)
						Thread.sleep(100);
					for (int i = 0; i < 100 && !"Hello page".equals(b.getTitle()); i++)
						Thread.sleep(100);
					System.out.println("PAGE=[" + b.getTitle() + "]");
					ChipsBoxContainer cb = find(ChipsBoxContainer.class, null);
					String before = chips(cb);
					// the close mark of the first chip, beside its text
					for (int i = 0; i < 10 && chips(cb).equals(before); i++) {
						click(((java.awt.Container) cb.getComponent(0)).getComponent(1));
						for (int j = 0; j < 20 && chips(cb).equals(before); j++)
							Thread.sleep(100);
					}
					System.out.println("CHIPS=" + before + " then " + chips(cb));
					shot(robot);
					final AbstractButton ok = find(AbstractButton.class, "OK");
					SwingUtilities.invokeAndWait(() -> ok.doClick());
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0], args[1] });
		}
	}

	/**
	 * DISPLAY, MODIFY and INQUIRE phrases of controls, both models. The user finds
	 * MODIFY COLOR drawn as DISPLAY COLOR, the RGB colours, the field placed in pixels, the one
	 * of VALUE LENGTH 5, the CONTROL string drawn as its phrases, then chooses the field's pop-up
	 * menu item; INQUIRE gives back what was set.
	 */
	@Test
	void controlPhrasesOfDisplayModifyInquire(@TempDir File dir) throws Exception {
		String[] src = { "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. CP.",
				"       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.", "       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.", "       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.", "       01 KEY-STATUS PIC 9(4).",
				"       01 N PIC 9(4).", "       01 N8 PIC 9(8).", "       01 K PIC X.",
				"       01 X PIC X(10) VALUE \"abcdefghij\".", "       01 AT-V PIC 9(4) VALUE 0507.",
				"       01 HL HANDLE OF LABEL.", "       01 HR HANDLE OF LABEL.",
				"       01 HE HANDLE OF ENTRY-FIELD.", "       01 HB HANDLE OF PUSH-BUTTON.",
				"       01 H2 HANDLE.", "       01 HX HANDLE.", "       01 HM HANDLE.",
				"       01 HI HANDLE.", "       01 HD HANDLE.", "       01 RC PIC S9(4).",
				"       01 V PIC X(10).", "       PROCEDURE DIVISION.",
				"           CALL \"W$MENU\" USING 1 GIVING HM.",
				"           CALL \"W$MENU\" USING 3 HM 0 0 \"&Paste\" 202 GIVING RC.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 20 SIZE 60.",
				"           DISPLAY LABEL \"x\" LINE 2 COL 2 HANDLE HL.",
				"           MODIFY HL COLOR 100.",
				"           MODIFY HL HIGHLIGHT BACKGROUND-HIGH.",
				"           DISPLAY LABEL \"x\" LINE 2 COL 12 COLOR 100 HIGHLIGHT",
				"              BACKGROUND-HIGH.",
				"           DISPLAY LABEL \"rgb\" LINE 3 COL 2 HANDLE HR",
				"              FOREGROUND-COLOR RGB 16711680.",
				"           MODIFY HR BACKGROUND-COLOR RGB 255.",
				"           DISPLAY ENTRY-FIELD LINE 30 PIXELS COL 40 PIXELS",
				"              SIZE 100 PIXELS HANDLE HE.",
				"           MODIFY HE LINE 90 PIXELS.",
				"           DISPLAY ENTRY-FIELD VALUE X LENGTH 5 LINE 8 COL 2 SIZE 12",
				"              POP-UP MENU HM HANDLE HX.",
				"           DISPLAY PUSH-BUTTON \"OK\" KEY \"x\" LINE 12 COL 2",
				"              SIZE 10 HANDLE HB.",
				"           MODIFY HB AT 1404.",
				"           DISPLAY ENTRY-FIELD LINE 10 COL 2 SIZE 12 DEFAULT X",
				"              STEP 2 HANDLE HD.",
				"           DISPLAY \"Red\" LINE 16 COL 3",
				"              CONTROL \"FCOLOR=RED, BCOLOR=WHITE, REVERSE, ODD\".",
				"           DISPLAY \"Red\" LINE 17 COL 3 FOREGROUND-COLOR 4",
				"              BACKGROUND-COLOR 7 REVERSE-VIDEO.",
				"           ACCEPT OMITTED.",
				"           MODIFY HL STANDARD BACKGROUND-LOW.",
				"           INQUIRE HL COLOR IN N. DISPLAY \"C=\" N.",
				"           INQUIRE HL ENABLED IN N. DISPLAY \"E=\" N.",
				"           MODIFY HL ENABLED 0.",
				"           INQUIRE HL ENABLED IN N. DISPLAY \"E=\" N.",
				"           INQUIRE HR FOREGROUND-COLOR RGB IN N8. DISPLAY \"F=\" N8.",
				"           INQUIRE HR BACKGROUND-COLOR RGB IN N8. DISPLAY \"B=\" N8.",
				"           INQUIRE HB KEY IN K. DISPLAY \"K=\" K.",
				"           INQUIRE HB AT N. DISPLAY \"AT=\" N.",
				"           MODIFY HB AT AT-V. INQUIRE HB AT N. DISPLAY \"AT=\" N.",
				"           INQUIRE HD VALUE IN V. INQUIRE HD STEP IN N.",
				"           INQUIRE HD CLASS IN N8. DISPLAY \"D=\" V \" \" N \" \" N8.",
				"           INQUIRE HX POP-UP MENU IN HI.",
				"           IF HI = HM DISPLAY \"MENU\".",
				"           INQUIRE HB HANDLE IN H2.",
				"           IF H2 = HB DISPLAY \"HANDLE\".",
				"           INQUIRE HB STATUS IN N. DISPLAY \"S=\" N.",
				"           INQUIRE HL STATUS IN N. DESTROY HL.",
				"           INQUIRE HL STATUS IN N. DISPLAY \"S=\" N.",
				"           DISPLAY \"KEY=\" KEY-STATUS.", "           STOP RUN." };
		for (String model : new String[] { "", "-xms" }) {
			File d = new File(dir, "m" + model);
			d.mkdirs();
			Files.write(new File(d, "CP.cbl").toPath(), Arrays.asList(src), StandardCharsets.UTF_8);
			String out = model.isEmpty() ? X.run(d, WindowJobsTest.LicensedPcc.class.getName(), "CP.cbl")
					: X.run(d, WindowJobsTest.LicensedPcc.class.getName(), model, "CP.cbl");
			assertTrue(new File(d, "CP.class").exists(), out);
			out = X.run(d, CompiledPhrases.class.getName(), "CP");
			assertTrue(out.contains("COLOR=true RGB=true EF=java.awt.Rectangle[x=40,y=90,width=100,")
					&& out.contains("] LEN=[abcde] CONTROL=true"), out);
			assertTrue(out.contains("C=0100\nE=0001\nE=0000\nF=16711680\nB=00000255\nK=x\nAT=1404\n"
					+ "AT=0507\nD=abcdefghij 0002 00000002\nMENU\nHANDLE\nS=0000\nS=0001\nKEY=0202"), out);
		}
	}

	/** Runs CP; its user looks at the controls, then chooses the field's pop-up menu item. */
	public static class CompiledPhrases {
		public static void main(final String[] args) throws Exception {
			new WindowJobsTest.User() {
				void act() throws Exception {
					shown(AbstractButton.class, "OK");
					final javax.swing.JComponent[] pop = new javax.swing.JComponent[1];
					SwingUtilities.invokeAndWait(() -> {
						List<Component> x = new ArrayList<>();
						Component ef = null;
						for (Component c : all(frame().getContentPane())) {
							String t = c instanceof javax.swing.JLabel ? ((javax.swing.JLabel) c).getText() : "";
							if (t.equals("x"))
								x.add(c);
							if (t.equals("rgb"))
								System.out.print("COLOR=" + (x.get(0).getForeground().equals(x.get(1).getForeground())
										&& x.get(0).getBackground().equals(x.get(1).getBackground()))
										+ " RGB=" + (c.getForeground().getRGB() == 0xffff0000
										&& c.getBackground().getRGB() == 0xff0000ff));
							if (c instanceof PicobolEntryField && c.getX() == 40)
								ef = c;
							if (c instanceof PicobolEntryField && ((PicobolEntryField) c).getComponentPopupMenu() != null)
								pop[0] = (PicobolEntryField) c;
						}
						System.out.print(" EF=" + ef.getBounds() + " LEN=[" + all(pop[0]).stream()
								.filter(k -> k instanceof JTextField).map(k -> ((JTextField) k).getText()).findFirst().get() + "]");
					});
					// the CONTROL string's line drawn as the phrases' line below it
					System.out.println(" CONTROL=" + sameRows(frame().getContentPane().getLocationOnScreen()));
					// the item of the field's pop-up menu chosen
					SwingUtilities.invokeAndWait(() -> ((javax.swing.JMenuItem) pop[0].getComponentPopupMenu().getComponent(0)).doClick());
				}

				boolean sameRows(Point p) throws Exception {
					com.veltera.gui.client.swing.RemoteBaseGUIWindow w = (com.veltera.gui.client.swing.RemoteBaseGUIWindow) ScrFactory.getGUIEnviroment().getGlobActiveWindow().getPeer();
					int cw = Math.round(w.getCellWidth()), ch = Math.round(w.getCellHeight());
					java.awt.image.BufferedImage a = robot.createScreenCapture(new Rectangle(p.x + 2 * cw, p.y + 15 * ch, 3 * cw, ch));
					java.awt.image.BufferedImage b = robot.createScreenCapture(new Rectangle(p.x + 2 * cw, p.y + 16 * ch, 3 * cw, ch));
					for (int i = 0; i < a.getWidth(); i++)
						for (int j = 0; j < a.getHeight(); j++)
							if (a.getRGB(i, j) != b.getRGB(i, j))
								return false;
					return a.getRGB(1, 1) != frame().getContentPane().getBackground().getRGB();
				}

				List<Component> all(java.awt.Container c) {
					List<Component> l = new ArrayList<>();
					for (Component k : c.getComponents()) {
						l.add(k);
						if (k instanceof java.awt.Container)
							l.addAll(all((java.awt.Container) k));
					}
					return l;
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/**
	 * The mistakes the controls check. An entry field of MAX-TEXT 5 takes the first five
	 * of the eight characters typed; a date entry given no date of the calendar (month 13, the
	 * 29th of February 2026) refuses it and its item comes back zero, a leap day is kept.
	 */
	@Test
	void mistakes(@TempDir File dir) throws Exception {
		compile(dir, "J4",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. J4.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 WS-NAME    PIC X(10) VALUE SPACES.",
				"       01 WS-D1      PIC 9(8) VALUE 20261345.",
				"       01 WS-D2      PIC 9(8) VALUE 20260229.",
				"       01 WS-D3      PIC 9(8) VALUE 20240229.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW TITLE \"Mistakes\"",
				"                   LINES 12 SIZE 50.",
				"           DISPLAY ENTRY-FIELD USING WS-NAME LINE 2 COL 2 SIZE 12",
				"                   MAX-TEXT 5.",
				"           DISPLAY DATE-ENTRY LINE 4 COL 2 SIZE 16 VALUE WS-D1.",
				"           DISPLAY DATE-ENTRY LINE 6 COL 2 SIZE 16 VALUE WS-D2.",
				"           DISPLAY DATE-ENTRY LINE 8 COL 2 SIZE 16 VALUE WS-D3.",
				"           DISPLAY PUSH-BUTTON LINE 10 COL 2 SIZE 10 TITLE \"OK\"",
				"                   EXCEPTION-VALUE 100.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" NAME=[\" WS-NAME \"] D1=\" WS-D1",
				"                   \" D2=\" WS-D2 \" D3=\" WS-D3.",
				"           STOP RUN.");
		String out = X.run(dir, CompiledMistakes.class.getName(), "J4");
		assertTrue(out.contains("KEY=0100 NAME=[abcde     ] D1=00000000 D2=00000000 D3=20240229"), out);
	}

	/** Runs J4; its user types eight characters in the entry field, then presses OK. */
	public static class CompiledMistakes {
		public static void main(final String[] args) throws Exception {
			new WindowJobsTest.User() {
				void act() throws Exception {
					AbstractButton ok = shown(AbstractButton.class, "OK");
					click(find(JTextField.class, null));
					type("abcdefgh");
					robot.waitForIdle();
					shot(robot);
					final AbstractButton fok = ok;
					SwingUtilities.invokeAndWait(() -> fok.doClick());
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}
}
