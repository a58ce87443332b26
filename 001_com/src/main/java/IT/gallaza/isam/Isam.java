package IT.gallaza.isam;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * An open indexed file: a data file of fixed size record slots (a flag byte, then the record;
 * record number n is slot n-1) and an index file kept by a TreeManager. Opens of the same file in
 * one JVM share the index file, its locks and the chain of record locks.
 */
public class Isam implements IsamConst {

	/** a read that asks for a lock held by another still returns the record, with error 107 */
	public static boolean LOCK_READ_ANYHOW = false;

	private static String dataExt = "";
	private static String indexExt = ".idx";
	private static final HashMap<String, SharedFile> openFiles = new HashMap<String, SharedFile>();

	int recSize;
	private OSFile fdData;
	private SharedFile shared;
	private TreeManager64 tm;
	private int mode;
	private boolean noAutoLock;
	private boolean dirty;
	/** the data file is open for writing: record locks are also taken on it for other processes */
	private boolean writable;
	private final HashMap<Long, FLock> osLocks = new HashMap<Long, FLock>();

	/** the position: the key in use, and where on it */
	private int curKey;
	private byte[] curKeyVal;
	private long curRec;
	/** 0 at (curKeyVal, curRec), 1 before the first entry, 2 after the last */
	private int posState = 1;
	/** a start placed the position on an entry the next read returns */
	private boolean startPending;
	private long recNum;

	private Isam() {
	}

	public static void setFileNameExtension(String dataFnExt, String indexFnExt) {
		if (dataFnExt != null)
			dataExt = dataFnExt;
		if (indexFnExt != null)
			indexExt = indexFnExt;
	}

	public static String version() {
		return "IS-AM 2.0";
	}

	OSFile dataFile() {
		return fdData;
	}

	/**************************************************************************
	 * OPEN, BUILD, CLOSE
	 **************************************************************************/

	public static Isam open(String name, int mode) throws IsamException {
		return open(name, mode, false, null);
	}

	public static Isam open(String name, int mode, String password) throws IsamException {
		return open(name, mode, false, password);
	}

	public static Isam open(String name, int mode, boolean noAutoLock) throws IsamException {
		return open(name, mode, noAutoLock, null);
	}

	public static Isam open(String name, int mode, boolean noAutoLock, String password) throws IsamException {
		Isam is = new Isam();
		is.noAutoLock = noAutoLock;
		is.attach(name, mode, password, false, 0);
		try {
			synchronized (is.shared) {
				is.tm.init();
				is.recSize = is.tm.getRecSize();
			}
		} catch (IsamException e) {
			is.detach();
			throw e;
		}
		return is;
	}

	public static Isam build(String name, int recLen, KeyDesc key, int mode, byte[] alphabet) throws IsamException {
		return build(name, recLen, key, mode, alphabet, null, 2);
	}

	public static Isam build(String name, int recLen, KeyDesc key, int mode, byte[] alphabet, String password)
			throws IsamException {
		return build(name, recLen, key, mode, alphabet, password, 2);
	}

	/** Builds a file of the given index version (1 or 2); the node size follows from the key. */
	public static Isam buildNodeSize(String name, int recLen, KeyDesc key, int mode, short nodeSize, short lenKeyDesc,
			int version) throws IsamException {
		return build(name, recLen, key, mode, null, null, version);
	}

	private static Isam build(String name, int recLen, KeyDesc key, int mode, byte[] alphabet, String password,
			int version) throws IsamException {
		if (recLen <= 0)
			throw new IsamException(EBADARG);
		Isam is = new Isam();
		is.recSize = recLen;
		is.attach(name, mode | ISEXCLLOCK, password, true, version);
		try {
			synchronized (is.shared) {
				is.tm.newIndex(version, key, (short) 0, key.k_nparts, alphabet);
			}
		} catch (IsamException e) {
			is.detach();
			throw e;
		}
		return is;
	}

	private void attach(String name, int mode, String password, boolean create, int version) throws IsamException {
		this.mode = mode;
		File idx = new File(name + indexExt);
		String canon;
		try {
			canon = idx.getCanonicalPath();
		} catch (IOException e) {
			canon = idx.getAbsolutePath();
		}
		boolean excl = (mode & ISEXCLLOCK) != 0;
		synchronized (openFiles) {
			SharedFile sf = openFiles.get(canon);
			if (sf != null && (excl || (sf.mode & ISEXCLLOCK) != 0))
				throw new IsamException(EFLOCKED);
			int flags = (mode & 3) == ISINPUT ? OSFile.O_RDONLY : OSFile.O_RDWR;
			OSFile data = OSFile.get(password);
			data.open(name + dataExt, create ? flags | OSFile.O_CREAT | OSFile.O_TRUNC : flags);
			if (sf == null) {
				sf = new SharedFile(canon);
				sf.fd = OSFile.get();
				try {
					sf.fd.open(idx.getPath(), create ? OSFile.O_RDWR | OSFile.O_CREAT | OSFile.O_TRUNC : OSFile.O_RDWR);
				} catch (IsamException e) {
					data.close();
					throw e;
				}
				TreeManager64 t = (TreeManager64) TreeManager.get(sf.fd, create, create ? version : 0, this);
				sf.fileLock = new FLock();
				try {
					t.fileExLock(sf.fileLock, (short) (excl ? 1 : 0));
				} catch (IsamException e) {
					sf.fd.close();
					data.close();
					throw new IsamException(EFLOCKED);
				}
				sf.mode = mode;
				openFiles.put(canon, sf);
			}
			sf.cnt++;
			fdData = data;
			writable = flags != OSFile.O_RDONLY;
			shared = sf;
			synchronized (sf) {
				tm = (TreeManager64) TreeManager.get(sf.fd, create, create ? version : 0, this);
			}
		}
	}

	private void detach() throws IsamException {
		synchronized (openFiles) {
			synchronized (shared) {
				releaseLocks();
			}
			fdData.close();
			if (--shared.cnt == 0) {
				openFiles.remove(shared.canonicalPath);
				shared.fileLock.l_type = 2;
				try {
					shared.fd.fcntl(6, shared.fileLock);
				} finally {
					shared.fd.close();
				}
			}
			shared = null;
		}
	}

	public void close() throws IsamException {
		if (shared == null)
			throw new IsamException(ENOTOPEN);
		detach();
	}

	public static void erase(String name) throws IsamException {
		boolean found = false;
		for (String fn : new String[] { name + dataExt, name + indexExt }) {
			File f = new File(fn);
			if (f.exists()) {
				found = true;
				OSFile.unlink(fn);
			}
		}
		if (!found)
			throw new IsamException(130);
	}

	/** Renames the data file, and the index file when there is one. */
	public static void rename(String from, String to) throws IsamException {
		OSFile.rename(from + dataExt, to + dataExt);
		if (new File(from + indexExt).exists())
			OSFile.rename(from + indexExt, to + indexExt);
	}

	/**************************************************************************
	 * OPERATIONS
	 **************************************************************************/

	private void begin(boolean write) throws IsamException {
		if (shared == null)
			throw new IsamException(ENOTOPEN);
		if (write && (mode & 3) == ISINPUT)
			throw new IsamException(EBADARG, "file open for input");
		dirty = false;
		tm.readHeader(write);
	}

	private void end() throws IsamException {
		try {
			if (dirty)
				tm.writeHeader(true);
			else
				tm.cacheClear();
		} finally {
			tm.headerUnlock();
		}
	}

	private long slotPos(long rec) {
		return (rec - 1) * (recSize + 1);
	}

	/** Reads record rec into buf at off; false when its slot is deleted or past the end. */
	private boolean readRecord(long rec, byte[] buf, int off) throws IsamException {
		byte[] slot = new byte[recSize + 1];
		fdData.seek(slotPos(rec));
		if (fdData.readBlk(slot, 0, slot.length) < slot.length || slot[0] == 0)
			return false;
		System.arraycopy(slot, 1, buf, off, recSize);
		return true;
	}

	private void writeRecord(long rec, byte[] buf, int off, boolean live) throws IsamException {
		byte[] slot = new byte[recSize + 1];
		slot[0] = (byte) (live ? 1 : 0);
		if (buf != null)
			System.arraycopy(buf, off, slot, 1, recSize);
		fdData.seek(slotPos(rec));
		fdData.writeBlk(slot, 0, slot.length);
	}

	public void write(byte[] rec, int off) throws IsamException {
		synchronized (shared) {
			begin(true);
			try {
				byte[][] keys = tm.buildAllKeys(rec, off, 0);
				long r = tm.getNewRecNum();
				try {
					tm.insertKeys(keys, r);
				} catch (IsamException e) {
					tm.resetGetNewRecNum(r);
					throw e;
				}
				writeRecord(r, rec, off, true);
				tm.nRecords++;
				dirty = true;
				recNum = r;
			} finally {
				end();
			}
		}
	}

	/** The record with the primary key of rec: the current one when the primary key has duplicates. */
	private long findPrimary(byte[] rec, int off) throws IsamException {
		if ((tm.keys[0].k_flags & ISDUPS) != 0 && posState == 0)
			return curRec;
		byte[] key = new byte[tm.getKeyLen(0)];
		tm.buildKey((short) 0, rec, off, key);
		NodeItemDesc it = tm.findKey(key, (short) 0, 0, ISEQUAL);
		if (it == null)
			throw new IsamException(ENOREC);
		return it.recNum;
	}

	public void rewrite(byte[] rec, int off) throws IsamException {
		synchronized (shared) {
			begin(true);
			try {
				long r = findPrimary(rec, off);
				checkLocked(r);
				byte[] old = new byte[recSize];
				if (!readRecord(r, old, 0))
					throw new IsamException(ENOREC);
				tm.rewriteAllKeys(old, rec, off, r, tm.buildAllKeys(rec, off, r));
				writeRecord(r, rec, off, true);
				dirty = true;
				recNum = r;
			} finally {
				end();
			}
		}
	}

	public void delete(byte[] rec, int off) throws IsamException {
		synchronized (shared) {
			begin(true);
			try {
				long r = findPrimary(rec, off);
				checkLocked(r);
				byte[] old = new byte[recSize];
				if (!readRecord(r, old, 0))
					throw new IsamException(ENOREC);
				tm.deleteKeys(old, 0, r);
				writeRecord(r, null, 0, false);
				tm.nRecords--;
				tm.delCount++;
				dirty = true;
				recNum = r;
				unlockRecord(r);
			} finally {
				end();
			}
		}
	}

	/**
	 * Places the position on key (the key of rec at off) by relation mode; len limits the bytes
	 * compared (0: all). ISFIRST and ISLAST place it before the first or after the last entry.
	 */
	public void start(KeyDesc key, int len, byte[] rec, int off, int mode) throws IsamException {
		synchronized (shared) {
			begin(false);
			try {
				int k = tm.getKeyNum(key);
				curKey = k;
				startPending = false;
				switch (mode) {
				case ISFIRST:
					posState = 1;
					return;
				case ISLAST:
					posState = 2;
					return;
				}
				byte[] kv = new byte[tm.getKeyLen(k)];
				tm.buildKey((short) k, rec, off, kv);
				NodeItemDesc it = tm.findKey(kv, (short) k, len, mode);
				if (it == null)
					throw new IsamException(ENOREC);
				position(it);
				startPending = true;
			} finally {
				end();
			}
		}
	}

	private void position(NodeItemDesc it) {
		posState = 0;
		curKeyVal = it.key;
		curRec = it.recNum;
		recNum = it.recNum;
	}

	/**
	 * Reads a record into rec at off. The low byte of mode is the read mode; ISLOCK locks the
	 * record, ISWAIT waits for a lock held by another, ISTESTLOCK fails on such a lock.
	 */
	public void read(byte[] rec, int off, int mode) throws IsamException {
		synchronized (shared) {
			begin(false);
			try {
				int how = mode & 0xff;
				int k = curKey;
				NodeItemDesc it;
				switch (how) {
				case ISFIRST:
				case ISLAST:
					it = tm.findKey(null, (short) k, 0, how);
					break;
				case ISNEXT:
					if (posState == 2)
						throw new IsamException(EENDFILE);
					if (posState == 1)
						it = tm.findKey(null, (short) k, 0, ISFIRST);
					else
						it = tm.next((short) 0, curKeyVal, 0, curRec, k, startPending);
					break;
				case ISPREV:
					if (posState == 1)
						throw new IsamException(EENDFILE);
					if (posState == 2)
						it = tm.findKey(null, (short) k, 0, ISLAST);
					else
						it = tm.prev((short) 0, curKeyVal, 0, curRec, k, startPending);
					break;
				case ISCURR:
					if (posState != 0)
						throw new IsamException(ENOCURR);
					it = tm.next((short) 0, curKeyVal, 0, curRec, k, true);
					if (it != null && it.recNum != curRec)
						it = null;
					break;
				case ISEQUAL:
				case ISGREAT:
				case ISGTEQ:
				case ISLESS:
				case ISLTEQ: {
					byte[] kv = new byte[tm.getKeyLen(k)];
					tm.buildKey((short) k, rec, off, kv);
					it = tm.findKey(kv, (short) k, 0, how);
					if (it == null)
						throw new IsamException(ENOREC);
					break;
				}
				default:
					throw new IsamException(EBADARG);
				}
				if (it == null)
					throw new IsamException(how == ISCURR ? ENOCURR : EENDFILE);
				boolean lock = (mode & ISLOCK) != 0 || ((this.mode & ISAUTOLOCK) != 0 && !noAutoLock);
				if ((this.mode & ISAUTOLOCK) != 0 && !noAutoLock)
					releaseLocks();
				if ((mode & ISTESTLOCK) != 0) {
					lock = false;
					checkLocked(it.recNum);
				}
				if (lock && (this.mode & ISEXCLLOCK) == 0) {
					try {
						lockRecord(it.recNum, (mode & ISWAIT) != 0);
					} catch (IsamException e) {
						if (LOCK_READ_ANYHOW)
							readRecord(it.recNum, rec, off);
						throw e;
					}
				}
				if (!readRecord(it.recNum, rec, off))
					throw new IsamException(EBADFILE, "record " + it.recNum + " missing");
				position(it);
				startPending = false;
			} finally {
				end();
			}
		}
	}

	public long getRecNum() {
		return recNum;
	}

	public void setRecNum(int rec) {
		recNum = rec;
	}

	public void addindex(KeyDesc key) throws IsamException {
		synchronized (shared) {
			begin(true);
			try {
				tm.addIndex(key, fdData);
				dirty = true;
			} finally {
				end();
			}
		}
	}

	/** Builds the index again from the records of the data file. */
	public void rebuild() throws IsamException {
		synchronized (shared) {
			begin(true);
			try {
				tm.rebuild(fdData, null, false, null);
				dirty = true;
			} finally {
				end();
			}
		}
	}

	public void indexInfo(DictInfo info) throws IsamException {
		synchronized (shared) {
			begin(false);
			try {
				tm.indexInfo(info);
			} finally {
				end();
			}
		}
	}

	/** Describes key num, numbered from 1. */
	public void indexInfo(KeyDesc key, int num) throws IsamException {
		synchronized (shared) {
			begin(false);
			try {
				tm.indexInfo(key, num);
			} finally {
				end();
			}
		}
	}

	public byte[] getCollatingSequence() throws IsamException {
		synchronized (shared) {
			begin(false);
			try {
				return tm.getCollatingSequence();
			} finally {
				end();
			}
		}
	}

	/**************************************************************************
	 * RECORD LOCKS
	 **************************************************************************/

	private RecordLock lockedBy(long rec) {
		for (RecordLock l = shared.lckChain; l != null; l = l.next)
			if (l.numRec == rec && l.isfd != this)
				return l;
		return null;
	}

	/**
	 * Locks the record's slot of the data file, where other processes see it; false when one of
	 * them holds it. Files only read, or held exclusively, need no such lock.
	 */
	private boolean osLock(long rec) throws IsamException {
		if (!writable || (mode & ISEXCLLOCK) != 0 || osLocks.containsKey(rec))
			return true;
		FLock fl = new FLock();
		fl.l_start = slotPos(rec);
		fl.l_len = recSize + 1;
		fl.l_type = 1;
		try {
			fdData.fcntl(6, fl);
		} catch (IsamException e) {
			if (e.getIserrno() == EFLOCKED)
				return false;
			throw e;
		}
		osLocks.put(rec, fl);
		return true;
	}

	private void osUnlock(long rec) throws IsamException {
		FLock fl = osLocks.remove(rec);
		if (fl != null) {
			fl.l_type = 2;
			fdData.fcntl(6, fl);
		}
	}

	/** Fails with 107 when another open, here or in another process, holds the record locked. */
	private void checkLocked(long rec) throws IsamException {
		if (lockedBy(rec) != null)
			throw new IsamException(ELOCKED);
		if (!osLocks.containsKey(rec)) {
			if (!osLock(rec))
				throw new IsamException(ELOCKED);
			osUnlock(rec);
		}
	}

	private void lockRecord(long rec, boolean wait) throws IsamException {
		while (lockedBy(rec) != null || !osLock(rec)) {
			if (!wait)
				throw new IsamException(ELOCKED);
			try {
				// a lock of another process gives no notice: look again after a while
				shared.wait(100);
			} catch (InterruptedException e) {
				throw new IsamException(135, e);
			}
		}
		for (RecordLock l = shared.lckChain; l != null; l = l.next)
			if (l.numRec == rec)
				return;
		RecordLock l = new RecordLock(this, rec, false);
		l.next = shared.lckChain;
		shared.lckChain = l;
	}

	private void unlockRecord(long rec) throws IsamException {
		osUnlock(rec);
		RecordLock prev = null;
		for (RecordLock l = shared.lckChain; l != null; l = l.next) {
			if (l.isfd == this && l.numRec == rec) {
				if (prev == null)
					shared.lckChain = l.next;
				else
					prev.next = l.next;
				shared.notifyAll();
				return;
			}
			prev = l;
		}
	}

	private void releaseLocks() throws IsamException {
		for (Long rec : osLocks.keySet().toArray(new Long[0]))
			osUnlock(rec);
		RecordLock keep = null;
		for (RecordLock l = shared.lckChain; l != null;) {
			RecordLock n = l.next;
			if (l.isfd != this) {
				l.next = keep;
				keep = l;
			}
			l = n;
		}
		shared.lckChain = keep;
		shared.notifyAll();
	}

	/** Releases all record locks this open holds. */
	public void release() throws IsamException {
		if (shared == null)
			throw new IsamException(ENOTOPEN);
		synchronized (shared) {
			releaseLocks();
		}
	}
}
