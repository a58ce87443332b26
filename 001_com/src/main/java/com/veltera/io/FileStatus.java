package com.veltera.io;

import com.veltera.rts.RuntimeErrorsNumbers;

/**
 * Interface of the component to map exceptions to file status codes.
 *
 */
public interface FileStatus extends RuntimeErrorsNumbers {
    /** Unknown file operation */
    public static final int OP_UNKNOWN = 0x0000;
    /** OPEN file operation */
    public static final int OP_OPEN = 0x0001;
    /** CLOSE file operation */
    public static final int OP_CLOSE = 0x0002;
    /** WRITE file operation */
    public static final int OP_WRITE = 0x0003;
    /** REWRITE file operation */
    public static final int OP_REWRITE = 0x0004;
    /** DELETE file operation */
    public static final int OP_DELETE = 0x0005;
    /** READ NEXT file operation */
    public static final int OP_READ_NEXT = 0x0006;
    /** READ PREV file operation */
    public static final int OP_READ_PREV = 0x0007;
    /** READ (by key) file operation */
    public static final int OP_READ_KEY = 0x0008;
    /** START file operation */
    public static final int OP_START = 0x0009;
    /** UNLOCK file operation */
    public static final int OP_UNLOCK = 0x000a;
    /** DELETE FILE file operation */
    public static final int OP_DELETE_FILE = 0x000b;
    /** BEGIN file operation */
    public static final int OP_BEGIN = 0x000c;
    /** COMMIT file operation */
    public static final int OP_COMMIT = 0x000d;
    /** ROLLBACK file operation */
    public static final int OP_ROLLBACK = 0x000e;
    /** RECOVER (from transaction log) file operation */
    public static final int OP_RECOVER = 0x000f;
    /** Mask for READ NEXT/READ PREV/READ (by key) WITH LOCK */
    public static final int OP_LOCK_BIT = 0x100;
    /** READ (by key) WITH LOCK */
    public static final int OP_READ_KEYLK = OP_READ_KEY | OP_LOCK_BIT;
    /** READ NEXT WITH LOCK */
    public static final int OP_READ_NEXTLK = OP_READ_NEXT | OP_LOCK_BIT;
    /** READ PREV WITH LOCK */
    public static final int OP_READ_PREVLK = OP_READ_PREV | OP_LOCK_BIT;

    /**
     * Covers bits 16 to 30. The sign bit is clear, and it does not overlap the OP_xxx values,
     * which all stay below 0x200.
     */
    public static final int ENCODED = 0x7FFF0000;

    /**
     * Maps a given internal status, eventually specifying an extended code
     * and/or a status message.
     *
     * @param status    basic file error code.
     * @param extStatus null or extended status (the meaning depends on
     *                  specific dynamic file library).
     * @param stream    destination data stream.
     * @param operation file operation in progress based on one of the
     *                  OP_xxx constant values of this interface.
     * @return          the status code defined by operation parameter.
     */
    public int map(int status, String extStatus, DataStream stream,
            int operation);

    /**
     * Maps an exception to the status code.
     * @param t         exception to be mapped.
     * @param stream    destination data stream.
     * @param operation file operation in progress based on one of the
     *                  OP_xxx constant values of this interface.
     * @return          the status code defined by operation parameter.
     */
    public int map(Exception t, DataStream stream, int operation);
}
