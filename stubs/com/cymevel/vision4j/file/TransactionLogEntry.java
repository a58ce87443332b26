package com.cymevel.vision4j.file;

/** Stand-in for one logged update: type 0 a write, 1 a rewrite (with the old record), 2 a delete. */
public class TransactionLogEntry {
	private final int type, fileId, size;
	private final byte[] record;
	final TransactionLogEntry prev;

	TransactionLogEntry(int type, int fileId, byte[] record, int size, TransactionLogEntry prev) {
		this.type = type;
		this.fileId = fileId;
		this.record = record;
		this.size = size;
		this.prev = prev;
	}

	public int getType() {
		return type;
	}

	public int getFileId() {
		return fileId;
	}

	public byte[] getRecord() {
		return record;
	}

	public int getSize() {
		return size;
	}

	public TransactionLogEntry getPrev() {
		return prev;
	}
}
