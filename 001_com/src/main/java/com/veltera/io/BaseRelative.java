/*
 * Opens, locks, closes and deletes the operating-system file behind a relative-organisation COBOL
 * file through OSFile, and converts IsamException codes into COBOL file status through
 * CobolIOException.get. peerOpen checks the file is not already open, decodes the lock mode into
 * the three lock fields, opens the file with flags chosen by open mode, takes a FileLock, and only
 * then records the open mode. peerClose releases that lock before closing the file, and deleteFile
 * removes it from disk.
 */
package com.veltera.io;

import IT.gallaza.isam.IsamException;
import IT.gallaza.isam.OSFile;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.RuntimeErrorsNumbers;

public abstract class BaseRelative extends BaseFile implements CobolFile, RuntimeErrorsNumbers {
	/**
	 * Picks a long offset when the java.version string sorts at or after "1.5" in string order,
	 * otherwise a 31-bit value.
	 */
	private static final long OPEN_LOCK_POS = System.getProperty("java.version").compareTo("1.5") >= 0
			? 0x7ffffffffffffffeL : 0x7ffffffe;

    protected OSFile theFile;
    protected boolean readLock;
    protected boolean exclusiveLock;
    protected boolean multipleLock;
    private FileLock lock;

    /**
     * Listed ISAM error numbers pass through unchanged and any other number becomes 134; e.g. 110
     * stays 110, while 101 or 999 becomes 134.
     */
    public static int cobolErrno(IsamException ie) {
        switch (ie.getIserrno()) {
        case 0: 
            return 0;
        case 100: 
            return 100;
        case 102: 
            return 102;
        case 104: 
            return 104;
        case 105: 
            return 105;
        case 107: 
            return 107;
        case 108: 
            return 108;
        case 110: 
            return 110;
        case 111: 
            return 111;
        case 112: 
            return 112;
        case 113: 
            return 113;
        case 116: 
            return 116;
        case 122: 
            return 122;
        case 125: 
            return 125;
        case 126: 
            return 126;
        case 127: 
            return 127;
        case 128: 
            return 128;
        case 129: 
            return 129;
        case 130: 
            return 130;
        case 131: 
            return 131;
        case 133: 
            return 133;
        default: 
            return 134;
        }
    }

    public BaseRelative(String filePath, int maxRecordLength,
            ICobolVar defaultFileName, int minRecordSize, boolean stripTrailingSpaces,
            int fds) {
        super(filePath, maxRecordLength, defaultFileName, minRecordSize,
                stripTrailingSpaces, fds);
    }

    /**
     * Only the low four bits choose the kind: 3 and 5 give readLock, 1 and 6 give exclusiveLock,
     * and 4 or any other value leaves all of them false. Bit 0x100 sets multipleLock on its own;
     * e.g. 0x103 gives readLock plus multipleLock.
     */
    private void setLockType(int l) {
        exclusiveLock = false;
        multipleLock = false;
        readLock = false;
        switch (l & 0xf) {
        case 3: 
        case 5:
            readLock = true;
            break;
        case 1: 
        case 6: 
            exclusiveLock = true;
            break;
        case 4: 
            readLock = false;
            break;
        }
        if ((l & 0x100) != 0) {
            multipleLock = true;
        }
    }

    public void peerOpen(String name, int openMode, int lockMode) {
        try {
            // A nonzero open mode means the file is already open; get throws for status 135 unless
            // the status table maps it to 0.
            if (getOpenMode() != 0)
                CobolIOException.get(135, "", this, 1); // already open

            setLockType(lockMode);

            theFile = new OSFile();
            switch (openMode) {
            case 1: 
                try {
                    theFile.open(name, 0);
                    // In input mode an exclusive lock also sets readLock, so FileLock receives
                    // both flags.
                    if (exclusiveLock)
                        readLock = true;
                } catch (IsamException ie) {
                    // A missing optional input file is not an error: theFile is cleared, the mode
                    // is recorded as input so the file counts as open, and status 203 is reported.
                    if (isOptional(openMode)) {
                        theFile = null;
                        setOpenMode(1);
                        CobolIOException.get(203, "", this, 1);
                    } else
                        throw ie;
                }
                break;
            case 2: 
                // open create
                theFile.open(name, 577);
                break;
            case 3: 
            // Modes 3 and 6 share this path; only an optional file uses the creating flag set.
            case 6: 
                if (isOptional(openMode)) {
                    // open create
                    theFile.open(name, 66);
                } else {
                    theFile.open(name, 2);
                }
                break;
            default: 
                throw new VelteraRuntimeException(3,
                        (new IllegalArgumentException("OPEN")).toString());
            }
            try {
                // When taking the lock fails, the file just opened is closed so it does not leak a
                // handle, and it stays not open.
                lock = new FileLock(name, theFile, exclusiveLock, readLock);
            } catch (IsamException e) {
                theFile.close();
                throw e;
            }
            setOpenMode(openMode);

        } catch (CobolIOException cioe) {
            throw cioe;
        } catch (IsamException ie) {
		    // Code 130 is passed explicitly; cobolErrno would also map it to 130.
		    switch (ie.getIserrno()) {
		    case 130:
	  		    CobolIOException.get(130, "", this, 1);
			    break;
	  		default:
			   CobolIOException.get(cobolErrno(ie), "", this, 1);
		    }
        }
    }

    protected void peerClose(int lockFlag) {
		// Nothing happens when theFile is null, as after a missing optional input file; in that
		// case the open mode is left as it is.
		if(theFile != null && getOpenMode() != 0) {
            try {
				// The lock is released before the file is closed; a failure in either is reported
				// with info 2.
				lock.finalize();
                theFile.close();
                theFile = null;
                setOpenMode(0);
			} catch (IsamException e) {
			    CobolIOException.get(cobolErrno(e), "", this, 2);
			}
		}
    }


    /**
     * The base class handling runs first, then the file at the OS path is unlinked; an unlink
     * failure is reported as status 203.
     */
    public void deleteFile(ICobolVar goback) {
        super.deleteFile(goback);
        try {
            OSFile.unlink(getOsPath());
        } catch (IsamException e) {
            CobolIOException.get(203, "", this, 2);
        }
    }

}
