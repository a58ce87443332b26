package com.veltera.compiler.remote;

import com.veltera.interfaces.compiler.FileFinder;

import java.io.File;

/**
 * Finds the files of a compilation on the remote compiler: the sources and copy books the client
 * sent are kept in one source folder. The compile unit collects what the compiler writes beside
 * the program.
 */
public class RemoteFileFinder implements FileFinder
{
	private final String sourceDir;
	private final PPFileOutput compileUnit;

	public RemoteFileFinder(String sourceDir, PPFileOutput compileUnit)
	{
		this.sourceDir = sourceDir;
		this.compileUnit = compileUnit;
	}

	public File findFile(String name)
	{
		File f = new File(name);
		if (!f.isAbsolute())
			f = new File(sourceDir, name);
		return f.exists() ? f : null;
	}

	public String getSourceDir()
	{
		return sourceDir;
	}

	public PPFileOutput getCompileUnit()
	{
		return compileUnit;
	}
}
