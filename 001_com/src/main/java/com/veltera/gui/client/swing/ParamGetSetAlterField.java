package com.veltera.gui.client.swing;

/**
 * A field a get or set of a control's value alters on the way: its name and the value it takes.
 */
public class ParamGetSetAlterField {
	private final String name;
	private final String value;

	public ParamGetSetAlterField(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
