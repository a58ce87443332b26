package com.veltera.gui.client.zk;

import org.zkoss.zul.Div;

/**
 * A tool bar of a window of the ZK client: the area over the window's controls that the tool
 * bar's own controls lie on.
 */
public class RemoteDisplayToolBar {
	private final Div panel = new Div();

	public RemoteDisplayToolBar() {
		panel.setStyle("position:relative;");
	}

	public Div getPanel() {
		return panel;
	}
}
