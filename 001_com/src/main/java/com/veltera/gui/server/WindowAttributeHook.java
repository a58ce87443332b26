package com.veltera.gui.server;

/**
 * The attributes of a window as a handler of window creation (rts.WindowCreateHandler) sees them,
 * before and after the window is made.
 */
public interface WindowAttributeHook {

	/** STANDARD, FLOATING, INDEPENDENT or INITIAL. */
	String getType();

	String getTitle();

	float getLines();

	float getSizes();
}
