package com.veltera.gui;

import java.io.Serializable;

/**
 * Where the mouse was last seen in a window and which buttons were down (W$MOUSE). The position is
 * kept in pixels and in hundredths of a cell counted from 1 (100 is the first cell); 0 means not
 * in the window.
 */
public class MouseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int rowPx;
	private int colPx;
	private int rowHundredths;
	private int colHundredths;
	private boolean leftDown;
	private boolean middleDown;
	private boolean rightDown;

	/** Line of the cell, from 1. */
	public int getRow() {
		return rowHundredths / 100;
	}

	/** Column of the cell, from 1. */
	public int getCol() {
		return colHundredths / 100;
	}

	public int getRowHundredths() {
		return rowHundredths;
	}

	public void setRowHundredths(int rowHundredths) {
		this.rowHundredths = rowHundredths;
	}

	public int getColHundredths() {
		return colHundredths;
	}

	public void setColHundredths(int colHundredths) {
		this.colHundredths = colHundredths;
	}

	public int getRowPx() {
		return rowPx;
	}

	public void setRowPx(int rowPx) {
		this.rowPx = rowPx;
	}

	public int getColPx() {
		return colPx;
	}

	public void setColPx(int colPx) {
		this.colPx = colPx;
	}

	public boolean isLeftDown() {
		return leftDown;
	}

	public void setLeftDown(boolean leftDown) {
		this.leftDown = leftDown;
	}

	public boolean isMiddleDown() {
		return middleDown;
	}

	public void setMiddleDown(boolean middleDown) {
		this.middleDown = middleDown;
	}

	public boolean isRightDown() {
		return rightDown;
	}

	public void setRightDown(boolean rightDown) {
		this.rightDown = rightDown;
	}
}
