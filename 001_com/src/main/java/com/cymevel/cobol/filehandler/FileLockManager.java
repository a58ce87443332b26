/*
 * Keeps one shared lock record per file path in a static table. It creates the record on the first
 * lock request and drops it again once the record reports no locks. The section and whole-file
 * lock calls each return a FileLockInformation. The matching unlock call takes that object back,
 * so callers must keep it until they unlock.
 */
package com.cymevel.cobol.filehandler;

import com.cymevel.cobol.rununit.Console;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.file.Path;
import java.util.Dictionary;
import java.util.Hashtable;

public final class FileLockManager {
    /**
     * Keyed by File.getPath() of the file as given, so two path strings for the same file get
     * separate entries.
     */
    private static final Dictionary<String, FileLockData> locks = new Hashtable<String, FileLockData>(); //path, lockdata

    /**
     * Returns the stored record for the path or builds and stores a new one; if building the
     * record throws IOException, the table is left unchanged.
     */
    private static FileLockData getLockData(File file) throws IOException {
        FileLockData lockData;
        final String key = file.getPath();

        lockData = locks.get(key);
        if (lockData == null) {
            lockData = new FileLockData(file);
            locks.put(key, lockData);
        }

        return lockData;
    }

    /**
     * Called after every lock and unlock so that a record with no remaining locks leaves the
     * table. A null record is ignored, which covers tryLockFile when the lookup threw.
     */
    private static void updateLocks(FileLockData lockData) {
        if(lockData != null && lockData.hasNoLocks()) {
            locks.remove(lockData.getPath().toString());
        }
    }

    /**
     * Returns null when the lock record cannot be built; otherwise it wraps the record and
     * whatever lock the record returned for the range start to end.
     */
    public static FileLockInformation tryLockSection(RandomAccessFile rdrwrFile, File file, long start, long end) {
        FileLock fLock = null;
        FileLockData lockData;

        try {
            lockData = FileLockManager.getLockData(file);
        }
        catch (IOException e) {
            return null;
        }

        fLock = lockData.tryLockSection(rdrwrFile, start, end);
        FileLockManager.updateLocks(lockData);

        boolean isReadLock = false;
	long size = end - start;
	if( start == 0 && size == Long.MAX_VALUE ) {
	    isReadLock = false;

	} else {
	    isReadLock = true;
	}

	if( !isReadLock ) {
	    return new FileLockInformation(lockData, fLock);

	} else {
	    return new FileLockInformation(lockData, fLock);
	}
    }

    /**
     * Expects the object returned by tryLockSection; the record is dropped from the table
     * afterwards if nothing else is locked through it.
     */
    public static void unlockSection(FileLockInformation info) {
        info.getLockData().unlockSection(info.getFileLock());
        FileLockManager.updateLocks(info.getLockData());
    }

    /**
     * Unlike tryLockSection, an IOException is written to the console and
     * FileLockInformation.empty is returned rather than null.
     */
    public static FileLockInformation tryLockFile(File file) {
        FileLockData lockData = null;

        try {
            lockData = FileLockManager.getLockData(file);
            return new FileLockInformation(lockData, lockData.tryLockFile());
        }
        catch (IOException e) {
            Console.writeLine(e);
            return FileLockInformation.empty;
        }
        finally {
            // Runs on both paths; lockData is still null here when getLockData threw.
            FileLockManager.updateLocks(lockData);
        }
    }

    public static void unlockFile(FileLockInformation info) {
        info.getLockData().unlockFile();
        FileLockManager.updateLocks(info.getLockData());
    }

    private static Path getNormalizedPath(File file) throws IOException {
        return file.toPath().toAbsolutePath().toRealPath();
    }
}
