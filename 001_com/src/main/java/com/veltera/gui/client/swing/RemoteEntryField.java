package com.veltera.gui.client.swing;

import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * An entry field, drawn by PicobolEntryField: it shows its item and takes what the user types;
 * Enter ends the ACCEPT (termination, key status 13), Escape and F1-F12 too (27, 1-12).
 * MAX-TEXT is the most characters it takes; its styles (STYLE) make it read-only, upper or lower
 * case, numeric, secure, centred or right aligned.
 */
public class RemoteEntryField extends RemoteBaseGUIControl implements ActionListener {

	private int maxText;

	public RemoteEntryField(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	protected JComponent create() {
		PicobolEntryField ef = new PicobolEntryField(gf, (styleBits & 0x10000) != 0);
		ef.setMaxLength(maxText);
		applyStyle(ef);
		ef.addActionListener(this);
		ef.getTextComponent().addKeyListener(this);
		return ef;
	}

	/** An item of no VALUE holds NULs: they show as blanks, those at the end as free places. */
	protected void show() {
		((PicobolEntryField) guiComponent).setText(valueStr.replace('\0', ' ').stripTrailing());
	}

	protected String read() {
		return ((PicobolEntryField) guiComponent).getText();
	}

	protected String propSet(int id, String value) {
		if (id == ParamsValues.getParamValue("MAX-TEXT").intValue()) {
			maxText = (int) toFloat(value);
			if (guiComponent != null)
				((PicobolEntryField) guiComponent).setMaxLength(maxText);
			return "1";
		}
		return null;
	}

	public void setStyle(int s, boolean set) {
		if (guiComponent != null)
			applyStyle((PicobolEntryField) guiComponent);
	}

	/** Read-only, upper or lower case, numeric, secure, auto; centred or right aligned. */
	private void applyStyle(PicobolEntryField ef) {
		ef.setReadOnly((styleBits & 0x2000) != 0);
		ef.setUpper((styleBits & 0x400) != 0);
		ef.setLower((styleBits & 0x800) != 0);
		ef.setNumeric((styleBits & 0x20000) != 0);
		ef.setSecure((styleBits & 0x10000) != 0);
		ef.setAuto((styleBits & 0x4000) != 0);
		ef.getTextComponent().setHorizontalAlignment((styleBits & 4) != 0 ? JTextField.CENTER
				: (styleBits & 2) != 0 ? JTextField.RIGHT : JTextField.LEADING);
	}

	public void actionPerformed(ActionEvent e) {
		if (parentWindow != null && parentWindow.isAccepting())
			fire(new RemoteRecordAccept(3, 13, 0, true, false, false));
	}

	/** F1-F12 and Escape end the ACCEPT (Enter ends it as the field's action). */
	public void keyPressed(KeyEvent e) {
		if (parentWindow != null && e.getKeyCode() != KeyEvent.VK_ENTER)
			parentWindow.acceptKey(srvid, e);
	}
}
