package com.veltera.gui.client.zk;

import com.veltera.gui.Events;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;

import java.io.IOException;

/**
 * An event of a window of the ZK client and the object that takes the program's answer to it.
 */
public class CobolEventCouple {
	private final BaseRemoteObject receiver;
	private final RemoteRecordAccept rra;

	public CobolEventCouple(BaseRemoteObject receiver, RemoteRecordAccept rra) {
		this.receiver = receiver;
		this.rra = rra;
	}

	public RemoteRecordAccept getRecord() {
		return rra;
	}

	/** Sends the event to the program and hands its answer to the receiver. */
	public boolean sendToServer() {
		if (!receiver.isInitialized())
			return true;
		Events events = receiver.getEvents();
		if (events == null)
			return true;
		try {
			receiver.handleResponse(events.fireevent(rra), rra);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
			return false;
		}
		return true;
	}
}
