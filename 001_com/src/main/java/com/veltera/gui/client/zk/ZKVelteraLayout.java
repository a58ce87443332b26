package com.veltera.gui.client.zk;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A layout manager of a window of the ZK client (LM-RESIZE, LM-SCALE): it places the window's
 * controls again when the window takes a new size, from the bounds they had at the window's
 * first size.
 */
public abstract class ZKVelteraLayout {

	/** A control of the layout: its limits in pixels and the control's own layout data. */
	public static class LayoutData {
		final RemoteBaseGUIControl rbgc;
		final float maxWidth, minWidth, maxHeight, minHeight;
		final String data;
		Rectangle initial;

		public LayoutData(RemoteBaseGUIControl rbgc, float maxWidth, float minWidth,
				float maxHeight, float minHeight, String data) {
			this.rbgc = rbgc;
			this.maxWidth = maxWidth;
			this.minWidth = minWidth;
			this.maxHeight = maxHeight;
			this.minHeight = minHeight;
			this.data = data;
		}

		int width(float w) {
			if (maxWidth > 0 && w > maxWidth)
				w = maxWidth;
			if (minWidth > 0 && w < minWidth)
				w = minWidth;
			return Math.round(w);
		}

		int height(float h) {
			if (maxHeight > 0 && h > maxHeight)
				h = maxHeight;
			if (minHeight > 0 && h < minHeight)
				h = minHeight;
			return Math.round(h);
		}
	}

	protected final BorderedFrame frame;
	protected final Map<RemoteBaseGUIControl, LayoutData> components = new LinkedHashMap<RemoteBaseGUIControl, LayoutData>();

	protected ZKVelteraLayout(BorderedFrame frame) {
		this.frame = frame;
	}

	public void addLayoutComponent(RemoteBaseGUIControl rbgc, LayoutData ld) {
		ld.initial = new Rectangle(rbgc.x, rbgc.y, rbgc.width, rbgc.height);
		components.put(rbgc, ld);
	}

	public void removeLayoutComponent(RemoteBaseGUIControl rbgc) {
		components.remove(rbgc);
	}

	/** Places every control for the window's new client size d. */
	public void layoutContainer(Dimension d) {
		Dimension d0 = frame.getInitialSize();
		if (d0.width <= 0 || d0.height <= 0)
			return;
		for (LayoutData ld : components.values()) {
			Rectangle r = place(ld, ld.initial, d.width - d0.width, d.height - d0.height,
					(float) d.width / d0.width, (float) d.height / d0.height);
			ld.rbgc.setSize(r.width, r.height, true);
			ld.rbgc.setLocation(r.x, r.y, true);
		}
	}

	/** The bounds of a control that had r0 at the first size, the window grown by dw, dh. */
	protected abstract Rectangle place(LayoutData ld, Rectangle r0, int dw, int dh, float sx, float sy);
}
