/*
 * ScrollPane that holds the given component and reports its current size as its preferred size, so
 * pack keeps it.
 */
package com.veltera.gui.client.awt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.ScrollPane;

public class BorderedScrollPane extends ScrollPane {
	public BorderedScrollPane(Component component, int scrollPolicy) {
		super(scrollPolicy);
		add(component);
	}
	
	public Dimension getPreferredSize() {
		return getSize();
	}
}
