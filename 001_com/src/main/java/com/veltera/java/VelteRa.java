package com.veltera.java;

import com.veltera.rts.AcceptException;
import com.veltera.rts.CallLoader;
import com.veltera.rts.Config;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.LayoutExceptionCobol;
import com.veltera.rts.NoExit;
import com.veltera.rts.StopRunException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class VelteRa implements VelteraCall {

	/**
	 * NOARGS and NOARGS_CP are separate empty arrays, so the two constants can be told apart by
	 * identity.
	 */
	public static final Object[] NOARGS = new Object[0];
	
	public static final Object[] NOARGS_CP = new Object[0];
	
	private static final String[] dummyCmdLine = new String[0];

	@Override
	public Object call(Object[] args) {
		return null;
	}

	@Override
	public void perform(int from, int through) {
	}

	@Override
	public void finalize() {
	}

	/**
	 * Stops the run unit and removes the current thread from the system.
	 */
	public static void tidy() throws VelteraRuntimeException {
		// Both the rts and rts_n factories are stopped before the thread is removed from the
		// system.
		Factory.stopRun(0, false);
		com.veltera.rts_n.Factory.stopRun(0, false);
		VelteraSystem.removeThread(Thread.currentThread());
	}

	/**
	 * Single call. It is equivalent to calling
	 * <code>call(name, args, true)</code>.
	 * 
	 * @param name
	 *            the name of the called module
	 * @param args
	 *            arguments passed to the called module
	 */
	public static int call(String name, Object[] args)
			throws VelteraRuntimeException {
		return call(name, args, true, null);
	}

	/**
	 * Single call.
	 * 
	 * @param name
	 * @param args
	 * @param exists
	 * @return the return code from the called module
	 */
	public static int call(String name, Object[] args, boolean exists)
			throws VelteraRuntimeException {
		return call(name, args, exists, null);
	}

	/**
	 * Single call with declaratives. A STOP RUN in the called module exits
	 * the JVM with its exit code.
	 * 
	 * @param name
	 * @param args
	 * @param exists
	 * @param declarative
	 * @return the return code from the called module
	 */
	public static int call(String name, Object[] args, boolean exists,
			Object[] declarative) throws VelteraRuntimeException {
		int retCode = 0;
		try {
			// A STOP RUN in the called module ends the JVM here; use callNoStop to get the exit
			// code instead.
			retCode = com.veltera.java.internal.VelteRa._call(name, args, exists, declarative, null);
		} catch (StopRunException ex) {
			System.exit(ex.getExitCode());
		}
		return retCode;
	}

	/**
	 * Call of main program with cmd line.
	 * 
	 * @return the return code from the called module
	 */
	public static int call(String name, String[] cmd)
			throws VelteraRuntimeException {
		return call(name, cmd, null);
	}

	/**
	 * Call of main program with cmd line.
	 * 
	 * @return the return code from the called module
	 */
	public static int call(String name, String[] cmd, Object[] declarative)
			throws VelteraRuntimeException {
		// The command line is visible to the program only for this call and is reset to an empty
		// array afterwards; if the call throws, it is not reset.
		Factory.get().gArgs = cmd;
		int ret = call(name, cmd, true, declarative);
		Factory.get().gArgs = dummyCmdLine;
		return ret;
	}

	/**
	 * It is similar to {@link #call(String, Object[])} but it accepts a Cobol STOP RUN,
	 * not doing a System.exit() at the end.
	 * 
	 * @param name
	 * @param args
	 * @return the return code from the called module
	 * @throws StopRunAsException
	 *             with an exit code; that can be obtained with
	 *             {@link StopRunAsException#getExitCode()}
	 */
	public static int callNoStop(String name, Object[] args)
			throws StopRunAsException, VelteraRuntimeException, AssertionError {
		return callNoStop(name, args, null);
	}

	/**
	 * It is similar to {@link #call(String, Object[], boolean, Object[])} but it accepts 
	 * a Cobol STOP RUN, not doing a System.exit() at the end.
	 * 
	 * @param name
	 * @param args
	 * @param declarative
	 * @return the return code from the called module
	 * @throws StopRunAsException
	 *             with an exit code; that can be obtained with
	 *             {@link StopRunAsException#getExitCode()}
	 */
	public static int callNoStop(String name, Object[] args,
			Object[] declarative) throws StopRunAsException,
			VelteraRuntimeException, AssertionError {
		int retCode = 0;
		StopRunException e1 = null;
		VelteraRuntimeException e2 = null;
		AssertionError e3 = null;
		try {
			// NoExit is set before the call and always removed in finally, so the runtime does not
			// exit while the call runs.
			VelteraSystem.set(NoExit.class, new NoExit());
			// exists is passed as false here, unlike in call.
			retCode = com.veltera.java.internal.VelteRa._call(name, args, false, declarative, null);
		} catch (StopRunException ex) {
			e1 = ex;
		} catch (AssertionError ex) {
			e3 = ex;
		} catch (VelteraRuntimeException ex) {
			e2 = ex;
		} finally {
			VelteraSystem.remove(NoExit.class);
		}
		// The exception is rethrown only after NoExit is removed; a STOP RUN is wrapped so callers
		// can read its exit code.
		if (e1 != null) {
			throw new StopRunAsException(e1);
		} else if (e2 != null) {
			throw e2;
		} else if (e3 != null) {
			throw e3;
		}
		return retCode;
	}

	/**
	 * Cancels a program
	 * 
	 * @param name
	 */
	public static void cancel(String name) throws VelteraRuntimeException {
		Factory.cancel(name);
	}

	/**
	 * Cancels all the programs
	 */
	public static void cancelAll() throws VelteraRuntimeException {
		Factory.cancelAll();
	}

	/**
	 * Set environment variable
	 * 
	 * @param name
	 * @param value
	 */
	public static void setEnvironment(String name, String value) {
		Factory.setEnv(name, value);
	}

	/**
	 * Gets the environment variable, or null if it cannot be accepted
	 */
	public static String getEnvironment(String name) {
		String value;
		try {
			value = Factory.acceptFromEnv(name, true);
		} catch (AcceptException e) {
			value = null;
		}
		return value;
	}

	/**
	 * Gets the environment variable list, sorted ignoring case
	 */
	public static Map<String, String> getEnvironmentList() {
		Properties d = Config.d();

		// The map is case-insensitive, so names differing only in case end up as one entry.
		Map<String, String> ret = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (Enumeration<?> e = d.propertyNames(); e.hasMoreElements();) {
			String ename = (String) e.nextElement();
			ret.put(ename, d.getProperty(ename));
		}

		return ret;
	}

	/**
	 * Load the environment configuration from a file
	 * 
	 */
	public static void loadEnvironment(File environmentFile) throws IOException {
		Config.a(environmentFile, true);
	}

	/**
	 * Load the environment configuration from a file
	 * 
	 */
	public static void loadEnvironment(File environmentFile,
			boolean exitIfCauseError) throws IOException {
		Config.a(environmentFile, exitIfCauseError);
	}

	/**
	 * @param throwable
	 * @return the stack trace printed in the Cobol layout
	 */
	public static String getStackTrace(Throwable throwable) {
		LayoutExceptionCobol lepc = new LayoutExceptionCobol(throwable);
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		lepc.printStackTrace(pw);
		pw.close();
		return sw.toString();
	}
	
    /**
     * Register the ResultSets
     * 
     */
	public static void registerResultSets() {
		Factory.getCalls().registerResultSets();
	}

	/**
	 * Returns the ResultSets registered with
	 * {@link VelteRa#registerResultSets()}
	 * 
	 * @return the array with the returned ResultSet
	 */
	public static ResultSet[] getResultSets() {
		return Factory.getCalls().getResults();
	}
	
	/**
	 * Verifies if a call exists.
	 * 
	 * @param name the name of the program
	 * @return true if exists
	 */
	public static boolean exists(String name) {
		// The name is prepared the same way as for a call before the class is looked up.
		name = Factory.prepareCallName(name);
		boolean ret = true;
		CallLoader loader = Factory.getLoader();
		try {
			if (loader != null) {
				loader.loadClass(name);
			} else {
                Factory.classForName(name);
			}
		} catch (Throwable e) {
			ret = false;
		}
		return ret;
	}	
	
	/**
	 * Duplicate the VELTERA environment from one thread to another.
	 * 
	 * @param from
	 *            the thread from where the environment is taken
	 * @param to
	 *            the thread where the environment is copied
	 * @see #destroyVelteraEnv(Thread)
	 */
	public static void duplicateVelteraEnv(Thread from, Thread to) {
		VelteraSystem.duplicateEnv(from, to);
	}
	
	/**
	 * Destroy the VELTERA environment of the specified thread.
	 * 
	 * @param thread the thread for which to destroy the environment
	 * @see #duplicateVelteraEnv(Thread, Thread)
	 */
	public static void destroyVelteraEnv(Thread thread) {
		VelteraSystem.destroyEnv(thread);
	}	
}
