package com.veltera.gui;

import com.veltera.rmi.Remote;
import com.veltera.rts.KeyDescription;

import java.io.IOException;

/**
 * A file handler that runs on the client (io.RemoteRelative): the calls of rts.DynamicFile,
 * with the record of the last read, next or previous given back by getLastBuffer, since the
 * record array of a remote call is a copy.
 */
public interface RemoteFile extends Remote {

	public int open(String name, int openMode, int options, int format, int caseInsensitive,
			int keepExt, int useExt, boolean autolock, boolean fcd) throws IOException;

	public int build(String name, String format, int caseInsensitive, int keepExt, int useExt,
			int autolock, int encryption, int maxRecordSize, int minRecordSize,
			KeyDescription[] keys, byte[] alphabet, boolean fcd) throws IOException;

	public int close() throws IOException;

	public boolean isOpen() throws IOException;

	public String getDescription() throws IOException;

	public int getCobErrno() throws IOException;

	public String getSysErrno() throws IOException;

	public String getErrMsg() throws IOException;

	public int getNumKeys() throws IOException;

	public int getMaxRecordSize() throws IOException;

	public int getMinRecordSize() throws IOException;

	public KeyDescription getKey(int num) throws IOException;

	public byte[] getSequence();

	public long getNumRecords() throws IOException;

	public void setCurrentRecord(long rec) throws IOException;

	public long getCurrentRecord() throws IOException;

	public long read(byte[] rec, int off, int keyNum, int lock) throws IOException;

	public long read(byte[] rec, int off, KeyDescription key, int lock) throws IOException;

	/** The record of the last read, next or previous. */
	public byte[] getLastBuffer() throws IOException;

	public long next(byte[] rec, int off, int lock) throws IOException;

	public long previous(byte[] rec, int off, int lock) throws IOException;

	public long start(byte[] rec, int off, int keyNum, int keyLength, int relation)
			throws IOException;

	public long start(byte[] rec, int off, KeyDescription key, int keyLength, int relation)
			throws IOException;

	public long write(byte[] rec, int off, int len, boolean lock) throws IOException;

	public long rewrite(byte[] rec, int off, int len, boolean lock) throws IOException;

	public long delete(byte[] rec, int off) throws IOException;

	public int unlock() throws IOException;

	public int remove(String name) throws IOException;

	public int rename(String oldName, String newName) throws IOException;

	public void sync(int mode) throws IOException;

	public int begin() throws IOException;

	public int commit(int retain) throws IOException;

	public int rollback() throws IOException;

	public int recover() throws IOException;

	public String getVersion() throws IOException;
}
