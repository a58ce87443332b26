package com.veltera.preview;

import java.util.EventListener;

/**
 * Listener for Preview Events ({@link PreviewEvent}).
 */

public interface PreviewListener extends EventListener {

	/**
	 * This method is called when a page that does not exist is requested.<br>
	 * 
	 * @param   e the event
	 */
	void noSuchPage(PreviewEvent e);

}
