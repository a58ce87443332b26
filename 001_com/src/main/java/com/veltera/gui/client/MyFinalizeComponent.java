package com.veltera.gui.client;

/**
 * A client object that drops what it holds when its window goes away.
 */
public interface MyFinalizeComponent {

	public void finalizeComponent();
}
