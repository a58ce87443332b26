/*
 * Stores variable-length sequential records, each preceded by its length: a 4-byte int when
 * maxRecordSize exceeds 65535, otherwise 2 bytes. write appends only at the known end and next
 * reads the length then the data; both advance currPos by prefix plus data and keep the length in
 * lastLen. rewrite requires the new length to equal lastLen, delete always returns 0 with errno
 * -3, and previous throws.
 */
package com.veltera.io;

import IT.gallaza.isam.IsamException;
import IT.gallaza.isam.OSFile;

import com.veltera.rts.VelteraRuntimeException;

public class DynamicVarSeq extends DynamicSequential {
	
	private long lastLen;

	/**
	 * The buffered flag is ignored; an unbuffered file is always used.
	 */
	protected OSFile getOSFile(boolean buffered) {
		return new OSFile();
	}

	public long write(byte buf[], int off, int len, boolean locked) {
		errno = 0;
		if (len > maxRecordSize) len = maxRecordSize;
		try {
			if(currPos >= fileLen) {
				// Writing record size before the record data
				if (maxRecordSize > 65535) {
					theFile.writeInt(len);
					theFile.write(buf,off,len);
					currPos += len + 4;
					fileLen += len + 4;
				} else {
					theFile.writeChar(len);
					theFile.write(buf,off,len);
					currPos += len + 2;
					fileLen += len + 2;
				}
				lastLen = len;
				return 1;
			}
			return mapError(new IsamException(100));
		} catch (IsamException iex) {
			return mapError(iex);
		}
	}

	public long rewrite(byte buf[], int off, int len, boolean locked)
	{
		errno = 0;
		// Records cannot grow or shrink in place, so only one of the same length as the last read
		// or written can be replaced.
		if (lastLen != len) {
			errno = -2;
			return 0;
		}
		if (currPos == 0 || currPos - len - 2 < 0) {
			errno = -2;
			return 0;
		}
		try {
			// currPos is just past the data, so the data starts len bytes back and the length
			// prefix stays as is.
			theFile.seek(currPos - len);
			theFile.write(buf,off,len);
			return 1;
		} catch (IsamException iex) {
			return mapError(iex);
		}
	}

	public long delete(byte buf[], int off) {
		errno = -3;
		return 0;
	}

	public synchronized long next(byte buf[], int off, int lock) {
		try
		{
			errno = 0;
			if (currPos < 0) return mapError(new IsamException(112));
			// Reading record size
			int s;
			if (maxRecordSize > 65535) 
				s = theFile.readInt();
			else
				s = theFile.readChar();
			// A length prefix outside the min and max record sizes gives error 105.
			if(s < minRecordSize || s > maxRecordSize)
				return mapError(new IsamException(105));
			int l;
			lastLen = l = theFile.read(buf,off,s);
			if(l <= 0) {
				currPos = -1;
				return mapError(new IsamException(110));
			}
			if (lock > 0) lock(currPos,s);
			if (maxRecordSize > 65535) currPos += s + 4; else currPos += s + 2;
			return l;
		} catch (IsamException iex) {
			return mapError(iex);
		}
	}

	public synchronized long previous(byte buf[], int off, int lock) {
		throw new VelteraRuntimeException(4,
												"READ PREVIOUS " + getDescription());
	}

}
