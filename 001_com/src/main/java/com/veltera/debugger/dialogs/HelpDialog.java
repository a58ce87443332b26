/*
 * Shows a non-modal help window with a tree of debugger command names on the left and an HTML page
 * on the right. The static commands table feeds the tree, and each leaf holds a Command whose help
 * page is loaded as a class resource when the leaf is selected. Clicking a link in a page whose
 * URL ends in "m0" or "b0" selects that command's leaf, which loads its page through the same
 * selection listener. selectCommand lets callers open a page by command name.
 */
package com.veltera.debugger.dialogs;

import com.veltera.debugger.GraphUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SpringLayout;
import javax.swing.event.HyperlinkEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class HelpDialog extends DebugFrame {

	private static final long serialVersionUID = 123L;

	/**
	 * Pairs a command name with its help page file; toString supplies the text shown for the tree
	 * leaf.
	 */
	private static class Command implements Comparable {
		private String name;
		private String helpPage;

		Command(String name, String helpPage) {
			this.name = name;
			this.helpPage = helpPage;
		}
		public String toString() {
			return name;
		}
		/**
		 * Orders commands by name ignoring case, so "Break" and "break" compare equal; any other
		 * argument type throws ClassCastException.
		 */
		public int compareTo(Object o) {
			if (o instanceof Command)
				return name.compareToIgnoreCase(((Command) o).name);
			else
				throw new ClassCastException();
		}
	}

	/**
	 * Each entry becomes one tree leaf in this exact order, and selectCommand relies on leaf index
	 * matching array index. Page names usually equal the command name, but "pause" uses
	 * "suspend.html".
	 */
	private static Command[] commands = {
		new Command("b0", "b0.html"),
		new Command("break", "break.html"),
		new Command("clear", "clear.html"),
		new Command("continue", "continue.html"),
		new Command("directory", "directory.html"),
		new Command("display", "display.html"),
		new Command("down", "down.html"),
		new Command("env", "env.html"),
		new Command("exit", "exit.html"),
		new Command("f", "f.html"),
		new Command("fb", "fb.html"),
		new Command("ff", "ff.html"),
		new Command("ft", "ft.html"),
		new Command("gc", "gc.html"),
		new Command("help", "help.html"),
		new Command("infostack", "infostack.html"),
		new Command("jump", "jump.html"),
		new Command("length", "length.html"),
		new Command("let", "let.html"),
		new Command("line", "line.html"),
		new Command("list", "list.html"),
		new Command("m0", "m0.html"),
		new Command("memory", "memory.html"),
		new Command("monitor", "monitor.html"),
		new Command("next", "next.html"),
		new Command("offset", "offset.html"),
		new Command("outpar", "outpar.html"),
		new Command("outprog", "outprog.html"),
		new Command("pause", "suspend.html"),
		new Command("prog", "prog.html"),
		new Command("quit", "quit.html"),
		new Command("readsession", "readsession.html"),
		new Command("restart", "restart.html"),
		new Command("run", "run.html"),
		new Command("step", "step.html"),
		new Command("stoff", "stoff.html"),
		new Command("ston", "ston.html"),
		new Command("thread", "thread.html"),
		new Command("to", "to.html"),
		new Command("troff", "troff.html"),
		new Command("tron", "tron.html"),
		new Command("unmonitor", "unmonitor.html"),
		new Command("up", "up.html"),
		new Command("w0", "w0.html"),
		new Command("w@", "w@.html"),
		new Command("wb", "wb.html"),
		new Command("writesession", "writesession.html"),
		new Command("wt", "wt.html"),
	};

	private JEditorPane textArea;
	private JTree helpTree;
	private JButton close;

	/**
	 * Kept so the hyperlink listener can select these two leaves directly without searching the
	 * tree.
	 */
	private DefaultMutableTreeNode b0;
	private DefaultMutableTreeNode m0;

	public HelpDialog(JFrame parent,
			 String title) {
		super(parent, title);

		setSize(800, 700);
		getContentPane().setLayout(new BorderLayout());

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		// The root's empty label is never shown because the root is hidden, so the commands appear
		// as top-level rows with their own handles.
		DefaultMutableTreeNode treeRoot = new DefaultMutableTreeNode("");
		DefaultTreeModel treeModel = new DefaultTreeModel(treeRoot);
		helpTree = new JTree(treeModel);
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		renderer.setFont(new Font("sansserif", Font.BOLD, 12));
		helpTree.setCellRenderer(renderer);
		helpTree.setRootVisible(false);
		helpTree.setShowsRootHandles(true);
		helpTree.setScrollsOnExpand(true);
		helpTree.setExpandsSelectedPaths(true);

		for (int i = 0; i < commands.length; i++) {
			DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(commands[i]);
			treeRoot.add(leaf);
			// Only the "b0" and "m0" entries are remembered; all others are reached through the
			// tree or selectCommand.
			if (commands[i].name.equals("b0"))
				b0 = leaf;
			else if (commands[i].name.equals("m0"))
				m0 = leaf;
		}

		JPanel p = new JPanel(new BorderLayout());
		JLabel label = new JLabel("Debug commands");
		label.setOpaque(true);
		label.setBackground(Color.white);
		label.setPreferredSize(new Dimension(0, 30));
		label.setHorizontalAlignment(JLabel.CENTER);
		p.add(label, BorderLayout.NORTH);
		p.add(new JScrollPane(helpTree), BorderLayout.CENTER);
		splitPane.setLeftComponent(p);

		textArea = new JEditorPane();
		textArea.setEditable(false);
		textArea.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(textArea));
		// Only ACTIVATED events act, so hovering over a link does nothing. The check uses the end
		// of the full URL, so a link like ".../m0" selects the m0 leaf, and other links are
		// ignored.
		textArea.addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				String desc = e.getURL().toString();
				if (desc.endsWith("m0"))
					helpTree.setSelectionPath(new TreePath(m0.getPath()));
				else if (desc.endsWith("b0"))
					helpTree.setSelectionPath(new TreePath(b0.getPath()));
			}
		});
		textArea.setContentType("text/html");

		helpTree.addTreeSelectionListener(
			e -> {
				// Nodes hold Command objects for every leaf, but the instanceof check below also
				// guards against the root, whose user object is a String.
				DefaultMutableTreeNode nd = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
				helpTree.scrollPathToVisible(e.getPath());
				Object obj = nd.getUserObject();
				try {
					if (obj instanceof Command) {
						String url = ((Command) obj).helpPage;
						// getResource resolves the name relative to this class's package, so the
						// HTML files must sit beside HelpDialog on the classpath; if the resource
						// is missing or loading fails, the exception is swallowed and the pane
						// keeps its current content.
						textArea.setPage(HelpDialog.class.getResource(url));
					}
				} catch (Exception ex) {
				}
		});
		
		splitPane.setRightComponent(new JScrollPane(textArea));
		splitPane.setDividerLocation(200);
		splitPane.setDividerSize(5);

		close = new JButton("Close");
		close.setMnemonic('c');
		close.addActionListener(e -> closeFrame());
		
		JPanel pp1 = new JPanel(new GridLayout(1, 0));
		pp1.add(splitPane);

		SpringLayout sl = new SpringLayout();
		JPanel closePanel = new JPanel(sl);
		closePanel.add(close);

		// Pins the button 10 px from the panel's right and top edges, and the panel's bottom 10 px
		// below the button, which gives the panel a height.
		sl.putConstraint(SpringLayout.EAST, close, -10, SpringLayout.EAST, closePanel);
		sl.putConstraint(SpringLayout.NORTH, close, 10, SpringLayout.NORTH, closePanel);
		sl.putConstraint(SpringLayout.SOUTH, closePanel, 10, SpringLayout.SOUTH, close);
		
		getContentPane().add(pp1, BorderLayout.CENTER);
		getContentPane().add(closePanel, BorderLayout.SOUTH);

		// Reload tells the tree that all children were added to the root after the model was
		// built.
		treeModel.reload();
		setDefaultButton(close);
	}

	/**
	 * Matches names ignoring case and selects the first hit, which triggers the selection listener
	 * and loads the page; an unknown name leaves the selection unchanged.
	 */
	public void selectCommand(String command) {
		for (int i = 0; i < commands.length; i++) {
			if (commands[i].name.equalsIgnoreCase(command)) {
				DefaultMutableTreeNode root = (DefaultMutableTreeNode) helpTree.getModel().getRoot();
				// Uses the same index as the commands array, which works because the constructor
				// added the leaves in array order and nothing reorders them.
				DefaultMutableTreeNode leaf = (DefaultMutableTreeNode) root.getChildAt(i);
				helpTree.setSelectionPath(new TreePath(leaf.getPath()));
				break;
			}
		}
	}

}
