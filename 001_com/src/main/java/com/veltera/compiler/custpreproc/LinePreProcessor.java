/*
 * Contract for a hook invoked on each source line, which reports through the caller-supplied
 * ProcessResult whether the line is kept, commented out or replaced, or throws ProcessException.
 */
package com.veltera.compiler.custpreproc;

/**
 * A LinePreProcessor, invoked on each line
 */
public interface LinePreProcessor
	{
	/**
	 * Source format codes passed as the format argument.
	 */
	public static final int UNKNOWN_FORMAT  = 0;
	public static final int ANSI_FIXED      = 1;
	public static final int TERMINAL_FIXED  = 2;
	public static final int ANSI_FREE       = 3;
	public static final int VARIABLE        = 4;
	public static final int LONG_LINE       = 5;

	public void process(
    String line,
    int format, 
    String name,
    int lineNo, 
    String[] comments,
    ProcessResult result) throws ProcessException;
	}
