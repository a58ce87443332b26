/*
 * Linked-list node for one record lock: Isam handle, record number, read or write.
 */
package IT.gallaza.isam;

class RecordLock {
	RecordLock(Isam isfd, long numRec, boolean readLock) {
		this.isfd = isfd;
		this.numRec = numRec;
		this.readLock = readLock;
	}

	final Isam isfd;
	final long numRec;
	final boolean readLock;
	RecordLock next;
}
