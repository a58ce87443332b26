package com.veltera.gui.client.swing;

import java.util.EventObject;

/**
 * The mouse entering or leaving part of a control whose style asks to be told (NOTIFY-MOUSE):
 * the event type (17023 entered, 17024 left) and its two data values.
 */
public class NotifyMouseEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final int msg;
	private final int data1;
	private final int data2;

	public NotifyMouseEvent(Object source, int msg, int data1, int data2) {
		super(source);
		this.msg = msg;
		this.data1 = data1;
		this.data2 = data2;
	}

	public int getMsg() {
		return msg;
	}

	public int getData1() {
		return data1;
	}

	public int getData2() {
		return data2;
	}
}
