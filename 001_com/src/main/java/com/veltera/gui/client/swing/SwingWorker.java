package com.veltera.gui.client.swing;

import com.veltera.gui.IsguiWorker;

/**
 * GUI work of the Swing client, run on the event dispatch thread.
 */
public class SwingWorker extends IsguiWorker {

	public SwingWorker(boolean wait) {
		super(wait);
	}

	public SwingWorker(boolean wait, Runnable task) {
		super(wait, task);
	}
}
