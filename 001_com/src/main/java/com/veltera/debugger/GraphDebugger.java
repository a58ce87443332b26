package com.veltera.debugger;

import com.veltera.debugger.dialogs.AcceptEnvVariableDialog;
import com.veltera.debugger.dialogs.AcceptVariableDialog;
import com.veltera.debugger.dialogs.AutoConnectDelayDialog;
import com.veltera.debugger.dialogs.QuickWatchDialog;
import com.veltera.debugger.dialogs.BreakpointDialog;
import com.veltera.debugger.dialogs.BreakpointsSettingsDialog;
import com.veltera.debugger.dialogs.DataSettingsDialog;
import com.veltera.debugger.dialogs.JumpToDialog;
import com.veltera.debugger.dialogs.SettingsDialog;
import com.veltera.debugger.dialogs.SourceSettingsDialog;
import com.veltera.debugger.dialogs.ConnectDialog;
import com.veltera.debugger.dialogs.DebugDialog;
import com.veltera.debugger.dialogs.DisplaySourceDialog;
import com.veltera.debugger.dialogs.OffsetLengthDialog;
import com.veltera.debugger.dialogs.HelpDialog;
import com.veltera.debugger.dialogs.InputDialog;
import com.veltera.debugger.dialogs.MonitorDialog;
import com.veltera.debugger.dialogs.SessionSettingsDialog;
import com.veltera.debugger.dialogs.SetDelayDialog;
import com.veltera.debugger.dialogs.TraceDialog;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.Timer;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The graphical debugger: the source of the program (DebugPanel), the debugger's answers, and the
 * prompt where commands are typed (break, run, step, next, continue, display, let ...). The
 * buttons and a double click on a source line type their command.
 */
public class GraphDebugger extends JFrame {
	private static final long serialVersionUID = 123L;

	private final DebuggerInvoker invoker;
	private final DebugPanel panel;
	private final javax.swing.JTextPane output = new javax.swing.JTextPane();
	/** The colour of the answers that are errors ("- ..."); null the colour of the others. */
	private java.awt.Color errorForeground;
	private final JTextField command = new JTextField();
	private volatile boolean processing;
	private final java.util.List<javax.swing.JPopupMenu> popups = new java.util.ArrayList<javax.swing.JPopupMenu>();
	/** The quick watch open: it takes the answers of the commands it typed (display, let). */
	private QuickWatchDialog quickWatch;
	/** The source shown of each program, by class name. */
	private final java.util.Map<String, TextFile> sources = new java.util.HashMap<String, TextFile>();
	/** Types step while autostep (ston) is on. */
	private Timer autoStep;

	public GraphDebugger(DebuggerInvoker invoker) {
		super(invoker.getDebugger() != null ? "velteRa Debugger - " + invoker.getDebugger().getProgramName()
				: "velteRa Debugger");
		this.invoker = invoker;
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		panel = new DebugPanel(this);

		JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		for (final String c : new String[] { "run", "step", "next", "continue" }) {
			JButton b = new JButton(Character.toUpperCase(c.charAt(0)) + c.substring(1));
			b.setFocusable(false);
			b.addActionListener(e -> {
				if (!processing)
					setTextCommand(c);
			});
			bar.add(b);
		}

		output.setEditable(false);
		output.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		JScrollPane answers = new JScrollPane(output);
		answers.setPreferredSize(new java.awt.Dimension(600, 140));
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panel, answers);
		split.setResizeWeight(0.75);

		JPanel prompt = new JPanel(new BorderLayout(4, 0));
		prompt.add(new JLabel(" Command: "), BorderLayout.WEST);
		prompt.add(command, BorderLayout.CENTER);
		command.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(command));
		command.addActionListener(e -> {
			if (!processing)
				execute(command.getText());
		});
		GraphUtilities.setFirstFocusedComponent(command);

		setJMenuBar(menus());
		// the keys of the settings (F7 step, Shift+F7 next, F9 to the line selected, F4 break or clear on it)
		key(Settings.STEP_INTO_SHORTCUT, () -> "step");
		key(Settings.STEP_OVER_SHORTCUT, () -> "next");
		key(Settings.STEP_TO_SEL_LINE_SHORTCUT, () -> panel.lineCommand(-1, true));
		key(Settings.TOGGLE_BREAKPOINT_SHORTCUT, () -> panel.lineCommand(-1, false));
		// the fonts, colours and defaults the settings dialogs saved
		SettingsDialog.performApply(Settings.getSettings(), panel, true);
		panel.setVariableHintDelay(Settings.isVariableHintEnabled() ? Settings.getVariableHintDelay() : 0);
		panel.setVariableHandMouseDelay(Settings.isVariableHandMouseEnabled() ? Settings.getVariableHandMouseDelay() : 0);
		DebuggerInvoker.setDefaultBreakpointEnabledState(Settings.getDefaultBreakpointEnabledState());
		DebuggerInvoker.setDefaultMonitorEnabledState(Settings.getDefaultMonitorEnabledState());
		getContentPane().add(bar, BorderLayout.NORTH);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(prompt, BorderLayout.SOUTH);
		setSize(900, 650);
		setLocationRelativeTo(null);
	}

	/** The menus: the dialogs of the commands, the settings and the help. */
	private JMenuBar menus() {
		JMenuBar mb = new JMenuBar();
		JMenu file = new JMenu("File");
		file.setMnemonic('f');
		item(file, "Read session...", () -> {
			String f = askFile("readsession");
			if (f != null)
				setTextCommand("readsession \"" + f + "\"");
		});
		item(file, "Write session...", () -> {
			String f = askFile("writesession");
			if (f != null)
				setTextCommand("writesession \"" + f + "\"");
		});
		item(file, "Connect...", () -> {
			ConnectDialog d = new ConnectDialog(this, "Connect", "localhost", null);
			d.openDialog(null);
			if (d.isOk() && !processing)
				connect(d.getHost(), d.getPort());
		});
		item(file, "Auto connect delay...", () -> {
			AutoConnectDelayDialog d = new AutoConnectDelayDialog(this, true, Settings.getAutoConnectDelay());
			d.openDialog(null);
			if (d.getValue() > 0)
				Settings.setAutoConnectDelay(d.getValue());
		});
		item(file, "Quit", () -> setTextCommand("quit"));
		JMenu debug = new JMenu("Debug");
		debug.setMnemonic('d');
		item(debug, "Restart", () -> setTextCommand("restart"));
		item(debug, "Breakpoint...", () -> command(new BreakpointDialog(this, "Breakpoint", null, true)));
		item(debug, "Monitor...", () -> showMonitorDialog(null, null, null, false, false));
		item(debug, "Quick watch...", () -> {
			quickWatch = new QuickWatchDialog(this, this, "Quick watch");
			quickWatch.openDialog(null);
			quickWatch = null;
		});
		item(debug, "Display...", () -> {
			InputDialog d = new InputDialog(this, "Display", "Variable:", null, null, 20, true, false);
			d.openDialog(null);
			if (d.getValue() != null && d.getValue().length() > 0)
				setTextCommand("display " + (d.isHexadecimal() ? "-x " : "") + d.getValue());
		});
		item(debug, "List...", () -> command(new DisplaySourceDialog(this, "List", true)));
		for (final String c : new String[] { "offset", "length" })
			item(debug, Character.toUpperCase(c.charAt(0)) + c.substring(1) + "...", () -> {
				OffsetLengthDialog d = new OffsetLengthDialog(this, c, null);
				d.openDialog(null);
				if (d.getValue() != null && d.getValue().length() > 0)
					setTextCommand(c + " " + d.getValue());
			});
		item(debug, "Environment variable...", () -> command(new AcceptEnvVariableDialog(this, "Let environment variable")));
		item(debug, "Jump to...", () -> {
			JumpToDialog d = new JumpToDialog(this, "Jump to", panel);
			d.openDialog(null);
			if (d.getSelectedParagraphName() != null && d.getSelectedParagraphName().length() > 0)
				setTextCommand("jump " + d.getSelectedParagraphName());
			else if (d.getSelectedLineNumber() > 0)
				setTextCommand("jump " + d.getSelectedLineNumber()
						+ (d.getSelectedFileName() != null ? " \"" + d.getSelectedFileName() + "\"" : ""));
		});
		item(debug, "Trace...", () -> command(new TraceDialog(this, "Trace", true)));
		item(debug, "Trace off", () -> setTextCommand("troff"));
		item(debug, "Autostep delay...", () -> {
			SetDelayDialog d = new SetDelayDialog(this, "Autostep delay", true,
					invoker.getDebugger() != null ? (int) (invoker.getDebugger().getAutoStepDelay() * 1000) : 1000);
			d.openDialog(null);
			if (d.getDelay() >= 0)
				setTextCommand("ston -set " + d.getDelay() / 1000.0);
		});
		item(debug, "Autostep", () -> setTextCommand("ston"));
		item(debug, "Stop autostep", () -> setTextCommand("stoff"));
		JMenu settings = new JMenu("Settings");
		settings.setMnemonic('s');
		item(settings, "Fonts and colours...", () -> new SettingsDialog(this, "Fonts and colours", true, panel).openDialog(null));
		item(settings, "Source...", () -> new SourceSettingsDialog(this, "Source settings", panel).openDialog(null));
		item(settings, "Data...", () -> new DataSettingsDialog(this, "Data settings", panel).openDialog(null));
		item(settings, "Breakpoints...", () -> new BreakpointsSettingsDialog(this, "Breakpoints settings").openDialog(null));
		item(settings, "Session...", () -> new SessionSettingsDialog(this, "Session settings", true).openDialog(null));
		JMenu help = new JMenu("Help");
		help.setMnemonic('h');
		item(help, "Commands...", () -> new HelpDialog(this, "Debugger help").openDialog(null));
		mb.add(file);
		mb.add(debug);
		mb.add(settings);
		mb.add(help);
		return mb;
	}

	/** The key the settings give the action types the command (none when null) in the whole window. */
	private void key(String action, java.util.function.Supplier<String> text) {
		int[] k = Settings.getShortcutParams(Settings.getShortcut(action));
		getRootPane().getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(javax.swing.KeyStroke.getKeyStroke(k[1], k[0]), action);
		getRootPane().getActionMap().put(action, new javax.swing.AbstractAction() {
			private static final long serialVersionUID = 123L;

			public void actionPerformed(java.awt.event.ActionEvent e) {
				String c = text.get();
				if (c != null && !processing)
					setTextCommand(c);
			}
		});
	}

	private static void item(JMenu menu, String text, Runnable action) {
		JMenuItem i = new JMenuItem(text);
		i.addActionListener(e -> action.run());
		menu.add(i);
	}

	private String askFile(String title) {
		javax.swing.JFileChooser fc = new javax.swing.JFileChooser(new File("."));
		return fc.showDialog(this, title) == javax.swing.JFileChooser.APPROVE_OPTION ? fc.getSelectedFile().getPath() : null;
	}

	/** Opens the dialog of a command and carries out the command it makes. */
	private void command(DebugDialog d) {
		d.openDialog(null);
		if (d.getCommandString() != null && !processing)
			setTextCommand(d.getCommandString());
	}

	/** The monitor dialog on a data item (null: empty), then its monitor command, which it answers. */
	public String showMonitorDialog(String variable, String method, String property, boolean env, boolean byteData) {
		MonitorDialog d = new MonitorDialog(this, "Monitor", variable, method, property, env, byteData,
				DebuggerInvoker.getDefaultMonitorEnabledState());
		command(d);
		return d.getCommandString();
	}

	/** The dialog giving a data item a new value; the let command it makes (null: cancelled). */
	public String showAcceptVariableDialog(String variable, String method, String value, String property, boolean hex) {
		AcceptVariableDialog d = new AcceptVariableDialog(this, "Modify value", variable, method, value, property, hex);
		d.openDialog(null);
		return d.getCommandString();
	}

	/** A popup of the window's dialogs: it takes the prompt's font, as the settings set it. */
	public void addPopupMenu(javax.swing.JPopupMenu menu) {
		menu.setFont(command.getFont());
		popups.add(menu);
	}

	/** The popups added, for the font of the prompt. */
	java.util.List<javax.swing.JPopupMenu> getPopupMenus() {
		return popups;
	}

	public DebuggerInvoker getInvoker() {
		return invoker;
	}

	/** Adds lines to the answers; an error ("- ...") in the colour of errors. */
	private void append(String text) {
		javax.swing.text.SimpleAttributeSet a = new javax.swing.text.SimpleAttributeSet();
		if (errorForeground != null && text.startsWith(DebuggerConstants.KO))
			javax.swing.text.StyleConstants.setForeground(a, errorForeground);
		try {
			output.getDocument().insertString(output.getDocument().getLength(), text, a);
		} catch (javax.swing.text.BadLocationException e) {
		}
	}

	/** The area of the debugger's answers. */
	javax.swing.JTextPane getOutput() {
		return output;
	}

	void setErrorForeground(java.awt.Color c) {
		errorForeground = c;
	}

	/** The prompt where commands are typed. */
	JTextField getCommandField() {
		return command;
	}

	/** A command is being carried out: the windows wait for its answer. */
	public boolean isProcessing() {
		return processing;
	}

	/** Types the command at the prompt and carries it out. */
	public void setTextCommand(String text) {
		// while a command runs only quit (File, Quit) is carried out beside it, no other
		if (processing && !text.equals("quit"))
			return;
		command.setText(text);
		execute(text);
	}

	/** Shows the program's source: the file Pcc compiled, here or beside the program's class. */
	public void loadSource() {
		loadSource(invoker.getDebugger().getDebugInfo());
	}

	/**
	 * Connects to the program debugged in another process, host and port (ConnectDialog), and
	 * shows its source, read there; with auto connect on (session settings) it tries again every
	 * auto connect delay until the program listens.
	 */
	public void connect(final String host, final int port) {
		processing = true;
		append("> connect " + host + ":" + port + "\n");
		Thread t = new Thread(() -> {
			DebugResponse r;
			while ((r = (DebugResponse) invoker.invokeRemote(host, port, 0, false, System.out))
					.getReturnCode() == DebuggerConstants.CONNECTION_REFUSED && Settings.getAutoConnect() && isDisplayable()) {
				try {
					Thread.sleep(Settings.getAutoConnectDelay() * 1000L);
				} catch (InterruptedException e) {
					break;
				}
			}
			final DebugResponse a = r;
			SwingUtilities.invokeLater(() -> {
				append(a.getMessage() + "\n");
				if (!a.isErrorCode() && a.getInfo() != null) {
					sources.clear();
					loadSource(a.getInfo());
				}
				processing = false;
			});
		}, "debugger connect");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Shows the source of a program (with its copy members), when it is not the one shown; the
	 * source of each program is read once.
	 */
	private void loadSource(DebugResponse.DebugInfo info) {
		TextFile t = sources.get(info.getClassName());
		if (t == null) {
			t = new TextFile((FileLoader) invoker.getFileLoader(), info, new Filename(info.getSourcefile()),
					info.getTimestamp(), true);
			sources.put(info.getClassName(), t);
			for (String f : t.getFilesNotFound())
				append(new DebuggerException(DebuggerConstants.NO_SUCH_FILE, f).getMessage() + "\n");
		}
		if (panel.getFile() != t) {
			panel.load(t);
			setTitle("velteRa Debugger - "
					+ (invoker.getDebugger() != null ? invoker.getDebugger().getProgramName() : invoker.getRemoteProgram()) + " ("
					+ new Filename(t.getFilename()).getBaseName() + ")");
		}
	}

	private void execute(final String text) {
		processing = true;
		append("> " + text + "\n");
		Thread t = new Thread(() -> {
			final DebugResponse r = invoker.processCommand(text);
			SwingUtilities.invokeLater(() -> show(r, text));
		}, "debugger command");
		t.setDaemon(true);
		t.start();
	}

	/** Steps every delay seconds while autostep is on, until the program stops or ends. */
	private void autoStep(DebugResponse r) {
		Debugger d = invoker.getDebugger();
		if (d != null && d.isAutoStep() && !r.isFinished() && !r.isErrorCode()) {
			if (autoStep == null) {
				autoStep = new Timer((int) (d.getAutoStepDelay() * 1000), e -> {
					if (!processing)
						setTextCommand("step");
				});
				autoStep.setRepeats(false);
			}
			autoStep.setInitialDelay((int) (d.getAutoStepDelay() * 1000));
			autoStep.restart();
		} else if (autoStep != null) {
			autoStep.stop();
			if (r.isFinished() || r.isErrorCode())
				invoker.processCommand("stoff");
		}
	}

	private void show(DebugResponse r, String text) {
		if (r.getMessage() != null && r.getMessage().length() > 0)
			append(r.getMessage() + "\n");
		output.setCaretPosition(output.getDocument().getLength());
		boolean moved = r.getLastFile() != null && r.getLine() > 0 && !r.isErrorCode() && r.getInfo() != null;
		if (moved)
			loadSource(r.getInfo());
		panel.setBreakpoints(r.getBreakpoints());
		panel.showLists(r, text);
		// the quick watch is modal: it types display (Refresh) and let (Change value); the answers of
		// the other commands carried out while it is open (autostep's step ...) are not its own
		if (quickWatch != null && (r.getLastCmd() == DebuggerConstants.DISPLAY_COMMAND
				|| r.getLastCmd() == DebuggerConstants.LET_COMMAND))
			quickWatch.commandExecuted(r);
		if (r.isShown() && moved) {
			panel.showLine(r.getLine(), r.getLastFile());
		} else if (r.isFinished()) {
			panel.setCurrentLine(-1, null);
		} else if (moved) {
			panel.setCurrentLine(r.getLine(), r.getLastFile());
		}
		command.setText("");
		processing = false;
		if (r.getLastCmd() == DebuggerConstants.HELP_COMMAND) {
			HelpDialog h = new HelpDialog(this, "Debugger help");
			String c = text.trim().split("\\s+").length > 1 ? text.trim().split("\\s+")[1] : null;
			h.openDialog(null);
			if (c != null)
				h.selectCommand(c);
		}
		autoStep(r);
		if (r.getLastCmd() == DebuggerConstants.QUIT_COMMAND || r.getLastCmd() == DebuggerConstants.EXIT_COMMAND) {
			dispose();
			System.exit(0);
		}
	}

	/**
	 * GraphDebugger program: opens the debugger on a program compiled with -d (its arguments are
	 * those of the run command); without a program, the window connects (File, Connect) to one
	 * debugged in another process.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			SwingUtilities.invokeAndWait(() -> new GraphDebugger(new DebuggerInvoker(null)).setVisible(true));
			return;
		}
		final Debugger d;
		try {
			d = Debugger.start(args[0]);
		} catch (Exception e) {
			System.err.println(e.getMessage());
			System.exit(1);
			return;
		}
		SwingUtilities.invokeAndWait(() -> {
			GraphDebugger g = new GraphDebugger(new DebuggerInvoker(d));
			g.loadSource();
			g.setVisible(true);
		});
	}
}
