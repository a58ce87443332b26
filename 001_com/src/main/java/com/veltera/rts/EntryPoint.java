/*
 * Binds one numbered entry of an already-created WithEntryPoints program to the VelteraCall
 * interface, so callers run that entry by passing an argument array. Storage and name queries go
 * to the wrapped program when it implements the matching interface; otherwise they return null or
 * a class name.
 */
package com.veltera.rts;

public class EntryPoint 
implements VelteraCall,LocalStorageProvider,ThreadLocalStorageProvider, WithName {
	protected final WithEntryPoints wep;
	protected final int entry;
	public EntryPoint(WithEntryPoints wep,int entry) {
		this.wep=wep;
		this.entry=entry;	
	}

	/**
	 * The entry number is fixed at construction and the same wep instance serves every call, so
	 * any state it holds persists between calls.
	 */
	public Object call(Object[] args) {
		return wep.call(entry, args);
	}

	/**
	 * Finalizing this wrapper finalizes the shared program, and any throwable it raises, checked
	 * or not, is rethrown unchanged.
	 */
	public void finalize() {
		try {
			wep.finalize();
		}
		catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Gives access to the wrapped program
	public VelteraCall getCall() { return wep; }
	public void perform(int cs, int ps) {}

	public String getName() {
		if (wep instanceof WithName) {
			return ((WithName)wep).getName();
		} else 
			return wep.getClass().getName();
	}
	public Object newLocalStorage() {
		return wep instanceof LocalStorageProvider
		? ((LocalStorageProvider)wep).newLocalStorage()
				: null;		
	}
	public Object newThreadLocalStorage() {
		return wep instanceof ThreadLocalStorageProvider
		? ((ThreadLocalStorageProvider)wep).newThreadLocalStorage()
				: null;
	}
	/**
	 * The fallback is this wrapper's own class name, not the program's.
	 */
	public String threadLocalStorageName() {
		return wep instanceof ThreadLocalStorageProvider
		? ((ThreadLocalStorageProvider)wep).threadLocalStorageName()
				: getClass().getName();
	}

	// Rethrows a checked throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
