/*
 * Gives relative file access to a z/OS dataset opened through JZOS ZFile, where record n sits at
 * byte offset (n-1)*realRecordSize and a record of all zero bytes counts as deleted. open sizes
 * the buffers and sets the lock flags, so it must come before any record call. The record calls
 * then share one cursor made of currRecord, positioned, atBegin and atEnd: open, start and
 * setCurrentRecord leave positioned true so the next access uses currRecord itself, and a
 * successful read, write, rewrite or delete clears it so the next access moves one record on.
 * Errors go through mapError, which keeps them in errno, errCode and errio for getCobErrno and
 * makes most failing calls return 0. Record locks are FLock entries in the allLocks table, keyed
 * by the record's byte offset.
 */
package com.veltera.io;

import IT.gallaza.isam.FLock;
import IT.gallaza.isam.OSFile;

import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;
import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.DynamicFile;
import com.veltera.rts.IOUtil;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.KeyDescription;
import com.veltera.rts.RuntimeErrorsNumbers;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Relative-organisation implementation of DynamicFile; it has only the implicit key 0, and its
 * transaction calls do nothing.
 */
public class DynamicMVSRelative implements DynamicFile, RuntimeErrorsNumbers,Cloneable  {
    public static final int    ERR_BOUNDARY_VIOLATION  = -1;
    /**
     * Stored in errno when write, rewrite or delete has no record number to act on; getCobErrno
     * reports it as 134 because it falls to the default case.
     */
    public static final int    ERR_INVSEQDELREW       = -2;
    public static final int    ERR_NOTPERMITTED       = -3;
    protected ZFile             theFile;
    protected byte[]           locBuffer;
    private byte[]             delBuffer;
    /**
     * One-based record number of the cursor; 0 means there is no current record, and next and
     * previous refuse to run while it is 0.
     */
    private long               currRecord;
    /**
     * True when the next access should use currRecord itself; false when it should move one record
     * past it in the direction of travel.
     */
    protected boolean          positioned;
    /**
     * End flags: atBegin makes nextRecNum return 1 and blocks previous; atEnd makes prevRecNum
     * start from the last record and blocks next.
     */
    protected boolean 			atBegin,atEnd;
    private int 				accessMode;
    // 	 LOCKMODE
    private FileLock  			lock;
    protected boolean 			exclusiveLock, multipleLock, readLock;
    private FLock          		lastLock;	
    /**
     * Held record locks, keyed by a Long byte offset equal to the FLock's l_start.
     */
    protected Hashtable 		allLocks;
    /**
     * All three are set from the open arguments; realRecordSize is the stride used for every
     * offset and record count.
     */
    protected int               realRecordSize, maxRecordSize, minRecordSize;
    private String              path = "";
    protected String            name = "";    
    /**
     * Holds either the mapped error number or one of the negative ERR_ constants, and is reset to
     * 0 at the start of most record calls.
     */
    protected int               errno;
    protected int				errCode;
    protected Exception			errio;
    private String				tableName = "";
    private static Logger	log = LoggerFactory.get(8);
    protected String            codOper = "";     
    protected int               openMode = 0;
    protected boolean           lineSequential = false;
    
    public String getSysErrno() {
    	if(errio!=null)
    		return errio.getMessage();
    	return "";
    }
    public String getErrMsg() {
    	if (errio!=null)
    		return errio.getMessage();    	
        return "";
    }
    // This method maps the MVS errors back to COBOL codes
    public int getCobErrno() {        
        // Only 0, codes 100, 102, 110 to 113 and the ones mapError remaps to pass through; every
        // other value reports 134.
        switch (errno) {
        case 0: return 0;
        case 100: 
        case 102: 
        case 110: 
        case 111: 
        case 112: 
        case 113:
        case 114:
        case 125:
        case 130:
        case 131: return errno;
        // Example: after a write with no record number, errno is -2, so 134 is reported.
        default:    return 134;
        }
    }
    
    // try and free the record locks associated with this connection using the
    //  specifics of the lock
    private void recordUnlock(FLock myLock) throws ZFileException {
    	// Type 2 is also the value allRecordUnlock and recordUnlockPos give a lock when they
    	// release it.
    	myLock.l_type = 2;

    	allLocks.remove(myLock);
    }
    
    /**
     * Marks every held lock with type 2, then empties the table, so no lock survives the call.
     */
    private synchronized void allRecordUnlock() throws ZFileException {
    	FLock isfl;
    	Enumeration locks = allLocks.elements();
    	while (locks.hasMoreElements()) {
    		isfl = (FLock) locks.nextElement();
    		isfl.l_type = 2;
    	}
    	allLocks.clear();
    }
    
    protected synchronized void recordUnlockPos(long pos) throws ZFileException {
        Long key;
    	
		// The key must be the byte offset, not the record number: record 3 with 80-byte records is
		// looked up under 160.
		FLock isfl = (FLock)allLocks.get(key = new Long(pos));
		if (isfl != null) {
			isfl.l_type = 2;
			allLocks.remove(key);
		}	
    }
    
    private synchronized void recordLockNum(boolean need, long pos, int len) throws ZFileException {
    	/* only try a lock if we need one */
    	if (need && !exclusiveLock) {
    		try {
    			// do the lock
    			FLock thislock = new FLock();
    			thislock.l_whence = 0;
                // pos is a record number here, so record 3 with 80-byte records gives l_start 160,
                // the same key that recordUnlockPos uses.
                thislock.l_start = (pos - 1) * realRecordSize;
                thislock.l_len = len;
                // Read-only opens and read-lock modes take type 0 locks; every other case takes
                // type 1.
                if (readLock || openMode == 1) {
                	thislock.l_type = 0;
                } else {
                	thislock.l_type = 1;
                }
        		Long key = new Long(thislock.l_start);
    			FLock fl = (FLock)allLocks.get(key);
    			// An existing entry is replaced only to move from type 0 to type 1 or to cover a
    			// longer length; a request equal to or weaker than the held lock leaves the table
    			// unchanged.
    			if (fl!=null  && 
                        ((fl.l_type==0 && thislock.l_type==1) || 
                          fl.l_len < thislock.l_len)) {
                           allLocks.remove(fl);
                           allLocks.put(key,thislock);
                } else if (fl==null){
                    // Without multiple locking, taking a new record lock first releases every
                    // other one, so at most one record lock is held.
                    if (!multipleLock)
                       allRecordUnlock();
                    allLocks.put(key,thislock);
                }
    		} catch (ZFileException e) {
    			throw e;
    		}
    	}
    } 
    
    // setup the lock type details that we have assigned globally.
    private void setLockType(int lockType) {
        exclusiveLock = false;
        multipleLock = false;
        readLock = false;
        lastLock = null;
        allLocks = new Hashtable();
        // Only the low four bits choose the mode: 1 or 6 is exclusive, 3 or 5 is read locking, and
        // any other value leaves all flags false. Bit 0x100 adds multiple locking, so 0x103 gives
        // readLock and multipleLock together.
        switch(lockType & 0xf) {
        case 1:
        case 6:
        	exclusiveLock = true;
        	break;
        case 3:
        case 5:
        	readLock = true;
        	break;
        case 4:
        	exclusiveLock = false;
        	readLock = false;
        	break;
        }
        // Evaluated after the switch, so multiple locking combines with any of the modes above.
        if((lockType & 0x100)!=0)
        	multipleLock = true;
    }
    
    public DynamicMVSRelative() {
    	
	}    
    public long getNumRecords() {
    	long numrecs = 0;
    	if (theFile != null) {
			try {
				// The byte count divided by the record size; an error leaves it at 0.
				numrecs = theFile.getByteCount() / realRecordSize;
			} catch (ZFileException e) {
				// leave the count at zero
			}
		}
        return numrecs;   
	}

	public int getNumKeys() {
        return 0;
	}

	public int getMaxRecordSize() {
        return maxRecordSize;
	}

	public int getMinRecordSize() {
        return minRecordSize;
	}

	public KeyDescription getKey(int n) {
		KeyDescription key;
		if (n == 0) {
			// Only key 0 exists for this organisation; any other number records error 102 and
			// returns null.
			key = new KeyDescription(0, false);
		} else {
            mapError(new ZFileException(name,"EBADARG: invalid arguments!", 102));
			key = null;
		}
		return key;
	}

	public byte[] getSequence() {
        return null;
	}

    /**
     * errno first receives the raw code, so logTrace reports the code before remapping. Only the
     * five listed codes are changed, for example 113 to 131 and 47 to 114; any other raw code is
     * kept, and getCobErrno then reports 134 unless that code is in its pass-through list.
     */
    protected int mapError(ZFileException e) {
    	errno = e.getErrno();
        errio = e;
        errCode = e.getErrorCode();

        logTrace(e);                                  	
    	
    	switch (e.getErrno()) {
    	case 0: errno = 0; break;
        case 113: errno = 131; break;
        case 47:  errno = 114; break;
    	case 37:	errno = 130; break;
    	case 57:	errno = 125; break;
        }
        // the error is kept for getCobErrno; the call fails with 0
        return 0;
    }
	
	protected void logTrace(ZFileException e) {
		StringBuffer sb = new StringBuffer("DynamicMVS");
		// The table label follows the runtime subclass, so one logging method serves the
		// sequential and line-sequential subclasses too.
		if(this instanceof DynamicMVSLSeq)
			sb.append("LineSequential table:");
		else if(this instanceof DynamicMVSSequential)
			sb.append("Sequential table:");
		else
			sb.append("Relative table:");
		sb.append(tableName);
		sb.append(", oper=");
		sb.append(codOper);
		sb.append(", RETCODE=");
		sb.append(errno);
		sb.append(", ");
		sb.append(errCode);
		sb.append(", ");
		sb.append(e.getErrnoMsg());
		if(log != null)
			log.info(sb.toString());
	}

    // An untouched record is set to binary zeros, this determines if we have a deleted
    //  record in hand
    protected boolean isDeleted(byte[] data) {
    	// Compares data.length bytes against delBuffer, which open allocates as maxRecordSize
    	// zeros, so data must not be longer than that.
    	return IOUtil.equals(data, 0, delBuffer, 0, data.length);
    }
	
	public int build(String filePath, String fileInf, int type, int organization,
			int recordSize, int minRecSize, int keyLen, int keyOff, int options,
			KeyDescription[] keys, byte[] pwd, boolean safe) {
		// The same expansion is applied in open, so build and open resolve a safe name to the same
		// DD.
		filePath = safe ? BaseFile.expandFileName(filePath):filePath;
        lock = null;
    	// This local hides the field, so build never changes the handle of a file that is already
    	// open.
    	ZFile theFile = null;
    	boolean isOpen = false;
    	// first open attempt; error 122 still goes on to create the dataset
    	try {
    		theFile = new ZFile("//DD:"+filePath,"wb,type=record,noseek");
    		isOpen = true;
    	} catch (ZFileException e) {
            switch (e.getErrno()) {
                case 122:
                    break;
                default: 
                    return mapError(e);
            }

    	} finally {
    		try {
    			if (lock != null) {
    				lock = null;
    			}
    			// Closed in finally so the probe handle does not stay open whether the first
    			// attempt succeeded or hit error 122.
    			if (isOpen) {
    				theFile.close();
    				isOpen = false;
    			}	
    		} catch (ZFileException df) {    	
    			// close errors are ignored here
    		}	
    	}

		int res = 1;

		try {
    		// Opening with "wb" and closing at once leaves an empty dataset; any error here
    		// becomes the 0 result through mapError.
    		theFile = new ZFile("//DD:"+filePath,"wb,type=record,noseek");
			theFile.close();
		} catch (ZFileException e) {
            res = mapError(e);
		}

		return res;
	}
	
    protected OSFile getOSFile(boolean isopen) {
		return new OSFile();
	}
    
	public int open(String filePath, int openMode, int lockType,
			KeyDescription[] keys, int realRecSize, int minRecSize,
			int numkeys, int options, boolean keep, boolean safe) {
		
        filePath = safe ? BaseFile.expandFileName(filePath):filePath;
        accessMode = options;
        realRecordSize = realRecSize;
        maxRecordSize = realRecSize;
        minRecordSize = minRecSize;
        // Both buffers are one record long; delBuffer is never written, so it stays all zeros and
        // serves as the deleted-record image.
        locBuffer = new byte[maxRecordSize];
        delBuffer = new byte[maxRecordSize];
        setLockType(lockType);  	
        
        int res;
        try {
            // Mode 1 opens read-only, mode 2 opens with "wb+" (which empties the dataset), and
            // modes 3 and 6 open "rb+" for update. A read-only open with an exclusive request is
            // turned into read locking, and mode 2 becomes exclusive unless read locking was asked
            // for.
            switch (openMode) {
            case 1:
                theFile = new ZFile("//DD:"+filePath,"rb,type=record");
                if(exclusiveLock)
                    readLock = true;
                break;
            case 2:
                theFile = new ZFile("//DD:"+filePath,"wb+,type=record");
                if(!readLock)
                    exclusiveLock = true;
                break;
            case 3:
            case 6:
                theFile = new ZFile("//DD:"+filePath,"rb+,type=record");
                break;
            default:
                // Any other mode throws an unchecked exception instead of returning an error code,
                // because only ZFileException is caught below.
                throw new VelteraRuntimeException(3,
                        new IllegalArgumentException("OPEN").toString());                  
            }
            // openMode is stored only after a successful open, so isOpen stays false when the open
            // fails.
            DynamicMVSRelative.this.openMode = openMode;
            // we start positioned before the first record of the file
            currRecord = 1;
            positioned = true;
            atBegin = true;
            atEnd = false;
            res = 1;
            this.path = filePath;
        } catch (ZFileException e) {
            theFile = null;
            res = mapError(e);
        }
        return res;    	
	}
	
    /**
     * Clearing both end flags makes getCurrentRecord return n, so rewrite and delete act on n;
     * with positioned set, a read also uses n itself.
     */
    public void setCurrentRecord(long n) {
        currRecord = n;
        positioned = true;
        atEnd = false;
        atBegin = false;
    }    
    
	public String getDescription() {
		return path;
	}

	public int close() {
		int res = 1;
		// Closing a file that is not open returns 1 without doing anything, which lets finalize
		// call close more than once.
		if (theFile != null) {
            try {
            	if (lock != null) {
					lock.finalize();
    			}
            	theFile.close();
                theFile = null;
                openMode = 0;
                path = "";
            } catch (ZFileException e) {
                res = mapError(e);           
            }
        }			
		return res;

	}

	public boolean isOpen() {
        return openMode != 0;
	}		       

    /**
     * Examples: after reading record 4 it returns 5; after start lands on record 4 it returns 4;
     * at the beginning it returns 1 whatever currRecord holds.
     */
    protected long nextRecNum() {

    	if (atBegin) {
    		return 1;
    	}
    	
    	if (currRecord <= 0) {
    		return 0;
    	}
    	if (positioned) {
    		return currRecord;
    	} else {
    		return currRecord +1;
    	}

    }
    
    /**
     * At the end it starts from the record count derived from the byte count; otherwise it returns
     * currRecord, or currRecord-1 after a completed access.
     */
    private long prevRecNum() {
    	if (atEnd) {
    		return getNumRecords();
    	}
    	if (currRecord <= 0) {
    		return 0;
    	}
    	if (positioned) {
    		return currRecord;
    	} else {
    		return currRecord - 1;
    	}
    }
    
    /**
     * Returns 0 at either end of the file, which makes rewrite and delete fail there.
     */
    public long getCurrentRecord() {
        if (!atBegin && !atEnd) {
            return currRecord;
        }
        return 0;
    }


	public long write(byte[] dh, int dp, int dl, boolean safe) {
		errno = 0;
		// Data longer than a record is cut to maxRecordSize; shorter data writes only dl bytes.
		if (dl > maxRecordSize) {
			dl = maxRecordSize;
		}
		try {
			long ln = 0;
			// In open mode 6 the record is appended at the end; the record number is derived from
			// the byte count before writing, e.g. 500 bytes with 100-byte records gives 5, plus one
			// is 6.
			if(openMode == 6) {
				theFile.seek(0,2);
				long currTotRecs = theFile.getByteCount()/realRecordSize;
				ln = currTotRecs+1;
				theFile.write(dh,dp,dl);
			}
			else {
	            // 		get next record to write
	            ln = nextRecNum();
	            if (ln < 1) {
	                errno = ERR_INVSEQDELREW;
	                return 0;
	            }

				// Example: the fifth record with 100-byte records starts at byte 400.
				long pos = (ln -1) * realRecordSize;
				theFile.seek(pos, 0);
				// The slot is read first so that a write never overwrites a live record; only a
				// slot past the end or a zeroed slot may be filled.
				int numread = theFile.read(locBuffer);
				// no data yet || the record is deleted
				if (numread < 0 || Arrays.equals(delBuffer, locBuffer)) {
					theFile.seek(pos, 0);
					theFile.write(dh, dp, dl);
					if (!exclusiveLock) {
						// Releases any lock that a read took on this record, keyed by the same
						// byte offset.
						recordUnlockPos(pos);
					}
				} else {
					return mapError(new ZFileException(name,"EDUPL: record dulicated!", 100));
				}
			}
			// Clearing positioned makes the next sequential write go to ln+1.
			currRecord = ln;
	    	positioned = false;
			atEnd = false;
			atBegin = false;
			return 1;
		} catch (ZFileException e) {
            return mapError(e);
        }
	}
	
	public long rewrite(byte[] dh, int dp, int dl, boolean safe) {
		errno = 0;
		if (dl > maxRecordSize) {
			dl = maxRecordSize;
		}
        try {
            // 		get current record if it exists
        	long ln = getCurrentRecord();
            if (ln < 1) {
                errno = ERR_INVSEQDELREW;
                return 0;
            }

            // 		Seek to the old data position and read the old data
            long pos = (ln -1) * realRecordSize;
            theFile.seek(pos, 0);
            int numread = theFile.read(locBuffer);
        	// no data || the record is deleted
			if (numread < 0 || Arrays.equals(delBuffer, locBuffer)) {
				// Rewriting a deleted or missing slot is refused with 111, so rewrite never
				// creates a record.
				return mapError(new ZFileException(name,"ENOREC: record not found!",111));
			}
			// 				write the new data
			theFile.seek(pos, 0);
			theFile.write(dh, dp, dl);
            if (!exclusiveLock) {
                recordUnlockPos(pos);
            }
        	currRecord = ln;
        	positioned = false;
			atEnd = false;
			atBegin = false;
            
            return 1;
            
        } catch (ZFileException e) {
            return mapError(e);
        }
	}
	
	public long delete(byte[] dh, int dp) {
		
        try {
            // 		get current record if it exists
        	long ln = getCurrentRecord();
            if (ln < 1) {
                errno = ERR_INVSEQDELREW;
                return 0;
            }
            
            // 		Seek to the old data position and read the old data
            long pos = (ln -1) * realRecordSize;
            theFile.seek(pos, 0);
            int numread = theFile.read(locBuffer);
        	// no data || the record is already deleted
			if (numread < 0 || Arrays.equals(delBuffer, locBuffer)) {
				return mapError(new ZFileException(name,"ENOREC: record not found!",111));
			} 
            // 			write out the deleted status
            theFile.seek(pos, 0);
            // Writing the whole zero buffer marks the slot as deleted; the slot keeps its place,
            // so the following record numbers do not shift.
            theFile.write(delBuffer);
            
            currRecord = ln;
	    	positioned = false;
			atEnd = false;
			atBegin = false;

			return 1;
            
        } catch (ZFileException e) {
            return mapError(e);
        }
	}
	
	// Utility function to read another record into the calling buffer.
	//  used by next, previous, and any read/start method that wants to do that
    private int myNext(byte[]readb, int rp, int rl,long ln) throws ZFileException {
        // 		get the record number we start from, can be zero if we start at
        //  the beginning of the file, so fix that to return the first data
        currRecord = (ln < 1) ? 1:ln;
        // 		now position the file at the first byte we want, if there is one
        long pos = (currRecord -1) * realRecordSize;
        theFile.seek(pos, 0);
        int numread;
        while ((numread = theFile.read(locBuffer)) > 0) {
            // read some data, now check to see if it is deleted
            if (!isDeleted(locBuffer)) {
            	System.arraycopy(locBuffer,0,readb,rp,rl);
                return numread;
            }

            pos = currRecord * realRecordSize;
            currRecord++;
        }
        return numread;
    }

    // An equivalent of myNext for previous record read
    private int myPrev(byte[]readb, int rp, int rl, long ln) throws ZFileException {
        currRecord = ln;
        int nr = 0;
        
        while (currRecord > 0) {
        	long pos = (currRecord - 1) * realRecordSize;
        	theFile.seek(pos, 0);
        	nr = theFile.read(locBuffer);
            if (!isDeleted(locBuffer)) {
            	System.arraycopy(locBuffer,0,readb,rp,rl);
                break;
            }
            currRecord--;
        }
        if (currRecord == 0) {
        	nr = 0;
        	currRecord = 1;
        }
		return nr;
    }

	public long next(byte[] readBuffer, int rp, int lockMode) {
		// The caller's buffer from rp onward limits how much is copied, capped at one record.
		int rl = readBuffer.length-rp;
		errno = 0;
		if (rl > maxRecordSize) {
			rl = maxRecordSize;
		}
        if (theFile == null) {
            return mapError(new ZFileException(name,"EENDFILE: end of file!",110));
        }
        // Once end of file has been reported, atEnd blocks further next calls with 112 until the
        // cursor is repositioned.
        if (currRecord > 0 && !atEnd) {
        	try {
                // 		nextRecNum() will give record number we start from
            	long ln = nextRecNum();
                int numread = myNext(readBuffer, rp, rl, ln);
                if (numread <= 0) {
                	positioned = false;
        			atEnd = true;
        			atBegin = false;
                    return mapError(new ZFileException(name,"EENDFILE: end of file!",110));
                }
                // The lock covers rl bytes at the record actually returned, which may lie past ln
                // if deleted records were skipped.
                recordLockNum((lockMode > 0), currRecord, rl);
                positioned = false;
    			atEnd = false;
    			atBegin = false;
                return numread;
            } catch (ZFileException e) {
                // After an I/O error there is no current record, so the following next fails with
                // 112 instead of reading a guessed position.
                currRecord = 0;
                positioned = false;
                atEnd = false;
                atBegin = false;
                return mapError(e);
            }
        } else {
        	return mapError(new ZFileException(name,"ENOCURR: no current record!",112));
        }
	}
	
	public long previous(byte[] readBuffer, int rp, int lockMode) {
		int rl = readBuffer.length-rp;
		errno = 0;
		if (rl > maxRecordSize) {
			rl = maxRecordSize;
		}
        if (theFile == null) {
            return mapError(new ZFileException(name,"EENDFILE: end of file!",110));
        }
        // Reaching the beginning sets atBegin, which blocks another previous, while a next from
        // there starts again at record 1.
        if (currRecord > 0 && !atBegin) {
            try {
                // 		get the record number we start from 
            	long ln = prevRecNum();
                int numread = myPrev(readBuffer, rp, rl, ln);
                
                if (numread <= 0) {
                	positioned = false;
                	atEnd = false;
                	atBegin = true;
                    return mapError(new ZFileException(name,"EENDFILE: end of file!",110));
                }
                recordLockNum((lockMode > 0), currRecord, rl);
                positioned = false;
    			atEnd = false;
    			atBegin = false;
                
                return numread;
            } catch (ZFileException e) {
            	currRecord = 0;
                positioned = false;
                atEnd = false;
                atBegin = false;
                return mapError(e);
            }
        } else {
        	return mapError(new ZFileException(name,"ENOCURR: no current record!",112));
        }
	}

	/**
	 * Reads exactly the record nextRecNum gives, usually the one set through setCurrentRecord. The
	 * cursor is cleared first, so any failure leaves no current record.
	 */
	private long read(byte[] readBuffer, int rp, int lockMode) {
		int rl = readBuffer.length-rp;
		errno = 0;
		if (rl > maxRecordSize) {
			rl = maxRecordSize;
		}

		if (theFile == null) {
			return mapError(new ZFileException(name, "ENOREC: record not found!",111));
		}
		
        try {
            // 		get the record number we start from 
            long ln = nextRecNum();
            currRecord = 0;
            positioned = false;
			atEnd = false;
			atBegin = false;
            if (ln < 1) {
                return mapError(new ZFileException(name, "ENOREC: record not found!",111));
            }
            
            long pos = (ln -1) * realRecordSize;
            theFile.seek(pos, 0);
            int numread = theFile.read(locBuffer);

            // The lock is requested before the deleted check, so a read that fails with 111 can
            // still have taken a lock.
            recordLockNum((lockMode > 0), ln, rl);
            
            // 		no data || the record is deleted
            if (numread < 0 || isDeleted(locBuffer)) {
            	return mapError(new ZFileException(name, "ENOREC: record not found!",111));
            }

			System.arraycopy(locBuffer,0,readBuffer,rp,rl);
            // positioned stays false, so a following next returns record ln+1.
            currRecord = ln;
            
            return numread;
                
        } catch (ZFileException e) {
            return mapError(e);
        }
	}

	public long read(byte[] readBuffer, int rp, int keyNum, int lockMode) {
		return read(readBuffer, rp, lockMode);
	}
	
	public long read(byte[] readBuffer, int rp, KeyDescription key, int lockMode) {
		return read(readBuffer, rp, lockMode);	
	}
	// Actual start methods, for a range of the complex methods available
	private long start(byte[] readBuffer, int rp, int lockMode, int startMode) {
                int recordLength = (readBuffer != null) ? readBuffer.length-rp: maxRecordSize;
		if (recordLength > maxRecordSize) {
                    recordLength = maxRecordSize;
		}

		if (theFile == null) {
			return mapError(new ZFileException(name, "ENOREC: record not found!",111));
		}
			
        try {
        	/* record number to start at */
            long ln = nextRecNum();
            /* no current record now, we need to seek */
            currRecord = 0;
            positioned = false;
			atEnd = false;
			atBegin = false;
            
            /* record number of last record in file */
            long lastRecord = theFile.getByteCount()/recordLength;
            
            // On an empty file mode 1 gives 0, which the check below turns into error 111.
            if(startMode == 0)
                ln = 1;
            else if(startMode == 1)
                ln = lastRecord;
            
			// Mode 6 starts from 0 so its increment searches from record 1, and mode 7 searches
			// from record 1 directly; every other mode fails.
			if (ln < 1) {
                if(startMode == 6)
                    ln = 0;
                else if(startMode == 7)
                    ln=1;
                else
					return mapError(new ZFileException(name, "ENOREC: record not found!",111));
			}
            
            /* position according to the start mode */
            switch(startMode) {
            case 5:
				if(ln < 1 || ln >lastRecord) {
					return mapError(new ZFileException(name, "ENOREC: record not found!",111));
				} else {
                    long pos = (ln -1) * realRecordSize;
                    theFile.seek(pos, 0);
					if(theFile.read(locBuffer) < 0 || isDeleted(locBuffer)) 
						return mapError(new ZFileException(name, "ENOREC: record not found!",111));					
				}
                break;
            case 6:
                // Falls through to case 7 on purpose, searching forward from the record after ln.
                ln ++;
            case 7:
				if(ln > lastRecord)
					return mapError(new ZFileException(name, "ENOREC: record not found!",111));
				if(ln < 1)	//Should never happen!!!
					ln=1;
				if(myNext(locBuffer,0,recordLength,ln) <= 0)
					return mapError(new ZFileException(name, "ENOREC: record not found!",111));
				ln = currRecord;
                break;
            case 8:
                // Falls through to case 9 on purpose, searching backward from the record before
                // ln.
                ln -- ;
            case 9:	
				if(ln < 1)
					return mapError(new ZFileException(name, "ENOREC: record not found!",111));
				if(ln > lastRecord)
					ln = lastRecord;
				if(myPrev(locBuffer,0,recordLength,ln) <= 0)
					return mapError(new ZFileException(name, "ENOREC: record not found!",111));
				ln = currRecord;
            }
            // this was a success, so set the current record details appropriately
            currRecord = ln;
            // 		didn't find a record, so return a record not found error
            if (ln < 1) {
                return mapError(new ZFileException(name, "ENOREC: record not found!",111));
            }
            // With positioned set, the following next returns this record itself: if mode 7 finds
            // record 4, next reads record 4.
            positioned = true;
            return 1;
        } catch (ZFileException e) {
            return mapError(e);
        }
	}

	public long start(byte[] readBuffer, int rp, int keyNum, int lockMode,
			int startMode) {
		 return start(readBuffer, rp,lockMode,startMode);
	}
	public long start(byte[] readBuffer, int rp, KeyDescription key, int lockMode, int startMode) {
		return start(readBuffer, rp,lockMode,startMode);
	}

	/**
	 * Drops every record lock held by this object.
	 */
	public int unlock() {
        try {
            allRecordUnlock();
            return 1;
        } catch (ZFileException e) {
            return mapError(e);
        }
	}
	/* FLUSH IO BUFFER */
	public void sync(int invalidate) {
	}
	/**
	 * The name is passed to ZFile unchanged, without the expansion that open and build apply.
	 */
	public int remove(String mfile) {
        try {
			ZFile.remove(mfile);
        	return 1;
        } catch (ZFileException e) {
            return mapError(e);
        }
	}
	
	public int rename(String mfile, String newName) {
        try {
            ZFile.rename(mfile,newName);
        	return 1;
        } catch (ZFileException e) {
            return mapError(e);
        }
	}
	
	// BELOW METHODS IS NOT SUPPORT IN THIS IMPLEMENTATION
	public int begin() {
		// Transaction calls report success without doing any work.
		return 1;
	}

	public int commit(int error) {
		return 1;
	}

	public int rollback() {
		return 1;
	}
	
	public int recover() {
		return 1;
	}
	
    public String getVersion() {
        return "$Id: DynamicMVSRelative.java 24539 2017-10-09 12:36:57Z builder $";
    }

	public boolean isKeySelectedByNum() {
		return false;
	}
	/**
	 * Closes the dataset when the object is collected; this does nothing if close already ran.
	 */
	public void finalize() {
		close();
	}
}
