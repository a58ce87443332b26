package com.veltera.gui.client.swing;

import com.veltera.gui.Events;
import com.veltera.gui.RemoteRecordAccept;

/**
 * What a window or a control of the Swing client is to an event it sends (CobolEventCouple): the
 * sender, ready once its component is made, and the receiver of the program's answer.
 */
public abstract class BaseRemoteObject {

	/** True once the object's component is made. */
	public abstract boolean isInitialized();

	/** The events of the program the object belongs to. */
	public abstract Events getEvents();

	/** The program answered an event of the object (action: what the program returned). */
	public void handleResponse(int action, RemoteRecordAccept rra) {
	}

	/** The answer to a key event (keyEvent true) is handled as any other. */
	public void handleResponse(int action, RemoteRecordAccept rra, boolean keyEvent) {
		handleResponse(action, rra);
	}
}
