package com.cymevel.vision4j.file;

/** Stand-in for the vision4j library's per-runtime state: its open files and its transaction log. */
public class VisionContext {
	private final FileTable fileTable;
	private final TransactionLog transactionLog;

	public VisionContext(FileTable fileTable, TransactionLog transactionLog) {
		this.fileTable = fileTable;
		this.transactionLog = transactionLog;
	}

	public FileTable getFileTable() {
		return fileTable;
	}

	public TransactionLog getTransactionLog() {
		return transactionLog;
	}
}
