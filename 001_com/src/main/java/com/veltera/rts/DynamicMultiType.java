package com.veltera.rts;

/**
 * Extends DynamicFile with remove and rename operations that take arrays of key descriptions.
 */
public interface DynamicMultiType extends DynamicFile {
	int removeEx(KeyDescription[] keys, String withLock);
	int renameEx(KeyDescription[] keys, String oldName, String newName);
}
