package com.veltera.gui.client.swing;

/**
 * An action the web page around a web-served client sent to the program: its name, its text
 * data and its binary data. A consumed event is not passed on.
 */
public class WebClientEvent {
	private final String actionName;
	private final String data;
	private final byte[] binaryData;
	private boolean consumed;

	public WebClientEvent(String actionName, String data, byte[] binaryData) {
		this.actionName = actionName;
		this.data = data;
		this.binaryData = binaryData;
	}

	public String getActionName() {
		return actionName;
	}

	public String getData() {
		return data;
	}

	public byte[] getBinaryData() {
		return binaryData;
	}

	public void consume() {
		consumed = true;
	}

	public boolean isConsumed() {
		return consumed;
	}
}
