package com.veltera.gui.client.swing;

import javax.swing.JComponent;

/**
 * A scroll pane, drawn by PicobolScrollPaneOrig: it holds other controls and scrolls them; the
 * gradient (GRADIENT-ORIENTATION, GRADIENT-COLOR-1 and 2, 0x1001 to 0x1003) is painted behind
 * them. Style NO-BOX (1) draws it without a border.
 */
public class RemoteScrollPaneOrig extends RemoteBaseGUIControl {

	private final GradientManager gradientManager = new GradientManager();
	private boolean noBox;

	public RemoteScrollPaneOrig(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	public GradientManager getGradientManager() {
		return gradientManager;
	}

	protected JComponent create() {
		return new PicobolScrollPaneOrig(!noBox, "", "", this);
	}

	protected void show() {
	}

	protected String propSet(int id, String value) {
		int i = (int) toFloat(value);
		switch (id) {
		case 0x1001:
			gradientManager.setOrientation(i);
			break;
		case 0x1002:
			gradientManager.setColor1(i, false, gf);
			break;
		case 0x1003:
			gradientManager.setColor2(i, false, gf);
			break;
		default:
			if ("STYLE".equals(com.veltera.gui.ParamsValues.getParamName(id))) {
				noBox = (i & 1) != 0;
				return "1";
			}
			return null;
		}
		if (component != null)
			component.repaint();
		return "1";
	}

	public void setActiveAccept(boolean b) {
		super.setActiveAccept(b);
		if (component != null)
			((PicobolScrollPaneOrig) component).setActiveAccept(b);
	}
}
