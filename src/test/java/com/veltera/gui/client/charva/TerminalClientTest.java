package com.veltera.gui.client.charva;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.gui.server.CobolGUIEntryField;
import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.CobolGUILabel;
import com.veltera.gui.server.CobolGUIPushButton;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.Factory;
import com.veltera.types.PicX;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The terminal client chosen by its setting: a program's window is drawn as text in a terminal
 * (tmux, read back with capture-pane) and a field is accepted from the keys typed there.
 */
class TerminalClientTest {

	/** A window with a label, an entry field and a push button; ACCEPT, then what came back. */
	public static class Job {
		public static void main(String[] args) throws Exception {
			PicX name = Factory.getVarAlphanum(Factory.getMem(20), 0, 20, false, null, null, null,
					"WS-NAME", false, false);
			name.set("");
			CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();
			DisplayWindow w = ScrFactory.getGUIDisplayWindow("STANDARD").setTitle("Job 2")
					.setLines(8).setSize(40).endDisplay();
			new CobolGUILabel("LABEL", null, env).setTitle("Name:").setLine(2).setColumn(2).display(w);
			new CobolGUIEntryField("EF-NAME", null, env).setValue(name).setLine(2).setColumn(10)
					.setSize(20).display(w);
			new CobolGUIPushButton("PB-OK", null, env).setTitle("OK").setExceptionValue(100)
					.setLine(4).setColumn(10).setSize(8).display(w);
			int key = w.accept(null, 0);
			w.destroy();
			System.out.println("KEY=" + key + " NAME=[" + name + "]");
			System.exit(0);
		}
	}

	/** A tmux server of this run's own (other runs on the machine have theirs). */
	private static final String SERVER = "veltera-test-" + ProcessHandle.current().pid();

	private static String tmux(String... args) throws Exception {
		List<String> cmd = new java.util.ArrayList<String>(Arrays.asList("tmux", "-L", SERVER));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		p.waitFor();
		return out;
	}

	private static String waitFor(String text) throws Exception {
		String screen = "";
		for (int i = 0; i < 100 && !screen.contains(text); i++) {
			Thread.sleep(200);
			screen = tmux("capture-pane", "-p", "-t", "job");
		}
		return screen;
	}

	/** Starts the program in a terminal of 80 by 24 and waits for its window. */
	private static String start() throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/tmux").exists(), "no tmux");
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String cmd = "'" + java + "' -Dveltera.gui.client=com.veltera.gui.client.charva.GuiFactoryImpl -cp '"
				+ System.getProperty("java.class.path") + "' '" + Job.class.getName() + "'; sleep 60";
		tmux("kill-server");
		tmux("new-session", "-d", "-s", "job", "-x", "80", "-y", "24", cmd);
		return waitFor("[  OK  ]");
	}

	/** Backspace takes back a key; Tab goes on to the button, whose Enter ends with its value. */
	@Test
	void backspaceAndTabToTheButton() throws Exception {
		start();
		try {
			tmux("send-keys", "-t", "job", "-l", "adax");
			waitFor("adax");
			tmux("send-keys", "-t", "job", "BSpace", "Tab", "Enter");
			String screen = waitFor("KEY=");
			assertTrue(screen.contains("KEY=100 NAME=[ada                 ]"), screen);
		} finally {
			tmux("kill-server");
		}
	}

	/** The cursor and Delete keys in an entry field add no character to it. */
	@Test
	void cursorKeysTypeNoCharacter() throws Exception {
		start();
		try {
			tmux("send-keys", "-t", "job", "-l", "ada");
			waitFor("ada");
			tmux("send-keys", "-t", "job", "Left", "DC", "Enter");
			String screen = waitFor("KEY=");
			assertTrue(screen.contains("KEY=13 NAME=[ada                 ]"), screen);
		} finally {
			tmux("kill-server");
		}
	}

	@Test
	void windowDrawnAsTextAndFieldAccepted() throws Exception {
		String screen = start();
		try {
			assertTrue(screen.contains("Job 2") && screen.contains("[  OK  ]"), screen);
			tmux("send-keys", "-t", "job", "-l", "ada");
			screen = waitFor("ada");
			assertTrue(screen.contains("Name:   ada"), screen);
			tmux("send-keys", "-t", "job", "Enter");
			screen = waitFor("KEY=");
			assertTrue(screen.contains("KEY=13 NAME=[ada                 ]"), screen);
		} finally {
			tmux("kill-server");
		}
	}

	/**
	 * On the terminal: a compiled program displays text at LINE/COL with colours
	 * and REVERSE-VIDEO and accepts fields there; what was typed comes back, CRT STATUS gives
	 * Enter, F3 and Escape (read from their escape sequences). Numeric literals are shown as
	 * written; an ACCEPT OMITTED there, with no field, ends with Enter.
	 */
	@Test
	void compiledDisplayAndAcceptAtLineAndColumn(@org.junit.jupiter.api.io.TempDir File dir)
			throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/tmux").exists(), "no tmux");
		start(dir, "SCRT1", "scr-job1",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SCRT1.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4). 01 K1 PIC 9(4). 01 K2 PIC 9(4). 01 K3 PIC 9(4).",
				"       01 WS-NAME PIC X(10). 01 WS-AGE PIC 9(3). 01 WS-X PIC X.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY \"Name:\" LINE 2 COL 5 FOREGROUND-COLOR 2.",
				"           DISPLAY 010 LINE 5 COL 5. DISPLAY -7 LINE 5 COL 10. DISPLAY 1.50 LINE 5 COL 14.",
				"           DISPLAY \"Age:\" LINE 3 COL 5 REVERSE-VIDEO.",
				"           ACCEPT WS-NAME LINE 2 COL 12.",
				"           MOVE KEY-STATUS TO K1.",
				"           ACCEPT WS-AGE LINE 3 COL 12.",
				"           MOVE KEY-STATUS TO K2.",
				"           ACCEPT WS-X LINE 4 COL 12.",
				"           MOVE KEY-STATUS TO K3.",
				"           ACCEPT OMITTED LINE 6 COL 2.",
				"           DISPLAY \"K1=\" K1 \" K2=\" K2 \" K3=\" K3 \" K4=\" KEY-STATUS",
				"                   \" NAME=[\" WS-NAME \"] AGE=\" WS-AGE.",
				"           STOP RUN.");
		try {
			String screen = waitFor("scr-job1", "Age:");
			// numeric literals are shown as written
			assertTrue(screen.contains("    010  -7  1.50"), screen);
			// the colours and the reverse video are on the screen
			String colours = tmux("capture-pane", "-p", "-e", "-t", "scr-job1");
			assertTrue(colours.contains("\033[32mName:") && colours.contains("\033[37m\033[40mAge:"),
					colours);
			tmux("send-keys", "-t", "scr-job1", "-l", "ada");
			waitFor("scr-job1", "ada");
			tmux("send-keys", "-t", "scr-job1", "Enter");
			Thread.sleep(500);
			tmux("send-keys", "-t", "scr-job1", "-l", "42");
			waitFor("scr-job1", "Age:   42");
			tmux("send-keys", "-t", "scr-job1", "F3");
			Thread.sleep(500);
			tmux("send-keys", "-t", "scr-job1", "Escape");
			Thread.sleep(500);
			tmux("send-keys", "-t", "scr-job1", "Enter");
			screen = waitFor("scr-job1", "AGE=");
			assertTrue(screen.replace("\n", "").contains("K1=0013 K2=0003 K3=0027 K4=0013 NAME=[ada       ] AGE=042"),
					screen);
		} finally {
			tmux("kill-server");
		}
	}

	/**
	 * DISPLAY BOX (its title on its top line) and DISPLAY LINE (SIZE: horizontal, LINES:
	 * vertical) of a compiled program are drawn on the terminal, the box before any window is
	 * shown (on the initial window, whose 24 lines of 80 columns fill the terminal of that size).
	 */
	@Test
	void compiledBoxAndLines(@org.junit.jupiter.api.io.TempDir File dir) throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/tmux").exists(), "no tmux");
		start(dir, "SCRT5", "scr-box",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SCRT5.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-X PIC X.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY BOX LINE 3 COL 3 SIZE 20 LINES 5 TITLE \"Box\".",
				"           DISPLAY LINE LINE 10 COL 3 SIZE 30.",
				"           DISPLAY LINE LINE 12 COL 3 LINES 3.",
				"           DISPLAY \"Drawn\" LINE 24 COL 70.",
				"           ACCEPT WS-X LINE 24 COL 1.",
				"           STOP RUN.");
		try {
			String screen = waitFor("scr-box", "Drawn");
			assertTrue(screen.split("\n")[23].startsWith(" ".repeat(69) + "Drawn"), screen);
			String hline = " " + "\u2500".repeat(30);
			assertTrue(screen.contains("\u250c" + "\u2500".repeat(7) + "Box" + "\u2500".repeat(8) + "\u2510")
					&& screen.contains("\u2514" + "\u2500".repeat(18) + "\u2518") && screen.contains(hline),
					screen);
			// the vertical line: three cells below the start of the horizontal one
			List<String> rows = Arrays.asList(screen.split("\n"));
			int y = 0;
			while (!rows.get(y).contains(hline))
				y++;
			int x = rows.get(y).indexOf(hline) + 1;
			for (int i = 2; i < 5; i++)
				assertTrue(rows.get(y + i).length() > x && rows.get(y + i).charAt(x) == '\u2502', screen);
		} finally {
			tmux("kill-server");
		}
	}

	/**
	 * On the terminal: a screen's USING fields show their items (one typed over, one
	 * left); a REVERSE-VIDEO field shows its text (white on black); during the next ACCEPT the
	 * fields accepted before still show theirs.
	 */
	@Test
	void compiledScreenUsingReverseVideoAndFieldsKept(@org.junit.jupiter.api.io.TempDir File dir)
			throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/tmux").exists(), "no tmux");
		start(dir, "SCRT8", "scr-using",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SCRT8.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-CUST PIC X(8) VALUE \"ACME\". 01 WS-QTY PIC 999 VALUE 42.",
				"       01 WS-NOTE PIC X(5). 01 WS-X PIC X.",
				"       SCREEN SECTION.",
				"       01 SCR1 BLANK SCREEN.",
				"          05 LINE 2 COL 2 VALUE \"Cust:\".",
				"          05 LINE 2 COL 10 PIC X(8) USING WS-CUST.",
				"          05 LINE 3 COL 2 VALUE \"Qty:\".",
				"          05 LINE 3 COL 10 PIC 999 USING WS-QTY.",
				"          05 LINE 4 COL 2 VALUE \"Note:\".",
				"          05 LINE 4 COL 10 PIC X(5) TO WS-NOTE REVERSE-VIDEO.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY SCR1.",
				"           ACCEPT SCR1.",
				"           DISPLAY \"Next:\" LINE 6 COL 2.",
				"           ACCEPT WS-X LINE 6 COL 8 PROMPT.",
				"           DISPLAY \"C=[\" WS-CUST \"] Q=\" WS-QTY \" N=[\" WS-NOTE \"]\".",
				"           STOP RUN.");
		try {
			// the ACCEPT is on once the fields show their prompts
			String screen = waitFor("scr-using", "Cust:   ACME____");
			assertTrue(screen.contains("Qty:    042"), screen);
			tmux("send-keys", "-t", "scr-using", "-l", "z");
			waitFor("scr-using", "zCME");
			tmux("send-keys", "-t", "scr-using", "Tab", "Tab");
			tmux("send-keys", "-t", "scr-using", "-l", "note");
			waitFor("scr-using", "note");
			String colours = tmux("capture-pane", "-p", "-e", "-t", "scr-using");
			assertTrue(colours.contains("\033[37m\033[40mnote"), colours);
			tmux("send-keys", "-t", "scr-using", "Enter");
			waitFor("scr-using", "Next: _");
			for (int i = 0; i < 20 && !screen.contains("Next: x"); i++) {
				tmux("send-keys", "-t", "scr-using", "-l", "x");
				screen = waitFor("scr-using", "Next: x");
			}
			assertTrue(screen.contains("Cust:   zCME") && screen.contains("Note:   note"), screen);
			tmux("send-keys", "-t", "scr-using", "Enter");
			screen = waitFor("scr-using", "N=[");
			assertTrue(screen.replace("\n", "").contains("C=[zCME    ] Q=042 N=[note ]"), screen);
		} finally {
			tmux("kill-server");
		}
	}

	/**
	 * On the terminal: the USING fields of items of no VALUE (low-values) show
	 * their prompts; the items take the text typed padded with spaces, and the number typed.
	 */
	@Test
	void compiledUsingFieldsOfItemsWithNoValue(@org.junit.jupiter.api.io.TempDir File dir) throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/tmux").exists(), "no tmux");
		start(dir, "SCRT9", "scr-novalue", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. SCRT9.",
				"       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 WS-USER PIC X(8). 01 WS-AMT PIC 9(4).", "       SCREEN SECTION.",
				"       01 SCR1 BLANK SCREEN.", "          05 LINE 2 COL 2 PIC X(8) USING WS-USER.",
				"          05 LINE 3 COL 2 PIC 9(4) USING WS-AMT.", "       PROCEDURE DIVISION.",
				"       MAIN-PARA.", "           ACCEPT SCR1.",
				"           IF WS-USER = \"carol\" DISPLAY \"USER=[\" WS-USER \"] AMT=\" WS-AMT.",
				"           STOP RUN.");
		try {
			String screen = waitFor("scr-novalue", " ________ ____");
			assertTrue(screen.contains(" ________\n ____\n"), screen);
			tmux("send-keys", "-t", "scr-novalue", "-l", "carol");
			waitFor("scr-novalue", "carol");
			tmux("send-keys", "-t", "scr-novalue", "Tab");
			tmux("send-keys", "-t", "scr-novalue", "-l", "42");
			waitFor("scr-novalue", "42__");
			tmux("send-keys", "-t", "scr-novalue", "Enter");
			screen = waitFor("scr-novalue", "AMT=");
			assertTrue(screen.replace("\n", "").contains("USER=[carol   ] AMT=0042"), screen);
		} finally {
			tmux("kill-server");
		}
	}

	/**
	 * On the terminal: an ACCEPT of one field after the ACCEPT of a screen takes
	 * input in that field only (Tab stays in it) and changes only its item; the screen's fields
	 * stay shown.
	 */
	@Test
	void compiledAcceptOfOneFieldAfterAScreen(@org.junit.jupiter.api.io.TempDir File dir) throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/tmux").exists(), "no tmux");
		start(dir, "SCRT10", "scr-one", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. SCRT10.",
				"       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 WS-NAME PIC X(10) VALUE \"Hartmann\". 01 WS-ROOM PIC 999 VALUE 204.",
				"       01 WS-OK PIC X.", "       SCREEN SECTION.", "       01 SCR1 BLANK SCREEN.",
				"          05 LINE 2 COL 2 PIC X(10) USING WS-NAME.",
				"          05 LINE 3 COL 2 PIC 999 USING WS-ROOM.", "       PROCEDURE DIVISION.",
				"       MAIN-PARA.", "           ACCEPT SCR1.",
				"           MOVE \"Schmidt\" TO WS-NAME. MOVE 999 TO WS-ROOM.",
				"           DISPLAY \"OK?\" LINE 5 COL 2.", "           ACCEPT WS-OK LINE 5 COL 6 PROMPT.",
				"           DISPLAY \"NAME=[\" WS-NAME \"] ROOM=\" WS-ROOM \" OK=\" WS-OK.",
				"           STOP RUN.");
		try {
			waitFor("scr-one", " Hartmann__ 204");
			tmux("send-keys", "-t", "scr-one", "Enter");
			waitFor("scr-one", "OK? _");
			tmux("send-keys", "-t", "scr-one", "Tab");
			tmux("send-keys", "-t", "scr-one", "-l", "q");
			String screen = waitFor("scr-one", "OK? q");
			assertTrue(screen.contains(" Hartmann\n 204\n"), screen);
			tmux("send-keys", "-t", "scr-one", "Enter");
			screen = waitFor("scr-one", "OK=");
			assertTrue(screen.replace("\n", "").contains("NAME=[Schmidt   ] ROOM=999 OK=q"), screen);
		} finally {
			tmux("kill-server");
		}
	}

	/** On the terminal: a numeric TO field takes no letters. */
	@Test
	void compiledNumericToField(@org.junit.jupiter.api.io.TempDir File dir) throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/tmux").exists(), "no tmux");
		start(dir, "SCRT11", "scr-num", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. SCRT11.",
				"       DATA DIVISION.", "       WORKING-STORAGE SECTION.", "       01 WS-N PIC 99.",
				"       SCREEN SECTION.", "       01 SCR1.", "          05 LINE 2 COL 2 PIC 99 TO WS-N.",
				"       PROCEDURE DIVISION.", "       MAIN-PARA.", "           ACCEPT SCR1.",
				"           DISPLAY \"N=\" WS-N.", "           STOP RUN.");
		try {
			waitFor("scr-num", " __");
			tmux("send-keys", "-t", "scr-num", "-l", "a3");
			waitFor("scr-num", " 3_");
			tmux("send-keys", "-t", "scr-num", "Enter");
			String screen = waitFor("scr-num", "N=");
			assertTrue(screen.replace("\n", "").contains("N=03"), screen);
		} finally {
			tmux("kill-server");
		}
	}

	/**
	 * On the terminal, in both memory models: LINE/COL PLUS, LINE and COL
	 * by an item, AT by a literal and an item (DISPLAY and ACCEPT); in a screen an entry of no
	 * LINE on the line of the one before (of its group), PROMPT "*", BLANK WHEN ZERO and edited
	 * pictures shown edited, a row of OCCURS fields taking the table's items; ACCEPT FROM
	 * ESCAPE KEY and FROM LINE NUMBER.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void compiledPositionsPromptPicturesAndOccurs(String model, @org.junit.jupiter.api.io.TempDir File dir)
			throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/tmux").exists(), "no tmux");
		start(model, dir, "SCRT71", "scr-71", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. SCRT71.",
				"       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 WS-L PIC 99 VALUE 4. 01 WS-C PIC 99 VALUE 30. 01 WS-AT PIC 9(4) VALUE 0640.",
				"       01 WS-A PIC X(5). 01 WS-ESC PIC 9(4). 01 WS-LN PIC 99. 01 WS-F PIC X.",
				"       01 WS-NU PIC 999 VALUE 0. 01 WS-AM PIC 9(3)V99 VALUE 12.50.",
				"       01 WS-FR PIC 999 VALUE 42. 01 WS-E PIC 9(3) OCCURS 3.",
				"       SCREEN SECTION.", "       01 SCR1.",
				"          05 LINE 8 COL 3 VALUE \"SAME\".", "          05 COL 12 VALUE \"COL-ONLY\".",
				"          05 LINE PLUS 2 COL PLUS 3 VALUE \"PLUS\".",
				"          05 LINE 11 COL 2 PIC X(5) USING WS-A PROMPT \"*\".",
				"          05 LINE 12 COL 2 PIC ZZ9 USING WS-NU BLANK WHEN ZERO.",
				"          05 LINE 13 COL 2 PIC ZZ9.99 USING WS-AM.",
				"          05 LINE 13 COL 12 PIC ZZ9 FROM WS-FR.",
				"          05 GRP1 LINE 14.", "             10 COL 2 VALUE \"G1\".",
				"          05 LINE 15.", "             10 OCCURS 3 COL PLUS 2 PIC 9(3) USING WS-E.",
				"       PROCEDURE DIVISION.", "       MAIN-PARA.",
				"           MOVE 1 TO WS-E(1). MOVE 2 TO WS-E(2). MOVE 3 TO WS-E(3).",
				"           DISPLAY \"A\" LINE 2 COL 2. DISPLAY \"X\" LINE PLUS 2 COL PLUS 3.",
				"           DISPLAY \"V\" LINE WS-L COL WS-C. DISPLAY \"AT\" AT 0520.",
				"           DISPLAY \"AT2\" AT WS-AT.", "           DISPLAY SCR1.",
				"           ACCEPT WS-F LINE WS-L COL 40 PROMPT.", "           ACCEPT WS-F AT 0550 PROMPT.",
				"           ACCEPT SCR1.", "           ACCEPT WS-ESC FROM ESCAPE KEY.",
				"           ACCEPT WS-LN FROM LINE NUMBER.",
				"           DISPLAY \"ESC=\" WS-ESC \" A=\" WS-A \" NU=\" WS-NU \" AM=\" WS-AM",
				"              \" E=\" WS-E(1) WS-E(2) WS-E(3) \" F=\" WS-F.", "           STOP RUN.");
		try {
			String screen = waitFor("scr-71", " 001 002 003");
			String[] l = screen.split("\n", -1);
			assertTrue(l[1].equals(" A") && l[3].startsWith("    X" + " ".repeat(24) + "V")
					&& l[4].equals("                   AT") && l[5].equals(" ".repeat(39) + "AT2")
					&& l[7].equals("  SAME     COL-ONLY") && l[9].equals(" ".repeat(21) + "PLUS")
					&& l[12].equals("  12.50     42") && l[13].equals(" G1"), screen);
			// the ACCEPTs at a line given by an item and AT an item take their keys there
			waitFor("scr-71", "V" + " ".repeat(9) + "_");
			tmux("send-keys", "-t", "scr-71", "-l", "p");
			waitFor("scr-71", "V" + " ".repeat(9) + "p");
			tmux("send-keys", "-t", "scr-71", "Enter");
			waitFor("scr-71", "AT" + " ".repeat(28) + "_");
			tmux("send-keys", "-t", "scr-71", "-l", "q");
			waitFor("scr-71", "AT" + " ".repeat(28) + "q");
			tmux("send-keys", "-t", "scr-71", "Enter");
			screen = waitFor("scr-71", " *****");
			assertTrue(screen.contains("\n *****\n ___\n"), screen);
			tmux("send-keys", "-t", "scr-71", "-l", "ab");
			waitFor("scr-71", " ab***");
			tmux("send-keys", "-t", "scr-71", "Tab", "Tab", "Tab");
			tmux("send-keys", "-t", "scr-71", "-l", "7");
			waitFor("scr-71", " 701 002");
			tmux("send-keys", "-t", "scr-71", "Enter");
			screen = waitFor("scr-71", "F=");
			assertTrue(screen.replace("\n", "").contains("ESC=0013 A=ab    NU=000 AM=01250 E=701002003 F=q"),
					screen);
		} finally {
			tmux("kill-server");
		}
	}

	/**
	 * Both memory models: SCROLL UP, SCROLL DOWN with no count move one
	 * line; a SCREEN SECTION label's FOREGROUND-/BACKGROUND-COLOR RGB items compile; SCROLL with
	 * a current sub-window moves its lines only (C$SCRD reads the lines back).
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void compiledScrollOfNoCountAndOfASubWindowAndRgbLabel(String model,
			@org.junit.jupiter.api.io.TempDir File dir) throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/tmux").exists(), "no tmux");
		start(model, dir, "SCRT137", "scr-137", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. SCRT137.",
				"       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 R1 PIC 9(8) VALUE 65280. 01 R2 PIC 9(8) VALUE 255.",
				"       01 I PIC 99. 01 L PIC 99. 01 T. 05 B PIC X(4) OCCURS 4.",
				"       01 T2. 05 B2 PIC XX OCCURS 3. 01 UP1 PIC X(6). 01 M PIC X(16).",
				"       01 RK. 05 RK-P PIC XX VALUE \"Rk\". 05 RK-I PIC 99. 01 W-S USAGE HANDLE OF WINDOW.",
				"       SCREEN SECTION.", "       01 SCR-L.",
				"          05 LABEL \"lab\" LINE 10 COL 2 FOREGROUND-COLOR RGB R1",
				"             BACKGROUND-COLOR RGB R2.", "       PROCEDURE DIVISION.", "       MAIN-PARA.",
				"           DISPLAY SCR-L. DISPLAY \"aa\" LINE 1 COL 1. DISPLAY \"bb\" LINE 2 COL 1.",
				"           DISPLAY \"cc\" LINE 3 COL 1. DISPLAY \"dd\" LINE 3 COL 1 SCROLL UP.",
				"           PERFORM VARYING I FROM 1 BY 1 UNTIL I > 3",
				"               CALL \"C$SCRD\" USING B2(I) 2 I 1 END-PERFORM.",
				"           MOVE T2 TO UP1. DISPLAY \"ee\" LINE 1 COL 1 SCROLL DOWN.",
				"           PERFORM VARYING I FROM 1 BY 1 UNTIL I > 3",
				"               CALL \"C$SCRD\" USING B2(I) 2 I 1 END-PERFORM.",
				"           PERFORM VARYING I FROM 1 BY 1 UNTIL I > 6",
				"               MOVE I TO RK-I DISPLAY RK LINE I COL 1 END-PERFORM.",
				"           DISPLAY WINDOW LINE 3 COL 20 LINES 4 SIZE 6 HANDLE W-S. MOVE \"Wn\" TO RK-P.",
				"           PERFORM VARYING I FROM 1 BY 1 UNTIL I > 4",
				"               MOVE I TO RK-I DISPLAY RK LINE I COL 1 END-PERFORM.",
				"           DISPLAY \"s\" LINE 3 COL 1 SCROLL UP 2.",
				"           PERFORM VARYING I FROM 1 BY 1 UNTIL I > 4",
				"               CALL \"C$SCRD\" USING B(I) 4 I 1 END-PERFORM.",
				"           MOVE T TO M. PERFORM VARYING I FROM 1 BY 1 UNTIL I > 4",
				"               ADD I 2 GIVING L CALL \"C$SCRD\" USING B(I) 4 L 20 END-PERFORM.",
				"           CLOSE WINDOW W-S.", "           DISPLAY \"UP=\" UP1 \" DN=\" T2 \" M=\" M \" W=\" T \"]\".",
				"           STOP RUN.");
		try {
			String screen = waitFor("scr-137", "]");
			assertTrue(screen.contains("UP=bbccdd DN=eebbcc M=Rk01Rk02Rk03Rk04 W=Wn03Wn04s       ]"), screen);
		} finally {
			tmux("kill-server");
		}
	}

	/**
	 * On the terminal, in both memory models: CURSOR IS places the ACCEPT of a
	 * screen and gives back where it ended; a full AUTO field goes on to the next; Tab leaves no
	 * empty REQUIRED field; ON EXCEPTION takes Escape; Down goes to the next field, PageUp,
	 * PageDown, Up end the ACCEPT with 67, 68, 52; HIGHLIGHT is bold, BLINK blinks.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void compiledCursorAutoRequiredExceptionAndKeys(String model, @org.junit.jupiter.api.io.TempDir File dir)
			throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/tmux").exists(), "no tmux");
		start(model, dir, "SCRT72", "scr-72", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. SCRT72.",
				"       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.", "       SPECIAL-NAMES.",
				"           CURSOR IS CSR CRT STATUS IS KEY-STATUS.", "       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4). 01 CSR PIC 9(4) VALUE 0310. 01 K1 PIC 9(4).",
				"       01 K2 PIC 9(4). 01 K3 PIC 9(4). 01 WS-OUT PIC X(3). 01 C0 PIC 9(4).",
				"       01 C1 PIC X(3). 01 C2 PIC X(3).",
				"       01 WS-C1 PIC X(3). 01 WS-C2 PIC X(3). 01 WS-A PIC X(3). 01 WS-B PIC X(3).",
				"       SCREEN SECTION.", "       01 SCR-C.", "          05 LINE 2 COL 10 PIC X(3) TO WS-C1.",
				"          05 LINE 3 COL 10 PIC X(3) TO WS-C2.", "       01 SCR-A.",
				"          05 LINE 5 COL 2 PIC X(3) TO WS-A AUTO.",
				"          05 LINE 5 COL 8 PIC X(3) TO WS-B REQUIRED.", "       PROCEDURE DIVISION.",
				"       MAIN-PARA.", "           DISPLAY \"Bright\" LINE 7 COL 2 HIGHLIGHT.",
				"           DISPLAY \"Blinks\" LINE 8 COL 2 BLINK.",
				"           ACCEPT SCR-C. MOVE CSR TO C0. MOVE WS-C2 TO C2. MOVE 0 TO CSR.",
				"           ACCEPT SCR-A.", "           ACCEPT WS-C1 LINE 10 COL 30 PROMPT",
				"               ON EXCEPTION MOVE \"EXC\" TO WS-OUT NOT ON EXCEPTION MOVE \"NOT\" TO WS-OUT.",
				"           ACCEPT SCR-C. MOVE KEY-STATUS TO K1. MOVE WS-C1 TO C1.",
				"           ACCEPT SCR-C. MOVE KEY-STATUS TO K2.",
				"           ACCEPT WS-C1 LINE 10 COL 30 PROMPT. MOVE KEY-STATUS TO K3.",
				"           DISPLAY \"CSR=\" C0 \" C2=\" C2 \" A=\" WS-A \" B=\" WS-B \" OUT=\" WS-OUT",
				"              \" K=\" K1 K2 K3 \" C1=[\" C1 \"] C2=\" WS-C2.", "           STOP RUN.");
		String field = " ".repeat(29) + "___";
		try {
			waitFor("scr-72", "Blinks");
			String colours = tmux("capture-pane", "-p", "-e", "-t", "scr-72");
			assertTrue(colours.contains("\033[1mBright") && colours.contains("\033[5mBlinks"), colours);
			// CURSOR 0310: the keys go to the field at line 3 first; it ends at 3,12
			waitFor("scr-72", "___");
			tmux("send-keys", "-t", "scr-72", "-l", "bb");
			waitFor("scr-72", "bb_");
			tmux("send-keys", "-t", "scr-72", "Enter");
			// AUTO: "abc" fills A and goes on to B; Tab does not leave B empty
			waitFor("scr-72", " ___   ___");
			tmux("send-keys", "-t", "scr-72", "-l", "abc");
			waitFor("scr-72", "abc");
			tmux("send-keys", "-t", "scr-72", "Tab");
			tmux("send-keys", "-t", "scr-72", "-l", "de");
			waitFor("scr-72", "de_");
			tmux("send-keys", "-t", "scr-72", "Enter");
			waitFor("scr-72", field);
			tmux("send-keys", "-t", "scr-72", "Escape");
			// Down: the next field; PageUp, PageDown, Up end the ACCEPTs
			waitFor("scr-72", "bb_");
			tmux("send-keys", "-t", "scr-72", "Down");
			tmux("send-keys", "-t", "scr-72", "-l", "x");
			waitFor("scr-72", "bbx");
			tmux("send-keys", "-t", "scr-72", "PageUp");
			Thread.sleep(700);
			waitFor("scr-72", " ".repeat(9) + "___");
			tmux("send-keys", "-t", "scr-72", "PageDown");
			Thread.sleep(700);
			waitFor("scr-72", field);
			tmux("send-keys", "-t", "scr-72", "Up");
			String screen = waitFor("scr-72", "K=");
			assertTrue(screen.replace("\n", "").contains(
					"CSR=0312 C2=bb  A=abc B=de  OUT=EXC K=006700680052 C1=[   ] C2=bbx"), screen);
		} finally {
			tmux("kill-server");
		}
	}

	/**
	 * Both memory models: Shift+Tab (the terminal's ESC [ Z) goes back to the
	 * field before, in a screen of TO fields and in one of USING fields, as on Swing and AWT.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void compiledShiftTabGoesBack(String model, @org.junit.jupiter.api.io.TempDir File dir) throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/tmux").exists(), "no tmux");
		start(model, dir, "SCRT137B", "scr-137b", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. SCRT137B.",
				"       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.", "       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4). 01 K1 PIC 9(4).",
				"       01 A1 PIC X(5). 01 A2 PIC X(5). 01 A3 PIC X(5).",
				"       01 B1 PIC X(5). 01 B2 PIC X(5). 01 B3 PIC X(5).",
				"       SCREEN SECTION.", "       01 SCR-T.", "          05 LINE 2 COL 2 PIC X(5) TO A1.",
				"          05 LINE 3 COL 2 PIC X(5) TO A2.", "          05 LINE 4 COL 2 PIC X(5) TO A3.",
				"       01 SCR-U.", "          05 LINE 6 COL 2 PIC X(5) USING B1.",
				"          05 LINE 7 COL 2 PIC X(5) USING B2.", "          05 LINE 8 COL 2 PIC X(5) USING B3.",
				"       PROCEDURE DIVISION.", "       MAIN-PARA.",
				"           ACCEPT SCR-T. MOVE KEY-STATUS TO K1. ACCEPT SCR-U.",
				"           DISPLAY \"K=\" K1 KEY-STATUS \" A=\" A1 A2 A3 \" B=\" B1 B2 B3.", "           STOP RUN.");
		try {
			// ab Tab cd Tab ef Shift+Tab x Enter in each screen, when its three fields are shown
			for (int i = 0; i < 2; i++) {
				waitFor("scr-137b", " _____ _____ _____");
				tmux("send-keys", "-t", "scr-137b", "-l", "ab");
				tmux("send-keys", "-t", "scr-137b", "Tab");
				tmux("send-keys", "-t", "scr-137b", "-l", "cd");
				tmux("send-keys", "-t", "scr-137b", "Tab");
				tmux("send-keys", "-t", "scr-137b", "-l", "ef");
				tmux("send-keys", "-t", "scr-137b", "BTab");
				tmux("send-keys", "-t", "scr-137b", "-l", "x");
				waitFor("scr-137b", "cdx");
				tmux("send-keys", "-t", "scr-137b", "Enter");
			}
			String screen = waitFor("scr-137b", "K=");
			assertTrue(screen.replace("\n", "").contains("K=00130013 A=ab   cdx  ef    B=ab   cdx  ef"), screen);
		} finally {
			tmux("kill-server");
		}
	}

	private static String waitFor(String session, String text) throws Exception {
		String screen = "";
		for (int i = 0; i < 100 && !screen.replace("\n", "").contains(text); i++) {
			Thread.sleep(200);
			screen = tmux("capture-pane", "-p", "-t", session);
		}
		return screen;
	}

	/**
	 * Compiles the program NAME.cbl of the lines given in dir and runs it with Isrun on the
	 * terminal client in the tmux session given (its only one).
	 */
	private static void start(File dir, String name, String session, String... lines) throws Exception {
		start("", dir, name, session, lines);
	}

	/** The same, compiled with the option given ("" for none; -xms: the second memory model). */
	private static void start(String option, File dir, String name, String session, String... lines)
			throws Exception {
		java.nio.file.Files.write(new File(dir, name + ".cbl").toPath(), Arrays.asList(lines));
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String cp = dir + File.pathSeparator + System.getProperty("java.class.path");
		List<String> cmd = new java.util.ArrayList<String>(Arrays.asList(java, "-cp", cp,
				"com.veltera.compiler.CompilerJobsTest$LicensedPcc", name + ".cbl"));
		if (!option.isEmpty())
			cmd.add(4, option);
		Process pcc = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		String out = new String(pcc.getInputStream().readAllBytes(), "UTF-8");
		pcc.waitFor();
		assertTrue(new File(dir, name + ".class").exists(), out);
		tmux("kill-server");
		tmux("new-session", "-d", "-s", session, "-x", "80", "-y", "24", "'" + java
				+ "' -Dveltera.gui.client=com.veltera.gui.client.charva.GuiFactoryImpl -cp '" + cp
				+ "' com.syvovex.invoke.Isrun " + name + "; sleep 60");
	}
}
