package mitarex.rtg;

/**
 * Flag values are bit masks meant to be combined with bitwise OR. They all fit in the low 16 bits,
 * so Fbulk_addition at 0x8000 stays positive as an int but would turn negative if narrowed to a
 * short.
 */
public interface CtreeConstant
{
    /* define read access on file open or create */
    public final static int     Finput = 0x0000;
    /* define write access on open or create */
    public final static int     Foutput = 0x0001;
    /* define update mode on open or create */
    public final static int     Fio = 0x0002;
    /* extend file if necessary on open */
    public final static int     Fextend = (0x0001|0x0002);
    /**
     * Fextend has the same value as Fopen_mask, so a masked mode of 0x0003 cannot be told apart as
     * extend or as output plus update. Finput is zero, so read access is simply the absence of
     * both bits.
     */
    public final static int     Fopen_mask = (0x0001|0x0002);
    /* set if the associated file is a text file (not binary file) when creating or opening a file */
    public final static int     Ftext = 0x0004;
    /**
     * Fbinary is zero, so binary is the default whenever Ftext is not set. Testing (mode &
     * Fbinary) always gives 0, so test for the Ftext bit instead.
     */
    public final static int     Fbinary = 0x0000;

    /* set if the associated file is not to be shared by local and remote clients when creating or opening a file */
    public final static int     Flocal_only = 0x0008;
    /* set if multiple client locking is allowed */
    public final static int     Fmulti_lock = 0x0010;
    /* set if multiple non-indexed files are allowed when creating or opening a file */
    public final static int     Fmulti_records = 0x0020;
    /* truncate file on open - requires write permission */
    public final static int     Ftruncate = 0x0040;
    /* allow read access, but not write, to new file calls when opening a file */
    public final static int     Fread_lock = 0x0100;
    /* allow write access, but not read, to new file calls when opening a file */
    public final static int     Fwrite_lock = 0x0200;
    /* request a buffered stream when opening a file */
    public final static int     Fbuffered = 0x0400;
    /**
     * Fmass_update is not a bit of its own but Fbuffered plus Fwrite_lock. A check for it must
     * compare the full masked value, not just test for any nonzero result.
     */
    public final static int     Fmass_update= (0x0400|0x0200);
    /**
     * Flock_mask covers the read lock, write lock and buffered bits, so Fmass_update always lies
     * inside it. Clear with this mask before setting a new lock mode.
     */
    public final static int     Flock_mask= (0x0400|0x0100|0x0200);
    /* allow access for special access files when opening a file */
    public final static int     Fis_device = 0x0800;
    /* enable optimistic locking when opening a file */
    public final static int     Fopt_lock = 0x1000;
    /**
     * Fappend sits on its own bit and lies outside both masks above.
     */
    public final static int     Fappend = 0x2000;
	/** indicate intent to perform transaction processing with the given file when 
	 * opening an existing file */
	public final static int Ftrans = 0x4000;
	/** open source for adding to bulk load */
	public final static int Fbulk_addition = 0x8000;

	//************************************* Error Codes **************************************
	/** invalid system parameter/disk error, file too large, etc. */
	public final static short E_SYS_ERR = 1;
	/**invalid parameters (nonexistent file name, invalid file number, etc. */    
	public final static short E_PARAM_ERR = 2;
	/** concurrent limit exceeded */
	public final static short E_TOO_MANY_FILES = 3;
	/** drive already open different mode, file is in use. */
	public final static short E_MODE_CLASH = 4;
	/** record is locked */
	public final static short E_REC_LOCKED = 5;
	/** file is broken */
	public final static short E_BROKEN = 6;
	/** duplicate key found */
	public final static short E_DUPLICATE = 7;
	/** record not found */
	public final static short E_NOT_FOUND = 8;
	/** record to delete or update is undefined */
	public final static short E_UNDEF_RECORD = 9;
	/** disk full */
	public final static short E_DISK_FULL = 10;
	/** file is locked */
	public final static short E_FILE_LOCKED = 11;
	/** record changed by another user */
	public final static short E_REC_CHANGED = 12;
	/** invalid file/table format */
	public final static short E_MISMATCH = 13;
	/**Memory error - Unable to allocate enough memory to perform operation. */
	public final static short E_NO_MEMORY = 14;
	/** file not found  */
	public final static short E_MISSING_FILE = 15;
	/** Access denied */
	public final static short E_PERMISSION = 16;
	/** Function not supported by this version of ctree or ctdb */
	public final static short E_NO_SUPPORT = 17;
	/** All available locks are in use */
	public final static short E_NO_LOCKS = 18;
	/** Unexpected interface error. */
	public final static short E_INTERFACE = 19;
	/** License Error. */
	public final static short E_LICENSE_ERR = 20;
	/** Unknown Error. */
	public final static short E_UNKNOWN_ERR = 21;
	/** Transaction Error. */
	public final static short E_TRANSACTION = 22;
	
	/** error codes that are actually warnings */
	/** Return value when a function is requested that is not supported by this 
	 * version of ctree or ctdb */ 
	public final static short W_NO_SUPPORT = 100;
	/** duplicate key - allowed */
	public final static short W_DUP_OK = 101;
	
	/** error code if a function is encountered that relies on the java interface being initialized before being called */
	public final static short E_JAVA_NOTINIT = 99;
	/** error code encountered if an attempt to call the system "init" function is called after the java api is already initialized */ 
	public final static short E_JAVA_ALREADYINIT = 98;
	/** error code returned if attempting to use a system thread to initailize or initailize after use. */
	public final static short E_JAVA_THRDALREADYUSED = 97;
	/** error code encountered inticating that the java strings
	 * could not be supported in this enviornment. */
	public final static short E_JAVA_LIB_NOT_SUPPORTED = 96;

	/**
	 * These comparison modes are plain enumerated values from 0 to 4, not bits. F_EQUALS is zero,
	 * so they must never be OR'd together.
	 */
	public final static int F_EQUALS = 0;
	public final static int F_NOT_LESS = 1;
	public final static int F_GREATER = 2;
	public final static int F_LESS = 3;
	public final static int F_NOT_GREATER = 4;
	// use for config file operations
	public final static int CONF_OP_INIT = 4;
	/**
	 * The add operations equal the matching set operation plus 4, for example CONF_OP_SETINST 1
	 * and CONF_OP_ADDINST 5. CONF_OP_INIT at 4 and CONF_OP_TERM at 8 break this pattern, so
	 * renumbering either group breaks the pairing.
	 */
	public final static int CONF_OP_ADDINST = 5;
	public final static int CONF_OP_ADDLOCINST = 6;
	public final static int CONF_OP_ADDFILE = 7;
	public final static int CONF_OP_SETGLOBAL = 0;
	public final static int CONF_OP_SETINST = 1;
	public final static int CONF_OP_SETLOCINST = 2;
	public final static int CONF_OP_SETFILE = 3;
	public final static int CONF_OP_TERM = 8;
	
	/**
	 * used to track versioning. */
	public final static int ctRTG_MAJOR = 3;
	/**
	 * The minor, mini and revision parts are separate ints and are not packed into one number.
	 */
	public final static int ctVER_MINOR = 0;
	public final static int ctVER_MINI = 2;
	public final static int ctVER_REVSN = 454;
	public final static int ctVER_REAL_REVSN = 289203;
	public final static int ctVER_BASE_REVSN = 453;
	public final static int ctVER_BASE_REAL_REVSN = 289202;
	
	/** date of last major build. YYMMDD format */
	public final static int ctVER_BLDYY = 22;
	/**
	 * Month and day are plain ints with no leading zero. A YYMMDD value must be built
	 * arithmetically, for example 1*10000 + 2*100 + 3 = 10203, and not by joining strings.
	 */
	public final static int ctVER_BLDMM = 6;
	public final static int ctVER_BLDDD = 22;
	
	/** date of last published build. YYMMDD format */
	public final static int ctVER_BASE_BLDYY = 22;
	/**
	 * Same layout as the major build date fields above.
	 */
	public final static int ctVER_BASE_BLDMM = 5;
	public final static int ctVER_BASE_BLDDD = 5;
	
}
