package com.veltera.gui.client.zk;

import com.veltera.gui.RemoteRecordAccept;

import java.awt.event.ItemEvent;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;

/**
 * A check box, drawn by PicobolCheckbox: its title beside the box; its value is 1 when it is
 * checked, 0 when not. A click goes to the program (record 16, event 17, type ITEM_STATE_CHANGED
 * as the Swing and AWT boxes send it), which runs the box's EVENT PROCEDURE.
 */
public class RemoteCheckBox extends RemoteBaseGUIControl {

	public RemoteCheckBox(GuiFactoryImpl gf) {
		super(gf);
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		PicobolCheckbox cb = new PicobolCheckbox();
		// the user's click only: the value the program shows raises none
		cb.addEventListener(Events.ON_CHECK, new EventListener<Event>() {
			public void onEvent(Event event) {
				fire(new RemoteRecordAccept(16, 17, ItemEvent.ITEM_STATE_CHANGED));
			}
		});
		setComponent(cb);
		intInitialize();
	}

	public boolean isInputField() {
		return true;
	}

	public float getDefaultWidth() {
		return title.length() + 4;
	}

	protected void show() {
		PicobolCheckbox cb = (PicobolCheckbox) guiComponent;
		cb.setLabel(title);
		cb.setChecked(toFloat(valueStr) != 0);
	}

	protected String read() {
		return ((PicobolCheckbox) guiComponent).isChecked() ? "1" : "0";
	}
}
