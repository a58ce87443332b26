/*
 * Gives sequential record access on top of the relative-file base, where each record fills a fixed
 * slot of maxRecordSize bytes and currPos and fileLen count records, not bytes. open works out
 * fileLen from the file's byte count and, in mode 6, moves to the end so that writes append. write
 * accepts only positions at or past fileLen. next and previous read one slot and leave currPos one
 * past the record they read, which rewrite relies on when it seeks back a slot. Record locks are
 * kept in allLocks, keyed by start offset, and are released through unlockAll.
 */
package com.veltera.io;

import IT.gallaza.isam.FLock;
import IT.gallaza.isam.OSFile;

import com.ibm.jzos.ZFileException;
import com.veltera.rts.KeyDescription;

import java.util.Enumeration;

public class DynamicMVSSequential extends DynamicMVSRelative{

		/**
		 * Record slot index for the next read or write; set to -1 at end of file, after which next
		 * and previous report no current record.
		 */
		protected long currPos;
		protected long fileLen;
		protected FLock lckExt = new FLock();
		protected boolean varLen = false;

		@Override
		public int getCobErrno() {
			switch(errno) {
			// Errno 100 is what write sets for a position inside existing records; callers see it
			// as 137.
			case 100: return 137;
			default:
				return super.getCobErrno();
			}
		}

		@Override
		protected OSFile getOSFile(boolean buffered) {
			if (buffered)
			  return new BufferedOSFile();
			else
			  return new OSFile();
		}

		/**
		 * Marks every stored lock as type 2 and empties the table.
		 */
		private synchronized void unlockAll() throws ZFileException {
			for (Enumeration en=allLocks.elements();en.hasMoreElements();)
				((FLock) en.nextElement()).l_type=2;
			allLocks.clear();
		}
		
		protected synchronized void lock(long l_start, int l_len) throws ZFileException {
			if (exclusiveLock)
				return;
			FLock l = new FLock();
			try {
				l.l_whence = 0;
				l.l_start = l_start;
				l.l_len = l_len;
				// Readers and files opened in mode 1 take a type 0 lock; all others take type 1.
				if (readLock || openMode == 1)
					l.l_type = 0;
				else
					l.l_type = 1;
				// Without multipleLock, earlier locks are dropped so only the newest one is kept.
				if (!multipleLock)
					unlockAll(); // rimuovi tutti i lock precedentemente effettuati
				allLocks.put(new Long(l_start),l);
			} catch (ZFileException z) {
				// Errno 113 is rethrown with a locked-record message; any other error passes
				// through unchanged.
				if (z.getErrno() == 113) {
					throw new ZFileException(name,"EFLOCKED: record locked!",113);
				} else {
					throw z;
				}
			}
		}
		
		@Override
		public int open(String el_nome,int el_modo,int tipo_accesso, KeyDescription kd[],int var_len,int max_rec_len,int key_off,int key_len,boolean k,boolean sk) {
			int r = super.open(el_nome,el_modo,tipo_accesso, kd,var_len,max_rec_len,key_off,key_len,k,sk);
			codOper = "O";
			if (var_len != max_rec_len)
				varLen = true;
			if (r == 1) {
				try {
					// The record count divides by var_len; for example, 800 bytes with var_len 80
					// gives 10 records.
					fileLen = theFile.getByteCount() / var_len;
					// In mode 6, positioning starts after the last record
					// so that writes append.
					if (openMode == 6) {
						lckExt.l_whence = 0;
						lckExt.l_start = 0;
						lckExt.l_len = 1;
						currPos = fileLen;
						// seek takes a byte offset: the record number times the record size
						theFile.seek(currPos * maxRecordSize,0);
					}
				} catch (ZFileException zf) {
					r = mapError(zf);
				}
			}
			return r;
		}

		@Override
		public long write(byte[] r,int offset,int rec_len, boolean forgetLock) {
			errno = 0;
			codOper = "W";
			if (theFile == null)
				return mapError(new ZFileException(name,"NOT OPEN: file not open!",101));
			if (rec_len > maxRecordSize)
				rec_len = maxRecordSize;
			try {
				// Positions below fileLen already hold records, so writing there returns EDUPL
				// (errno 100) instead of overwriting.
				if(currPos < fileLen) {
					return mapError(new ZFileException(name,"EDUPL: record dulicated!",100));
				} else {
					if (openMode == 6) {
						if (!exclusiveLock)
							lckExt.l_type = 1;
						// In mode 6 the bytes always go to the physical end of file, whatever
						// currPos says.
						theFile.seek(0,2);
					}
					theFile.write(r, offset, rec_len);
					// A short record leaves the pointer inside its slot, so it is moved to the
					// next slot start; for example, currPos 3, maxRecordSize 100 and a 60-byte
					// write seek to 400.
					if((openMode != 6) && (rec_len < maxRecordSize)) {
						theFile.seek((currPos+1) * maxRecordSize,0);
					} else if (openMode == 6) {
						if (!exclusiveLock) {
							lckExt.l_type = 2;
						}
					}
					currPos++;
					fileLen++;
				}
			} catch (ZFileException zf) {
				return mapError(zf);
			}
			return 1;
		}

		@Override
		public long rewrite(byte[] r,int offset,int rec_len, boolean forgetLock) {
			errno = 0;
			if (theFile == null)
				return mapError(new ZFileException(name,"NOT OPEN: file not open!",101));
			codOper = "U";
			// Il next/previous posiziona il file pointer un record successivo a quello letto, quindi fare attenzione in fase di rewrite.
			if (rec_len > maxRecordSize)
				rec_len = maxRecordSize;
			// currPos must be at least 1, because the target is the slot before currPos, the one
			// the last next or previous read.
			if(currPos != 0 && currPos >= 0) {
				try {
					theFile.seek((currPos-1) * maxRecordSize, 0);
					theFile.write(r, offset, rec_len);
					// Puts the pointer back after the rewritten slot so a following next continues
					// from there.
					theFile.seek(currPos * maxRecordSize,0);
				} catch (ZFileException zf) {
					return mapError(zf);
				}
			}
			else {
				// With no record read yet, it returns 0 with errno -2 rather than going through
				// mapError.
				errno = -2;
				return 0;
			}
			return 1;
		}
		
		@Override
		public synchronized long next(byte[] fill_this, int maxrow,int blocco) {
			// The room left in the buffer after offset maxrow sets the read length, capped at
			// maxRecordSize.
			int rec_len = fill_this.length-maxrow;
			errno = 0;
			codOper = "N";
			if (theFile == null)
				return mapError(new ZFileException(name,"NOT OPEN: file not open!",101));
			if (rec_len > maxRecordSize)
				rec_len = maxRecordSize;
			long bytes_letti=0;
			try {
				if(currPos < 0)
					return mapError(new ZFileException(name,"ENOCURR: no current record!",112));
				bytes_letti = theFile.read(fill_this, maxrow, rec_len);
				if (bytes_letti <= 0) {
					currPos = -1;
					return mapError(new ZFileException(name,"EENDFILE: end of file!",110));
				}
				if (blocco > 0)
					lock(currPos*maxRecordSize,maxRecordSize);
				if(rec_len < maxRecordSize) {
					theFile.seek((currPos+1) * maxRecordSize,0);
				}
				currPos++;
			} catch (ZFileException zf) {
					return mapError(zf);
			}
			return (int)bytes_letti;
		}
		
		@Override
		public synchronized long previous(byte[] fill_this, int maxrow,int blocco) {
			int rec_len = fill_this.length-maxrow;
			errno = 0;
			codOper = "P";
			if (theFile == null)
				return mapError(new ZFileException(name,"NOT OPEN: file not open!",101));
			if (rec_len > maxRecordSize)
				rec_len = maxRecordSize;
			long bytes_letti=0;
			long pos;
			if(currPos < 0)
				return mapError(new ZFileException(name,"ENOCURR: no current record!",112));
			else {
				// Slot 0 has no earlier record, so this is reported as end of file.
				if((pos = currPos-1) < 0) // Siamo arrivati al file beginning
					return mapError(new ZFileException(name,"EENDFILE: end of file!",110));
			}
			try {
				currPos = pos;
				theFile.seek(pos * maxRecordSize, 0);
				bytes_letti = theFile.read(fill_this, maxrow, rec_len);
				if (bytes_letti <= 0) {
					currPos = -1;
					return mapError(new ZFileException(name,"EENDFILE: end of file!",110));
				}
				if (blocco > 0)
					lock(currPos*maxRecordSize,maxRecordSize);
				if(rec_len < maxRecordSize) {
					theFile.seek((currPos+1) * maxRecordSize,0);
				}
				// currPos ends one past the slot just read, as in next, so rewrite targets this
				// record.
				currPos++;
			} catch (ZFileException zf) {
					return mapError(zf);
			}
			return (int)bytes_letti;
		}
		@Override
		public int unlock(){
			codOper = "u";
			try {
				// Any error from releasing the locks becomes the return code through mapError.
				unlockAll();
			} catch (ZFileException e) {
				return mapError(e);
			}
			return 1;
		}
    }
