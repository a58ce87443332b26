/*
 * Adapts the debugger-facing IDebuggerHelper interface to this runtime by forwarding nearly every
 * call to static methods of Factory or Functions. Interface-typed arguments such as INumericVar
 * and ICobolVar are cast down to the concrete NumericVar and CobolVar classes on the way. The only
 * instance state is a padding byte computed once in the constructor, which getVarObject uses to
 * blank fresh memory. A group of is... predicates classifies a variable purely by its concrete
 * class into binary, decimal, ASCII, packed decimal, numeric-edited or alphanumeric storage.
 */
package com.veltera.rts_n;

import com.veltera.rts.CallLoader;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.IDebuggerHelper;
import com.veltera.rts.INumericVar;
import com.veltera.rts.IObjectVar;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.LayoutExceptionCobol;
import com.veltera.rts.Memory;
import com.veltera.rts.MonitorNotifier;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.ObjectVar;
import com.veltera.types_n.Pic9Comp_1;
import com.veltera.types_n.Pic9Comp_2;
import com.veltera.types_n.Pic9Comp_3;
import com.veltera.types_n.Pic9Comp_4;
import com.veltera.types_n.Pic9Comp_5;
import com.veltera.types_n.Pic9Comp_6;
import com.veltera.types_n.Pic9Comp_9;
import com.veltera.types_n.Pic9Comp_N;
import com.veltera.types_n.Pic9Comp_X;
import com.veltera.types_n.PicDisplay;
import com.veltera.types_n.PicInt;
import com.veltera.types_n.PicLong;
import com.veltera.types_n.PicNumEdit;
import com.veltera.types_n.PicShort;
import com.veltera.types_n.PicX;
import com.veltera.types_n.PicXAnyLength;

/**
 * It implements all functions needed by the Debugger.
 */
public class DebuggerHelper implements IDebuggerHelper {
    
    /**
     * Byte form of a space, taken from the runtime's own one-character literal so it matches how
     * Factory literals store text.
     */
    private final byte SPACE;
    
    public DebuggerHelper() {
        SPACE = getStrLiteral(" ").tobyte();
    }

    public ICobolVar getStrLiteral(String s) {
        return Factory.getStrLiteral(s);
    }

    /**
     * Unlike the overload below, this drops Factory's result. Any call object that is not an
     * VelteraCall fails with ClassCastException.
     */
    public void activeCallsPush(Object call, Object[] params) {
    	Factory.activeCallsPush((VelteraCall)call, params);
    }

    public VelteraCall activeCallsPush(VelteraCall call, Object[] params) {
        return Factory.activeCallsPush(call, params);
    }

    public void activeCallsPop() {
        Factory.activeCallsPop();
    }

    public CallLoader getLoader() {
		return Factory.getLoader();
	}

    public IObjectVar getVarObject(int size, String name, boolean redefine) {
        // The whole block is filled with SPACE before wrapping, so the new variable starts blank
        // whatever the allocator left in it; the fixed booleans and zeros are passed as they stand
        // to Factory.getVarObject.
        Memory memory = Memory.getNotOptmzdMemory(size);
        memory.fill(0, size, SPACE);
        return Factory.getVarObject(memory, 0, size, false, null, null, null, name, redefine, 0, 0, false, false, false);
    }

    public boolean isExternal(String name) {
        return Factory.isExternal(name);
    }

    public INumericVar numVal(String pic, boolean function) {
        return Functions.numVal(pic, function);
    }

    public INumericVar numValC(String string, boolean currency, char sign) {
        return Functions.numValC(string, currency, sign);
    }

    public void displayUponSysOut(boolean lineFeed, String str) {
    	// Short form: passes null displayed text, key 0 and consoleExists true, so it behaves like
    	// the long overload called with those values.
    	Factory.displayUponSysOut(null, 0, true, lineFeed, str, true);
    }

    public void displayUponSysOut(boolean lineFeed, String str, String displayedStr, int key, boolean consoleExists) {
        Factory.displayUponSysOut(displayedStr, key, consoleExists, lineFeed, str, true);        
    }

    public void acceptFromConsole() {
        Factory.acceptFromConsole();
    }

    public void acceptFromConsole(String str) {
        Factory.acceptFromConsole(str);
    }

    public void callThread(INumericVar thread, String name, VelteraCall proc, 
            Object[] params, ICobolVar giving, final MonitorNotifier notifier) {
    	// thread and giving must be the concrete NumericVar and CobolVar types; any other
    	// implementation of the interfaces fails with ClassCastException, here and in the three
    	// call methods below.
    	Factory.callThread((NumericVar)thread, name, proc, params, (CobolVar)giving, notifier);
    }

    public void callRun(String name, VelteraCall proc, 
    		Object[] params, ICobolVar giving, final MonitorNotifier notifier) {
    	Factory.callRun(name, proc, params, (CobolVar)giving, notifier);
    }

	public void clientCallThread(INumericVar thread, String name, 
			Object[] params, ICobolVar giving, final MonitorNotifier notifier) {
		Factory.clientCallThread((NumericVar)thread, name, params, (CobolVar)giving, notifier);
	}
    
	public void clientCallRun(String name, Object[] params, 
			ICobolVar giving, final MonitorNotifier notifier) {
		Factory.clientCallRun(name, params, (CobolVar)giving, notifier);
	}
    
	public String acceptFromEnv(String name) {
		return Factory.acceptFromEnv(name);
	}

	public ICobolVar getPicXAnyLength(String name) {
		// Backed by a zero-size memory block at offset 0; only the name comes from the caller.
		PicXAnyLength picx = new PicXAnyLength(Memory.getNotOptmzdMemory(0), 0, 0, null, null, name, false, false);
		return picx;
	}

    public boolean isBinary(ICobolVar var) {
    	// Classification rests only on concrete class, so ObjectVar counts as binary next to the
    	// COMP and int/long/short picture classes; a null var gives false because instanceof is
    	// false for null.
    	return (var instanceof Pic9Comp_1) || (var instanceof Pic9Comp_X) 
    	    || (var instanceof Pic9Comp_N) || (var instanceof ObjectVar)
    	    || (var instanceof PicInt) || (var instanceof PicLong)
    	    || (var instanceof PicShort);
    }

    public boolean isDecimalStorage(ICobolVar var) {
		// These four Pic9Comp classes count as decimal storage, while Pic9Comp_3 and Pic9Comp_6
		// are reported by isPackedDecimalStorage instead.
		return (var instanceof Pic9Comp_2) || (var instanceof Pic9Comp_4)
				|| (var instanceof Pic9Comp_5) || (var instanceof Pic9Comp_9);
	}

	public boolean isAsciiStorage(ICobolVar var) {
		return (var instanceof PicDisplay);
	}

	public boolean isPackedDecimalStorage(ICobolVar var) {
		return (var instanceof Pic9Comp_3) || (var instanceof Pic9Comp_6);
	}

	public boolean isNumericEdited(ICobolVar var) {
		return (var instanceof PicNumEdit);
	}

	public boolean isAlphanumeric(ICobolVar var) {
		// Excludes PicNumEdit instances and any PicX whose getChildren enumeration has elements,
		// that is group items; a null var returns false before getChildren is reached.
		return (var instanceof PicX && !isNumericEdited(var) && !var.getChildren().hasMoreElements());
	}

	public void setCommandLineArguments(String[] args) {
		// Stored in the Factory instance's gArgs, which DumpCreator.dump later prints under its
		// command line arguments heading.
		Factory.get().gArgs = args;
	}

	public void stopRun(int returnCode) {
		Factory.stopRun(returnCode);		
	}
	
	public void callErrorProc(Throwable e) throws Exception {
		Factory.callErrorProc(e);
	}

	public void layoutExceptionCobol(Throwable ex) {
		// Wraps the throwable with a fresh DumpCreator and passes null as the writer, leaving the
		// output target to LayoutExceptionCobol.printStackTrace.
		new LayoutExceptionCobol(ex, new DumpCreator()).printStackTrace(null);
	}

	/**
	 * These four accessors return whatever Factory reports as the current local storage for the
	 * call or method, per process or per thread.
	 */
	public Object peekCallLocalStorage() { return Factory.peekCallLocalStorage(); }
	public Object peekMethodLocalStorage() { return Factory.peekMethodLocalStorage(); }
	public Object peekCallThreadLocalStorage() { return Factory.peekCallThreadLocalStorage(); }
	public Object peekMethodThreadLocalStorage() { return Factory.peekMethodThreadLocalStorage(); }
	
	public INumericVar getNumLiteral(long initialValue, int digits, int decimals, boolean signed) {
		return Factory.getNumLiteral(initialValue, digits, decimals, signed);
	}

}
