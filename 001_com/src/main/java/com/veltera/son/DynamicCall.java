/*
 * Calls named native routines through the dyncall_n JNI peer, passing raw 64-bit values instead of
 * Java objects. The static block loads the peer and opens the process itself and any configured
 * libraries. The static call turns each CobolVar argument into a long, either its numeric value or
 * a memory address, before calling peerCall. The instance call adds a not-loaded check, retries a
 * failed no-argument routine as a library, and stores the result in one reused per-instance
 * holder.
 */
package com.veltera.son;

import com.veltera.rts.Config;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.Memory;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.Pic9Comp_5;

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
	private static boolean loaded;
	private final int callConv;
	private final String name;
	/**
	 * Result holder backed by 8 bytes from Memory.getMemory, reused by every call on this
	 * instance.
	 */
	private Pic9Comp_5 ret = 
		new Pic9Comp_5(Memory.getMemory(8), 0, 8, 
            true, 0, 0, null, null, null, false, true);
	static { 	// peer initialization 
		try {              
		    System.loadLibrary("dyncall_n");
		    loaded = true;
		    init();
		} catch (UnsatisfiedLinkError e) {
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
			// Newlines and the path separator both split entries, and each token is opened in
			// order.
			StringTokenizer st = new StringTokenizer(subout, "\n"+File.pathSeparatorChar);
			while (st.hasMoreTokens()) {
				open(st.nextToken());
			}
		}
	}
	private native static void init()               ;
	private native static boolean peerOpen(String libname);
	private native static long peerCall(String name, int callconnv, long argv[]);
	private native static String peerClose(String libname);
	public DynamicCall(String name, int callingConv){
		this.name = name;
		this.callConv= callingConv;
		
	}    
	public Object call(Object[] argv)
	{	long retval;
		if (!loaded) {
			throw new VelteraRuntimeException (2, this.name);
		}
		try {
			retval = (call (this.name, this.callConv, argv));
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			// A failed call with no arguments is retried as loading a library of that name, which
			// gives result 0 on success; any other failure becomes error 2.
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
    	return loaded && peerOpen(name);
    }
	public final Object openAndLoad(Object[] argv)
	{	long retval;
		// The platform file name, e.g. "libfoo.so" for "foo" on Linux, is opened before the
		// routine is called.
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
		long argv_real[] = null;
		long res;
		boolean too_many_args = false;
		if (loaded) {
			// A null argv stays null and is passed that way to peerCall; an empty one becomes a
			// zero-length array.
			if (argv != null) {
				if (argv.length> MAX_ARGS){
					too_many_args = true;
					argv_real = new long[MAX_ARGS];
				} else {
					argv_real = new long[argv.length];
				}
				for (int i = 0; i < argv_real.length; i++) {
					try {
		    			CobolVar carg = (CobolVar)argv[i];
		    			// By-value numerics pass their value, e.g. 42 as 42L; other by-value items
		    			// pass the address of an intCopy, and by-reference items pass their own
		    			// address.
		    			if (carg.isByVal()) {
		    				if (carg instanceof NumericVar) {
			        			argv_real[i]= carg.tolong();
		    				} else {
			    				argv_real[i]= carg.intCopy().getAddressAsLong();
		    				}
		    			} else {
		    				argv_real[i]= carg.getAddressAsLong();
		    			}
					} catch (Exception e) {
		    			argv_real[i]= 0;
					}
		    	}
			}
			res = peerCall(name, callConv, argv_real);
			// Only the first 256 values were converted and passed; the routine has already run
			// when the count is reported.
			if (too_many_args) {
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
		return "";
	}
}
