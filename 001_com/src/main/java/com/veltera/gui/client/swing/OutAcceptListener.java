/*
 * Callback that sees a widget's event first; returning true makes the widget drop it.
 */
package com.veltera.gui.client.swing;

import java.util.EventListener;

public interface OutAcceptListener extends EventListener {
	public boolean bufferedOutAcceptEvent(OutAcceptEvent oaevent);
}
