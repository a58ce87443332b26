package com.veltera.gui.client.swing;

import com.veltera.gui.Events;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.client.LocalFontCmp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * The message box the program shows (W$MESSAGEBOX, DISPLAY MESSAGE BOX): a modal dialog with
 * the text, an icon and the buttons of its type. The button pressed goes back to the program as
 * event 22 with 1 for OK or YES, 2 for NO, 3 for CANCEL; closing the box counts as the safest
 * answer of its buttons.
 */
public class RemoteMessageBox implements ActionListener {

	private final Events events;
	private final JDialog msgbox;
	private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	private Font font;
	private Color cBack;
	private Color cFore;
	private int closeCommand = 1;
	private boolean answered;

	/**
	 * Builds the box and shows it; returns once the user has answered.
	 *
	 * @param type 2 yes/no, 3 ok/cancel, 4 yes/no/cancel, any other ok
	 * @param icon 2 warning, 3 error, any other information (question for yes/no boxes)
	 * @param btnDefault 2 no, 3 cancel, any other ok or yes
	 * @param timeout hundredths of a second after which the box closes by itself, 0 or less
	 *            for none
	 */
	public RemoteMessageBox(GuiFactoryImpl gf, Events evt, int wId, int fontId, String text,
			String title, int type, int icon, int btnDefault, int backidx, int foreidx,
			long timeout) {
		events = evt;
		Object f = gf.getClient().getId(fontId);
		if (f instanceof LocalFontCmp) {
			font = ((LocalFontCmp) f).getFont();
		}
		if (backidx != -1) {
			cBack = gf.getRemotePalette().getDefaultColor(backidx);
		}
		if (foreidx != -1) {
			cFore = gf.getRemotePalette().getDefaultColor(foreidx);
		}
		msgbox = new JDialog((java.awt.Frame) null, title != null ? ScreenUtility.rightTrim(title) : "", true);
		msgbox.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		if (gf.getIcon() != null) {
			msgbox.setIconImage(gf.getIcon());
		}

		JButton okButton = null;
		JButton yesButton = null;
		JButton noButton = null;
		JButton cancelButton = null;
		boolean isQuestionBox = false;
		switch (type) {
		case 2: // yes / no
			yesButton = addButton(gf.getMessages().getMessage("yes"), 1);
			noButton = addButton(gf.getMessages().getMessage("no"), 2);
			closeCommand = 2;
			isQuestionBox = true;
			break;
		case 3: // ok / cancel
			okButton = addButton(gf.getMessages().getMessage("ok"), 1);
			cancelButton = addButton(gf.getMessages().getMessage("cancel"), 3);
			closeCommand = 3;
			break;
		case 4: // yes / no / cancel
			yesButton = addButton(gf.getMessages().getMessage("yes"), 1);
			noButton = addButton(gf.getMessages().getMessage("no"), 2);
			cancelButton = addButton(gf.getMessages().getMessage("cancel"), 3);
			closeCommand = 3;
			isQuestionBox = true;
			break;
		default:
			okButton = addButton(gf.getMessages().getMessage("ok"), 1);
			closeCommand = 1;
			break;
		}

		JLabel label = new JLabel(toHtml(text), loadIcon(icon, isQuestionBox), JLabel.LEFT);
		label.setIconTextGap(12);
		label.setBorder(BorderFactory.createEmptyBorder(16, 16, 12, 16));
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(label, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		style(label);
		style(mainPanel);
		style(buttonPanel);
		msgbox.setContentPane(mainPanel);

		msgbox.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				answer(closeCommand);
			}
		});
		// Escape closes the box as the close button does.
		mainPanel.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				answer(closeCommand);
			}
		}, KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);

		JButton def;
		switch (btnDefault) {
		case 2:
			def = noButton != null ? noButton : okButton != null ? okButton : yesButton;
			break;
		case 3:
			def = cancelButton != null ? cancelButton : okButton != null ? okButton : yesButton;
			break;
		default:
			def = okButton != null ? okButton : yesButton;
			break;
		}
		msgbox.getRootPane().setDefaultButton(def);
		final JButton focus = def;
		msgbox.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				focus.requestFocusInWindow();
			}
		});
		if (timeout > 0) {
			Timer t = new Timer((int) Math.min(Integer.MAX_VALUE, timeout * 10), new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					answer(closeCommand);
				}
			});
			t.setRepeats(false);
			t.start();
		}
		msgbox.pack();
		msgbox.setLocationRelativeTo(null);
		msgbox.setVisible(true);
	}

	/** Multi-line text shows line by line. */
	private static String toHtml(String text) {
		if (text == null) {
			return "";
		}
		text = ScreenUtility.rightTrim(text);
		if (text.indexOf('\n') < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder("<html>");
		for (char c : text.toCharArray()) {
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '\r': break;
			case '\n': sb.append("<br>"); break;
			default: sb.append(c);
			}
		}
		return sb.append("</html>").toString();
	}

	private void style(JComponent c) {
		if (font != null) {
			c.setFont(font);
		}
		if (cBack != null) {
			c.setBackground(cBack);
		}
		if (cFore != null) {
			c.setForeground(cFore);
		}
	}

	/**
	 * A button with the caption given (an '&' marks its mnemonic) that answers command.
	 */
	private JButton addButton(String caption, int command) {
		StringBuffer sb = new StringBuffer(caption);
		char mnemonic = ScreenUtility.getMnemonicChar(sb);
		JButton button = new JButton(sb.toString());
		if (mnemonic != 0) {
			button.setMnemonic(mnemonic);
		}
		button.setActionCommand(Integer.toString(command));
		button.addActionListener(this);
		style(button);
		buttonPanel.add(button);
		return button;
	}

	public void actionPerformed(ActionEvent e) {
		answer(Integer.parseInt(e.getActionCommand()));
	}

	/**
	 * Sends the answer once and closes the box.
	 */
	private void answer(int commandId) {
		if (answered) {
			return;
		}
		answered = true;
		try {
			events.fireevent(new RemoteRecordAccept(22, commandId, 0));
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		msgbox.setVisible(false);
		msgbox.dispose();
	}

	/**
	 * Icon 2 is a warning, 3 an error, any other a question for yes/no boxes, else information.
	 */
	private static Icon loadIcon(int i, boolean ques) {
		switch (i) {
		case 2:
			return UIManager.getIcon("OptionPane.warningIcon");
		case 3:
			return UIManager.getIcon("OptionPane.errorIcon");
		default:
			return UIManager.getIcon(ques ? "OptionPane.questionIcon" : "OptionPane.informationIcon");
		}
	}
}
