package com.veltera.compiler.custpreproc;

/**
 * A LinePreProcessor error
 */
public class ProcessException extends Exception
	{
	/**
	 * Severities rise from 1 (information) to 4.
	 */
	public static final int S_INFO = 1;
	public static final int S_WARNING = 2;
	public static final int S_R_ERROR = 3;
	public static final int S_S_ERROR = 4;
	
	private final int severity;
	private final ProcessResult result;

	/**
	 * Constructs
	 * @param errorSeverity severity of the error
	 * @param message error message
	 */
	public ProcessException(int errorSeverity, String message)
		{
		// No ProcessResult is attached, so getResult returns null.
		this(errorSeverity, message, null);
		}

  /**
   * COnstruct
   * @param errorSeverity severity of the error
   * @param message error message
   * @param pr result of the processing
   */
  public ProcessException(int errorSeverity, String message, ProcessResult pr)
    {
    super(message);
    this.severity = errorSeverity;
    result = pr;
    }
  
	/**
	 * Returns the severity of the error
	 */
	public int getSeverity()
		{
		return severity;
		}
	
	public ProcessResult getResult()
	  {
	  return result;
	  }
	}
