package com.veltera.gui.client;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * LM-RESIZE: when the window grows or shrinks, a control marked to move is moved by the
 * difference and a control marked to resize is resized by it (ScaleLayout scales instead).
 */
public class ResizeLayout extends VelteraLayout {

	protected int containerWidthDelta, containerHeightDelta;

	public ResizeLayout(Container target) {
		super(target);
	}

	protected void layoutContainer(Dimension newSize) {
		containerWidthDelta = newSize.width - origContainerSize.width;
		containerHeightDelta = newSize.height - origContainerSize.height;
		super.layoutContainer(newSize);
	}

	protected int getNewWidth(Rectangle bounds) {
		return bounds.width + containerWidthDelta;
	}

	protected int getNewHeight(Rectangle bounds) {
		return bounds.height + containerHeightDelta;
	}

	protected int getNewX(Rectangle bounds) {
		return bounds.x + containerWidthDelta;
	}

	protected int getNewY(Rectangle bounds) {
		return bounds.y + containerHeightDelta;
	}
}
