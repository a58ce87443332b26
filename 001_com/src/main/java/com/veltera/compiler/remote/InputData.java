package com.veltera.compiler.remote;

import com.veltera.rts.RtsUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * This class is used for a remote compilation, passing this object to the server. <br> 
 * It contains the files to compile, the copy books, the preprocessors names, the compiler options
 * and the compile, listing and error flags. 
 */
public class InputData implements Externalizable
{
	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The input files to compile.
	 */
	private RemoteFile[] inputFiles;
	
	/**
	 * The copy books.
	 */
	private RemoteFile[] copyBooks;
	
	/**
	 * the preProcessorsNames.
	 */
	private String[] preProcessorsNames;
	
	/**
	 * The compiler options.
	 */
	private Hashtable compileOptions;
	
	/**
	 * If the files should be compiled (true) or only checked for syntax errors (false).
	 */
	private boolean compile;
	
	/**
	 * true if the listing file should be produced.
	 */
	private boolean listing;
	
	/**
	 * true if the error file should be produced.
	 */
	private boolean error;

	/**
	 * Show Messages on SysOut/SysErr.
	 */
	private boolean showMessagesOnSysErr;
		
	/**
	 * @return The file list to compile.
	 */
	public RemoteFile[] getInputFiles()
	{
		return inputFiles;
	}

	/**
	 * @param inputFiles The files to compile.
	 */
	public void setInputFiles(RemoteFile[] inputFiles)
	{
		this.inputFiles = inputFiles;
	}
	
	/**
	 * @return Returns the copyBooks.
	 */
	public RemoteFile[] getCopyBooks() 
	{
		return copyBooks;
	}
	
	/**
	 * @param copyBooks The copyBooks to set.
	 */
	public void setCopyBooks(RemoteFile[] copyBooks) 
	{
		this.copyBooks = copyBooks;
	}			
	
	/**
	 * @return Returns the compile mode.
	 */
	public boolean getCompile()
	{
		return compile;
	}

	/**
	 * @param compile The compile mode.
	 */
	public void setCompile(boolean compile)
	{
		this.compile = compile;
	}			
	
	/**
	 * @return Get the preProcessorsNames to use.
	 */
	public String[] getPreProcessorsNames()
	{
		return preProcessorsNames;
	}
	
	/**
	 * @param preProcessorsNames The preprocessors names.
	 */
	public void setPreProcessorsNames(String[] preProcessorsNames)
	{
		this.preProcessorsNames = preProcessorsNames;
	}
	
	/**
	 * @return Get the compiler options.
	 */
	public Hashtable getCompileOptions()
	{
		return compileOptions;
	}
	
	/**
	 * @param compileOptions The compiler options to set.
	 */
	public void setCompileOptions(Hashtable compileOptions)
	{
		this.compileOptions = compileOptions;
	}
	
	/**
	 * @param listing Sets the listing flag.
	 */
	public void setListing(boolean listing)
	{
		this.listing = listing;
	}
	/**
	 * @return Returns the listing flag.
	 */
	public boolean getListing()
	{
		return this.listing;
	}
	
	/**
	 * @param error Sets the error flag.
	 */
	public void setError(boolean error)
	{
		this.error = error;
	}
	
	/**
	 * @return Returns the error flag.
	 */
	public boolean getError()
	{
		return this.error;
	}

	/**
	 * @return Returns the show flag.
	 */
	public boolean getShowMessagesOnSysErr() {
		return showMessagesOnSysErr;
	}
	
	/**
	 * @param showMessagesOnSysErr Sets the show flag.
	 */
	public void setShowMessagesOnSysErr(final boolean showMessagesOnSysErr)
	{
		this.showMessagesOnSysErr = showMessagesOnSysErr;
	}
	
	/**
	 * Order is compile, options, copy books, error, input files, listing, preprocessors, show
	 * flag; readExternal must read the same order.
	 */
	public void writeExternal(ObjectOutput oo) throws IOException
	{
		oo.writeBoolean(compile);
		
		if (compileOptions != null)
		{
			// Option keys and values are cast to String, so non-string entries throw
			// ClassCastException here.
			oo.writeInt(compileOptions.size());
			Set keys = compileOptions.keySet();
			for (Iterator iterator = keys.iterator(); iterator.hasNext();)
			{
				String name = (String) iterator.next();
				RtsUtil.writeUTF(name, oo);
				RtsUtil.writeUTF((String)compileOptions.get(name), oo);
			}
		}
		else
			oo.writeInt(0);
		
		if (copyBooks != null)
		{
			oo.writeInt(copyBooks.length);
			for (int i = 0; i < copyBooks.length; i++)
				copyBooks[i].writeExternal(oo);
		}
		else
			oo.writeInt(0);
				
		// Copy books and input files are written per entry, so null array elements throw
		// NullPointerException.
		oo.writeBoolean(error);
		
		if (inputFiles != null)
		{
			oo.writeInt(inputFiles.length);
			for (int i = 0; i < inputFiles.length; i++)
				inputFiles[i].writeExternal(oo);
		}
		else
			oo.writeInt(0);
		
		oo.writeBoolean(listing);
		
		if (preProcessorsNames != null)
		{
			oo.writeInt(preProcessorsNames.length);
			for (int i = 0; i < preProcessorsNames.length; i++)
				RtsUtil.writeUTF(preProcessorsNames[i], oo);
		}
		else
			oo.writeInt(0);
		
		oo.writeBoolean(showMessagesOnSysErr);
	}
	
	public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException
	{
		compile = oi.readBoolean();
		
		int len = oi.readInt();
		// A zero count leaves compileOptions null rather than empty.
		if (len > 0)
		{
			compileOptions = new Hashtable();
			for (int i = 0; i < len; i++)
			{
				String key = RtsUtil.readUTF(oi);
				String value = RtsUtil.readUTF(oi);
				compileOptions.put(key, value);
			}
		}
		
		len = oi.readInt();
		// Only the copy book count is rejected when negative; other negative counts are ignored as
		// empty.
		if (len < 0)
			throw new StreamCorruptedException("Invalid length: " + len);
		// Copy books always come back as an array, possibly empty, while the other lists stay null
		// when empty.
		copyBooks = readRemoteFiles(oi, len);
		
		error = oi.readBoolean();
		
		len = oi.readInt();
		
		if (len > 0)
		{
			inputFiles = readRemoteFiles(oi, len);
		}
		
		listing = oi.readBoolean();
		
		len = oi.readInt();
		if (len > 0)
		{
		
			ArrayList names = new ArrayList();
			for (int i = 0; i < len; i++)
				names.add(RtsUtil.readUTF(oi));
			preProcessorsNames = (String[]) names.toArray(new String[names.size()]);
		}
		
		showMessagesOnSysErr = oi.readBoolean();
	}
	
	/**
	 * Reads len files in sequence; the count must match what was written or the stream goes out of
	 * step.
	 */
	private static RemoteFile[] readRemoteFiles(ObjectInput oi, int len) throws IOException, ClassNotFoundException
	{
		ArrayList files = new ArrayList();
		for (int i = 0; i < len; i++)
		{
			RemoteFile file = new RemoteFile();
			file.readExternal(oi);
			files.add(file);
		}
		return (RemoteFile[]) files.toArray(new RemoteFile[files.size()]);
	}	
}
