package com.veltera.gui.client.swing;

import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * An entry field, drawn by PicobolEntryField: it shows its item and takes what the user types;
 * Enter ends the ACCEPT (termination, key status 13). MAX-TEXT is the most characters it takes.
 */
public class RemoteEntryField extends RemoteBaseGUIControl implements ActionListener {

	private int maxText;

	public RemoteEntryField(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	protected JComponent create() {
		PicobolEntryField ef = new PicobolEntryField(gf);
		ef.setMaxLength(maxText);
		ef.addActionListener(this);
		return ef;
	}

	protected void show() {
		((PicobolEntryField) component).setText(valueStr);
	}

	protected String read() {
		return ((PicobolEntryField) component).getText();
	}

	protected String propSet(int id, String value) {
		if (id == ParamsValues.getParamValue("MAX-TEXT").intValue()) {
			maxText = (int) toFloat(value);
			if (component != null)
				((PicobolEntryField) component).setMaxLength(maxText);
			return "1";
		}
		return null;
	}

	public void setActiveAccept(boolean b) {
		super.setActiveAccept(b);
		if (component != null)
			((PicobolEntryField) component).setActiveAccept(b);
	}

	public void actionPerformed(ActionEvent e) {
		if (parentWindow != null && parentWindow.isAccepting())
			fire(new RemoteRecordAccept(3, 13, 0, true, false, false));
	}
}
