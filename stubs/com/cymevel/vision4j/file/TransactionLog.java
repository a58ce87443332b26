package com.cymevel.vision4j.file;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vision4j library's transaction log: the updates since BEGIN, newest last, and
 * the files whose close waits for the end of the transaction.
 */
public class TransactionLog {
	public int nestedIndex;
	private TransactionLogEntry last;
	private final List<Integer> postponedClose = new ArrayList<Integer>();

	public void init() {
		clear();
	}

	public void clear() {
		last = null;
		postponedClose.clear();
	}

	public TransactionLogEntry getLast() {
		return last;
	}

	public List<Integer> getPostponedCloseList() {
		return postponedClose;
	}

	void add(int type, int fileId, byte[] record, int size) {
		if (nestedIndex > 0)
			last = new TransactionLogEntry(type, fileId, record, size, last);
	}

	/** Whether a close of the file waits for the end of the transaction. */
	boolean postpone(int fileId) {
		if (nestedIndex > 0) {
			postponedClose.add(fileId);
			return true;
		}
		return false;
	}
}
