package com.veltera.debugger;

import com.veltera.interfaces.debugger.IBreakpoint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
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
	private final Set<Integer> breakpoints = new HashSet<Integer>();
	private File file;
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
				String text = String.format("%5d%s %s", n, n == currentLine ? "=>" : "  ", value);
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
				if (e.getClickCount() == 2 && i >= 0 && !DebugPanel.this.graphDebug.isProcessing())
					DebugPanel.this.graphDebug.setTextCommand(
							(breakpoints.contains(i + 1) ? "clear " : "break ") + (i + 1));
			}
		});
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	/** Shows the source file; an empty view when it cannot be read. */
	public void load(File file) throws IOException {
		this.file = file;
		lines.clear();
		List<String> l = Files.readAllLines(file.toPath(), Charset.defaultCharset());
		for (String s : l)
			lines.addElement(s);
	}

	/** Shows the lines of a source file read where the program runs (another process). */
	public void load(File file, String[] text) {
		this.file = file;
		lines.clear();
		for (String s : text)
			lines.addElement(s);
	}

		public File getFile() {
		return file;
	}

	/** The line the program stopped at, -1 none. */
	public int getCurrentLine() {
		return currentLine;
	}

	public int getLineCount() {
		return lines.size();
	}

	/** Highlights the line the program stopped at and brings it into view (-1: none). */
	public void setCurrentLine(int line) {
		currentLine = line;
		if (line > 0 && line <= lines.size())
			list.ensureIndexIsVisible(line - 1);
		list.repaint();
	}

	/** Brings a line into view and selects it (find, list, w@ ...). */
	public void showLine(int line) {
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
				if (b.getLine() > 0 && b.getFile() != null
						&& new File(b.getFile()).getName().equalsIgnoreCase(file.getName()))
					breakpoints.add(b.getLine());
		list.repaint();
	}
}
