package com.veltera.gui;

import java.io.Serializable;

/**
 * One event a client window or control sends to the program: the record type tells what raised
 * it (3 termination key, 4 exception key, 6 and 7 control events, 16 control value, 19 timer,
 * 21 window, 22 message box), the key status is the value the ACCEPT ends with, and the event
 * type and data are what EVENT-TYPE, EVENT-DATA-1 and EVENT-DATA-2 receive. The flags say whether
 * the event ends the ACCEPT as a termination or an exception, and whether the client waits for
 * the program's answer.
 */
public class RemoteRecordAccept implements Serializable {
	private static final long serialVersionUID = 1L;

	private int recordType;
	private int keyStatus;
	private int eventType;
	private short eventData1;
	private int eventData2;
	private boolean terminationGenerates;
	private boolean exceptionGenerates;
	private boolean response;
	private boolean hotKeyEvent;
	private boolean wait = true;
	private String other;
	private byte[] allData;
	private MouseInfo mouseInfo;
	/** The Java event of a java bean control (EVENT OBJECT), where client and program share a process */
	private transient java.util.EventObject eventObject;

	public RemoteRecordAccept(int recordType, int keyStatus, int eventType) {
		this.recordType = recordType;
		this.keyStatus = keyStatus;
		this.eventType = eventType;
	}

	public RemoteRecordAccept(int recordType, int keyStatus, short eventData1) {
		this.recordType = recordType;
		this.keyStatus = keyStatus;
		this.eventData1 = eventData1;
	}

	public RemoteRecordAccept(int recordType, int keyStatus, int eventType,
			boolean terminationGenerates, boolean exceptionGenerates, boolean response) {
		this(recordType, keyStatus, eventType, (short) 0, 0, terminationGenerates,
				exceptionGenerates, response);
	}

	public RemoteRecordAccept(int recordType, int keyStatus, int eventType, short eventData1,
			int eventData2, boolean terminationGenerates, boolean exceptionGenerates,
			boolean response) {
		this.recordType = recordType;
		this.keyStatus = keyStatus;
		this.eventType = eventType;
		this.eventData1 = eventData1;
		this.eventData2 = eventData2;
		this.terminationGenerates = terminationGenerates;
		this.exceptionGenerates = exceptionGenerates;
		this.response = response;
	}

	/**
	 * A mouse exception (key status 10001 to 10010) carrying where the mouse was.
	 */
	public static RemoteRecordAccept getRemoteMouseEvent(int exc, MouseInfo mouseInfo) {
		RemoteRecordAccept rra = new RemoteRecordAccept(4, exc, 0, false, true, false);
		rra.mouseInfo = mouseInfo;
		return rra;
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

	public void setEventData1(short eventData1) {
		this.eventData1 = eventData1;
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

	public void setResponse(boolean response) {
		this.response = response;
	}

	public boolean isHotKeyEvent() {
		return hotKeyEvent;
	}

	/** False lets the client go on without waiting for the program's answer. */
	public boolean isWait() {
		return wait;
	}

	public void setWait(boolean wait) {
		this.wait = wait;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public byte[] getAllData() {
		return allData;
	}

	public MouseInfo getMouseInfo() {
		return mouseInfo;
	}

	public java.util.EventObject getEventObject() {
		return eventObject;
	}

	public RemoteRecordAccept setEventObject(java.util.EventObject eventObject) {
		this.eventObject = eventObject;
		return this;
	}

	public String debugstr() {
		return "rt=" + recordType + " ks=" + keyStatus + " et=" + eventType + " ed1=" + eventData1
				+ " ed2=" + eventData2 + " t=" + terminationGenerates + " e=" + exceptionGenerates
				+ " r=" + response + " w=" + wait + (other != null ? " o=" + other : "");
	}

	/** A key of the ACCEPT: keyFlag, the event ends it as a termination; exception, as an exception. */
	public RemoteRecordAccept(int recordType, int keyStatus, int eventType, boolean keyFlag,
			boolean exception) {
		this(recordType, keyStatus, eventType, keyFlag && !exception, exception, false);
	}

	/** A hot key: an exception that runs the program named (other). */
	public static RemoteRecordAccept getHotkeyEvent(int cobFun, boolean wait, String program) {
		RemoteRecordAccept rra = new RemoteRecordAccept(4, VirtualKeyboard.exception(cobFun), 0,
				false, true, false);
		rra.hotKeyEvent = true;
		rra.wait = wait;
		rra.other = program;
		return rra;
	}
}
