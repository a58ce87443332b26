package com.veltera.gui.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.rts.Factory;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Windows of a program drawn by the Swing client, each job run as its own program on an X
 * display (Xvfb when none is set), a user's keys and clicks made by java.awt.Robot.
 */
class WindowJobsTest {

	private static Process xvfb;
	private static String display;

	@BeforeAll
	static void display() throws Exception {
		display = System.getenv("DISPLAY");
		if (display != null && display.length() > 0)
			return;
		for (int n = 91; n < 99 && xvfb == null; n++) {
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
		Assumptions.assumeTrue(display != null, "no X display and no Xvfb");
	}

	@AfterAll
	static void stop() {
		if (xvfb != null)
			xvfb.destroy();
	}

	private static String run(Class<?> program) throws Exception {
		return run(null, program.getName());
	}

	/** Runs a class in its own JVM, in dir (with dir on the class path) when it is not null. */
	private static String run(File dir, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", (dir != null ? dir + File.pathSeparator : "") + System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(args));
		File out = File.createTempFile("win", ".txt");
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out);
		if (dir != null)
			pb.directory(dir);
		pb.environment().put("DISPLAY", display);
		Process p = pb.start();
		if (!p.waitFor(150, TimeUnit.SECONDS))
			p.destroyForcibly();
		String s = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		out.delete();
		return s;
	}

	/** Label, entry field and push button; what was typed and the button's value. */
	@Test
	void entryFieldAndPushButton() throws Exception {
		String out = run(EntryFieldAndPushButton.class);
		assertTrue(out.contains("KEY=0100 NAME=[ada                 ]"), out);
	}

	/** A menu bar made with W$MENU raises its item's id; a list box and a grid read back. */
	@Test
	void menuListBoxAndGrid() throws Exception {
		String out = run(MenuListBoxAndGrid.class);
		assertTrue(out.contains("KEY=0101"), out);
		assertTrue(out.contains("LIST=3 [Pear]"), out);
		assertTrue(out.contains("GRID=3 [Qty] [Plum] [7] [Plum      7]"), out);
	}

	/**
	 * A compiled program: DISPLAY ... WINDOW, a menu bar made by C$MBAR, ACCEPT
	 * OMITTED ended by the menu item chosen, its exception value in CRT STATUS.
	 */
	@Test
	void compiledProgramMenu(@TempDir File dir) throws Exception {
		try {
			Class.forName("com.veltera.compiler.Pcc");
		} catch (ClassNotFoundException e) {
			Assumptions.assumeTrue(false, "no compiler in the build");
		}
		Files.write(new File(dir, "MBAR1.cbl").toPath(), Arrays.asList(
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
				"           STOP RUN."), StandardCharsets.UTF_8);
		String out = run(dir, LicensedPcc.class.getName(), "MBAR1.cbl");
		assertTrue(new File(dir, "MBAR1.class").exists(), out);
		out = run(dir, CompiledMenu.class.getName(), "MBAR1", "Exit");
		assertTrue(out.contains("KEY=0003 RC=1"), out);
	}

	/** C$MBAR: an item marked with a leading '~' is disabled, shown without the '~'; the others stay enabled (both models). */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void compiledProgramMenuDisabledItems(String model, @TempDir File dir) throws Exception {
		Files.write(new File(dir, "MBAR2.cbl").toPath(), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MBAR2.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW.",
				"           CALL \"C$MBAR\" USING \"&File=(~&Open=101,&Save=102,~&Close=103)\" \"\".",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String out = model.isEmpty() ? run(dir, LicensedPcc.class.getName(), "MBAR2.cbl")
				: run(dir, LicensedPcc.class.getName(), model, "MBAR2.cbl");
		assertTrue(new File(dir, "MBAR2.class").exists(), out);
		out = run(dir, CompiledMenuItems.class.getName(), "MBAR2", "Save");
		assertTrue(out.contains("ITEMS [Open false][Save true][Close false]"), out);
		assertTrue(out.contains("KEY=0102"), out);
	}

	/**
	 * A compiled program: DISPLAY WINDOW, LABEL, ENTRY-FIELD and PUSH-BUTTON, ACCEPT
	 * OMITTED ended by the button; the text typed and its exception value in CRT STATUS.
	 */
	@Test
	void compiledProgramEntryFieldAndPushButton(@TempDir File dir) throws Exception {
		try {
			Class.forName("com.veltera.compiler.Pcc");
		} catch (ClassNotFoundException e) {
			Assumptions.assumeTrue(false, "no compiler in the build");
		}
		Files.write(new File(dir, "JOB1.cbl").toPath(), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. JOB1.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 WS-NAME    PIC X(20) VALUE SPACES.",
				"       01 W-HANDLE   HANDLE OF WINDOW.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW TITLE \"Job 1\"",
				"                   HANDLE W-HANDLE.",
				"           DISPLAY LABEL LINE 2 COL 2 TITLE \"Name:\".",
				"           DISPLAY ENTRY-FIELD USING WS-NAME LINE 2 COL 10 SIZE 20.",
				"           DISPLAY PUSH-BUTTON LINE 4 COL 10 SIZE 10 TITLE \"OK\"",
				"                   EXCEPTION-VALUE 100.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" NAME=[\" WS-NAME \"]\".",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String out = run(dir, LicensedPcc.class.getName(), "JOB1.cbl");
		assertTrue(new File(dir, "JOB1.class").exists(), out);
		out = run(dir, CompiledFieldAndOk.class.getName(), "JOB1");
		assertTrue(out.contains("KEY=0100 NAME=[ada                 ]"), out);
	}

	/**
	 * A SCREEN SECTION: DISPLAY of the screen shows its LABEL, ENTRY-FIELD and
	 * PUSH-BUTTON entries, ACCEPT of the screen is ended by the button; the text typed in the
	 * field's item, the button's value in CRT STATUS. Displayed again, the field shows its
	 * item's new value.
	 */
	@Test
	void compiledScreenSectionControls(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "SCR1.cbl").toPath(), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SCR1.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 WS-NAME    PIC X(10) VALUE SPACES.",
				"       01 T          PIC X(5).",
				"       SCREEN SECTION.",
				"       01 SCR1.",
				"          05 LABEL \"Name:\" LINE 2 COL 2.",
				"          05 EF-NAME ENTRY-FIELD USING WS-NAME LINE 2 COL 10 SIZE 10.",
				"          05 PUSH-BUTTON \"OK\" LINE 4 COL 10 SIZE 10 EXCEPTION-VALUE 100.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW TITLE \"Screen\".",
				"           DISPLAY SCR1.",
				"           ACCEPT SCR1.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" NAME=[\" WS-NAME \"]\".",
				"           MOVE \"zz\" TO WS-NAME.",
				"           DISPLAY SCR1.",
				"           INQUIRE EF-NAME VALUE IN T.",
				"           DISPLAY \"T=[\" T \"]\".",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String out = run(dir, LicensedPcc.class.getName(), "SCR1.cbl");
		assertTrue(new File(dir, "SCR1.class").exists(), out);
		out = run(dir, CompiledFieldAndOk.class.getName(), "SCR1");
		assertTrue(out.contains("KEY=0100 NAME=[ada       ]"), out);
		assertTrue(out.contains("T=[zz   ]"), out);
	}

	/**
	 * A compiled program: DATA-COLUMNS given as a list cuts the grid's records at each offset
	 * (the second cell of a row reads back), MODIFY ... ITEM-TO-ADD ... GIVING gives the handles
	 * of the tree view's new nodes, the second added under the first.
	 */
	@Test
	void compiledListPropertyAndGiving(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "GIV.cbl").toPath(), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. GIV.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 H-GR  USAGE HANDLE.",
				"       01 H-TV  USAGE HANDLE.",
				"       01 H-N1  USAGE HANDLE.",
				"       01 H-N2  USAGE HANDLE.",
				"       01 CELLV PIC X(5).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 20 SIZE 60.",
				"           DISPLAY GRID LINE 2 COL 2 SIZE 45 LINES 8 HANDLE H-GR",
				"               DATA-COLUMNS (1, 11).",
				"           MODIFY H-GR RECORD-TO-ADD \"Apple     3\".",
				"           MODIFY H-GR X 2 Y 1.",
				"           INQUIRE H-GR CELL-DATA IN CELLV.",
				"           DISPLAY TREE-VIEW LINE 12 COL 2 SIZE 30 LINES 6 HANDLE H-TV.",
				"           MODIFY H-TV ITEM-TO-ADD \"Top\" GIVING H-N1.",
				"           MODIFY H-TV PARENT H-N1 ITEM-TO-ADD \"Child\" GIVING H-N2.",
				"           DISPLAY \"CELL=[\" CELLV \"] N1=\" H-N1 \" N2=\" H-N2.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String out = run(dir, LicensedPcc.class.getName(), "GIV.cbl");
		assertTrue(new File(dir, "GIV.class").exists(), out);
		out = run(dir, "com.syvovex.invoke.Isrun", "GIV");
		assertTrue(out.contains("CELL=[3    ] N1=000000001 N2=000000002"), out);
	}

	/**
	 * A compiled program: an item declared HANDLE OF GRID is a control handle, so h(y, x) names
	 * a cell of its grid in MODIFY and INQUIRE; an element of a table of control handles that
	 * holds none changes nothing. Each DATA-COLUMNS value adds a column; a window's TITLE reads
	 * back as displayed and as modified; CLOSE WINDOW takes a HANDLE OF SUB-WINDOW item.
	 */
	@Test
	void compiledControlHandleCell(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "HCELL.cbl").toPath(), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. HCELL.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 H-GR  HANDLE OF GRID.",
				"       01 H-PB  HANDLE OF PUSH-BUTTON OCCURS 2.",
				"       01 C1    PIC X(5).",
				"       01 C2    PIC X(5).",
				"       01 W-H   HANDLE OF WINDOW.",
				"       01 W-S   HANDLE OF SUB-WINDOW.",
				"       01 T1    PIC X(5).",
				"       01 T2    PIC X(5).",
				"       01 N1    PIC 99.",
				"       01 N2    PIC 99.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 20 SIZE 60",
				"               TITLE \"ONE\" HANDLE W-H.",
				"           INQUIRE W-H TITLE IN T1.",
				"           MODIFY W-H TITLE \"TWO\".",
				"           INQUIRE W-H TITLE IN T2.",
				"           INQUIRE W-H LINES IN N1.",
				"           MODIFY W-H SIZE 62.",
				"           INQUIRE W-H SIZE IN N2.",
				"           DISPLAY GRID LINE 2 COL 2 SIZE 45 LINES 8 HANDLE H-GR",
				"               DATA-COLUMNS 1.",
				"           MODIFY H-GR DATA-COLUMNS 11.",
				"           MODIFY H-GR RECORD-TO-ADD \"Apple     3\".",
				"           MODIFY H-GR RECORD-TO-ADD \"Pear      5\".",
				"           INQUIRE H-GR(2, 2) CELL-DATA IN C1.",
				"           MODIFY H-GR(1, 1) CELL-DATA \"Plum\".",
				"           INQUIRE H-GR(1, 1) CELL-DATA IN C2.",
				"           MODIFY H-PB(2) TITLE \"x\".",
				"           DISPLAY WINDOW LINE 12 COL 2 LINES 4 SIZE 20 HANDLE W-S.",
				"           CLOSE WINDOW W-S.",
				"           DISPLAY \"C1=[\" C1 \"] C2=[\" C2 \"] T=\" T1 T2 \" S=\" W-S \" W=\" N1 N2.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String out = run(dir, LicensedPcc.class.getName(), "HCELL.cbl");
		assertTrue(new File(dir, "HCELL.class").exists(), out);
		out = run(dir, "-Dveltera.exception.message=1", "com.syvovex.invoke.Isrun", "HCELL");
		assertTrue(out.contains("C1=[5    ] C2=[Plum ] T=ONE  TWO   S=000000000 W=2062"), out);
	}

	/**
	 * A compiled program: a FLOATING window's LINE 3 COL 5 count in cells of the window active
	 * before it, from its cells' origin: the window opens 2 lines down and 4 columns right.
	 */
	@Test
	void compiledFloatingWindowLineCol(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "FLT1.cbl").toPath(), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. FLT1.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 W-F   HANDLE OF WINDOW.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 20 SIZE 60",
				"               TITLE \"MAIN\".",
				"           DISPLAY FLOATING GRAPHICAL WINDOW LINES 6 SIZE 30",
				"               LINE 3 COL 5 TITLE \"FLOAT\" HANDLE W-F.",
				"           ACCEPT OMITTED.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String out = run(dir, LicensedPcc.class.getName(), "FLT1.cbl");
		assertTrue(new File(dir, "FLT1.class").exists(), out);
		out = run(dir, CompiledWhere.class.getName(), "FLT1");
		assertTrue(out.contains("AT 2 LINES 4 COLUMNS true"), out);
	}

	/**
	 * A compiled program: a BOXED sub-window with its TITLE on a graphical window of labels holds
	 * the entry field and push button displayed after it, their LINE and COL counted from its
	 * first cell; the title drawn on its top line is its own.
	 */
	@Test
	void compiledBoxedSubWindow(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "SUBW.cbl").toPath(), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SUBW.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 WS-NAME    PIC X(8) VALUE SPACES.",
				"       01 TBUF       PIC X(3).",
				"       01 W-S        HANDLE OF WINDOW.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 20 SIZE 60.",
				"           DISPLAY LABEL \"L1\" LINE 1 COL 2.",
				"           DISPLAY LABEL \"L2\" LINE 1 COL 20.",
				"           DISPLAY LABEL \"L3\" LINE 1 COL 30.",
				"           DISPLAY LABEL \"L4\" LINE 1 COL 40.",
				"           DISPLAY WINDOW LINE 3 COL 5 SIZE 30 LINES 8 BOXED",
				"               TITLE \"Sub\" HANDLE W-S.",
				"           DISPLAY ENTRY-FIELD USING WS-NAME LINE 2 COL 2 SIZE 8.",
				"           DISPLAY PUSH-BUTTON \"OK\" LINE 4 COL 2 SIZE 8",
				"               EXCEPTION-VALUE 100.",
				"           CALL \"C$SCRD\" USING TBUF 3 2 18.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" NAME=[\" WS-NAME \"] T=\" TBUF.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String out = run(dir, LicensedPcc.class.getName(), "SUBW.cbl");
		assertTrue(new File(dir, "SUBW.class").exists(), out);
		out = run(dir, CompiledFieldAndOk.class.getName(), "SUBW");
		assertTrue(out.contains("FIELD AT 4,6"), out);
		assertTrue(out.contains("KEY=0100 NAME=[ada     ] T=Sub"), out);
	}

	/**
	 * A compiled program, both models: ACCEPT FROM WINDOW HANDLE gives the current window's handle
	 * (MODIFY retitles it), FROM CONTROL HANDLE the field Tab went to, FROM INPUT STATUS 0, then 1
	 * once a key is typed; a PUSH-BUTTON and a screen's push button displayed UPON a screen label
	 * end the ACCEPT by their click; DISPLAY POP-UP of a window control block opens a sub-window of
	 * its lines and columns there, CLOSE POP-UP gives back what was under it; a thread's ACCEPT
	 * FROM THREAD gives the handle CALL THREAD gave, FROM WINDOW OF THREAD its window.
	 */
	@Test
	void compiledAcceptFromAndPopUp(@TempDir File dir) throws Exception {
		for (String model : new String[] { "default", "-xms" }) {
			File d = new File(dir, model);
			d.mkdir();
			Files.write(new File(d, "ACC.cbl").toPath(), Arrays.asList(
					"       IDENTIFICATION DIVISION.",
					"       PROGRAM-ID. ACC.",
					"       ENVIRONMENT DIVISION.",
					"       CONFIGURATION SECTION.",
					"       SPECIAL-NAMES.",
					"           CRT STATUS IS KS.",
					"       DATA DIVISION.",
					"       WORKING-STORAGE SECTION.",
					"       01 KS PIC 9(4).",
					"       01 HW HANDLE OF WINDOW.",
					"       01 H  HANDLE.",
					"       01 H1 HANDLE OF ENTRY-FIELD.",
					"       01 H2 HANDLE OF ENTRY-FIELD.",
					"       01 T1 HANDLE OF THREAD.",
					"       01 T  HANDLE OF THREAD EXTERNAL.",
					"       01 V1 PIC X(4) VALUE \"one\".",
					"       01 V2 PIC X(4) VALUE \"two\".",
					"       01 X  PIC X(6).",
					"       01 S  PIC 9.",
					"       01 S0 PIC 9.",
					"       01 N  PIC 9(3).",
					"       01 WCB.",
					"          05 WCB-HANDLE PIC 9(4) BINARY.",
					"          05 WCB-LINES  PIC 9(4) BINARY VALUE 5.",
					"          05 WCB-COLS   PIC 9(4) BINARY VALUE 20.",
					"          05 WCB-REST   PIC X(10).",
					"       SCREEN SECTION.",
					"       01 SCR.",
					"          05 LB LABEL \"Screen\" LINE 14 COL 30.",
					"       01 SCR2.",
					"          05 PB PUSH-BUTTON \"Go\" LINE 16 COL 40 EXCEPTION-VALUE 200.",
					"       PROCEDURE DIVISION.",
					"       MAIN-PARA.",
					"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 20 SIZE 60",
					"               TITLE \"One\" HANDLE HW.",
					"           ACCEPT H FROM WINDOW HANDLE.",
					"           MODIFY H TITLE \"Via H\".",
					"           INQUIRE HW TITLE IN X.",
					"           IF H = HW DISPLAY \"1 \" X.",
					"           DISPLAY ENTRY-FIELD USING V1 LINE 2 COL 2 SIZE 4 HANDLE H1.",
					"           DISPLAY ENTRY-FIELD USING V2 LINE 4 COL 2 SIZE 4 HANDLE H2.",
					"           MODIFY HW TITLE \"s2\".",
					"           ACCEPT OMITTED.",
					"           ACCEPT H FROM CONTROL HANDLE.",
					"           INQUIRE H VALUE IN X.",
					"           IF H = H2 DISPLAY \"2 \" X.",
					"           ACCEPT S0 FROM INPUT STATUS.",
					"           MODIFY HW TITLE \"s4\".",
					"           PERFORM VARYING N FROM 1 BY 1 UNTIL S = 1 OR N > 100",
					"              CALL \"C$SLEEP\" USING 0.1",
					"              ACCEPT S FROM INPUT STATUS",
					"           END-PERFORM.",
					"           DISPLAY \"4 \" S0 S.",
					"           MODIFY HW TITLE \"s6\".",
					"           DISPLAY SCR.",
					"           DISPLAY PUSH-BUTTON \"OK\" LINE 12 COL 30 EXCEPTION-VALUE 100",
					"               UPON LB.",
					"           ACCEPT OMITTED.",
					"           DISPLAY \"6 \" KS.",
					"           DISPLAY PB UPON LB.",
					"           ACCEPT OMITTED.",
					"           DISPLAY \"6 \" KS.",
					"           DISPLAY \"abcdefgh\" LINE 12 COL 26.",
					"           DISPLAY \"ijklmn\" LINE 13 COL 10.",
					"           DISPLAY POP-UP WCB LINE 8 COL 10.",
					"           DISPLAY \"in\" LINE 1 COL 1.",
					"           CALL \"C$SCRD\" USING X 6 12 26.",
					"           DISPLAY \"7 [\" X \"]\".",
					"           CALL \"C$SCRD\" USING X 6 13 10.",
					"           DISPLAY \"7 [\" X \"]\".",
					"           CALL \"C$SCRD\" USING X 6 8 10.",
					"           DISPLAY \"7 [\" X \"]\".",
					"           MODIFY HW TITLE \"s7\".",
					"           ACCEPT X LINE 2 COL 1.",
					"           DISPLAY \"7 \" X.",
					"           CLOSE POP-UP WCB.",
					"           CALL \"C$SCRD\" USING X 6 12 26.",
					"           DISPLAY \"7 [\" X \"] \" WCB-HANDLE.",
					"           CALL THREAD \"TSUB\" HANDLE IN T1.",
					"           CALL \"C$SLEEP\" USING 1.",
					"           ACCEPT H FROM WINDOW OF THREAD T1.",
					"           INQUIRE H TITLE IN X.",
					"           IF T = T1 DISPLAY \"3 \" X.",
					"           STOP RUN."), StandardCharsets.UTF_8);
			Files.write(new File(d, "TSUB.cbl").toPath(), Arrays.asList(
					"       IDENTIFICATION DIVISION.",
					"       PROGRAM-ID. TSUB.",
					"       DATA DIVISION.",
					"       WORKING-STORAGE SECTION.",
					"       01 T  HANDLE OF THREAD EXTERNAL.",
					"       PROCEDURE DIVISION.",
					"       MAIN-PARA.",
					"           DISPLAY STANDARD GRAPHICAL WINDOW TITLE \"Sub\".",
					"           ACCEPT T FROM THREAD.",
					"           CALL \"C$SLEEP\" USING 3.",
					"           GOBACK."), StandardCharsets.UTF_8);
			for (String p : new String[] { "ACC.cbl", "TSUB.cbl" }) {
				String out = model.equals("-xms") ? run(d, LicensedPcc.class.getName(), model, p)
						: run(d, LicensedPcc.class.getName(), p);
				assertTrue(new File(d, p.replace("cbl", "class")).exists(), out);
			}
			String out = run(d, CompiledStages.class.getName(), "ACC");
			assertTrue(out.contains("1 Via H \n2 two   \n4 01\n6 0100\n6 0200\n7 [    ef]\n7 [ijklmn]\n7 [in    ]\n"
					+ "7 ab    \n7 [abcdef] 0000\n3 Sub   \n"), model + " " + out);
		}
	}

	/**
	 * A compiled program, both models: MODIFY WINDOW and INQUIRE WINDOW of the window of a handle
	 * and of the current window (TITLE, AT, SIZE and LINES, VISIBLE), as the frame shows them;
	 * MODIFY WINDOW ... ON EXCEPTION takes NOT ON EXCEPTION, and ON EXCEPTION once the window is
	 * gone.
	 */
	@Test
	void compiledModifyAndInquireWindow(@TempDir File dir) throws Exception {
		for (String model : new String[] { "default", "-xms" }) {
			File d = new File(dir, model);
			d.mkdir();
			Files.write(new File(d, "MODW.cbl").toPath(), Arrays.asList(
					"       IDENTIFICATION DIVISION.",
					"       PROGRAM-ID. MODW.",
					"       DATA DIVISION.",
					"       WORKING-STORAGE SECTION.",
					"       01 W   HANDLE OF WINDOW.",
					"       01 X   PIC X(6).",
					"       01 N   PIC 9(4).",
					"       01 M   PIC 9(4).",
					"       PROCEDURE DIVISION.",
					"       MAIN-PARA.",
					"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 20 SIZE 60",
					"               TITLE \"First\" HANDLE W.",
					"           MODIFY WINDOW W TITLE \"Second\" AT 0305.",
					"           INQUIRE WINDOW W TITLE IN X.",
					"           DISPLAY \"X=\" X.",
					"           CALL \"C$SLEEP\" USING 1.",
					"           MODIFY WINDOW TITLE \"Third\".",
					"           INQUIRE WINDOW TITLE IN X.",
					"           MODIFY WINDOW W SIZE 40 LINES 10.",
					"           INQUIRE WINDOW W SIZE IN N LINES IN M.",
					"           DISPLAY \"X=\" X \" \" N \" \" M.",
					"           CALL \"C$SLEEP\" USING 1.",
					"           MODIFY WINDOW W VISIBLE 0.",
					"           INQUIRE WINDOW W VISIBLE IN N.",
					"           DISPLAY \"V=\" N.",
					"           CALL \"C$SLEEP\" USING 1.",
					"           MODIFY WINDOW W VISIBLE 1.",
					"           INQUIRE WINDOW W VISIBLE IN N.",
					"           DISPLAY \"V=\" N.",
					"           CALL \"C$SLEEP\" USING 1.",
					"           IF N = 1",
					"              MODIFY WINDOW W TITLE \"T\" ON EXCEPTION DISPLAY \"E\"",
					"                 NOT ON EXCEPTION DISPLAY \"NE\" END-MODIFY",
					"              DISPLAY \"AFTER\"",
					"              DESTROY W",
					"              MODIFY WINDOW W TITLE \"T\" ON EXCEPTION DISPLAY \"E\"",
					"                 NOT ON EXCEPTION DISPLAY \"NE\" END-MODIFY",
					"              DISPLAY \"AFTER\"",
					"           END-IF.",
					"           STOP RUN."), StandardCharsets.UTF_8);
			String out = model.equals("-xms") ? run(d, LicensedPcc.class.getName(), model, "MODW.cbl")
					: run(d, LicensedPcc.class.getName(), "MODW.cbl");
			assertTrue(new File(d, "MODW.class").exists(), out);
			out = run(d, CompiledFrame.class.getName(), "MODW");
			// what the program displays, and the frame's changes in their order
			assertTrue(shownAfterFrames(out, model, "Second 60x20 true 3,5", "Third 40x10 true 3,5",
					"Third 40x10 false", "Third 40x10 true 3,5").contains("X=Second\nX=Third  0040 0010\nV=0000\nV=0001\n"
					+ "NE\nAFTER\nE\nAFTER\n"), model + " " + out);
		}
	}

	/** The program's lines of out (the FRAME lines apart), once each of frames stands among those in order. */
	private static String shownAfterFrames(String out, String model, String... frames) {
		StringBuilder shown = new StringBuilder(), frameLines = new StringBuilder();
		for (String l : out.split("\n"))
			(l.startsWith("FRAME ") ? frameLines : shown).append(l).append('\n');
		int at = 0;
		for (String f : frames)
			assertTrue((at = frameLines.indexOf("FRAME " + f, at) + 1) > 0, model + " " + f + " " + out);
		return shown.toString();
	}

	/**
	 * Compiled programs, both models: the phrases of DISPLAY ... WINDOW that MODIFY WINDOW has do
	 * what MODIFY's do (MIN-/MAX-LINES/SIZE keep the frame sized by hand within them, SCREEN LINE
	 * and COLUMN place it), the others are taken; a window LINK TO THREAD goes when its thread
	 * ends; DISPLAY ... UPON GLOBAL TITLE and UPON FLOATING WINDOW h TITLE; INQUIRE WINDOW [h]
	 * STATUS; a six-digit AT is LLLCCC in DISPLAY and MODIFY.
	 */
	@Test
	void compiledDisplayWindowPhrases(@TempDir File dir) throws Exception {
		for (String model : new String[] { "default", "-xms" }) {
			File d = new File(dir, model);
			d.mkdir();
			Files.write(new File(d, "WINP.cbl").toPath(), Arrays.asList(
					"       IDENTIFICATION DIVISION.",
					"       PROGRAM-ID. WINP.",
					"       DATA DIVISION.",
					"       WORKING-STORAGE SECTION.",
					"       01 M   HANDLE OF WINDOW.",
					"       01 W   HANDLE OF WINDOW.",
					"       01 V   HANDLE OF WINDOW.",
					"       01 X   PIC X(6).",
					"       01 Y   PIC X(6).",
					"       01 L   PIC 9(4).",
					"       01 C   PIC 9(4).",
					"       01 S   PIC 9.",
					"       01 T   PIC 9.",
					"       PROCEDURE DIVISION.",
					"       MAIN-PARA.",
					"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 20 SIZE 60",
					"               TITLE \"Main\" HANDLE M.",
					"           DISPLAY FLOATING WINDOW LINES 8 SIZE 30 MIN-LINES 4",
					"               MAX-LINES 16 MIN-SIZE 12 MAX-SIZE 60 TITLE \"Sized\"",
					"               HANDLE W.",
					"           ACCEPT OMITTED.",
					"           DESTROY W.",
					"           DISPLAY FLOATING WINDOW LINES 5 SIZE 20 SCREEN LINE 3",
					"               SCREEN COLUMN 4 LABEL-OFFSET 10 CONTROL VALUE 5",
					"               WITH NO WRAP WITH NO SCROLL WITH SYSTEM MENU BIND TO",
					"               THREAD BUFFERIZABLE 1 CONTROLS TITLE \"Place\" HANDLE W.",
					"           ACCEPT OMITTED.",
					"           INQUIRE WINDOW W SCREEN LINE IN L SCREEN COLUMN IN C.",
					"           DISPLAY \"P=\" L \" \" C.",
					"           DISPLAY \"Orders\" UPON GLOBAL TITLE.",
					"           DISPLAY \"Lines\" UPON FLOATING WINDOW W TITLE.",
					"           INQUIRE WINDOW M TITLE IN X.",
					"           INQUIRE WINDOW W STATUS S TITLE IN Y.",
					"           MODIFY WINDOW W AT 002030.",
					"           INQUIRE WINDOW W LINE IN L COL IN C.",
					"           DISPLAY \"T=\" X Y S \" A=\" L \" \" C.",
					"           CALL THREAD \"WINT\" USING V.",
					"           CALL \"C$SLEEP\" USING 1.",
					"           INQUIRE WINDOW V STATUS S.",
					"           CALL \"C$SLEEP\" USING 2.",
					"           INQUIRE WINDOW V STATUS T.",
					"           DISPLAY \"V=\" S T.",
					"           DESTROY W.",
					"           INQUIRE WINDOW W STATUS S.",
					"           DESTROY M.",
					"           INQUIRE WINDOW STATUS T.",
					"           DISPLAY \"S=\" S T.",
					"           DISPLAY FLOATING WINDOW AT 001020 LINES 5 SIZE 20 ACTION 21",
					"               HANDLE W.",
					"           INQUIRE WINDOW W LINE IN L COL IN C.",
					"           DISPLAY \"A=\" L \" \" C.",
					"           STOP RUN."), StandardCharsets.UTF_8);
			Files.write(new File(d, "WINT.cbl").toPath(), Arrays.asList(
					"       IDENTIFICATION DIVISION.",
					"       PROGRAM-ID. WINT.",
					"       DATA DIVISION.",
					"       LINKAGE SECTION.",
					"       01 V   HANDLE OF WINDOW.",
					"       PROCEDURE DIVISION USING V.",
					"       MAIN-PARA.",
					"           DISPLAY FLOATING WINDOW LINES 5 SIZE 20 TITLE \"Thread\"",
					"               LINK TO THREAD HANDLE V.",
					"           CALL \"C$SLEEP\" USING 1.",
					"           GOBACK."), StandardCharsets.UTF_8);
			String out = model.equals("-xms") ? run(d, LicensedPcc.class.getName(), model, "WINP.cbl", "WINT.cbl")
					: run(d, LicensedPcc.class.getName(), "WINP.cbl", "WINT.cbl");
			assertTrue(new File(d, "WINP.class").exists() && new File(d, "WINT.class").exists(), out);
			// the user sizes the first window by hand far past its limits both ways, then ends
			// each ACCEPT with Enter
			out = run(d, CompiledKeys.class.getName(), "WINP", "#.", ".");
			assertTrue(shownAfterFrames(out, model, "Sized 30x8 true", "Sized 60x16 true", "Sized 12x4 true",
					"Place 20x5 true 3,4").contains("P=0003 0004\nT=OrdersLines 0 A=0002 0030\nV=01\nS=11\nA=0001 0020\n"),
					model + " " + out);
		}
	}

	/**
	 * Compiled programs on Swing, both models: each MODIFY WINDOW SIZE, LINES sizes the frame to
	 * its cells after an ACCEPT too; Shift+Tab goes back to the field before on the character
	 * screen.
	 */
	@Test
	void compiledSwingModifySizeAndShiftTab(@TempDir File dir) throws Exception {
		for (String model : new String[] { "default", "-xms" }) {
			File d = new File(dir, model);
			d.mkdir();
			Files.write(new File(d, "SWNG.cbl").toPath(), Arrays.asList(
					"       IDENTIFICATION DIVISION.",
					"       PROGRAM-ID. SWNG.",
					"       DATA DIVISION.",
					"       WORKING-STORAGE SECTION.",
					"       01 W   HANDLE OF WINDOW.",
					"       01 X1  PIC X(3).",
					"       01 X2  PIC X(3).",
					"       01 X3  PIC X(3).",
					"       SCREEN SECTION.",
					"       01 SCR.",
					"          05 LINE 2 COL 2 PIC X(3) USING X1.",
					"          05 LINE 4 COL 2 PIC X(3) USING X2.",
					"          05 LINE 6 COL 2 PIC X(3) USING X3.",
					"       PROCEDURE DIVISION.",
					"       MAIN-PARA.",
					"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 30",
					"               TITLE \"S\" HANDLE W.",
					"           MODIFY WINDOW W SIZE 36 LINES 9.",
					"           DISPLAY SCR.",
					"           ACCEPT SCR.",
					"           DISPLAY \"X1=[\" X1 \"] X2=[\" X2 \"] X3=[\" X3 \"]\".",
					"           MODIFY WINDOW W SIZE 40 LINES 9.",
					"           CALL \"C$SLEEP\" USING 1.",
					"           MODIFY W SIZE 20 LINES 6.",
					"           CALL \"C$SLEEP\" USING 1.",
					"           STOP RUN."), StandardCharsets.UTF_8);
			String out = model.equals("-xms") ? run(d, LicensedPcc.class.getName(), model, "SWNG.cbl")
					: run(d, LicensedPcc.class.getName(), "SWNG.cbl");
			assertTrue(new File(d, "SWNG.class").exists(), out);
			out = run(d, CompiledKeys.class.getName(), "SWNG", "a>b>c<d.");
			assertTrue(out.contains("X1=[a  ] X2=[bd ] X3=[c  ]"), model + " " + out);
			int at = 0;
			for (String f : new String[] { "S 36x9 true", "S 40x9 true", "S 20x6 true" })
				assertTrue((at = out.indexOf("FRAME " + f, at) + 1) > 0, model + " " + f + " " + out);
		}
	}

	/**
	 * Compiled programs on Swing, both models: a window of MIN-/MAX-LINES/SIZE sized by
	 * hand (the display sizing its frame) narrower, wider, then narrower again is kept within them.
	 */
	@Test
	void compiledSwingFrameSizedByHandKeepsMinAndMax(@TempDir File dir) throws Exception {
		for (String model : new String[] { "default", "-xms" }) {
			File d = new File(dir, model);
			d.mkdir();
			Files.write(new File(d, "LIMS.cbl").toPath(), Arrays.asList(
					"       IDENTIFICATION DIVISION.",
					"       PROGRAM-ID. LIMS.",
					"       PROCEDURE DIVISION.",
					"       MAIN-PARA.",
					"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 8 SIZE 30",
					"               MIN-SIZE 12 MIN-LINES 4 MAX-SIZE 40 MAX-LINES 10",
					"               TITLE \"Lim\".",
					"           ACCEPT OMITTED.",
					"           STOP RUN."), StandardCharsets.UTF_8);
			String out = model.equals("-xms") ? run(d, LicensedPcc.class.getName(), model, "LIMS.cbl")
					: run(d, LicensedPcc.class.getName(), "LIMS.cbl");
			assertTrue(new File(d, "LIMS.class").exists(), out);
			out = run(d, "--add-exports=java.desktop/sun.awt=ALL-UNNAMED",
					"--add-exports=java.desktop/java.awt.peer=ALL-UNNAMED", CompiledSizedByHand.class.getName(), "LIMS");
			shownAfterFrames(out, model, "Lim 30x8 true", "Lim 12x4 true", "Lim 40x10 true", "Lim 12x4 true");
		}
	}

	/**
	 * Runs the compiled program args[0] as CompiledFrame does; at its ACCEPT the display sizes its
	 * frame as a user's hand would (by the frame's peer, not Window.setSize): 10 pixels square, 3000,
	 * then 10 again; then Enter.
	 */
	public static class CompiledSizedByHand {
		public static void main(final String[] args) throws Exception {
			new User() {
				void act() throws Exception {
					while (CompiledKeys.accepting() == null)
						Thread.sleep(100);
					final JFrame f = CompiledKeys.accepting().getFrame();
					Thread.sleep(500);
					Object a = Class.forName("sun.awt.AWTAccessor").getMethod("getComponentAccessor").invoke(null);
					Object peer = Class.forName("sun.awt.AWTAccessor$ComponentAccessor")
							.getMethod("getPeer", Component.class).invoke(a, f);
					Class<?> pc = Class.forName("java.awt.peer.ComponentPeer");
					java.lang.reflect.Method setBounds = pc.getMethod("setBounds", int.class, int.class, int.class,
							int.class, int.class);
					for (int n : new int[] { 10, 3000, 10 }) {
						setBounds.invoke(peer, f.getX(), f.getY(), n, n, pc.getField("SET_SIZE").getInt(null));
						Thread.sleep(700);
					}
					key(KeyEvent.VK_ENTER);
				}
			}.start();
			CompiledFrame.main(args);
		}
	}

	/**
	 * Compiled programs (-cr), both models: INQUIRE of a window's handle reads back its MIN-/MAX-
	 * LINES/SIZE, ACTION and LABEL-OFFSET (MODIFY WINDOW's too); MODIFY h AT moves the frame; a
	 * window of POP-UP AREA IS h opens, CLOSE WINDOW h gives back what was under it; a positioned
	 * ACCEPT takes what is typed, -cr ending it when full; a screen group UPON a screen label shows
	 * its push button, whose click ends the ACCEPT; a lone ACCEPT OMITTED waits for Enter.
	 */
	@Test
	void compiledWindowInquireMovePopUpAndCr(@TempDir File dir) throws Exception {
		for (String model : new String[] { "default", "-xms" }) {
			File d = new File(dir, model);
			d.mkdir();
			Files.write(new File(d, "WIN1.cbl").toPath(), Arrays.asList(
					"       IDENTIFICATION DIVISION.",
					"       PROGRAM-ID. WIN1.",
					"       ENVIRONMENT DIVISION.",
					"       CONFIGURATION SECTION.",
					"       SPECIAL-NAMES.",
					"           CRT STATUS IS KS.",
					"       DATA DIVISION.",
					"       WORKING-STORAGE SECTION.",
					"       01 KS  PIC 9(4).",
					"       01 HW  HANDLE OF WINDOW.",
					"       01 HP  HANDLE OF WINDOW.",
					"       01 Q1  PIC 9(4).",
					"       01 Q2  PIC 9(4).",
					"       01 Q3  PIC 9(4).",
					"       01 Q4  PIC 9(4).",
					"       01 Q5  PIC 9(4).",
					"       01 Q6  PIC 9(4).",
					"       01 X   PIC X(5).",
					"       01 Y   PIC X(5).",
					"       SCREEN SECTION.",
					"       01 SCA.",
					"          05 LBX LABEL \"Anchor\" LINE 2 COL 20.",
					"       01 SCB.",
					"          05 PBY PUSH-BUTTON \"Yes\" LINE 7 COL 4 SIZE 8",
					"             EXCEPTION-VALUE 321.",
					"       PROCEDURE DIVISION.",
					"       MAIN-PARA.",
					"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 40",
					"               MIN-LINES 5 MAX-LINES 14 MIN-SIZE 15 MAX-SIZE 50",
					"               ACTION 22 LABEL-OFFSET 14 TITLE \"Main\" HANDLE HW.",
					"           INQUIRE HW MIN-LINES IN Q1 MAX-LINES IN Q2 MIN-SIZE IN Q3",
					"               MAX-SIZE IN Q4 ACTION IN Q5 LABEL-OFFSET IN Q6.",
					"           MODIFY WINDOW HW MIN-LINES 6.",
					"           INQUIRE HW MIN-LINES IN KS.",
					"           DISPLAY \"1 \" Q1 Q2 Q3 Q4 Q5 Q6 \" \" KS.",
					"           MODIFY HW AT 004010.",
					"           ACCEPT X LINE 1 COL 1.",
					"           DISPLAY \"4 \" X.",
					"           DISPLAY \"abcdefgh\" LINE 3 COL 3.",
					"           DISPLAY FLOATING GRAPHICAL WINDOW LINES 5 SIZE 20",
					"               POP-UP AREA IS HP.",
					"           DISPLAY \"in\" LINE 1 COL 1.",
					"           CALL \"C$SCRD\" USING X 5 1 1.",
					"           IF HP NOT = 0 CLOSE WINDOW HP.",
					"           CALL \"C$SCRD\" USING Y 5 3 3.",
					"           DISPLAY \"3 \" X Y.",
					"           CALL \"C$SLEEP\" USING 1.",
					"           DISPLAY SCA.",
					"           DISPLAY SCB UPON LBX.",
					"           ACCEPT OMITTED.",
					"           DISPLAY \"5 \" KS.",
					"           STOP RUN."), StandardCharsets.UTF_8);
			Files.write(new File(d, "WIN2.cbl").toPath(), Arrays.asList(
					"       IDENTIFICATION DIVISION.",
					"       PROGRAM-ID. WIN2.",
					"       DATA DIVISION.",
					"       WORKING-STORAGE SECTION.",
					"       01 X   PIC X(5).",
					"       PROCEDURE DIVISION.",
					"       MAIN-PARA.",
					"           ACCEPT OMITTED.",
					"           ACCEPT X FROM CONSOLE.",
					"           DISPLAY \"4 \" X.",
					"           STOP RUN."), StandardCharsets.UTF_8);
			String out = model.equals("-xms") ? run(d, LicensedPcc.class.getName(), model, "-cr", "WIN1.cbl", "WIN2.cbl")
					: run(d, LicensedPcc.class.getName(), "-cr", "WIN1.cbl", "WIN2.cbl");
			assertTrue(new File(d, "WIN1.class").exists() && new File(d, "WIN2.class").exists(), out);
			// the user types five letters (no Enter), then clicks the push button
			out = run(d, CompiledKeys.class.getName(), "WIN1", "abcde", "@");
			assertTrue(shownAfterFrames(out, model, "Main 40x10 true 4,10").contains("1 000500140015005000220014 0006\n"
					+ "4 abcde\n3 in   abcde\n5 0321\n"), model + " " + out);
			// the lone ACCEPT OMITTED takes the first line (an Enter), FROM CONSOLE the next
			out = run(d, CompiledInput.class.getName(), "WIN2", "", "abc");
			assertTrue(out.contains("4 abc  \n"), model + " " + out);
		}
	}

	/**
	 * Compiled programs, both models: MODIFY h MIN-/MAX-LINES/SIZE, LABEL-OFFSET of a
	 * window's handle (no WINDOW) are kept (INQUIRE) and keep the frame sized by hand within them;
	 * a sub-window of POP-UP AREA IS h (phrase before or after) clears its cells, takes an ACCEPT
	 * and CLOSE WINDOW h gives them back; a screen UPON a window's handle is drawn in that window,
	 * its button ending the ACCEPT; a -cms WINDOW-CREATE block whose second or third item is not
	 * BINARY is displayed as data, one of three BINARY items opens the window.
	 */
	@Test
	void compiledModifyPropPopUpSubWindowUponHandleAndWcb(@TempDir File dir) throws Exception {
		for (String model : new String[] { "default", "-xms" }) {
			File d = new File(dir, model);
			d.mkdir();
			Files.write(new File(d, "WIN3.cbl").toPath(), Arrays.asList(
					"       IDENTIFICATION DIVISION.",
					"       PROGRAM-ID. WIN3.",
					"       ENVIRONMENT DIVISION.",
					"       CONFIGURATION SECTION.",
					"       SPECIAL-NAMES.",
					"           CRT STATUS IS KS.",
					"       DATA DIVISION.",
					"       WORKING-STORAGE SECTION.",
					"       01 KS  PIC 9(4).",
					"       01 HW  HANDLE OF WINDOW.",
					"       01 HF  HANDLE OF WINDOW.",
					"       01 HS  HANDLE OF WINDOW.",
					"       01 Q1  PIC 9(4).",
					"       01 Q2  PIC 9(4).",
					"       01 Q3  PIC 9(4).",
					"       01 Q4  PIC 9(4).",
					"       01 Q5  PIC 9(4).",
					"       01 X   PIC XX.",
					"       01 B   PIC X(16).",
					"       01 C   PIC X(16).",
					"       SCREEN SECTION.",
					"       01 SCN.",
					"          05 PB7 PUSH-BUTTON \"Seven\" LINE 2 COL 4 SIZE 8",
					"             EXCEPTION-VALUE 7.",
					"       PROCEDURE DIVISION.",
					"       MAIN-PARA.",
					"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 40",
					"               TITLE \"Main\" HANDLE HW.",
					"           DISPLAY \"abcdefghijklmnop\" LINE 4 COL 2.",
					"           DISPLAY WINDOW LINE 3 COL 4 SIZE 10 LINES 3",
					"               POP-UP AREA IS HS.",
					"           ACCEPT X LINE 2 COL 3.",
					"           CALL \"C$SCRD\" USING B 16 4 1.",
					"           CLOSE WINDOW HS.",
					"           CALL \"C$SCRD\" USING C 16 4 1.",
					"           DISPLAY \"4 [\" B \"][\" C \"]\".",
					"           DISPLAY WINDOW POP-UP AREA IS HS LINE 3 COL 4 SIZE 10",
					"               LINES 3.",
					"           CLOSE WINDOW HS.",
					"           DISPLAY FLOATING GRAPHICAL WINDOW LINES 5 SIZE 20",
					"               TITLE \"Float\" HANDLE HF.",
					"           MODIFY HF MAX-SIZE 25 MAX-LINES 7 MIN-SIZE 11 MIN-LINES 3",
					"               LABEL-OFFSET 5.",
					"           INQUIRE HF MIN-LINES IN Q1 MAX-LINES IN Q2 MIN-SIZE IN Q3",
					"               MAX-SIZE IN Q4 LABEL-OFFSET IN Q5.",
					"           DISPLAY \"1 \" Q1 Q2 Q3 Q4 Q5.",
					"           ACCEPT OMITTED.",
					"           DESTROY HF.",
					"           DISPLAY FLOATING GRAPHICAL WINDOW LINES 5 SIZE 20",
					"               TITLE \"Other\" HANDLE HF.",
					"           DISPLAY SCN UPON HW.",
					"           DESTROY HF.",
					"           CALL \"C$SLEEP\" USING 1.",
					"           ACCEPT OMITTED.",
					"           DISPLAY \"5 \" KS.",
					"           STOP RUN."), StandardCharsets.UTF_8);
			Files.write(new File(d, "WCB.cbl").toPath(), Arrays.asList(
					"       IDENTIFICATION DIVISION.",
					"       PROGRAM-ID. WCB.",
					"       DATA DIVISION.",
					"       WORKING-STORAGE SECTION.",
					"       01 WB.",
					"          05 W1 PIC 9(4) BINARY.",
					"          05 W2 PIC XX VALUE \"ab\".",
					"          05 W3 PIC 9(4) COMP-4.",
					"          05 W4 PIC X(20) VALUE \"cd\".",
					"       01 WC.",
					"          05 C1 PIC 9(4) BINARY.",
					"          05 C2 PIC 9(4) BINARY VALUE 3.",
					"          05 C3 PIC 9(4) BINARY VALUE 10.",
					"          05 C4 PIC X(20).",
					"       01 B   PIC X(6).",
					"       PROCEDURE DIVISION.",
					"       MAIN-PARA.",
					"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 40.",
					"           DISPLAY WB CONTROL \"WINDOW-CREATE\" LINE 2 COL 3.",
					"           CALL \"C$SCRD\" USING B 6 2 5.",
					"           DISPLAY WC CONTROL \"WINDOW-CREATE\" LINE 4 COL 3.",
					"           IF C1 NOT = 0 DISPLAY \"6 \" B(1:2) B(5:2) \" open\".",
					"           STOP RUN."), StandardCharsets.UTF_8);
			for (String[] p : new String[][] { { "WIN3.cbl" }, { "-cms", "WCB.cbl" } }) {
				List<String> a = new ArrayList<String>(Arrays.asList(LicensedPcc.class.getName()));
				if (model.equals("-xms"))
					a.add(model);
				a.addAll(Arrays.asList(p));
				String out = run(d, a.toArray(new String[0]));
				assertTrue(new File(d, p[p.length - 1].replace("cbl", "class")).exists(), model + " " + out);
			}
			// the user types zq in the sub-window, sizes the floating window by hand, then clicks
			// the push button
			String out = run(d, CompiledKeys.class.getName(), "WIN3", "zq.", "#.", "@");
			assertTrue(shownAfterFrames(out, model, "Float 20x5 true", "Float 25x7 true", "Float 11x3 true")
					.contains("4 [ ab  zq      mno][ abcdefghijklmno]\n1 00030007001100250005\n5 0007\n"),
					model + " " + out);
			out = run(d, "com.syvovex.invoke.Isrun", "WCB");
			assertTrue(out.contains("6 abcd open"), model + " " + out);
			// a screen UPON an item neither a handle nor a control: the compiler says so
			Files.write(new File(d, "UPWX.cbl").toPath(), Arrays.asList(
					"       IDENTIFICATION DIVISION.",
					"       PROGRAM-ID. UPWX.",
					"       DATA DIVISION.",
					"       WORKING-STORAGE SECTION.",
					"       01 WX  PIC X(4).",
					"       SCREEN SECTION.",
					"       01 SCN.",
					"          05 PB7 PUSH-BUTTON \"Seven\" LINE 2 COL 4 SIZE 8.",
					"       PROCEDURE DIVISION.",
					"       MAIN-PARA.",
					"           DISPLAY SCN UPON WX.",
					"           STOP RUN."), StandardCharsets.UTF_8);
			out = model.equals("-xms") ? run(d, LicensedPcc.class.getName(), model, "UPWX.cbl")
					: run(d, LicensedPcc.class.getName(), "UPWX.cbl");
			assertTrue(out.contains("#96 Window handle required: WX") && !new File(d, "UPWX.class").exists(),
					model + " " + out);
		}
	}

	/**
	 * Both memory models: CLOSE WINDOW with no handle (no period after it) compiles
	 * and closes the current sub-window as CLOSE WINDOW h does: the cells under it come back and
	 * LINE 1 COL 1 is the main window's again.
	 */
	@Test
	void compiledCloseWindowWithNoHandle(@TempDir File dir) throws Exception {
		for (String model : new String[] { "default", "-xms" }) {
			File d = new File(dir, model);
			d.mkdir();
			Files.write(new File(d, "CLW.cbl").toPath(), Arrays.asList(
					"       IDENTIFICATION DIVISION.",
					"       PROGRAM-ID. CLW.",
					"       DATA DIVISION.",
					"       WORKING-STORAGE SECTION.",
					"       01 HW USAGE HANDLE OF WINDOW.",
					"       01 L1 PIC X(8). 01 L4 PIC X(8). 01 X PIC X.",
					"       PROCEDURE DIVISION.",
					"       MAIN-PARA.",
					"           DISPLAY \"abcdefgh\" LINE 4 COL 1.",
					"           DISPLAY WINDOW LINE 3 COL 3 SIZE 4 LINES 2 HANDLE HW.",
					"           DISPLAY \"qq\" LINE 1 COL 1.",
					"           CLOSE WINDOW",
					"           DISPLAY \"z\" LINE 1 COL 1.",
					"           CALL \"C$SCRD\" USING L1 8 1 1. CALL \"C$SCRD\" USING L4 8 4 1.",
					"           ACCEPT X LINE 6 COL 1.",
					"           DISPLAY \"1 [\" L1 \"] 4 [\" L4 \"]\".",
					"           STOP RUN."), StandardCharsets.UTF_8);
			String out = model.equals("-xms") ? run(d, LicensedPcc.class.getName(), model, "CLW.cbl")
					: run(d, LicensedPcc.class.getName(), "CLW.cbl");
			assertTrue(new File(d, "CLW.class").exists(), model + " " + out);
			out = run(d, CompiledKeys.class.getName(), "CLW", ".");
			assertTrue(out.contains("1 [z       ] 4 [abcdefgh]"), model + " " + out);
		}
	}

	/** Enter in an entry field ends the ACCEPT as a termination (13) with the text typed. */
	@Test
	void enterTerminates() throws Exception {
		String out = run(EntryFieldEndedByEnter.class);
		assertTrue(out.contains("KEY=0013 NAME=[bob                 ]"), out);
	}

	// The programs and their user

	/** The user: waits for the window, then does what is asked on it. */
	abstract static class User extends Thread {
		Robot robot;
		/** The window whose ACCEPT the user waits for before acting, if any. */
		volatile DisplayWindow win;

		User() {
			setDaemon(true);
		}

		abstract void act() throws Exception;

		public void run() {
			try {
				robot = new Robot();
				robot.setAutoDelay(30);
				while (frame() == null || !frame().isShowing())
					Thread.sleep(100);
				while (win != null && !((com.veltera.gui.client.swing.RemoteBaseGUIWindow) win.getPeer()).isAccepting())
					Thread.sleep(100);
				// the pointer in the window before the first click (one that enters it may be lost)
				try {
					resyncPlace();
					java.awt.Point at = frame().getLocationOnScreen();
					robot.mouseMove(at.x + 3, at.y + 3);
				} catch (Exception e) {
					// the window went meanwhile (the program's next one comes): the pointer stays
				}
				robot.waitForIdle();
				Thread.sleep(500);
				act();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		static JFrame frame() {
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing())
					return (JFrame) w;
			return null;
		}

		/**
		 * With no window manager Java may keep a stale place for a window it centred (the pixels
		 * read and the clicks miss it): moved a pixel, Java and the display agree.
		 */
		void resyncPlace() throws Exception {
			SwingUtilities.invokeAndWait(() -> frame().setLocation(frame().getX() + 1, frame().getY() + 1));
			robot.waitForIdle();
		}

		void type(String s) {
			for (char c : s.toUpperCase().toCharArray()) {
				robot.keyPress(c);
				robot.keyRelease(c);
			}
		}

		void key(int k) {
			robot.keyPress(k);
			robot.keyRelease(k);
		}

		/** The component of that class and text (null: any) once it is showing. */
		<T extends Component> T shown(Class<T> cls, String text) throws Exception {
			T t;
			while ((t = find(cls, text)) == null || !t.isShowing())
				Thread.sleep(100);
			return t;
		}

		<T extends Component> T find(final Class<T> cls, final String text) throws Exception {
			final Object[] r = new Object[1];
			SwingUtilities.invokeAndWait(() -> r[0] = find(frame().getRootPane(), cls, text));
			@SuppressWarnings("unchecked")
			T t = (T) r[0];
			return t;
		}

		private static Component find(Container c, Class<?> cls, String text) {
			Component[] ks = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
			for (Component k : ks) {
				if (cls.isInstance(k) && (text == null || k instanceof AbstractButton
						&& text.equals(((AbstractButton) k).getText().trim())))
					return k;
				if (k instanceof Container) {
					Component f = find((Container) k, cls, text);
					if (f != null)
						return f;
				}
			}
			return null;
		}

		/** Opens menu and chooses its item whose text starts with item, as a click would. */
		void choose(String menu, final String item, String screenshot) throws Exception {
			JMenu m;
			while ((m = find(JMenu.class, menu)) == null)
				Thread.sleep(100);
			final JMenu fm = m;
			SwingUtilities.invokeAndWait(() -> fm.doClick());
			robot.waitForIdle();
			if (screenshot != null)
				Runtime.getRuntime().exec(new String[] { "import", "-window", "root", screenshot })
						.waitFor();
			SwingUtilities.invokeAndWait(() -> {
				for (Component k : fm.getMenuComponents())
					if (k instanceof JMenuItem && ((JMenuItem) k).getText().trim().startsWith(item)) {
						((JMenuItem) k).doClick();
						break;
					}
			});
		}

		/** Clicks the button again while the click didn't take (a first click on a new display can be lost). */
		void clickUntilSelected(AbstractButton b) throws Exception {
			for (int i = 0; i < 10 && !b.isSelected(); i++) {
				click(b);
				for (int j = 0; j < 20 && !b.isSelected(); j++)
					Thread.sleep(100);
			}
		}

		void click(Component c) throws Exception {
			for (int i = 0; i < 300 && !c.isShowing(); i++)
				Thread.sleep(100);
			click(c, new java.awt.Rectangle(0, 0, c.getWidth(), c.getHeight()));
		}

		/** Clicks the middle of the rectangle r of c. */
		void click(Component c, java.awt.Rectangle r) throws Exception {
			final Point[] p = new Point[1];
			SwingUtilities.invokeAndWait(() -> {
				Point l = c.getLocationOnScreen();
				p[0] = new Point(l.x + r.x + r.width / 2, l.y + r.y + r.height / 2);
			});
			robot.mouseMove(p[0].x, p[0].y);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.waitForIdle();
		}
	}

	private static PicX item(int len, String name) {
		PicX x = Factory.getVarAlphanum(Factory.getMem(len), 0, len, false, null, null, null, name,
				false, false);
		x.set("");
		return x;
	}

	private static NumericVar num(String name) {
		return Factory.getVarDisplayAcu(Factory.getMem(4), 0, 4, false, null, null, null, name,
				false, 4, 0, false, false, false);
	}

	/**
	 * A window with a label, an entry field and a push button (exception value 100); ACCEPT on
	 * it, then what came back.
	 */
	public static class EntryFieldAndPushButton {
		static User user = new User() {
			void act() throws Exception {
				click(find(JTextField.class, null));
				type("ada");
				robot.waitForIdle();
				final AbstractButton ok = find(AbstractButton.class, "OK");
				SwingUtilities.invokeAndWait(() -> ok.doClick());
			}
		};

		public static void main(String[] args) throws Exception {
			PicX name = item(20, "WS-NAME");
			NumericVar keyStatus = num("KEY-STATUS");
			CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();
			DisplayWindow w = ScrFactory.getGUIDisplayWindow("STANDARD").setTitle("Job 1")
					.setLines(10).setSize(40).endDisplay();
			new CobolGUILabel("LABEL", null, env).setTitle("Name:").setLine(2).setColumn(2)
					.display(w);
			new CobolGUIEntryField("EF-NAME", null, env).setValue(name).setLine(2).setColumn(10)
					.setSize(20).display(w);
			new CobolGUIPushButton("PB-OK", null, env).setTitle("OK").setExceptionValue(100)
					.setLine(4).setColumn(10).setSize(10).display(w);
			user.win = w;
			user.start();
			keyStatus.set(w.accept(null, 9000));
			System.out.println("KEY=" + keyStatus + " NAME=[" + name + "]");
			w.destroy();
			System.exit(0);
		}
	}

	/** EntryFieldAndPushButton ended by Enter in the entry field. */
	public static class EntryFieldEndedByEnter extends EntryFieldAndPushButton {
		public static void main(String[] args) throws Exception {
			user = new User() {
				void act() throws Exception {
					click(find(JTextField.class, null));
					type("bob");
					key(KeyEvent.VK_ENTER);
				}
			};
			EntryFieldAndPushButton.main(args);
		}
	}

	/**
	 * Pcc behind its licence expiry check: without a key the check refuses, so the test starts
	 * past it, by its own call.
	 */
	public static class LicensedPcc {
		public static void main(String[] args) throws Exception {
			com.veltera.rts.Config.setProperty(com.veltera.rts.Config.getExpiredFileSuffix(), "false");
			com.veltera.compiler.Pcc.main(args);
		}
	}

	/** Runs the compiled program args[0] as Isrun does; its user chooses menu item args[1]. */
	public static class CompiledMenu {
		public static void main(final String[] args) throws Exception {
			new User() {
				void act() throws Exception {
					choose("File", args[1], null);
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/** As CompiledMenu; its user prints the File menu's items (text, enabled) before choosing. */
	public static class CompiledMenuItems {
		public static void main(final String[] args) throws Exception {
			new User() {
				void act() throws Exception {
					JMenu m;
					while ((m = find(JMenu.class, "File")) == null)
						Thread.sleep(100);
					final StringBuilder sb = new StringBuilder("ITEMS ");
					final JMenu fm = m;
					SwingUtilities.invokeAndWait(() -> {
						for (Component k : fm.getMenuComponents())
							if (k instanceof JMenuItem)
								sb.append('[').append(((JMenuItem) k).getText().trim()).append(' ')
										.append(k.isEnabled()).append(']');
					});
					System.out.println(sb);
					choose("File", args[1], null);
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/** Runs the compiled program args[0] as Isrun does; its user types in the field, clicks OK. */
	public static class CompiledFieldAndOk {
		public static void main(final String[] args) throws Exception {
			new User() {
				void act() throws Exception {
					DisplayWindow w;
					while ((w = ScrFactory.getGUIEnviroment().getGlobActiveWindow()) == null
							|| !((com.veltera.gui.client.swing.RemoteBaseGUIWindow) w.getPeer()).isAccepting())
						Thread.sleep(100);
					JTextField f = shown(JTextField.class, null);
					// where the field lies, in cells of its window
					com.veltera.gui.client.swing.RemoteBaseGUIWindow p = (com.veltera.gui.client.swing.RemoteBaseGUIWindow) w.getPeer();
					Point at = SwingUtilities.convertPoint(f, 0, 0, p.getPanel());
					System.out.println("FIELD AT " + Math.round(at.y / p.getCellHeight() + 1) + ","
							+ Math.round(at.x / p.getCellWidth() + 1));
					click(f);
					type("ada");
					robot.waitForIdle();
					AbstractButton ok;
					while ((ok = find(AbstractButton.class, "OK")) == null)
						Thread.sleep(100);
					final AbstractButton fok = ok;
					SwingUtilities.invokeAndWait(() -> fok.doClick());
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/**
	 * Runs the compiled program args[0] as Isrun does; its user acts as its window's title asks:
	 * s2 Tab and Enter, s4 a key typed, s6 clicks OK then Go, s7 types ab and Enter.
	 */
	public static class CompiledStages {
		public static void main(final String[] args) throws Exception {
			new User() {
				void act() throws Exception {
					stage("s2");
					key(KeyEvent.VK_TAB);
					key(KeyEvent.VK_ENTER);
					while (!"s4".equals(frame().getTitle()))
						Thread.sleep(100);
					type("k");
					stage("s6");
					click(shown(AbstractButton.class, "OK"));
					shown(AbstractButton.class, "Go");
					stage("s6");
					click(find(AbstractButton.class, "Go"));
					stage("s7");
					type("ab");
					key(KeyEvent.VK_ENTER);
				}

				/** Waits for the title and the window's ACCEPT. */
				void stage(String title) throws Exception {
					while (!title.equals(frame().getTitle()) || !((com.veltera.gui.client.swing.RemoteBaseGUIWindow)
							ScrFactory.getGUIEnviroment().getGlobActiveWindow().getPeer()).isAccepting())
						Thread.sleep(100);
					robot.waitForIdle();
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/**
	 * Runs the compiled program args[0] as Isrun does; says where its window FLOAT is from the
	 * cells of its window MAIN (LINES 20 SIZE 60) when it is 2 lines and 4 columns down or in a
	 * minute.
	 */
	public static class CompiledWhere {
		public static void main(final String[] args) throws Exception {
			Thread t = new Thread(() -> {
				String at = "no window";
				try {
					for (int i = 0; i < 600; i++) {
						Thread.sleep(100);
						final String[] r = new String[1];
						SwingUtilities.invokeAndWait(() -> {
							Component m = null, f = null;
							for (Window w : Window.getWindows())
								if (w instanceof JFrame && w.isShowing())
									if ("MAIN".equals(((JFrame) w).getTitle()))
										m = ((JFrame) w).getContentPane();
									else if ("FLOAT".equals(((JFrame) w).getTitle()))
										f = w;
							if (m != null && f != null) {
								float cw = m.getWidth() / 60f, ch = m.getHeight() / 20f;
								Point o = m.getLocationOnScreen(), l = f.getLocationOnScreen();
								r[0] = "AT 2 LINES 4 COLUMNS " + (cw > 0 && Math.abs(l.x - o.x - 4 * cw) <= 1
										&& Math.abs(l.y - o.y - 2 * ch) <= 1) + " " + o + " " + l + " " + cw + "x" + ch;
							}
						});
						if (r[0] != null)
							at = r[0];
						if (at.contains("true"))
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println(at);
				System.exit(0);
			});
			t.setDaemon(true);
			t.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/**
	 * Runs the compiled program args[0] as Isrun does; says each time its window's frame changes
	 * (its title, its size in cells, whether it is shown, the line and column of the screen it is
	 * at).
	 */
	public static class CompiledFrame {
		public static void main(final String[] args) throws Exception {
			Thread t = new Thread(() -> {
				String last = "";
				try {
					while (true) {
						Thread.sleep(20);
						final String[] r = { null };
						SwingUtilities.invokeAndWait(() -> {
							DisplayWindow w = ScrFactory.getGUIEnviroment().getGlobActiveWindow();
							if (w != null && w.getPeer() instanceof com.veltera.gui.client.swing.RemoteDisplayWindow) {
								com.veltera.gui.client.swing.RemoteDisplayWindow p = (com.veltera.gui.client.swing.RemoteDisplayWindow) w.getPeer();
								r[0] = "FRAME " + p.getFrame().getTitle() + " "
										+ Math.round(p.getPanel().getWidth() / p.getCellWidth()) + "x"
										+ Math.round(p.getPanel().getHeight() / p.getCellHeight()) + " "
										+ p.getFrame().isShowing() + " "
										+ Math.round(p.getFrame().getY() / p.getCellHeight() + 1) + ","
										+ Math.round(p.getFrame().getX() / p.getCellWidth() + 1);
							}
						});
						if (r[0] != null && !r[0].equals(last))
							System.out.println(last = r[0]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			t.setDaemon(true);
			t.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/**
	 * Runs the compiled program args[0] as CompiledFrame does; at each ACCEPT its user types the
	 * keys of the next of args[1...]: a letter, '>' Tab, '<' Shift+Tab, '.' Enter; '#' sizes the
	 * frame by hand far past its limits, wider and higher, then narrower and lower; '@' clicks the
	 * push button.
	 */
	public static class CompiledKeys {
		static com.veltera.gui.client.swing.RemoteDisplayWindow accepting() {
			DisplayWindow w = ScrFactory.getGUIEnviroment().getGlobActiveWindow();
			return w != null && w.getPeer() instanceof com.veltera.gui.client.swing.RemoteDisplayWindow
					&& ((com.veltera.gui.client.swing.RemoteDisplayWindow) w.getPeer()).isAccepting()
							? (com.veltera.gui.client.swing.RemoteDisplayWindow) w.getPeer() : null;
		}

		public static void main(final String[] args) throws Exception {
			new User() {
				void act() throws Exception {
					for (int i = 1; i < args.length; i++) {
						while (accepting() == null)
							Thread.sleep(100);
						final com.veltera.gui.client.swing.RemoteDisplayWindow p = accepting();
						Thread.sleep(500);
						for (char c : args[i].toCharArray())
							if (c == '#')
								for (final int n : new int[] { 3000, 10 }) {
									SwingUtilities.invokeAndWait(() -> p.getFrame().setSize(n, n));
									Thread.sleep(500);
								}
							else if (c == '@')
								click(shown(AbstractButton.class, null));
							else {
								if (c == '<')
									robot.keyPress(KeyEvent.VK_SHIFT);
								key(c == '.' ? KeyEvent.VK_ENTER : c == '>' || c == '<' ? KeyEvent.VK_TAB : Character.toUpperCase(c));
								if (c == '<')
									robot.keyRelease(KeyEvent.VK_SHIFT);
							}
						while (accepting() == p)
							Thread.sleep(100);
					}
				}
			}.start();
			CompiledFrame.main(args);
		}
	}

	/** Runs the compiled program args[0] as Isrun does, its standard input the lines args[1...]. */
	public static class CompiledInput {
		public static void main(String[] args) throws Exception {
			System.setIn(new java.io.ByteArrayInputStream(
					(String.join("\n", Arrays.copyOfRange(args, 1, args.length)) + "\n").getBytes()));
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	private static CobolVar wmenu(Object... args) throws Exception {
		Object[] v = new Object[args.length];
		for (int i = 0; i < args.length; i++)
			v[i] = args[i] instanceof Integer
					? Factory.getNumLiteral(((Integer) args[i]).longValue(), 4, 0, false)
					: args[i] instanceof String ? Factory.getStrLiteral((String) args[i]) : args[i];
		return Factory.call("W$MENU", null, v);
	}

	/**
	 * A window with a menu bar made by W$MENU, a list box and a grid loaded by the program; the
	 * ACCEPT ends by the menu item chosen, then the list and the grid are read back.
	 */
	public static class MenuListBoxAndGrid {
		public static void main(String[] args) throws Exception {
			NumericVar keyStatus = num("KEY-STATUS");
			NumericVar bar = num("H-BAR");
			NumericVar file = num("H-FILE");
			CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();
			DisplayWindow w = ScrFactory.getGUIDisplayWindow("STANDARD").setTitle("Job 2")
					.setLines(14).setSize(50).endDisplay();
			bar.set(wmenu(1));
			file.set(wmenu(1));
			wmenu(3, file, 0, 0, "&Open", 101);
			wmenu(3, file, 0, 0, "E&xit", 102);
			wmenu(3, bar, 0, 0, "&File", 100, file);
			wmenu(10, bar);

			CobolGUIListBox lb = new CobolGUIListBox("LB", null, env);
			lb.setLine(2).setColumn(2).setSize(14).setLines(6).display(w);
			for (String s : new String[] { "Apple", "Pear", "Plum" })
				lb.setProp("ITEM-TO-ADD", s);
			CobolGUIGrid g = new CobolGUIGrid("GR", null, env);
			g.setProp("DATA-COLUMNS", "(1, 11)").setProp("NUM-COL-HEADINGS", "1");
			g.setLine(2).setColumn(20).setSize(28).setLines(8).display(w);
			g.setProp("RECORD-TO-ADD", "Fruit     Qty ");
			g.setProp("RECORD-TO-ADD", "Apple     3   ");
			g.setProp("RECORD-TO-ADD", "Plum      7   ");

			new User() {
				void act() throws Exception {
					choose("File", "Open", args.length > 0 ? args[0] : null);
				}
			}.start();
			keyStatus.set(w.accept(null, 9000));
			System.out.println("KEY=" + keyStatus);
			System.out.println("LIST=" + lb.getProp("NUM-ROWS") + " [" + lb.getItem(2) + "]");
			g.setProp("Y", "3");
			System.out.println("GRID=" + g.getProp("NUM-ROWS") + " [" + g.getCell(2, 1) + "] ["
					+ g.getCell(1, 3) + "] [" + g.getCell(2, 3) + "] [" + g.getProp("RECORD-DATA")
					+ "]");
			w.destroy();
			System.exit(0);
		}
	}
}
