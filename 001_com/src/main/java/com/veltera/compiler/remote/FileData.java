package com.veltera.compiler.remote;

/**
 * This class represents the return data for the file to be compiled.
 * It returns the input file, the output file, the listing and error files, the exit code,
 * the standard output and the standard error output.
 */
public class FileData
{
	/**
	 * The input file.
	 */
	private String inputFile;
	
	/**
	 * The compiled output file.
	 */
	private String outputFile;
	
	/**
	 * The compile listing file.
	 */
	private String listingFile;
	
	/**
	 * The compile error file.
	 */
	private String errorFile;
	
	/**
	 * true if the listing file should be displayed/written.
	 */
	private boolean listing;
	
	/**
	 * true if the error file should be displayed/written.
	 */
	private boolean error;
	
	/**
	 * The exit code.
	 */
	private int exitCode;
	
	/**
	 * The standard output messages of the compiler.
	 */
	private String stdOut;
	
	/**
	 * The standard error messages of the compiler.
	 */
	private String stdErr;
		
	/**
	 * Exit code of the compile for this file; zero until set.
	 */
	public int getExitCode()
	{
		return exitCode;
	}
	
	public void setExitCode(int exitCode)
	{
		this.exitCode = exitCode;
	}
	
	public String getInputFile() 
	{
		return inputFile;
	}

	public void setInputFile(String inputFile) 
	{
		this.inputFile = inputFile;
	}

	/**
	 * The listing and error flags say whether those files are expected, independently of their
	 * names being set.
	 */
	public void setListing(boolean listing) 
	{
		this.listing = listing;
	}
	
	public boolean getListing()
	{
		return this.listing;
	}
	
	public String getOutputFile() 
	{
		return outputFile;
	}

	public void setOutputFile(String fileName) 
	{
		this.outputFile = fileName;
	}

	public String getListingFile() 
	{
		return listingFile;
	}

	public void setListingFile(String fileName) 
	{
		this.listingFile = fileName;
	}

	public String getErrorFile() 
	{
		return this.errorFile;
	}

	public void setErrorFile(String fileName) 
	{
		this.errorFile = fileName;
	}
	
	/**
	 * Captured compiler output kept as text, so large output stays in memory.
	 */
	public String getStdOut() 
	{
		return this.stdOut;
	}

	public void setStdOut(String stdOut) 
	{
		this.stdOut = stdOut;
	}

	public String getStdErr() 
	{
		return this.stdErr;
	}

	public void setStdErr(String stdErr) 
	{
		this.stdErr = stdErr;
	}
	
	public boolean getError()
	{
		return this.error;
	}
	
	public void setError(boolean error)
	{
		this.error = error;
	}
}
