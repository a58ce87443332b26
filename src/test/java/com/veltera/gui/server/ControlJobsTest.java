package com.veltera.gui.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.testutil.XDisplay;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Controls of every kind, their handles and the routines that work on them, each through a
 * compiled program run as Isrun runs it on its own X display (Xvfb :21), the user's keys and
 * clicks made by java.awt.Robot.
 */
class ControlJobsTest {

	private static final XDisplay X = new XDisplay(":21", 120);

	@BeforeAll
	static void display() throws Exception {
		X.start();
	}

	@AfterAll
	static void stop() throws InterruptedException {
		X.stop();
	}

	/** Compiles the program NAME.cbl of the lines given (with Pcc -xms when xms). */
	private static void compile(File dir, boolean xms, String name, String... lines)
			throws Exception {
		Files.write(new File(dir, name + ".cbl").toPath(), Arrays.asList(lines),
				StandardCharsets.UTF_8);
		String out = xms ? X.run(dir, WindowJobsTest.LicensedPcc.class.getName(), "-xms", name + ".cbl")
				: X.run(dir, WindowJobsTest.LicensedPcc.class.getName(), name + ".cbl");
		assertTrue(new File(dir, name + ".class").exists(), out);
	}

	/**
	 * A window with a control of each kind, each given a value; the user types in the
	 * entry field, chooses a list box item and presses OK. The ACCEPT gives back what the user
	 * set, and the values the client holds for the other controls (the web browser is shown by
	 * SwingControlsTest). The status bar shows the PANEL-TEXT given at its DISPLAY. Then
	 * the same in the second memory model (Pcc -xms).
	 */
	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void everyKind(boolean xms, @TempDir File dir) throws Exception {
		compile(dir, xms, "KINDS",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. KINDS.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 V-EF  PIC X(10) VALUE SPACES.",
				"       01 V-CB  PIC 9 VALUE 1.",
				"       01 V-RB  PIC 9 VALUE 2.",
				"       01 V-SB  PIC 9(3) VALUE 30.",
				"       01 V-LB  PIC X(10) VALUE SPACES.",
				"       01 V-CMB PIC X(10) VALUE \"Plum\".",
				"       01 V-TAB PIC 9 VALUE 2.",
				"       01 V-TV  PIC 9(4) VALUE 0.",
				"       01 V-SL  PIC 9(3) VALUE 7.",
				"       01 V-DE  PIC 9(8) VALUE 20261212.",
				"       01 V-CH  PIC X(5) VALUE \"red\".",
				"       01 N     PIC 9(3).",
				"       01 H-LB  USAGE HANDLE.",
				"       01 H-TAB USAGE HANDLE.",
				"       01 H-SL  USAGE HANDLE.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 30 SIZE 80.",
				"           DISPLAY LABEL \"Label\" LINE 1 COL 2.",
				"           DISPLAY ENTRY-FIELD LINE 1 COL 12 SIZE 10 VALUE V-EF.",
				"           DISPLAY PUSH-BUTTON \"OK\" LINE 1 COL 30 SIZE 8",
				"               EXCEPTION-VALUE 100.",
				"           DISPLAY CHECK-BOX \"Check\" LINE 3 COL 2 VALUE V-CB.",
				"           DISPLAY RADIO-BUTTON \"Radio\" LINE 3 COL 20 GROUP 1",
				"               GROUP-VALUE 2 VALUE V-RB.",
				"           DISPLAY SCROLL-BAR LINE 3 COL 40 SIZE 20 MIN-VAL 1",
				"               MAX-VAL 100 VALUE V-SB.",
				"           DISPLAY LIST-BOX LINE 5 COL 2 SIZE 10 LINES 4 VALUE V-LB",
				"               HANDLE H-LB.",
				"           MODIFY H-LB ITEM-TO-ADD \"Apple\".",
				"           MODIFY H-LB ITEM-TO-ADD \"Pear\".",
				"           DISPLAY COMBO-BOX LINE 5 COL 20 SIZE 10 VALUE V-CMB",
				"               ITEM-TO-ADD \"Plum\".",
				"           DISPLAY FRAME \"Frame\" LINE 10 COL 2 SIZE 30 LINES 4.",
				"           DISPLAY TAB-CONTROL LINE 10 COL 40 SIZE 30 LINES 4",
				"               TAB-TO-ADD \"One\" VALUE V-TAB HANDLE H-TAB.",
				"           MODIFY H-TAB TAB-TO-ADD \"Two\".",
				"           DISPLAY BAR LINE 15 COL 2 SIZE 30.",
				"           DISPLAY GRID LINE 16 COL 2 SIZE 30 LINES 4.",
				"           DISPLAY BITMAP LINE 16 COL 40 SIZE 5 LINES 2.",
				"           DISPLAY TREE-VIEW LINE 21 COL 2 SIZE 20 LINES 4 VALUE V-TV.",
				"           DISPLAY SLIDER LINE 26 COL 2 SIZE 20 MIN-VAL 1 MAX-VAL 10",
				"               VALUE V-SL HANDLE H-SL.",
				"           DISPLAY JAVA-BEAN LINE 26 COL 40 SIZE 10 LINES 2",
				"               CLSID \"javax.swing.JLabel\".",
				"           DISPLAY DATE-ENTRY LINE 28 COL 2 SIZE 12 VALUE V-DE.",
				"           DISPLAY SCROLL-PANE LINE 28 COL 20 SIZE 10 LINES 2.",
				"           DISPLAY CHIPS-BOX LINE 28 COL 40 SIZE 20 VALUE V-CH.",
				"           DISPLAY SPLIT-PANE LINE 29 COL 2 SIZE 10 LINES 1.",
				"           DISPLAY STATUS-BAR PANEL-TEXT \"ready\".",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" EF=\" V-EF \" LB=\" V-LB",
				"               \" CB=\" V-CB \" RB=\" V-RB \" SB=\" V-SB \" CMB=\" V-CMB.",
				"           DISPLAY \"TAB=\" V-TAB \" TV=\" V-TV",
				"               \" SL=\" V-SL \" DE=\" V-DE \" CH=\" V-CH.",
				"           INQUIRE H-SL MAX-VAL IN N.",
				"           DISPLAY \"MAX=\" N.",
				"           STOP RUN.");
		String out = X.run(dir, "-Djdk.gtk.version=3", KindsUser.class.getName(), "KINDS");
		assertTrue(out.contains("KEY=0100 EF=xy         LB=Apple     "), out);
		assertTrue(out.contains("CB=1 RB=2 SB=030 CMB=Plum      "), out);
		assertTrue(out.contains("TAB=2 TV=0000 SL=007 DE=20261212 CH=red  "), out);
		assertTrue(out.contains("MAX=010"), out);
		assertTrue(out.contains("SBAR=ready ff000000/ffc0c0c0"), out);
	}

	/**
	 * HANDLE IS, MODIFY and INQUIRE of a property, SIZE and LINES, DESTROY (in a
	 * floating window whose attributes follow MODELESS); an unknown handle changes and answers
	 * nothing, a property a kind has not reads empty. MODIFY ... VALUE of a literal and of an
	 * item changes an entry field's text, INQUIRE reads it back.
	 */
	@Test
	void handles(@TempDir File dir) throws Exception {
		compile(dir, false, "HND",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. HND.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 H   USAGE HANDLE.",
				"       01 H2  HANDLE OF PUSH-BUTTON.",
				"       01 HX  USAGE HANDLE.",
				"       01 T   PIC X(5).",
				"       01 N   PIC 9(3).",
				"       01 L   PIC 9(3).",
				"       01 M   PIC 9(3) VALUE 999.",
				"       01 W   HANDLE OF WINDOW.",
				"       01 HE  USAGE HANDLE.",
				"       01 V   PIC X(6) VALUE \"third\".",
				"       01 V1  PIC X(6).",
				"       01 V2  PIC X(6).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY FLOATING GRAPHICAL WINDOW MODELESS TITLE-BAR",
				"               LINES 10 SIZE 40 HANDLE W.",
				"           DISPLAY CHECK-BOX \"Check\" LINE 2 COL 2 HANDLE IS H.",
				"           DISPLAY PUSH-BUTTON \"OK\" LINE 4 COL 2 SIZE 20 LINES 3",
				"               HANDLE H2.",
				"           MODIFY H TITLE \"x\".",
				"           INQUIRE H TITLE IN T.",
				"           INQUIRE H2 SIZE IN N.",
				"           INQUIRE H2 LINES IN L.",
				"           DISPLAY \"T=\" T \" N=\" N \" L=\" L.",
				"           MODIFY H2 SIZE 12.",
				"           INQUIRE H2 SIZE IN N.",
				"           INQUIRE H2 MAX-VAL IN M.",
				"           DISPLAY \"N=\" N \" M=\" M.",
				"           MODIFY HX TITLE \"y\".",
				"           INQUIRE HX TITLE IN T.",
				"           DISPLAY \"UNKNOWN T=\" T.",
				"           DISPLAY ENTRY-FIELD LINE 8 COL 2 SIZE 6 VALUE \"first\"",
				"               HANDLE HE.",
				"           MODIFY HE VALUE \"second\".",
				"           INQUIRE HE VALUE IN V1.",
				"           MODIFY HE VALUE V.",
				"           INQUIRE HE VALUE IN V2.",
				"           DISPLAY \"V=\" V1 V2.",
				"           DESTROY H.",
				"           INQUIRE H TITLE IN T.",
				"           DISPLAY \"DESTROYED H=\" H \" T=\" T.",
				"           STOP RUN.");
		String out = X.run(dir, "com.syvovex.invoke.Isrun", "HND");
		assertTrue(out.contains("T=x     N=020 L=003"), out);
		assertTrue(out.contains("N=012 M=000"), out);
		assertTrue(out.contains("UNKNOWN T=x    "), out);
		assertTrue(out.contains("DESTROYED H=000000000 T=x    "), out);
		assertTrue(out.contains("V=secondthird "), out);
	}

	/**
	 * Both memory models: C$SBAR called again after a new window came gives that window a bar
	 * of its own (a line more), and a third call finds it.
	 */
	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void statusBarOfANewWindow(boolean xms, @TempDir File dir) throws Exception {
		compile(dir, xms, "SB2",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SB2.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 W2     HANDLE OF WINDOW.",
				"       01 N      PIC 99.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 40.",
				"           CALL \"C$SBAR\" USING \"one\".",
				"           DISPLAY FLOATING GRAPHICAL WINDOW LINES 5 SIZE 20 HANDLE W2.",
				"           CALL \"C$SBAR\" USING \"two\".",
				"           INQUIRE W2 LINES IN N.",
				"           DISPLAY \"LINES=\" N.",
				"           CALL \"C$SBAR\" USING \"three\".",
				"           INQUIRE W2 LINES IN N.",
				"           DISPLAY \"LINES=\" N.",
				"           STOP RUN.");
		String out = X.run(dir, "com.syvovex.invoke.Isrun", "SB2");
		assertTrue(out.contains("LINES=06\nLINES=06\n"), out);
	}

	/**
	 * C$SBAR writes the status bar, C$RBMENU gives the window a pop-up menu, W$CREATEFONT
	 * loads a font, W$KEYBUF types into the next ACCEPT, a menu bar made by W$MENU with USAGE
	 * HANDLE items ends the ACCEPT with its item's id. The status bar lies at the window's
	 * bottom, across it, with the text; a push button of a tool bar of LINES 2 is clicked and
	 * ends the next ACCEPT with its EXCEPTION-VALUE.
	 */
	@Test
	void routines(@TempDir File dir) throws Exception {
		File font = new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf");
		Assumptions.assumeTrue(font.exists(), "no font file to load");
		compile(dir, false, "ROUT",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. ROUT.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 RC     PIC S9(4).",
				"       01 EF     PIC X(10) VALUE SPACES.",
				"       01 H-BAR  USAGE HANDLE.",
				"       01 H-FILE USAGE HANDLE.",
				"       01 FNAME  PIC X(12).",
				"       01 TB     HANDLE OF WINDOW.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 40.",
				"           DISPLAY TOOL-BAR LINES 2 HANDLE TB.",
				"           DISPLAY PUSH-BUTTON \"Print\" LINE 1 COL 2 SIZE 8 UPON TB",
				"               EXCEPTION-VALUE 202.",
				"           DISPLAY ENTRY-FIELD LINE 2 COL 2 SIZE 10 VALUE EF.",
				"           CALL \"C$SBAR\" USING \"Ready\".",
				"           CALL \"C$RBMENU\" USING \"&Edit=(&Copy=201,&Paste=202)\" \"\"",
				"               GIVING RC.",
				"           DISPLAY \"RBMENU=\" RC.",
				"           CALL \"W$MENU\" USING 1 GIVING H-BAR.",
				"           CALL \"W$MENU\" USING 1 GIVING H-FILE.",
				"           CALL \"W$MENU\" USING 3 H-FILE 0 0 \"&Open\" 101.",
				"           CALL \"W$MENU\" USING 3 H-BAR 0 0 \"&File\" 100 H-FILE.",
				"           CALL \"W$MENU\" USING 10 H-BAR.",
				"           CALL \"W$CREATEFONT\" USING \"" + font + "\" FNAME GIVING RC.",
				"           DISPLAY \"FONT=\" RC \" \" FNAME.",
				"           CALL \"W$KEYBUF\" USING 2 \"hello\".",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" EF=\" EF.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"TOOL-BAR KEY=\" KEY-STATUS.",
				"           STOP RUN.");
		String out = X.run(dir, RoutinesUser.class.getName(), "ROUT");
		assertTrue(out.contains("RBMENU=0001"), out);
		assertTrue(out.contains("FONT=0001 DejaVu Serif"), out);
		assertTrue(out.contains("SBAR=Ready BOTTOM=true POPUP=1"), out);
		assertTrue(out.contains("KEY=0101 EF=hello     "), out);
		assertTrue(out.contains("TOOL-BAR KEY=0202"), out);
	}

	/**
	 * In the second memory model (where W$FONT and W$GETC are): W$FONT makes a font of
	 * the one W$CREATEFONT loaded and a label takes it, C$OPENSAVEBOX answers the file the user
	 * chose, W$GETC the key pressed.
	 */
	@Test
	void secondModelRoutines(@TempDir File dir) throws Exception {
		File font = new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf");
		Assumptions.assumeTrue(font.exists(), "no font file to load");
		compile(dir, true, "OSB",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. OSB.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 OPENSAVE-DATA.",
				"          03 OPNSAV-FILENAME       PIC X(256).",
				"          03 OPNSAV-FLAGS          PIC X(2).",
				"          03 OPNSAV-DEFAULT-EXT    PIC X(12).",
				"          03 OPNSAV-TITLE          PIC X(80).",
				"          03 OPNSAV-FILTERS        PIC X(512).",
				"          03 OPNSAV-DEFAULT-FILTER PIC X(2).",
				"          03 OPNSAV-DEFAULT-DIR    PIC X(128).",
				"          03 OPNSAV-BASENAME       PIC X(128).",
				"       01 WFONT-DATA.",
				"          03 WFONT-DEVICE          USAGE HANDLE.",
				"          03 WFONT-NAME            PIC X(33).",
				"          03 WFONT-CHAR-SET        PIC X COMP-X.",
				"          03 WFONT-SIZE            PIC X COMP-X.",
				"          03 FILLER                PIC X(16).",
				"       01 RC     PIC S9(4).",
				"       01 K      PIC 9(4).",
				"       01 SZ     PIC 99.",
				"       01 FNAME  PIC X(33).",
				"       01 H-FONT USAGE HANDLE.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 40.",
				"           CALL \"W$CREATEFONT\" USING \"" + font + "\" FNAME.",
				"           INITIALIZE WFONT-DATA.",
				"           MOVE FNAME TO WFONT-NAME.",
				"           MOVE 20 TO WFONT-SIZE.",
				"           CALL \"W$FONT\" USING 101 H-FONT WFONT-DATA.",
				"           DISPLAY LABEL \"Serif\" LINE 2 COL 2 SIZE 20 FONT H-FONT.",
				"           INITIALIZE WFONT-DATA.",
				"           CALL \"W$FONT\" USING 106 H-FONT WFONT-DATA GIVING RC.",
				"           MOVE WFONT-SIZE TO SZ.",
				"           DISPLAY \"FONT=\" RC \" \" WFONT-NAME(1:12) \" \" SZ.",
				"           INITIALIZE OPENSAVE-DATA.",
				"           MOVE \"txt\" TO OPNSAV-DEFAULT-EXT.",
				"           MOVE \"" + dir + "\" TO OPNSAV-DEFAULT-DIR.",
				"           CALL \"C$OPENSAVEBOX\" USING 3 OPENSAVE-DATA GIVING RC.",
				"           DISPLAY \"RC=\" RC \" BASE=\" OPNSAV-BASENAME(1:10).",
				"           CALL \"W$GETC\" USING K.",
				"           DISPLAY \"K=\" K.",
				"           STOP RUN.");
		String out = X.run(dir, OpenSaveUser.class.getName(), "OSB");
		assertTrue(out.contains("FONT=0001 DejaVu Serif 20"), out);
		assertTrue(out.contains("RC=0001 BASE=notes.txt "), out);
		assertTrue(out.contains("K=0113"), out);
	}

	/**
	 * A push button of ID 10 clicked ends the ACCEPT with its exception
	 * value, EVENT STATUS holding CMD-CLICKED (1) and the ID; given an EVENT PROCEDURE by MODIFY,
	 * the click runs it first. Closing the window runs the window's EVENT PROCEDURE and ends the
	 * ACCEPT with W-EVENT (96), CMD-CLOSE (1) in EVENT-TYPE. The same with the button a SCREEN
	 * SECTION entry given its EVENT PROCEDURE there, which each click runs. Both memory models.
	 */
	@ParameterizedTest
	@CsvSource({ "false,false", "true,false", "false,true", "true,true" })
	void eventProcedureAndStatus(boolean xms, boolean screen, @TempDir File dir) throws Exception {
		compile(dir, xms, "EVP",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. EVP.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS",
				"           EVENT STATUS IS EV-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 EV-STATUS.",
				"          03 EVENT-TYPE PIC X(4) COMP-X.",
				"          03 EVENT-WINDOW-HANDLE USAGE HANDLE.",
				"          03 EVENT-CONTROL-HANDLE USAGE HANDLE.",
				"          03 EVENT-CONTROL-ID PIC XX COMP-X.",
				"          03 EVENT-DATA-1 PIC S9(4) COMP-5.",
				"          03 EVENT-DATA-2 PIC S9(9) COMP-5.",
				"          03 EVENT-ACTION PIC X COMP-X.",
				"       01 H-WIN HANDLE OF WINDOW.",
				"       01 H-OK  USAGE HANDLE.",
				screen ? "       SCREEN SECTION." : "",
				screen ? "       01 SCR." : "",
				screen ? "          05 PUSH-BUTTON \"OK\" LINE 2 COL 2 SIZE 10 EXCEPTION-VALUE 100" : "",
				screen ? "             ID 10 EVENT PROCEDURE BTN-EVT." : "",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW TITLE \"Evp\"",
				"               EVENT PROCEDURE IS WIN-EVT HANDLE IS H-WIN.",
				screen ? "           DISPLAY SCR." : "           DISPLAY PUSH-BUTTON \"OK\" LINE 2 COL 2 SIZE 10",
				screen ? "" : "               EXCEPTION-VALUE 100 ID 10 HANDLE H-OK.",
				"           PERFORM 3 TIMES",
				screen ? "               ACCEPT SCR" : "               ACCEPT OMITTED",
				"               DISPLAY \"KEY=\" KEY-STATUS \" TYPE=\" EVENT-TYPE",
				"                   \" ID=\" EVENT-CONTROL-ID",
				screen ? "" : "               MODIFY H-OK EVENT PROCEDURE BTN-EVT",
				"           END-PERFORM.",
				"           STOP RUN.",
				"       WIN-EVT.",
				"           DISPLAY \"WIN-EVT TYPE=\" EVENT-TYPE.",
				"       BTN-EVT.",
				"           DISPLAY \"BTN-EVT TYPE=\" EVENT-TYPE \" ID=\" EVENT-CONTROL-ID.");
		String out = X.run(dir, EventUser.class.getName(), "EVP");
		assertTrue(out.contains((screen ? "BTN-EVT TYPE=0000000001 ID=00010\n" : "")
				+ "KEY=0100 TYPE=0000000001 ID=00010\nBTN-EVT TYPE=0000000001 ID=00010\n"
				+ "KEY=0100 TYPE=0000000001 ID=00010\nWIN-EVT TYPE=0000000001\n"
				+ "KEY=0096 TYPE=0000000001 ID=00000"), out);
	}

	/**
	 * An entry field USING an item of no VALUE (NULs) shows it blank and takes
	 * the keys typed; the item gets them padded with spaces. Both memory models.
	 */
	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void entryFieldOfAnItemWithNoValue(boolean xms, @TempDir File dir) throws Exception {
		compile(dir, xms, "WNUL",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. WNUL.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 WS-NAME    PIC X(10).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY FLOATING WINDOW TITLE \"Wnul\" LINES 10 SIZE 40.",
				"           DISPLAY ENTRY-FIELD USING WS-NAME LINE 2 COL 10 SIZE 20.",
				"           DISPLAY PUSH-BUTTON LINE 5 COL 2 SIZE 10 TITLE \"OK\"",
				"               EXCEPTION-VALUE 100.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" NAME=[\" WS-NAME \"]\".",
				"           STOP RUN.");
		String out = X.run(dir, SwingControlsTest.CompiledMistakes.class.getName(), "WNUL");
		assertTrue(out.contains("KEY=0100 NAME=[abcdefgh  ]"), out);
	}

	/**
	 * A click on a check box runs its EVENT PROCEDURE (EVENT-TYPE 701,
	 * Java's item event, as on AWT) and the ACCEPT goes on; EVENT STATUS gives the handles of the
	 * window and of the control of the event, the same as the items of their HANDLE phrases.
	 * Both memory models.
	 */
	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void checkBoxEventAndEventHandles(boolean xms, @TempDir File dir) throws Exception {
		compile(dir, xms, "EVH",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. EVH.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS",
				"           EVENT STATUS IS EV-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 EV-STATUS.",
				"          03 EVENT-TYPE PIC X(4) COMP-X.",
				"          03 EVENT-WINDOW-HANDLE USAGE HANDLE.",
				"          03 EVENT-CONTROL-HANDLE USAGE HANDLE.",
				"          03 EVENT-CONTROL-ID PIC XX COMP-X.",
				"          03 EVENT-DATA-1 PIC S9(4) COMP-5.",
				"          03 EVENT-DATA-2 PIC S9(9) COMP-5.",
				"          03 EVENT-ACTION PIC X COMP-X.",
				"       01 H-WIN HANDLE OF WINDOW.",
				"       01 H-CB  USAGE HANDLE.",
				"       01 H-BTN USAGE HANDLE.",
				"       01 CB    PIC 9 VALUE 0.",
				"       01 HITS  PIC 99 VALUE 0.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW TITLE \"Evh\"",
				"               HANDLE IS H-WIN.",
				"           DISPLAY CHECK-BOX \"Box\" LINE 2 COL 2 VALUE CB HANDLE H-CB.",
				"           MODIFY H-CB EVENT PROCEDURE CB-EVT.",
				"           DISPLAY PUSH-BUTTON \"OK\" LINE 4 COL 2 SIZE 10",
				"               EXCEPTION-VALUE 100 HANDLE H-BTN.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" HITS=\" HITS \" CB=\" CB.",
				"           IF EVENT-WINDOW-HANDLE = H-WIN AND EVENT-CONTROL-HANDLE = H-BTN",
				"               DISPLAY \"BTN HANDLES\".",
				"           STOP RUN.",
				"       CB-EVT.",
				"           ADD 1 TO HITS.",
				"           DISPLAY \"CB-EVT TYPE=\" EVENT-TYPE.",
				"           IF EVENT-WINDOW-HANDLE = H-WIN AND EVENT-CONTROL-HANDLE = H-CB",
				"               DISPLAY \"CB HANDLES\".");
		String out = X.run(dir, CheckBoxUser.class.getName(), "EVH");
		assertTrue(out.contains("CB-EVT TYPE=0000000701\nCB HANDLES\nKEY=0100 HITS=01 CB=1\nBTN HANDLES"), out);
	}

	/**
	 * A java bean control's action event (its JButton clicked) runs its EVENT
	 * PROCEDURE with the event in the program's EVENT OBJECT, whose source is the bean. Both
	 * memory models.
	 */
	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void javaBeanEventInEventObject(boolean xms, @TempDir File dir) throws Exception {
		compile(dir, xms, "EVB", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. EVB.",
				"       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.", "       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS EVENT OBJECT IS EO.", "       REPOSITORY.",
				"           CLASS EVT AS \"java.util.EventObject\" CLASS JOBJ AS \"java.lang.Object\"",
				"           CLASS JCLS AS \"java.lang.Class\".", "       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.", "       01 KEY-STATUS PIC 9(4).", "       01 EO OBJECT REFERENCE EVT.",
				"       01 O OBJECT REFERENCE JOBJ.", "       01 C OBJECT REFERENCE JCLS.", "       01 S PIC X(20).",
				"       01 H-BEAN USAGE HANDLE.", "       PROCEDURE DIVISION.", "       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW TITLE \"Evb\".",
				"           DISPLAY JAVA-BEAN LINE 2 COL 2 SIZE 10 LINES 2",
				"               CLSID \"javax.swing.JButton\" HANDLE H-BEAN.",
				"           MODIFY H-BEAN EVENT PROCEDURE BEAN-EVT.",
				"           DISPLAY PUSH-BUTTON \"OK\" LINE 5 COL 2 SIZE 10 EXCEPTION-VALUE 100.",
				"           ACCEPT OMITTED. DISPLAY \"KEY=\" KEY-STATUS.", "           STOP RUN.",
				"       BEAN-EVT.", "           INVOKE EO \"getSource\" RETURNING O.",
				"           INVOKE O \"getClass\" RETURNING C. INVOKE C \"getName\" RETURNING S.",
				"           DISPLAY \"BEAN-EVT \" S.");
		String out = X.run(dir, BeanUser.class.getName(), "EVB");
		assertTrue(out.contains("BEAN-EVT javax.swing.JButton \nKEY=0100"), out);
	}

	/**
	 * A window and a push button with no HANDLE phrase keep their
	 * EVENT-WINDOW-HANDLE and EVENT-CONTROL-HANDLE from event to event (the button clicked twice,
	 * then the window closed). Both memory models.
	 */
	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void eventHandlesOfNoHandlePhraseStay(boolean xms, @TempDir File dir) throws Exception {
		compile(dir, xms, "EVF",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. EVF.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS",
				"           EVENT STATUS IS EV-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 EV-STATUS.",
				"          03 EVENT-TYPE PIC X(4) COMP-X.",
				"          03 EVENT-WINDOW-HANDLE USAGE HANDLE.",
				"          03 EVENT-CONTROL-HANDLE USAGE HANDLE.",
				"       01 W PIC 9(9). 01 W1 PIC 9(9) VALUE 0.",
				"       01 C PIC 9(9). 01 C1 PIC 9(9) VALUE 0.",
				"       01 KEPT PIC XX.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW TITLE \"Evf\".",
				"           DISPLAY PUSH-BUTTON \"OK\" LINE 4 COL 2 SIZE 10",
				"               EXCEPTION-VALUE 100.",
				"           PERFORM 3 TIMES",
				"               ACCEPT OMITTED",
				"               MOVE EVENT-WINDOW-HANDLE TO W",
				"               MOVE EVENT-CONTROL-HANDLE TO C",
				"               IF W1 = 0 MOVE W TO W1 MOVE C TO C1 END-IF",
				"               MOVE \"--\" TO KEPT",
				"               IF W = W1 AND W > 0 MOVE \"W\" TO KEPT(1:1) END-IF",
				"               IF C = C1 AND C > 0 MOVE \"C\" TO KEPT(2:1) END-IF",
				"               DISPLAY \"KEY=\" KEY-STATUS \" KEPT=\" KEPT",
				"           END-PERFORM.",
				"           STOP RUN.");
		String out = X.run(dir, EventUser.class.getName(), "EVF");
		assertTrue(out.contains("KEY=0100 KEPT=WC\nKEY=0100 KEPT=WC\nKEY=0096 KEPT=W-"), out);
	}

	// The users of the programs: each runs the program as Isrun does, and acts on its windows

	private static void isrun(String program) throws Exception {
		com.syvovex.invoke.Isrun.main(new String[] { program });
	}

	/** Waits until the active window of the run unit takes input. */
	private static DisplayWindow accepting() throws InterruptedException {
		DisplayWindow w;
		while ((w = ScrFactory.getGUIEnviroment().getGlobActiveWindow()) == null
				|| !((com.veltera.gui.client.swing.RemoteBaseGUIWindow) w.getPeer()).isAccepting())
			Thread.sleep(100);
		return w;
	}

	/** Clicks OK twice, an ACCEPT each, then closes the window as its title bar would. */
	public static class EventUser {
		public static void main(String[] args) throws Exception {
			new WindowJobsTest.User() {
				void act() throws Exception {
					Object last = null;
					for (int i = 0; i < 3; i++) {
						// the next ACCEPT: the one before has ended (with an event of its own)
						DisplayWindow w;
						while ((w = accepting()).getLastEvent() == last && i > 0 || !w.getActiveAccept())
							Thread.sleep(100);
						last = w.getLastEvent();
						if (i < 2) {
							final AbstractButton ok = find(AbstractButton.class, "OK");
							SwingUtilities.invokeAndWait(() -> ok.doClick());
						} else
							SwingUtilities.invokeAndWait(() -> frame().dispatchEvent(
									new java.awt.event.WindowEvent(frame(), java.awt.event.WindowEvent.WINDOW_CLOSING)));
					}
				}
			}.start();
			isrun(args[0]);
		}
	}

	/** Checks the box (clicked again while the click didn't take), then OK. */
	public static class CheckBoxUser {
		public static void main(String[] args) throws Exception {
			new WindowJobsTest.User() {
				void act() throws Exception {
					accepting();
					resyncPlace();
					clickUntilSelected(find(AbstractButton.class, "Box"));
					Thread.sleep(500);
					final AbstractButton ok = find(AbstractButton.class, "OK");
					SwingUtilities.invokeAndWait(() -> ok.doClick());
				}
			}.start();
			isrun(args[0]);
		}
	}

	/** Clicks the java bean (a button of no text), then OK. */
	public static class BeanUser {
		public static void main(String[] args) throws Exception {
			new WindowJobsTest.User() {
				void act() throws Exception {
					accepting();
					final AbstractButton bean = find(AbstractButton.class, "");
					SwingUtilities.invokeAndWait(() -> bean.doClick());
					Thread.sleep(500);
					final AbstractButton ok = find(AbstractButton.class, "OK");
					SwingUtilities.invokeAndWait(() -> ok.doClick());
				}
			}.start();
			isrun(args[0]);
		}
	}

	public static class KindsUser {
		public static void main(String[] args) throws Exception {
			new WindowJobsTest.User() {
				void act() throws Exception {
					accepting();
					final java.awt.Container sb = find(com.veltera.gui.client.swing.PicobolStatusBar.class, null);
					// given no colours, it is drawn as C$SBAR draws it (black on the palette's white)
					SwingUtilities.invokeAndWait(() -> System.out.println("SBAR="
							+ ((javax.swing.JLabel) sb.getComponent(0)).getText() + String.format(" %x/%x",
							sb.getComponent(0).getForeground().getRGB(), sb.getComponent(0).getBackground().getRGB())));
					click(find(JTextField.class, null));
					type("xy");
					final JList<?> list = find(JList.class, null);
					final Point[] p = new Point[1];
					SwingUtilities.invokeAndWait(() -> {
						Point l = list.getLocationOnScreen();
						Point c = list.indexToLocation(0);
						p[0] = new Point(l.x + c.x + 5, l.y + c.y + 5);
					});
					robot.mouseMove(p[0].x, p[0].y);
					robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
					robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
					robot.waitForIdle();
					final AbstractButton ok = find(AbstractButton.class, "OK");
					SwingUtilities.invokeAndWait(() -> ok.doClick());
				}
			}.start();
			isrun(args[0]);
		}
	}

	public static class RoutinesUser {
		public static void main(String[] args) throws Exception {
			new WindowJobsTest.User() {
				void act() throws Exception {
					DisplayWindow w = accepting();
					final com.veltera.gui.client.swing.PicobolStatusBar sb = find(
							com.veltera.gui.client.swing.PicobolStatusBar.class, null);
					final String[] bar = new String[1];
					SwingUtilities.invokeAndWait(() -> bar[0] = ((javax.swing.JLabel) sb.getComponent(0))
							.getText() + " BOTTOM=" + (sb.getY() + sb.getHeight() == sb.getParent().getHeight()
									&& sb.getWidth() == sb.getParent().getWidth() && sb.getHeight() > 5));
					System.out.println("SBAR=" + bar[0] + " POPUP=" + w.getPopupMenu().getChildren().length);
					choose("File", "Open", null);
					// the menu closed (doClick leaves it open), the tool bar's button clicked again
					// until the program ends
					SwingUtilities.invokeAndWait(() -> javax.swing.MenuSelectionManager.defaultManager()
							.clearSelectedPath());
					for (;;) {
						click(find(AbstractButton.class, "Print"));
						Thread.sleep(1000);
					}
				}
			}.start();
			isrun(args[0]);
		}
	}

	public static class OpenSaveUser {
		public static void main(final String[] args) throws Exception {
			new WindowJobsTest.User() {
				void act() throws Exception {
					JFileChooser[] fc = new JFileChooser[1];
					while (fc[0] == null) {
						Thread.sleep(100);
						SwingUtilities.invokeAndWait(() -> {
							for (Window w : Window.getWindows())
								if (w.isShowing() && w instanceof javax.swing.JDialog)
									fc[0] = find((javax.swing.JDialog) w);
						});
					}
					robot.waitForIdle();
					click(find(fc[0], JTextField.class));
					type("notes");
					// the keys taken in before the name is approved
					robot.waitForIdle();
					// approved as the Save button does, without a key the window behind could take
					SwingUtilities.invokeAndWait(() -> ((javax.swing.plaf.basic.BasicFileChooserUI) fc[0].getUI())
							.getApproveSelectionAction().actionPerformed(new java.awt.event.ActionEvent(fc[0], 0, "approve")));
					robot.waitForIdle();
					Thread.sleep(500);
					// W$GETC takes a key pressed in its window while it waits: Q again until the
					// program ends
					for (;;) {
						click(frame());
						// without a window manager the click may not give back the focus the box had
						if (!frame().isFocused())
							SwingUtilities.invokeAndWait(() -> frame().requestFocus());
						key(KeyEvent.VK_Q);
						Thread.sleep(1000);
					}
				}

				JFileChooser find(java.awt.Container c) {
					return (JFileChooser) find(c, JFileChooser.class);
				}

				java.awt.Component find(java.awt.Container c, Class<?> cls) {
					for (java.awt.Component k : c.getComponents()) {
						if (cls.isInstance(k))
							return k;
						if (k instanceof java.awt.Container) {
							java.awt.Component f = find((java.awt.Container) k, cls);
							if (f != null)
								return f;
						}
					}
					return null;
				}
			}.start();
			isrun(args[0]);
		}
	}
}
