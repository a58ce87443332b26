/*
 * Holds the lock for one open file and releases it in finalize. An exclusive open always places an
 * OS lock over the whole file, read-type when shared is set, otherwise write-type. Inside the
 * application server, a process-wide map also records each canonical path: the exclusive sentinel,
 * or a count of non-exclusive opens, so conflicting opens fail with 113. Outside it, a
 * non-exclusive open takes a one-byte read lock only when the open-check setting is on.
 */
package com.veltera.io;

import IT.gallaza.isam.FLock;
import IT.gallaza.isam.IsamException;
import IT.gallaza.isam.OSFile;

import com.veltera.rts.Config;
import com.veltera.rts.VelteraSystem;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Lock held on an open file. Outside of the application server an OS lock
 * is placed on the file; inside of it the {@code openFiles} map counts the
 * shared opens or marks the exclusive ones.
 */
public class FileLock {
    private static final boolean OPEN_CHECK = 
        com.veltera.rts.Config.b(".file.open_check", false);

    /**
     * The position is chosen by a plain string comparison of the java.version property with "1.5".
     */
    private static final long OPEN_LOCK_POS =
        (System.getProperty("java.version").compareTo("1.5") >= 0 
                ? 0x7ffffffffffffffeL : 0x7ffffffeL);

    private static final boolean isAS = VelteraSystem.isAS();

    /**
     * Keyed by canonical path; a value is either LOCK_EXCL, compared by identity, or a one-element
     * counter of non-exclusive opens.
     */
    private static final HashMap openFiles = (isAS ? new HashMap() : null);
    private static final int[] LOCK_EXCL = new int[]{ -1 };

    private final boolean exclusiveLock;
    private final OSFile file;

    private String filePath;

    public FileLock(String filePath, OSFile file, 
            boolean exclusive, boolean shared) throws IsamException {
        this.file = file;
        exclusiveLock = exclusive;
        if (exclusiveLock) {
            FLock lock = new FLock();
            lock.l_whence = 0;
            lock.l_start = 0;
            lock.l_len = 0;
            if (shared) {
                lock.l_type = 0; // read lock
            } else {
                lock.l_type = 1; // write lock
            }
            if (isAS) {
                try {
                    // The canonical path makes different spellings of the same file share one map
                    // entry.
                    filePath = (new File(filePath)).getCanonicalPath();
                } catch (IOException ex) {
                    throw new IsamException(ex);
                }
                synchronized (openFiles) {
                    // Any existing entry, exclusive or counted, makes an exclusive open fail with
                    // 113.
                    if (openFiles.get(filePath) != null) {
                        throw new IsamException(113);
                    }
                    // The path is registered before the OS lock and removed again if fcntl throws,
                    // so a failed lock leaves no entry behind.
                    openFiles.put(filePath, LOCK_EXCL);
                    try {
                        this.file.fcntl(6, lock);
                    } catch (IsamException ex) {
                        openFiles.remove(filePath);
                        throw ex;
                    }
                }
            } else {
                this.file.fcntl(6, lock);
            }
        } else if (isAS) {
            try {
                filePath = (new File(filePath)).getCanonicalPath();
            } catch (IOException ex) {
                throw new IsamException(ex);
            }
            synchronized (openFiles) {
                int[] count = (int[])openFiles.get(filePath);
                if (count == null) {
                    openFiles.put(filePath, new int[]{1});
                } else if (count == LOCK_EXCL) {
                    throw new IsamException(113);
                } else {
                    ++count[0];
                }
            }
        } else if (OPEN_CHECK) {
            // one-byte read lock at a position beyond any real data
            FLock lock = new FLock();
            lock.l_whence = 0;
            lock.l_start = OPEN_LOCK_POS;
            lock.l_len = 1;
            lock.l_type = 0;
            this.file.fcntl(6, lock);
        }
        // Stores the canonical path inside the application server, because finalize needs the same
        // map key.
        this.filePath = filePath;
    }

    @Override
    public void finalize() {
        // A null path marks the lock as released, so a second finalize does nothing.
        if (filePath != null) {
            if (exclusiveLock) {
                FLock lock = new FLock();
                lock.l_whence = 0;
                lock.l_type = 2; // unlock
                if (isAS) {
                    synchronized (openFiles) {
                        openFiles.remove(filePath);
                    }
                }
                lock.l_start = 0L;
                lock.l_len = 0;
                try {
                    // Unlock errors are ignored so that finalize cannot throw.
                    file.fcntl(6, lock);
                } catch (IsamException e) {}
            } else if (isAS) {
                synchronized (openFiles) {
                    int[] count = (int[])openFiles.get(filePath);
                    // The entry is removed only when the last non-exclusive open releases, for
                    // example when the count drops from 1 to 0.
                    if (count != null && (--count[0]) == 0) {
                        openFiles.remove(filePath);
                    }
                }
            } else if (OPEN_CHECK) {
                FLock lock = new FLock();
                lock.l_whence = 0;
                lock.l_type = 2; // unlock
                lock.l_start = OPEN_LOCK_POS;
                lock.l_len = 1;
                try {
                    file.fcntl(6, lock);
                } catch (IsamException e) {}
            }
            filePath = null;
        }
    }
}
