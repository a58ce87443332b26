package com.cymevel.vision4j.file;

import IT.gallaza.isam.DictInfo64;
import IT.gallaza.isam.Isam;
import IT.gallaza.isam.IsamException;
import IT.gallaza.isam.KeyDesc64;
import IT.gallaza.isam.KeyPart;

import com.cymevel.vision4j.file.internals.KeyInfo;
import com.cymevel.vision4j.file.internals.LogicalAttributes;
import com.cymevel.vision4j.file.internals.PhysicalAttributes;

/**
 * Stand-in for the file library com.cymevel.vision4j, which can't be had here: the files
 * are kept by the runtime's own indexed file engine (IT.gallaza.isam), in its format, not in
 * the library's. Errors are given as the library's error numbers DynamicVisionJ maps.
 */
public class VisionFactory {
	private final Config config;
	private final FileTable table;
	private int errno, intErrno;

	public VisionFactory(Config config, FileTable table) {
		this.config = config;
		this.table = table;
	}

	public int getErrno() {
		return errno;
	}

	public int getIntErrno() {
		return intErrno;
	}

	private boolean fail(IsamException e) {
		intErrno = e.getIserrno();
		switch (intErrno) {
		case 100:
			errno = 7;
			break;
		case 102:
			errno = 2;
			break;
		case 105:
			errno = 6;
			break;
		case 107:
			errno = 5;
			break;
		case 110:
		case 111:
			errno = 8;
			break;
		case 112:
			errno = 9;
			break;
		case 113:
			errno = 11;
			break;
		case 130:
			errno = 15;
			break;
		case 131:
			errno = 16;
			break;
		default:
			errno = 1;
		}
		return false;
	}

	private boolean ok() {
		errno = intErrno = 0;
		return true;
	}

	private Isam file(int id) throws IsamException {
		if (id < 1 || id > table.files.length || table.files[id - 1] == null)
			throw new IsamException(101);
		return table.files[id - 1];
	}

	private static KeyDesc64 keyDesc(KeyInfo ki) {
		KeyDesc64 kd = new KeyDesc64();
		kd.k_flags = (short) (ki.isDuplicate() ? 1 : 0);
		kd.k_nparts = (short) ki.getSegments();
		for (int i = 0; i < ki.getSegments(); i++) {
			kd.k_part[i] = new KeyPart();
			kd.k_part[i].kp_start = (short) ki.getOffset(i);
			kd.k_part[i].kp_leng = (short) ki.getSize(i);
		}
		return kd;
	}

	public boolean make(String path, PhysicalAttributes pa, LogicalAttributes la, byte[] record) {
		try {
			KeyInfo[] keys = la.getKeys();
			Isam is = Isam.build(path, la.getRecordSize(), keyDesc(keys[0]), 0x801, null);
			for (int k = 1; k < keys.length; k++)
				is.addindex(keyDesc(keys[k]));
			is.close();
			return ok();
		} catch (IsamException e) {
			return fail(e);
		}
	}

	/** Opens a file: mode 0 input, 1 output, 2 i-o, 3 extend; 512 exclusive. Returns its id, 0 on failure. */
	public int open(String path, int mode) {
		synchronized (table) {
			int slot = 0;
			while (slot < table.files.length && table.files[slot] != null)
				slot++;
			try {
				if (slot == table.files.length)
					throw new IsamException(104);
				int m = ((mode & 3) == 0 ? Isam.ISINPUT : Isam.ISINOUT)
						| ((mode & 512) != 0 ? Isam.ISEXCLLOCK : Isam.ISMANULOCK);
				table.files[slot] = Isam.open(path, m);
				table.paths[slot] = path;
			} catch (IsamException e) {
				fail(e);
				return 0;
			}
			ok();
			return slot + 1;
		}
	}

	public FileInfoHelper getFileInfo(int id) {
		try {
			Isam is = file(id);
			DictInfo64 d = new DictInfo64();
			is.indexInfo(d);
			KeyInfo[] keys = new KeyInfo[d.di_nkeys];
			for (int k = 0; k < keys.length; k++) {
				KeyDesc64 kd = new KeyDesc64();
				is.indexInfo(kd, k + 1);
				int[] offsets = new int[kd.k_nparts], sizes = new int[kd.k_nparts];
				for (int i = 0; i < kd.k_nparts; i++) {
					offsets[i] = kd.k_part[i].kp_start;
					sizes[i] = kd.k_part[i].kp_leng;
				}
				keys[k] = new KeyInfo((kd.k_flags & 1) != 0, offsets, sizes);
			}
			ok();
			return new FileInfoHelper(d.di_recsize64, d.di_recsize64, keys, d.di_nrecords64);
		} catch (IsamException e) {
			fail(e);
			return new FileInfoHelper(0, 0, new KeyInfo[0], 0);
		}
	}

	/** Closes a file, or only notes it while a transaction is open. */
	public boolean close(int id, TransactionLog tl) {
		if (tl != null && tl.postpone(id))
			return ok();
		synchronized (table) {
			try {
				file(id).close();
				table.files[id - 1] = null;
				return ok();
			} catch (IsamException e) {
				return fail(e);
			}
		}
	}

	private int lock() {
		return config.F_NO_LOCK == 0 ? Isam.ISLOCK : 0;
	}

	private KeyDesc64 key(Isam is, int keyNo) throws IsamException {
		KeyDesc64 kd = new KeyDesc64();
		is.indexInfo(kd, keyNo + 1);
		return kd;
	}

	/** Reads the record with the key keyNo of record; returns its size, 0 on failure. */
	public int read(int id, byte[] record, int keyNo) {
		try {
			Isam is = file(id);
			is.start(key(is, keyNo), 0, record, 0, Isam.ISEQUAL);
			is.read(record, 0, Isam.ISNEXT | lock());
			ok();
			return record.length;
		} catch (IsamException e) {
			fail(e);
			return 0;
		}
	}

	public int next(int id, byte[] record) {
		try {
			file(id).read(record, 0, Isam.ISNEXT | lock());
			ok();
			return record.length;
		} catch (IsamException e) {
			fail(e);
			return 0;
		}
	}

	public int previous(int id, byte[] record) {
		try {
			file(id).read(record, 0, Isam.ISPREV | lock());
			ok();
			return record.length;
		} catch (IsamException e) {
			fail(e);
			return 0;
		}
	}

	/** Places the position on key keyNo: cond 0 equal, 1 not less, 2 greater, 3 less, 4 not greater. */
	public boolean start(int id, byte[] key, int keyNo, int keySize, int cond) {
		final int[] modes = { Isam.ISEQUAL, Isam.ISGTEQ, Isam.ISGREAT, Isam.ISLESS, Isam.ISLTEQ };
		try {
			Isam is = file(id);
			is.start(key(is, keyNo), keySize, key, 0, modes[cond]);
			return ok();
		} catch (IsamException e) {
			return fail(e);
		}
	}

	public boolean write(int id, byte[] record, int size, TransactionLog tl) {
		try {
			file(id).write(record, 0);
			if (tl != null)
				tl.add(0, id, record.clone(), size);
			return ok();
		} catch (IsamException e) {
			return fail(e);
		}
	}

	/** The record on file with the primary key of record. */
	private byte[] old(Isam is, byte[] record) throws IsamException {
		byte[] old = record.clone();
		is.read(old, 0, Isam.ISEQUAL);
		return old;
	}

	public boolean rewrite(int id, byte[] record, int size, TransactionLog tl) {
		try {
			Isam is = file(id);
			byte[] old = tl != null && tl.nestedIndex > 0 ? old(is, record) : null;
			is.rewrite(record, 0);
			if (old != null)
				tl.add(1, id, old, size);
			return ok();
		} catch (IsamException e) {
			return fail(e);
		}
	}

	public boolean delete(int id, byte[] record, TransactionLog tl) {
		try {
			Isam is = file(id);
			byte[] old = tl != null && tl.nestedIndex > 0 ? old(is, record) : null;
			is.delete(record, 0);
			if (old != null)
				tl.add(2, id, old, old.length);
			return ok();
		} catch (IsamException e) {
			return fail(e);
		}
	}

	public boolean unlock(int id) {
		try {
			file(id).release();
			return ok();
		} catch (IsamException e) {
			return fail(e);
		}
	}

	public boolean remove(String path) {
		try {
			Isam.erase(path);
			return ok();
		} catch (IsamException e) {
			return fail(e);
		}
	}

	public boolean rename(String from, String to) {
		try {
			Isam.rename(from, to);
			return ok();
		} catch (IsamException e) {
			return fail(e);
		}
	}

	public void sync() {
	}

	/** What = -5: the collating sequence of the file, null when it has none. */
	public byte[] info(int id, int what, byte[] buffer) {
		try {
			return file(id).getCollatingSequence();
		} catch (IsamException e) {
			fail(e);
			return null;
		}
	}
}
