package com.veltera.compiler.remote;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A file the compiler writes beside a program on the remote compiler (the easy linkage files,
 * kind 2, and the service bridge programs, kind 3), returned with the program's output.
 */
public class RemoteBridgeFile extends RemoteFile
{
	private static final long serialVersionUID = 1L;

	private int kind;

	public RemoteBridgeFile()
	{
	}

	public RemoteBridgeFile(String path, byte[] content, int kind)
	{
		super(path, content);
		this.kind = kind;
	}

	public void writeExternal(ObjectOutput oo) throws IOException
	{
		super.writeExternal(oo);
		oo.writeInt(kind);
	}

	public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException
	{
		super.readExternal(oi);
		kind = oi.readInt();
	}
}
