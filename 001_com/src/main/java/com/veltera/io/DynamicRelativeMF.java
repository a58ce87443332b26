/*
 * Stores relative-file records in fixed slots of maxRecordSize data bytes plus one trailing marker
 * byte, 0x0a for a live record and 0x00 for a deleted one. open sizes the slot and the shared
 * scratch buffer locBuffer after the parent opens the file. write, rewrite and delete each seek to
 * offset (record number − 1) × slot size and write back a whole slot; outside extend mode they
 * first read the slot to check its marker. Each success sets the current record, clears the
 * positioning flags and, unless the file is held exclusively, releases the slot's record lock.
 */
package com.veltera.io;

import IT.gallaza.isam.IsamException;

import com.veltera.rts.KeyDescription;

import java.util.Arrays;

public class DynamicRelativeMF extends DynamicRelative {

	private final byte ENDRECMK = 0x0a;
	private final byte DELETEMK = 0x00;

	protected boolean isDeleted(byte buffer[])
	{
		// The marker sits at index maxRecordSize, so the buffer must hold a full slot of
		// realRecordSize bytes.
		return(buffer[maxRecordSize] == DELETEMK);
	}

	public int open(String fileName, int openMode, int fileStatus,
			KeyDescription kd[], int i, int j, int k, int l, boolean isOpt,
			boolean isOptional) {
		int ret = super.open(fileName,openMode,fileStatus,kd,i,j,k,l,isOpt,isOptional);
		// One extra byte holds the marker, so a record size of 80 gives 81-byte slots.
		realRecordSize = maxRecordSize + 1;
		locBuffer = new byte[realRecordSize];
		return ret;
	}

	public long write(byte buf[], int off, int len, boolean locked)
	{
		long	pos;
		errno = 0;
		// Longer input is cut to the record size; shorter input is zero-padded by the fill before
		// the copy.
		if (len > maxRecordSize) len = maxRecordSize;
		try {
			if (openMode == 6) {	// EXTEND
				theFile.seek(theFile.length());
				Arrays.fill(locBuffer,(byte) 0);
				System.arraycopy(buf,off,locBuffer,0,len);
				locBuffer[maxRecordSize] = ENDRECMK;
				theFile.write(locBuffer,0,realRecordSize);
				pos = getNumRecords() + 1;
			} else {
				pos = nextRecNum();
				if(pos < 1) {
					errno = -2;
					return 0;
				}
				// Record 3 with 81-byte slots starts at offset 2 × 81 = 162.
				long fpos = (pos - 1) * realRecordSize;
				theFile.seek(fpos);
				if (theFile.read(locBuffer) >= 0) {
					// When the read returns data and the slot is live, that record number is taken
					// and the write is refused.
					if (locBuffer[maxRecordSize] == ENDRECMK) 
						return mapError(new IsamException(100));
				}
				theFile.seek(fpos);
				Arrays.fill(locBuffer,(byte) 0);
				System.arraycopy(buf,off,locBuffer,0,len);
				locBuffer[maxRecordSize] = ENDRECMK;
				theFile.write(locBuffer,0,realRecordSize);
				if (!exclusiveLock) recordUnlockPos(fpos);
			}
			setCurrentRecord(pos);
			positioned = atBegin = atEnd = false;
			return 1;
		} catch (IsamException iex) {
			return mapError(iex);
		}
	}

	public long rewrite(byte buf[], int off, int len, boolean locked)
	{
		errno = 0;
		if (len > maxRecordSize) len = maxRecordSize;
		try {
			long pos = getCurrentRecord();
			if (pos < 1) {
				errno = -2;
				return 0;
			}
			long fpos = (pos - 1) * realRecordSize;
			theFile.seek(fpos);
			if (theFile.read(locBuffer) < 0 || isDeleted(locBuffer)) {
				return mapError(new IsamException(111));
			}
			theFile.seek(fpos);
			Arrays.fill(locBuffer,(byte)0);
			System.arraycopy(buf,off,locBuffer,0,len);
			locBuffer[maxRecordSize] = ENDRECMK;
			theFile.write(locBuffer,0,realRecordSize);
			if (!exclusiveLock) recordUnlockPos(fpos);
			setCurrentRecord(pos);
			positioned = atBegin = atEnd = false;
			return 1;
		} catch (IsamException iex) {
			return mapError(iex);
		}
	}

	public long delete(byte buf[], int off)
	{
		try {
			long pos = getCurrentRecord();
			if (pos < 1) {
				errno = -2;
				return 0;
			}
			long fpos = (pos - 1) * realRecordSize;
			theFile.seek(fpos);
			if (theFile.read(locBuffer) < 0 || isDeleted(locBuffer)) {
				return mapError(new IsamException(111));
			}
			theFile.seek(fpos);
			// Only the marker byte changes; the old data bytes stay in the slot.
			locBuffer[maxRecordSize] = DELETEMK;
			theFile.write(locBuffer,0,realRecordSize);
			if (!exclusiveLock) recordUnlockPos(fpos);
			setCurrentRecord(pos);
			positioned = atBegin = atEnd = false;
			return 1;
		} catch (IsamException iex) {
			return mapError(iex);
		}
	}

}
