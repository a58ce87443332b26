package com.veltera.compiler.remote;

import java.io.Serializable;

/**
 * The remote compiler's answer: the exit code, the compiler's standard output and error, and the
 * output of each source file.
 */
public class OutputData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int exitCode;
	private String stdOut;
	private String stdErr;
	private PPFileOutput[] preProcessorFilesOutput;

	public int getExitCode()
	{
		return exitCode;
	}

	public void setExitCode(int exitCode)
	{
		this.exitCode = exitCode;
	}

	public String getStdOut()
	{
		return stdOut;
	}

	public void setStdOut(String stdOut)
	{
		this.stdOut = stdOut;
	}

	public String getStdErr()
	{
		return stdErr;
	}

	public void setStdErr(String stdErr)
	{
		this.stdErr = stdErr;
	}

	public PPFileOutput[] getPreProcessorFilesOutput()
	{
		return preProcessorFilesOutput;
	}

	public void setPreProcessorFilesOutput(PPFileOutput[] preProcessorFilesOutput)
	{
		this.preProcessorFilesOutput = preProcessorFilesOutput;
	}
}
