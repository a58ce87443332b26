package com.veltera.gui.client.swing;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * One cell of a grid: its text, its colour (a COLOR value, 0 when none is set) and what the
 * renderer keeps of it (the text last drawn, the panels of a cell drawn by a control).
 */
public class GridCell {
	private String text;
	private String textGUI;
	private int color;
	private String cellHint;
	private Icon icon;
	private int bitmapTrailing;
	private int secure;
	private String secureString;
	private JPanel contjp, jp;
	private GUIGridCell outjl;

	public GridCell(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextGUI(String s) {
		textGUI = s;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getCellHint() {
		return cellHint;
	}

	public Icon getIcon() {
		return icon;
	}

	public int getBitmapTrailing() {
		return bitmapTrailing;
	}

	public int getSecure() {
		return secure;
	}

	public String getSecureString() {
		return secureString;
	}

	/** The control that draws the cells of column col: none in this grid. */
	public RemoteBaseGUIControl getCellRenderer(int col) {
		return null;
	}

	public JPanel getContjp() {
		return contjp;
	}

	public void setContjp(JPanel p) {
		contjp = p;
	}

	public JPanel getJp() {
		return jp;
	}

	public void setJp(JPanel p) {
		jp = p;
	}

	public GUIGridCell getOutjl() {
		return outjl;
	}

	public void setOutjl(GUIGridCell l) {
		outjl = l;
	}

	/** Where a search matched the text: no search has marked this cell. */
	public int getmatcher() {
		return -1;
	}

	public int getmatchercoordinate() {
		return -1;
	}

	public String getmatchert() {
		return null;
	}

	public String toString() {
		return text != null ? text : "";
	}
}
