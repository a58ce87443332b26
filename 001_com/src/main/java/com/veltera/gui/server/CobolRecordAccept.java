package com.veltera.gui.server;

/**
 * One event for a waiting ACCEPT of the program, as the server side keeps it: the record type
 * tells what raised it, the key status is the value the ACCEPT ends with, the event type and
 * data are what EVENT-TYPE, EVENT-DATA-1 and EVENT-DATA-2 receive, the window or control is
 * where it happened. The flags say whether it ends the ACCEPT as a termination or an exception,
 * and whether the client waits for the program's answer.
 */
public class CobolRecordAccept {
	private final int recordType;
	private final int keyStatus;
	private final int eventType;
	private final DisplayWindow window;
	private final BaseGUIControl control;
	private final short eventData1;
	private final int eventData2;
	private final boolean terminationGenerates;
	private final boolean exceptionGenerates;
	private final boolean response;
	private byte[] allData;

	public CobolRecordAccept(int recordType, int keyStatus, int eventType, DisplayWindow window,
			BaseGUIControl control, short eventData1, int eventData2, boolean terminationGenerates,
			boolean exceptionGenerates, boolean response) {
		this.recordType = recordType;
		this.keyStatus = keyStatus;
		this.eventType = eventType;
		this.window = window;
		this.control = control;
		this.eventData1 = eventData1;
		this.eventData2 = eventData2;
		this.terminationGenerates = terminationGenerates;
		this.exceptionGenerates = exceptionGenerates;
		this.response = response;
	}

	/**
	 * An event of a control.
	 */
	public CobolRecordAccept(int recordType, int keyStatus, int eventType, BaseGUIControl control,
			short eventData1, int eventData2, boolean terminationGenerates, boolean exceptionGenerates,
			boolean response) {
		this(recordType, keyStatus, eventType, null, control, eventData1, eventData2,
				terminationGenerates, exceptionGenerates, response);
	}

	/**
	 * An event of a window (or of none: a thread's message or end), the client waiting for no
	 * answer.
	 */
	public CobolRecordAccept(int recordType, int keyStatus, int eventType, DisplayWindow window,
			short eventData1, int eventData2, boolean terminationGenerates, boolean exceptionGenerates) {
		this(recordType, keyStatus, eventType, window, null, eventData1, eventData2,
				terminationGenerates, exceptionGenerates, false);
	}

	public DisplayWindow getWindow() {
		return window;
	}

	public int getRecordType() {
		return recordType;
	}

	public int getKeyStatus() {
		return keyStatus;
	}

	public int getEventType() {
		return eventType;
	}

	public short getEventData1() {
		return eventData1;
	}

	public int getEventData2() {
		return eventData2;
	}

	public boolean getTerminationGenerates() {
		return terminationGenerates;
	}

	public boolean getExceptionGenerates() {
		return exceptionGenerates;
	}

	public boolean getResponse() {
		return response;
	}

	public byte[] getAllData() {
		return allData;
	}

	public void setAllData(byte[] allData) {
		this.allData = allData;
	}

	/**
	 * EVENT STATUS takes the event: its items, in their order, are EVENT-TYPE, EVENT-WINDOW-HANDLE,
	 * EVENT-CONTROL-HANDLE, EVENT-CONTROL-ID (the ID of the control that raised it),
	 * EVENT-DATA-1 and EVENT-DATA-2.
	 */
	public void setEventStatus(com.veltera.rts.ICobolVar eventStatus) {
		if (eventStatus == null)
			return;
		java.util.Enumeration e = eventStatus.getChildren();
		for (int i = 0; e.hasMoreElements(); i++) {
			com.veltera.rts.ICobolVar v = (com.veltera.rts.ICobolVar) e.nextElement();
			if (i == 0)
				v.set(eventType);
			else if (i == 1)
				v.set(handleOf(window != null ? window : control != null ? control.getParentWindow() : null));
			else if (i == 2)
				v.set(handleOf(control));
			else if (i == 3)
				v.set(control != null ? control.controlId : 0);
			else if (i == 4)
				v.set(eventData1);
			else if (i == 5)
				v.set(eventData2);
		}
	}

	/**
	 * The handle of the window or control c: the one its HANDLE item holds, else the one it got
	 * before (at an event before), else a new one: the same at each event.
	 */
	private static int handleOf(BaseGUIControl c) {
		if (c == null)
			return 0;
		if (c.vmanager instanceof com.veltera.rts.INumericVar
				&& com.veltera.rts.UserHandles.getId(c.vmanager.toint()) == c)
			return c.vmanager.toint();
		return com.veltera.rts.UserHandles.getUniqueId(c);
	}

	public String toString() {
		return "rt=" + recordType + " ks=" + keyStatus + " et=" + eventType + " ed1=" + eventData1
				+ " ed2=" + eventData2;
	}
}
