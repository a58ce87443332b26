package com.veltera.gui.server;

/**
 * A control of a COBOL screen as the program sees it. Its peer lives on the GUI client and is
 * known there by the object id.
 */
public abstract class BaseGUIControl {

	private int theObjectId = -1;
	protected boolean destroyed;

	public int getTheObjectId() {
		return theObjectId;
	}

	protected void setTheObjectId(int id) {
		theObjectId = id;
	}

	public boolean isDestroyed() {
		return destroyed;
	}
}
