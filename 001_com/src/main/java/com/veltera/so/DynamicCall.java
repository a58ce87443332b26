/*
 * Calls named native routines through a JNI peer library that is loaded once per class. The static
 * block loads the library and opens the process itself plus any configured libraries. Each
 * instance call forwards to the static call, which limits the argument count and passes the raw
 * Object array to peerCall. If the peer library is missing, loaded stays false and calls fail with
 * runtime error 2. Each instance wraps its 64-bit native result in one reused Pic9Comp_5, so the
 * next call overwrites the object returned by the last one.
 */
package com.veltera.so;

import com.veltera.rts.Config;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.types.Pic9Comp_5;

import java.io.File;
import java.util.StringTokenizer;

/** L'invocazione di dynamic procedure e' un interfaccia nativa 
 ** 
 */
public class DynamicCall implements VelteraCall, RuntimeErrorsNumbers {
	/** standard "C" calling convention */
	public static final int STDC_CALL_CONV  = 0;
	/** standard "PASCAL" calling convention */
	public static final int PASCAL_CALL_CONV= 1;
	/** max number of arguments */
	public static final int  MAX_ARGS =256;
	/**
	 * Set only after System.loadLibrary succeeds; open, call and unload all check it before
	 * reaching a native method.
	 */
	private static boolean loaded;
	private final int callConv;
	private final String name;
	/**
	 * One 8-byte result holder per instance, shared by every call on it; callers that keep the
	 * returned object will see it change on the next call.
	 */
	private Pic9Comp_5 ret = new Pic9Comp_5(new byte[8], 0, 8, 
            true, 0, 0, null, null, null, false, true);
	static { 	// peer initialization 
		try {              
		    System.loadLibrary("dyncall");
		    loaded = true;
		    init();
		} catch (UnsatisfiedLinkError e) {
		    // Either of the two keys can allow a missing peer library, and the default is true;
		    // otherwise loading the class fails with error 32.
		    if (!Config.a("veltera.runtime.native.ignore_errors",
		    	"veltera.runtime.native.dynamic.ignore_errors",
		    	true)) {
		    	throw new VelteraRuntimeException(32,e);
		    }
		}
		if (Config.b("veltera.shared_dlopen_null", true)) {
			open(null);
		}
		String subout = Config.a("veltera.shared_library_list", (String)null);
		if (subout != null) {
			// Entries are split on newlines and the platform path separator, so "a.so:b.so" on
			// Unix opens two libraries in turn; the result of each open is ignored.
			StringTokenizer st = new StringTokenizer(subout, "\n"+File.pathSeparatorChar);
			while (st.hasMoreTokens()) {
				open(st.nextToken());
			}
		}
	}
	private native static void init()               ;
	private native static boolean peerOpen(String libname);
	private native static long peerCall(String name, int callconnv, Object[] argv);
	private native static String peerClose(String libname);
	public DynamicCall(String name, int callingConv){
		this.name = name;
		this.callConv= callingConv;
		
	}    
	public Object call(Object[] argv)
	{	long retval;
		// Checked first, so a missing peer reports error 2 with the routine name rather than the
		// static call's generic RuntimeException.
		if (!loaded) {
			throw new VelteraRuntimeException (2, this.name);
		}
		try {
			retval = ((call (this.name, this.callConv, argv)));
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw e;
		} catch (RuntimeException e) {
			// A routine that fails with no arguments is retried as a library of the same name; a
			// successful load counts as success with result 0.
			if (argv == null || argv.length == 0 ) {   
				// try to load on demand a library with that name
				if (open(this.name)){	
					retval = 0;
				} else {
					throw new VelteraRuntimeException (2, this.name);
				}
			} else {
				throw new VelteraRuntimeException (2, this.name);
			}
		}
		ret.set(retval);
		return ret;
	}   
    public void perform(int line, int level)				{}   
    public void finalize() 						{}
    public static final boolean open(String name) {
    	// Short-circuits so peerOpen is never reached without the peer library; true only when it
    	// is loaded and the native open succeeds.
    	return loaded && peerOpen(name);
    }
	public final Object openAndLoad(Object[] argv)
	{	long retval;
		// mapLibraryName adds the platform prefix and suffix, e.g. "foo" becomes "libfoo.so" on
		// Linux; only then is the routine called, and its exceptions pass through unchanged.
		if (open(System.mapLibraryName(this.name))){
			retval = (call (this.name, this.callConv, argv));
			ret.set(retval);
			return ret;
		} else {	 
		throw new VelteraRuntimeException (2, this.name);
		}
	}
// static method access
	public static final long call(String name, int callConv, Object[] argv) {
		long res;
		Object argv_real[] = null;
		if (loaded) {
			// With 300 arguments only the first 256 are passed; the native routine still runs,
			// then an IllegalArgumentException reports 300 and the result is dropped.
			if (argv != null && argv.length> MAX_ARGS){
				argv_real = new Object[MAX_ARGS];
				System.arraycopy(argv, 0, argv_real, 0, MAX_ARGS);
				res = peerCall (name, callConv, argv_real);
			} else {
				res = peerCall (name, callConv, argv);
			}
			if (argv_real != null) {
				throw new IllegalArgumentException("Too many arguments:"+argv.length+" (max allowed: "+MAX_ARGS+")");
			}
		} else {
			throw new RuntimeException("Native call not found");
		}
		return res;
	}
	public static final String unload(String name){
		if (loaded) {
			return peerClose(name);
		}	
		// Without the peer library there is nothing to close, so an empty string is returned.
		return "";
	}
}
