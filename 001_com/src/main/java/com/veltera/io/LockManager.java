/*
 * Interface for a dynamic file that is initialized with the DynamicFile it manages; NULL_KV is one
 * shared empty KeyValue.
 */
package com.veltera.io;

import com.veltera.rts.DynamicFile;
import com.veltera.rts.KeyValue;

public interface LockManager extends DynamicFile {
	public static final KeyValue NULL_KV= new KeyValue();
	/**
	 * initialize the lock manager
	 */
	void init(DynamicFile file);
}
