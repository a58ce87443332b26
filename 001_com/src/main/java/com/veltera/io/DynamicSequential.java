/*
 * Reads and writes fixed-length sequential records of maxRecordSize bytes, keeping the byte offset
 * of the next record in currPos and the file length in fileLen. In extend mode open seeks to the
 * end and sets up a one-byte lock at offset 0, which write takes and releases around each append
 * unless the file is exclusive. next and previous read one record, optionally lock its byte range,
 * and advance currPos by a whole record even when the caller's buffer is shorter. Record locks are
 * kept in allLocks and released by unlock, or before each new lock when multiple locks are off.
 */
package com.veltera.io;

import IT.gallaza.isam.FLock;
import IT.gallaza.isam.IsamException;
import IT.gallaza.isam.OSFile;

import com.veltera.rts.KeyDescription;

import java.util.Enumeration;

public class DynamicSequential extends DynamicRelative {
        
	protected long currPos;
	protected long fileLen;

	protected FLock	lckExt = new FLock(); // lock acquired in extend mode

	public int getCobErrno() {
                
		// Error 100 is reported as 137 here; any other code goes to the parent mapping.
		switch(errno) {

			case 100:
				return 137;

			default:
				return super.getCobErrno();    

		}
	}

	protected OSFile getOSFile(boolean buffered) {
                
		if(buffered) {
			return new BufferedOSFile();
		} else {
			return new OSFile();
		}

	}

	private synchronized void unlockAll() throws IsamException
	{
		// Each held lock is turned into an unlock request and sent; the map is cleared only after
		// all requests succeed.
		Enumeration<FLock> e = allLocks.elements();
		while (e.hasMoreElements()) {
			FLock fl = e.nextElement();
			fl.l_type = 2;	// unlock
			theFile.fcntl(6,fl);
		}
		allLocks.clear();		
	}

	protected synchronized void lock(long pos ,int buflen) throws IsamException
	{
		// Exclusive access needs no record locks.
		if (exclusiveLock) return;
		FLock fl = new FLock();
		try {
			fl.l_whence = 0;
			fl.l_start = pos;
			fl.l_len = buflen;
			// Mode 1 or readLock gives a shared lock, any other case an exclusive one.
			if (readLock || openMode == 1) fl.l_type = 0;	// read lock
			else fl.l_type = 1;	// write lock
			// Without multiple locks, earlier record locks are dropped first so only one is held.
			if (!multipleLock) unlockAll();
			theFile.fcntl(6,fl);
			allLocks.put(new Long(pos),fl);
		} catch (IsamException iex) {
			// Error 113 from the lock call is reported as 107.
			if (iex.getIserrno() == 113) throw new IsamException(107);
			throw iex;
		}
	}

	public int open(String fileName, int openMode, int fileStatus,
			KeyDescription kd[], int i, int j, int k, int l, boolean isOpt,
			boolean isOptional) {
		int ret = super.open(fileName,openMode,fileStatus,kd,i,j,k,l,isOpt,isOptional);
		if (ret == 1) {
			try {
				fileLen = theFile.length();
				if (this.openMode == 6) {	// EXTEND
					lckExt.l_whence = 0;
					lckExt.l_start = 0;
					lckExt.l_len = 1;
					theFile.seek(currPos = fileLen);
				}
			} catch (IsamException iex) {
				return mapError(iex);
			}
		}
		return ret;
	}
        
	public long write(byte buf[], int off, int len, boolean locked) {
		errno = 0;
		if (len > maxRecordSize) len = maxRecordSize;
		try {
			// Writing is allowed only at or past the known end; otherwise error 100.
			if(currPos >= fileLen)  {
				if (openMode == 6) {	// EXTEND
					if (!exclusiveLock) {
						lckExt.l_type = 1;
						theFile.fcntl(6,lckExt);
					}
					// The end is taken from the file itself after the lock is held, not from
					// fileLen.
					theFile.seek(theFile.length());
				}
				theFile.write(buf,off,len);
                // In extend mode a short record is zero-padded on disk, so 30 bytes of an 80-byte
                // record get 50 zero bytes.
                if (openMode == 6 && len < maxRecordSize) {
                	theFile.write(new byte[maxRecordSize - len], 0, maxRecordSize - len);
                	len = maxRecordSize;
                }
                // In other modes a short record only moves the file pointer to the next record
                // start, leaving the gap unwritten.
                if (openMode != 6 && len < maxRecordSize) { 
                	len = maxRecordSize;
                	theFile.seek(currPos + len);
                } else if (openMode == 6 && !exclusiveLock) {
					lckExt.l_type = 2;
					theFile.fcntl(6,lckExt); 
                }    
				currPos += len;
				fileLen += len;
				return 1;
			}
			return mapError(new IsamException(100));
		} catch (IsamException iex) {
			return mapError(iex);
		}
	}

	public long rewrite(byte buf[], int off, int len, boolean locked) {
		errno = 0;
		if (len > maxRecordSize) len = maxRecordSize;
		// A record must have been read or written: it starts maxRecordSize bytes before currPos.
		if (currPos == 0 || currPos - maxRecordSize < 0) {
			errno = -2;
			return 0;
		}
		try {
			theFile.seek(currPos - maxRecordSize);
			theFile.write(buf,off,len);
            if (len < maxRecordSize) { 
            	theFile.seek(currPos);
            } 
			return 1;
		} catch (IsamException iex) {
			return mapError(iex);
		}
	}

	public synchronized long next(byte buf[], int off, int lock) {
		// At most maxRecordSize bytes are read, fewer when the buffer after off is smaller.
		int s = buf.length - off;
		errno = 0;
		if (s > maxRecordSize) s = maxRecordSize;
		int l = 0;
		try {
			if (currPos < 0) return mapError(new IsamException(112));
			l = theFile.read(buf,off,s);
			if(l <= 0) {
				// currPos -1 marks the end; later next or previous calls fail with 112.
				currPos = -1;
				return mapError(new IsamException(110));
			}
			if (lock > 0) lock(currPos,maxRecordSize); 
                        // A short read still advances a whole record, so reading 50 of 80 bytes
                        // seeks to currPos + 80.
                        if (s < maxRecordSize) {
                        	s = maxRecordSize;
                        	theFile.seek(currPos + s);
                        }    
			currPos += s;
		} catch (IsamException iex) {
			return mapError(iex);
		}
		return l;
	}

	public synchronized long previous(byte buf[], int off, int lock) {
		int s = buf.length - off;
		errno = 0;
		if (s > maxRecordSize) s = maxRecordSize;
		if (theFile == null)
			return mapError(new IsamException(110));
		if (currPos < 0)
			return mapError(new IsamException(112));
		// start of the record before the one just read
		long prevPos;
		// currPos is past the last record read, so with 80-byte records and currPos 240 the record
		// at 80 is read.
		if ((prevPos =  currPos - (maxRecordSize << 1)) < 0)
			return mapError(new IsamException(110));
		try {
			currPos = prevPos;
			theFile.seek(currPos);
			int l = theFile.read(buf,off,s);
			if(l <= 0) {
				currPos = -1;
				return mapError(new IsamException(110));
			}
			if (lock > 0) lock(currPos,maxRecordSize); 
                        if (s < maxRecordSize) {
                        	s = maxRecordSize;
                        	theFile.seek(currPos + s);
                        }    
			currPos += s;
			return l;
		} catch (IsamException iex) {
			return mapError(iex);
		}
	}

	public int unlock() {
		try {
			unlockAll();
			return 1;
		} catch(IsamException iex) {
			return mapError(iex);
		}
	}

}
