package com.veltera.compiler.remote;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the remote compiler returns for one source file: the preprocessed (translated) source,
 * its listing and error files, and when it compiled on the server the Java source, the class files
 * and the compiler's own listing and error files, and the bridge files written beside it.
 */
public class PPFileOutput implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String sourceFileName;
	private RemoteFile translatedFile;
	private RemoteFile listingFile;
	private RemoteFile errorFile;
	private RemoteFile javaFile;
	private RemoteFile velteraListingFile;
	private RemoteFile velteraErrorFile;
	private RemoteFile[] classFiles;
	private ArrayList bridgeFiles = new ArrayList();

	public PPFileOutput(String sourceFileName)
	{
		this.sourceFileName = sourceFileName;
	}

	public String getSourceFileName()
	{
		return sourceFileName;
	}

	public RemoteFile getTranslatedFile()
	{
		return translatedFile;
	}

	public void setTranslatedFile(RemoteFile translatedFile)
	{
		this.translatedFile = translatedFile;
	}

	public RemoteFile getListingFile()
	{
		return listingFile;
	}

	public void setListingFile(RemoteFile listingFile)
	{
		this.listingFile = listingFile;
	}

	public RemoteFile getErrorFile()
	{
		return errorFile;
	}

	public void setErrorFile(RemoteFile errorFile)
	{
		this.errorFile = errorFile;
	}

	public RemoteFile getJavaFile()
	{
		return javaFile;
	}

	public void setJavaFile(RemoteFile javaFile)
	{
		this.javaFile = javaFile;
	}

	public RemoteFile getVelteraListingFile()
	{
		return velteraListingFile;
	}

	public void setVelteraListingFile(RemoteFile velteraListingFile)
	{
		this.velteraListingFile = velteraListingFile;
	}

	public RemoteFile getVelteraErrorFile()
	{
		return velteraErrorFile;
	}

	public void setVelteraErrorFile(RemoteFile velteraErrorFile)
	{
		this.velteraErrorFile = velteraErrorFile;
	}

	public RemoteFile[] getClassFiles()
	{
		return classFiles;
	}

	public void setClassFiles(RemoteFile[] classFiles)
	{
		this.classFiles = classFiles;
	}

	public void addBridgeFile(RemoteBridgeFile file)
	{
		bridgeFiles.add(file);
	}

	public ArrayList getBridgeFiles()
	{
		return bridgeFiles;
	}
}
