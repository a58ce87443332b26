package com.veltera.gui.client.zk;

import com.veltera.gui.RemoteRecordAccept;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;

/**
 * A push button: clicked, it ends the window's ACCEPT with its exception value (record type 4,
 * event CMD-CLICKED). A click that comes before the ACCEPT reaches the page (each change of the
 * page waits for the browser's next poll) is kept by the window's event queue for the ACCEPT.
 * With the focus, Escape and F1-F12 end it as in an entry field (Enter clicks it).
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
				fire(new RemoteRecordAccept(4, exceptionValue, 1, false, true, false));
			}
		});
		RemoteDisplayWindow.listenKeys(b, new EventListener<Event>() {
			public void onEvent(Event event) {
				fire(RemoteDisplayWindow.acceptKey(event));
			}
		});
		setComponent(b);
		intInitialize();
	}

	protected void show() {
		((PicobolButton) guiComponent).setLabel(title.length() > 0 ? title : valueStr);
	}
}
