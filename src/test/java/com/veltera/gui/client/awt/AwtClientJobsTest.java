package com.veltera.gui.client.awt;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.gui.server.CobolGUIEntryField;
import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.CobolGUILabel;
import com.veltera.gui.server.CobolGUIPushButton;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.Factory;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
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

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The window of a label, an entry field and a push button drawn by the AWT
 * client, chosen by the setting veltera.gui.client; each run is its own program on an X display
 * (Xvfb when none is set), the user's keys and clicks made by java.awt.Robot.
 */
class AwtClientJobsTest {

	private static Process xvfb;
	private static String display;

	@BeforeAll
	static void display() throws Exception {
		display = System.getenv("DISPLAY");
		if (display != null && display.length() > 0)
			return;
		for (int n = 31; n < 32 && xvfb == null; n++) {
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
	static void stop() throws InterruptedException {
		// gone with its lock file before the next display starts
		if (xvfb != null) {
			xvfb.destroy();
			xvfb.waitFor();
		}
	}

	private static String run(Class<?> program) throws Exception {
		return run(new File("."), program.getName());
	}

	/** Runs a class with the AWT client in its own JVM in dir, with dir on the class path. */
	private static String run(File dir, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Dveltera.gui.client=com.veltera.gui.client.awt.GuiFactoryImpl",
				"-cp", dir + File.pathSeparator + System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(args));
		File out = File.createTempFile("awt", ".txt");
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out)
				.directory(dir);
		pb.environment().put("DISPLAY", display);
		Process p = pb.start();
		if (!p.waitFor(60, TimeUnit.SECONDS))
			p.destroyForcibly();
		String s = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		out.delete();
		return s;
	}

	/** In that window the user types a name and presses the push button (exception value 100). */
	@Test
	void labelEntryFieldAndPushButton() throws Exception {
		String out = run(EntryFieldAndPushButton.class);
		assertTrue(out.contains("KEY=0100 NAME=[ada                 ]"), out);
	}

	/** Enter in the entry field ends the ACCEPT as a termination (13) with what was typed. */
	@Test
	void enterTerminates() throws Exception {
		String out = run(EntryFieldEndedByEnter.class);
		assertTrue(out.contains("KEY=0013 NAME=[bob                 ]"), out);
	}

	/** A function key ends the ACCEPT as an exception with its value (F2: 2). */
	@Test
	void functionKeyIsAnException() throws Exception {
		String out = run(EntryFieldEndedByFunctionKey.class);
		assertTrue(out.contains("KEY=0002 NAME=[cy                  ]"), out);
	}

	/**
	 * A compiled program's sub-window of the character screen (DISPLAY WINDOW ... BOXED) is drawn
	 * boxed with its title over the text under it, which CLOSE WINDOW brings back; DISPLAY BOX
	 * (with its title) and DISPLAY LINE (horizontal, vertical) are drawn, as C$SCRD reads the
	 * client's screen.
	 */
	@Test
	void boxedSubWindow(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "AWTSUB.cbl").toPath(), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. AWTSUB.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 W-SUB USAGE HANDLE OF WINDOW.",
				"       01 CORNER PIC X. 01 TBUF PIC X(3). 01 BUF PIC X(6).",
				"       01 LEFT3. 05 L1 PIC X. 05 L2 PIC X. 05 L3 PIC X.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY \"Text under the sub-window\" LINE 6 COL 5.",
				"           DISPLAY WINDOW LINE 5 COL 10 SIZE 30 LINES 6",
				"               TITLE \"Sub\" BOXED SHADOW HANDLE W-SUB.",
				"           CALL \"C$SCRD\" USING CORNER 1 4 9.",
				"           CALL \"C$SCRD\" USING TBUF 3 4 23.",
				"           CALL \"C$SCRD\" USING LEFT3 3 6 8.",
				"           IF CORNER = X\"06\" AND L1 = \"t\" AND L2 = X\"0C\" AND L3 = SPACE",
				"              DISPLAY \"BOXED TITLE=\" TBUF.",
				"           CLOSE WINDOW W-SUB.",
				"           CALL \"C$SCRD\" USING BUF 6 6 11.",
				"           DISPLAY \"AFTER=[\" BUF \"]\".",
				"           DISPLAY BOX LINE 12 COL 3 SIZE 20 LINES 5 TITLE \"Box\".",
				"           DISPLAY LINE LINE 18 COL 3 SIZE 30.",
				"           DISPLAY LINE LINE 20 COL 3 LINES 3.",
				"           CALL \"C$SCRD\" USING BUF 6 12 9.",
				"           CALL \"C$SCRD\" USING TBUF 3 18 30.",
				"           CALL \"C$SCRD\" USING CORNER 1 22 3.",
				"           IF BUF(1:2) = X\"0303\" AND BUF(6:1) = X\"03\"",
				"              AND TBUF = X\"030303\" AND CORNER = X\"0C\"",
				"              DISPLAY \"BOX=\" BUF(3:3).",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String out = run(dir, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", "AWTSUB.cbl");
		assertTrue(new File(dir, "AWTSUB.class").exists(), out);
		out = run(dir, "com.syvovex.invoke.Isrun", "AWTSUB");
		assertTrue(out.contains("BOXED TITLE=Sub") && out.contains("AFTER=[nder t]")
				&& out.contains("BOX=Box"), out);
	}

	/**
	 * Tab goes to the next field in the order the fields were made, in a
	 * SCREEN SECTION ACCEPT and in a graphical window's entry fields (the panel holds them newest
	 * first), whose ACCEPT OMITTED at a LINE and COL (NullControl) starts in the first one.
	 */
	@Test
	void tabGoesToTheNextField(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "AWTTAB.cbl").toPath(), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. AWTTAB.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WA PIC X VALUE SPACE. 01 WB PIC X VALUE SPACE.",
				"       01 WC PIC X VALUE SPACE. 01 WD PIC X VALUE SPACE.",
				"       01 WE PIC X VALUE SPACE. 01 WF PIC X VALUE SPACE.",
				"       01 WG PIC X VALUE SPACE. 01 WH PIC X VALUE SPACE.",
				"       SCREEN SECTION.",
				"       01 SCR.",
				"          05 LINE 2 COL 2 PIC X USING WA.",
				"          05 LINE 3 COL 2 PIC X USING WB.",
				"          05 LINE 4 COL 2 PIC X USING WC.",
				"          05 LINE 5 COL 2 PIC X USING WD.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           ACCEPT SCR.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 30.",
				"           DISPLAY ENTRY-FIELD USING WE LINE 2 COL 2 SIZE 5.",
				"           DISPLAY ENTRY-FIELD USING WF LINE 4 COL 2 SIZE 5.",
				"           DISPLAY ENTRY-FIELD USING WG LINE 6 COL 2 SIZE 5.",
				"           DISPLAY ENTRY-FIELD USING WH LINE 8 COL 2 SIZE 5.",
				"           ACCEPT OMITTED LINE 9 COL 2.",
				"           DISPLAY \"SCREEN=\" WA WB WC WD \" WINDOW=\" WE WF WG WH.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String out = run(dir, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", "AWTTAB.cbl");
		assertTrue(new File(dir, "AWTTAB.class").exists(), out);
		out = run(dir, CompiledTabs.class.getName(), "AWTTAB");
		assertTrue(out.contains("SCREEN=1234 WINDOW=5678"), out);
	}

	/** Compiles the COBOL lines given as NAME.cbl in dir (model: "" or "-xms"). */
	private static void compile(File dir, String model, String name, String... lines) throws Exception {
		Files.write(new File(dir, name + ".cbl").toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		String pcc = "com.veltera.compiler.CompilerJobsTest$LicensedPcc";
		String out = model.isEmpty() ? run(dir, pcc, name + ".cbl") : run(dir, pcc, model, name + ".cbl");
		assertTrue(new File(dir, name + ".class").exists(), out);
	}

	/**
	 * Both memory models: ACCEPT OMITTED with no field, plain and at a LINE and
	 * COL, on the text screen and in a graphical window, ends with Enter (13) and Escape (27); the
	 * letters typed before are ignored.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void acceptOmittedWithNoField(String model, @TempDir File dir) throws Exception {
		compile(dir, model, "AWTOMIT",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. AWTOMIT.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES. CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 K1 PIC 9(4). 01 K2 PIC 9(4). 01 K3 PIC 9(4).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY \"Go:\" LINE 2 COL 2.",
				"           ACCEPT OMITTED. MOVE KEY-STATUS TO K1.",
				"           ACCEPT OMITTED LINE 2 COL 6. MOVE KEY-STATUS TO K2.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 30.",
				"           DISPLAY \"Go:\" LINE 2 COL 2.",
				"           ACCEPT OMITTED. MOVE KEY-STATUS TO K3.",
				"           ACCEPT OMITTED LINE 2 COL 6.",
				"           DISPLAY \"K=\" K1 \" \" K2 \" \" K3 \" \" KEY-STATUS.",
				"           STOP RUN.");
		String out = run(dir, CompiledKeys.class.getName(), "AWTOMIT", "ab\n", "c{ESC}", "d\n", "{ESC}");
		assertTrue(out.contains("K=0013 0027 0013 0027"), out);
	}

	/**
	 * Both memory models: in the ACCEPT of one field after the ACCEPT of a screen,
	 * Tab and Shift+Tab keep the input in that field (the screen's fields are not the ACCEPT's),
	 * as a click on a field of the screen does.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void oneFieldAfterAScreenKeepsTheKeys(String model, @TempDir File dir) throws Exception {
		compile(dir, model, "AWTONE",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. AWTONE.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WA PIC X(4). 01 WB PIC X(4). 01 WC PIC X(4). 01 WS-CODE PIC X(8).",
				"       SCREEN SECTION.",
				"       01 SCR.",
				"          05 LINE 2 COL 2 PIC X(4) USING WA.",
				"          05 LINE 3 COL 2 PIC X(4) USING WB.",
				"          05 LINE 4 COL 2 PIC X(4) USING WC.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           ACCEPT SCR.",
				"           ACCEPT WS-CODE LINE 8 COL 10.",
				"           DISPLAY \"A=\" WA \" B=\" WB \" C=\" WC \" CODE=[\" WS-CODE \"]\".",
				"           STOP RUN.");
		String out = run(dir, CompiledKeys.class.getName(), "AWTONE", "x\ty\tz\n",
				"ab\tcd{BTAB}ef{CLICK}gh\n");
		assertTrue(out.contains("A=x    B=y    C=z    CODE=[abcdefgh]"), out);
	}

	/**
	 * Both memory models: in a graphical window Tab passes a disabled entry field
	 * (MODIFY ENABLED 0) by, and a READ-ONLY one it goes into takes no key (typed, Backspace).
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void tabPassesDisabledAndReadOnlyFields(String model, @TempDir File dir) throws Exception {
		compile(dir, model, "AWTDIS",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. AWTDIS.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES. CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4). 01 HB USAGE HANDLE.",
				"       01 WA PIC X(2). 01 WB PIC X(2) VALUE \"zz\". 01 WC PIC X(2).",
				"       01 WD PIC X(2) VALUE \"zz\". 01 WE PIC X(2).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 12 SIZE 30.",
				"           DISPLAY ENTRY-FIELD USING WA LINE 2 COL 2 SIZE 5.",
				"           DISPLAY ENTRY-FIELD USING WB LINE 4 COL 2 SIZE 5 HANDLE HB.",
				"           DISPLAY ENTRY-FIELD USING WC LINE 6 COL 2 SIZE 5.",
				"           DISPLAY ENTRY-FIELD USING WD LINE 8 COL 2 SIZE 5 READ-ONLY.",
				"           DISPLAY ENTRY-FIELD USING WE LINE 10 COL 2 SIZE 5.",
				"           MODIFY HB ENABLED 0.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"A=\" WA \" B=\" WB \" C=\" WC \" D=\" WD \" E=\" WE",
				"               \" KEY=\" KEY-STATUS.",
				"           STOP RUN.");
		String out = run(dir, CompiledKeys.class.getName(), "AWTDIS", "1\t2\t3{BS}\t4\n");
		assertTrue(out.contains("A=1  B=zz C=2  D=zz E=4  KEY=0013"), out);
	}

	/**
	 * Both memory models: in a graphical window Shift+Tab goes back to the enabled entry
	 * field before (past the disabled B), and from the first to the last.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void shiftTabGoesBack(String model, @TempDir File dir) throws Exception {
		compile(dir, model, "AWTBACK",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. AWTBACK.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 HB USAGE HANDLE. 01 WA PIC X(2). 01 WB PIC X(2).",
				"       01 WC PIC X(2). 01 WD PIC X(2). 01 WE PIC X(2).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 12 SIZE 30.",
				"           DISPLAY ENTRY-FIELD USING WA LINE 2 COL 2 SIZE 5.",
				"           DISPLAY ENTRY-FIELD USING WB LINE 4 COL 2 SIZE 5 HANDLE HB.",
				"           DISPLAY ENTRY-FIELD USING WC LINE 6 COL 2 SIZE 5.",
				"           DISPLAY ENTRY-FIELD USING WD LINE 8 COL 2 SIZE 5.",
				"           DISPLAY ENTRY-FIELD USING WE LINE 10 COL 2 SIZE 5.",
				"           MODIFY HB ENABLED 0.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"A=\" WA \" C=\" WC \" D=\" WD \" E=\" WE.",
				"           STOP RUN.");
		String out = run(dir, CompiledKeys.class.getName(), "AWTBACK", "5\t6{BTAB}9{BTAB}7\n");
		assertTrue(out.contains("A=59 C=6  D=   E=7"), out);
	}

	/**
	 * Both memory models: the ACCEPT's focus starts on the first enabled entry field (A
	 * disabled: B, A and B: C); a tab control's VALUE 3 given before its tabs were added shows
	 * Three chosen. ENABLED in the DISPLAY (D ENABLED item of 0, C ENABLED 1) compiles,
	 * and Tab passes D by.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void firstFocusAndStartingTab(String model, @TempDir File dir) throws Exception {
		compile(dir, model, "AWTFOC",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. AWTFOC.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES. CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4). 01 V-TAB PIC 9 VALUE 3. 01 H-TAB USAGE HANDLE.",
				"       01 HA USAGE HANDLE. 01 HB USAGE HANDLE. 01 HC USAGE HANDLE.",
				"       01 WA PIC X. 01 WB PIC X. 01 WC PIC X. 01 WD PIC X. 01 EN PIC 9 VALUE 0.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 12 SIZE 40.",
				"           DISPLAY ENTRY-FIELD USING WA LINE 2 COL 2 SIZE 5 HANDLE HA.",
				"           DISPLAY ENTRY-FIELD USING WB LINE 4 COL 2 SIZE 5 HANDLE HB.",
				"           DISPLAY ENTRY-FIELD USING WD LINE 5 COL 10 SIZE 5 ENABLED EN.",
				"           DISPLAY ENTRY-FIELD USING WC LINE 6 COL 2 SIZE 5 HANDLE HC ENABLED 1.",
				"           DISPLAY TAB-CONTROL LINE 8 COL 2 SIZE 30 LINES 3 VALUE V-TAB",
				"               HANDLE H-TAB.",
				"           MODIFY H-TAB TAB-TO-ADD \"One\". MODIFY H-TAB TAB-TO-ADD \"Two\".",
				"           MODIFY H-TAB TAB-TO-ADD \"Three\". MODIFY HA ENABLED 0.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" B=[\" WB \"] C=[\" WC \"] D=[\" WD \"]\".",
				"           MODIFY HC VALUE SPACE. MODIFY HB ENABLED 0.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" C=[\" WC \"] TAB=\" V-TAB.",
				"           STOP RUN.");
		String out = run(dir, CompiledKeys.class.getName(), "AWTFOC", "7\t8\n", "{SHOWN}7\n");
		assertTrue(out.contains("KEY=0013 B=[7] C=[8] D=[ ]\nSHOWN=Three\nKEY=0013 C=[7] TAB=3"), out);
	}

	/**
	 * Both memory models: ACCEPT OMITTED in a window of a label only, and in one
	 * whose entry fields are all disabled, ends on Enter (13) and Escape (27).
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void acceptWithNoEnabledFieldEndsOnEnterAndEscape(String model, @TempDir File dir) throws Exception {
		compile(dir, model, "AWTNOF",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. AWTNOF.",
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
				"           DISPLAY ENTRY-FIELD USING WA LINE 4 COL 2 SIZE 5 HANDLE HA.",
				"           DISPLAY ENTRY-FIELD USING WB LINE 6 COL 2 SIZE 5 HANDLE HB.",
				"           MODIFY HA ENABLED 0. MODIFY HB ENABLED 0.",
				"           ACCEPT OMITTED. MOVE KEY-STATUS TO K1.",
				"           ACCEPT OMITTED. MOVE KEY-STATUS TO K2.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 30.",
				"           DISPLAY LABEL \"Only a label\" LINE 2 COL 2.",
				"           ACCEPT OMITTED. MOVE KEY-STATUS TO K3.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"K=\" K1 \" \" K2 \" \" K3 \" \" KEY-STATUS.",
				"           STOP RUN.");
		String out = run(dir, CompiledKeys.class.getName(), "AWTNOF", "a\n", "b{ESC}", "c\n", "{ESC}");
		assertTrue(out.contains("K=0013 0027 0013 0027"), out);
	}

	/**
	 * Both memory models: Enter is refused while a field fails its check, in a
	 * screen (EMPTY-CHECK empty, LENGTH-CHECK "ab" of three) and in ACCEPT statements (REQUIRED
	 * empty, FULL "ab"), until the field is filled.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void enterKeepsTheFieldChecks(String model, @TempDir File dir) throws Exception {
		compile(dir, model, "AWTCHK",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. AWTCHK.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 E1 PIC X(2). 01 L1 PIC X(3). 01 R1 PIC X(2). 01 FL PIC X(3).",
				"       SCREEN SECTION.",
				"       01 SCR1.",
				"          05 LINE 2 COL 2 PIC X(2) USING E1 EMPTY-CHECK.",
				"          05 LINE 3 COL 2 PIC X(3) USING L1 LENGTH-CHECK.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           ACCEPT SCR1.",
				"           ACCEPT R1 LINE 5 COL 2 REQUIRED.",
				"           ACCEPT FL LINE 6 COL 2 FULL.",
				"           DISPLAY \"E1=[\" E1 \"] L1=[\" L1 \"] R1=[\" R1 \"] FL=[\" FL \"]\".",
				"           STOP RUN.");
		String out = run(dir, CompiledKeys.class.getName(), "AWTCHK", "\nx\tab\nc\n", "\ny\n", "ab\nc\n");
		assertTrue(out.contains("E1=[x ] L1=[abc] R1=[y ] FL=[abc]"), out);
	}

	/**
	 * Both memory models: a sub-window clears its cells as it opens and CLOSE WINDOW
	 * gives back the text under it; an ACCEPT in an independent window takes the keys while a
	 * floating window is open; a window of MIN-/MAX-LINES/SIZE sized by hand narrower, wider, then
	 * narrower again is kept within them.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void subWindowCellsIndependentWindowAndSizeLimits(String model, @TempDir File dir) throws Exception {
		compile(dir, model, "AWTSUB2",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. AWTSUB2.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 HS USAGE HANDLE OF WINDOW.",
				"       01 X PIC XX. 01 WK PIC X(3). 01 B PIC X(16). 01 C PIC X(16).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 40.",
				"           DISPLAY \"abcdefghijklmnop\" LINE 4 COL 2.",
				"           DISPLAY WINDOW LINE 3 COL 4 SIZE 10 LINES 3 HANDLE HS.",
				"           ACCEPT X LINE 2 COL 3.",
				"           CALL \"C$SCRD\" USING B 16 4 1.",
				"           CLOSE WINDOW HS.",
				"           CALL \"C$SCRD\" USING C 16 4 1.",
				"           DISPLAY \"7 [\" B \"][\" C \"]\".",
				"           DISPLAY FLOATING WINDOW LINES 5 SIZE 20.",
				"           CALL \"C$SLEEP\" USING 1.",
				"           DISPLAY INDEPENDENT GRAPHICAL WINDOW LINES 5 SIZE 20.",
				"           ACCEPT WK LINE 2 COL 2.",
				"           DISPLAY \"3 W=[\" WK \"]\".",
				"           STOP RUN.");
		String out = run(dir, CompiledKeys.class.getName(), "AWTSUB2", "zq\n", "ab\n");
		assertTrue(out.contains("7 [ ab  zq      mno][ abcdefghijklmno]") && out.contains("3 W=[ab ]"), out);
		compile(dir, model, "AWTLIM",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. AWTLIM.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 8 SIZE 30",
				"               MIN-SIZE 12 MIN-LINES 4 MAX-SIZE 40 MAX-LINES 10.",
				"           ACCEPT OMITTED.",
				"           STOP RUN.");
		out = run(dir, CompiledSized.class.getName(), "AWTLIM");
		assertTrue(out.contains("SIZED 12x4\nSIZED 40x10\nSIZED 12x4\n"), out);
	}

	/**
	 * Runs the compiled program args[0] as Isrun does; at its ACCEPT the user sizes the window by
	 * hand 10 pixels square, 3000, then 10 again, each time says the cells of its screen ("SIZED
	 * 12x4"), then presses Enter.
	 */
	public static class CompiledSized {
		public static void main(String[] args) throws Exception {
			new User() {
				void act() throws Exception {
					DisplayWindow w;
					while ((w = ScrFactory.getGUIEnviroment().getGlobActiveWindow()) == null || !w.getActiveAccept())
						Thread.sleep(50);
					Thread.sleep(700);
					final Window f = window();
					for (final int n : new int[] { 10, 3000, 10 }) {
						EventQueue.invokeAndWait(() -> f.setSize(n, n));
						// the X server's answers to this size and to the window's own pull-back taken in
						robot.waitForIdle();
						Thread.sleep(1000);
						robot.waitForIdle();
						EventQueue.invokeAndWait(() -> {
							java.awt.ScrollPane s = (java.awt.ScrollPane) find(f, java.awt.ScrollPane.class);
							java.awt.Dimension c = ((com.veltera.gui.client.Terminal) find(f,
									com.veltera.gui.client.Terminal.class)).getCharDim();
							java.awt.Insets i = s.getInsets();
							System.out.println("SIZED " + Math.round((s.getWidth() - i.left - i.right) / (float) c.width) + "x"
									+ Math.round((s.getHeight() - i.top - i.bottom) / (float) c.height));
						});
					}
					key(KeyEvent.VK_ENTER);
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/**
	 * Both memory models: SCROLL after CLOSE WINDOW of a sub-window moves the whole
	 * screen; DESTROY of a sub-window gives back the cells under it; a window of a list box and
	 * entry fields is drawn whole (no grey, no scroll bar) in each of several runs.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void subWindowScrollDestroyAndWindowDrawnWhole(String model, @TempDir File dir) throws Exception {
		compile(dir, model, "AWTSCR",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. AWTSCR.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 HW USAGE HANDLE OF WINDOW. 01 HS USAGE HANDLE OF WINDOW.",
				"       01 L1 PIC X(6). 01 L2 PIC X(6). 01 L3 PIC X(6). 01 L4 PIC X(6).",
				"       01 B PIC X(12).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY \"line-1\" LINE 1 COL 1. DISPLAY \"line-2\" LINE 2 COL 1.",
				"           DISPLAY \"line-3\" LINE 3 COL 1. DISPLAY \"line-4\" LINE 4 COL 1.",
				"           DISPLAY WINDOW LINE 2 COL 3 LINES 2 SIZE 4 HANDLE HW.",
				"           CLOSE WINDOW HW.",
				"           DISPLAY \"z\" LINE 1 COL 1 SCROLL UP 1.",
				"           CALL \"C$SCRD\" USING L1 6 1 1. CALL \"C$SCRD\" USING L2 6 2 1.",
				"           CALL \"C$SCRD\" USING L3 6 3 1. CALL \"C$SCRD\" USING L4 6 4 1.",
				"           DISPLAY \"abcdefghijkl\" LINE 8 COL 1.",
				"           DISPLAY WINDOW LINE 7 COL 3 SIZE 6 LINES 3 HANDLE HS.",
				"           DISPLAY \"qq\" LINE 2 COL 2. DESTROY HS.",
				"           CALL \"C$SCRD\" USING B 12 8 1.",
				"           DISPLAY \"1 \" L1 \"|\" L2 \"|\" L3 \"|\" L4 \"| 2 [\" B \"]\".",
				"           STOP RUN.");
		String out = run(dir, "com.syvovex.invoke.Isrun", "AWTSCR");
		assertTrue(out.contains("1 zine-2|line-3|line-4|      | 2 [abcdefghijkl]"), out);
		compile(dir, model, "AWTKW",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. AWTKW.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 HW USAGE HANDLE OF WINDOW. 01 HL USAGE HANDLE.",
				"       01 H1 USAGE HANDLE. 01 H2 USAGE HANDLE. 01 H3 USAGE HANDLE.",
				"       01 H4 USAGE HANDLE. 01 WX PIC X.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW TITLE \"Kw\" LINES 20 SIZE 50",
				"               HANDLE HW.",
				"           DISPLAY LIST-BOX LINE 20 PIXELS COL 240 PIXELS SIZE 90 PIXELS",
				"               LINES 60 PIXELS HANDLE HL.",
				"           DISPLAY ENTRY-FIELD LINE 110 PIXELS COL 64 PIXELS",
				"               SIZE 120 PIXELS HANDLE H1.",
				"           DISPLAY ENTRY-FIELD VALUE \"pqrs\" LINE 13 COL 2 SIZE 12 HANDLE H2.",
				"           DISPLAY ENTRY-FIELD VALUE \"tuvw\" LINE 15 COL 2 SIZE 12 HANDLE H3.",
				"           DISPLAY ENTRY-FIELD VALUE \"xyz\" LINE 17 COL 20 SIZE 12 HANDLE H4.",
				"           ACCEPT WX LINE 19 COL 2.",
				"           STOP RUN.");
		for (int i = 0; i < 6; i++) {
			out = run(dir, CompiledDrawn.class.getName(), "AWTKW");
			assertTrue(out.contains("DRAWN WHOLE"), out);
		}
	}

	/**
	 * Runs the compiled program args[0] as Isrun does; at its ACCEPT takes the frame from the
	 * screen as it came (not through User, which gives scroll panes their size again) and says
	 * "DRAWN WHOLE" when its corners and the middle of its edges are all in the colour of its
	 * first cell (a panel drawn in part leaves them grey or under a scroll bar), then presses Enter.
	 */
	public static class CompiledDrawn {
		public static void main(String[] args) throws Exception {
			Thread t = new Thread(() -> {
				try {
					Robot robot = new Robot();
					DisplayWindow w;
					while ((w = ScrFactory.getGUIEnviroment().getGlobActiveWindow()) == null || !w.getActiveAccept())
						Thread.sleep(50);
					Thread.sleep(1500);
					robot.waitForIdle();
					Window f = User.window();
					java.awt.image.BufferedImage img = robot.createScreenCapture(
							new java.awt.Rectangle(f.getLocationOnScreen(), f.getSize()));
					int x = img.getWidth() - 4, y = img.getHeight() - 4;
					String s = "DRAWN WHOLE";
					for (int[] p : new int[][] { { x, 3 }, { x, y / 2 }, { x, y }, { x / 2, y }, { 3, y } })
						if (img.getRGB(p[0], p[1]) != img.getRGB(3, 3))
							s = "DRAWN " + Integer.toHexString(img.getRGB(p[0], p[1])) + " AT " + p[0] + "," + p[1];
					System.out.println(s);
					robot.keyPress(KeyEvent.VK_ENTER);
					robot.keyRelease(KeyEvent.VK_ENTER);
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
	 * Both memory models: CLOSE WINDOW with no handle closes the current sub-window
	 * (the cells under it back, LINE 1 COL 1 the main window's); after CLOSE WINDOW and DESTROY
	 * of a sub-window the main window's DISPLAY, ACCEPT field and the line a SCROLL brings in are
	 * white, as before it opened, where the open sub-window's text and field are its grey.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void subWindowClosedWithNoHandleGivesTheColoursBack(String model, @TempDir File dir) throws Exception {
		compile(dir, model, "AWTCOL",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. AWTCOL.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 HW USAGE HANDLE OF WINDOW. 01 HS USAGE HANDLE OF WINDOW.",
				"       01 X PIC X. 01 L1 PIC X(8). 01 L4 PIC X(8).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY \"abc\" LINE 1 COL 1. DISPLAY \"abcdefgh\" LINE 4 COL 1.",
				"           DISPLAY WINDOW LINE 3 COL 3 SIZE 6 LINES 2 HANDLE HW.",
				"           DISPLAY \"qq\" LINE 1 COL 1. ACCEPT X LINE 2 COL 1.",
				"           CLOSE WINDOW.",
				"           DISPLAY \"z\" LINE 1 COL 1. DISPLAY \"xyz\" LINE 5 COL 1.",
				"           CALL \"C$SCRD\" USING L1 8 1 1. CALL \"C$SCRD\" USING L4 8 4 1.",
				"           ACCEPT X LINE 7 COL 1.",
				"           DISPLAY WINDOW LINE 3 COL 3 SIZE 6 LINES 2 HANDLE HS.",
				"           DESTROY HS.",
				"           DISPLAY \"s\" LINE 1 COL 1 SCROLL UP 1. ACCEPT X LINE 8 COL 1.",
				"           DISPLAY \"1 [\" L1 \"] 4 [\" L4 \"]\".",
				"           STOP RUN.");
		String out = run(dir, CompiledKeys.class.getName(), "AWTCOL", "{BACK 1,0 2,2 2,3}\n",
				"{BACK 1,0 0,0 0,4 0,6}\n", "{BACK 0,0 0,7 0,23}\n");
		assertTrue(out.contains("BACK ffffff dfdfdf dfdfdf\nBACK ffffff ffffff ffffff ffffff\n"
				+ "BACK ffffff ffffff ffffff\n1 [zbc     ] 4 [abcdefgh]"), out);
	}

	/**
	 * Both memory models: Tab is refused in an EMPTY-CHECK field left empty and in a
	 * LENGTH-CHECK field not filled (the keys typed after go into it); a window of CELL WIDTH 12
	 * CELL HEIGHT 30 draws its text in cells of that size; a label of FOREGROUND-COLOR 4
	 * BACKGROUND-COLOR 2 is drawn in the colours of a text of those colours; after MODIFY
	 * AUTO-SKIP the field filled goes on to the next.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void tabKeepsTheChecksCellsColoursAndAutoSkip(String model, @TempDir File dir) throws Exception {
		compile(dir, model, "AWTCCA",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. AWTCCA.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 W-E PIC X(5). 01 W-L PIC X(4). 01 W-P PIC X(3).",
				"       01 H1 USAGE HANDLE. 01 G1 PIC X(4). 01 G2 PIC X(3).",
				"       SCREEN SECTION.",
				"       01 SCR1.",
				"          05 LINE 2 COL 2 PIC X(5) TO W-E EMPTY-CHECK.",
				"          05 LINE 3 COL 2 PIC X(4) TO W-L LENGTH-CHECK.",
				"          05 LINE 4 COL 2 PIC X(3) TO W-P.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           ACCEPT SCR1.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 6 SIZE 30",
				"               CELL HEIGHT 30 CELL WIDTH 12.",
				"           DISPLAY LABEL \"red\" LINE 2 COL 2 FOREGROUND-COLOR 4",
				"               BACKGROUND-COLOR 2.",
				"           DISPLAY \"ref\" LINE 3 COL 2 FOREGROUND-COLOR 4 BACKGROUND-COLOR 2.",
				"           DISPLAY ENTRY-FIELD USING G1 LINE 4 COL 2 SIZE 6 MAX-TEXT 4",
				"               HANDLE H1.",
				"           DISPLAY ENTRY-FIELD USING G2 LINE 5 COL 2 SIZE 6.",
				"           MODIFY H1 AUTO-SKIP.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"E=[\" W-E \"] L=[\" W-L \"] P=[\" W-P \"] G1=[\" G1",
				"               \"] G2=[\" G2 \"]\".",
				"           STOP RUN.");
		String out = run(dir, CompiledKeys.class.getName(), "AWTCCA", "\thi\tab\tcd\n", "{DRAWN}wxyz12\n");
		assertTrue(out.contains("E=[hi   ] L=[abcd] P=[   ] G1=[wxyz] G2=[12 ]"), out);
		String[] d = out.substring(out.indexOf("DRAWN|")).split("\n")[0].split("\\|");
		assertTrue(d[1].equals("12x30") && d[2].equals(d[3]), out);
	}

	/**
	 * Both memory models: TO-only fields entered again keep what was typed
	 * in them; FOREGROUND-/BACKGROUND-COLOR RGB of an item (DISPLAY, MODIFY) draw the label in
	 * those colours, INQUIRE gives them back; the status bar is drawn in the colours given.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void fieldsEnteredAgainRgbItemsAndStatusBarColours(String model, @TempDir File dir) throws Exception {
		compile(dir, model, "AWTRGB",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. AWTRGB.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 RF PIC 9(8) VALUE 65280. 01 RB PIC 9(8) COMP-5 VALUE 255.",
				"       01 H1 USAGE HANDLE. 01 IF1 PIC 9(8). 01 IB1 PIC 9(8).",
				"       01 WA PIC X(4). 01 WB PIC X(4). 01 WC PIC X(4). 01 WD PIC X(4).",
				"       SCREEN SECTION.",
				"       01 SCR1.",
				"          05 LINE 2 COL 2 PIC X(4) TO WA.",
				"          05 LINE 3 COL 2 PIC X(4) TO WB.",
				"          05 LINE 4 COL 2 PIC X(4) TO WC.",
				"          05 LINE 5 COL 2 PIC X(4) TO WD.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           ACCEPT SCR1.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 6 SIZE 30.",
				"           DISPLAY STATUS-BAR \"bar\" BACKGROUND-COLOR 2 FOREGROUND-COLOR 5.",
				"           DISPLAY LABEL \"rgb\" LINE 2 COL 2 HANDLE H1 FOREGROUND-COLOR RGB RF.",
				"           MODIFY H1 BACKGROUND-COLOR RGB RB.",
				"           INQUIRE H1 FOREGROUND-COLOR RGB IF1 BACKGROUND-COLOR RGB IN IB1.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"A=[\" WA \"] B=[\" WB \"] C=[\" WC \"] RGB=\" IF1 \" \" IB1.",
				"           STOP RUN.");
		String out = run(dir, CompiledKeys.class.getName(), "AWTRGB", "pq\trs\tuv{BTAB}\t\t\t\n",
				"{BAR}\n");
		assertTrue(out.contains("A=[pq  ] B=[rs  ] C=[uv  ] RGB=00065280 00000255"), out);
		assertTrue(out.contains("BAR|800080,8000|ff00,ff"), out);
	}

	/**
	 * Both memory models: DISPLAY STATUS-BAR with no colours is drawn in
	 * C$SBAR's, black on the palette's white (#C0C0C0).
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void statusBarOfNoColoursAsCSbar(String model, @TempDir File dir) throws Exception {
		compile(dir, model, "AWTBAR", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. AWTBAR.",
				"       PROCEDURE DIVISION.", "       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 6 SIZE 30.",
				"           DISPLAY STATUS-BAR PANEL-TEXT \"Ready\".",
				"           DISPLAY LABEL \"lab\" LINE 2 COL 2.", "           ACCEPT OMITTED.",
				"           STOP RUN.");
		String out = run(dir, CompiledKeys.class.getName(), "AWTBAR", "{BAR}\n");
		assertTrue(out.contains("BAR|0,c0c0c0|"), out);
	}

	// The program and its user

	/** The user: waits for the window, then does what is asked on it. */
	abstract static class User extends Thread {
		Robot robot;

		User() {
			setDaemon(true);
		}

		abstract void act() throws Exception;

		public void run() {
			try {
				robot = new Robot();
				robot.setAutoDelay(30);
				while (window() == null)
					Thread.sleep(100);
				// moved a pixel: with no window manager Java could keep a stale place for it
				EventQueue.invokeAndWait(() -> window().setLocation(window().getX() + 1, window().getY() + 1));
				robot.waitForIdle();
				Thread.sleep(700);
				EventQueue.invokeAndWait(() -> AwtControlsTest.User.layOutScrollPanes(window()));
				act();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		static Window window() {
			for (Window w : Window.getWindows())
				if (w.isShowing())
					return w;
			return null;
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

		static Component find(Container c, Class<?> cls) {
			for (Component k : c.getComponents()) {
				if (cls.isInstance(k))
					return k;
				if (k instanceof Container) {
					Component f = find((Container) k, cls);
					if (f != null)
						return f;
				}
			}
			return null;
		}

		void click(Class<?> cls) throws Exception {
			final Point[] p = new Point[1];
			EventQueue.invokeAndWait(() -> {
				Component c = find(window(), cls);
				Point l = c.getLocationOnScreen();
				p[0] = new Point(l.x + c.getWidth() / 2, l.y + c.getHeight() / 2);
			});
			robot.mouseMove(p[0].x, p[0].y);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.waitForIdle();
		}
	}

	/**
	 * A window with a label, an entry field and a push button (exception value 100); ACCEPT on
	 * it, then what came back.
	 */
	public static class EntryFieldAndPushButton {
		static User user = new User() {
			void act() throws Exception {
				type("ada");
				Thread.sleep(300);
				// a click on a loaded machine can be lost: again until the program ends
				for (;;) {
					click(Button.class);
					Thread.sleep(2000);
				}
			}
		};

		public static void main(String[] args) throws Exception {
			PicX name = Factory.getVarAlphanum(Factory.getMem(20), 0, 20, false, null, null, null,
					"WS-NAME", false, false);
			name.set("");
			NumericVar keyStatus = Factory.getVarDisplayAcu(Factory.getMem(4), 0, 4, false, null,
					null, null, "KEY-STATUS", false, 4, 0, false, false, false);
			CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();
			DisplayWindow w = ScrFactory.getGUIDisplayWindow("STANDARD").setTitle("Job 1")
					.setLines(10).setSize(40).endDisplay();
			new CobolGUILabel("LABEL", null, env).setTitle("Name:").setLine(2).setColumn(2)
					.display(w);
			new CobolGUIEntryField("EF-NAME", null, env).setValue(name).setLine(2).setColumn(10)
					.setSize(20).display(w);
			new CobolGUIPushButton("PB-OK", null, env).setTitle("OK").setExceptionValue(100)
					.setLine(4).setColumn(10).setSize(10).display(w);
			user.start();
			keyStatus.set(w.accept(null, 1500));
			System.out.println("KEY=" + keyStatus + " NAME=[" + name + "]");
			w.destroy();
			System.exit(0);
		}
	}

	/**
	 * Runs the compiled program args[0] as Isrun does; its user types 1 Tab 2 Tab 3 Tab 4 Enter
	 * in the text screen, then 5 Tab 6 Tab 7 Tab 8 Enter in the window's entry fields.
	 */
	public static class CompiledTabs {
		public static void main(String[] args) throws Exception {
			new User() {
				void act() throws Exception {
					typeWhenFocused(com.veltera.gui.client.TerminalAccept.class, "1234");
					typeWhenFocused(PicobolMyTextField.class, "5678");
				}

				/** When a field of the kind has the focus in an ACCEPT: each digit, Tab between. */
				void typeWhenFocused(Class<?> kind, String digits) throws Exception {
					for (int i = 0; i < 100 && !focused(kind); i++)
						Thread.sleep(100);
					Thread.sleep(700);
					for (int i = 0; i < digits.length(); i++) {
						type(digits.substring(i, i + 1));
						key(i < digits.length() - 1 ? KeyEvent.VK_TAB : KeyEvent.VK_ENTER);
					}
				}

				boolean focused(Class<?> kind) throws Exception {
					final boolean[] r = new boolean[1];
					EventQueue.invokeAndWait(() -> {
						Component c = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
						r[0] = kind.isInstance(c) && (!(c instanceof PicobolMyTextField)
								|| ((PicobolMyTextField) c).getActiveAccept());
					});
					return r[0];
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/**
	 * Runs the compiled program args[0] as Isrun does; once each of its ACCEPTs has started the
	 * user types the next argument (\n Enter, \t Tab, {ESC} Escape, {BTAB} Shift+Tab, {BS}
	 * Backspace, {CLICK} a click on the first disabled field of the character screen, {SHOWN}
	 * prints the title of the tab shown chosen, {DRAWN} the cell size of the character screen,
	 * the colours of the label and of the screen's line 3, {BAR} the colours of the status bar's
	 * text and of the label, {BACK x,y ...} the background colours of the character screen's cells
	 * x,y from 0), then waits for the ACCEPT's end.
	 */
	public static class CompiledKeys {
		public static void main(final String[] args) throws Exception {
			new User() {
				void act() throws Exception {
					for (int i = 1; i < args.length; i++) {
						DisplayWindow w;
						while ((w = ScrFactory.getGUIEnviroment().getGlobActiveWindow()) == null
								|| !w.getActiveAccept())
							Thread.sleep(50);
						Object last = w.getLastEvent();
						robot.waitForIdle();
						Thread.sleep(700);
						String s = args[i];
						for (int k = 0; k < s.length(); k++) {
							char c = s.charAt(k);
							if (c == '{') {
								String n = s.substring(k + 1, s.indexOf('}', k));
								k += n.length() + 1;
								if (n.equals("CLICK"))
									click();
								else if (n.equals("SHOWN"))
									EventQueue.invokeAndWait(() -> {
										Tab t = (Tab) find(window(), Tab.class);
										System.out.println("SHOWN=" + t.getTitleAt(t.getSelectionIndex()));
									});
								else if (n.equals("DRAWN"))
									EventQueue.invokeAndWait(() -> {
										Window x = null;
										for (Window y : Window.getWindows())
											if (y.isShowing() && find(y, MultiLineLabelAWT.class) != null)
												x = y;
										com.veltera.gui.client.Terminal t = (com.veltera.gui.client.Terminal) find(x,
												com.veltera.gui.client.Terminal.class);
										com.veltera.gui.client.TerminalModel m = t.getTerminalModel();
										Component l = find(x, MultiLineLabelAWT.class);
										System.out.println("DRAWN|" + t.getCharDim().width + "x" + t.getCharDim().height
												+ "|" + l.getForeground().getRGB() + "," + l.getBackground().getRGB()
												+ "|" + m.getFore(1, 2).getRGB() + "," + m.getBack(1, 2).getRGB());
									});
								else if (n.equals("BAR"))
									EventQueue.invokeAndWait(() -> {
										for (Window y : Window.getWindows())
											if (y.isShowing() && find(y, PicobolStatusBar.class) != null) {
												Component b = find((Container) find(y, PicobolStatusBar.class), java.awt.Label.class);
												Component l = find(y, MultiLineLabelAWT.class);
												System.out.println("BAR|" + Integer.toHexString(b.getForeground().getRGB() & 0xffffff)
														+ "," + Integer.toHexString(b.getBackground().getRGB() & 0xffffff) + "|"
														+ Integer.toHexString(l.getForeground().getRGB() & 0xffffff) + ","
														+ Integer.toHexString(l.getBackground().getRGB() & 0xffffff));
											}
									});
								else if (n.startsWith("BACK "))
									EventQueue.invokeAndWait(() -> {
										com.veltera.gui.client.TerminalModel m = ((com.veltera.gui.client.Terminal) find(
												window(), com.veltera.gui.client.Terminal.class)).getTerminalModel();
										StringBuilder sb = new StringBuilder("BACK");
										for (String c2 : n.substring(5).split(" "))
											sb.append(' ').append(Integer.toHexString(m.getBack(Integer.parseInt(c2.split(",")[0]),
													Integer.parseInt(c2.split(",")[1])).getRGB() & 0xffffff));
										System.out.println(sb);
									});
								else if (n.equals("BTAB")) {
									robot.keyPress(KeyEvent.VK_SHIFT);
									key(KeyEvent.VK_TAB);
									robot.keyRelease(KeyEvent.VK_SHIFT);
								} else
									key(n.equals("ESC") ? KeyEvent.VK_ESCAPE : KeyEvent.VK_BACK_SPACE);
							} else
								key(c == '\n' ? KeyEvent.VK_ENTER : c == '\t' ? KeyEvent.VK_TAB : Character.toUpperCase(c));
							robot.waitForIdle();
						}
						while (w.getLastEvent() == last)
							Thread.sleep(50);
					}
				}

				/** A click at the first cell of the first disabled field of the character screen. */
				void click() throws Exception {
					final Point[] p = new Point[1];
					EventQueue.invokeAndWait(() -> {
						Component f = findDisabled(window());
						Point l = f.getLocationOnScreen();
						p[0] = new Point(l.x + 2, l.y + 2);
					});
					robot.mouseMove(p[0].x, p[0].y);
					robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
					robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
					robot.waitForIdle();
				}

				Component findDisabled(Container c) {
					for (Component k : c.getComponents()) {
						Component f = k instanceof com.veltera.gui.client.TerminalAccept && !k.isEnabled() ? k
								: k instanceof Container ? findDisabled((Container) k) : null;
						if (f != null)
							return f;
					}
					return null;
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/** The window of {@link EntryFieldAndPushButton}, its ACCEPT ended by Enter in the entry field. */
	public static class EntryFieldEndedByEnter extends EntryFieldAndPushButton {
		public static void main(String[] args) throws Exception {
			user = new User() {
				void act() throws Exception {
					click(MyTextField.class);
					type("bob");
					key(KeyEvent.VK_ENTER);
				}
			};
			EntryFieldAndPushButton.main(args);
		}
	}

	/** The window of {@link EntryFieldAndPushButton}, its ACCEPT ended by F2 in the entry field. */
	public static class EntryFieldEndedByFunctionKey extends EntryFieldAndPushButton {
		public static void main(String[] args) throws Exception {
			user = new User() {
				void act() throws Exception {
					type("cy");
					key(KeyEvent.VK_F2);
				}
			};
			EntryFieldAndPushButton.main(args);
		}
	}
}
