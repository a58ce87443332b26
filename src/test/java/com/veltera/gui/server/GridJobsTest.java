package com.veltera.gui.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.testutil.XDisplay;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Swing grid's own features through a compiled program run as Isrun runs it on its own X
 * display (Xvfb :39): headings with a span, a cell colour, the cell the user selects.
 */
class GridJobsTest {

	private static final XDisplay X = new XDisplay(":39", 120);

	@BeforeAll
	static void display() throws Exception {
		X.start();
	}

	@AfterAll
	static void stop() throws InterruptedException {
		X.stop();
	}

	/**
	 * A grid with a heading row ("Qty" spanning two columns), two rows and a cell in
	 * grey on red (CELL-COLOR); the user selects a cell and presses OK, the program reads the
	 * cell back by CURSOR-X, CURSOR-Y and CELL-DATA. A cell past the last row, given data, reads
	 * blank.
	 */
	@Test
	void gridCells(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "GRD.cbl").toPath(), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. GRD.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 H-GR  USAGE HANDLE.",
				"       01 CX    PIC 9(3).",
				"       01 CY    PIC 9(3).",
				"       01 CELLV PIC X(10).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 20 SIZE 60.",
				"           DISPLAY GRID LINE 2 COL 2 SIZE 45 LINES 8 HANDLE H-GR",
				"               NUM-COL-HEADINGS 1.",
				"           MODIFY H-GR DATA-COLUMNS \"(1, 11, 21)\".",
				"           MODIFY H-GR RECORD-TO-ADD \"Name      Qty       Price\".",
				"           MODIFY H-GR RECORD-TO-ADD \"apple     3         1.20\".",
				"           MODIFY H-GR RECORD-TO-ADD \"pear      5         0.80\".",
				"           MODIFY H-GR X 2 Y 1 CELL-COLUMNS-SPAN 2.",
				"           MODIFY H-GR X 2 Y 2 CELL-COLOR 168.",
				"           DISPLAY PUSH-BUTTON \"OK\" LINE 12 COL 2 SIZE 8",
				"               EXCEPTION-VALUE 100.",
				"           ACCEPT OMITTED.",
				"           INQUIRE H-GR CURSOR-X IN CX CURSOR-Y IN CY.",
				"           MODIFY H-GR X CX Y CY.",
				"           INQUIRE H-GR CELL-DATA IN CELLV.",
				"           DISPLAY \"X=\" CX \" Y=\" CY \" CELL=\" CELLV.",
				"           MODIFY H-GR X 2 Y 9 CELL-DATA \"99\".",
				"           INQUIRE H-GR X 2 Y 9 CELL-DATA IN CELLV.",
				"           DISPLAY \"PAST=[\" CELLV \"]\".",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String out = X.run(dir, WindowJobsTest.LicensedPcc.class.getName(), "GRD.cbl");
		assertTrue(new File(dir, "GRD.class").exists(), out);
		out = X.run(dir, GridUser.class.getName(), "GRD");
		assertTrue(out.contains("COLOR=192,192,192 on 128,0,0"), out);
		assertTrue(out.contains("X=003 Y=003 CELL=0.80      "), out);
		assertTrue(out.contains("PAST=[          ]"), out);
	}

	/**
	 * A grid of COLUMN-HEADINGS and SORTABLE-COLUMNS (its first record the
	 * headings); the user clicks the heading "Name", and the program reads the names back, by
	 * CELL-DATA, in the order sorted.
	 */
	@Test
	void sortableColumns(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "GSORT.cbl").toPath(), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. GSORT.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 H-GR  USAGE HANDLE.",
				"       01 NAMES.",
				"          05 NAMEV PIC X(6) OCCURS 3.",
				"       01 I     PIC 9.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 20 SIZE 60.",
				"           DISPLAY GRID LINE 2 COL 2 SIZE 45 LINES 8 HANDLE H-GR",
				"               COLUMN-HEADINGS SORTABLE-COLUMNS.",
				"           MODIFY H-GR DATA-COLUMNS \"(1, 11)\".",
				"           MODIFY H-GR RECORD-TO-ADD \"Name      Qty\".",
				"           MODIFY H-GR RECORD-TO-ADD \"pear      5\".",
				"           MODIFY H-GR RECORD-TO-ADD \"apple     3\".",
				"           MODIFY H-GR RECORD-TO-ADD \"fig       9\".",
				"           DISPLAY PUSH-BUTTON \"OK\" LINE 12 COL 2 SIZE 8",
				"               EXCEPTION-VALUE 100.",
				"           ACCEPT OMITTED.",
				"           PERFORM VARYING I FROM 2 BY 1 UNTIL I > 4",
				"               MODIFY H-GR X 1 Y I",
				"               INQUIRE H-GR CELL-DATA IN NAMEV(I - 1)",
				"           END-PERFORM.",
				"           DISPLAY \"NAMES=\" NAMES.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String out = X.run(dir, WindowJobsTest.LicensedPcc.class.getName(), "GSORT.cbl");
		assertTrue(new File(dir, "GSORT.class").exists(), out);
		out = X.run(dir, SortUser.class.getName(), "GSORT");
		assertTrue(out.contains("NAMES=apple fig   pear  "), out);
	}

	/** Clicks the heading "Name" (again, until the rows are sorted) and presses OK. */
	public static class SortUser {
		public static void main(String[] args) throws Exception {
			new WindowJobsTest.User() {
				void act() throws Exception {
					JTable t;
					while ((t = find(JTable.class, null)) == null || !t.isShowing()
							|| t.getRowCount() < 3)
						Thread.sleep(100);
					javax.swing.table.JTableHeader h = t.getTableHeader();
					for (int i = 0; i < 50 && !"apple".equals(String.valueOf(t.getValueAt(0, 0))); i++) {
						if (i % 5 == 0) {
							Point l = h.getLocationOnScreen();
							Rectangle r = h.getHeaderRect(0);
							robot.mouseMove(l.x + r.x + r.width / 2, l.y + r.y + r.height / 2);
							robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
							robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
							robot.waitForIdle();
						}
						Thread.sleep(300);
					}
					AbstractButton ok = find(AbstractButton.class, "OK");
					SwingUtilities.invokeAndWait(() -> ok.doClick());
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/** Reads the colours of the coloured cell, selects the cell "0.80" and presses OK. */
	public static class GridUser {
		public static void main(String[] args) throws Exception {
			new WindowJobsTest.User() {
				void act() throws Exception {
					DisplayWindow w;
					while ((w = ScrFactory.getGUIEnviroment().getGlobActiveWindow()) == null
							|| !((com.veltera.gui.client.swing.RemoteBaseGUIWindow) w.getPeer()).isAccepting())
						Thread.sleep(100);
					robot.waitForIdle();
					Thread.sleep(300);
					resyncPlace();
					JTable t = find(JTable.class, null);
					Point[] p = new Point[3];
					// the window may still be moved into its place: until the table stays put
					while (p[2] == null || !p[2].equals(p[0])) {
						p[2] = p[0];
						Thread.sleep(300);
						SwingUtilities.invokeAndWait(() -> {
							Point l = t.getLocationOnScreen();
							Rectangle c = t.getCellRect(0, 1, false);
							p[0] = new Point(l.x + c.x + c.width - 3, l.y + c.y + c.height / 2);
							Rectangle s = t.getCellRect(1, 2, false);
							p[1] = new Point(l.x + s.x + 5, l.y + s.y + s.height / 2);
						});
					}
					// on a loaded machine the window may not be painted yet (black)
					Color back = robot.getPixelColor(p[0].x, p[0].y);
					for (int i = 0; i < 50 && back.equals(Color.BLACK); i++) {
						Thread.sleep(200);
						back = robot.getPixelColor(p[0].x, p[0].y);
					}
					Color[] fore = new Color[1];
					// the label the renderer draws the cell's text on, in its panels
					SwingUtilities.invokeAndWait(() -> fore[0] = ((java.awt.Container) t
							.prepareRenderer(t.getCellRenderer(0, 1), 0, 1).getComponentAt(1, 1))
							.getComponentAt(1, 1).getForeground());
					System.out.println("COLOR=" + fore[0].getRed() + "," + fore[0].getGreen() + ","
							+ fore[0].getBlue() + " on " + back.getRed() + "," + back.getGreen() + ","
							+ back.getBlue());
					// a first click on a new display can be lost: again until the cell is selected
					for (int i = 0; i < 10 && t.getSelectedRow() < 0; i++) {
						robot.mouseMove(p[1].x, p[1].y);
						robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
						robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
						robot.waitForIdle();
						Thread.sleep(300);
					}
					if (System.getProperty("grid.shot") != null)
						javax.imageio.ImageIO.write(robot.createScreenCapture(
								new Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize())),
								"png", new File(System.getProperty("grid.shot")));
					AbstractButton ok = find(AbstractButton.class, "OK");
					SwingUtilities.invokeAndWait(() -> ok.doClick());
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}
}
