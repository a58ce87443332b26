package mitarex.rtg;

/**
 * Interface for all CtreeLib constants.
 */
public interface CtreeConstant
{
    // ---------------------------------------------------------------------------
    // File open modes
    //
    static public final int Finput = 0x0000; /* open for input     */
    static public final int Foutput = 0x0001; /* open for output    */
    static public final int Fio = 0x0002; /* open for i/o       */
    static public final int Fextend = 0x0003; /* extend to new file */
    /**
     * Fextend equals this mask, so a bit test for Fextend also matches Foutput and Fio. Select the
     * open mode by comparing (mode & Fopen_mask) to one value.
     */
    static public final int Fopen_mask = 0x0003; /* mask to check open mode*/

    static public final int Ftext = 0x0004; /* open in text mode  */
    /**
     * Zero, so binary is the default whenever Ftext is absent. Test for binary as (mode & Ftext)
     * == 0.
     */
    static public final int Fbinary = 0x0000; /* open in binary mode*/

    static public final int Flocal_only = 0x0008; /* open for local only*/
    static public final int Fmulti_lock = 0x0010; /* lock for multiuser */
    static public final int Fmulti_records = 0x0020; /* allow multiple
                                                     locks of same records
                                                     when used with Fmulti_lock */
    static public final int Ftruncate = 0x0040; /* truncate */
    static public final int Fread_lock = 0x0100; /* lock for read      */
    static public final int Fwrite_lock = 0x0200; /* lock for write     */
    static public final int Fbuffered = 0x0400; /* buffered           */
    /**
     * Equals Fread_lock | Fwrite_lock, so lock modes are values within Flock_mask, not independent
     * flags. Compare (mode & Flock_mask) against a single mode instead of testing bits, or a
     * mass-update mode would also match both lock tests.
     */
    static public final int Fmass_update = 0x0600; /* mass updates       */
    /**
     * Covers 0x0100, 0x0200 and 0x0400, so Fbuffered is one of the masked lock modes too.
     */
    static public final int Flock_mask = 0x0700; /* mask to check lock mode*/
    static public final int Fis_device = 0x0800; /* is a device        */
    /**
     * Lies above Flock_mask, so it combines with any lock mode without changing it.
     */
    static public final int Fopt_lock = 0x1000; /* optimistic locking */
    static public final int Fappend = 0x2000; /* append to existing
                                                    data file          */

    static public final int Ftrans = 0x4000; /* transaction processing */
    static public final int Fbulk_addition = 0x8000; /* bulk  addition   */

    // ---------------------------------------------------------------------------
    // CtreeLib API error codes (sorted numerically)
    //
    static public final short E_SYS_ERR = 1;
    static public final short E_PARAM_ERR = 2;
    static public final short E_TOO_MANY_FILES = 3;
    static public final short E_MODE_CLASH = 4;
    static public final short E_REC_LOCKED = 5;
    static public final short E_BROKEN = 6;
    static public final short E_DUPLICATE = 7;
    static public final short E_NOT_FOUND = 8;
    static public final short E_UNDEF_RECORD = 9;
    static public final short E_DISK_FULL = 10;
    static public final short E_FILE_LOCKED = 11;
    static public final short E_REC_CHANGED = 12;
    static public final short E_MISMATCH = 13;
    static public final short E_NO_MEMORY = 14;
    static public final short E_MISSING_FILE = 15;
    static public final short E_PERMISSION = 16;
    static public final short E_NO_SUPPORT = 17;
    static public final short E_NO_LOCKS = 18;
    static public final short E_INTERFACE = 19;
    static public final short E_LICENSE_ERR = 20;
    static public final short E_UNKNOWN_ERR = 21;
    static public final short E_TRANSACTION = 22;

    static public final short W_NO_SUPPORT = 100;
    static public final short W_DUP_OK = 101;

    // ---------------------------------------------------------------------------
    // CtreeJava specific error codes
    //
    static public final short E_JAVA_NOTINIT = 99;
    static public final short E_JAVA_ALREADYINIT = 98;
    static public final short E_JAVA_THRDALREADYUSED = 97;
    static public final short E_JAVA_LIB_NOT_SUPPORTED = 96;

    // ---------------------------------------------------------------------------
    // Search operation codes
    //
    static public final int F_EQUALS = 0x0000; /* find record with equal key */
    static public final int F_NOT_LESS = 0x0001; /* first key >= given key */
    static public final int F_GREATER = 0x0002; /* first key > given key */
    static public final int F_LESS = 0x0003; /* prior key < given key */
    static public final int F_NOT_GREATER = 0x0004; /* last key <= given key */

    // ---------------------------------------------------------------------------
    // Configuration operation codes
    //
    static public final int CONF_OP_INIT = (4);
    static public final int CONF_OP_ADDINST = (5);
    static public final int CONF_OP_ADDLOCINST = (6);
    static public final int CONF_OP_ADDFILE = (7);
    static public final int CONF_OP_SETGLOBAL = (0);
    static public final int CONF_OP_SETINST = (1);
    static public final int CONF_OP_SETLOCINST = (2);
    static public final int CONF_OP_SETFILE = (3);
    static public final int CONF_OP_TERM = (8);

    // ---------------------------------------------------------------------------
    // c-tree version
    //
    static public final int ctVER_MAJOR = 11;
    static public final int ctVER_MINOR = 9;
    static public final int ctVER_MINI = 0;

    static public final int ctVER_REVSN = 508;
    static public final int ctVER_REAL_REVSN = 233375;

    static public final int ctVER_BASE_REVSN = 0;
    static public final int ctVER_BASE_REAL_REVSN = 0;

    // Build dates for this version
    static public final int ctVER_BLDYY = 20;
    static public final int ctVER_BLDMM = 6;
    static public final int ctVER_BLDDD = 23;

    static public final int ctVER_BASE_BLDYY = 20;
    static public final int ctVER_BASE_BLDMM = 6;
    static public final int ctVER_BASE_BLDDD = 23;
}
