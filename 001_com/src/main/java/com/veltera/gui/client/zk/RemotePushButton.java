package com.veltera.gui.client.zk;

import com.veltera.gui.RemoteRecordAccept;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;

/**
 * A push button: clicked while the window is in an ACCEPT, it ends the ACCEPT with its
 * exception value (record type 4, event CMD-CLICKED).
 */
public class RemotePushButton extends RemoteBaseGUIControl {

	public RemotePushButton(GuiFactoryImpl gf) {
		super(gf);
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		PicobolButton b = new PicobolButton(gf);
		b.addEventListener(Events.ON_CLICK, new EventListener<Event>() {
			public void onEvent(Event event) {
				if (parentWindow.isAccepting())
					fire(new RemoteRecordAccept(4, exceptionValue, 1, false, true, false));
			}
		});
		setComponent(b);
		intInitialize();
	}

	protected void show() {
		((PicobolButton) guiComponent).setLabel(title.length() > 0 ? title : valueStr);
	}
}
