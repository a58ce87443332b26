package com.veltera.gui.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.testutil.XDisplay;
import java.awt.Robot;
import java.awt.event.KeyEvent;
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
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The character screen of a compiled program drawn by the Swing client (Xvfb on :32): DISPLAY
 * and ACCEPT at a line and column, the screen routines, the checks of an input field. Each
 * program is compiled by Pcc and run by Isrun in its own JVM; its user types with
 * java.awt.Robot.
 */
class TerminalScreenJobsTest {

	private static final XDisplay X = new XDisplay(":32", 120);

	@BeforeAll
	static void display() throws Exception {
		X.start();
	}

	@AfterAll
	static void stop() throws InterruptedException {
		X.stop();
	}

	/** Compiles the program NAME of the lines given (after the PROCEDURE DIVISION header). */
	private static void compile(File dir, String name, String data, String... proc) throws Exception {
		compile(null, dir, name, data, proc);
	}

	/** The same, with the compiler option given (null or "" for none). */
	private static void compile(String option, File dir, String name, String data, String... proc)
			throws Exception {
		List<String> src = new ArrayList<String>(Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. " + name + ".",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				data,
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA."));
		src.addAll(Arrays.asList(proc));
		src.add("           STOP RUN.");
		Files.write(new File(dir, name + ".cbl").toPath(), src, StandardCharsets.UTF_8);
		String pcc = "com.veltera.compiler.CompilerJobsTest$LicensedPcc";
		String out = option == null || option.isEmpty() ? X.run(dir, pcc, name + ".cbl")
				: X.run(dir, pcc, option, name + ".cbl");
		assertTrue(new File(dir, name + ".class").exists(), out);
	}

	/**
	 * Literals and an item displayed at LINE/COL with colours and REVERSE-VIDEO, then
	 * ACCEPT of fields at LINE/COL: what was typed comes back; CRT STATUS gives Enter (13), F3
	 * (3) and Escape (27). Then the same in the second memory model (Pcc -xms).
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void displayAndAcceptAtLineAndColumn(String model, @TempDir File dir) throws Exception {
		compile(model, dir, "SCR1",
				"       01 K1 PIC 9(4). 01 K2 PIC 9(4).\n"
				+ "       01 WS-NAME PIC X(10) VALUE \"Bob\".\n"
				+ "       01 WS-AGE PIC 9(3) VALUE ZERO. 01 WS-X PIC X.",
				"           DISPLAY \"Name:\" LINE 2 COL 5 FOREGROUND-COLOR 2.",
				"           DISPLAY \"Age:\" LINE 3 COL 5 REVERSE-VIDEO.",
				"           DISPLAY WS-NAME LINE 5 COL 5 BACKGROUND-COLOR 4.",
				"           ACCEPT WS-NAME LINE 2 COL 12.",
				"           MOVE KEY-STATUS TO K1.",
				"           ACCEPT WS-AGE LINE 3 COL 12.",
				"           MOVE KEY-STATUS TO K2.",
				"           ACCEPT WS-X LINE 4 COL 12.",
				"           DISPLAY \"K1=\" K1 \" K2=\" K2 \" K3=\" KEY-STATUS",
				"                   \" NAME=[\" WS-NAME \"] AGE=\" WS-AGE.");
		String out = X.run(dir, Typist.class.getName(), "SCR1", "ada\n", "42{F3}", "{ESC}");
		assertTrue(out.contains("K1=0013 K2=0003 K3=0027 NAME=[ada       ] AGE=042"), out);
	}

	/**
	 * A SCREEN SECTION with literals, a PIC 9 input field, a PIC X USING field, a SECURE
	 * TO field and BLANK SCREEN: DISPLAY draws it, ACCEPT fills the items (Tab goes from field to
	 * field, Enter ends). The USING fields show their items' values, the one left
	 * keeps it, the one typed over takes the text. Then the same in the second memory
	 * model (Pcc -xms).
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void screenSection(String model, @TempDir File dir) throws Exception {
		compile(model, dir, "SCR2",
				"       01 WS-QTY PIC 9(3) VALUE 5. 01 WS-NAME PIC X(8) VALUE \"Bob\".\n"
				+ "       01 WS-PASS PIC X(6).\n"
				+ "       SCREEN SECTION.\n"
				+ "       01 SCR1 BLANK SCREEN.\n"
				+ "          05 LINE 2 COL 2 VALUE \"Qty:\".\n"
				+ "          05 LINE 2 COL 10 PIC 9(3) USING WS-QTY.\n"
				+ "          05 LINE 3 COL 2 VALUE \"Name:\".\n"
				+ "          05 LINE 3 COL 10 PIC X(8) USING WS-NAME.\n"
				+ "          05 LINE 4 COL 2 VALUE \"Pass:\".\n"
				+ "          05 LINE 4 COL 10 PIC X(6) TO WS-PASS SECURE.",
				"           DISPLAY SCR1.",
				"           ACCEPT SCR1.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" QTY=\" WS-QTY \" NAME=[\" WS-NAME",
				"                   \"] PASS=[\" WS-PASS \"]\".");
		String out = X.run(dir, Typist.class.getName(), "SCR2", "{TAB}j{TAB}xyz\n");
		assertTrue(out.contains("KEY=0013 QTY=005 NAME=[job     ] PASS=[xyz   ]"), out);
	}

	/**
	 * ACCEPT screen UPDATE compiled with -vu; a REVERSE-VIDEO field shows its
	 * text; during the next ACCEPT the fields accepted before still show theirs.
	 */
	@Test
	void screenUpdateReverseVideoAndFieldsKept(@TempDir File dir) throws Exception {
		compile("-vu", dir, "SCR8",
				"       01 WS-CUST PIC X(8) VALUE \"ACME\". 01 WS-QTY PIC 999 VALUE 42.\n"
				+ "       01 WS-NOTE PIC X(5). 01 WS-X PIC X.\n"
				+ "       SCREEN SECTION.\n"
				+ "       01 SCR1 BLANK SCREEN.\n"
				+ "          05 LINE 2 COL 2 VALUE \"Cust:\".\n"
				+ "          05 LINE 2 COL 10 PIC X(8) USING WS-CUST.\n"
				+ "          05 LINE 3 COL 2 VALUE \"Qty:\".\n"
				+ "          05 LINE 3 COL 10 PIC 999 USING WS-QTY REVERSE-VIDEO.\n"
				+ "          05 LINE 4 COL 2 VALUE \"Note:\".\n"
				+ "          05 LINE 4 COL 10 PIC X(5) TO WS-NOTE.",
				"           DISPLAY SCR1.",
				"           ACCEPT SCR1 UPDATE.",
				"           ACCEPT WS-X LINE 6 COL 2.",
				"           DISPLAY \"C=[\" WS-CUST \"] Q=\" WS-QTY \" N=[\" WS-NOTE \"]\".");
		String out = X.run(dir, Typist.class.getName(), "SCR8", "{TAB}{TAB}note\n", "{SHOW}x\n");
		assertTrue(out.contains("SHOW| Cust:   ACME\n") && out.contains("SHOW| Qty:    042\n")
				&& out.contains("SHOW| Note:   note\n"), out);
		assertTrue(out.contains("C=[ACME    ] Q=042 N=[note ]"), out);
	}

	/**
	 * The USING fields of items of no VALUE (low-values) show blanks; the items
	 * take the text typed padded with spaces, and the number typed.
	 */
	@Test
	void usingFieldsOfItemsWithNoValue(@TempDir File dir) throws Exception {
		compile(dir, "SCR9",
				"       01 WS-USER PIC X(8). 01 WS-AMT PIC 9(4).\n"
				+ "       SCREEN SECTION.\n"
				+ "       01 SCR1 BLANK SCREEN.\n"
				+ "          05 LINE 2 COL 2 PIC X(8) USING WS-USER.\n"
				+ "          05 LINE 3 COL 2 PIC 9(4) USING WS-AMT.",
				"           ACCEPT SCR1.",
				"           IF WS-USER = \"carol\" DISPLAY \"USER=[\" WS-USER \"] AMT=\" WS-AMT.");
		String out = X.run(dir, Typist.class.getName(), "SCR9", "carol{TAB}42\n");
		assertTrue(out.contains("USER=[carol   ] AMT=0042"), out);
	}

	/**
	 * An ACCEPT of one field after the ACCEPT of a screen takes input in that
	 * field only (Tab stays in it) and changes only its item; the screen's fields stay shown.
	 */
	@Test
	void acceptOfOneFieldAfterAScreen(@TempDir File dir) throws Exception {
		compile(dir, "SCR10",
				"       01 WS-NAME PIC X(8) VALUE \"Hartmann\". 01 WS-ROOM PIC 999 VALUE 204.\n"
				+ "       01 WS-OK PIC X.\n"
				+ "       SCREEN SECTION.\n"
				+ "       01 SCR1 BLANK SCREEN.\n"
				+ "          05 LINE 2 COL 2 PIC X(8) USING WS-NAME.\n"
				+ "          05 LINE 3 COL 2 PIC 999 USING WS-ROOM.",
				"           ACCEPT SCR1.",
				"           MOVE \"Schmidt\" TO WS-NAME. MOVE 999 TO WS-ROOM.",
				"           ACCEPT WS-OK LINE 5 COL 2.",
				"           DISPLAY \"NAME=[\" WS-NAME \"] ROOM=\" WS-ROOM \" OK=\" WS-OK.");
		String out = X.run(dir, Typist.class.getName(), "SCR10", "\n", "{SHOW}{TAB}q\n");
		assertTrue(out.contains("SHOW| Hartmann\nSHOW| 204\n"), out);
		assertTrue(out.contains("NAME=[Schmidt ] ROOM=999 OK=q"), out);
	}

	/** A numeric TO field takes no letters. */
	@Test
	void numericToField(@TempDir File dir) throws Exception {
		compile(dir, "SCR11",
				"       01 WS-N PIC 99.\n"
				+ "       SCREEN SECTION.\n"
				+ "       01 SCR1.\n"
				+ "          05 LINE 2 COL 2 PIC 99 TO WS-N.",
				"           ACCEPT SCR1.",
				"           DISPLAY \"N=\" WS-N.");
		String out = X.run(dir, Typist.class.getName(), "SCR11", "a3\n");
		assertTrue(out.contains("N=03"), out);
	}

	/**
	 * REVERSE-VIDEO with FOREGROUND-COLOR, and with both colours, swaps them, in
	 * DISPLAY and in an input field.
	 */
	@Test
	void reverseVideoWithColours(@TempDir File dir) throws Exception {
		compile(dir, "SCR12", "       01 WS-X PIC X.",
				"           DISPLAY \"Fore\" LINE 2 COL 2 FOREGROUND-COLOR 4.",
				"           DISPLAY \"Fore\" LINE 3 COL 2 FOREGROUND-COLOR 4 REVERSE-VIDEO.",
				"           DISPLAY \"Both\" LINE 4 COL 2 FOREGROUND-COLOR 4 BACKGROUND-COLOR 1.",
				"           DISPLAY \"Both\" LINE 5 COL 2 FOREGROUND-COLOR 4 BACKGROUND-COLOR 1",
				"               REVERSE-VIDEO.",
				"           ACCEPT WS-X LINE 6 COL 2 FOREGROUND-COLOR 4 BACKGROUND-COLOR 1",
				"               REVERSE-VIDEO.");
		String out = X.run(dir, Typist.class.getName(), "SCR12", "x{COLORS}\n");
		java.util.Map<String, String[]> c = new java.util.HashMap<String, String[]>();
		for (String l : out.split("\n"))
			if (l.startsWith("COLORS|"))
				c.put(l.split("\\|")[1], l.split("\\|"));
		assertTrue(c.size() == 5 && !c.get("2")[2].equals(c.get("2")[3]), out);
		for (String[] l : new String[][] { { "2", "3" }, { "4", "5" }, { "4", "6" } })
			assertTrue(c.get(l[1])[2].equals(c.get(l[0])[3]) && c.get(l[1])[3].equals(c.get(l[0])[2]), out);
	}

	/**
	 * On the Swing client, in both memory models: LINE/COL PLUS, LINE and COL by an item,
	 * AT a literal and an item, PROMPT "*", BLANK WHEN ZERO, a row of OCCURS fields, CURSOR IS
	 * (the ACCEPT starts at 10,6 and gives back 10,7), FROM ESCAPE KEY and LINE NUMBER, ON
	 * EXCEPTION taking Escape; USING an item that is not there is #35.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void positionsPromptOccursCursorAndException(String model, @TempDir File dir) throws Exception {
		Files.write(new File(dir, "SCR71.cbl").toPath(), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SCR71.", "       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.", "           CURSOR IS CSR CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4). 01 CSR PIC 9(4). 01 C0 PIC 9(4). 01 WS-OUT PIC X(3).",
				"       01 WS-L PIC 99 VALUE 4. 01 WS-C PIC 99 VALUE 20. 01 WS-AT PIC 9(4) VALUE 0640.",
				"       01 WS-A PIC X(5). 01 WS-F PIC X. 01 WS-ESC PIC 9(4). 01 WS-LN PIC 99.",
				"       01 WS-NU PIC 999 VALUE 0. 01 WS-E PIC 9(3) OCCURS 3.", "       SCREEN SECTION.",
				"       01 SCR1.", "          05 LINE 8 COL 2 PIC X(5) USING WS-A PROMPT \"*\".",
				"          05 LINE 9 COL 2 PIC ZZ9 USING WS-NU BLANK WHEN ZERO.", "          05 LINE 10.",
				"             10 OCCURS 3 COL PLUS 2 PIC 9(3) USING WS-E.", "       PROCEDURE DIVISION.",
				"       MAIN-PARA.", "           MOVE 1 TO WS-E(1). MOVE 2 TO WS-E(2). MOVE 3 TO WS-E(3).",
				"           DISPLAY \"A\" LINE 2 COL 2. DISPLAY \"X\" LINE PLUS 2 COL PLUS 3.",
				"           DISPLAY \"V\" LINE WS-L COL WS-C. DISPLAY \"AT\" AT 0510.",
				"           DISPLAY \"AT2\" AT WS-AT.", "           ACCEPT WS-F LINE WS-L COL 30 PROMPT \"*\".",
				"           MOVE 1006 TO CSR. ACCEPT SCR1. MOVE CSR TO C0.",
				"           ACCEPT WS-ESC FROM ESCAPE KEY.",
				"           ACCEPT WS-LN FROM LINE NUMBER.",
				"           ACCEPT WS-F AT 1230 ON EXCEPTION MOVE \"EXC\" TO WS-OUT",
				"               NOT ON EXCEPTION MOVE \"NOT\" TO WS-OUT.",
				"           DISPLAY \"ESC=\" WS-ESC \" NU=\" WS-NU \" E=\" WS-E(1) WS-E(2) WS-E(3)",
				"               \" CSR=\" C0 \" OUT=\" WS-OUT.", "           STOP RUN."));
		Files.write(new File(dir, "SCR72.cbl").toPath(), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SCR72.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 WS-A PIC X(5).", "       SCREEN SECTION.", "       01 SCR1.",
				"          05 LINE 5 COL 2 PIC X(5) USING WS-NOPE.", "       PROCEDURE DIVISION.",
				"           STOP RUN."));
		String pcc = "com.veltera.compiler.CompilerJobsTest$LicensedPcc";
		String out = model.isEmpty() ? X.run(dir, pcc, "SCR72.cbl") : X.run(dir, pcc, model, "SCR72.cbl");
		assertTrue(out.contains("#35 Undefined name: WS-NOPE"), out);
		out = model.isEmpty() ? X.run(dir, pcc, "SCR71.cbl") : X.run(dir, pcc, model, "SCR71.cbl");
		assertTrue(new File(dir, "SCR71.class").exists(), out);
		out = X.run(dir, Typist.class.getName(), "SCR71", "{SHOW}p\n", "{SHOW}9\n", "{ESC}");
		assertTrue(out.contains("SHOW|    X" + " ".repeat(14) + "V" + " ".repeat(9) + "*\n"), out);
		assertTrue(out.contains("SHOW| A\n") && out.contains("SHOW|    X" + " ".repeat(14) + "V" + " ".repeat(9) + "p\n")
				&& out.contains("SHOW|         AT\n") && out.contains("SHOW|" + " ".repeat(39) + "AT2\n")
				&& out.contains("SHOW| 001 002 003\n"), out);
		assertTrue(out.contains("ESC=0013 NU=000 E=001902003 CSR=1007 OUT=EXC"), out);
	}

	/**
	 * A REQUIRED field left empty does not end the ACCEPT (Enter is refused until
	 * something is typed), and a numeric field takes no letters.
	 */
	@Test
	void requiredAndNumericFields(@TempDir File dir) throws Exception {
		compile(dir, "SCR4",
				"       01 WS-CODE PIC X(5). 01 WS-QTY PIC 9(4) VALUE ZERO.",
				"           DISPLAY \"Code:\" LINE 2 COL 2.",
				"           ACCEPT WS-CODE LINE 2 COL 8 REQUIRED.",
				"           ACCEPT WS-QTY LINE 3 COL 8.",
				"           DISPLAY \"CODE=[\" WS-CODE \"] QTY=\" WS-QTY.");
		String out = X.run(dir, Typist.class.getName(), "SCR4", "\nab\n", "x1y2\n");
		assertTrue(out.contains("CODE=[ab   ] QTY=0012"), out);
	}

	/**
	 * C$SCWR writes a string at a position of the screen, C$SCRD reads it back,
	 * CBL_CLEAR_SCR clears the screen; a DISPLAY of two items, the first given no LINE/COL.
	 */
	@Test
	void screenRoutines(@TempDir File dir) throws Exception {
		compile(dir, "SCR3",
				"       01 DESCR.\n"
				+ "          05 D-VERSION PIC 9(4) COMP VALUE 0.\n"
				+ "          05 D-UNIT    PIC 9(4) COMP VALUE 0.\n"
				+ "          05 D-LINE    PIC 9(4) COMP VALUE 4.\n"
				+ "          05 D-POS     PIC 9(4) COMP VALUE 10.\n"
				+ "          05 D-LEN     PIC 9(4) COMP VALUE 0.\n"
				+ "          05 D-EXC     PIC 9(4) COMP VALUE 9.\n"
				+ "          05 D-EXCV    PIC 9(4) COMP VALUE 0.\n"
				+ "       01 TEXT1 PIC X(12) VALUE \"Hello screen\".\n"
				+ "       01 BUF PIC X(12). 01 BUF2 PIC X(12). 01 BUF3 PIC X(21).\n"
				+ "       01 CLR-CHAR PIC X VALUE SPACE. 01 CLR-ATTR PIC X VALUE LOW-VALUE.",
				"           DISPLAY \"Screen routines\" LINE 1 COL 1.",
				"           DISPLAY \"Got \" TEXT1 LINE 2 COL 10.",
				"           CALL \"C$SCRD\" USING BUF3 21 2 1.",
				"           CALL \"C$SCWR\" USING DESCR TEXT1.",
				"           CALL \"C$SCRD\" USING BUF 12 4 10.",
				"           CALL \"CBL_CLEAR_SCR\" USING CLR-CHAR CLR-ATTR.",
				"           CALL \"C$SCRD\" USING BUF2 12 4 10.",
				"           DISPLAY \"EXC=\" D-EXC \" READ=[\" BUF \"] AFTER=[\" BUF2 \"]\".",
				"           DISPLAY \"LINE2=[\" BUF3 \"]\".");
		String out = X.run(dir, "com.syvovex.invoke.Isrun", "SCR3");
		assertTrue(out.contains("EXC=0000 READ=[Hello screen] AFTER=[            ]"), out);
		// an item of no LINE/COL: where the DISPLAY before left the cursor (the next line)
		assertTrue(out.contains("LINE2=[Got      Hello screen]"), out);
	}

	/** CBL_CLEAR_SCR called again without an attribute leaves the attribute item of the call before as it was. */
	@Test
	void clearScreenWithoutAttributeKeepsTheItemOfTheCallBefore(@TempDir File dir) throws Exception {
		compile(dir, "SCR3A",
				"       01 CLR-CHAR PIC X VALUE SPACE. 01 CLR-ATTR PIC X VALUE \"A\".",
				"           DISPLAY \"Clear\" LINE 1 COL 1.",
				"           CALL \"CBL_CLEAR_SCR\" USING CLR-CHAR CLR-ATTR.",
				"           CALL \"CBL_CLEAR_SCR\" USING CLR-CHAR.",
				"           DISPLAY \"ATTR=[\" CLR-ATTR \"]\".");
		String out = X.run(dir, "com.syvovex.invoke.Isrun", "SCR3A");
		assertTrue(out.contains("ATTR=[A]"), out);
	}

	/**
	 * DISPLAY BOX (its title on its top line) and DISPLAY LINE (SIZE: horizontal, LINES:
	 * vertical) are drawn on the character screen, as C$SCRD reads it back; a standard font by
	 * ACCEPT FROM STANDARD OBJECT, none for another name.
	 */
	@Test
	void boxLineAndStandardObject(@TempDir File dir) throws Exception {
		compile(dir, "SCR5",
				"       01 F-H USAGE HANDLE. 01 F-H2 USAGE HANDLE.\n"
				+ "       01 BUF PIC X(20). 01 BUF2 PIC X(2). 01 BUF3 PIC X.",
				"           DISPLAY \"Boxes\" LINE 1 COL 1.",
				"           DISPLAY BOX LINE 3 COL 3 SIZE 20 LINES 5 TITLE \"Box\".",
				"           DISPLAY LINE LINE 10 COL 3 SIZE 30.",
				"           DISPLAY LINE LINE 12 COL 3 LINES 3.",
				"           CALL \"C$SCRD\" USING BUF 20 3 3.",
				"           CALL \"C$SCRD\" USING BUF2 2 10 3.",
				"           CALL \"C$SCRD\" USING BUF3 1 14 3.",
				"           ACCEPT F-H FROM STANDARD OBJECT \"FIXED-FONT\".",
				"           ACCEPT F-H2 FROM STANDARD OBJECT \"NO-FONT\".",
				"           IF BUF(1:1) = X\"06\" AND BUF(20:1) = X\"05\" AND BUF2 = X\"0303\"",
				"              AND BUF3 = X\"0C\" AND F-H NOT = 0",
				"              DISPLAY \"DRAWN TITLE=\" BUF(9:3) \" F2=\" F-H2.");
		String out = X.run(dir, "com.syvovex.invoke.Isrun", "SCR5");
		assertTrue(out.contains("DRAWN TITLE=Box F2=000000000"), out);
	}

	/**
	 * DISPLAY WINDOW in the character screen: a boxed sub-window with its title (a new one by
	 * UPON WINDOW TITLE), where LINE and COL count from its first cell (DISPLAY, ACCEPT); CLOSE WINDOW
	 * brings back the screen under it.
	 */
	@Test
	void subWindow(@TempDir File dir) throws Exception {
		compile(dir, "SCR7",
				"       01 W-SUB USAGE HANDLE OF WINDOW. 01 WS-X PIC X(5).\n"
				+ "       01 BUF PIC X(6). 01 BUF2 PIC X(6). 01 CORNER PIC X. 01 TBUF PIC X(3).",
				"           DISPLAY \"Text under the sub-window\" LINE 6 COL 5.",
				"           DISPLAY WINDOW LINE 5 COL 10 SIZE 30 LINES 6",
				"               TITLE \"Sub\" BOXED SHADOW HANDLE W-SUB.",
				"           DISPLAY \"in sub\" LINE 2 COL 2.",
				"           DISPLAY \"New\" UPON WINDOW TITLE.",
				"           CALL \"C$SCRD\" USING TBUF 3 4 23.",
				"           CALL \"C$SCRD\" USING BUF 6 6 11.",
				"           CALL \"C$SCRD\" USING CORNER 1 4 9.",
				"           ACCEPT WS-X LINE 4 COL 2.",
				"           CLOSE WINDOW W-SUB.",
				"           CALL \"C$SCRD\" USING BUF2 6 6 11.",
				"           IF CORNER = X\"06\" DISPLAY \"BOXED\".",
				"           DISPLAY \"IN=[\" BUF \"] AFTER=[\" BUF2 \"] X=\" WS-X \" T=\" TBUF.");
		String out = X.run(dir, Typist.class.getName(), "SCR7", "ab\n");
		assertTrue(out.contains("BOXED") && out.contains("IN=[in sub] AFTER=[nder t] X=ab    T=New"), out);
	}

	/**
	 * ACCEPT of a handle that holds no control: a field at the line and column waits for a key;
	 * F3 ends it.
	 */
	@Test
	void acceptOfEmptyHandle(@TempDir File dir) throws Exception {
		compile(dir, "SCR6",
				"       01 H USAGE HANDLE.",
				"           DISPLAY \"Press a key\" LINE 2 COL 2.",
				"           ACCEPT H LINE 2 COL 15.",
				"           DISPLAY \"KEY=\" KEY-STATUS.");
		String out = X.run(dir, Typist.class.getName(), "SCR6", "{F3}");
		assertTrue(out.contains("KEY=0003"), out);
	}

	/**
	 * Both memory models: ACCEPT OMITTED with no field, plain and at a LINE and
	 * COL, on the text screen and in a graphical window, ends with Enter (13) and Escape (27); the
	 * letters typed before are ignored.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void acceptOmittedWithNoField(String model, @TempDir File dir) throws Exception {
		compile(model, dir, "OMIT1", "       01 K1 PIC 9(4). 01 K2 PIC 9(4). 01 K3 PIC 9(4).",
				"           DISPLAY \"Go:\" LINE 2 COL 2.",
				"           ACCEPT OMITTED. MOVE KEY-STATUS TO K1.",
				"           ACCEPT OMITTED LINE 2 COL 6. MOVE KEY-STATUS TO K2.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 30.",
				"           DISPLAY \"Go:\" LINE 2 COL 2.",
				"           ACCEPT OMITTED. MOVE KEY-STATUS TO K3.",
				"           ACCEPT OMITTED LINE 2 COL 6.",
				"           DISPLAY \"K=\" K1 \" \" K2 \" \" K3 \" \" KEY-STATUS.");
		String out = X.run(dir, Typist.class.getName(), "OMIT1", "ab\n", "c{ESC}", "d\n", "{ESC}");
		assertTrue(out.contains("K=0013 0027 0013 0027"), out);
	}

	/**
	 * An AUTO field filled goes on to the next field of the screen; the last,
	 * AUTO too, ends the ACCEPT when it fills (13), as on the terminal client;
	 * the same on the AWT client.
	 */
	@ParameterizedTest
	@CsvSource({ ",", "-xms,", ",awt", "-xms,awt" })
	void autoFieldGoesOnToTheNext(String model, String awt, @TempDir File dir) throws Exception {
		compile(model, dir, "AUT", "       01 F1 PIC X(4). 01 F2 PIC X(4).\n"
				+ "       SCREEN SECTION.\n"
				+ "       01 SCR1.\n"
				+ "          05 LINE 2 COL 10 PIC X(4) USING F1 AUTO.\n"
				+ "          05 LINE 3 COL 10 PIC X(4) USING F2 AUTO.",
				"           ACCEPT SCR1.",
				"           DISPLAY \"K=\" KEY-STATUS \" F1=[\" F1 \"] F2=[\" F2 \"]\".");
		String out = awt == null ? X.run(dir, Typist.class.getName(), "AUT", "wxyzabcd")
				: X.run(dir, "-Dveltera.gui.client=com.veltera.gui.client.awt.GuiFactoryImpl",
						"com.veltera.gui.client.awt.AwtClientJobsTest$CompiledKeys", "AUT", "wxyzabcd");
		assertTrue(out.contains("K=0013 F1=[wxyz] F2=[abcd]"), out);
	}

	/**
	 * Both memory models: BACKGROUND-HIGH draws blue bright, BACKGROUND-LOW
	 * and BACKGROUND-STANDARD plain (navy); a label of VISIBLE 0 is hidden, of VISIBLE 1 or an
	 * item of 1 shown, INQUIRE VISIBLE gives 0, 1 after MODIFY VISIBLE 1, 0 after MODIFY
	 * VISIBLE 0; HELP-ID (a screen entry's too) gives 7 to INQUIRE, 9 after MODIFY HELP-ID 9.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void backgroundIntensityVisibleAndHelpId(String model, @TempDir File dir) throws Exception {
		compile(model, dir, "BGV",
				"       01 H-L1 USAGE HANDLE. 01 H-E USAGE HANDLE. 01 V1 PIC 9 VALUE 1.\n"
				+ "       01 VI PIC 9. 01 V2 PIC 9. 01 V3 PIC 9. 01 HI PIC 99. 01 H2 PIC 99.\n"
				+ "       01 WS-A PIC X(6). 01 WS-X PIC X.\n"
				+ "       SCREEN SECTION.\n"
				+ "       01 SCR1.\n"
				+ "          05 LINE 6 COL 2 PIC X(6) USING WS-A HELP-ID 3 VISIBLE 1.",
				"           DISPLAY \"HIGH\" LINE 2 COL 2 BACKGROUND-COLOUR 1 BACKGROUND-HIGH.",
				"           DISPLAY \"LOW\" LINE 3 COL 2 BACKGROUND-COLOUR 1 BACKGROUND-LOW.",
				"           DISPLAY \"STD\" LINE 4 COL 2 BACKGROUND-COLOUR 1",
				"               BACKGROUND-STANDARD.",
				"           ACCEPT WS-X LINE 5 COL 2.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 12 SIZE 40.",
				"           DISPLAY LABEL \"Lab0\" LINE 2 COL 2 HANDLE H-L1 VISIBLE 0.",
				"           DISPLAY LABEL \"Lab1\" LINE 3 COL 2 VISIBLE 1.",
				"           DISPLAY LABEL \"LabV\" LINE 4 COL 2 VISIBLE V1.",
				"           DISPLAY ENTRY-FIELD USING WS-A LINE 6 COL 2 SIZE 6 HANDLE H-E",
				"               HELP-ID 7.",
				"           INQUIRE H-L1 VISIBLE IN VI.",
				"           ACCEPT OMITTED.",
				"           MODIFY H-L1 VISIBLE 1. INQUIRE H-L1 VISIBLE IN V2.",
				"           MODIFY H-L1 VISIBLE 0. INQUIRE H-L1 VISIBLE IN V3.",
				"           INQUIRE H-E HELP-ID IN HI. MODIFY H-E HELP-ID 9.",
				"           INQUIRE H-E HELP-ID IN H2.",
				"           DISPLAY \"VIS=\" VI V2 V3 \" HID=\" HI \" \" H2.");
		String out = X.run(dir, Typist.class.getName(), "BGV", "x{COLORS}\n", "{LABELS}\n");
		assertTrue(out.contains("COLORS|2|-16777216|" + 0xff0000ff) && out.contains("COLORS|3|-16777216|" + 0xff000080)
				&& out.contains("COLORS|4|-16777216|" + 0xff000080), out);
		assertTrue(out.contains("LABELS=[Lab1, LabV]") && out.contains("VIS=010 HID=07 09"), out);
	}

	/**
	 * Both memory models: CLINE, CCOL, CSIZE, CLINES place and size an entry
	 * field as LINE, COL, SIZE, LINES (MODIFY and INQUIRE too); a screen entry takes its colours
	 * from items as from literals; MODIFY and INQUIRE of colours; the window clauses compile and
	 * the three windows take an ACCEPT; after MODIFY AUTO-SKIP the field filled goes on to the
	 * next.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void cellPlacesColourItemsWindowClausesAndAutoSkip(String model, @TempDir File dir) throws Exception {
		compile(model, dir, "CWC",
				"       01 H USAGE HANDLE. 01 H3 USAGE HANDLE. 01 F1 PIC X(10).\n"
				+ "       01 F2 PIC X(3). 01 F3 PIC X(3). 01 F4 PIC X(3).\n"
				+ "       01 L PIC 99V99. 01 C PIC 99V99. 01 S PIC 99V99. 01 N PIC 99V99.\n"
				+ "       01 CF PIC 9 VALUE 4. 01 CB PIC 9 VALUE 2. 01 FG PIC 9. 01 BG PIC 9.\n"
				+ "       SCREEN SECTION.\n"
				+ "       01 SCR1.\n"
				+ "          05 LINE 2 COL 2 VALUE \"col\" FOREGROUND-COLOUR CF\n"
				+ "             BACKGROUND-COLOUR CB.\n"
				+ "          05 LINE 3 COL 2 PIC X(3) USING F2 FOREGROUND-COLOR CF\n"
				+ "             BACKGROUND-COLOR CB.",
				"           DISPLAY \"ref\" LINE 4 COL 2 FOREGROUND-COLOUR 4 BACKGROUND-COLOUR 2.",
				"           DISPLAY SCR1. ACCEPT SCR1.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 14 SIZE 50",
				"               AUTO-RESIZE USER-GRAY CELL SIZE = ENTRY-FIELD OVERLAPPED.",
				"           DISPLAY ENTRY-FIELD USING F3 LINE 2 COL 2 SIZE 5 HANDLE H3",
				"               MAX-TEXT 3.",
				"           DISPLAY ENTRY-FIELD USING F4 LINE 4 COL 2 SIZE 5.",
				"           DISPLAY ENTRY-FIELD USING F1 CLINE 6 CCOL 30 CSIZE 15 CLINES 2",
				"               HANDLE H.",
				"           INQUIRE H LINE IN L COLUMN IN C SIZE IN S LINES IN N.",
				"           DISPLAY \"POS=\" L \",\" C \",\" S \",\" N.",
				"           MODIFY H CLINE 11 CCOL 30 CSIZE 15.",
				"           INQUIRE H LINE IN L COLUMN IN C SIZE IN S.",
				"           DISPLAY \"MOD=\" L \",\" C \",\" S.",
				"           INQUIRE H CLINE IN L CCOL IN C.",
				"           DISPLAY \"CPOS=\" L \",\" C.",
				"           MODIFY H FOREGROUND-COLOUR 4 BACKGROUND-COLOUR 1.",
				"           INQUIRE H FOREGROUND-COLOUR IN FG BACKGROUND-COLOUR IN BG.",
				"           MODIFY H3 AUTO-SKIP.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"F2=[\" F2 \"] F3=[\" F3 \"] F4=[\" F4 \"] COL=\" FG BG.",
				"           DISPLAY FLOATING GRAPHICAL WINDOW LINES 8 SIZE 30",
				"               AUTO-MINIMIZE USER-WHITE CELL HEIGHT = 12.",
				"           ACCEPT OMITTED. DISPLAY \"K2=\" KEY-STATUS.",
				"           DISPLAY INDEPENDENT GRAPHICAL WINDOW LINES 8 SIZE 30",
				"               USER-COLORS CELL WIDTH = 10.",
				"           ACCEPT OMITTED. DISPLAY \"K3=\" KEY-STATUS.");
		String out = X.run(dir, Typist.class.getName(), "CWC", "ab{COLORS}\n", "abcde\n", "\n", "\n");
		java.util.Map<String, String> c = new java.util.HashMap<String, String>();
		for (String l : out.split("\n"))
			if (l.startsWith("COLORS|"))
				c.put(l.split("\\|")[1], l.substring(l.indexOf('|', 7)));
		assertTrue(c.size() == 3 && c.get("2").equals(c.get("4")) && c.get("3").equals(c.get("4")), out);
		assertTrue(out.contains("POS=0600,3000,1500,0200\nMOD=1100,3000,1500\nCPOS=1100,3000\n"
				+ "F2=[ab ] F3=[abc] F4=[de ] COL=41\nK2=0013\nK3=0013"), out);
	}

	/**
	 * Both memory models: Tab is refused in an EMPTY-CHECK field left empty (the keys
	 * typed after go into it); MODIFY LINE and COL of items place an entry field, and its text
	 * box takes the SIZE given by MODIFY; a label of FOREGROUND-COLOR 4 BACKGROUND-COLOR 2 is drawn
	 * in the colours of a text of those colours; INQUIRE ID of a numeric item compiles, of a
	 * PIC X item it is refused (#49) as HELP-ID is.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void modifyItemsControlColoursAndTabPastACheck(String model, @TempDir File dir) throws Exception {
		compile(model, dir, "MIC",
				"       01 H-F USAGE HANDLE. 01 L PIC 99 VALUE 5. 01 F1 PIC X(6) VALUE \"box\".\n"
				+ "       01 IL PIC 99V99. 01 IC PIC 99V99. 01 IDN PIC 99. 01 RX PIC X(4).\n"
				+ "       01 W-E PIC X(5). 01 W-P PIC X(3).\n"
				+ "       SCREEN SECTION.\n"
				+ "       01 SCR1.\n"
				+ "          05 LINE 2 COL 2 PIC X(5) TO W-E EMPTY-CHECK.\n"
				+ "          05 LINE 3 COL 2 PIC X(3) TO W-P.",
				"           DISPLAY SCR1. ACCEPT SCR1.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 14 SIZE 50.",
				"           DISPLAY LABEL \"red\" LINE 2 COL 2 FOREGROUND-COLOR 4",
				"               BACKGROUND-COLOR 2.",
				"           DISPLAY \"ref\" LINE 3 COL 2 FOREGROUND-COLOR 4 BACKGROUND-COLOR 2.",
				"           DISPLAY ENTRY-FIELD USING F1 LINE 13 COL 2 SIZE 6 HANDLE H-F ID 12.",
				"           MODIFY H-F LINE L COL L SIZE 15.",
				"           INQUIRE H-F LINE IN IL COL IN IC ID IN IDN.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"E=[\" W-E \"] P=[\" W-P \"] POS=\" IL \",\" IC \" ID=\" IDN.");
		String out = X.run(dir, Typist.class.getName(), "MIC", "{TAB}hi\n", "{COLORS}{BOXES}\n");
		assertTrue(out.contains("E=[hi   ] P=[   ] POS=0500,0500 ID=12"), out);
		String ref = null, label = null, field = null;
		for (String l : out.split("\n"))
			if (l.startsWith("COLORS|3|"))
				ref = l.substring(8);
			else if (l.startsWith("LABEL|red|"))
				label = l.substring(9);
			else if (l.startsWith("FIELD|box|"))
				field = l;
		assertTrue(ref != null && (ref + "|true").equals(label), out);
		assertTrue(field != null && field.split("\\|")[2].equals(field.split("\\|")[3]), out);
		compile(null, dir, "OK", "       01 H USAGE HANDLE. 01 N PIC 99.",
				"           INQUIRE H HELP-ID IN N.");
		for (String item : new String[] { "HELP-ID", "ID" }) {
			Files.write(new File(dir, "BAD.cbl").toPath(), Files.readString(new File(dir, "OK.cbl").toPath())
					.replace("HELP-ID IN N", item + " IN RX").replace("01 N PIC 99", "01 RX PIC X(4)").getBytes());
			String pcc = "com.veltera.compiler.CompilerJobsTest$LicensedPcc";
			String c = model.isEmpty() ? X.run(dir, pcc, "BAD.cbl") : X.run(dir, pcc, model, "BAD.cbl");
			assertTrue(c.contains("#49 Numeric item required: RX"), c);
		}
	}

	/**
	 * Both memory models: DISPLAY ... SCROLL UP 2 moves the lines of the
	 * screen up two before its text is drawn, SCROLL DOWN BY an item (1) down one; the lines
	 * that come in are blank.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void scrollMovesTheLines(String model, @TempDir File dir) throws Exception {
		compile(model, dir, "SCRL", "       01 N PIC 9 VALUE 1. 01 I PIC 9. 01 T. 05 B PIC XX OCCURS 5.",
				"           DISPLAY \"aa\" LINE 1 COL 1. DISPLAY \"bb\" LINE 2 COL 1.",
				"           DISPLAY \"cc\" LINE 3 COL 1. DISPLAY \"dd\" LINE 4 COL 1.",
				"           DISPLAY \"ee\" LINE 3 COL 1 SCROLL UP 2.",
				"           PERFORM VARYING I FROM 1 BY 1 UNTIL I > 5",
				"               CALL \"C$SCRD\" USING B(I) 2 I 1 END-PERFORM.",
				"           DISPLAY \"UP=[\" T \"]\" UPON SYSOUT.",
				"           DISPLAY \"ff\" LINE 1 COL 1 SCROLL DOWN BY N.",
				"           PERFORM VARYING I FROM 1 BY 1 UNTIL I > 5",
				"               CALL \"C$SCRD\" USING B(I) 2 I 1 END-PERFORM.",
				"           DISPLAY \"DOWN=[\" T \"]\" UPON SYSOUT.");
		String out = X.run(dir, "com.syvovex.invoke.Isrun", "SCRL");
		assertTrue(out.contains("UP=[ccddee    ]\nDOWN=[ffccddee  ]"), out);
	}

	/**
	 * Runs the compiled program args[0] as Isrun does; for each of its ACCEPTs the user types
	 * the next argument: its characters, \n for Enter, {F3} for F3, {ESC} for Escape, {TAB}
	 * for Tab; {SHOW} prints the character screen as it looks then, {LABELS} the labels shown.
	 */
	public static class Typist {
		public static void main(final String[] args) throws Exception {
			Thread user = new Thread() {
				public void run() {
					try {
						Robot r = new Robot();
						r.setAutoDelay(30);
						for (int i = 1; i < args.length; i++) {
							waitAccept();
							r.waitForIdle();
							Thread.sleep(400);
							String s = args[i];
							for (int k = 0; k < s.length(); k++) {
								int code;
								if (s.startsWith("{F3}", k)) {
									code = KeyEvent.VK_F3;
									k += 3;
								} else if (s.startsWith("{ESC}", k)) {
									code = KeyEvent.VK_ESCAPE;
									k += 4;
								} else if (s.startsWith("{TAB}", k)) {
									code = KeyEvent.VK_TAB;
									k += 4;
								} else if (s.startsWith("{SHOW}", k)) {
									show();
									k += 5;
									continue;
								} else if (s.startsWith("{COLORS}", k)) {
									colors();
									k += 7;
									continue;
								} else if (s.startsWith("{BOXES}", k)) {
									boxes();
									k += 6;
									continue;
								} else if (s.startsWith("{LABELS}", k)) {
									labels();
									k += 7;
									continue;
								} else if (s.charAt(k) == '\n') {
									code = KeyEvent.VK_ENTER;
								} else {
									code = Character.toUpperCase(s.charAt(k));
								}
								r.keyPress(code);
								r.keyRelease(code);
								r.waitForIdle();
							}
							Thread.sleep(600);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			user.setDaemon(true);
			user.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}

		/** Each line of the screen, "SHOW|" before it; a cell in the color of its back is blank. */
		static void show() throws Exception {
			final DisplayWindow w = ScrFactory.getGUIEnviroment().getGlobActiveWindow();
			javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					com.veltera.gui.client.TerminalModel tm = ((com.veltera.gui.client.swing.RemoteBaseGUIWindow) w
							.getPeer()).getCharTerminal().getTerminalModel();
					StringBuilder sb = new StringBuilder();
					for (int y = 0; y < tm.getLines(); y++) {
						sb.append("SHOW|");
						for (int x = 0; x < tm.getCols(); x++)
							sb.append(java.util.Objects.equals(tm.getFore(x, y), tm.getBack(x, y)) ? ' '
									: tm.getChar(x, y));
						sb.append('\n');
					}
					System.out.print(sb.toString().replaceAll(" +\n", "\n"));
				}
			});
		}

		/** "COLORS|line|fore|back" of the first cell of each line that is not blank. */
		static void colors() throws Exception {
			final DisplayWindow w = ScrFactory.getGUIEnviroment().getGlobActiveWindow();
			javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					com.veltera.gui.client.TerminalModel tm = ((com.veltera.gui.client.swing.RemoteBaseGUIWindow) w
							.getPeer()).getCharTerminal().getTerminalModel();
					for (int y = 0; y < tm.getLines(); y++)
						for (int x = 0; x < tm.getCols(); x++)
							if (tm.getChar(x, y) != ' ') {
								System.out.println("COLORS|" + (y + 1) + "|" + tm.getFore(x, y).getRGB() + "|"
										+ tm.getBack(x, y).getRGB());
								break;
							}
				}
			});
		}

		/** "LABELS=[...]": the texts of the labels shown in the windows, sorted. */
		static void labels() throws Exception {
			javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					List<String> l = new ArrayList<String>();
					for (java.awt.Window w : java.awt.Window.getWindows())
						for (javax.swing.JLabel c : SwingControlsTest.all(w, javax.swing.JLabel.class))
							if (c.isShowing())
								l.add(c.getText());
					java.util.Collections.sort(l);
					System.out.println("LABELS=" + l);
				}
			});
		}

		/**
		 * "LABEL|text|fore|back|opaque" of each label shown, "FIELD|text|width|its field's
		 * width" of each entry field's text box shown.
		 */
		static void boxes() throws Exception {
			javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (java.awt.Window w : java.awt.Window.getWindows()) {
						for (javax.swing.JLabel c : SwingControlsTest.all(w, javax.swing.JLabel.class))
							if (c.isShowing())
								System.out.println("LABEL|" + c.getText() + "|" + c.getForeground().getRGB() + "|"
										+ c.getBackground().getRGB() + "|" + c.isOpaque());
						for (javax.swing.JTextField c : SwingControlsTest.all(w, javax.swing.JTextField.class))
							if (c.isShowing())
								System.out.println("FIELD|" + c.getText() + "|" + c.getWidth() + "|"
										+ c.getParent().getWidth());
					}
				}
			});
		}

		static void waitAccept() throws InterruptedException {
			DisplayWindow w;
			while ((w = ScrFactory.getGUIEnviroment().getGlobActiveWindow()) == null
					|| w.getPeer() == null
					|| !((com.veltera.gui.client.swing.RemoteBaseGUIWindow) w.getPeer()).isAccepting())
				Thread.sleep(50);
		}
	}
}
