package com.veltera.gui.server;

/**
 * A control of a character screen: DISPLAY and ACCEPT of items at a line and column, drawn in
 * the cells of the window with a fixed font.
 */
public interface TerminalEmulation {

	public boolean isTerminalEmulation();

	/** True for a control whose children are character-screen controls too. */
	public boolean getContainsChildTE();
}
