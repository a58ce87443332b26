package com.veltera.compiler;

/**
 * An item that takes the HINT entries of the EFD/XFD directives (an FD).
 */
public interface EfdHintContainer {
	int getHintCounter();

	void addHint(EfdHint eh);
}
