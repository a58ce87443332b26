package com.veltera.rts;

public interface IDebuggerHelper {

	/**
	 * 65535 is the largest unsigned 16-bit value.
	 */
	public static final int DEBUG_STEP_INTO_EXCEPTION_VALUE=65535;

	/**
	 * TCP port used when no debugger port is given.
	 */
	public static final int DEBUG_DEFAULT_PORT = 9999;

	public ICobolVar getStrLiteral(String literal);

	public void activeCallsPush(Object callObject,Object[] args);

	/**
	 * Overload that returns an VelteraCall, unlike the Object overload, which returns nothing.
	 */
	public VelteraCall activeCallsPush(VelteraCall callObject,Object[] args);

	public void activeCallsPop();

	public CallLoader getLoader();

	public IObjectVar getVarObject(int anum,String daf,boolean main);

	public boolean isExternal(String id);

	/**
	 * Builds a numeric literal from a long value plus the int, int and boolean flags, as named.
	 */
	public INumericVar getNumLiteral(long v,int i,int s,boolean l);

	public INumericVar numVal(String n,boolean main);

	/**
	 * The char gives the currency sign to accept while parsing the number.
	 */
	public INumericVar numValC(String n,boolean main,char cur);

	//--------------------------------- displays and accept---------------
	public void displayUponSysOut(boolean nextLine,String s);


	/**
	 * The file name and line number tie the output to a source location.
	 */
	public void displayUponSysOut(boolean nextLine,String s,String filename,int lineNumber,boolean layoutable);

	public void acceptFromConsole();

	public void acceptFromConsole(String prompt);

	//--------------------------------- callThread and CallRun ---------------
	public void callThread(INumericVar handle,String callName,VelteraCall call,Object[] args,ICobolVar ra,MonitorNotifier mn);

	/**
	 * Runs the entry in the calling thread, while callThread starts a new thread and reports its
	 * handle in its handle item.
	 */
	public void callRun(String entryName,VelteraCall call,Object[] args,ICobolVar ra,MonitorNotifier mn);

	/**
	 * Client variants of callThread and callRun, which take no VelteraCall object.
	 */
	public void clientCallThread(INumericVar handle,String callName,Object[] args,ICobolVar ra,MonitorNotifier mn);

	public void clientCallRun(String entryName,Object[] args,ICobolVar ra,MonitorNotifier mn);

	//--------------------------------- misc ---------------

	public String acceptFromEnv(String envVarName);

	public ICobolVar getPicXAnyLength(String literal);

	public boolean isBinary(ICobolVar dataitem);

	public boolean isDecimalStorage(ICobolVar dataitem);

	public boolean isAsciiStorage(ICobolVar dataitem);

	public boolean isPackedDecimalStorage(ICobolVar dataitem);

	public boolean isNumericEdited(ICobolVar dataitem);

	public boolean isAlphanumeric(ICobolVar dataitem);

	//--------------------------------- debugging ---------------

	public void setCommandLineArguments(String[] args);

	/**
	 * The return code is passed on as the run's exit status.
	 */
	public void stopRun(int returnCode);

	public void callErrorProc(Throwable t) throws Exception;

	public void layoutExceptionCobol(Throwable t);

	/**
	 * These peek methods return the current top storage object without removing it.
	 */
	public Object peekCallLocalStorage();

	public Object peekMethodLocalStorage();

	public Object peekCallThreadLocalStorage();

	public Object peekMethodThreadLocalStorage();

}
