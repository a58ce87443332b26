package com.veltera.rts;

/**
 * A file handler: the runtime's file classes drive every organization through it. Calls that
 * return int or long give 0 on failure, with the error in getCobErrno (the IS-AM error numbers),
 * getSysErrno and getErrMsg; the record buffers are passed with the offset of the record in them.
 */
public interface DynamicFile {

	int open(String name, int openMode, int options, KeyDescription[] keys, int format, int caseInsensitive,
			int keepExt, int useExt, boolean autolock, boolean fcd);

	/** Creates the file; maxRecordSize and minRecordSize are the record sizes. */
	int build(String name, String format, int caseInsensitive, int keepExt, int useExt, int autolock,
			int encryption, int maxRecordSize, int minRecordSize, KeyDescription[] keys, byte[] alphabet, boolean fcd);

	int close();

	boolean isOpen();

	String getDescription();

	int getCobErrno();

	String getSysErrno();

	String getErrMsg();

	int getNumKeys();

	int getMaxRecordSize();

	int getMinRecordSize();

	KeyDescription getKey(int num);

	boolean isKeySelectedByNum();

	byte[] getSequence();

	long getNumRecords();

	void setCurrentRecord(long rec);

	long getCurrentRecord();

	long read(byte[] rec, int off, int keyNum, int lock);

	long read(byte[] rec, int off, KeyDescription key, int lock);

	long next(byte[] rec, int off, int lock);

	long previous(byte[] rec, int off, int lock);

	long start(byte[] rec, int off, int keyNum, int keyLength, int relation);

	long start(byte[] rec, int off, KeyDescription key, int keyLength, int relation);

	long write(byte[] rec, int off, int len, boolean lock);

	long rewrite(byte[] rec, int off, int len, boolean lock);

	long delete(byte[] rec, int off);

	int unlock();

	int remove(String name);

	int rename(String oldName, String newName);

	void sync(int mode);

	int begin();

	int commit(int retain);

	int rollback();

	int recover();

	String getVersion();
}
