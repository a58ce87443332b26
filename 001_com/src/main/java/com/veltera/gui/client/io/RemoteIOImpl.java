package com.veltera.gui.client.io;

import com.veltera.gui.RemoteIO;
import com.veltera.gui.client.ClientRemoteObject;
import com.veltera.io.BaseFile;
import com.veltera.io.CobolFile;
import com.veltera.io.IndexFile;
import com.veltera.rts.DynamicFile;
import com.veltera.rts.KeyDescription;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.List;

/**
 * The file operations of C$COPY and C$DELETE on this side (the server, or the client for the
 * "@[DISPLAY]:" names): one input and one output file at a time, indexed files through the
 * indexed file handler, other files as bytes.
 */
public class RemoteIOImpl extends ClientRemoteObject implements RemoteIO {
	private static final long serialVersionUID = 1L;
	private static final String OK = "1";

	private DynamicFile inIndex, outIndex;
	private byte[] record;
	private InputStream in;
	private OutputStream out;
	private File inFile, outFile;
	/** the input's line separator to turn into this side's, null to copy as is */
	private byte[] fromSeparator;
	private final byte[] toSeparator = System.getProperty("line.separator", "\n").getBytes();
	/** the bytes of a separator split between two writes */
	private int pending;

	public RemoteIOImpl() throws IOException {
	}

	public String getAbsolutePath(String path, boolean tempAsBaseDir) {
		File f = new File(BaseFile.expandFileName(path));
		if (!f.isAbsolute())
			f = new File(System.getProperty(tempAsBaseDir ? "java.io.tmpdir" : "user.dir"), f.getPath());
		return f.getAbsolutePath();
	}

	public String getHostAddress() throws IOException {
		return InetAddress.getLocalHost().getHostAddress();
	}

	public String getSystemProperty(String name) {
		return System.getProperty(name);
	}

	private static String[] error(DynamicFile f) {
		return new String[] { "0", Integer.toString(f.getCobErrno()), f.getErrMsg() };
	}

	public String[] openInputFile(String path, int openMode) {
		inIndex = IndexFile.getDefaultDynamicFile(path);
		if (inIndex.open(path, CobolFile.OPEN_INPUT, openMode, null, 0, 0, 0, 0, false, false) == 0) {
			String[] e = error(inIndex);
			inIndex = null;
			return e;
		}
		record = new byte[inIndex.getMaxRecordSize()];
		return new String[] { OK };
	}

	public int[] getInputFileInfo() {
		return new int[] { CobolFile.ORG_INDEXED, inIndex.getMaxRecordSize(), inIndex.getNumKeys() };
	}

	public byte[] getInputFileCollatingSequence() {
		return inIndex.getSequence();
	}

	public Object[] getInputFileKeyInfo(int key) {
		KeyDescription k = inIndex.getKey(key);
		if (k == null)
			return new Object[] { Integer.valueOf(inIndex.getCobErrno()), inIndex.getErrMsg() };
		return new Object[] { k.toString().getBytes() };
	}

	public String[] openOutputFile(String path, int org, int maxRecordSize, int keyCount, byte[] keys,
			byte[] collatingSequence, int openMode) {
		// the key descriptions, one after the other: segments, dup, then size and offset of each
		String[] v = new String(keys).split(",");
		KeyDescription[] kd = new KeyDescription[keyCount];
		for (int k = 0, i = 0; k < keyCount; k++) {
			int segments = Integer.parseInt(v[i++].trim());
			kd[k] = new KeyDescription(segments, !"0".equals(v[i++].trim()));
			for (int s = 0; s < segments; s++, i += 2)
				kd[k].setSegment(s, Integer.parseInt(v[i].trim()), Integer.parseInt(v[i + 1].trim()));
		}
		outIndex = IndexFile.getDefaultDynamicFile(path);
		if (outIndex.build(path, null, 0, 0, 0, 0, 0, maxRecordSize, 0, kd, collatingSequence, false) == 0
				|| outIndex.open(path, CobolFile.OPEN_OUTPUT, openMode, kd, maxRecordSize, 0, keyCount, 0, false,
						false) == 0) {
			String[] e = error(outIndex);
			outIndex = null;
			return e;
		}
		return new String[] { OK };
	}

	public Object[] readInputFileRecord() {
		long n = inIndex.next(record, 0, 0);
		return new Object[] { record, Long.toString(n) };
	}

	public String[] writeOutputFileRecord(byte[] rec, int length) {
		if (outIndex.write(rec, 0, length, false) == 0)
			return error(outIndex);
		return new String[] { OK };
	}

	private static String[] close(DynamicFile f) {
		if (f == null || !f.isOpen() || f.close() != 0)
			return new String[] { OK, "", "" };
		return error(f);
	}

	public String[] closeIndexFiles() {
		String[] a = close(inIndex), b = close(outIndex);
		inIndex = outIndex = null;
		return new String[] { a[0], a[1], a[2], b[0], b[1], b[2] };
	}

	public boolean deleteIndexFile(String path) {
		return IndexFile.getDefaultDynamicFile(path).remove(path) != 0;
	}

	public String openInputFile(String path) {
		try {
			in = new FileInputStream(inFile = new File(path));
		} catch (IOException e) {
			return e.toString();
		}
		return OK;
	}

	public String[] getInputFileAttributes() {
		return new String[] { Long.toString(inFile.lastModified()), (inFile.canRead() ? "r" : "-")
				+ (inFile.canWrite() ? "w" : "-") + (inFile.canExecute() ? "x" : "-") };
	}

	public String openOutputFile(String path, String lineSeparator) {
		fromSeparator = lineSeparator != null ? lineSeparator.getBytes() : null;
		pending = 0;
		try {
			out = new FileOutputStream(outFile = new File(path));
		} catch (IOException e) {
			return e.toString();
		}
		return OK;
	}

	public Object[] readFromInputFile(int max) {
		byte[] b = new byte[max];
		try {
			int n = in.read(b);
			return new Object[] { b, Integer.toString(n < 0 ? -1 : n) };
		} catch (IOException e) {
			return new Object[] { e.toString() };
		}
	}

	public String writeToOutputFile(byte[] buffer, int length) {
		try {
			if (fromSeparator == null) {
				out.write(buffer, 0, length);
				return OK;
			}
			ByteArrayOutputStream b = new ByteArrayOutputStream(length + 16);
			for (int i = 0; i < length; i++) {
				if (buffer[i] == fromSeparator[pending]) {
					if (++pending == fromSeparator.length) {
						b.write(toSeparator);
						pending = 0;
					}
					continue;
				}
				b.write(fromSeparator, 0, pending);
				pending = 0;
				if (buffer[i] == fromSeparator[0])
					pending = 1;
				else
					b.write(buffer[i]);
			}
			b.writeTo(out);
		} catch (IOException e) {
			return e.toString();
		}
		return OK;
	}

	public String[] closeFiles() {
		String a = OK, b = OK;
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
			a = e.toString();
		}
		try {
			if (out != null) {
				out.write(fromSeparator != null ? fromSeparator : new byte[0], 0, pending);
				out.close();
			}
		} catch (IOException e) {
			b = e.toString();
		}
		in = null;
		out = null;
		return new String[] { a, b };
	}

	public String setOutputFileAttributes(String[] attributes) {
		String rwx = attributes[1];
		if (!outFile.setLastModified(Long.parseLong(attributes[0])) || !outFile.setReadable(rwx.charAt(0) == 'r')
				|| !outFile.setExecutable(rwx.charAt(2) == 'x') || !outFile.setWritable(rwx.charAt(1) == 'w'))
			return "cannot set the attributes of " + outFile;
		return OK;
	}

	public boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/**
	 * Whether the file can be had for writing (write) or reading by this process now, that is no
	 * other one holds a lock on it; a missing file can. The lock taken to see it is kept in held
	 * when that is given, else let go.
	 */
	public static boolean checkLock(String path, boolean write, List<FileLock> held) throws IOException {
		File f = new File(path);
		if (!f.exists())
			return true;
		FileChannel ch = new RandomAccessFile(f, write ? "rw" : "r").getChannel();
		FileLock lock = null;
		try {
			lock = ch.tryLock(0, Long.MAX_VALUE, !write);
		} catch (java.nio.channels.OverlappingFileLockException e) {
			lock = null;
		}
		if (lock == null) {
			ch.close();
			return false;
		}
		if (held != null)
			held.add(lock);
		else
			ch.close();
		return true;
	}
}
