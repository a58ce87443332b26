package com.veltera.gui.client.zk;

/**
 * A label control of a window of the ZK client: its title in a PicobolLabel.
 */
public class ZKLabelControl extends RemoteBaseGUIControl {

	public ZKLabelControl(GuiFactoryImpl gf) {
		super(gf);
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		PicobolLabel lbl = new PicobolLabel();
		setComponent(lbl);
		guiComponent.setSclass("veltera_label");
		intInitialize();
	}

	protected void show() {
		((PicobolLabel) guiComponent).setTitle(title.length() > 0 ? title : valueStr);
	}

	protected String read() {
		return ((PicobolLabel) guiComponent).getText();
	}
}
