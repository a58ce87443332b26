package com.veltera.debugger;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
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
	private final JTextArea output = new JTextArea();
	private final JTextField command = new JTextField();
	private volatile boolean processing;

	public GraphDebugger(DebuggerInvoker invoker) {
		super("velteRa Debugger - " + invoker.getDebugger().getProgramName());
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
		output.setRows(8);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panel, new JScrollPane(output));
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

		getContentPane().add(bar, BorderLayout.NORTH);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(prompt, BorderLayout.SOUTH);
		setSize(900, 650);
		setLocationRelativeTo(null);
	}

	public DebuggerInvoker getInvoker() {
		return invoker;
	}

	/** A command is being carried out: the windows wait for its answer. */
	public boolean isProcessing() {
		return processing;
	}

	/** Types the command at the prompt and carries it out. */
	public void setTextCommand(String text) {
		command.setText(text);
		execute(text);
	}

	/** Shows the program's source: the file Pcc compiled, here or beside the program's class. */
	public void loadSource() {
		Debugger d = invoker.getDebugger();
		File f = new File(d.getSourceFile());
		if (!f.exists()) {
			try {
				File dir = new File(Class.forName(d.getProgramName()).getProtectionDomain().getCodeSource()
						.getLocation().toURI());
				f = new File(dir, d.getSourceFile());
			} catch (Exception e) {
			}
		}
		try {
			panel.load(f);
			setTitle(getTitle() + " (" + f.getName() + ")");
		} catch (Exception e) {
			output.append(new DebuggerException(DebuggerConstants.NO_SUCH_FILE, d.getSourceFile()).getMessage()
					+ "\n");
		}
	}

	private void execute(final String text) {
		processing = true;
		output.append("> " + text + "\n");
		Thread t = new Thread(() -> {
			final DebugResponse r = invoker.processCommand(text);
			SwingUtilities.invokeLater(() -> show(r));
		}, "debugger command");
		t.setDaemon(true);
		t.start();
	}

	private void show(DebugResponse r) {
		if (r.getMessage() != null && r.getMessage().length() > 0)
			output.append(r.getMessage() + "\n");
		output.setCaretPosition(output.getDocument().getLength());
		panel.setBreakpoints(r.getBreakpoints());
		if (r.getLastCmd() == DebuggerConstants.RUN_COMMAND || r.getLastCmd() == DebuggerConstants.CONTINUE_COMMAND
				|| r.getLastCmd() == DebuggerConstants.STEP_INTO_COMMAND
				|| r.getLastCmd() == DebuggerConstants.STEP_OVER_COMMAND)
			panel.setCurrentLine(r.isFinished() ? -1 : r.getLine());
		command.setText("");
		processing = false;
		if (r.getLastCmd() == DebuggerConstants.QUIT_COMMAND || r.getLastCmd() == DebuggerConstants.EXIT_COMMAND) {
			dispose();
			System.exit(0);
		}
	}

	/**
	 * GraphDebugger program: opens the debugger on a program compiled with -d (its arguments are
	 * those of the run command).
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: GraphDebugger program");
			System.exit(1);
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
