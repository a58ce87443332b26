package com.veltera.gui.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.testutil.XDisplay;
import com.veltera.gui.client.swing.IsTreeViewModel;
import com.veltera.gui.client.swing.PicobolChoice;
import com.veltera.gui.client.swing.PicobolTreeTableView;
import com.veltera.gui.client.swing.PicobolTreeView;
import com.veltera.gui.client.swing.TreeView;
import com.veltera.gui.client.swing.TreeViewNode;
import com.veltera.gui.client.swing.TreeViewRootNode;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A compiled program's tree view drawn by the Swing client (RemoteTreeView on PicobolTreeView,
 * Xvfb :38): the program adds the nodes (ITEM-TO-ADD under PARENT, the handles numbered 1, 2 ...
 * as the server gives them), the user opens a node and picks a child, and the program's item
 * holds the handle of that child.
 */
class TreeViewJobTest {
	private static final XDisplay X = new XDisplay(":38", 150);

	@BeforeAll
	static void display() throws Exception {
		X.start();
	}

	@AfterAll
	static void stop() throws InterruptedException {
		X.stop();
	}

	@Test
	void pickNode(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "TREE.cbl").toPath(), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. TREE.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 V-TV       PIC 9(4) VALUE 0.",
				"       01 H-TV       HANDLE OF TREE-VIEW.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW TITLE \"Tree\"",
				"                   LINES 16 SIZE 40.",
				"           DISPLAY TREE-VIEW LINE 2 COL 2 SIZE 30 LINES 10",
				"                   VALUE V-TV HANDLE H-TV.",
				"           MODIFY H-TV ITEM-TO-ADD \"Fruit\".",
				"           MODIFY H-TV PARENT 1 ITEM-TO-ADD \"Apple\".",
				"           MODIFY H-TV PARENT 1 ITEM-TO-ADD \"Pear\".",
				"           MODIFY H-TV PARENT 0 ITEM-TO-ADD \"Greens\".",
				"           DISPLAY PUSH-BUTTON \"OK\" LINE 13 COL 2 SIZE 10",
				"                   EXCEPTION-VALUE 100.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KEY=\" KEY-STATUS \" TV=\" V-TV.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String out = X.run(dir, WindowJobsTest.LicensedPcc.class.getName(), "TREE.cbl");
		assertTrue(new File(dir, "TREE.class").exists(), out);
		out = X.run(dir, TreeUser.class.getName(), "TREE");
		assertTrue(out.contains("KEY=0100 TV=0003"), out);
	}

	/**
	 * A tree view of TABLE-VIEW, COLUMN-HEADINGS and SORTABLE-COLUMNS is drawn
	 * as a table with a heading, whose click sorts the nodes ("Apple" before "Pear"); a combo box
	 * of DROP-LIST takes no typing (it keeps its first item), one of none (DROP-DOWN) does.
	 * ITEM -1 ITEM-TEXT titles the heading, ITEM 1 ITEM-TEXT renames "Pear"; a chips
	 * box's ITEM-TEXT is read of the item ITEM chose.
	 */
	@Test
	void styles(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "TSTY.cbl").toPath(), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. TSTY.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 V-TV       PIC 9(4) VALUE 0.",
				"       01 V-CL       PIC X(6) VALUE SPACES.",
				"       01 V-CD       PIC X(6) VALUE SPACES.",
				"       01 H-TV       HANDLE OF TREE-VIEW.",
				"       01 H-CL       HANDLE OF COMBO-BOX.",
				"       01 V-CT       PIC X(6).",
				"       01 H-CB       HANDLE OF CHIPS-BOX.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW TITLE \"Tree\"",
				"                   LINES 16 SIZE 40.",
				"           DISPLAY TREE-VIEW LINE 2 COL 2 SIZE 30 LINES 7 TABLE-VIEW",
				"                   COLUMN-HEADINGS SORTABLE-COLUMNS VALUE V-TV HANDLE H-TV.",
				"           MODIFY H-TV ITEM-TO-ADD \"Pear\".",
				"           MODIFY H-TV ITEM-TO-ADD \"Apple\".",
				"           MODIFY H-TV ITEM = -1 ITEM-TEXT \"Fruit\".",
				"           MODIFY H-TV ITEM 1 ITEM-TEXT \"Quince\".",
				"           DISPLAY COMBO-BOX LINE 10 COL 2 SIZE 10 DROP-LIST VALUE V-CL",
				"                   HANDLE H-CL.",
				"           MODIFY H-CL ITEM-TO-ADD \"Plum\".",
				"           MODIFY H-CL ITEM-TO-ADD \"Fig\".",
				"           DISPLAY COMBO-BOX LINE 10 COL 16 SIZE 10 VALUE V-CD.",
				"           DISPLAY CHIPS-BOX LINE 13 COL 16 SIZE 20 HANDLE H-CB.",
				"           MODIFY H-CB ITEM-TO-ADD \"Beta\".",
				"           MODIFY H-CB ITEM-TO-ADD \"Alpha\".",
				"           MODIFY H-CB ITEM 2.",
				"           INQUIRE H-CB ITEM-TEXT IN V-CT.",
				"           DISPLAY PUSH-BUTTON \"OK\" LINE 13 COL 2 SIZE 10",
				"                   EXCEPTION-VALUE 100.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"TV=\" V-TV \" CL=[\" V-CL \"] CD=[\" V-CD \"] CT=\" V-CT.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String out = X.run(dir, WindowJobsTest.LicensedPcc.class.getName(), "TSTY.cbl");
		assertTrue(new File(dir, "TSTY.class").exists(), out);
		out = X.run(dir, StyleUser.class.getName(), "TSTY");
		assertTrue(out.contains("TV=0002 CL=[Plum  ] CD=[xy    ] CT=Beta  "), out);
		assertTrue(out.contains("HEAD=Fruit ROWS=Apple,Quince"), out);
	}

	/**
	 * Clicks the tree table's heading until "Apple" comes first (prints the heading and the
	 * rows) and picks it, types "xy" into both combo boxes.
	 */
	public static class StyleUser {
		public static void main(final String[] args) throws Exception {
			new WindowJobsTest.User() {
				void act() throws Exception {
					AbstractButton ok;
					DisplayWindow w;
					while ((ok = find(AbstractButton.class, "OK")) == null || !ok.isShowing()
							|| (w = ScrFactory.getGUIEnviroment().getGlobActiveWindow()) == null
							|| !((com.veltera.gui.client.swing.RemoteBaseGUIWindow) w.getPeer()).isAccepting())
						Thread.sleep(100);
					PicobolTreeTableView t = find(PicobolTreeTableView.class, null);
					for (int i = 0; i < 50 && !"Apple".equals(String.valueOf(t.getValueAt(0, 0))); i++) {
						if (i % 5 == 0)
							click(t.getTableHeader(), t.getTableHeader().getHeaderRect(0));
						Thread.sleep(300);
					}
					System.out.println("HEAD=" + t.getTableHeader().getColumnModel().getColumn(0).getHeaderValue()
							+ " ROWS=" + t.getValueAt(0, 0) + "," + t.getValueAt(1, 0));
					for (int i = 0; i < 50 && t.getSelectedRow() != 0; i++) {
						if (i % 5 == 0)
							click(t, t.getCellRect(0, 0, false));
						Thread.sleep(300);
					}
					// each combo box clicked until it has the focus, "xy" typed
					for (java.awt.Component c : find(PicobolChoice.class, null).getParent().getComponents())
						if (c instanceof PicobolChoice) {
							PicobolChoice cb = (PicobolChoice) c;
							for (int i = 0; i < 50 && !cb.isAncestorOf(focus()) && cb != focus(); i++) {
								if (i % 5 == 0)
									click(cb, new Rectangle(0, 0, cb.getWidth() / 2, cb.getHeight()));
								Thread.sleep(300);
							}
							type("xy");
						}
					SwingControlsTest.shot(robot);
					final AbstractButton fok = ok;
					SwingUtilities.invokeAndWait(() -> fok.doClick());
				}

				java.awt.Component focus() {
					return java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}

	/**
	 * The search bar's filter: only the matches and the nodes that hold one are shown (case
	 * ignored), and a node removed while the filter hides others is the node asked for.
	 */
	@Test
	void filter() {
		TreeViewRootNode root = new TreeViewRootNode();
		TreeViewNode fruit = new TreeViewNode(1, new String[] {"Fruit"});
		TreeViewNode apple = new TreeViewNode(2, new String[] {"Apple"});
		TreeViewNode pear = new TreeViewNode(3, new String[] {"Pear"});
		root.add(fruit);
		fruit.add(apple);
		fruit.add(pear);
		root.add(new TreeViewNode(4, new String[] {"Greens"}));
		root.setFilterString("PEA");
		root.setFilterItems(true);
		assertEquals(1, root.getChildCount());
		assertEquals(pear, fruit.getChildAt(0));
		assertEquals(2, fruit.getChildCount(false));
		fruit.remove(pear);
		assertEquals(apple, fruit.children(false).nextElement());
		assertEquals(0, root.getChildCount());
	}

	/** A node is removed while the filter hides every child of its parent. */
	@Test
	void removeWhileAllHidden() {
		TreeViewRootNode root = new TreeViewRootNode();
		TreeViewNode fruit = new TreeViewNode(1, new String[] {"Fruit"});
		TreeViewNode apple = new TreeViewNode(2, new String[] {"Apple"});
		root.add(fruit);
		fruit.add(apple);
		root.setFilterString("fru");
		root.setFilterItems(true);
		assertEquals(0, fruit.getChildCount());
		fruit.remove(apple);
		assertEquals(0, fruit.getChildCount(false));
	}

	/** Taking the last node out of a multiple selection leaves none selected. */
	@Test
	void lastSelectedNodeTakenOut() {
		TreeViewRootNode root = new TreeViewRootNode();
		TreeViewNode apple = new TreeViewNode(1, new String[] {"Apple"});
		root.add(apple);
		TreeView tv = new TreeView(new IsTreeViewModel(root), null);
		tv.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		TreePath p = new TreePath(new Object[] {root, apple});
		tv.setSelectionPaths(new TreePath[] {p});
		tv.removeSelectionPath(p);
		assertEquals(null, tv.getSelectionPaths());
	}

	/** Runs the compiled program as Isrun does; its user opens "Fruit" and picks "Pear". */
	public static class TreeUser {
		public static void main(final String[] args) throws Exception {
			new WindowJobsTest.User() {
				void act() throws Exception {
					AbstractButton ok = shown(AbstractButton.class, "OK");
					PicobolTreeView tv = find(PicobolTreeView.class, null);
					// "Fruit" opened: its two children shown as rows 1 and 2
					for (int i = 0; i < 50 && tv.getRowCount() < 3; i++) {
						if (i % 10 == 0) {
							at(tv, 0);
							key(KeyEvent.VK_RIGHT);
						}
						Thread.sleep(300);
					}
					// "Pear" chosen: clicked again until it is the selected row
					for (int i = 0; i < 20 && tv.getLeadSelectionRow() != 2; i++) {
						at(tv, 2);
						Thread.sleep(300);
					}
					SwingControlsTest.shot(robot);
					final AbstractButton fok = ok;
					SwingUtilities.invokeAndWait(() -> fok.doClick());
				}

				/** Clicks the text of the row. */
				void at(PicobolTreeView tv, int row) throws Exception {
					final Rectangle[] r = new Rectangle[1];
					SwingUtilities.invokeAndWait(() -> r[0] = tv.getRowBounds(row));
					click(tv, r[0]);
				}
			}.start();
			com.syvovex.invoke.Isrun.main(new String[] { args[0] });
		}
	}
}
