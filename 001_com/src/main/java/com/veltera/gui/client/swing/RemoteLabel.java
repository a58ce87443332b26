package com.veltera.gui.client.swing;

import javax.swing.JComponent;

/**
 * A label control: it shows its title, placed and drawn as its styles (STYLE) say.
 */
public class RemoteLabel extends RemoteBaseGUIControl {

	public RemoteLabel(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	protected JComponent create() {
		PicobolLabel l = new PicobolLabel();
		applyStyle(l, styleBits, true);
		return l;
	}

	public void setStyle(int s, boolean set) {
		if (guiComponent != null)
			applyStyle((PicobolLabel) guiComponent, s, set);
	}

	/** The styles of the bits of s are set or taken off, as the ZK RemoteLabel.setStyle does. */
	private static void applyStyle(PicobolLabel l, int s, boolean set) {
		if ((s & 1) != 0)
			l.setLeft(set);
		if ((s & 2) != 0)
			l.setRight(set);
		if ((s & 4) != 0)
			l.setCentered(set);
		if ((s & 8) != 0)
			l.setNoKeyLetter(set);
		if ((s & 0x10) != 0)
			l.setTransparent(set);
		if ((s & 0x100) != 0)
			l.setTop(set);
		if ((s & 0x200) != 0)
			l.setBottom(set);
		if ((s & 0x1000) != 0)
			l.setVertical(set);
	}

	protected void show() {
		((PicobolLabel) guiComponent).setTitle(title.length() > 0 ? title : valueStr);
	}
}
