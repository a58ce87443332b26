package com.veltera.gui.client.io;

import com.veltera.gui.RemoteFile;
import com.veltera.gui.client.ClientRemoteObject;
import com.veltera.rts.DynamicFile;
import com.veltera.rts.KeyDescription;

import java.io.IOException;

/**
 * A file handler of the client that the program drives (io.RemoteRelative): the calls go to a
 * DynamicFile made here; the record of the last read, next or previous is kept for
 * getLastBuffer.
 */
public class RemoteFileImpl extends ClientRemoteObject implements RemoteFile {
	private static final long serialVersionUID = 1L;

	private final DynamicFile file;
	private byte[] lastBuffer;

	public RemoteFileImpl(DynamicFile file) throws IOException {
		this.file = file;
	}

	public int open(String name, int openMode, int options, int format, int caseInsensitive,
			int keepExt, int useExt, boolean autolock, boolean fcd) {
		return file.open(name, openMode, options, null, format, caseInsensitive, keepExt, useExt,
				autolock, fcd);
	}

	public int build(String name, String format, int caseInsensitive, int keepExt, int useExt,
			int autolock, int encryption, int maxRecordSize, int minRecordSize,
			KeyDescription[] keys, byte[] alphabet, boolean fcd) {
		return file.build(name, format, caseInsensitive, keepExt, useExt, autolock, encryption,
				maxRecordSize, minRecordSize, keys, alphabet, fcd);
	}

	public int close() {
		return file.close();
	}

	public boolean isOpen() {
		return file.isOpen();
	}

	public String getDescription() {
		return file.getDescription();
	}

	public int getCobErrno() {
		return file.getCobErrno();
	}

	public String getSysErrno() {
		return file.getSysErrno();
	}

	public String getErrMsg() {
		return file.getErrMsg();
	}

	public int getNumKeys() {
		return file.getNumKeys();
	}

	public int getMaxRecordSize() {
		return file.getMaxRecordSize();
	}

	public int getMinRecordSize() {
		return file.getMinRecordSize();
	}

	public KeyDescription getKey(int num) {
		return file.getKey(num);
	}

	public byte[] getSequence() {
		return file.getSequence();
	}

	public long getNumRecords() {
		return file.getNumRecords();
	}

	public void setCurrentRecord(long rec) {
		file.setCurrentRecord(rec);
	}

	public long getCurrentRecord() {
		return file.getCurrentRecord();
	}

	public long read(byte[] rec, int off, int keyNum, int lock) {
		lastBuffer = rec;
		return file.read(rec, off, keyNum, lock);
	}

	public long read(byte[] rec, int off, KeyDescription key, int lock) {
		lastBuffer = rec;
		return file.read(rec, off, key, lock);
	}

	public byte[] getLastBuffer() {
		return lastBuffer;
	}

	public long next(byte[] rec, int off, int lock) {
		lastBuffer = rec;
		return file.next(rec, off, lock);
	}

	public long previous(byte[] rec, int off, int lock) {
		lastBuffer = rec;
		return file.previous(rec, off, lock);
	}

	public long start(byte[] rec, int off, int keyNum, int keyLength, int relation) {
		return file.start(rec, off, keyNum, keyLength, relation);
	}

	public long start(byte[] rec, int off, KeyDescription key, int keyLength, int relation) {
		return file.start(rec, off, key, keyLength, relation);
	}

	public long write(byte[] rec, int off, int len, boolean lock) {
		return file.write(rec, off, len, lock);
	}

	public long rewrite(byte[] rec, int off, int len, boolean lock) {
		return file.rewrite(rec, off, len, lock);
	}

	public long delete(byte[] rec, int off) {
		return file.delete(rec, off);
	}

	public int unlock() {
		return file.unlock();
	}

	public int remove(String name) {
		return file.remove(name);
	}

	public int rename(String oldName, String newName) {
		return file.rename(oldName, newName);
	}

	public void sync(int mode) {
		file.sync(mode);
	}

	public int begin() {
		return file.begin();
	}

	public int commit(int retain) {
		return file.commit(retain);
	}

	public int rollback() {
		return file.rollback();
	}

	public int recover() {
		return file.recover();
	}

	public String getVersion() {
		return file.getVersion();
	}
}
