package com.veltera.gui.client.zk;

/**
 * One cell of a grid: its text.
 */
public class GridCell {
	private String text;

	public GridCell(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String toString() {
		return text != null ? text : "";
	}
}
