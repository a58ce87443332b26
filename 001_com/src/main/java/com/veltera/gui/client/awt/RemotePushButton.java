package com.veltera.gui.client.awt;

import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

/**
 * A push button, drawn by PicobolAwtButton: pressed while the window is in an ACCEPT, it ends
 * the ACCEPT with its exception value (record type 4, event CMD-CLICKED).
 */
public class RemotePushButton extends RemoteBaseGUIControl implements ActionListener {

	private String title = "";

	public RemotePushButton(GuiFactoryImpl gf) {
		super(gf);
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		PicobolAwtButton b = new PicobolAwtButton(AwtButton.TYPE_BUTTON, false);
		b.addActionListener(this);
		b.addKeyListener(this);
		guiComponent = b;
		intInitialize();
	}

	public void displayProp() {
		if (guiComponent != null)
			((PicobolAwtButton) guiComponent).setLabel(title.replace("&", ""));
	}

	public int getGUIControlWidth(float w) {
		return Math.round(w * parentWindow.getCellWidth());
	}

	/** A button is a little higher than a line of text. */
	public int getGUIControlHeight(float h) {
		return Math.round(h * parentWindow.getCellHeight()) + 6;
	}

	public float getDefaultWidth() {
		return title.length() + 4;
	}

	public float getDefaultHeight() {
		return 1;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String t) {
		title = t == null ? "" : t;
		displayProp();
	}

	public String getValue() {
		return "";
	}

	public String setValue(String v) {
		return v;
	}

	public boolean isSelfAct() {
		return false;
	}

	public void setBorder(boolean b) {
	}

	public void setImage(int viewWidth, int viewHeight, int imageId, int strip) {
	}

	public void setElementAt(int[] idxs) {
	}

	public void setRowsCols(float r, float c) {
	}

	public boolean isInputField() {
		return false;
	}

	public String getType() {
		return "pushbutton";
	}

	public void actionPerformed(ActionEvent e) {
		if (!activeAccept || parentWindow == null)
			return;
		try {
			parentWindow.controlfireevent(this, new RemoteRecordAccept(4, exceptionValue, 1, false, true, false));
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
		}
	}
}
