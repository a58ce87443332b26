package com.veltera.gui.client.swing;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
 * A split pane, drawn by PicobolSplitPane: two sides and the divider the user moves between
 * them; its value is where the divider is, in pixels from the left (top). DIVIDER-LOCATION
 * (0x1007) puts it, SPLIT-ORIENTATION (0x100A) 1 stacks the sides.
 */
public class RemoteSplitPane extends RemoteBaseGUIControl {

	private final GradientManager gradientManager = new GradientManager();
	private final PicobolSplitPane pane = new PicobolSplitPane(gradientManager);

	public RemoteSplitPane(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	protected JComponent create() {
		return pane;
	}

	protected void show() {
	}

	protected String read() {
		return String.valueOf(pane.getDividerLocation());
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
		case 0x1007:
			pane.setDividerLocation(i);
			break;
		case 0x100A:
			pane.setOrientation(i == 1 ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
			break;
		default:
			return null;
		}
		pane.repaint();
		return "1";
	}

	public void setActiveAccept(boolean b) {
		super.setActiveAccept(b);
		pane.setActiveAccept(b);
	}
}
