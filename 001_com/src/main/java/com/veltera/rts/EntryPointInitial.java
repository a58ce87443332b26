/*
 * Wraps a program class rather than an instance. Each call creates a fresh WithEntryPoints through
 * the no-argument constructor, runs the stored entry, then finalizes that instance, so no state
 * carries from one call to the next. Storage and name queries reflectively invoke static methods
 * prefixed with s_ on the class, but only when it implements the matching provider interface.
 */
package com.veltera.rts;

public class EntryPointInitial
extends Object
implements VelteraCall,LocalStorageProvider,ThreadLocalStorageProvider, WithName 
{
	private final Class wepc;
	private final int entry;
	public EntryPointInitial(Class wepc,int entry) { 
		this.wepc=wepc;
		this.entry=entry;
	}

	public Object call(Object[] args) {
		try {
			// If instantiation fails with IllegalAccessException or InstantiationException,
			// control falls through and null is returned. Any other throwable from construction,
			// the call or finalize is rethrown unchanged, and finalize runs only when the call
			// returns normally.
			WithEntryPoints wep=(WithEntryPoints)wepc.newInstance();
			Object ret = wep.call(entry, args);
			wep.finalize();
			return ret;
		}
		catch(IllegalAccessException inner) { }
		catch(InstantiationException inner) { }
		catch(Throwable t) {
			throw sneakyThrow(t);
		}
		return null;
	}

	public Class getWithEntryPointsClass() { return wepc; }
	public void finalize() {}

	public void perform(int cs, int ps) {}

	public String getName() {
		return wepc.getName();
	}

	public Object newThreadLocalStorage() {
		if (ThreadLocalStorageProvider.class.isAssignableFrom(wepc))
			try {
				// Reflection failures, such as a missing or non-static method, yield null rather
				// than an exception.
				return wepc.getMethod("s_newThreadLocalStorage").invoke(null);
			}
		catch(Exception inner) { }
		return null;
	}
	public String threadLocalStorageName() {
		if (ThreadLocalStorageProvider.class.isAssignableFrom(wepc))
			try {
				return (String)wepc.getMethod("s_threadLocalStorageName").invoke(null);
			}
		catch(Exception inner) { }
		return getClass().getName();
	}
	public Object newLocalStorage() {
		if (LocalStorageProvider.class.isAssignableFrom(wepc))
			try {
				return wepc.getMethod("s_newLocalStorage").invoke(null);
			}
		catch(Exception inner) { }
		return null;
	}

	// Rethrows a checked throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
