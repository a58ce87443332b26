package com.veltera.gui.client.swing;

import com.veltera.gui.RemoteRecordAccept;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * A push button: pressed while the window is in an ACCEPT, it ends the ACCEPT with its
 * exception value (record type 4, event CMD-CLICKED).
 */
public class RemotePushButton extends RemoteBaseGUIControl implements ActionListener {

	public RemotePushButton(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	protected JComponent create() {
		PicobolButton b = new PicobolButton();
		b.addActionListener(this);
		return b;
	}

	protected void show() {
		((PicobolButton) guiComponent).setText(title.length() > 0 ? title : valueStr);
	}

	public void actionPerformed(ActionEvent e) {
		if (parentWindow != null && parentWindow.isAccepting())
			fire(new RemoteRecordAccept(4, exceptionValue, 1, false, true, false));
	}
}
