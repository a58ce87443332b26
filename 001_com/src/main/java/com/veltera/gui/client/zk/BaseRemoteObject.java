package com.veltera.gui.client.zk;

import com.veltera.gui.Events;
import com.veltera.gui.RemoteRecordAccept;

/**
 * An object of the ZK client that sends events to the program (a window, a message box) and
 * takes the program's answer to them.
 */
public interface BaseRemoteObject {

	/** False once the object is destroyed: its events are no longer sent. */
	public boolean isInitialized();

	/** Where the object's events go; null when it has none. */
	public Events getEvents();

	/** The program's answer to an event of the object. */
	public void handleResponse(int eventAction, RemoteRecordAccept rra);
}
