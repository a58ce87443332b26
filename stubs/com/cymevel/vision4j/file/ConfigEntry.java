package com.cymevel.vision4j.file;

/** Stand-in for one setting of the vision4j library: a name and an integer value. */
public class ConfigEntry {
	private final String name;
	private int value;

	ConfigEntry(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/** Takes a value given as text; null or a non-number keeps the current one. */
	public void parse(String s) {
		if (s != null)
			try {
				value = Integer.parseInt(s.trim());
			} catch (NumberFormatException e) {
			}
	}

	public int getIntegerValue() {
		return value;
	}
}
