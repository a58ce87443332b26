package com.veltera.gui;

/**
 * A COBOL keyboard function as one int: a termination, an exception or a hot key with its
 * value in the low 16 bits, or the move to the next field.
 */
public class VirtualKeyboard {
	public static final int TERMINATION = 0x10000;
	public static final int EXCEPTION = 0x20000;
	public static final int HOTKEY = 0x40000;
	private static final int NEXT = 0x80000;

	private VirtualKeyboard() {
	}

	public static boolean isTermination(int f) {
		return (f & 0xf0000) == TERMINATION;
	}

	public static boolean isException(int f) {
		return (f & 0xf0000) == EXCEPTION;
	}

	public static boolean isHotkey(int f) {
		return (f & 0xf0000) == HOTKEY;
	}

	public static int termination(int f) {
		return f & 0xffff;
	}

	public static int exception(int f) {
		return f & 0xffff;
	}

	/** The move to the next field. */
	public static int getStandardNext() {
		return NEXT;
	}
}
