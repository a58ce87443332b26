package com.veltera.gui.client.awt;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.testutil.XDisplay;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The AWT client's grid (PicobolGrid, drawn by GridViewS): a compiled program (Pcc behind its
 * licence by the test's own launcher) run as Isrun runs it with the AWT client, on Xvfb :40; the
 * user's click made by java.awt.Robot.
 */
class AwtGridTest {

	private static final XDisplay X = new XDisplay(":40", 120,
			"-Dveltera.gui.client=com.veltera.gui.client.awt.GuiFactoryImpl");

	@BeforeAll
	static void display() throws Exception {
		X.start();
	}

	@AfterAll
	static void stop() throws InterruptedException {
		X.stop();
	}

	/**
	 * A grid of a heading row and two rows loaded by RECORD-TO-ADD, cut at its DATA-COLUMNS; the
	 * user clicks the cell "7" (column 2, row 3): the ACCEPT ends with 96, and X, Y and CELL-DATA
	 * give that cell back. A cell set is in its row's RECORD-DATA; RESET-GRID keeps the headings.
	 * The second DATA-COLUMNS, given by MODIFY, adds a column to the first.
	 */
	@Test
	void cellClickedReadsBack(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "GRID1.cbl").toPath(), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. GRID1.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 GR-H       USAGE HANDLE.",
				"       01 WS-X       PIC 9(3).",
				"       01 WS-Y       PIC 9(3).",
				"       01 WS-CELL    PIC X(10).",
				"       01 WS-REC     PIC X(12).",
				"       01 WS-N       PIC 9(3).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW TITLE \"Grid\"",
				"                   LINES 16 SIZE 50.",
				"           DISPLAY GRID LINE 2 COL 2 SIZE 40 LINES 8",
				"                   DATA-COLUMNS 1 NUM-COL-HEADINGS 1",
				"                   HANDLE GR-H.",
				"           MODIFY GR-H DATA-COLUMNS 11.",
				"           MODIFY GR-H RECORD-TO-ADD \"Fruit     Qty\".",
				"           MODIFY GR-H RECORD-TO-ADD \"Apple     3\".",
				"           MODIFY GR-H RECORD-TO-ADD \"Plum      7\".",
				"           DISPLAY PUSH-BUTTON LINE 12 COL 2 SIZE 10 TITLE \"OK\"",
				"                   EXCEPTION-VALUE 100.",
				"           ACCEPT OMITTED.",
				"           INQUIRE GR-H X IN WS-X Y IN WS-Y.",
				"           INQUIRE GR-H CELL-DATA IN WS-CELL.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" X=\" WS-X \" Y=\" WS-Y",
				"                   \" CELL=[\" WS-CELL \"]\".",
				"           MODIFY GR-H X 2 Y 2 CELL-DATA \"9\".",
				"           INQUIRE GR-H RECORD-DATA IN WS-REC.",
				"           MODIFY GR-H RESET-GRID 1.",
				"           INQUIRE GR-H NUM-ROWS IN WS-N.",
				"           DISPLAY \"REC=[\" WS-REC \"] ROWS=\" WS-N.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String out = X.run(dir, "com.veltera.gui.server.WindowJobsTest$LicensedPcc", "GRID1.cbl");
		assertTrue(new File(dir, "GRID1.class").exists(), out);
		out = X.run(dir, CompiledGrid.class.getName(), "GRID1");
		assertTrue(out.contains("KEY=0096 X=002 Y=003 CELL=[7         ]"), out);
		// a cell set by X, Y and CELL-DATA is in its record; RESET-GRID keeps the heading row
		assertTrue(out.contains("REC=[Apple     9 ] ROWS=001"), out);
	}

	/**
	 * A press on the heading row, then one press on the cell "7" (column 2, row 3), the ACCEPT
	 * taken again after each event: the cell's press ends it with 96 at that cell, the heading
	 * event before it notwithstanding.
	 */
	@Test
	void cellPressedAfterHeading(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "GRID2.cbl").toPath(), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. GRID2.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4) VALUE 0.",
				"       01 GR-H       USAGE HANDLE.",
				"       01 WS-X       PIC 9(3).",
				"       01 WS-Y       PIC 9(3) VALUE 0.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 16 SIZE 50.",
				"           DISPLAY GRID LINE 2 COL 2 SIZE 40 LINES 8",
				"                   DATA-COLUMNS (1, 11) NUM-COL-HEADINGS 1",
				"                   HANDLE GR-H.",
				"           MODIFY GR-H RECORD-TO-ADD \"Fruit     Qty\".",
				"           MODIFY GR-H RECORD-TO-ADD \"Apple     3\".",
				"           MODIFY GR-H RECORD-TO-ADD \"Plum      7\".",
				"           DISPLAY PUSH-BUTTON LINE 12 COL 2 SIZE 10 TITLE \"OK\"",
				"                   EXCEPTION-VALUE 100.",
				"           PERFORM UNTIL WS-Y = 3 OR KEY-STATUS = 100",
				"              ACCEPT OMITTED",
				"              INQUIRE GR-H X IN WS-X Y IN WS-Y",
				"              DISPLAY \"KEY=\" KEY-STATUS \" X=\" WS-X \" Y=\" WS-Y",
				"           END-PERFORM.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String out = X.run(dir, "com.veltera.gui.server.WindowJobsTest$LicensedPcc", "GRID2.cbl");
		assertTrue(new File(dir, "GRID2.class").exists(), out);
		out = X.run(dir, HeadingThenCell.class.getName(), "GRID2");
		assertTrue(out.contains("KEY=0096 X=002 Y=003"), out);
		assertTrue(!out.contains("PRESSED AGAIN"), out);
	}

	/** Runs GRID2; its user presses the heading, then the cell "7" (again if the first is lost). */
	public static class HeadingThenCell {
		public static void main(final String[] args) throws Exception {
			new AwtControlsTest.User() {
				void act() throws Exception {
					PicobolGrid g = (PicobolGrid) find(c -> c instanceof PicobolGrid);
					int step = g.getRowHeightData() + g.getRowHeightDividers();
					press(g.getJTable(), g.getColumnWidth(0) + 10, step / 2);
					press(g.getJTable(), g.getColumnWidth(0) + 10, 2 * step + step / 2);
					if (window() != null) {
						System.out.println("PRESSED AGAIN");
						press(g.getJTable(), g.getColumnWidth(0) + 10, 2 * step + step / 2);
					}
				}

				/** A press, release and click of the first button at (x, y) of c, sent to c. */
				void press(java.awt.Component c, int x, int y) throws Exception {
					long t = System.currentTimeMillis();
					for (int id : new int[] { java.awt.event.MouseEvent.MOUSE_PRESSED,
							java.awt.event.MouseEvent.MOUSE_RELEASED, java.awt.event.MouseEvent.MOUSE_CLICKED })
						java.awt.EventQueue.invokeAndWait(() -> c.dispatchEvent(new java.awt.event.MouseEvent(c,
								id, t, java.awt.event.InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
								java.awt.event.MouseEvent.BUTTON1)));
					Thread.sleep(3000);
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/** Runs the compiled program args[0] as Isrun does; its user clicks column 2 of row 3. */
	public static class CompiledGrid {
		public static void main(final String[] args) throws Exception {
			new AwtControlsTest.User() {
				void act() throws Exception {
					PicobolGrid g = (PicobolGrid) find(c -> c instanceof PicobolGrid);
					int step = g.getRowHeightData() + g.getRowHeightDividers();
					AwtControlsTest.shot(robot);
					// clicked again while the window stays (a first click on a new display may
					// be lost)
					for (int i = 0; i < 5 && window() != null; i++) {
						click(g.getJTable(), 0, g.getColumnWidth(0) + 10, 2 * step + step / 2);
						Thread.sleep(3000);
					}
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}
}
