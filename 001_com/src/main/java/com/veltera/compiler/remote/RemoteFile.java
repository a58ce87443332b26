package com.veltera.compiler.remote;

import com.veltera.rts.RtsUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A file sent to or from the remote compiler: its path (as the sender names it) and its content.
 */
public class RemoteFile implements Externalizable
{
	private static final long serialVersionUID = 1L;

	private String path;
	private byte[] content;

	public RemoteFile()
	{
	}

	public RemoteFile(String path, byte[] content)
	{
		this.path = path;
		this.content = content;
	}

	public String getPath()
	{
		return path;
	}

	public byte[] getContent()
	{
		return content;
	}

	public void writeExternal(ObjectOutput oo) throws IOException
	{
		RtsUtil.writeUTF(path, oo);
		oo.writeInt(content != null ? content.length : -1);
		if (content != null)
			oo.write(content);
	}

	public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException
	{
		path = RtsUtil.readUTF(oi);
		int len = oi.readInt();
		if (len >= 0)
		{
			content = new byte[len];
			oi.readFully(content);
		}
	}
}
