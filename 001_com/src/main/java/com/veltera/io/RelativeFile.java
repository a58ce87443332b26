/*
 * Implements a relative-organization COBOL file over fixed-size slots: record n occupies
 * getBufferLength() bytes starting at byte (n-1)*length, and a slot whose bytes equal delBuffer
 * counts as empty or deleted. The write, rewrite, delete, read and start methods all turn a record
 * number into that offset, then seek and read or write through theFile. Position is shared through
 * currRecord plus the flags positioned, atBegin and atEnd, which nextRecNum, prevRecNum and
 * currRecNum turn into the slot for the next operation. Record locks are byte-range FLock requests
 * kept in allLocks, which peerOpen must create before any read, write or unlock.
 */
package com.veltera.io;

import IT.gallaza.isam.FLock;
import IT.gallaza.isam.IsamException;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.INumericVar;
import com.veltera.rts.VelteraRuntimeException;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Relative file implementation.
 */
public class RelativeFile extends BaseRelative
{
	/**
	 * Holds the record number used for random and dynamic access; sequential writes ignore it, and
	 * successful reads and starts copy the reached record number back into it.
	 */
	private INumericVar relativeKey;		// variabile chiave	
	/**
	 * Scratch slot-sized buffers, sized once at construction: locBuffer receives probe reads, and
	 * delBuffer is the pattern that marks an empty slot and is written over a slot by delete.
	 */
	private byte locBuffer[] = new byte[getBufferLength()];
	private byte delBuffer[] = new byte[getBufferLength()];
	private long currRecord;
	/**
	 * positioned means currRecord is the record the next read returns, not the one just read;
	 * atBegin and atEnd mark the file boundaries for nextRecNum and prevRecNum.
	 */
	private boolean positioned, atBegin, atEnd;
	/**
	 * Maps a lock's starting byte offset, as a Long, to the FLock currently held for it.
	 */
	private Hashtable allLocks;

	public RelativeFile(String logicName, int opMode, ICobolVar recordVar,										
			int minFixRecLen, boolean lineSeq, int orgOptions)				 
	{				
		super(logicName, opMode, recordVar, minFixRecLen, lineSeq, orgOptions);
	}

	public RelativeFile(String logicName, int opMode, ICobolVar recordVar,										
			int minFixRecLen, boolean lineSeq, int orgOptions, INumericVar key)				 
	{
		this(logicName, opMode, recordVar, minFixRecLen, lineSeq, orgOptions);
		relativeKey = key;
	}

	/**
	 * Sets the key variable after construction and returns this file so calls can be chained.
	 */
	public CobolFile relativeKey(INumericVar key)
	{
		relativeKey = key;
		return this;
	}

	/**
	 * Re-submits each held lock to fcntl with l_type 2, then empties the map; unlock() and
	 * recordLockNum rely on this when only one record lock may be kept.
	 */
	synchronized private void allRecordUnlock()
	throws IsamException
	{
		Enumeration enumeration = allLocks.elements();
		while(enumeration.hasMoreElements())
		{
			FLock lock = (FLock)enumeration.nextElement();
			lock.l_type = 2;
			theFile.fcntl(6, lock);
		}
		allLocks.clear();
	}


	/**
	 * Despite the parameter name, callers pass the slot's byte offset, which is the same value
	 * recordLockNum uses as the map key; nothing happens when no lock is held there.
	 */
	synchronized private void recordUnlockPos(long numRec)
	throws IsamException
	{
		FLock lock;
		Long key;

		lock = (FLock)allLocks.get(key = new Long(numRec));
		if( lock != null )
		{
			lock.l_type = 2;
			theFile.fcntl(6, lock);
			allLocks.remove(key);
		}
	}

	/**
	 * Locks only when a lock level was requested, the file is not already locked exclusively and
	 * it is writable. The range covers exactly one slot, for example record 3 with 80-byte slots
	 * gives start 160 and length 80. An iserrno of 113 is rethrown as an IsamException with code
	 * 107.
	 */
	synchronized private void recordLockNum(int levelFlag, long numRec, int bufLen)
	throws IsamException
	{
		if( levelFlag > 0 && !exclusiveLock && isWritable() )
		{
			try
			{
				FLock lock = new FLock();
				lock.l_whence = 0;
				lock.l_start = (numRec - 1) * bufLen;
				lock.l_len = bufLen;
				// Type 0 is requested for read locks or INPUT mode, type 1 otherwise.
				if( readLock || getOpenMode() == OPEN_INPUT )
					lock.l_type = 0;
				else
					lock.l_type = 1;

				Long key;
				FLock oldLock = (FLock)allLocks.get(key = new Long(lock.l_start));

				if( oldLock != null )
				{
					// An existing lock at the same offset is replaced only when going from type 0
					// to type 1 or to a longer range; otherwise the held lock is kept and fcntl is
					// not called.
					if( (oldLock.l_type == 0 && lock.l_type == 1) ||
							oldLock.l_len < lock.l_len )
					{
						allLocks.remove(oldLock);
						theFile.fcntl(6, lock);
						allLocks.put(key, lock);
					}
				}					
				else
				{
					// Without multipleLock, every held lock is dropped first, so at most one
					// record stays locked.
					if( !multipleLock )
						allRecordUnlock();
					theFile.fcntl(6, lock);
					allLocks.put(key, lock);
				}
			}
			catch(IsamException e2)
			{
				if (e2.getIserrno() == 113)
					throw new IsamException(107);

				throw e2;
			}
		}
	}

	public void peerOpen(String logicName, int opMode, int orgOptions)
	{
		super.peerOpen(logicName, opMode, orgOptions);
		// Opening puts the position before record 1, so the first sequential read or write uses
		// record 1.
		currRecord = 1;
		atBegin = positioned = true;
		atEnd = false;
		allLocks = new Hashtable();
	}

	/**
	 * Gives the record a sequential read or write should use: 1 at the start, 0 after a failed
	 * operation, currRecord itself right after a START, otherwise the following one, for example 5
	 * after reading record 4.
	 */
	private long nextRecNum()
	{
		if( atBegin )
			return 1;

		if( currRecord <= 0 )
			return 0;

		if( positioned) 
			return currRecord;
		else
			return currRecord + 1;
	}

	private long prevRecNum()
	{
		// At end of file the last slot number is the file length divided by the slot size, for
		// example 800 bytes / 80 = 10.
		if( atEnd )
		{
			try 
			{
				long calcLen = theFile.length() / getBufferLength();
				return calcLen;
			} 
			catch(IsamException e1) 
			{
				CobolIOException.get(cobolErrno(e1), "", this, 7);
				return 0; // dummy
			}
		}
		else if( currRecord <= 0 )
			return 0;
		else if( positioned) 
			return currRecord;
		else
			return currRecord - 1;
	}

	/**
	 * Rewrite and delete in sequential mode need a record actually read; 0 at either boundary
	 * makes them fail with 143.
	 */
	private long currRecNum()
	{
		if( atBegin || atEnd )
			return 0;

		return currRecord;
	}

	public boolean write(boolean dynamic, int recLen)
	{
		super.write(dynamic, recLen);
		// Longer data is cut to one slot so a write never spills into the next record.
		if( recLen > getBufferLength() )
			recLen = getBufferLength();

		try
		{
			long numRec;
			if( getOpenMode() == OPEN_EXTEND )
			{
				// EXTEND mode always appends: with 800 bytes and 80-byte slots the new record
				// becomes number 11 and is stored in the key.
				theFile.seek(theFile.length());
				numRec = (theFile.length() / getBufferLength()) + 1;
				theFile.write(getBufferRO(), 0, recLen);
				if( relativeKey != null )
					relativeKey.set(numRec);
			}
			else
			{
				if( relativeKey != null && accessMode != ACCESS_SEQUENTIAL )
					numRec = relativeKey.tolong();
				else
					numRec = nextRecNum();

				if( numRec < 1)
				{
					InvalidKeyException.get(139, "", this, 3);
					return false;
				}

				long recSeek = (numRec - 1) * getBufferLength();
				theFile.seek(recSeek);
				int bytes = theFile.read(locBuffer);
				// A slot may be written only if it lies past the end of the file (read returns a
				// negative count) or holds the deleted pattern; an occupied slot gives invalid key
				// 100.
				if( bytes < 0 ||	Arrays.equals(delBuffer, locBuffer))
				{
					theFile.seek(recSeek);
					theFile.write(getBufferRO(), 0, recLen);
					if( !exclusiveLock )
						recordUnlockPos(recSeek);
				}
				else
				{
					InvalidKeyException.get(100, "", this, 3);
					return false;
				}
			}
			currRecord = numRec;		
			atEnd = atBegin = positioned = false;
		}
		catch(IsamException e)
		{
			CobolIOException.get(cobolErrno(e), "", this, 2);
		}
		return false;
	}

	public boolean writeAdvancing(int lineCount, 
			int lpp, 
			boolean before,
			int column, int recLen)
	{
		throw new VelteraRuntimeException(3, 
				new IllegalArgumentException("ADVANCING ").toString());
	}

	public void rewrite(boolean dynamic, int recLen)
	{
		super.rewrite(dynamic, recLen);
		try
		{
			long numRec;

			if( relativeKey != null && accessMode != ACCESS_SEQUENTIAL )
			{
				numRec = relativeKey.tolong();
				if( numRec < 1)
				{
					InvalidKeyException.get(139, "", this, 4);
					return;
				}
			}
			else
			{
				numRec = currRecNum();
				if( numRec < 1 )
				{
					InvalidKeyException.get(143, "", this, 4);
					return;
				}
			}

			// Rewrite requires the slot to hold a live record; an empty, deleted or past-end slot
			// gives invalid key 111.
			long recSeek = (numRec - 1) * getBufferLength();
			theFile.seek(recSeek);
			int bytes = theFile.read(locBuffer);
			if( bytes < 0 || Arrays.equals(delBuffer, locBuffer))
			{
				InvalidKeyException.get(111, "", this, 4);
				return;
			}

			theFile.seek(recSeek);
			theFile.write(getBufferRO());

			if( !exclusiveLock )
				recordUnlockPos(recSeek);
			currRecord = numRec;		
			atEnd = atBegin = positioned = false;
		}
		catch(IsamException e)
		{
			CobolIOException.get(cobolErrno(e), "", this, 2);
		}
	}

	public void delete()
	{
		super.delete();
		try
		{
			long numRec;
			if( relativeKey != null && accessMode != ACCESS_SEQUENTIAL )
			{
				numRec = relativeKey.tolong();
				if( numRec < 1)
				{
					InvalidKeyException.get(139, "", this, 5);
					return;
				}
			}
			else
			{
				numRec = currRecNum();
				if( numRec < 1)
				{
					InvalidKeyException.get(143, "", this, 5);
					return;
				}
			}

			long recSeek = (numRec - 1) * getBufferLength();
			theFile.seek(recSeek);
			int bytes = theFile.read(locBuffer);
			if( bytes < 0 || Arrays.equals(delBuffer, locBuffer))
			{
				InvalidKeyException.get(111, "", this, 5);
				return;
			}
			else
			{
				theFile.seek(recSeek);
				// Deleting overwrites the whole slot with delBuffer, so later reads and starts
				// skip it.
				theFile.write(delBuffer);
			}

			currRecord = numRec;		
			atEnd = atBegin = positioned = false;
		}
		catch(IsamException e)
		{
			CobolIOException.get(cobolErrno(e), "", this, 2);
		}
	}

	/**
	 * Reads forward from nextRecNum, at least record 1, advancing currRecord past each deleted
	 * slot. It returns the byte count of the first live record, with currRecord on it, or the last
	 * read's count (0 or less) at end of file.
	 */
	private int myNext(byte[] buffer, long nextRecNum)
	throws IsamException				
	{
		int readBytes;
		currRecord = nextRecNum < 1 ? 1: nextRecNum;
		long recSeek = (currRecord - 1) * buffer.length;
		theFile.seek(recSeek);

		// skip deleted records
		while((readBytes = theFile.read(buffer)) > 0)			
		{
			if( !Arrays.equals(buffer, delBuffer))
				return readBytes;

			recSeek = currRecord * buffer.length;
			currRecord++;
		}
		return readBytes;
	}

	/**
	 * Walks backwards from prevRecNum skipping deleted slots; if it runs past record 1, it leaves
	 * currRecord at 1 and returns 0 so the caller reports the beginning.
	 */
	private int myPrev(byte[] buffer, long prevRecNum)
	throws IsamException				
	{
		int readBytes = 0;
		currRecord = prevRecNum;
		// skip deleted records backwards
		while( currRecord > 0)
		{
			long recSeek = (currRecord - 1) * buffer.length;
			theFile.seek(recSeek);
			readBytes = theFile.read(buffer);
			if( !Arrays.equals(buffer, delBuffer))
				break;
			currRecord--;
		}					

		if( currRecord == 0 )
		{
			currRecord = 1;
			readBytes = 0;
		}

		return readBytes;
	}

	public int readNext(boolean lockFlag, ICobolVar vres)
	{
		return readNext(lockFlag ? 1 : 0, vres);
	}

	public int readNext(int levelFlag, ICobolVar vres)
	{				
		int lockFlag = 0;
		// A level of -1 is passed on unchanged (all bits kept); any other level is masked with
		// lockMask before use.
		if( levelFlag != -1 )
		{
			super.readNext(
					lockFlag = (levelFlag & lockMask), 
					vres);
		}
		else
		{
			super.readNext(
					lockFlag = (levelFlag & ~0), 
					vres);
		}                

		int bytes = 0;

		if( theFile == null )
		{
			AtEndException.get(this, 6);
			return bytes;
		}

		// Reading requires a valid position; after a failed operation set currRecord to 0, only a
		// START or a reopen allows reading again, otherwise error 112 is raised.
		if( currRecord > 0 && !atEnd )
		{
			try 
			{
				// The record is read straight into the record buffer, then locked, copied through
				// updateBuffer and into vres; positioned is cleared so the next read moves past
				// this record.
				byte[] backup = getBufferRO();
				if((bytes = myNext(backup, nextRecNum())) > 0 )
				{
					if( relativeKey != null )
						relativeKey.set(currRecord);
					recordLockNum(lockFlag, currRecord, getBufferLength());
					updateBuffer(backup);
					if( vres != null )
						vres.setUsingMaxLen(backup);
					positioned = atEnd = atBegin = false;
				}
				else
				{
					atEnd = true;
					atBegin = positioned = false;
					AtEndException.get(this, 6);
				}
			}                           
			catch(IsamException e)
			{
				// After an I/O error the position is invalidated so later sequential reads report
				// 112.
				currRecord = 0;
				atEnd = atBegin = positioned = false;
				CobolIOException.get(cobolErrno(e), "", this, 6);
			}
		}
		else
			CobolIOException.get(112, "", this, 6);
		return bytes;
	}

	public int readPrev(boolean lockFlag, ICobolVar vres)
	{
		return readPrev(lockFlag ? 1 : 0, vres);
	}

	public int readPrev(int levelFlag, ICobolVar vres)
	{				        
		int lockFlag = 0;
		if( levelFlag != -1 )
		{
			super.readPrev(
					lockFlag = (levelFlag & lockMask), 
					vres);
		}
		else
		{
			super.readPrev(
					lockFlag = (levelFlag & ~0), 
					vres);
		}         

		int bytes = 0;

		if( theFile == null )
		{
			AtEndException.get(this, 7);
			return bytes;
		}

		if( currRecord <= 0 || atBegin )
			CobolIOException.get(112, "", this, 7);

		try 
		{                            
			byte[] backup = getBufferRO();
			// prevRecNum gives the last slot when at end, so a READ PREVIOUS after end of file
			// starts from the last live record.
			if( (bytes = myPrev(backup, prevRecNum())) > 0 )
			{
				if( relativeKey != null )
					relativeKey.set(currRecord);
				recordLockNum(lockFlag, currRecord, getBufferLength());
				updateBuffer(backup);
				if( vres != null )
					vres.setUsingMaxLen(backup);
				atBegin = positioned = atEnd = false;
			}
			else
			{
				atBegin = true;
				atEnd = positioned = false;
				AtEndException.get(this, 7);
			}

		}
		catch(IsamException e)
		{
			currRecord = 0;
			atEnd = atBegin = positioned = false;
			CobolIOException.get(cobolErrno(e), "", this, 2);
		}
		return bytes;
	}

	public int readKey(ICobolVar[] keys, boolean lockFlag, ICobolVar vres)
	{
		return readKey(keys, (lockFlag ? 1 : 0), vres);
	}

	public int readKey(ICobolVar[] keys, int levelFlag, ICobolVar vres)
	{				
		int lockFlag = 0;
		if( levelFlag != -1 )
		{
			super.readKey(keys,
					lockFlag = (levelFlag & lockMask), 
					vres);
		}
		else
		{
			super.readKey(keys,
					lockFlag = levelFlag & (~0), 
					vres);
		}               

		int bytes = 0;
		if( theFile == null )
		{
			InvalidKeyException.get(111, "", this, 8);
			return bytes;
		}
		// Random reads need a key variable; without one a runtime error names the file.
		if( relativeKey == null )
		{
			throw new VelteraRuntimeException(4, getLogicName());
		}

		try 
		{
			long numRec = relativeKey.tolong();
			// Position is cleared before the lookup, so a failed keyed read leaves no current
			// record.
			currRecord = 0;
			atEnd = atBegin = positioned = false;
			if( numRec < 1 )
			{
				InvalidKeyException.get(111, "", this, 8);
				return bytes;
			}

			long recSeek = (numRec - 1) * getBufferLength();
			theFile.seek(recSeek);
			bytes = theFile.read(locBuffer);
			recordLockNum(lockFlag, numRec, getBufferLength());
			if( bytes < 0 || Arrays.equals(delBuffer, locBuffer))
			{
				InvalidKeyException.get(111, "", this, 8);
				return bytes;
			}                                               
			updateBuffer(locBuffer);
			if( vres != null )
				vres.setUsingMaxLen(locBuffer);
			currRecord = numRec;
		}    
		catch(IsamException e)
		{
			CobolIOException.get(cobolErrno(e), "", this, 2);
		}
		return bytes;
	}

	public void start(ICobolVar[] keys, int condition, int keyLen)
	{
		super.start(keys, condition, keyLen);
		if( theFile == null )
		{
			InvalidKeyException.get(111, "", this, 9);
			return;
		}
		currRecord = 0;
		atEnd = atBegin = positioned = false;
		try
		{
			// maxRecNum counts whole slots in the file; conditions 0 and 1 mean first and last
			// record, and every other condition takes the number from the key.
			long maxRecNum = theFile.length() / getBufferLength();
			long numRec;
			if( condition == 0 )
				numRec = 1;
			else if( condition == 1 )
				numRec = maxRecNum;
			else
			{
				if( relativeKey != null )
					numRec = relativeKey.tolong();
				else
					throw new VelteraRuntimeException(4, getLogicName());
			}

			switch(condition) 
			{		
			case 5: // the record with the given number
				if( numRec < 1 || numRec > maxRecNum )
					InvalidKeyException.get(111, "", this, 9);
				long recSeek = (numRec - 1) * getBufferLength();
				theFile.seek(recSeek);
				int bytes = theFile.read(locBuffer);
				if( bytes < 0 || Arrays.equals(delBuffer, locBuffer))
				{
					InvalidKeyException.get(111, "", this, 9);
					return;
				}
				currRecord = numRec;
				break;				

			// Falls through: with key 4, condition 6 starts searching at 5, while condition 7
			// starts at 4; either way myNext skips deleted slots forward.
			case 6: // first record after the given number
				numRec++;
			case 7: // first record from the given number on
			case 0: // first record
				if( numRec > maxRecNum )
					InvalidKeyException.get(111, "", this, 9);
				else if( numRec < 1 )
					numRec = 1;
				if( myNext(locBuffer, numRec) <= 0 )
					InvalidKeyException.get(111, "", this, 9);
				break;

			// Falls through: condition 8 searches backwards from key-1, condition 9 from the key
			// itself, and a key beyond the end is lowered to the last slot, for example 15 becomes
			// 10.
			case 8: // last record before the given number
				numRec--;
			case 9: // last record up to the given number
			case 1: // last record
				if( numRec < 1 )
					InvalidKeyException.get(111, "", this, 9);
				else if( numRec > maxRecNum )
					numRec = maxRecNum;

				if( myPrev(locBuffer, numRec) <= 0 )
					InvalidKeyException.get(111, "", this, 9);
				break;
			}

			if( currRecord < 1 )
				InvalidKeyException.get(111, "", this, 9);
			// positioned makes the following readNext return currRecord itself instead of the
			// record after it.
			positioned = true;
			if( relativeKey != null )
				relativeKey.set(currRecord);
		}
		catch(IsamException e1)
		{
			CobolIOException.get(cobolErrno(e1), "", this, 2);
		}
	}

	/**
	 * Releases every record lock this file holds after the base-class unlock.
	 */
	public void unlock()
	{
		super.unlock();
		try 
		{
			allRecordUnlock();
		} 
		catch (IsamException e) 
		{
			CobolIOException.get(cobolErrno(e), "", this, 10);
		}
	}

}
