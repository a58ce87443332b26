package com.veltera.gui.client.zk;

import java.awt.Rectangle;

/**
 * LM-SCALE: the controls keep their places and sizes in proportion to the window's size.
 */
public class ZKScaleLayout extends ZKVelteraLayout {

	/** defaults: the layout's settings; every control scales alike. */
	public ZKScaleLayout(BorderedFrame frame, String defaults) {
		super(frame);
	}

	protected Rectangle place(LayoutData ld, Rectangle r0, int dw, int dh, float sx, float sy) {
		return new Rectangle(Math.round(r0.x * sx), Math.round(r0.y * sy),
				ld.width(r0.width * sx), ld.height(r0.height * sy));
	}
}
