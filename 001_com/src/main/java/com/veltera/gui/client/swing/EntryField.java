package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * The Swing entry field: a text field (a password field when secure) inside a panel. It takes at
 * most fixedLength characters (0: no limit), beeping at the ones beyond; with format 'N' it takes
 * only digits, signs and the decimal point, and upper (lower) case makes it so.
 */
public class EntryField extends JPanel {
	private static final long serialVersionUID = 1L;

	protected final GuiFactoryImpl factory;
	/** The text component the user types in. */
	protected JTextField textComponent;
	protected int fixedLength;
	protected char format;
	/** What is typed or shown is turned to upper (lower) case. */
	protected boolean upper, lower;
	/** AUTO: filled to its length, the field gives the focus to the next. */
	protected boolean auto;

	public EntryField(GuiFactoryImpl factory, boolean isPassword) {
		this(factory, isPassword, "", 0, 0, ' ');
	}

	public EntryField(GuiFactoryImpl factory) {
		this(factory, false, "", 0, 0, ' ');
	}

	public EntryField(GuiFactoryImpl factory, String text, int columns, int fixedLength) {
		this(factory, false, text, columns, fixedLength, ' ');
	}

	public EntryField(GuiFactoryImpl factory, int columns, String text, char format) {
		this(factory, false, text, columns, 0, format);
	}

	public EntryField(GuiFactoryImpl factory, char format) {
		this(factory, false, "", 0, 0, format);
	}

	private EntryField(GuiFactoryImpl factory, boolean isPassword, String text, int columns,
			int fixedLength, char format) {
		super(new BorderLayout());
		this.factory = factory;
		this.fixedLength = fixedLength;
		this.format = format;
		textComponent = isPassword ? new Secret() : new Text();
		textComponent.setColumns(columns);
		((AbstractDocument) textComponent.getDocument()).setDocumentFilter(new Filter());
		if (text != null)
			textComponent.setText(text);
		add(textComponent, BorderLayout.CENTER);
	}

	/** The characters the field takes, 0 for any number. */
	public void setMaxLength(int n) {
		fixedLength = n;
	}

	public int getMaxLength() {
		return fixedLength;
	}

	public void setAuto(boolean b) {
		auto = b;
	}

	public void setUpper(boolean b) {
		upper = b;
	}

	public void setLower(boolean b) {
		lower = b;
	}

	/** A numeric field takes only digits, signs and the decimal point. */
	public void setNumeric(boolean b) {
		format = b ? 'N' : ' ';
	}

	public void setReadOnly(boolean b) {
		textComponent.setEditable(!b);
	}

	/** A secure field (made as a password field) hides its text, or shows it again. */
	public void setSecure(boolean b) {
		if (textComponent instanceof JPasswordField)
			((JPasswordField) textComponent).setEchoChar(b ? '*' : (char) 0);
	}

	public String getText() {
		return textComponent.getText();
	}

	public void setText(String t) {
		textComponent.setText(t);
	}

	public void addActionListener(ActionListener l) {
		textComponent.addActionListener(l);
	}

	public JTextField getTextComponent() {
		return textComponent;
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		textComponent.setEnabled(b);
	}

	public void setFont(java.awt.Font f) {
		super.setFont(f);
		if (textComponent != null)
			textComponent.setFont(f);
	}

	public void requestFocus() {
		textComponent.requestFocus();
	}

	public boolean requestFocusInWindow() {
		return textComponent.requestFocusInWindow();
	}

	/** Refuses what goes beyond the length, and what is no number in a numeric field. */
	private class Filter extends DocumentFilter {
		public void insertString(FilterBypass fb, int offs, String s, AttributeSet a)
				throws BadLocationException {
			replace(fb, offs, 0, s, a);
		}

		public void replace(FilterBypass fb, int offs, int len, String s, AttributeSet a)
				throws BadLocationException {
			if (s == null) {
				fb.replace(offs, len, s, a);
				return;
			}
			s = upper ? s.toUpperCase() : lower ? s.toLowerCase() : s;
			if (format == 'N')
				for (int i = 0; i < s.length(); i++)
					if ("0123456789+-.,".indexOf(s.charAt(i)) < 0) {
						Toolkit.getDefaultToolkit().beep();
						return;
					}
			int room = fixedLength > 0 ? fixedLength - (fb.getDocument().getLength() - len) : s.length();
			if (room < s.length()) {
				Toolkit.getDefaultToolkit().beep();
				s = s.substring(0, Math.max(0, room));
			}
			fb.replace(offs, len, s, a);
			if (auto && fixedLength > 0 && s.length() > 0 && fb.getDocument().getLength() == fixedLength)
				javax.swing.SwingUtilities.invokeLater(textComponent::transferFocus);
		}
	}

	/** The text field keeps the accept state of the entry field. */
	private static class Text extends JTextField implements PicobolWidget {
		private static final long serialVersionUID = 1L;
		private boolean activated;

		public void setActiveAccept(boolean b) {
			activated = b;
		}

		public boolean getActiveAccept() {
			return activated;
		}

		public void setSelfAct(boolean b) {
		}

		public boolean getSelfAct() {
			return false;
		}

		public void asyncProcessEvent(AWTEvent evt) {
		}
	}

	private static class Secret extends JPasswordField implements PicobolWidget {
		private static final long serialVersionUID = 1L;
		private boolean activated;

		public void setActiveAccept(boolean b) {
			activated = b;
		}

		public boolean getActiveAccept() {
			return activated;
		}

		public void setSelfAct(boolean b) {
		}

		public boolean getSelfAct() {
			return false;
		}

		public void asyncProcessEvent(AWTEvent evt) {
		}
	}
}
