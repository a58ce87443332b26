package com.veltera.gui.client.zk;

/**
 * One cell of a grid: its text, the icon drawn in it, and the widgets the cell renderer made
 * for it (kept so a row drawn again reuses them).
 */
public class GridCell {
	private String text;
	private org.zkoss.image.Image icon;
	private boolean brokenImg;
	private boolean isTextFoo;
	private int horTextPos;
	private String cellHint;
	private RemoteBaseGUIControl cellRenderer;
	private Object guiComponent;

	public GridCell(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** The text set by the cell renderer (gui true) rather than by the program. */
	public void setText(String text, boolean gui) {
		this.text = text;
	}

	/** The text as the user typed it, trailing spaces kept. */
	public void setTextNoTrim(String text) {
		this.text = text;
	}

	public org.zkoss.image.Image getIcon() {
		return icon;
	}

	/** The icon could not be read: the cell shows the broken image. */
	public boolean getBrokenImg() {
		return brokenImg;
	}

	/** The cell shows its icon only, its text hidden. */
	public boolean getIsTextFoo() {
		return isTextFoo;
	}

	/** Where the text stands beside the icon: 0 after it. */
	public int getHorTextPos() {
		return horTextPos;
	}

	public String getCellHint() {
		return cellHint;
	}

	/** The control that draws and edits the cells of column col; null for plain text. */
	public RemoteBaseGUIControl getCellRenderer(int col) {
		return cellRenderer;
	}

	public Object getGUIComponent() {
		return guiComponent;
	}

	public void setGUIComponent(Object c) {
		guiComponent = c;
	}

	public String toString() {
		return text != null ? text : "";
	}
}
