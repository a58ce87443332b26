/*
 * Routes incoming Events callbacks to handlers keyed by an integer code: fireevent reads the
 * record's key status and runs the handler stored under that code. The other two callbacks do
 * nothing and return 0.
 */
package com.veltera.preview;

import com.veltera.gui.Events;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.rmi.server.ServerRemoteObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This object implements {@link Events} and dispatches each fired event to the
 * {@link PreviewEventsHandler} registered for its key status.
 * 
 */
public class PreviewEventsImpl extends ServerRemoteObject implements Events {
	/**
	 * Maps a boxed event code to its single PreviewEventsHandler.
	 */
	private Map eventHandlers = new HashMap();

	@Override
	public int fireevent(RemoteRecordAccept r) throws IOException {

		Integer keyStatus = new Integer(r.getKeyStatus());
		PreviewEventsHandler handler = (PreviewEventsHandler) this.eventHandlers.get(keyStatus);
		if (handler != null) {
			handler.handleEvent();
		}

		// Returns 0 whether or not a handler was found for the key status.
		return 0;
	}

	@Override
	public int fireJavaBeanEvent(int eventID, RemoteRecordAccept r) throws IOException {
		return 0;
	}

	@Override
	public int controlfireevent(int screenHandle, RemoteRecordAccept r) throws IOException {
		return 0;
	}
	
	public void addEventHandler(int eventCode,
			PreviewEventsHandler previewEventsHandler) {
		Integer ec = new Integer(eventCode);
		// The first handler registered for a code is kept, and a later add for the same code is
		// ignored until removeEventHandler clears it.
		if (!this.eventHandlers.containsKey(ec)) {
			this.eventHandlers.put(ec, previewEventsHandler);
		}
	}
	
	public void removeEventHandler(int eventCode) {
		this.eventHandlers.remove(new Integer(eventCode));
	}
}
