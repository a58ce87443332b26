package com.veltera.rts;

/**
 * Produces a dump of the COBOL call stack.
 */
public interface IDumpCreator {
	/**
	 * Create a dump with the cobol code stack.
	 *
	 * @param elements The cobol code stack.
	 */
	void dump(VelteraStackTraceElement[] elements);

	/**
	 * Get info to append to the dump.
	 *
	 * @return The informations to append
	 */
	String getDumpInfo();
}
