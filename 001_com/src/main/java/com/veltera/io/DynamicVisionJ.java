/*
 * Adapts the runtime's dynamic-file calls to the VisionJ indexed-file library, with one
 * VisionFactory per instance and a library file id once open succeeds. All instances in the
 * runtime share one VisionContext, which holds the file table and the transaction log used by
 * write, rewrite, delete and the begin/commit/rollback nesting. A caller must open (or build)
 * first, because the key and record-size queries read the FileInfoHelper captured at open. Read,
 * next and previous retry on a record-lock error when the lock action asks to wait. Library
 * booleans become 1 or 0, and getCobErrno translates the library error number.
 */
package com.veltera.io;

import com.veltera.rts.DynamicFile;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.KeyDescription;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.cymevel.vision4j.file.Config;
import com.cymevel.vision4j.file.ConfigEntry;
import com.cymevel.vision4j.file.FileInfoHelper;
import com.cymevel.vision4j.file.FileTable;
import com.cymevel.vision4j.file.TransactionLog;
import com.cymevel.vision4j.file.TransactionLogEntry;
import com.cymevel.vision4j.file.VisionContext;
import com.cymevel.vision4j.file.VisionFactory;
import com.cymevel.vision4j.file.internals.KeyInfo;
import com.cymevel.vision4j.file.internals.LogicalAttributes;
import com.cymevel.vision4j.file.internals.PhysicalAttributes;

import java.util.Arrays;

/**
 * Implementation of the {@code DynamicFile} interface over the VisionJ library.
 * <p>The library behavior is controlled by the runtime configuration entries
 * prefixed with {@code .visionj.} followed by the library entry name.
 */
public class DynamicVisionJ implements DynamicFile, RuntimeErrorsNumbers {

    private static final String VERSION = "VisionJ 6";

    /**
     * Milliseconds that the read loops sleep before retrying a locked record, read once from the
     * static configuration after the entries are parsed.
     */
    private static final int WAIT_TIMEOUT;

    static {
        // Each library-wide entry is overridden from the runtime configuration key ".visionj."
        // plus the entry name; a null default leaves the entry's own value when the key is absent.
        for (ConfigEntry en : Config.ALL_STATIC_ENTRIES) {
            en.parse(com.veltera.rts.Config.a(".visionj." + en.getName(), (String)null));
        }
        // Read only after the loop above, so any configured override of the wait timeout takes
        // effect.
        WAIT_TIMEOUT = Config.V_WAIT_TIMEOUT.getIntegerValue();
    }

    /**
     * Per-instance library settings; the read methods rewrite F_NO_LOCK here before every library
     * read, so it always reflects the current call's lock action.
     */
    private final Config config = new Config();
    private final VisionFactory visionFactory;
    private VisionContext visionContext;

    /**
     * Zero means closed; open stores the library id, and only a positive id counts as open.
     */
    private int fileId;
    private String filePath;
    /**
     * Captured at open and refreshed by getNumRecords; the key and record-size getters need it
     * set.
     */
    private FileInfoHelper fileInfo;

    public DynamicVisionJ() {
        // Per-instance entries get the same ".visionj." override lookup as the static ones.
        for (ConfigEntry en : config.ALL_ENTRIES) {
            en.parse(com.veltera.rts.Config.a(".visionj." + en.getName(), (String)null));
        }
        // Unlocked fast path; the check is repeated under the runtime context lock so concurrent
        // first constructions create and publish only one shared context.
        visionContext = (VisionContext) VelteraSystem.get(VisionContext.class);
        if (visionContext == null) {
            synchronized (VelteraSystem.getContext()) {
                visionContext = (VisionContext) VelteraSystem.get(VisionContext.class);
                if (visionContext == null) {
                    // The shared file table is sized from the library's maximum-files setting, and
                    // one transaction log serves every instance.
                    visionContext = new VisionContext(
                            new FileTable(Config.V_MAX_FILES.getIntegerValue()), 
                            new TransactionLog());
                    VelteraSystem.set(VisionContext.class, visionContext);
                }
            }
        }
        // Built with this instance's settings but the shared file table, so file ids are valid
        // across instances.
        visionFactory = new VisionFactory(config, visionContext.getFileTable());
    }

    @Override
    public boolean isKeySelectedByNum() {
        return false;
    }

    @Override
    public boolean isOpen() {
        return (fileId > 0);
    }

    @Override
    public String getDescription() {
        return filePath;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public int getCobErrno() {
        // maps the VisionJ error number to the COBOL runtime error number
        switch (visionFactory.getErrno()) {
        case 0:
            return 0;
        case 1:
            return 133;
        case 2:
            return 102;
        case 3:
            return 104;
        case 4:
            return 125;
        case 5:
            return 107;
        case 6:
            return 105;
        case 7:
            return 100;
        case 8:
            return 111;
        case 9:
            return 112;
        case 10:
            return 127;
        case 11:
            return 113;
        case 12:
            return 128;
        case 13:
            return 140;
        case 14:
            return 116;
        case 15:
            return 130;
        case 16:
            return 131;
        case 17:
            return 126;
        case 18:
            return 129;
        case 101:
            return 200;
        // Any library number not listed, for example 19, is reported as 134.
        default:
            return 134;
        }
    }

    @Override
    public String getSysErrno() {
        // Zero-padded to two digits, so library error 7 gives "07".
        return String.format("%02d", visionFactory.getIntErrno());
    }

    @Override
    public String getErrMsg() {
        return "";
    }

    @Override
    protected void finalize() {
        // Closes without the transaction log, so a collected handle releases its file immediately
        // instead of joining the log's postponed closes.
        if (isOpen()) {
            close(true);
        }
    }

    /**
     * Builds the library open flags from a base value chosen by open mode, plus bits taken from
     * openOption. For example, I-O (3) with option 0x103 gives 2, then 2|256 for low nibble 3,
     * then |0x10 for bit 0x100, which is 274.
     */
    private int mapOpen(int openMode, int openOption) {
        int res;
        switch (openMode) {
        case 1: // OpenMode.INPUT
            res = 0;
            break;
        case 2: // OpenMode.OUTPUT
            res = 1;
            break;
        case 3: // OpenMode.I_O
            res = 2;
            break;
        case 6: // OpenMode.EXTEND
            res = 3;
            break;
        default:
            // Open modes other than 1, 2, 3 and 6 are refused before the library is called.
            throw new UnsupportedOperationException();
        }
        // Only the low four bits choose between the 256 and 512 flags; a low nibble of 0 or above
        // 5 adds neither.
        switch (openOption & 0xf) {
        case 3:
        case 5:
            res |= 256;
            break;
        case 1:
        case 2:
        case 4:
            res |= 512;
            break;
        }
        if ((openOption & 0x100) != 0) {
            res |= 0x10;
        }
        if ((openOption & 0x800) != 0) {
            res |= 0x4000;
        }
        return res;
    }

    /**
     * Linear search by equals over the open file's keys; -1 is returned when nothing matches and
     * is passed on as the key number.
     */
    private int findKey(KeyDescription key) {
        for (int i = 0, n = getNumKeys(); i < n; ++i) {
            if (key.equals(getKey(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public synchronized int build(String path, String username, int nKeys, int nRecords, int increment,
            int options, int compressionLevel, int minRecordSize, int maxRecordSize,
            KeyDescription[] key, byte[] record, boolean recoverFile) {
        // Each key's segments are flattened into parallel offset and size arrays of equal length,
        // the form KeyInfo takes.
        KeyInfo[] keys = new KeyInfo[key.length];
        KeyDescription keyDesc;
        int segmentNo;
        int[] offsets, sizes;
        for (int scan = 0; scan < keys.length; ++scan) {
            keyDesc = key[scan];
            segmentNo = keyDesc.segment.length;
            offsets = new int[segmentNo];
            sizes = new int[segmentNo];
            for (int i = 0; i < segmentNo; ++i) {
                offsets[i] = keyDesc.segment[i].offset;
                sizes[i] = keyDesc.segment[i].size;
            }
            keys[scan] = new KeyInfo(key[scan].duplicates, offsets, sizes);
        }
        LogicalAttributes la = new LogicalAttributes(maxRecordSize, minRecordSize, keys, options);
        // nKeys is passed to the physical attributes as given, separately from the number of key
        // descriptions.
        PhysicalAttributes pa = new PhysicalAttributes(nKeys, nRecords, increment);
        return (visionFactory.make(path, pa, la, record) ? 1 : 0);
    }

    @Override
    public synchronized int open(String path, int openMode, int openOption, 
            KeyDescription[] key, int nKeys, int nRecords, int increment, int compressionLevel,
            boolean compress, boolean split) {
        // The library open flags come from mapOpen, which throws before the library is reached if
        // the mode is unsupported.
        fileId = visionFactory.open(path, mapOpen(openMode, openOption));
        if (fileId > 0) {
            filePath = path;
            // Cached here because getNumKeys, getKey and the record-size getters read it without
            // calling the library.
            fileInfo = visionFactory.getFileInfo(fileId);
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int close() {
        return close(false);
    }

    private int close(boolean fromFinalize) {
        // Normal closes go through the shared transaction log; only the finalize path passes none.
        TransactionLog tl = (fromFinalize ? null : visionContext.getTransactionLog());
        int result = (visionFactory.close(fileId, tl) ? 1 : 0);
        // Cleared whatever the library returned, so isOpen reports false even after a failed
        // close.
        fileId = 0;
        return result;
    }

    @Override
    public long read(byte[] record, int recordSize, int keyNo, int lockAction) {
        boolean lockError;
        int res;
        while (true) {
            synchronized(this) {
                // Lock action 0 or below sets F_NO_LOCK to 1, and any positive action sets it to
                // 0.
                config.F_NO_LOCK = ((lockAction > 0) ? 0 : 1);
                res = visionFactory.read(fileId, record, keyNo);
                // Retries only for library error 5 combined with lock action 3; error 5 with any
                // other action is returned at once.
                lockError = (visionFactory.getErrno() == 5 
                        && lockAction == 3);
            }
            if (lockError) {
                try {
                    // The monitor is released while sleeping, so other threads can use this
                    // instance between attempts.
                    Thread.sleep(WAIT_TIMEOUT);
                } catch (InterruptedException ex) {
                    // An interrupt ends the wait and the read reports 0.
                    return 0;
                }
            } else {
                return (res == 0 ? 0 : res);
            }
        }
    }

    @Override
    public long read(byte[] record, int recordSize, KeyDescription key, int lockAction) {
        // The key description is resolved to its index among the open file's keys, then read by
        // number.
        return read(record, recordSize, findKey(key), lockAction);
    }

    @Override
    public long next(byte[] record, int recordSize, int lockAction) {
        boolean lockError;
        int res;
        while (true) {
            synchronized(this) {
                // Same lock-wait loop as keyed read, stepping forward from the current position.
                config.F_NO_LOCK = ((lockAction > 0) ? 0 : 1);
                res = visionFactory.next(fileId, record);
                lockError = (visionFactory.getErrno() == 5 
                        && lockAction == 3);
            }
            if (lockError) {
                try {
                    Thread.sleep(WAIT_TIMEOUT);
                } catch (InterruptedException ex) {
                    return 0;
                }
            } else {
                return (res == 0 ? 0 : res);
            }
        }
    }

    @Override
    public long previous(byte[] record, int recordSize, int lockAction) {
        boolean lockError;
        int res;
        while (true) {
            synchronized(this) {
                // Same lock-wait loop as keyed read, stepping backward.
                config.F_NO_LOCK = ((lockAction > 0) ? 0 : 1);
                res = visionFactory.previous(fileId, record);
                lockError = (visionFactory.getErrno() == 5 
                        && lockAction == 3);
            }
            if (lockError) {
                try {
                    Thread.sleep(WAIT_TIMEOUT);
                } catch (InterruptedException ex) {
                    return 0;
                }
            } else {
                return (res == 0 ? 0 : res);
            }
        }
    }

    @Override
    public synchronized long start(byte[] key, int keyLength, int keyNo, int keySize, int searchCond) {
        boolean res;
        // Condition 0 starts at the lowest key and 1 at the highest; the numbered conditions 5 to
        // 9 each pick a library start mode for the supplied key value.
        switch (searchCond) {
        case 0:
            // A fresh zero-filled buffer of the caller's key length replaces the local reference,
            // so the caller's array is not changed; it uses the same library mode as condition 7.
            key = new byte[key.length];
            res = visionFactory.start(fileId, key, keyNo, keySize, 1);
            break;
        case 1:
            key = new byte[key.length];
            // An all-0xff buffer of the same length, using the same library mode as condition 9.
            Arrays.fill(key, (byte)0xff);
            res = visionFactory.start(fileId, key, keyNo, keySize, 4);
            break;
        case 5:
            res = visionFactory.start(fileId, key, keyNo, keySize, 0);
            break;
        case 6:
            res = visionFactory.start(fileId, key, keyNo, keySize, 2);
            break;
        case 7:
            res = visionFactory.start(fileId, key, keyNo, keySize, 1);
            break;
        case 8:
            res = visionFactory.start(fileId, key, keyNo, keySize, 3);
            break;
        case 9:
            res = visionFactory.start(fileId, key, keyNo, keySize, 4);
            break;
        default:
            // Conditions 2 to 4 and any other value are refused.
            throw new UnsupportedOperationException();
        }
        return (res ? 1 : 0);
    }

    @Override
    public long start(byte[] key, int keyLength, KeyDescription keyDesc, int keySize, int searchCond) {
        return start(key, keyLength, findKey(keyDesc), keySize, searchCond);
    }

    @Override
    public synchronized long write(byte[] record, int currKey, int recordSize, boolean keysWithDuplicates) {
        // Passing the shared log lets rollback undo this write.
        return (visionFactory.write(fileId, record, recordSize, visionContext.getTransactionLog()) ? 1 : 0);
    }

    @Override
    public synchronized long rewrite(byte[] record, int currKey, int recordSize, boolean keysWithDuplicates) {
        return (visionFactory.rewrite(fileId, record, recordSize, visionContext.getTransactionLog()) ? 1 : 0);
    }

    @Override
    public synchronized long delete(byte[] record, int currKey) {
        return (visionFactory.delete(fileId, record, visionContext.getTransactionLog()) ? 1 : 0);
    }

    @Override
    public synchronized int unlock() {
        return (visionFactory.unlock(fileId) ? 1 : 0);
    }

    @Override
    public synchronized int remove(String path) {
        return (visionFactory.remove(path) ? 1 : 0);
    }

    @Override
    public synchronized int rename(String oldName, String newName) {
        return (visionFactory.rename(oldName, newName) ? 1 : 0);
    }

    @Override
    public synchronized void sync(int currKey) {
        visionFactory.sync();
    }

    @Override
    public int begin() {
        TransactionLog tl = visionContext.getTransactionLog();
        synchronized (tl) {
            // Stops the nesting counter at its maximum instead of letting it wrap negative.
            if (tl.nestedIndex == Integer.MAX_VALUE) {
                // too many nested BEGIN
                return 0;
            }
            ++tl.nestedIndex;
            // Only the outermost begin resets the log; nested begins just count.
            if (tl.nestedIndex == 1) {
                tl.init();
            }
            return 1;
        }
    }

    @Override
    public int commit(int forced) {
        TransactionLog tl = visionContext.getTransactionLog();
        synchronized (tl) {
            // A commit without an open transaction, or one that leaves it still nested, returns 1
            // with nothing done.
            if (tl.nestedIndex > 0 && --tl.nestedIndex == 0) {
                boolean success = true;
                // The outermost commit performs the closes deferred during the transaction; one
                // failure makes the result 0, but the remaining closes still run.
                for (int entry : tl.getPostponedCloseList()) {
                    if (!visionFactory.close(entry, null)) {
                        success = false;
                    }
                }
                tl.clear();
                return (success ? 1 : 0);
            } else {
                return 1;
            }
        }
    }

    @Override
    public synchronized int rollback() {
        TransactionLog tl = visionContext.getTransactionLog();
        synchronized (tl) {
            // Only the outermost rollback undoes anything; nested rollbacks just decrement the
            // count.
            if (tl.nestedIndex > 0 && --tl.nestedIndex == 0) {
                TransactionLogEntry tle;
                boolean success = true;
                // undo the logged operations from the last one backwards
                for (tle = tl.getLast(); success && tle != null; tle = tle.getPrev()) {
                    // Entry type 0 is undone by a delete of its saved record, type 1 by rewriting
                    // the saved image and type 2 by writing it back. A null log keeps the undo out
                    // of the log, and the first failure stops the walk.
                    switch (tle.getType()) {
                    case 0:
                        success = visionFactory.delete(
                                tle.getFileId(), tle.getRecord(), null);
                        break;
                    case 1:
                        success = visionFactory.rewrite(
                                tle.getFileId(), tle.getRecord(), tle.getSize(), null);
                        break;
                    case 2:
                        success = visionFactory.write(
                                tle.getFileId(), tle.getRecord(), tle.getSize(), null);
                        break;
                    default:
                    }
                }
                // close all file pending
                for (int entry : tl.getPostponedCloseList()) {
                    // Deferred closes run even after a failed undo, and their results do not
                    // affect the return value.
                    visionFactory.close(entry, null);
                }
                tl.clear();
                return (success ? 1 : 0);
            } else {
                return 1;
            }
        }
    }

    @Override
    public int recover() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCurrentRecord(long currentRecord) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getCurrentRecord() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getNumKeys() {
        return fileInfo.getNumKeys();
    }

    @Override
    public int getMaxRecordSize() {
        return fileInfo.getMaxRecSize();
    }

    @Override
    public int getMinRecordSize() {
        return fileInfo.getMinRecSize();
    }

    @Override
    public KeyDescription getKey(int num) {
        // An index out of range returns null, which includes the -1 from findKey.
        if (num < 0 || num >= fileInfo.getNumKeys()) {
            return null;
        }
        final KeyInfo keyInfo = fileInfo.getKey(num);
        // Copies each segment's offset and size into a new description, so changing the result
        // does not touch the cached file info.
        KeyDescription key = new KeyDescription(keyInfo.getSegments(), keyInfo.isDuplicate());
        for (int i = 0; i < keyInfo.getSegments(); ++i) {
            key.segment[i].offset = keyInfo.getOffset(i);
            key.segment[i].size = keyInfo.getSize(i);
        }
        return key;
    }

    @Override
    public long getNumRecords() {
        // Refreshes the cached file info before reading the total, so the count reflects records
        // added since open.
        fileInfo = visionFactory.getFileInfo(fileId);
        return fileInfo.getTotalRecords();
    }

    @Override
    public byte[] getSequence() {
        return visionFactory.info(fileId, -5, null);
    }
}
