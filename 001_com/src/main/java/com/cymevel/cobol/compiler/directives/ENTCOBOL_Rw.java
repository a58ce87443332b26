package com.cymevel.cobol.compiler.directives;

import java.util.Arrays;
import java.util.List;

/**
 * The reserved-word table of ENTCOBOL: every word of IReservedWords.WORDS but the ones Enterprise
 * COBOL leaves to the user (screen handling, other dialects' usages, newer standard words).
 */
final class ENTCOBOL_Rw {

	private static final List<String> NOT_RESERVED = Arrays.asList(
			"ACTIVE-CLASS", "ALIGNED", "ANYCASE", "AUTO", "AUTO-SKIP", "BACKGROUND-COLOR", "BASED", "BEEP",
			"BELL", "BINARY-CHAR", "BINARY-DOUBLE", "BINARY-LONG", "BINARY-SHORT", "BIT", "BLINK",
			"BOOLEAN", "COL", "COMP-6", "COMP-X", "CONDITION", "CONSTANT", "CRT", "CURSOR", "DATA-POINTER",
			"EC", "EO", "ERASE", "EXCEPTION-OBJECT", "FLOAT-EXTENDED", "FLOAT-LONG", "FLOAT-SHORT",
			"FOREGROUND-COLOR", "FORMAT", "FREE", "FULL", "FUNCTION-ID", "GET", "GROUP-USAGE", "HIGHLIGHT",
			"INTERFACE", "INTERFACE-ID", "LOWLIGHT", "PROMPT", "PROPERTY", "PROTOTYPE", "RAISE", "RAISING",
			"REQUIRED", "RESUME", "RETRY", "REVERSE-VIDEO", "SCREEN", "SECURE", "SOURCES", "SYSTEM-DEFAULT",
			"TYPEDEF", "UNIVERSAL", "USER-DEFAULT", "VAL-STATUS", "VALIDATE", "VALIDATE-STATUS",
			"ZERO-FILL");

	private static final boolean[] FLAGS = new boolean[IReservedWords.WORDS.length];

	static {
		for (int i = 0; i < FLAGS.length; i++)
			FLAGS[i] = !NOT_RESERVED.contains(IReservedWords.WORDS[i]);
	}

	private ENTCOBOL_Rw() {
	}

	/**
	 * The flags themselves, shared by every caller; callers only read them.
	 */
	static boolean[] getRWFlags() {
		return FLAGS;
	}
}
