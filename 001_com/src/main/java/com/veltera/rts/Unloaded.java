package com.veltera.rts;

/**
 * Stands in a COBOL stack trace for a program class whose definition could not be loaded.
 */
public final class Unloaded {
	private Unloaded() {
	}
}
