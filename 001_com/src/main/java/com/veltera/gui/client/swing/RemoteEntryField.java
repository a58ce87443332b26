package com.veltera.gui.client.swing;

import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * An entry field: it shows its item and takes what the user types; Enter ends the ACCEPT
 * (termination, key status 13). MAX-TEXT limits what it takes.
 */
public class RemoteEntryField extends RemoteBaseGUIControl implements ActionListener {

	private int maxText;

	public RemoteEntryField(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	protected JComponent create() {
		JTextField tf = new JTextField();
		tf.addActionListener(this);
		return tf;
	}

	protected void show() {
		((JTextField) component).setText(valueStr);
	}

	protected String read() {
		String s = ((JTextField) component).getText();
		return maxText > 0 && s.length() > maxText ? s.substring(0, maxText) : s;
	}

	protected String propSet(int id, String value) {
		if (id == ParamsValues.getParamValue("MAX-TEXT").intValue()) {
			maxText = (int) toFloat(value);
			return "1";
		}
		return null;
	}

	public void actionPerformed(ActionEvent e) {
		if (parentWindow != null && parentWindow.isAccepting())
			fire(new RemoteRecordAccept(3, 13, 0, true, false, false));
	}
}
