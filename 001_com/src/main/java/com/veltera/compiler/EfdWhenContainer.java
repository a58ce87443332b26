package com.veltera.compiler;

/**
 * An item that takes the WHEN conditions of the EFD/XFD directives (an FD).
 */
public interface EfdWhenContainer {
	int getEfdCounter();

	void addWhen(EfdWhen ew);

	void setAlways(String tableName);
}
