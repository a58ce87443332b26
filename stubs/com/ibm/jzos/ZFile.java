package com.ibm.jzos;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.veltera.rts.Config;

/**
 * Stand-in for IBM JZOS's ZFile, the record I/O of z/OS data sets, which can't be had off z/OS.
 * The data set of "//DD:NAME" is the local file NAME (upper case) in the folder of the setting
 * veltera.mvs.dd_dir (the current folder by default); the setting veltera.mvs.dd.NAME gives the
 * DD's attributes as fopen options do ("recfm=FB,lrecl=80"; "keylen=4,rkp=0" make it a
 * key-sequenced VSAM cluster). Records stand one after another in the file; seek takes a byte
 * offset; a record of a fixed format is padded with zeros to lrecl. The records of a keyed data
 * set are kept in key order, located by key, updated and deleted. A data set opened for reading
 * that is not there fails with errno 37.
 */
public class ZFile {
	private final String name;
	private final File file;
	private final RandomAccessFile raf;
	private String recfm = "";
	private int lrecl, keylen, rkp = -1;
	/** the records of a keyed data set, in key order; the next one to read, the last one read */
	private List<byte[]> recs;
	private int next, last = -1;

	public ZFile(String fileName, String options) throws ZFileException {
		name = ddName(fileName);
		file = dataSet(name);
		attributes(Config.a(".mvs.dd." + name, ""));
		attributes(options);
		boolean write = options.startsWith("w");
		if (!write && !file.isFile())
			throw new ZFileException(name, "data set not found", 37);
		try {
			raf = new RandomAccessFile(file, "rw");
			if (write)
				raf.setLength(0);
			if (keylen > 0) {
				if (lrecl <= 0)
					throw new ZFileException(name, "keyed data set without lrecl", 47);
				recs = new ArrayList<byte[]>();
				for (long n = raf.length() / lrecl, i = 0; i < n; i++) {
					byte[] r = new byte[lrecl];
					raf.readFully(r);
					recs.add(r);
				}
			}
		} catch (IOException e) {
			throw new ZFileException(name, e.toString(), 47);
		}
	}

	private static String ddName(String fileName) {
		return (fileName.regionMatches(true, 0, "//DD:", 0, 5) ? fileName.substring(5) : fileName).toUpperCase();
	}

	private static File dataSet(String ddname) {
		return new File(Config.a(".mvs.dd_dir", "."), ddname).getAbsoluteFile().toPath().normalize().toFile();
	}

	private void attributes(String options) {
		for (String o : options.split(",")) {
			String[] kv = o.trim().split("=", 2);
			if (kv.length < 2)
				continue;
			String k = kv[0].toLowerCase();
			if (k.equals("recfm"))
				recfm = kv[1].toUpperCase();
			else if (k.equals("lrecl"))
				lrecl = Integer.parseInt(kv[1]);
			else if (k.equals("keylen"))
				keylen = Integer.parseInt(kv[1]);
			else if (k.equals("rkp"))
				rkp = Integer.parseInt(kv[1]);
		}
		if (keylen > 0 && rkp < 0)
			rkp = 0;
	}

	private ZFileException error(IOException e) {
		return e instanceof ZFileException ? (ZFileException) e : new ZFileException(name, e.toString(), 47);
	}

	public int read(byte[] buf) throws ZFileException {
		return read(buf, 0, buf.length);
	}

	/** The next record into buf (as much of it as len takes); -1 at the end. */
	public int read(byte[] buf, int off, int len) throws ZFileException {
		if (recs != null) {
			if (next >= recs.size())
				return -1;
			byte[] r = recs.get(last = next++);
			int n = Math.min(len, r.length);
			System.arraycopy(r, 0, buf, off, n);
			return n;
		}
		try {
			long pos = raf.getFilePointer();
			int n = raf.read(buf, off, lrecl > 0 ? Math.min(len, lrecl) : len);
			if (n > 0 && fixed())
				raf.seek(Math.min(pos + lrecl, raf.length()));
			return n;
		} catch (IOException e) {
			throw error(e);
		}
	}

	public void write(byte[] buf) throws ZFileException {
		write(buf, 0, buf.length);
	}

	/** Writes one record; into a keyed data set at its key's place (errno 100 for a key already there). */
	public void write(byte[] buf, int off, int len) throws ZFileException {
		byte[] r = record(buf, off, len);
		if (recs != null) {
			int i = find(r, rkp, keylen);
			if (i >= 0)
				throw new ZFileException(name, "duplicate key", 100);
			recs.add(-i - 1, r);
			store();
			return;
		}
		try {
			raf.write(r);
		} catch (IOException e) {
			throw error(e);
		}
	}

	/** Records of lrecl bytes: a fixed format or a keyed data set. */
	private boolean fixed() {
		return lrecl > 0 && (recs != null || recfm.startsWith("F"));
	}

	private byte[] record(byte[] buf, int off, int len) {
		byte[] r = new byte[fixed() || (lrecl > 0 && len > lrecl) ? lrecl : len];
		System.arraycopy(buf, off, r, 0, Math.min(Math.min(len, r.length), buf.length - off));
		return r;
	}

	/** The index of the record whose key starts with the len bytes at off of key, else -(insertion point)-1. */
	private int find(byte[] key, int off, int len) {
		int lo = 0, hi = recs.size() - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			int c = Arrays.compareUnsigned(recs.get(mid), rkp, rkp + len, key, off, off + len);
			if (c < 0)
				lo = mid + 1;
			else if (c > 0)
				hi = mid - 1;
			else {
				while (mid > 0 && Arrays.compareUnsigned(recs.get(mid - 1), rkp, rkp + len, key, off, off + len) == 0)
					mid--;
				return mid;
			}
		}
		return -lo - 1;
	}

	private void store() throws ZFileException {
		try {
			raf.setLength(0);
			for (byte[] r : recs)
				raf.write(r);
		} catch (IOException e) {
			throw error(e);
		}
	}

	/**
	 * Positions a keyed data set (flocate): 1 the first record, 2 the last, 3 the record with the
	 * key (its first len bytes), 5 the first record with a key not below it. False when there is none.
	 */
	public boolean locate(byte[] key, int off, int len, int option) throws ZFileException {
		if (recs == null)
			throw new ZFileException(name, "not a keyed data set", 102);
		int i;
		switch (option) {
		case 1:
			i = recs.isEmpty() ? -1 : 0;
			break;
		case 2:
			i = recs.size() - 1;
			break;
		case 3:
			i = find(key, off, Math.min(len, keylen));
			break;
		case 5:
			i = find(key, off, Math.min(len, keylen));
			if (i < 0)
				i = -i - 1 < recs.size() ? -i - 1 : -1;
			break;
		default:
			throw new ZFileException(name, "locate option " + option, 102);
		}
		if (i < 0)
			return false;
		next = i;
		return true;
	}

	/** Replaces the record read last. */
	public void update(byte[] buf, int off, int len) throws ZFileException {
		if (recs == null || last < 0 || last >= recs.size())
			throw new ZFileException(name, "no record read", 112);
		recs.set(last, record(buf, off, len));
		store();
	}

	/** Deletes the record read last. */
	public void delrec() throws ZFileException {
		if (recs == null || last < 0 || last >= recs.size())
			throw new ZFileException(name, "no record read", 112);
		recs.remove(last);
		next = last;
		last = -1;
		store();
	}

	/** Positions at offset bytes from the start (0), the current place (1) or the end (2). */
	public void seek(long offset, int origin) throws ZFileException {
		try {
			raf.seek(offset + (origin == 1 ? raf.getFilePointer() : origin == 2 ? raf.length() : 0));
		} catch (IOException e) {
			throw error(e);
		}
	}

	public void close() throws ZFileException {
		try {
			raf.close();
		} catch (IOException e) {
			throw error(e);
		}
	}

	public void flush() throws ZFileException {
		try {
			raf.getFD().sync();
		} catch (IOException e) {
			throw error(e);
		}
	}

	/** The bytes the data set holds. */
	public long getByteCount() throws ZFileException {
		try {
			return raf.length();
		} catch (IOException e) {
			throw error(e);
		}
	}

	public long getRecordCount() throws ZFileException {
		if (recs != null)
			return recs.size();
		return lrecl > 0 ? getByteCount() / lrecl : 0;
	}

	public int getVsamKeyLength() throws ZFileException {
		return keylen;
	}

	public int getLrecl() throws ZFileException {
		return lrecl;
	}

	public String getRecfm() throws ZFileException {
		return recfm;
	}

	public String getActualFilename() throws ZFileException {
		return file.getAbsolutePath();
	}

	public InputStream getInputStream() {
		return new InputStream() {
			public int read() throws IOException {
				return raf.read();
			}

			public int read(byte[] b, int off, int len) throws IOException {
				return raf.read(b, off, len);
			}
		};
	}

	/** Each write is one record. */
	public OutputStream getOutputStream() {
		return new OutputStream() {
			public void write(int b) throws IOException {
				ZFile.this.write(new byte[] { (byte) b });
			}

			public void write(byte[] b, int off, int len) throws IOException {
				ZFile.this.write(b, off, len);
			}
		};
	}

	/** The JFCB of the DD: its data set is the local file. */
	public static JFCB readJFCB(String ddname) throws ZFileException {
		return new JFCB(dataSet(ddName(ddname)).getAbsolutePath());
	}

	/** The format-1 DSCB of a data set named as readJFCB gives it ('quoted'), on any volume. */
	public static Format1DSCB obtainDSN(String dsn, String volser) throws ZFileException {
		File f = new File(dsn.replace("'", ""));
		if (!f.isFile())
			throw new ZFileException(dsn, "data set not found", 37);
		ZFile z = new ZFile("//DD:" + f.getName(), "rb,type=record");
		z.close();
		int recfm = 0;
		for (char c : z.recfm.toCharArray())
			recfm |= c == 'F' ? 0x80 : c == 'V' ? 0x40 : c == 'U' ? 0xC0 : c == 'B' ? 0x10 : c == 'A' ? 0x04
					: c == 'M' ? 0x02 : 0;
		return new Format1DSCB(recfm, z.lrecl, z.lrecl);
	}

	/** Deletes the data set of a DD ("//DD:NAME") or a name. */
	public static void remove(String fileName) throws ZFileException {
		File f = dataSet(ddName(fileName));
		if (!f.delete())
			throw new ZFileException(fileName, "data set not found", 37);
	}

	public static void rename(String oldName, String newName) throws ZFileException {
		File f = dataSet(ddName(oldName));
		if (!f.isFile())
			throw new ZFileException(oldName, "data set not found", 37);
		if (!f.renameTo(dataSet(ddName(newName))))
			throw new ZFileException(newName, "rename failed", 47);
	}
}
