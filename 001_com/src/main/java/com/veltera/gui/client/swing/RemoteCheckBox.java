package com.veltera.gui.client.swing;

import com.veltera.gui.RemoteRecordAccept;

import java.awt.event.ItemEvent;

import javax.swing.JComponent;

/**
 * A check box, drawn by PicobolCheckbox: its title beside the box; its value is 1 when checked,
 * 0 when not. A click goes to the program (record 16, event 17, type ITEM_STATE_CHANGED as the AWT
 * box sends it), which runs the box's EVENT PROCEDURE.
 */
public class RemoteCheckBox extends RemoteBaseGUIControl {

	public RemoteCheckBox(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	protected JComponent create() {
		PicobolCheckbox cb = new PicobolCheckbox();
		cb.setSelfAct(isSelfAct());
		// the user's click only: the value the program shows raises none
		cb.addActionListener(e -> fire(new RemoteRecordAccept(16, 17, ItemEvent.ITEM_STATE_CHANGED)));
		return cb;
	}

	/** SELF-ACT (the bit of CobolGUICheckBox): the box takes clicks outside an ACCEPT too. */
	public void setStyle(int s, boolean set) {
		if ((s & 0x400000) != 0)
			setSelfAct(set);
	}

	protected void show() {
		PicobolCheckbox cb = (PicobolCheckbox) guiComponent;
		cb.setText(title);
		cb.setSelected(toFloat(valueStr) != 0);
	}

	protected String read() {
		return ((PicobolCheckbox) guiComponent).isSelected() ? "1" : "0";
	}
}
