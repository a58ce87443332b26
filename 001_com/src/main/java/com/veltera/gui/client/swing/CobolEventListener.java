package com.veltera.gui.client.swing;

import java.util.EventListener;

/**
 * Told of the events a control's component raises for the program.
 */
public interface CobolEventListener extends EventListener {

	public void cobolEvent(CobolEvent evt);
}
