/*
 * Callback that receives CobolEvent objects and also inherits the shared Constants.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.Constants;
import com.veltera.gui.client.swing.CobolEvent;

public interface CobolEventListener extends Constants {

	public void cobolEvent(CobolEvent event);
	
}
