package com.veltera.debugger;

import com.veltera.debugger.dialogs.treetable.model.BreakpointModel;
import com.veltera.debugger.dialogs.treetable.model.MonitorModel;
import com.veltera.debugger.dialogs.treetable.model.ThreadModel;
import com.veltera.debugger.dialogs.treetable.model.VectorModel;
import com.veltera.gui.client.swing.treetable.JTreeTable;
import com.veltera.gui.client.swing.treetable.TreeTableCellRenderer;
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
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.text.JTextComponent;

/**
 * The source of the program being debugged: its lines with their numbers, a mark on the lines
 * with a breakpoint and the line the program stopped at highlighted. A double click on a line
 * sets or clears its breakpoint.
 */
public class DebugPanel extends JPanel {
	private static final long serialVersionUID = 123L;

	private final GraphDebugger graphDebug;
	private final DefaultListModel<String> lines = new DefaultListModel<String>();
	private final JList<String> list = new JList<String>(lines) {
		private static final long serialVersionUID = 123L;

		public String getToolTipText(MouseEvent e) {
			return hint(e);
		}

		public javax.swing.JToolTip createToolTip() {
			javax.swing.JToolTip t = super.createToolTip();
			if (tipFont != null)
				t.setFont(tipFont);
			if (tipBackground != null)
				t.setBackground(tipBackground);
			if (tipForeground != null)
				t.setForeground(tipForeground);
			return t;
		}
	};
	/** The listing lines (1 the first) with a breakpoint. */
	private final Set<Integer> breakpoints = new HashSet<Integer>();
	private TextFile file;
	/** The listing line (1 the first) where the program stopped, -1 none. */
	private int currentLine = -1;
	/** The lists beside the source: breakpoints, monitors, paragraph stack, commands, threads, data. */
	private final DefaultListModel<String> ps = new DefaultListModel<String>(), ch = new DefaultListModel<String>(),
			dt = new DefaultListModel<String>();
	private final JList<String> psList = new JList<String>(ps), chList = new JList<String>(ch),
			dtList = new JList<String>(dt);
	private final BreakpointModel bpl;
	private final MonitorModel ml;
	private final ThreadModel tl;
	private final JTreeTable bpList, mList, tList;
	// the colours of the source view, as the settings dialog sets them
	private Color sourceForeground = Color.black, highBackground = Color.yellow, highForeground = Color.black,
			commentForeground = new Color(0, 128, 0), keywordForeground = new Color(0, 0, 160),
			stringForeground = new Color(160, 0, 160), numberForeground = new Color(160, 80, 0),
			statementForeground = new Color(0, 0, 255), levelNumberForeground = new Color(128, 0, 0),
			figurativeConstantForeground = new Color(0, 128, 128), lnForeground = Color.gray, lnBackground,
			currLineBackground = Color.yellow, bpColBackground, breakpointBackground, selectedBackground;
	private Color[] copyBackgrounds = new Color[0];
	private Font tipFont;
	private Color tipBackground, tipForeground;
	/** Milliseconds the mouse rests on a data item before its value is shown (0 not shown). */
	private int variableHintDelay = 750;
	private int variableHandMouseDelay;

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
				JLabel c = (JLabel) super.getListCellRendererComponent(l, "", index, selected, focus);
				c.setText("<html><pre style='margin:0'>" + html(String.format("%5d%s", ref != null ? ref.lineNo() : n,
						n == currentLine ? "=>" : "  "), lnForeground) + " " + colour((String) value, n == currentLine)
						+ "</pre></html>");
				c.setIcon(breakpoints.contains(n) ? BREAKPOINT : NO_BREAKPOINT);
				if (n == currentLine && !selected)
					c.setBackground(currLineBackground);
				else if (selected && selectedBackground != null)
					c.setBackground(selectedBackground);
				else if (breakpoints.contains(n) && breakpointBackground != null)
					c.setBackground(breakpointBackground);
				else if (!selected && ref != null && ref.getFileIndex() > 0 && copyBackgrounds.length > 0)
					c.setBackground(copyBackgrounds[Math.min(ref.getCopyDeep(), copyBackgrounds.length) - 1 + (ref.getCopyDeep() == 0 ? 1 : 0)]);
				return c;
			}
		});
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				String c = lineCommand(list.locationToIndex(e.getPoint()), false);
				if (e.getClickCount() == 2 && c != null && !DebugPanel.this.graphDebug.isProcessing())
					DebugPanel.this.graphDebug.setTextCommand(c);
			}
		});
		list.setToolTipText("");
		bpList = table(bpl = new BreakpointModel(graphDebug));
		mList = table(ml = new MonitorModel(graphDebug));
		tList = table(tl = new ThreadModel(graphDebug));
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Breakpoints", new JScrollPane(bpList));
		tabs.addTab("Monitors", new JScrollPane(mList));
		tabs.addTab("Paragraph stack", new JScrollPane(psList));
		tabs.addTab("Commands", new JScrollPane(chList));
		tabs.addTab("Threads", new JScrollPane(tList));
		tabs.addTab("Data", new JScrollPane(dtList));
		chList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && chList.getSelectedValue() != null
						&& !DebugPanel.this.graphDebug.isProcessing())
					DebugPanel.this.graphDebug.setTextCommand(chList.getSelectedValue());
			}
		});
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(list) {
			private static final long serialVersionUID = 123L;
		}, tabs);
		split.setResizeWeight(0.75);
		add(split, BorderLayout.CENTER);
	}

	/** A table of the lists beside the source: a check box column, then the texts. */
	private static JTreeTable table(VectorModel model) {
		JTreeTable t = new JTreeTable(new TreeTableCellRenderer(model, null), model);
		t.setRootVisible(false);
		t.getColumnModel().getColumn(0).setMaxWidth(24);
		return t;
	}

	/** The rows of a table after its items changed. */
	private static void items(JTreeTable t, VectorModel model, Object[] items) {
		model.setItems(items);
		model.fireTreeStructureChanged(model, new Object[] { model.getRoot() }, null, null);
		((javax.swing.table.AbstractTableModel) t.getModel()).fireTableDataChanged();
	}

	/**
	 * The value of the data item under the mouse, when the program is stopped and the hint is on
	 * (variableHintDelay).
	 */
	private String hint(MouseEvent e) {
		int i = list.locationToIndex(e.getPoint());
		if (variableHintDelay <= 0 || i < 0 || file == null || graphDebug.isProcessing())
			return null;
		String text = file.getLine(i, false);
		java.awt.FontMetrics fm = list.getFontMetrics(list.getFont());
		int x = e.getX() - list.getCellBounds(i, i).x - 12 - fm.stringWidth(String.format("%5d   ", 0));
		int col = 0;
		while (col < text.length() && fm.stringWidth(text.substring(0, col + 1)) < x)
			col++;
		int a = col, b = col;
		while (a > 0 && isNameChar(text.charAt(a - 1)))
			a--;
		while (b < text.length() && isNameChar(text.charAt(b)))
			b++;
		if (a >= b || !Character.isLetter(text.charAt(a)))
			return null;
		DebugResponse r = graphDebug.getInvoker().processCommand("display " + text.substring(a, b));
		return r.isErrorCode() ? null : r.getMessage();
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '-' || c == '_';
	}

	private static final java.util.Set<String> STATEMENTS = new java.util.HashSet<String>(java.util.Arrays.asList(
			"ACCEPT", "ADD", "CALL", "CANCEL", "CLOSE", "COMPUTE", "CONTINUE", "DELETE", "DISPLAY", "DIVIDE",
			"EVALUATE", "EXIT", "GO", "GOBACK", "IF", "INITIALIZE", "INSPECT", "MOVE", "MULTIPLY", "OPEN",
			"PERFORM", "READ", "RELEASE", "RETURN", "REWRITE", "SEARCH", "SET", "SORT", "START", "STOP", "STRING",
			"SUBTRACT", "UNSTRING", "WRITE", "COPY", "CHAIN", "INVOKE", "MERGE", "ELSE", "WHEN", "END-IF",
			"END-PERFORM", "END-EVALUATE"));
	private static final java.util.Set<String> FIGURATIVE = new java.util.HashSet<String>(java.util.Arrays.asList(
			"ZERO", "ZEROS", "ZEROES", "SPACE", "SPACES", "HIGH-VALUE", "HIGH-VALUES", "LOW-VALUE", "LOW-VALUES",
			"QUOTE", "QUOTES", "NULL", "NULLS", "ALL"));
	private static final java.util.Set<String> KEYWORDS = new java.util.HashSet<String>(java.util.Arrays.asList(
			"IDENTIFICATION", "ENVIRONMENT", "DATA", "PROCEDURE", "DIVISION", "SECTION", "PROGRAM-ID",
			"WORKING-STORAGE", "LINKAGE", "FILE", "LOCAL-STORAGE", "PIC", "PICTURE", "VALUE", "VALUES", "OCCURS",
			"REDEFINES", "USAGE", "COMP", "COMP-3", "BINARY", "TO", "FROM", "BY", "GIVING", "USING", "OF", "IN",
			"TIMES", "UNTIL", "VARYING", "THRU", "THROUGH", "RUN", "UPON", "INTO", "WITH", "AND", "OR", "NOT",
			"THEN", "IS", "EQUAL", "GREATER", "LESS", "THAN", "INDEXED", "FD", "SELECT", "ASSIGN"));

	/** A source line in the colours of its words: comments, literals, level numbers, statements. */
	private String colour(String line, boolean current) {
		Color fg = current ? highForeground : sourceForeground;
		if (line.length() > 6 && (line.charAt(6) == '*' || line.charAt(6) == '/') || line.trim().startsWith("*>"))
			return html(line, commentForeground);
		StringBuilder b = new StringBuilder();
		int i = 0;
		boolean first = true;
		while (i < line.length()) {
			char c = line.charAt(i);
			int j = i + 1;
			Color col = fg;
			if (c == '"' || c == '\'') {
				while (j < line.length() && line.charAt(j) != c)
					j++;
				j = Math.min(j + 1, line.length());
				col = stringForeground;
			} else if (isNameChar(c)) {
				while (j < line.length() && isNameChar(line.charAt(j)))
					j++;
				String w = line.substring(i, j).toUpperCase();
				if (w.chars().allMatch(Character::isDigit))
					col = first && w.length() <= 2 ? levelNumberForeground : numberForeground;
				else if (STATEMENTS.contains(w))
					col = statementForeground;
				else if (FIGURATIVE.contains(w))
					col = figurativeConstantForeground;
				else if (KEYWORDS.contains(w))
					col = keywordForeground;
				first = false;
			}
			b.append(html(line.substring(i, j), col));
			i = j;
		}
		return b.toString();
	}

	private static String html(String s, Color c) {
		s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return c == null || s.trim().length() == 0 ? s
				: String.format("<font color='#%06x'>%s</font>", c.getRGB() & 0xFFFFFF, s);
	}

	/**
	 * The command on the row i of the listing (-1: the row selected): to its line (to), else clear
	 * its breakpoint or set one; null when there is no row.
	 */
	String lineCommand(int i, boolean to) {
		if (i < 0)
			i = list.getSelectedIndex();
		CobolRef ref = i >= 0 && file != null ? file.getBPArgs(i) : null;
		if (ref == null)
			return null;
		return to ? "to " + ref.lineNo()
				: (breakpoints.contains(i + 1) ? "clear " : "break ") + ref.lineNo() + " \"" + ref.filename() + "\"";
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

	/** The lists beside the source after an answer: breakpoints, monitors, the stack, the commands. */
	void showLists(DebugResponse r, String command) {
		items(bpList, bpl, r.getBreakpoints());
		if (r.getMonitors() != null || r.getLastCmd() == DebuggerConstants.CLEAR_MONITOR_COMMAND)
			items(mList, ml, r.getMonitors());
		ps.clear();
		if (r.getParStack() != null)
			for (com.veltera.interfaces.debugger.IParagraphObject p : r.getParStack())
				ps.add(0, p.getProgName() + " " + p.getName() + " line " + p.getLine() + " " + p.getFile());
		if (command != null && command.trim().length() > 0 && (ch.isEmpty() || !ch.lastElement().equals(command)))
			ch.addElement(command);
		tl.setCurrThread(r.getCurrentThread() != null ? ((ThreadObject) r.getCurrentThread()).getName() : "");
		items(tList, tl, r.getThreads());
		if (r.getVarName() != null)
			dt.addElement(r.getVarName() + " = " + r.getVarValue());
	}

	/** The source is drawn again (after its format changed). */
	public void repaintSource() {
		if (file != null)
			load(file);
		list.repaint();
	}

	private static void look(javax.swing.JTable l, Font f, Color bg, Color fg) {
		if (f != null) {
			l.setFont(f);
			l.setRowHeight(l.getFontMetrics(f).getHeight() + 2);
		}
		if (bg != null)
			l.setBackground(bg);
		if (fg != null)
			l.setForeground(fg);
	}

	private static void look(JList<?> l, Font f, Color bg, Color fg) {
		if (f != null)
			l.setFont(f);
		if (bg != null)
			l.setBackground(bg);
		if (fg != null)
			l.setForeground(fg);
	}

	private static void look(JTextComponent t, Font f, Color bg, Color fg) {
		if (f != null)
			t.setFont(f);
		if (bg != null)
			t.setBackground(bg);
		if (fg != null)
			t.setForeground(fg);
	}

	public void setSourceFont(Font f) {
		look(list, f, null, null);
	}

	public void setSourceBackground(Color c) {
		look(list, null, c, null);
	}

	public void setSourceForeground(Color c) {
		sourceForeground = c;
		list.repaint();
	}

	public void setHighBackground(Color c) {
		highBackground = c;
		list.setSelectionBackground(c);
	}

	public void setHighForeground(Color c) {
		highForeground = c;
		list.setSelectionForeground(c);
	}

	public void setSelectedBackground(Color c) {
		selectedBackground = c;
		list.repaint();
	}

	public void setCommentForeground(Color c) {
		commentForeground = c;
		list.repaint();
	}

	public void setKeywordForeground(Color c) {
		keywordForeground = c;
		list.repaint();
	}

	public void setStringForeground(Color c) {
		stringForeground = c;
		list.repaint();
	}

	public void setNumberForeground(Color c) {
		numberForeground = c;
		list.repaint();
	}

	public void setStatementForeground(Color c) {
		statementForeground = c;
		list.repaint();
	}

	public void setLevelNumberForeground(Color c) {
		levelNumberForeground = c;
		list.repaint();
	}

	public void setFigurativeConstantForeground(Color c) {
		figurativeConstantForeground = c;
		list.repaint();
	}

	public void setLNBackground(Color c) {
		lnBackground = c;
		list.repaint();
	}

	public void setLNForeground(Color c) {
		lnForeground = c;
		list.repaint();
	}

	public void setCurrLineBackground(Color c) {
		currLineBackground = c;
		list.repaint();
	}

	public void setBPColBackground(Color c) {
		bpColBackground = c;
		list.repaint();
	}

	public void setBreakpointBackground(Color c) {
		breakpointBackground = c;
		list.repaint();
	}

	/** The backgrounds of the lines of copy members, by level, as RGB numbers parted by ';'. */
	public void setCopySourcePattern(String pattern) {
		String[] p = pattern.length() == 0 ? new String[0] : pattern.split(";");
		copyBackgrounds = new Color[p.length];
		for (int i = 0; i < p.length; i++)
			copyBackgrounds[i] = new Color(Integer.parseInt(p[i].trim()), true);
		list.repaint();
	}

	public void setTipFont(Font f) {
		tipFont = f;
	}

	public void setTipBackground(Color c) {
		tipBackground = c;
	}

	public void setTipForeground(Color c) {
		tipForeground = c;
	}

	public void setVariableHintDelay(int delay) {
		variableHintDelay = delay;
		if (delay > 0)
			ToolTipManager.sharedInstance().setInitialDelay(delay);
	}

	/** The delay before the mouse pointer turns to a hand over a data item (0 never). */
	public void setVariableHandMouseDelay(int delay) {
		variableHandMouseDelay = delay;
		list.setCursor(java.awt.Cursor.getPredefinedCursor(delay > 0 ? java.awt.Cursor.HAND_CURSOR
				: java.awt.Cursor.DEFAULT_CURSOR));
	}

	public void setPSFont(Font f) {
		look(psList, f, null, null);
	}

	public void setPSBackground(Color c) {
		look(psList, null, c, null);
	}

	public void setPSForeground(Color c) {
		look(psList, null, null, c);
	}

	public void setPSSelBackground(Color c) {
		psList.setSelectionBackground(c);
	}

	public void setPSSelForeground(Color c) {
		psList.setSelectionForeground(c);
	}

	public void setBPLFont(Font f) {
		look(bpList, f, null, null);
	}

	public void setBPLBackground(Color c) {
		look(bpList, null, c, null);
	}

	public void setBPLForeground(Color c) {
		look(bpList, null, null, c);
	}

	public void setBPLSelBackground(Color c) {
		bpList.setSelectionBackground(c);
	}

	public void setBPLSelForeground(Color c) {
		bpList.setSelectionForeground(c);
	}

	public void setMLFont(Font f) {
		look(mList, f, null, null);
	}

	public void setMLBackground(Color c) {
		look(mList, null, c, null);
	}

	public void setMLForeground(Color c) {
		look(mList, null, null, c);
	}

	public void setMLSelBackground(Color c) {
		mList.setSelectionBackground(c);
	}

	public void setMLSelForeground(Color c) {
		mList.setSelectionForeground(c);
	}

	public void setCHFont(Font f) {
		look(chList, f, null, null);
	}

	public void setCHBackground(Color c) {
		look(chList, null, c, null);
	}

	public void setCHForeground(Color c) {
		look(chList, null, null, c);
	}

	public void setCHSelBackground(Color c) {
		chList.setSelectionBackground(c);
	}

	public void setCHSelForeground(Color c) {
		chList.setSelectionForeground(c);
	}

	public void setTLFont(Font f) {
		look(tList, f, null, null);
	}

	public void setTLBackground(Color c) {
		look(tList, null, c, null);
	}

	public void setTLForeground(Color c) {
		look(tList, null, null, c);
	}

	public void setDTFont(Font f) {
		look(dtList, f, null, null);
	}

	public void setDTBackground(Color c) {
		look(dtList, null, c, null);
	}

	public void setDTForeground(Color c) {
		look(dtList, null, null, c);
	}

	public void setDTSelBackground(Color c) {
		dtList.setSelectionBackground(c);
	}

	public void setDTSelForeground(Color c) {
		dtList.setSelectionForeground(c);
	}

	// the debugger's answers (output), the program's console (the same area here) and the prompt

	public void setOutputFont(Font f) {
		look(graphDebug.getOutput(), f, null, null);
	}

	public void setOutputBackground(Color c) {
		look(graphDebug.getOutput(), null, c, null);
	}

	public void setOutputForeground(Color c) {
		look(graphDebug.getOutput(), null, null, c);
	}

	public void setOutputSelBackground(Color c) {
		graphDebug.getOutput().setSelectionColor(c);
	}

	public void setOutputSelForeground(Color c) {
		graphDebug.getOutput().setSelectedTextColor(c);
	}

	/** The colour of the answers that are errors ("- ..."). */
	public void setOutputStdErrForeground(Color c) {
		graphDebug.setErrorForeground(c);
	}

	public void setConsoleFont(Font f) {
		setOutputFont(f);
	}

	public void setConsoleBackground(Color c) {
		setOutputBackground(c);
	}

	public void setConsoleForeground(Color c) {
		setOutputForeground(c);
	}

	public void setConsoleSelBackground(Color c) {
		setOutputSelBackground(c);
	}

	public void setConsoleSelForeground(Color c) {
		setOutputSelForeground(c);
	}

	public void setConsoleStdErrForeground(Color c) {
		setOutputStdErrForeground(c);
	}

	public void setInputFont(Font f) {
		look(graphDebug.getCommandField(), f, null, null);
		for (javax.swing.JPopupMenu m : graphDebug.getPopupMenus())
			if (f != null)
				m.setFont(f);
	}

	public void setInputBackground(Color c) {
		look(graphDebug.getCommandField(), null, c, null);
	}

	public void setInputForeground(Color c) {
		look(graphDebug.getCommandField(), null, null, c);
	}

	public void setInputSelBackground(Color c) {
		graphDebug.getCommandField().setSelectionColor(c);
	}

	public void setInputSelForeground(Color c) {
		graphDebug.getCommandField().setSelectedTextColor(c);
	}
}
