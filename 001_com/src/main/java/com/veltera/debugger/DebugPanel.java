package com.veltera.debugger;

import com.veltera.interfaces.debugger.IBreakpoint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The source of the program being debugged: its lines with their numbers, a mark on the lines
 * with a breakpoint and the line the program stopped at highlighted. A double click on a line
 * sets or clears its breakpoint.
 */
public class DebugPanel extends JPanel {
	private static final long serialVersionUID = 123L;

	private final GraphDebugger graphDebug;
	private final DefaultListModel<String> lines = new DefaultListModel<String>();
	private final JList<String> list = new JList<String>(lines);
	/** The listing lines (1 the first) with a breakpoint. */
	private final Set<Integer> breakpoints = new HashSet<Integer>();
	private TextFile file;
	/** The listing line (1 the first) where the program stopped, -1 none. */
	private int currentLine = -1;

	/** The mark of a line with a breakpoint: a red dot. */
	private static final Icon BREAKPOINT = new Icon() {
		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(Color.red);
			g.fillOval(x + 1, y + 1, 10, 10);
		}

		public int getIconWidth() {
			return 12;
		}

		public int getIconHeight() {
			return 12;
		}
	};

	private static final Icon NO_BREAKPOINT = new Icon() {
		public void paintIcon(Component c, Graphics g, int x, int y) {
		}

		public int getIconWidth() {
			return 12;
		}

		public int getIconHeight() {
			return 12;
		}
	};

	public DebugPanel(GraphDebugger graphDebug) {
		super(new BorderLayout());
		this.graphDebug = graphDebug;
		list.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 123L;

			public Component getListCellRendererComponent(JList<?> l, Object value, int index,
					boolean selected, boolean focus) {
				int n = index + 1;
				CobolRef ref = file.toCobolLine(index);
				String text = String.format("%5d%s %s", ref != null ? ref.lineNo() : n, n == currentLine ? "=>" : "  ", value);
				JLabel c = (JLabel) super.getListCellRendererComponent(l, text, index, selected, focus);
				c.setIcon(breakpoints.contains(n) ? BREAKPOINT : NO_BREAKPOINT);
				if (n == currentLine && !selected) {
					c.setBackground(Color.yellow);
					c.setForeground(Color.black);
				}
				return c;
			}
		});
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int i = list.locationToIndex(e.getPoint());
				CobolRef ref = i >= 0 ? file.getBPArgs(i) : null;
				if (e.getClickCount() == 2 && ref != null && !DebugPanel.this.graphDebug.isProcessing())
					DebugPanel.this.graphDebug.setTextCommand((breakpoints.contains(i + 1) ? "clear " : "break ")
							+ ref.lineNo() + " \"" + ref.filename() + "\"");
			}
		});
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	/** Shows the source of a program (its copy members in it); an empty view when it cannot be read. */
	public void load(TextFile file) {
		this.file = file;
		currentLine = -1;
		lines.clear();
		for (int i = 0; i < file.getNumLines(); i++)
			lines.addElement(file.getLine(i, false));
	}

	public TextFile getFile() {
		return file;
	}

	/** The line the program stopped at, -1 none. */
	public int getCurrentLine() {
		return currentLine;
	}

	public int getLineCount() {
		return lines.size();
	}

	/**
	 * Highlights the line the program stopped at, a line of the file named (the program's source
	 * or a copy member in it), and brings it into view (-1: none).
	 */
	public void setCurrentLine(int line, String fileName) {
		setCurrentLine(line < 0 || file == null ? -1 : file.toListingLine(line, new Filename(fileName), 0) + 1);
	}

	private void setCurrentLine(int line) {
		currentLine = line;
		if (line > 0 && line <= lines.size())
			list.ensureIndexIsVisible(line - 1);
		list.repaint();
	}

	/** Brings a line of the file named into view and selects it (find, list, w@ ...). */
	public void showLine(int line, String fileName) {
		line = file.toListingLine(line, new Filename(fileName), 0) + 1;
		if (line > 0 && line <= lines.size()) {
			list.setSelectedIndex(line - 1);
			list.ensureIndexIsVisible(line - 1);
		}
	}

	/** Marks the lines of the file shown that have a breakpoint. */
	public void setBreakpoints(IBreakpoint[] bps) {
		breakpoints.clear();
		if (bps != null && file != null)
			for (IBreakpoint b : bps)
				if (b.getLine() > 0 && b.getFile() != null) {
					int n = file.toListingLine(b.getLine(), new Filename(b.getFile()), 0);
					if (n >= 0)
						breakpoints.add(n + 1);
				}
		list.repaint();
	}
}
