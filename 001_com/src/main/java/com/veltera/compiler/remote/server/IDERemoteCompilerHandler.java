package com.veltera.compiler.remote.server;

import com.veltera.rpc.dualrpc.server.AbstractServerRpcHandler;
import com.veltera.rpc.dualrpc.server.DualRpcServerDispatcher;

import java.io.File;

/**
 * The IDE's questions about the programs on the application server (IDEClientHandler): which
 * sources need compiling, and cleaning what their compilation made. A source's program is the
 * class named after the source file, beside it (as Pcc writes it without -od).
 */
public class IDERemoteCompilerHandler extends AbstractServerRpcHandler
{
	public IDERemoteCompilerHandler(DualRpcServerDispatcher dispatcher)
	{
		super(dispatcher);
	}

	/**
	 * One flag for each source: true when its class is missing or older than the source's date
	 * (lastModifieds, by index).
	 */
	public boolean[] needsToBeCompiled(String[] paths, long[] lastModifieds)
	{
		boolean[] ret = new boolean[paths.length];
		for (int i = 0; i < paths.length; i++) {
			File clazz = new File(base(paths[i]) + ".class");
			ret[i] = !clazz.isFile() || lastModifieds[i] > clazz.lastModified();
		}
		return ret;
	}

	/**
	 * Removes the Java source and the classes compiled from each source; gives the names of the
	 * files removed, one a line.
	 */
	public String clean(String[] sources)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sources.length; i++) {
			File sourceBase = new File(base(sources[i]));
			final String name = sourceBase.getName();
			File dir = sourceBase.getAbsoluteFile().getParentFile();
			File[] files = dir.listFiles((d, n) -> n.equals(name + ".java") || n.equals(name + ".class")
					|| n.startsWith(name + "$") && n.endsWith(".class"));
			for (int j = 0; files != null && j < files.length; j++) {
				if (files[j].delete()) {
					sb.append(files[j].getPath()).append('\n');
				}
			}
		}
		return sb.toString();
	}

	/** The source's path without its extension. */
	private static String base(String path)
	{
		File f = new File(path);
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? new File(f.getParentFile(), name.substring(0, dot)).getPath() : path;
	}
}
