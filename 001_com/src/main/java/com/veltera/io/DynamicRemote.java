package com.veltera.io;

import com.veltera.rts.DynamicFile;
import com.veltera.rts.KeyDescription;

/**
 * The handler of files on a file server ("remote"). It talks to the file server, which comes with
 * the file server's issue; until then every call fails with error 133, "no file server".
 */
public class DynamicRemote implements DynamicFile {

	private static final String NO_SERVER = "no file server handler in this build";

	public int open(String name, int openMode, int options, KeyDescription[] keys, int format, int caseInsensitive,
			int keepExt, int useExt, boolean autolock, boolean fcd) {
		return 0;
	}

	public int build(String name, String format, int caseInsensitive, int keepExt, int useExt, int autolock,
			int encryption, int maxRecordSize, int minRecordSize, KeyDescription[] keys, byte[] alphabet, boolean fcd) {
		return 0;
	}

	public int close() {
		return 0;
	}

	public boolean isOpen() {
		return false;
	}

	public String getDescription() {
		return "";
	}

	public int getCobErrno() {
		return 133;
	}

	public String getSysErrno() {
		return NO_SERVER;
	}

	public String getErrMsg() {
		return NO_SERVER;
	}

	public int getNumKeys() {
		return 0;
	}

	public int getMaxRecordSize() {
		return 0;
	}

	public int getMinRecordSize() {
		return 0;
	}

	public KeyDescription getKey(int num) {
		return null;
	}

	public boolean isKeySelectedByNum() {
		return false;
	}

	public byte[] getSequence() {
		return null;
	}

	public long getNumRecords() {
		return 0;
	}

	public void setCurrentRecord(long rec) {
	}

	public long getCurrentRecord() {
		return 0;
	}

	public long read(byte[] rec, int off, int keyNum, int lock) {
		return 0;
	}

	public long read(byte[] rec, int off, KeyDescription key, int lock) {
		return 0;
	}

	public long next(byte[] rec, int off, int lock) {
		return 0;
	}

	public long previous(byte[] rec, int off, int lock) {
		return 0;
	}

	public long start(byte[] rec, int off, int keyNum, int keyLength, int relation) {
		return 0;
	}

	public long start(byte[] rec, int off, KeyDescription key, int keyLength, int relation) {
		return 0;
	}

	public long write(byte[] rec, int off, int len, boolean lock) {
		return 0;
	}

	public long rewrite(byte[] rec, int off, int len, boolean lock) {
		return 0;
	}

	public long delete(byte[] rec, int off) {
		return 0;
	}

	public int unlock() {
		return 0;
	}

	public int remove(String name) {
		return 0;
	}

	public int rename(String oldName, String newName) {
		return 0;
	}

	public void sync(int mode) {
	}

	public int begin() {
		return 0;
	}

	public int commit(int retain) {
		return 0;
	}

	public int rollback() {
		return 0;
	}

	public int recover() {
		return 0;
	}

	public String getVersion() {
		return "remote";
	}
}
