/*
 * Implements IDebuggerHelper as an adapter, and most methods forward to static Factory or
 * Functions methods. Several methods cast interface types such as INumericVar and ICobolVar to the
 * concrete NumericVar and CobolVar that Factory expects, so callers must pass runtime-built
 * instances. The storage-classification methods instead test the concrete com.veltera.types class
 * of a variable. Calls, stack pushes and storage peeks all act on Factory's shared runtime state.
 */
package com.veltera.rts;

import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.ObjectVar;
import com.veltera.types.Pic9Comp_1;
import com.veltera.types.Pic9Comp_2;
import com.veltera.types.Pic9Comp_3;
import com.veltera.types.Pic9Comp_4;
import com.veltera.types.Pic9Comp_5;
import com.veltera.types.Pic9Comp_6;
import com.veltera.types.Pic9Comp_9;
import com.veltera.types.Pic9Comp_N;
import com.veltera.types.Pic9Comp_X;
import com.veltera.types.PicDisplay;
import com.veltera.types.PicInt;
import com.veltera.types.PicLong;
import com.veltera.types.PicNumEdit;
import com.veltera.types.PicShort;
import com.veltera.types.PicX;
import com.veltera.types.PicXAnyLength;

/**
 * Implementation of the debugger helpers
 */
public class DebuggerHelper implements IDebuggerHelper {
	
	public ICobolVar getStrLiteral(String wrapped) {
		return Factory.getStrLiteral(wrapped);
	}

	/**
	 * Discards the program Factory returns; the overload below hands that value back to the
	 * caller.
	 */
	public void activeCallsPush(Object obj, Object[] args) {
		Factory.activeCallsPush((VelteraCall)obj, args);
	}

	public VelteraCall activeCallsPush(VelteraCall obj, Object[] args) {
		return Factory.activeCallsPush(obj, args);
	}

	public void activeCallsPop() {
		Factory.activeCallsPop();
	}
	
    public CallLoader getLoader() {
        return Factory.getLoader();
    }

	/**
	 * Builds an object variable over a fresh zero-filled buffer of lgth bytes, starting at offset
	 * 0, with the remaining Factory arguments fixed.
	 */
	public IObjectVar getVarObject(int lgth, String name, boolean isVaryingLen) {
		return Factory.getVarObject(new byte[lgth], 0, lgth, false, null, null, null, name, isVaryingLen, 0, 0, false, false, false);
	}

	public boolean isExternal(String name){
		return Factory.isExternal(name);
	}

	public INumericVar numVal(String str, boolean removeLeadingZeros){
		return Functions.numVal(str, removeLeadingZeros);
	}

	public INumericVar numValC(String str, boolean removeLeadingZeros, char decimalPointChar){
		return Functions.numValC(str, removeLeadingZeros, decimalPointChar);
	}

	public void displayUponSysOut(boolean lineFeed, String message){
		Factory.displayUponSysOut(null, 0, true, lineFeed, message, true);
	}
	
	public void displayUponSysOut(boolean lineFeed, String message, String sourceFile, int sourceLine, boolean checkStopRun) {
		Factory.displayUponSysOut(sourceFile, sourceLine, checkStopRun, lineFeed, message, true);
	}

	public void acceptFromConsole() {
		Factory.acceptFromConsole();
	}

	public void acceptFromConsole(String varname) {
		Factory.acceptFromConsole(varname);
	}
	
	/**
	 * The casts throw ClassCastException if handle is not a NumericVar or returning is not a
	 * CobolVar; a null returning passes the cast unchanged.
	 */
	public void callThread(INumericVar handle, String progName, 
			VelteraCall prog, Object[] args, ICobolVar returning, MonitorNotifier monitor) {
		Factory.callThread((NumericVar)handle, progName, prog, args, (CobolVar)returning, monitor);
	}

	public void callRun(String progName,
			VelteraCall prog, Object[] args, ICobolVar returning, MonitorNotifier monitor) {
		Factory.callRun(progName, prog, args, (CobolVar)returning, monitor);
	}

	public void clientCallThread(INumericVar handle, String progName, 
			Object[] args, ICobolVar returning, MonitorNotifier monitor) {
		Factory.clientCallThread((NumericVar)handle, progName, args, (CobolVar)returning, monitor);
	}

	public void clientCallRun(String progName, Object[] args, 
			ICobolVar returning, MonitorNotifier monitor) {
		Factory.clientCallRun(progName, args, (CobolVar)returning, monitor);
	}
	
	public String acceptFromEnv(String varname) {
		return Factory.acceptFromEnv(varname);
	}

	/**
	 * Creates an empty variable over a zero-length buffer, carrying only the given name.
	 */
	public ICobolVar getPicXAnyLength(String varname) {
		return new PicXAnyLength(new byte[0], 0, 0, null, null, varname, false, false);
	}

	/**
	 * True for the binary-stored classes listed; a null argument fails every instanceof, so this
	 * method and the storage tests below return false for null.
	 */
	public boolean isBinary(ICobolVar f) {
		return f instanceof Pic9Comp_1 || f instanceof Pic9Comp_X || f instanceof Pic9Comp_N
			   || f instanceof ObjectVar || f instanceof PicInt
	           || f instanceof PicLong || f instanceof PicShort;
	}

	public boolean isDecimalStorage(ICobolVar f) {
		return f instanceof Pic9Comp_2 || f instanceof Pic9Comp_4 || f instanceof Pic9Comp_5 || f instanceof Pic9Comp_9;
	}

	public boolean isAsciiStorage(ICobolVar f) {
		return f instanceof PicDisplay;
	}

	public boolean isPackedDecimalStorage(ICobolVar f) {
		return f instanceof Pic9Comp_3 || f instanceof Pic9Comp_6;
	}
	
	public boolean isNumericEdited(ICobolVar f) {
		return f instanceof PicNumEdit;
	}
	
	/**
	 * A PicX counts only when it is not numeric-edited and has no child variables; the children
	 * check runs only after both type tests pass, so null never reaches getChildren.
	 */
	public boolean isAlphanumeric(ICobolVar f) {
		return f instanceof PicX && !isNumericEdited(f) && !f.getChildren().hasMoreElements();
	}
	
	/**
	 * Replaces the gArgs field of the current Factory instance; DumpCreator prints these values
	 * under its command line section.
	 */
	public void setCommandLineArguments(String[] cmdline) {
		Factory.get().gArgs = cmdline;
	}

	public void stopRun(int returnCode) {
		Factory.stopRun(returnCode);
	}
	
	public void callErrorProc(Throwable e) throws Exception {
		Factory.callErrorProc(e);
	}
	
	/**
	 * Wraps the throwable together with a new DumpCreator and prints it through
	 * LayoutExceptionCobol's own printStackTrace overload.
	 */
	public void layoutExceptionCobol(Throwable e) {
		(new LayoutExceptionCobol(e, new DumpCreator())).printStackTrace(null);
	}
	
	public Object peekCallLocalStorage() {
		return Factory.peekCallLocalStorage();
	}

	public Object peekMethodLocalStorage() {
		return Factory.peekMethodLocalStorage();
	}

	public Object peekCallThreadLocalStorage() {
		return Factory.peekCallThreadLocalStorage();
	}
	
	public Object peekMethodThreadLocalStorage() {
		return Factory.peekMethodThreadLocalStorage();
	}
	
	public INumericVar getNumLiteral(long value, int intDigits, int decDigits, boolean signed) {
	    return Factory.getNumLiteral(value, intDigits, decDigits, signed);
	}
}
