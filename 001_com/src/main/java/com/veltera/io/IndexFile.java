package com.veltera.io;

import com.veltera.rts.Config;
import com.veltera.rts.DynamicFile;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.KeyDescription;
import com.veltera.rts.VelteraRuntimeException;

import java.io.File;

/**
 * A file whose records are kept by a file handler (DynamicFile): indexed files here, and through
 * the subclasses sequential, line sequential and relative ones. The handler class is the one
 * given, else the one set for the file's name, else the default of FileTypeManager. START and
 * READ take the relation as the handlers do: 0 first, 1 last, 5 equal, 6 greater, 7 not less, 8
 * less, 9 not greater.
 */
public class IndexFile extends BaseFile {

	protected Class _clazz;
	protected DynamicFile dFile;
	/** the file is OPTIONAL, missing and open for input: reads find its end */
	private boolean missing;
	private KeyDescription[] keys;

	public IndexFile(String logicName, int recLen1, ICobolVar record, int recLen2, boolean optional, int info) {
		super(logicName, recLen1, record, recLen2, optional, info);
	}

	public IndexFile(String logicName, int recLen1, ICobolVar record, int recLen2, boolean optional, int info,
			Class clazz) {
		this(logicName, recLen1, record, recLen2, optional, info);
		_clazz = clazz;
	}

	public IndexFile(String logicName, int recLen1, ICobolVar record, int recLen2, boolean optional, int info,
			String className) {
		this(logicName, recLen1, record, recLen2, optional, info);
		_clazz = className != null ? classFor(className) : null;
	}

	/** GenericFile's form: the file status item is set by the generated code, not here. */
	public IndexFile(String logicName, int recLen, ICobolVar record, int encoding, boolean optional, int info,
			ICobolVar fileStatusKey) {
		this(logicName, recLen, record, 0, optional, info);
	}

	/** A handler class by keyword (of any organization) or by name. */
	private static Class classFor(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
		}
		RuntimeException last = null;
		for (int kind = 0; kind < 4; kind++) {
			try {
				switch (kind) {
				case 0:
					return FileTypeManager.getIndex(name);
				case 1:
					return FileTypeManager.getSequential(name);
				case 2:
					return FileTypeManager.getLineSequential(name);
				default:
					return FileTypeManager.getRelative(name);
				}
			} catch (RuntimeException e) {
				last = e;
			}
		}
		throw last;
	}

	protected Class getClazz() {
		return _clazz != null ? _clazz : FileTypeManager.getIndex();
	}

	/** The keys of the KEY clauses, as segments of the record. */
	protected KeyDescription[] getKeys() {
		if (keys == null || keys.length != keyList.size()) {
			int base = getBufferAsVar() != null ? getBufferAsVar().getOffset() : 0;
			keys = new KeyDescription[keyList.size()];
			for (int k = 0; k < keys.length; k++) {
				ICobolVar[] segs = keyList.get(k);
				keys[k] = new KeyDescription(segs.length, keyDups.get(k));
				for (int s = 0; s < segs.length; s++)
					keys[k].setSegment(s, segs[s].getLength(), segs[s].getOffset() - base);
			}
		}
		return keys;
	}

	public void keyReset() {
		super.keyReset();
		keys = null;
	}

	/** The handler set for this file's name under ".file.index.<name>", or null. */
	protected DynamicFile isInConfig(String logicName) {
		if (logicName == null)
			return null;
		String cls = Config.a(".file.index." + new File(logicName).getName().toLowerCase().replace('-', '_'),
				(String) null);
		return cls != null ? newHandler(FileTypeManager.getIndex(cls)) : null;
	}

	private static DynamicFile newHandler(Class clazz) {
		try {
			return (DynamicFile) clazz.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new VelteraRuntimeException(e);
		}
	}

	/** A handler of the class for the file: the remote one for a file on a file server. */
	public static DynamicFile getDefaultDynamicFile(String file, Class clazz) {
		if (BaseFile.getFileServerUrl(file) != null)
			clazz = DynamicRemote.class;
		return newHandler(clazz);
	}

	/** The indexed file handler for the file. */
	public static DynamicFile getDefaultDynamicFile(String file) {
		String cls = file == null ? null
				: Config.a(".file.index." + new File(file).getName().toLowerCase().replace('-', '_'), (String) null);
		return getDefaultDynamicFile(file, cls != null ? FileTypeManager.getIndex(cls) : FileTypeManager.getIndex());
	}

	/** Whether the handler's error is a real one: a read may return 0 for an empty record. */
	private boolean failed(long rc) {
		return rc == 0 && dFile.getCobErrno() != 0;
	}

	private void error(int op) {
		int e = dFile.getCobErrno();
		// no record on a read next or previous is the end of the file (the visionj library gives both alike)
		if (e == 111 && (op == FileStatus.OP_READ_NEXT || op == FileStatus.OP_READ_PREV))
			e = 110;
		CobolIOException.get(e != 0 ? e : 134, "", this, op);
	}

	/**
	 * The length of a record written (below 0: none given, the full length): a size past the
	 * largest, 0, or below the smallest of a file of several sizes, gives 44 (a line sequential
	 * record is cut to its text: no smallest there).
	 */
	private int recLen(int len, int op) {
		if (len > getBufferLength() || len == 0 || len > 0 && len < getMinRecordLen()
				&& getMinRecordLen() < getBufferLength() && !(this instanceof LineSequentialDFile))
			CobolIOException.get(145, "", this, op);
		return len < 0 ? getBufferLength() : len;
	}

	/** The relative record number of the RELATIVE KEY, for the organizations that have one. */
	protected void setRecordNumber(boolean bySequence) {
	}

	protected void recordNumberRead() {
	}

	public void peerOpen(String name, int openMode, int lockMode) {
		if (getOpenMode() != 0)
			CobolIOException.get(135, "", this, FileStatus.OP_OPEN);
		missing = false;
		dFile = isInConfig(getLogicName());
		if (dFile == null)
			dFile = getDefaultDynamicFile(name, getClazz());
		if (dFile instanceof DynamicRemote)
			((DynamicRemote) dFile).setOrganization(this instanceof RelativeDFile ? 2
					: this instanceof LineSequentialDFile ? 4 : this instanceof SequentialDFile ? 1 : 0);
		KeyDescription[] kd = getKeys();
		if (openMode == OPEN_OUTPUT && !build(name, kd))
			error(FileStatus.OP_OPEN);
		int rc = dFile.open(name, openMode, lockMode, kd, getMaxRecordLen(), getMinRecordLen(), kd.length, 0, false,
				false);
		if (rc == 0) {
			int e = dFile.getCobErrno();
			if (e != 130 || !isOptional(openMode))
				error(FileStatus.OP_OPEN);
			if (openMode == OPEN_INPUT) {
				missing = true;
			} else {
				if (!build(name, kd)
						|| dFile.open(name, openMode, lockMode, kd, getMaxRecordLen(), getMinRecordLen(), kd.length,
								0, false, false) == 0)
					error(FileStatus.OP_OPEN);
			}
			setOpenMode(openMode);
			// an OPTIONAL file that is missing (input) or was created (i-o, extend): status 05
			CobolIOException.get(openMode == OPEN_INPUT ? 203 : 202, "", this, FileStatus.OP_OPEN);
			return;
		}
		setOpenMode(openMode);
	}

	private boolean build(String name, KeyDescription[] kd) {
		return dFile.build(name, null, 0, 0, 0, 0, 0, getMaxRecordLen(), getMinRecordLen(), kd, collatingSequence,
				false) != 0;
	}

	protected void peerClose(int closeType) {
		setOpenMode(0);
		if (missing) {
			missing = false;
			return;
		}
		if (dFile.close() == 0)
			error(FileStatus.OP_CLOSE);
	}

	public boolean write(boolean lock, int recordLength) {
		super.write(lock, recordLength);
		setRecordNumber(getAccessMode() == ACCESS_SEQUENTIAL);
		if (dFile.write(getBufferRO(), 0, recLen(recordLength, FileStatus.OP_WRITE), lock) == 0)
			error(FileStatus.OP_WRITE);
		recordNumberRead();
		return false;
	}

	public void rewrite(boolean lock, int recordLength) {
		super.rewrite(lock, recordLength);
		setRecordNumber(false);
		if (dFile.rewrite(getBufferRO(), 0, recLen(recordLength, FileStatus.OP_REWRITE), lock) == 0)
			error(FileStatus.OP_REWRITE);
	}

	public void delete() {
		super.delete();
		setRecordNumber(false);
		if (dFile.delete(getBufferRO(), 0) == 0)
			error(FileStatus.OP_DELETE);
	}

	private int fill(byte[] buf, long rc, ICobolVar var) {
		updateBuffer(buf);
		if (var != null)
			var.setUsingMaxLen(buf);
		recordNumberRead();
		return (int) rc;
	}

	public int readNext(int lockType, ICobolVar var) {
		super.readNext(lockType, var);
		if (missing)
			AtEndException.get(this, FileStatus.OP_READ_NEXT);
		byte[] buf = new byte[getBufferLength()];
		long rc = dFile.next(buf, 0, lockType & lockMask);
		if (failed(rc))
			error(FileStatus.OP_READ_NEXT);
		return fill(buf, rc, var);
	}

	public int readPrev(int lockType, ICobolVar var) {
		super.readPrev(lockType, var);
		if (missing)
			AtEndException.get(this, FileStatus.OP_READ_PREV);
		byte[] buf = new byte[getBufferLength()];
		long rc = dFile.previous(buf, 0, lockType & lockMask);
		if (failed(rc))
			error(FileStatus.OP_READ_PREV);
		return fill(buf, rc, var);
	}

	/** The key of the KEY clause named by the given items, the primary key when none is given. */
	private KeyDescription keyOf(ICobolVar[] key) {
		KeyDescription[] kd = getKeys();
		return kd.length == 0 ? null : kd[keyNum(key)];
	}

	/** The number of that key; an item at the start of a key (its leading part) names that key. */
	private int keyNum(ICobolVar[] key) {
		if (key != null) {
			for (int k = 0; k < keyList.size(); k++) {
				ICobolVar[] segs = keyList.get(k);
				if (segs.length == key.length) {
					boolean same = true;
					for (int s = 0; s < segs.length && same; s++)
						same = segs[s] == key[s] || (segs[s].getOffset() == key[s].getOffset()
								&& segs[s].getLength() == key[s].getLength());
					if (same)
						return k;
				}
			}
			if (key.length == 1)
				for (int k = 0; k < keyList.size(); k++)
					if (keyList.get(k)[0].getOffset() == key[0].getOffset())
						return k;
		}
		return 0;
	}

	public int readKey(ICobolVar[] key, int lockType, ICobolVar var) {
		super.readKey(key, lockType, var);
		if (missing)
			InvalidKeyException.get(111, "", this, FileStatus.OP_READ_KEY);
		setRecordNumber(false);
		byte[] buf = getBufferRO();
		long rc = dFile.isKeySelectedByNum() ? dFile.read(buf, 0, keyNum(key), lockType & lockMask)
				: dFile.read(buf, 0, keyOf(key), lockType & lockMask);
		if (rc == 0)
			error(FileStatus.OP_READ_KEY);
		return fill(buf, rc, var);
	}

	public void start(ICobolVar[] key, int opKey, int keySize) {
		super.start(key, opKey, keySize);
		if (missing)
			InvalidKeyException.get(111, "", this, FileStatus.OP_START);
		setRecordNumber(false);
		// START on the leading part of a key compares that many bytes of it
		if (keySize == 0 && key != null && key.length == 1 && !keyList.isEmpty()) {
			int len = 0;
			for (ICobolVar seg : keyList.get(keyNum(key)))
				len += seg.getLength();
			if (key[0].getLength() < len)
				keySize = key[0].getLength();
		}
		if ((dFile.isKeySelectedByNum() ? dFile.start(getBufferRO(), 0, keyNum(key), keySize, opKey)
				: dFile.start(getBufferRO(), 0, keyOf(key), keySize, opKey)) == 0)
			error(FileStatus.OP_START);
	}

	public void unlock() {
		super.unlock();
		if (dFile != null && !missing && dFile.unlock() == 0)
			error(FileStatus.OP_UNLOCK);
	}

	public void deleteFile(ICobolVar to) {
		super.deleteFile(to);
		DynamicFile f = getDefaultDynamicFile(getOsPath(), getClazz());
		if (f.remove(getOsPath()) == 0) {
			dFile = f;
			error(FileStatus.OP_DELETE_FILE);
		}
	}

	/** The handler set for the file's name under ".file.index.<name>", or null (the file server's form). */
	public static DynamicFile isIdxInConfig(String logicName) {
		if (logicName == null)
			return null;
		String cls = Config.a(".file.index." + new File(logicName).getName().toLowerCase().replace('-', '_'),
				(String) null);
		return cls != null ? newHandler(FileTypeManager.getIndex(cls)) : null;
	}

	/** Flushes the files of the default indexed handler (mode as DynamicFile.sync). */
	public static void sync(int mode) {
		newHandler(FileTypeManager.getIndex()).sync(mode);
	}

	/** A transaction of the default indexed handler: begin, commit, rollback; 0 on failure. */
	public static int begin() {
		return newHandler(FileTypeManager.getIndex()).begin();
	}

	public static int commit(int retain) {
		return newHandler(FileTypeManager.getIndex()).commit(retain);
	}

	public static int rollback() {
		return newHandler(FileTypeManager.getIndex()).rollback();
	}
}
