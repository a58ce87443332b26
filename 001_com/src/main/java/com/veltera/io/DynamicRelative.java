package com.veltera.io;

import IT.gallaza.isam.FLock;
import IT.gallaza.isam.IsamConst;
import IT.gallaza.isam.IsamException;
import IT.gallaza.isam.OSFile;

import com.veltera.rts.DynamicFile;
import com.veltera.rts.KeyDescription;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.rts.VelteraRuntimeException;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * Relative file driver, and the base of the sequential and line sequential drivers. Record n
 * (from 1) is the slot of realRecordSize bytes at (n - 1) * realRecordSize; a slot of zero bytes is
 * a deleted or never written record. Record locks are byte range locks on the slot.
 */
public class DynamicRelative implements DynamicFile, RuntimeErrorsNumbers {

	protected OSFile theFile;
	protected int errno;
	protected Exception errio;
	protected int openMode;
	protected int maxRecordSize;
	protected int minRecordSize;
	protected int realRecordSize;
	protected byte[] locBuffer;
	/** the current record was placed by start or by the caller: the next read returns it */
	protected boolean positioned;
	protected boolean atBegin;
	protected boolean atEnd;
	protected boolean readLock;
	protected boolean exclusiveLock;
	protected boolean multipleLock;
	protected Hashtable<Long, FLock> allLocks = new Hashtable<Long, FLock>();
	private long currRecord;
	private FileLock lock;
	private String path = "";

	protected OSFile getOSFile(boolean buffered) {
		return buffered ? new BufferedOSFile() : new OSFile();
	}

	protected int mapError(IsamException e) {
		errno = e.getIserrno();
		errio = e;
		return 0;
	}

	/** The same lock options as BaseRelative: 3 and 5 read locks, 1 and 6 exclusive, 0x100 multiple. */
	private void setLockType(int l) {
		exclusiveLock = false;
		multipleLock = false;
		readLock = false;
		switch (l & 0xf) {
		case 3:
		case 5:
			readLock = true;
			break;
		case 1:
		case 6:
			exclusiveLock = true;
			break;
		}
		if ((l & 0x100) != 0)
			multipleLock = true;
	}

	public int getCobErrno() {
		switch (errno) {
		case -1:
			return 145;
		case -2:
			return 143;
		case -3:
			return 138;
		default:
			return errno < 100 || errno > 135 ? (errno == 0 ? 0 : 134) : errno;
		}
	}

	public String getSysErrno() {
		return errio != null ? errio.getMessage() : "";
	}

	public String getErrMsg() {
		return errio != null ? errio.getMessage() : "";
	}

	/**
	 * Opens the file: openMode 1 input, 2 output (the file is made anew), 3 i-o, 6 extend; lock
	 * holds the lock options, recSize and minSize the record sizes, and expand asks to expand the
	 * name as the file classes do.
	 */
	public int open(String name, int openMode, int lock, KeyDescription[] keys, int recSize, int minSize,
			int nKeys, int format, boolean autolock, boolean expand) {
		errno = 0;
		if (expand)
			name = BaseFile.expandFileName(name);
		setLockType(lock);
		maxRecordSize = recSize;
		minRecordSize = minSize > 0 && minSize <= recSize ? minSize : recSize;
		realRecordSize = maxRecordSize;
		locBuffer = new byte[realRecordSize];
		try {
			theFile = getOSFile(exclusiveLock);
			switch (openMode) {
			case 1:
				theFile.open(name, OSFile.O_RDONLY);
				// a file only read is held with a shared lock, as BaseRelative does
				if (exclusiveLock)
					readLock = true;
				break;
			case 2:
				theFile.open(name, OSFile.O_RDWR | OSFile.O_CREAT | OSFile.O_TRUNC);
				break;
			case 3:
			case 6:
				theFile.open(name, OSFile.O_RDWR);
				break;
			default:
				throw new VelteraRuntimeException(3, new IllegalArgumentException("OPEN").toString());
			}
			try {
				this.lock = new FileLock(name, theFile, exclusiveLock, readLock);
			} catch (IsamException e) {
				theFile.close();
				throw e;
			}
		} catch (IsamException e) {
			theFile = null;
			return mapError(e);
		}
		this.openMode = openMode;
		path = name;
		currRecord = 0;
		positioned = atEnd = false;
		atBegin = true;
		return 1;
	}

	/** Creates the file empty. */
	public int build(String name, String format, int caseInsensitive, int keepExt, int useExt, int autolock,
			int encryption, int maxRecordSize, int minRecordSize, KeyDescription[] keys, byte[] alphabet, boolean expand) {
		if (expand)
			name = BaseFile.expandFileName(name);
		OSFile f = new OSFile();
		try {
			f.open(name, OSFile.O_WRONLY | OSFile.O_CREAT | OSFile.O_TRUNC);
			f.close();
		} catch (IsamException e) {
			return mapError(e);
		}
		return 1;
	}

	public int close() {
		if (theFile == null)
			return 1;
		try {
			unlockAll();
			lock.finalize();
			theFile.close();
		} catch (IsamException e) {
			return mapError(e);
		} finally {
			theFile = null;
			openMode = 0;
		}
		return 1;
	}

	public boolean isOpen() {
		return openMode != 0;
	}

	public String getDescription() {
		return path;
	}

	public int getNumKeys() {
		return 0;
	}

	public int getMaxRecordSize() {
		return maxRecordSize;
	}

	public int getMinRecordSize() {
		return minRecordSize;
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
		try {
			return theFile == null ? 0 : theFile.length() / realRecordSize;
		} catch (IsamException e) {
			mapError(e);
			return 0;
		}
	}

	/** Sets the relative record number the next random read, write, rewrite, delete or start uses. */
	public void setCurrentRecord(long rec) {
		currRecord = rec;
		positioned = rec > 0;
		atBegin = atEnd = false;
	}

	public long getCurrentRecord() {
		return currRecord;
	}

	/** The record number a write goes to: the current one, or the one after the last. */
	protected long nextRecNum() {
		return currRecord > 0 ? currRecord : getNumRecords() + 1;
	}

	protected boolean isDeleted(byte[] buffer) {
		for (int i = 0; i < realRecordSize; i++)
			if (buffer[i] != 0)
				return false;
		return true;
	}

	/** Reads slot rec into locBuffer: false when it is past the end or deleted. */
	private boolean readSlot(long rec) throws IsamException {
		if (rec < 1)
			return false;
		theFile.seek((rec - 1) * realRecordSize);
		return theFile.read(locBuffer, 0, realRecordSize) == realRecordSize && !isDeleted(locBuffer);
	}

	private synchronized void unlockAll() throws IsamException {
		for (FLock fl : allLocks.values()) {
			fl.l_type = 2;
			theFile.fcntl(6, fl);
		}
		allLocks.clear();
	}

	protected synchronized void recordUnlockPos(long fpos) throws IsamException {
		FLock fl = allLocks.remove(fpos);
		if (fl != null) {
			fl.l_type = 2;
			theFile.fcntl(6, fl);
		}
	}

	/** Locks the slot at fpos; a lock held by another open gives 107. */
	protected synchronized void recordLock(long fpos) throws IsamException {
		if (exclusiveLock || allLocks.containsKey(fpos))
			return;
		if (!multipleLock)
			unlockAll();
		FLock fl = new FLock();
		fl.l_whence = 0;
		fl.l_start = fpos;
		fl.l_len = realRecordSize;
		fl.l_type = (short) (readLock || openMode == 1 ? 0 : 1);
		try {
			theFile.fcntl(6, fl);
		} catch (IsamException e) {
			if (e.getIserrno() == IsamConst.EFLOCKED)
				throw new IsamException(IsamConst.ELOCKED);
			throw e;
		}
		allLocks.put(fpos, fl);
	}

	/** Fails with 107 when another open holds the record locked. */
	private void checkLock(long fpos) throws IsamException {
		if (!exclusiveLock && !allLocks.containsKey(fpos)) {
			recordLock(fpos);
			recordUnlockPos(fpos);
		}
	}

	private long found(long rec, byte[] buf, int off, int lock) throws IsamException {
		long fpos = (rec - 1) * realRecordSize;
		if (lock > 0)
			recordLock(fpos);
		int len = Math.min(maxRecordSize, buf.length - off);
		System.arraycopy(locBuffer, 0, buf, off, len);
		currRecord = rec;
		positioned = atBegin = atEnd = false;
		return maxRecordSize;
	}

	public synchronized long read(byte[] buf, int off, int keyNum, int lock) {
		errno = 0;
		try {
			if (!readSlot(currRecord))
				return mapError(new IsamException(IsamConst.ENOREC));
			return found(currRecord, buf, off, lock);
		} catch (IsamException e) {
			return mapError(e);
		}
	}

	public long read(byte[] buf, int off, KeyDescription key, int lock) {
		return read(buf, off, 0, lock);
	}

	public synchronized long next(byte[] buf, int off, int lock) {
		errno = 0;
		try {
			long rec = atBegin ? 1 : positioned ? currRecord : currRecord + 1;
			if (atEnd)
				return mapError(new IsamException(IsamConst.EENDFILE));
			for (long n = getNumRecords(); rec <= n; rec++)
				if (readSlot(rec))
					return found(rec, buf, off, lock);
			atEnd = true;
			return mapError(new IsamException(IsamConst.EENDFILE));
		} catch (IsamException e) {
			return mapError(e);
		}
	}

	public synchronized long previous(byte[] buf, int off, int lock) {
		errno = 0;
		try {
			long rec = atEnd ? getNumRecords() : positioned ? currRecord : currRecord - 1;
			if (atBegin)
				return mapError(new IsamException(IsamConst.EENDFILE));
			for (; rec >= 1; rec--)
				if (readSlot(rec))
					return found(rec, buf, off, lock);
			atBegin = true;
			return mapError(new IsamException(IsamConst.EENDFILE));
		} catch (IsamException e) {
			return mapError(e);
		}
	}

	/**
	 * Places the position by relation on the current record number: 0 first, 1 last, 5 equal, 6
	 * greater, 7 not less, 8 less, 9 not greater.
	 */
	public synchronized long start(byte[] buf, int off, int keyNum, int keyLength, int relation) {
		errno = 0;
		try {
			long n = getNumRecords(), rec = currRecord;
			switch (relation) {
			case 0:
				currRecord = 0;
				positioned = atEnd = false;
				atBegin = true;
				return 1;
			case 1:
				currRecord = 0;
				positioned = atBegin = false;
				atEnd = true;
				return 1;
			case 5:
				if (!readSlot(rec))
					rec = 0;
				break;
			case 6:
			case 7:
				for (rec = Math.max(relation == 6 ? rec + 1 : rec, 1); rec <= n && !readSlot(rec); rec++)
					;
				if (rec > n)
					rec = 0;
				break;
			case 8:
			case 9:
				for (rec = Math.min(relation == 8 ? rec - 1 : rec, n); rec >= 1 && !readSlot(rec); rec--)
					;
				break;
			default:
				throw new VelteraRuntimeException(3, new IllegalArgumentException("START").toString());
			}
			if (rec < 1)
				return mapError(new IsamException(IsamConst.ENOREC));
			currRecord = rec;
			positioned = true;
			atBegin = atEnd = false;
			return 1;
		} catch (IsamException e) {
			return mapError(e);
		}
	}

	public long start(byte[] buf, int off, KeyDescription key, int keyLength, int relation) {
		return start(buf, off, 0, keyLength, relation);
	}

	/** Writes a new record at nextRecNum(); a live record there gives 100. */
	public synchronized long write(byte[] buf, int off, int len, boolean lock) {
		errno = 0;
		if (len > maxRecordSize)
			len = maxRecordSize;
		try {
			long pos = openMode == 6 ? getNumRecords() + 1 : nextRecNum();
			if (pos < 1) {
				errno = -2;
				return 0;
			}
			if (readSlot(pos))
				return mapError(new IsamException(IsamConst.EDUPL));
			long fpos = (pos - 1) * realRecordSize;
			checkLock(fpos);
			Arrays.fill(locBuffer, (byte) ' ');
			System.arraycopy(buf, off, locBuffer, 0, len);
			theFile.seek(fpos);
			theFile.write(locBuffer, 0, realRecordSize);
			currRecord = pos;
			positioned = atBegin = atEnd = false;
			return 1;
		} catch (IsamException e) {
			return mapError(e);
		}
	}

	public synchronized long rewrite(byte[] buf, int off, int len, boolean lock) {
		errno = 0;
		if (len > maxRecordSize)
			len = maxRecordSize;
		try {
			long pos = currRecord;
			if (pos < 1) {
				errno = -2;
				return 0;
			}
			if (!readSlot(pos))
				return mapError(new IsamException(IsamConst.ENOREC));
			long fpos = (pos - 1) * realRecordSize;
			checkLock(fpos);
			Arrays.fill(locBuffer, (byte) ' ');
			System.arraycopy(buf, off, locBuffer, 0, len);
			theFile.seek(fpos);
			theFile.write(locBuffer, 0, realRecordSize);
			if (!multipleLock)
				recordUnlockPos(fpos);
			positioned = atBegin = atEnd = false;
			return 1;
		} catch (IsamException e) {
			return mapError(e);
		}
	}

	public synchronized long delete(byte[] buf, int off) {
		errno = 0;
		try {
			long pos = currRecord;
			if (pos < 1) {
				errno = -2;
				return 0;
			}
			if (!readSlot(pos))
				return mapError(new IsamException(IsamConst.ENOREC));
			long fpos = (pos - 1) * realRecordSize;
			checkLock(fpos);
			Arrays.fill(locBuffer, (byte) 0);
			theFile.seek(fpos);
			theFile.write(locBuffer, 0, realRecordSize);
			recordUnlockPos(fpos);
			positioned = atBegin = atEnd = false;
			return 1;
		} catch (IsamException e) {
			return mapError(e);
		}
	}

	public int unlock() {
		try {
			unlockAll();
			return 1;
		} catch (IsamException e) {
			return mapError(e);
		}
	}

	public int remove(String name) {
		try {
			OSFile.unlink(name);
			return 1;
		} catch (IsamException e) {
			return mapError(e);
		}
	}

	public int rename(String oldName, String newName) {
		try {
			OSFile.rename(oldName, newName);
			return 1;
		} catch (IsamException e) {
			return mapError(e);
		}
	}

	public void sync(int mode) {
	}

	public int begin() {
		return 1;
	}

	public int commit(int retain) {
		return 1;
	}

	public int rollback() {
		return 1;
	}

	public int recover() {
		return 1;
	}

	public String getVersion() {
		return "relative 1.0";
	}
}
