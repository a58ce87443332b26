package com.veltera.rts;

/**
 * Supplies a program's thread-local storage, kept per thread under threadLocalStorageName().
 */
public interface ThreadLocalStorageProvider {
	public Object newThreadLocalStorage();
	public String threadLocalStorageName();
}
