/*
 * Declares a window contract that reports the height and width of one cell.
 */
package com.veltera.gui.client;

public interface IRemoteBaseGUIWindow {

	int getCellHeight();
	int getCellWidth();
						 
}
