package com.veltera.compiler.remote.server;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * The class loader of a compilation on the remote compiler: the folders of the compilation's
 * classes. The Java compilers (bincode) put its paths on javac's class path.
 */
public class RemoteCompilerClassLoader extends URLClassLoader
{
	private final List<File> paths;

	public RemoteCompilerClassLoader(List<File> paths, ClassLoader parent)
	{
		super(urls(paths), parent);
		this.paths = new ArrayList<File>(paths);
	}

	private static URL[] urls(List<File> paths)
	{
		URL[] urls = new URL[paths.size()];
		try
		{
			for (int i = 0; i < urls.length; i++)
				urls[i] = paths.get(i).toURI().toURL();
		}
		catch (MalformedURLException e)
		{
			throw new IllegalArgumentException(e);
		}
		return urls;
	}

	public List<File> getPaths()
	{
		return paths;
	}
}
