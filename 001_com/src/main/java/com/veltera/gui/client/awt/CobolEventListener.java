package com.veltera.gui.client.awt;

import com.veltera.gui.Constants;

/**
 * Receives COBOL events.
 */
public interface CobolEventListener extends Constants {

	public void cobolEvent(CobolEvent event);
	
}
