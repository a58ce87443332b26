/*
 * Wraps a RandomAccessFile with open, read, write and seek calls that report IOException as
 * IsamException, plus byte-range locking handed to an ILocking object created from LOCK_CLASS on
 * each open. open must run first, because it sets the Java access mode, the File and the lock
 * channel that the other instance methods use. After each fcntl, checkReopen recreates the file
 * and channel if either was closed, reusing the mode and path saved by open. get(pw) returns the
 * Encrypted subclass for a non-empty password, and that subclass changes only readBlk, writeBlk
 * and decrypt.
 */
package IT.gallaza.isam;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * Minimal filesystem access
 */

public class OSFile {
	/**
	 * These are octal literals, so O_CREAT, O_EXCL, O_TRUNC and O_SYNC are separate bits above the
	 * two low bits, and open reads the access mode from those low bits with flags & 3.
	 */
	public final static int O_RDONLY = 0;
	public final static int O_WRONLY = 1;
	public final static int O_RDWR = 2;
	public final static int O_CREAT = 0100;
	public final static int O_EXCL = 0200;
	public final static int O_TRUNC = 01000;
	public final static int O_SYNC = 010000;

	private RandomAccessFile osFile;
	/**
	 * Lock backend whose class comes from LOCK_CLASS; it is bound again to the new
	 * RandomAccessFile whenever checkReopen reopens.
	 */
	private ILocking channel;
	/**
	 * Mode string chosen by open and reused on every reopen, so a reopened file keeps the same
	 * access.
	 */
	private String jMode;
	private File theFile;

	public boolean encrypt=false;

	/**
	 * Bit 1 of how means the descriptor is still valid and bit 2 that the channel is open; with
	 * both set (3) no case matches and nothing changes. An IOException from getFD stops the probe
	 * with how still 0, so both are rebuilt. A reopened RandomAccessFile starts at position 0, so
	 * the earlier seek position is lost.
	 */
	private void checkReopen() throws IsamException {
		int how = 0;
		try {
			if (osFile.getFD().valid())
				how |= 1;
			if (channel.isOpen())
				how |= 2;
		} catch (IOException ignored) {
		}
		try {
			switch (how) {
			case 0: // all invalid
				osFile = new RandomAccessFile(theFile, jMode);
				channel.init(osFile);
				break;
			case 1: // new FD
				try {
					// The descriptor is live but the channel is not; closing the old file first
					// leaves only the new descriptor open.
					osFile.close();
				} catch (IOException ignored) {
				}
				osFile = new RandomAccessFile(theFile, jMode);
				channel.init(osFile);
				break;
			case 2: // new CHN
				// The channel is open over a dead descriptor; with RealLocking, close releases
				// every tracked lock and wakes its waiters before the channel is bound to the new
				// file.
				channel.close();
				osFile = new RandomAccessFile(theFile, jMode);
				channel.init(osFile);
				break;
			}
		} catch (IOException e) {
			throw new IsamException(e);
		}

	}

	public synchronized void open(String pathName, int flags)
			throws IsamException {

		// Write-only maps to "rw" because RandomAccessFile has no write-only mode, and "rws" makes
		// each write reach the device with its metadata before returning; access value 3 falls to
		// read-only.
		switch (flags & 3) {
		case O_WRONLY:
		case O_RDWR:
			if ((flags & O_SYNC) != 0)
				jMode = "rws";
			else
				jMode = "rw";
			break;
		case O_RDONLY:
		default:
			jMode = "r";
			break;
		}
		theFile = new File(pathName);
		try {
			// With O_CREAT and O_TRUNC the old file is deleted and created again empty, for
			// example O_RDWR|O_CREAT|O_TRUNC on an existing file: delete succeeds, createNewFile
			// returns true and open goes on. If createNewFile returns false because the file is
			// still there, O_EXCL or O_TRUNC make that code 132, while plain O_CREAT accepts the
			// existing file.
			if ((flags & O_CREAT) != 0) {
				if ((flags & O_TRUNC) != 0)
					theFile.delete();
				boolean res = theFile.createNewFile();
				if ((flags & (O_EXCL | O_TRUNC)) != 0)
					if (!res)
						throw new IsamException(132);
			}
			// Also reached without O_CREAT, so an absent file gives code 130 before any
			// RandomAccessFile is built.
			if (!theFile.exists())
				throw new IsamException(130);
			osFile = new RandomAccessFile(theFile, jMode);
			// When LOCK_CLASS is null this call throws NullPointerException, which the catch below
			// reports as code 133.
			channel = (ILocking) LOCK_CLASS.newInstance();
			channel.init(osFile);
		} catch (NullPointerException e) {
			throw new IsamException(133, e);
		} catch (InstantiationException e) {
			throw new IsamException(133, e);
		} catch (IllegalAccessException e) {
			throw new IsamException(133, e);
		} catch (FileNotFoundException e) {
			// The file exists but cannot be opened in this mode, such as a read-only file opened
			// with "rw", which gives code 113; otherwise the path is gone and gives 130.
			if (theFile.exists()) {
				throw new IsamException(113, e);
			}
			throw new IsamException(130, e);
		} catch (IOException e) {
			throw new IsamException(133, e);
		}
	}

	public int read(byte[] buf) throws IsamException {
		return read(buf, 0, buf.length);
	}

	/**
	 * Returns RandomAccessFile's count, which can be less than len, and -1 at end of file rather
	 * than throwing.
	 */
	public synchronized int read(byte[] buf, int off, int len)
			throws IsamException {
		int rv;
		try {
			rv = osFile.read(buf, off, len);
		} catch (EOFException e) {
			throw new IsamException(110, e);
		} catch (IOException e) {
			throw new IsamException(e);
		}
		return rv;
	}
	
	/**
	 * In this class it behaves the same as read; Encrypted overrides it to decrypt one fixed-size
	 * block.
	 */
	public synchronized int readBlk(byte[] buf, int off, int len)
			throws IsamException {
		int rv;
		try {
			rv = osFile.read(buf, off, len);
		} catch (EOFException e) {
			throw new IsamException(110, e);
		} catch (IOException e) {
			throw new IsamException(e);
		}
		return rv;
	}

	public synchronized char readChar() throws IsamException {
		char rv;
		try {
			// Reads two bytes, big-endian; if fewer remain, EOFException is reported as code 110.
			rv = osFile.readChar();
		} catch (EOFException e) {
			throw new IsamException(110, e);
		} catch (IOException e) {
			throw new IsamException(e);
		}
		return rv;
	}

	public synchronized int readInt() throws IsamException {
		int rv;
		try {
			// Reads four bytes, big-endian; if fewer remain, EOFException is reported as code 110.
			rv = osFile.readInt();
		} catch (EOFException e) {
			throw new IsamException(110, e);
		} catch (IOException e) {
			throw new IsamException(e);
		}
		return rv;
	}

	public synchronized long tell() throws IsamException {
		long where;
		try {
			where = osFile.getFilePointer();
		} catch (EOFException e) {
			throw new IsamException(110, e);
		} catch (IOException e) {
			throw new IsamException(e);
		}
		return where;
	}

	public synchronized long length() throws IsamException {
		try {
			return osFile.length();
		} catch (IOException e) {
			throw new IsamException(e);
		}
	}

	public synchronized void setLength(long length) throws IsamException {
		try {
			// Shrinking below the current position moves the file pointer to the new end.
			osFile.setLength(length);
		} catch (IOException e) {
			throw new IsamException(e);
		}
	}

	public synchronized void seek(long offset) throws IsamException {
		try {
			// Seeking past the end is allowed; the file grows only when something is written
			// there.
			osFile.seek(offset);
		} catch (EOFException e) {
			throw new IsamException(110, e);
		} catch (IOException e) {
			throw new IsamException(e);
		}
	}

	public void write(byte[] buf) throws IsamException {
		write(buf, 0, buf.length);
	}

	public synchronized void write(byte[] buf, int i, int len)
			throws IsamException {
		try {
			osFile.write(buf, i, len);
		} catch (IOException e) {
			throw new IsamException(e);
		}
	}

	/**
	 * Plain pass-through; Encrypted adds the cipher and the fixed-block check.
	 */
	public synchronized void writeBlk(byte[] buf, int i, int len)
			throws IsamException {
		try {
			osFile.write(buf, i, len);
		} catch (IOException e) {
			throw new IsamException(e);
		}
	}

	public synchronized void writeChar(int i) throws IsamException {
		try {
			osFile.writeChar(i);
		} catch (IOException e) {
			throw new IsamException(e);
		}
	}

	public synchronized void writeInt(int i) throws IsamException {
		try {
			osFile.writeInt(i);
		} catch (IOException e) {
			throw new IsamException(e);
		}
	}

	/**
	 * The lock channel is closed first so RealLocking can release its locks and wake waiting
	 * threads before closing the file also closes its FileChannel.
	 */
	public synchronized void close() throws IsamException {
		try {
			channel.close();
			osFile.close();
		} catch (IOException e) {
			throw new IsamException(e);
		}
	}

	public synchronized void fcntl(int operation, FLock flock)
			throws IsamException {
		try {
			// checkReopen runs even when the lock call throws, because an interrupted lock wait
			// closes the FileChannel and later calls need a working file.
			channel.fcntl(operation, flock);
		} finally {
			checkReopen();
		}
	}

	/**
	 * Code 130 when the path does not exist, 133 when delete returns false.
	 */
	public static void unlink(String pathName) throws IsamException {
		File f = new File(pathName);
		if (!f.exists())
			throw new IsamException(130);
		if (!f.delete())
			throw new IsamException(133);
	}

	public static void rename(String pathFrom, String pathTo)
			throws IsamException {
		File fF = new File(pathFrom);
		File fT = new File(pathTo);
		if (!fF.exists())
			throw new IsamException(130);
		// Any false result from renameTo becomes code 133, whatever the platform reason.
		if (!fF.renameTo(fT))
			throw new IsamException(133);
	}

	public static OSFile get() {
		return new OSFile();
	}

	/**
	 * A null or empty password gives a plain file; any other string gives an Encrypted one keyed
	 * by its bytes.
	 */
	public static OSFile get(String pw) {
		if (pw == null || pw.length() <= 0)
			return new OSFile();
		else return new Encrypted(pw);
	}
	/**
	 * For a plain file the input array itself comes back with offset and len ignored; Encrypted
	 * returns a new array of len decrypted bytes.
	 */
	public byte[] decrypt(byte []in, int offset, int len) throws IsamException
	{
		if (this instanceof Encrypted)
		{
			return ((Encrypted)this).realDecrypt(in, offset, len);
		} else
			return in;
	}
	public void setEncrypt()
	{
		encrypt=true;
	}
	
	

	/**
	 * The cipher is initialised again with the same key and IV before each block, so every block
	 * is encrypted on its own and can be read back alone, in any order. read, write, readInt and
	 * readChar are inherited and pass bytes through unchanged.
	 */
	static class Encrypted extends OSFile {
		/**
		 * Block size fixed by the first readBlk or writeBlk, where 0 means not fixed yet; writeBlk
		 * with len 512 sets it to 512, and a later readBlk with len 256 throws code 102 with the
		 * message "256!=512".
		 */
		private int blkLen=0;

		private Encrypted(String pw) {
			try {
				cipher = Cipher.getInstance(ALGO);
				// getBytes uses the platform default charset, so a platform with another default
				// can turn the same password into a different key.
				byte[] bpw = pw.getBytes();
				password = new SecretKeySpec(bpw, 0, bpw.length, ALGO_NAME);
			} catch (Exception e) {
				// The constructor cannot throw IsamException, so provider failures escape
				// unchecked.
				throw new RuntimeException(e);
			}
		}

		private final static String ALGO = "Blowfish/CFB/NoPadding";
		private final static String ALGO_NAME = "Blowfish";

		private final Cipher cipher;
		private final SecretKeySpec password;
		
		private final IvParameterSpec iv =
		    new IvParameterSpec(new byte []{(byte)0x7e,(byte)0xc8,(byte)0xee,(byte)0x99,(byte)0xc7,(byte)0x73,(byte)0x21,(byte)0x8c});

		public void writeBlk(byte[] b, int i, int len) throws IsamException {
			if(blkLen!=len)
			{
				if(blkLen!=0)
					throw new IsamException(102,""+len+"!="+blkLen);
				else
					blkLen=len;
			}
			try {
				cipher.init(Cipher.ENCRYPT_MODE, password,iv);
				// CFB without padding keeps the length, so doFinal returns exactly len bytes in a
				// new array and the caller's array stays unchanged.
				b = cipher.doFinal(b,i,len);
			} catch (InvalidKeyException e) {
				throw new IsamException(e);
			} catch (IllegalBlockSizeException e) {
				throw new IsamException(e);
			} catch (BadPaddingException e) {
				throw new IsamException(e);
			} catch (InvalidAlgorithmParameterException e) {
				throw new IsamException(e);
			}
			super.writeBlk(b, 0, len);
		}

		public int readBlk(byte[] b, int i, int len) throws IsamException {
			int rv = 0;
			byte []nb;
			if(blkLen!=len)
			{
				if(blkLen!=0)
					throw new IsamException(102,""+len+"!="+blkLen);
				else
					blkLen=len;
			}
			try {
				// Ciphertext is read into a scratch array and only the rv bytes actually read are
				// decrypted into b at i, so at end of file (rv -1) b is untouched.
				nb=new byte[len];
				cipher.init(Cipher.DECRYPT_MODE, password,iv);
				rv = super.readBlk(nb, 0, len);
				if (rv > 0)
					cipher.doFinal(nb, 0, rv, b, i);
			} catch (InvalidKeyException e) {
				throw new IsamException(e);
			} catch (IllegalBlockSizeException e) {
				throw new IsamException(e);
			} catch (BadPaddingException e) {
				throw new IsamException(e);
			} catch (ShortBufferException e) {
				throw new IsamException(e);
			} catch (InvalidAlgorithmParameterException e) {
				throw new IsamException(e);
			}
			return rv;
		}

		public byte[] realDecrypt(byte[] b, int i, int len)
				throws IsamException {
			byte[] rv;
			rv = new byte[len];
			try {
				cipher.init(Cipher.DECRYPT_MODE, password, iv);
				// Uses the same key and IV as writeBlk, so it decodes a slice that begins where a
				// written block begins.
				cipher.doFinal(b, i, len, rv,0);
			} catch (InvalidKeyException e) {
				throw new IsamException(e);
			} catch (IllegalBlockSizeException e) {
				throw new IsamException(e);
			} catch (BadPaddingException e) {
				throw new IsamException(e);
			} catch (ShortBufferException e) {
				throw new IsamException(e);
			} catch (InvalidAlgorithmParameterException e) {
				throw new IsamException(e);
			}
			return rv;
		}

	}
	/**
	 * Resolved once when the class loads: RealLocking if it loads, otherwise DummyLocking,
	 * otherwise null, and then open fails with code 133 when it reaches the lock setup.
	 */
	public final static Class LOCK_CLASS;
	static {
		Class cls =null;
		// The catch takes any Throwable, so linkage errors while loading RealLocking also lead to
		// the DummyLocking fallback.
		try {
			cls = Class.forName("IT.gallaza.isam.RealLocking");
		} catch(Throwable t){
			try {
				cls = Class.forName("IT.gallaza.isam.DummyLocking");
			} catch (ClassNotFoundException e) {
				cls=null;
			}
		}
		LOCK_CLASS= cls;
	}
}
