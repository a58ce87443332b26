/*
 * Runs a named program through the stacall_n JNI peer, which the static block loads once. Each
 * call allocates a 4-byte holder from Memory for the native side to fill, then turns the status
 * code into a return, a stop-run, or runtime error 2.
 */
package com.veltera.son;

import com.veltera.rts.Config;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.Memory;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.rts.StopRunException;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.Pic9Comp_N;

/** Calls a program through the native static call interface.
 */

public class StaticCall implements VelteraCall, RuntimeErrorsNumbers {
/** the called was succesful		 */
	public static final int OKAY=0;
/** stop run or equivalent requested	 */
	public static final int HALT=1;
/** called program not found			 */
	public static final int NOTFOUND=-1;
private static boolean loaded;
private String name;
//-------- static
	static {		// peer initialization 
		try {              
		    System.loadLibrary("stacall_n");
		    loaded = true;
		    init();
		} catch (UnsatisfiedLinkError e) {
		    // If the key allows a missing peer, loaded stays false and every call fails with error
		    // 2.
		    if (!Config.b("veltera.runtime.native.static.ignore_errors",true)) {
		    	throw new VelteraRuntimeException(32,e);
		    }
		}
	}

	private native static void init();
	private native static int peerCall(String name, Object[] argv, NumericVar binded);
//------ methods	
	public StaticCall(String name){
    	this.name = name;
	}
    
	public Object call(Object[] argv) {
		// A fresh Memory-backed holder per call, so results from earlier calls stay intact.
		Pic9Comp_N ret = new Pic9Comp_N(Memory.getMemory(4), 0,4, 10,
                0, null, null, true, "FILLER", false) ;
		int retval;            
		if (!loaded) {
			throw new VelteraRuntimeException (2, name);
		}
		retval = peerCall(name, argv, ret);
			// OKAY returns the holder, HALT raises StopRunException(0), and every other code,
			// NOTFOUND included, gives error 2.
			switch (retval) {
				case OKAY :
					break;
				case HALT:
					throw new StopRunException(0);
				default:
					throw new VelteraRuntimeException (2, name);
			}
		return ret;
	}    

    public void perform(int line, int column)
	{}    

    public void finalize() 						{}
}
