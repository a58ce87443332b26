package com.veltera.gui.client.zk;

import java.awt.Rectangle;

/**
 * LM-RESIZE: a control grows with the window by what its layout data names ("RESIZE-X",
 * "RESIZE-Y", "MOVE-X", "MOVE-Y"); without data it stays where it is.
 */
public class ZKResizeLayout extends ZKVelteraLayout {

	public ZKResizeLayout(BorderedFrame frame) {
		super(frame);
	}

	protected Rectangle place(LayoutData ld, Rectangle r0, int dw, int dh, float sx, float sy) {
		String d = ld.data == null ? "" : ld.data.toUpperCase();
		Rectangle r = new Rectangle(r0);
		if (d.contains("MOVE-X"))
			r.x += dw;
		if (d.contains("MOVE-Y"))
			r.y += dh;
		if (d.contains("RESIZE-X"))
			r.width = ld.width(r0.width + dw);
		if (d.contains("RESIZE-Y"))
			r.height = ld.height(r0.height + dh);
		return r;
	}
}
