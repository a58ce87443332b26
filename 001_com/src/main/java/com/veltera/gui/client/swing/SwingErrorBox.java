/*
 * Shows an error or information message as a Swing dialog: a message line with an optional icon, a
 * trace area hidden until the ">>" button is pressed, and an OK button. Public constructors are
 * driven by a GUI factory that may supply font and colour settings. The static message methods
 * pick an owner window from the current focus, or print the text instead when configured to.
 * setVisible either blocks on a modal dialog (event thread) or waits on the dialog's monitor until
 * windowClosed notifies it or the timeout passes. The private font helpers turn a configured font
 * specification into a font component.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.FontAttribute;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.client.KeyboardBuffer;
import com.veltera.gui.client.LocalFontCmp;
import com.veltera.rts.Config;
import com.veltera.rts.ErrorBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

public class SwingErrorBox extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Smallest point size used for the message and buttons; smaller fonts are raised to it.
	 */
	private static int defaultFontSize = 12;
	/**
	 * Button width in pixels below which a button is widened to this value.
	 */
	private static int MIN_BUTTON_WIDTH = 77;
	/**
	 * Detail text shown in the hidden area and echoed to standard output after the dialog closes.
	 */
	private String trace;
	private boolean showDetails;
	/**
	 * When true, the owner frame's icon is left alone; the public owned constructors set it, so
	 * only dialogs built by the other constructors replace the owner frame's icon.
	 */
	private boolean nullIcon;
	private Color cBack, cFore;
	private Integer configBcolor, configFcolor;
	private String configFont;
	/**
	 * Attribute table rebuilt on each callFontCmp call.
	 */
	private Hashtable attrs;
	private LocalFontCmp font;
	private GuiFactoryImpl gf;
	/**
	 * Milliseconds used by both the closing timer and the wait in setVisible; 0 means no timer and
	 * an unbounded wait.
	 */
	private int timeout;

	public SwingErrorBox(GuiFactoryImpl gf, String msg,
			String trace) {
		super();
		initialize(gf, msg, trace);
	}
	public SwingErrorBox(GuiFactoryImpl gf, String msg, String trace,
			Frame owner) {
		super(owner);
		nullIcon = true;
		initialize(gf, msg, trace);
	}
	public SwingErrorBox(GuiFactoryImpl gf, String msg, String trace,
			Dialog owner) {
		super(owner);
		nullIcon = true;
		initialize(gf, msg, trace);
	}
	/**
	 * Used by the static message methods; gf is null here, so every factory lookup in initialize
	 * throws and is swallowed, leaving the default font and colours.
	 */
	private SwingErrorBox(String msg, String trace, String title, String iconImg,
			Frame owner) {
		super(owner);
		initialize(null, msg, trace, title, iconImg);
	}
	private SwingErrorBox(String msg, String trace, String title, String iconImg,
			Dialog owner) {
		super(owner);
		initialize(null, msg, trace, title, iconImg);
	}
	private SwingErrorBox(String msg, String trace, String title, String iconImg) {
		super();
		initialize(null, msg, trace, title, iconImg);
	}
	/**
	 * Default title and icon for factory-driven dialogs.
	 */
	private void initialize(GuiFactoryImpl _gf, String msg, String trace) {
		initialize(_gf, msg, trace, "Exception caught!", "Error.gif");
	}
	private void initialize(GuiFactoryImpl _gf, String msg, String trace,
			String title, String iconImg) {

		this.trace = trace;
		this.gf = _gf;
		Font f = null;
		int bcolor = -1;
		int fcolor = -1;

		// A JDialog built with no owner gets Swing's shared hidden frame as owner, so that frame
		// also receives the icon.
		if (getOwner() instanceof Frame && !nullIcon) {
			((Frame) getOwner()).setIconImage(createImage("veltera.png"));
		}
		if (title != null) {
			title = ScreenUtility.rightTrim(title);
		} else {
			title = _gf.getMessages().getMessage("Error");
		}
		setTitle(title);

		// box marks a multi-line message; the label and icon are then top-aligned instead of
		// centred. A separator at index 0 does not count.
		boolean box = false;
		String newLine = System.getProperty("line.separator");
		if (msg != null && msg.indexOf(newLine) > 0) {
			box = true;
		}
		// With a two-character separator, a bare "\n" also makes the message multi-line.
		if (newLine.length() == 2 && !box) {
			if (msg != null && msg.indexOf("\n") > 0)
				box = true;
		}

		// windowClosed wakes the thread waiting in setVisible; windowClosing disposes so that
		// windowClosed actually fires.
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				synchronized (SwingErrorBox.this) {
					SwingErrorBox.this.notify();
				}
			}
			public void windowClosing(WindowEvent e) {
				SwingErrorBox.this.dispose();
			}
		});

		// Any exception from the property lookup leaves configFont null.
		try {
			configFont = gf.getCsProperty().get("veltera.gui.messagebox.font", null);
		} catch (Exception e) {
		}
		if (configFont != null) {
			if (font != null) {
				font = myGetFont(configFont, font.getFont().getName(), font
					.getFont().getStyle(), font.getFont().getSize());
			}
		}

		// Font priority: the font component, then the dialog's font, then the label's default; the
		// result is raised to at least 12 points.
		if (font == null) {
			f = getFont();
		} else {
			f = font.getFont();
		}
		JLabel msgLabel = new JLabel(msg);
		if (f == null) {
			f = msgLabel.getFont();
		}
		if (f != null && f.getSize() < defaultFontSize) {
			f = new Font(f.getFamily(), f.getStyle(), defaultFontSize);
		}
		if (box) {
			msgLabel.setAlignmentY(0.0f);
		} else {
			msgLabel.setAlignmentY(0.5f);
		}
		msgLabel.setAlignmentX(0.0f);

		// messsage and icon
		ImageIcon icon = iconImg != null ? new ImageIcon(createImage(iconImg)) : null;
		JPanel msgIconPanel = new JPanel();
		msgIconPanel.setAlignmentX(0.0f);
		msgIconPanel.setLayout(new BoxLayout(msgIconPanel, BoxLayout.X_AXIS));
		if (icon != null) {
			JLabel iconLabel = new JLabel();
			if (box) {
				iconLabel.setAlignmentY(0.0f);
			} else {
				iconLabel.setAlignmentY(0.5f);
			}
			iconLabel.setAlignmentX(0.0f);
			iconLabel.setIcon(icon);
			msgIconPanel.add(iconLabel);
			msgIconPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		}
		msgIconPanel.add(msgLabel);

		// details
		JTextArea detailTextArea = new JTextArea(trace);
		// The trace is read-only and only scrolls vertically, so long lines are not shown in full.
		detailTextArea.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		detailTextArea.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(detailTextArea,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		detailTextArea.setAlignmentX(0.0f);
		scrollPane.setAlignmentX(0.0f);

		// center panel
		JPanel centerPane = new JPanel();
		centerPane.setLayout(new BoxLayout(centerPane, BoxLayout.Y_AXIS));
		centerPane.setBorder(BorderFactory.createEmptyBorder(20, 23, 16, 23));

		centerPane.add(Box.createRigidArea(new Dimension(10, 0)));
		centerPane.add(msgIconPanel);
		centerPane.add(Box.createRigidArea(new Dimension(0, 10)));
		centerPane.add(scrollPane);
		// The details area starts hidden; the ">>" button reveals it.
		scrollPane.setVisible(false);

		// south panel
		JPanel southPane = new JPanel();
		southPane.setLayout(new BoxLayout(southPane, BoxLayout.X_AXIS));
		southPane.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 7));
		southPane.add(Box.createHorizontalGlue());
		southPane.add(Box.createRigidArea(new Dimension(10, 0)));
		JButton details = new JButton(">>");
		// Toggles the details area, repacks so the dialog grows or shrinks, then re-centres it the
		// same way as at the end of initialize.
		details.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (showDetails) {
					details.setText(">>");
					showDetails = false;
					scrollPane.setVisible(false);
					pack();
				} else {
					details.setText("<<");
					showDetails = true;
					scrollPane.setVisible(true);
					pack();
				}
				Dimension size = getSize();
				Dimension screenSize = getToolkit().getScreenSize();
				int x = (screenSize.width - size.width) / 2;
				int y = (screenSize.height - size.height) / 2;
				if (x < 0) {
					x = 0;
				}
				if (y < 0) {
					y = 0;
				}
				setLocation(x, y);
			}
		});
		southPane.add(details);
		southPane.add(Box.createRigidArea(new Dimension(7, 0)));
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		southPane.add(ok);
		southPane.add(Box.createRigidArea(new Dimension(7, 0)));

		getContentPane().add("Center", centerPane);
		getContentPane().add("South", southPane);
		if (f != null) {
			msgLabel.setFont(f);

			// Example: if the text plus left and right insets measures 40 pixels, minimum and
			// preferred width become 77 and the height is kept.
			if (details != null) {
				details.setFont(f);
				int width = details.getFontMetrics(details.getFont()).stringWidth(details.getText());
				Insets and = details.getInsets();
				if (and != null) {
					width += and.left + and.right;
				}
				if (width < MIN_BUTTON_WIDTH) {
					details.setMinimumSize(new Dimension(MIN_BUTTON_WIDTH, details.getMinimumSize().height));
					details.setPreferredSize(new Dimension(MIN_BUTTON_WIDTH, details.getPreferredSize().height));
				}
			}
			if (ok != null) {
				ok.setFont(f);
				int width = ok.getFontMetrics(ok.getFont()).stringWidth(ok.getText());
				Insets and = ok.getInsets();
				if (and != null) {
					width += and.left + and.right;
				}
				if (width < MIN_BUTTON_WIDTH) {
					ok.setMinimumSize(new Dimension(MIN_BUTTON_WIDTH, ok.getMinimumSize().height));
					ok.setPreferredSize(new Dimension(MIN_BUTTON_WIDTH, ok.getPreferredSize().height));
				}
			}
		}

		// bcolor is still -1 here, so the configured value is always tried; a failed lookup or a
		// non-numeric value leaves it -1 and no palette colour is used.
		if (bcolor == -1) {
			try {
				configBcolor = Integer.valueOf(gf.getCsProperty().get("veltera.gui.messagebox.bcolor", null));
			} catch (Exception e) {
			}
			if (configBcolor != null) {
				bcolor = configBcolor.intValue();
			}
		}
		if (bcolor != -1) {
			cBack = gf.getRemotePalette().getDefaultColor(bcolor);
		}

		if (fcolor == -1) {
			try {
				configFcolor = Integer.valueOf(gf.getCsProperty().get("veltera.gui.messagebox.fcolor", null));
			} catch (Exception e) {
			}
			if (configFcolor != null) {
				fcolor = configFcolor.intValue();
			}
		}
		if (fcolor != -1) {
			cFore = gf.getRemotePalette().getDefaultColor(fcolor);
		}

		// Without a configured background, the content, centre and message panels become white
		// while the button row keeps its default colour.
		if (cBack != null) {
			getContentPane().setBackground(cBack);
			msgIconPanel.setBackground(cBack);
			centerPane.setBackground(cBack);
			southPane.setBackground(cBack);
			if (details != null) {
				details.setBackground(cBack);
			}
			if (ok != null) {
				ok.setBackground(cBack);
			}
		} else {
			getContentPane().setBackground(Color.white);
			msgIconPanel.setBackground(Color.white);
			centerPane.setBackground(Color.white);
		}
		if (cFore != null) {
			getContentPane().setForeground(cFore);
			msgIconPanel.setForeground(cFore);
			centerPane.setForeground(cFore);
			southPane.setForeground(cFore);
			msgLabel.setForeground(cFore);
			if (details != null) {
				details.setForeground(cFore);
			}
			if (ok != null) {
				ok.setForeground(cFore);
			}
		}

		// Enter triggers OK; pack must come before sizing and focusing the button so its preferred
		// size is computed.
		getRootPane().setDefaultButton(ok);
		pack();
		ok.setSize(ok.getPreferredSize());
		ok.requestFocusInWindow();

		// Centres the dialog on screen: a 600-pixel dialog on a 1920-pixel screen gets x = 660; a
		// dialog wider than the screen gets x = 0.
		Dimension size = getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		int x = (screenSize.width - size.width) / 2;
		int y = (screenSize.height - size.height) / 2;
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		setLocation(x, y);
	}
	/**
	 * Off the event thread the dialog stays non-modal, so super.setVisible returns at once and the
	 * caller then blocks in the wait below.
	 */
	public void setVisible(boolean b) {
		if (b && EventQueue.isDispatchThread()) {
			// A wait on the event thread would stop the events that paint and close the dialog:
			// there the dialog is modal, so showing it blocks while they go on, and a timer
			// disposes it when the timeout passes.
			setModal(true);
			if (timeout > 0) {
				Timer t = new Timer(timeout, e -> dispose());
				t.setRepeats(false);
				t.start();
			}
		}
		super.setVisible(b);
		if (b) {
			KeyboardBuffer.enable(null);
			// The wait uses the value given to setTimeout; 0 means wait until notified by
			// windowClosed. Either way the dialog is then disposed and the trace is echoed to
			// standard output. A dialog already closed (a modal one) is not waited for.
			synchronized (this) {
				try {
					if (isDisplayable())
						wait(timeout);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			// Disposes a dialog left open after a timed-out wait.
			if (isDisplayable()) {
				dispose();
			}
			System.out.println(trace);
		}
	}
	/**
	 * Shows a JOptionPane error dialog; with a positive configured timeout, a helper thread
	 * disposes it when the timeout passes without the user closing it.
	 */
	public static void optionPaneMessage(final String title, final String msg){
		int timeout = Config.a("veltera.display_message_timeout", 0);
		KeyboardBuffer.enable(null);
		try {
			if (timeout > 0){
			    final JDialog d = new JOptionPane(msg, 
						JOptionPane.ERROR_MESSAGE).createDialog(title);
			    // One-element array used as both flag and monitor shared with the helper thread.
			    final boolean done[] = new boolean[1];
			    // The helper skips waiting if the dialog has already closed, then disposes the
			    // dialog only if it is still displayable.
			    Thread thread = new Thread(() -> {
				    try {Thread.sleep(100);} catch (InterruptedException e) {}
				    synchronized (done) {
					    if (!done[0]) {
						    try {
							    done.wait(timeout);
						    } catch (InterruptedException ignore) {
						    }
					    }
				    }
				    if (d.isDisplayable()) {
					    d.dispose();
				    }
			    });
			    thread.start();
	            // The option-pane dialog is modal, so this blocks until it is closed or disposed;
	            // the notify then releases the helper early.
	            d.setVisible(true);
	            synchronized (done) {
	            	done[0] = true;
	            	done.notify();
	            }
			} else {
				JOptionPane.showMessageDialog(null, msg, title, 
						JOptionPane.ERROR_MESSAGE);
			}
		} catch (Throwable t) {
			 // Any failure to show the dialog, such as in a headless environment, falls back to
			 // standard error.
			 System.err.println(buildMessage(title, msg));
		}	
	}
	public static void message(String msg, Exception e) {
		message(msg, (Throwable)e);
	}
	public static void message(String msg, Throwable t) {
	    StringWriter writer = new StringWriter();
	    t.printStackTrace(new PrintWriter(writer));
	    message(msg, writer.toString(), false);
	}
	/**
	 * info selects the "Information" title and icon; otherwise the exception title and error icon
	 * are used.
	 */
	public static void message(String msg, String detail, boolean info) {
		message(msg, detail, info ? "Information": "Exception caught!", 
				info ? "Inform.gif": "Error.gif");
	}
	public static void message(String msg, String detail, String title, String iconImg) {
		int output = Config.a(".display_message", 0);
		int timeout = Config.a(".display_message_timeout", 0);
		message(msg, detail, title, iconImg, output, timeout);
	}
	public static void message(String msg, String detail, String title, String iconImg, int output) {
		int timeout = Config.a(".display_message_timeout", 0);
		message(msg, detail, title, iconImg, output, timeout);
	}
	/**
	 * If printMessage handled the output, no dialog is shown.
	 */
	private static void message(String msg, String detail, String title, String iconImg, int output, int timeout) {
		if (printMessage(msg, detail, output))
			return;
		try {
			Window wnd = null;
			Component c = KeyboardFocusManager
					.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
			if (c != null) {
				// Walks up from the parent of the permanent focus owner to its first enclosing
				// window, which becomes the dialog's owner; with no focus owner the dialog has
				// none.
				for (Component p = c.getParent(); p != null; p = p
						.getParent()) {
					if (p instanceof Window) {
						wnd = (Window) p;
						break;
					}
				}
			}
			SwingErrorBox sEB;
			if (wnd instanceof Frame) {
				sEB = new SwingErrorBox(msg, detail, title, iconImg, (Frame) wnd);
			} else if (wnd instanceof Dialog) {
				sEB = new SwingErrorBox(msg, detail, title, iconImg, (Dialog) wnd);
			} else {
				sEB = new SwingErrorBox(msg, detail, title, iconImg);
			}
			sEB.setTimeout(timeout);
			sEB.setVisible(true);
		} catch (Throwable error) {
			// If the dialog cannot be built or shown, the message and detail go to standard error.
			System.err.print(buildMessage(msg, detail));
		}
	}
	public static boolean printMessage(String msg, String detail) {
		return printMessage(msg, detail, Config.a(".display_message", 0));
	}
	/**
	 * Output 1 prints to standard output, 2 to standard error, 3 dumps via ErrorBox; any other
	 * value returns false so the caller shows a dialog.
	 */
	private static boolean printMessage(String msg, String detail, int output) {
		switch (output) {
		case 1:
			System.out.print(buildMessage(msg, detail));
			break;
		case 2:
			System.err.print(buildMessage(msg, detail));
			break;
		case 3:
			ErrorBox.dumpfile("", buildMessage(msg, detail));
			break;
		default:
			return false;
		}
		return true;
	}
	/**
	 * Formats the message, a dashed underline and the detail, each ending with a line separator;
	 * either part may be null and is then left out.
	 */
	public static String buildMessage(String msg, String detail){
		StringWriter writer = new StringWriter();
		PrintWriter writer2 = new PrintWriter(writer);
		if (msg != null) {
			String line = "";
			// The loop runs length + 1 times, so "Error" gets six dashes.
			for (int i = msg.length(); i >= 0; i--) {
				line += '-';
			}
			writer2.println(msg);
			writer2.println(line);
		}
		if (detail != null)
			writer2.println(detail);
		writer2.close();
		return writer.toString();
	}
	/**
	 * Loads the image from a resource next to this class.
	 */
	private static Image createImage(String fileName) {
		return Toolkit.getDefaultToolkit().createImage(
				SwingErrorBox.class.getResource(fileName));
	}
	/**
	 * Returns null when the factory could not resolve a Font for the attributes; relies on the gf
	 * field set in initialize.
	 */
	private SwingFontCmp callFontCmp(String family, int style, float size) {
		SwingFontCmp res = null;
		attrs = new Hashtable();
		attrs.put(FontAttribute.FAMILY, family);
		attrs.put(FontAttribute.SIZE, new Float(size));

		if ((style & Font.BOLD) != 0) {
			attrs.put(FontAttribute.WEIGHT, FontAttribute.WEIGHT_BOLD);
		}
		if ((style & Font.ITALIC) != 0) {
			attrs.put(FontAttribute.POSTURE, FontAttribute.POSTURE_OBLIQUE);
		}
		SwingFontCmp f = new SwingFontCmp(gf, attrs, false);
		if (f.getFont() != null) {
			res = f;
		}
		return res;
	}
	/**
	 * Parses "family-style size", where the style is bolditalic, bold or italic, each followed by
	 * a one-character separator. "Arial-bold-14" gives family Arial, BOLD, 14. "Arial-bold" keeps
	 * rest as "bold", which fails to parse, so the size stays 12. A name without '-' is used whole
	 * as the family, with a plain 12-point style.
	 */
	private SwingFontCmp myGetFont(String name, String defaultFont, int defaultStyle,
			float defaultSize) {
		String family = defaultFont;
		float size = defaultSize;
		int style = defaultStyle;
		if (name != null) {
			family = name;
			size = defaultFontSize;
			style = Font.PLAIN;
			int p = name.indexOf('-');
			if (p >= 0) {
				family = name.substring(0, p);
				if (p < name.length()) {
					String rest = name.substring(p + 1).toLowerCase();
					if (rest.startsWith("bolditalic")) {
						style = Font.BOLD + Font.ITALIC;
						if (rest.length() > 11) {
							rest = rest.substring(11);
						}
					} else if (rest.startsWith("bold")) {
						style = Font.BOLD;
						if (rest.length() > 5) {
							rest = rest.substring(5);
						}
					} else if (rest.startsWith("italic")) {
						style = Font.ITALIC;
						if (rest.length() > 7) {
							rest = rest.substring(7);
						}
					}
					// An unparsable size keeps the default, and 0 is replaced with it.
					if (rest.length() > 0) {
						try {
							size = Float.valueOf(rest).floatValue();
						} catch (NumberFormatException e) {
						}
					}
					if (size == 0) {
						size = defaultFontSize;
					}
				}
			}
		}
		return callFontCmp(family, style, size);
	}
	/**
	 * Must be set before setVisible(true) to take effect.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
