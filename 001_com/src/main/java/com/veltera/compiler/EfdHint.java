package com.veltera.compiler;

/**
 * A HINT of the EFD/XFD directives: a text (or a number) attached to the key segment idx.
 */
public class EfdHint {
	private final int idx;
	private final String string;
	private final int number;

	public EfdHint(int idx, String string, int number) {
		this.idx = idx;
		this.string = string;
		this.number = number;
	}

	public int getIdx() {
		return idx;
	}

	public String getString() {
		return string;
	}

	public int getNumber() {
		return number;
	}
}
