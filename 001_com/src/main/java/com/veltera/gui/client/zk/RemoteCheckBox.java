package com.veltera.gui.client.zk;

/**
 * A check box, drawn by PicobolCheckbox: its title beside the box; its value is 1 when it is
 * checked, 0 when not.
 */
public class RemoteCheckBox extends RemoteBaseGUIControl {

	public RemoteCheckBox(GuiFactoryImpl gf) {
		super(gf);
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		setComponent(new PicobolCheckbox());
		intInitialize();
	}

	public boolean isInputField() {
		return true;
	}

	public float getDefaultWidth() {
		return title.length() + 4;
	}

	protected void show() {
		PicobolCheckbox cb = (PicobolCheckbox) guiComponent;
		cb.setLabel(title);
		cb.setChecked(toFloat(valueStr) != 0);
	}

	protected String read() {
		return ((PicobolCheckbox) guiComponent).isChecked() ? "1" : "0";
	}
}
