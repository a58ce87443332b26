package com.veltera.compiler.remote.client;

import com.veltera.compiler.OptionList;
import com.veltera.compiler.remote.InputData;
import com.veltera.compiler.remote.OutputData;
import com.veltera.compiler.remote.RemoteFile;
import com.veltera.compiler.remote.server.RemoteCompiler;
import com.veltera.rpc.dualrpc.client.DualRpcClient;
import com.veltera.rpc.dualrpc.client.NotConnectedException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The client of the remote compiler (server.RemoteCompiler): sends the source files with the
 * options to the server and gets back what it made of them.
 */
public class Client
{
	private final DualRpcClient rpc;
	private boolean connected;
	private boolean compileOnServer;
	private boolean createErrorFile;
	private boolean createListingFile;
	private boolean showMessagesOnSysErr;
	private OptionList optionList;
	private String[] preprocessorNames;
	private String[] sourceFiles;
	private OutputData output;

	public Client(String host, int port)
	{
		rpc = new DualRpcClient(host, port);
	}

	public void connect() throws Exception
	{
		rpc.connect();
		connected = true;
	}

	public void disconnect() throws NotConnectedException
	{
		if (!connected)
			throw new NotConnectedException("not connected");
		connected = false;
		rpc.disconnect();
	}

	/** Sends the sources and options; the answer is kept for getOutput. */
	public void compile() throws Exception
	{
		InputData in = new InputData();
		RemoteFile[] files = new RemoteFile[sourceFiles.length];
		for (int i = 0; i < files.length; i++)
			files[i] = new RemoteFile(sourceFiles[i], readFile(sourceFiles[i]));
		in.setInputFiles(files);
		Hashtable options = new Hashtable();
		if (optionList != null)
		{
			for (Enumeration e = optionList.getAllKeys(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();
				options.put(key, optionList.getOption(key));
			}
		}
		in.setCompileOptions(options);
		in.setPreProcessorsNames(preprocessorNames);
		in.setCompile(compileOnServer);
		in.setError(createErrorFile);
		in.setListing(createListingFile);
		in.setShowMessagesOnSysErr(showMessagesOnSysErr);
		output = (OutputData) rpc.call(RemoteCompiler.class.getName(), "compile", in);
	}

	private static byte[] readFile(String name) throws IOException
	{
		return Files.readAllBytes(Paths.get(name));
	}

	public OutputData getOutput()
	{
		return output;
	}

	public void setCompileOnServer(boolean compileOnServer)
	{
		this.compileOnServer = compileOnServer;
	}

	public boolean getCompileOnServer()
	{
		return compileOnServer;
	}

	public void setCreateErrorFile(boolean createErrorFile)
	{
		this.createErrorFile = createErrorFile;
	}

	public void setCreateListingFile(boolean createListingFile)
	{
		this.createListingFile = createListingFile;
	}

	public void setOptionList(OptionList optionList)
	{
		this.optionList = optionList;
	}

	public void setPreprocessorNames(String[] preprocessorNames)
	{
		this.preprocessorNames = preprocessorNames;
	}

	public void setShowMessagesOnSysErr(boolean showMessagesOnSysErr)
	{
		this.showMessagesOnSysErr = showMessagesOnSysErr;
	}

	public void setSourceFiles(String[] sourceFiles)
	{
		this.sourceFiles = sourceFiles;
	}
}
