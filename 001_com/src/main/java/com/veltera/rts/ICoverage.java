package com.veltera.rts;

import java.io.IOException;

/**
 * Coverage interface.
 */
public interface ICoverage {
	/**
	 * Distinct bits, so coverage and profiling can be combined as 1|2 = 3.
	 */
	public final static int COVERAGE_FLAG = 1;
	public final static int PROFILE_FLAG = 2;

	public void startSession();

	public void createResources(String name) throws IOException;

	/**
	 * Load a class.
	 *
	 * @param name is the class to load.
	 * @param acufile is the file containing the class.
	 * @param resolve if true then resolve the class
	 * @param cl is the classloader.
	 *
	 * @return the loaded class
	 *
	 * @throws ClassNotFoundException if the class could not be loaded.
	 */
	public Class loadClass(String name,String acufile,boolean resolve,ClassLoader cl) throws ClassNotFoundException;

	/**
	 * The flag says whether startup runs free of a context.
	 */
	public void startup(boolean isCtxFree) throws Exception;

	/**
	 * Shutdown coverage and print reports.
	 */
	public boolean shutdownAndPrintReports();

	/**
	 * Transform the bytecodes of a class.
	 *
	 * @param name is the class name.
	 * @param acufile is the file containing the class.
	 * @param bytes is bytecodes to transform.
	 *
	 * @return transformed bytecodes.
	 */
	public byte[] transformBytes(String name,String acufile,byte[] bytes);

	/**
	 * Parallel arrays that pair each acufile name with its COBOL source file.
	 */
	public void set(String[] acufilenames,java.io.File[] cobolfiles);

	/**
	 * @return true if coverage is enabled.
	 */
	public boolean isEnabled();
}
