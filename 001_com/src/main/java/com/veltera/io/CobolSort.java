package com.veltera.io;

import com.veltera.logger.Logger;
import com.veltera.rts.DynamicSort;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.INumericVar;
import com.veltera.rts.SortKey;
import com.veltera.rts.SortKeyItem;

/**
 * The sort file (SD) of a SORT or MERGE statement, as generated code uses it: made by
 * Factory.getSort, started by sort or merge (which read the USING files and, with GIVING files and
 * no input procedure, write them), fed by RELEASE (releaseRecord) until endInput, read by RETURN
 * (returnRecord, AtEndException at the end), and closed by endOutput. The records go through a
 * DynamicJavaSort. The record and the keys are items of either memory model.
 */
public class CobolSort implements DataStream {
	private final String logicName;
	private final ICobolVar assign;
	private final ICobolVar record;
	private final ICobolVar fileStatusVar;
	/** The weight of each byte (the SELECT's alphabet), or null. */
	private byte[] collatingSequence;
	private DynamicSort sort;
	private String fileStatus = "00";
	private String extendedStatus;
	private String statusMessage;
	private CobolIOException lastException;

	public CobolSort(String name, ICobolVar assign, ICobolVar record, int minLen, ICobolVar fileStatusVar) {
		this.logicName = name;
		this.assign = assign;
		this.record = record;
		this.fileStatusVar = fileStatusVar;
	}

	public CobolSort collatingSequence(byte[] collatingSequence) {
		this.collatingSequence = collatingSequence;
		return this;
	}

	public void sort(ICobolVar[] keys, boolean[] descending, byte[] collating, CobolFile[] using,
			ICobolVar[] usingNames, CobolFile[] giving, ICobolVar[] givingNames) {
		start(false, keys, descending, collating, using, usingNames, giving, givingNames);
	}

	public void merge(ICobolVar[] keys, boolean[] descending, byte[] collating, CobolFile[] using,
			ICobolVar[] usingNames, CobolFile[] giving, ICobolVar[] givingNames) {
		start(true, keys, descending, collating, using, usingNames, giving, givingNames);
	}

	private void start(boolean merge, ICobolVar[] keys, boolean[] descending, byte[] collating,
			CobolFile[] using, ICobolVar[] usingNames, CobolFile[] giving, ICobolVar[] givingNames) {
		byte[] seq = collating != null ? collating : collatingSequence;
		int[] weights = null;
		if (seq != null) {
			weights = new int[256];
			for (int i = 0; i < seq.length; i++)
				weights[i] = seq[i] & 0xff;
		}
		SortKey key = new SortKey();
		key.keyArray = new SortKeyItem[keys.length];
		for (int i = 0; i < keys.length; i++)
			key.keyArray[i] = new Key(keys[i], keys[i].getOffset() - record.getOffset(), descending[i],
					weights, key);
		setFileStatus("00");
		sort = new DynamicJavaSort();
		String path = getOsPath();
		check(merge ? sort.initMerge(path, record, key, using, usingNames, giving, givingNames)
				: sort.initSort(path, record, key, using, usingNames, giving, givingNames), FileStatus.OP_WRITE);
	}

	public void releaseRecord(int length) {
		check(sort.releaseRecord(length), FileStatus.OP_WRITE);
	}

	/** RELEASE as -xosrt writes it: the whole record. */
	public void releaseSort() {
		releaseRecord(record.getLength());
	}

	public void endInput() {
		check(sort.endInput(), FileStatus.OP_WRITE);
	}

	public void returnRecord(ICobolVar into) {
		if (sort.returnRecord() < 0) {
			if (sort.getCobErrno() == 110)
				AtEndException.get(this, FileStatus.OP_READ_NEXT);
			CobolIOException.get(sort.getCobErrno(), "", this, FileStatus.OP_READ_NEXT);
		}
		setFileStatus("00");
		if (into != null)
			record.moveTo(into);
	}

	/** RETURN as -xosrt writes it. */
	public void returnSort(ICobolVar into) {
		returnRecord(into);
	}

	/** Ends the sort: its work files go. */
	public void endOutput() {
		if (sort != null)
			sort.endOutput();
		sort = null;
	}

	public void finalize() {
		endOutput();
	}

	private void check(int rc, int op) {
		if (rc != 1)
			CobolIOException.get(sort.getCobErrno(), "", this, op);
	}

	/**
	 * A key compared as its item compares: numbers by value, other items by their bytes, in the
	 * alphabet's order when there is one.
	 */
	private static class Key extends SortKeyItem {
		private final ICobolVar item, k1, k2;
		private final int offset, length;
		private final boolean descending;
		private final int[] weights;

		Key(ICobolVar item, int offset, boolean descending, int[] weights, SortKey key) {
			super(descending, 0, offset, item.getLength(), 0, key);
			this.item = item;
			this.offset = offset;
			this.length = item.getLength();
			this.descending = descending;
			this.weights = weights;
			k1 = copy(item);
			k2 = copy(item);
		}

		public int compare(byte[] r1, byte[] r2) {
			int c = 0;
			if (item instanceof INumericVar) {
				load(k1, r1);
				load(k2, r2);
				c = k1.compare(k2);
			} else if (weights != null) {
				for (int i = 0; i < length && c == 0; i++)
					c = weights[r1[offset + i] & 0xff] - weights[r2[offset + i] & 0xff];
			} else {
				return super.compare(r1, r2);
			}
			return descending ? -c : c;
		}

		/** The item with memory of its own, in its memory model. */
		private static ICobolVar copy(ICobolVar v) {
			if (v instanceof com.veltera.types_n.CobolVar)
				return ((com.veltera.types_n.CobolVar) v).copy();
			return ((com.veltera.types.CobolVar) v).copy();
		}

		/** The key's bytes of record r into the copy k. */
		private void load(ICobolVar k, byte[] r) {
			if (k instanceof com.veltera.types_n.CobolVar)
				((com.veltera.types_n.CobolVar) k).getMemory().set(0, r, offset, length);
			else
				System.arraycopy(r, offset, ((com.veltera.types.CobolVar) k).getMemory(), 0, length);
		}
	}

	public void setFileStatus(String s) {
		fileStatus = s;
		if (fileStatusVar != null)
			fileStatusVar.set(s);
	}

	public String getFileStatus() {
		return fileStatus;
	}

	public void setExtendedStatus(String s) {
		extendedStatus = s;
	}

	public String getExtendedStatus() {
		return extendedStatus;
	}

	public void setStatusMessage(String s) {
		statusMessage = s;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setLastException(CobolIOException ex) {
		lastException = ex;
	}

	public CobolIOException getLastException() {
		return lastException;
	}

	public String getLogicName() {
		return logicName;
	}

	public String getOsPath() {
		return assign != null ? assign.toString().trim() : logicName;
	}

	public Logger getLogger() {
		return null;
	}
}
