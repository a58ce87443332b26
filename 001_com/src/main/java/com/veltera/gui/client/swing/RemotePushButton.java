package com.veltera.gui.client.swing;

import com.veltera.gui.RemoteRecordAccept;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

/**
 * A push button: pressed while the window is in an ACCEPT, it ends the ACCEPT with its
 * exception value (record type 4, event CMD-CLICKED); with the focus, its keys end it as AWT's do.
 */
public class RemotePushButton extends RemoteBaseGUIControl implements ActionListener {

	public RemotePushButton(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	protected JComponent create() {
		PicobolButton b = new PicobolButton();
		b.addActionListener(this);
		b.addKeyListener(this);
		return b;
	}

	protected void show() {
		((PicobolButton) guiComponent).setText(title.length() > 0 ? title : valueStr);
	}

	public void actionPerformed(ActionEvent e) {
		if (parentWindow != null && parentWindow.isAccepting())
			fire(new RemoteRecordAccept(4, exceptionValue, 1, false, true, false));
	}

	/** With the focus, Enter, Escape and F1-F12 end the ACCEPT (13, 27, 1-12), as on AWT. */
	public void keyPressed(KeyEvent e) {
		if (parentWindow != null)
			parentWindow.acceptKey(srvid, e);
	}
}
