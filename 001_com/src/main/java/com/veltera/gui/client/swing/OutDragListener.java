/*
 * Callbacks and state queries for a drag and drop exchange: sending drag and drop events, the drag
 * value, status flags, mode and name.
 */
package com.veltera.gui.client.swing;

import java.awt.Point;

public interface OutDragListener {
	public void sendDragEvent();

	public void sendDropEvent(Point p);

	public String getDragValue();

	public boolean isDragFailed();

	public boolean isDragOK();

	public boolean isDropOK();

	public int getDragMode();

	public String getName();
	
	public boolean isControlEditor();
}
