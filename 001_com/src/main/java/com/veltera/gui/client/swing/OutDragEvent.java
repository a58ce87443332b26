/*
 * Holds an integer drag event type, fixed when the event is constructed.
 */
package com.veltera.gui.client.swing;

public class OutDragEvent {
	private int type;
	public OutDragEvent(int type) {
		this.type=type;
	}

	public int getType() {
		return type;
	}
}
