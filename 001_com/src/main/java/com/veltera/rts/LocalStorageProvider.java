/*
 * Lets a call object create a fresh local-storage object on request.
 */
package com.veltera.rts;

public interface LocalStorageProvider {
	public Object newLocalStorage();
}
