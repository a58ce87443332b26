package mitarex.rtg;

/**
 * Shared constants for the Java interface; codes here must keep the same values the native side
 * and callers compare against, so renumbering any of them changes behaviour silently.
 */
public interface CtreeConstant
{
	/* - OPEN MODES */
	public static final int			Finput	= 0;	/* = O_RDONLY,	0000 */
	public static final int			Foutput	= 1;	/* = O_WRONLY,	0001 */
	public static final int			Fio		= 2;	/* = O_RDWR,	0002 */
	public static final int			Fextend	= 3;
	/**
	 * Fopen_mask picks out the low two bits, so Fextend (3) equals the mask and mode & Fopen_mask
	 * gives 0, 1, 2 or 3 for input, output, read/write or extend.
	 */
	public static final int			Fopen_mask	= 3;
	public static final int			Ftext	= 4;
	/**
	 * Fbinary is zero, so binary is the default whenever Ftext (4) is not set; testing for Fbinary
	 * with & always yields false.
	 */
	public static final int			Fbinary	= 0;

	/* - ADDITIONAL MODE FLAGS */
	public static final int			Flocal_only		= 0x00000008;
	public static final int			Fmulti_lock		= 0x00000010;
	public static final int			Fmulti_records	= 0x00000020;
	public static final int			Ftruncate		= 0x00000040;
	/**
	 * Lock and flag values sit above the open-mode and Ftext bits, so they can be ORed with
	 * Finput, Foutput, Fio or Fextend without overlap.
	 */
	public static final int			Fread_lock		= 0x00000100;
	public static final int			Fwrite_lock		= 0x00000200;
	public static final int			Fbuffered		= 0x00000400;
	/**
	 * Fmass_update (0x600) is Fbuffered | Fwrite_lock, so a test with & on either of those bits is
	 * also true for a mass update.
	 */
	public static final int			Fmass_update	= 0x00000600;
	/**
	 * Flock_mask covers bits 0x100 to 0x400; compare mode & Flock_mask against Fread_lock,
	 * Fwrite_lock, Fbuffered or Fmass_update rather than testing single bits.
	 */
	public static final int			Flock_mask		= 0x00000700;
	public static final int			Fis_device		= 0x00000800;
	public static final int			Fopt_lock		= 0x00001000;

	/* Indicates a record function that re-opens the data file in Foutput mode: */
	public static final int			Fappend			= 0x00002000;

	/* Means the user wishes to participate in an operation where transaction is supported: */
	public static final int			Ftrans			= 0x00004000;
	public static final int			Fbulk_addition	= 0x00008000;

	/* - ERROR CODES */

	public static final short		E_SYS_ERR		= (short) 1;	/* Low-level OS error */
	public static final short		E_PARAM_ERR		= (short) 2;	/* Bad parameter */
	public static final short		E_TOO_MANY_FILES	= (short) 3;	/*
																 * Too many files open,
																 * or dictionary logical
																 * size limit exceed
																 */
	public static final short		E_MODE_CLASH	= (short) 4;	/*
																 * Attempt to open file
																 * contradicts CONFIG values
																 */
	public static final short		E_REC_LOCKED	= (short) 5;	/* Record is already lock <SEE AUTO-LOCK FUNCTIONS> */
	public static final short		E_BROKEN		= (short) 6;	/*
																 * Possible database
																 * corruption.
																 */
	public static final short		E_DUPLICATE		= (short) 7;	/*
																 * Duplicate key value
																 * with non-dup key
																 */
	public static final short		E_NOT_FOUND		= (short) 8;	/* Bad key on record retrieval */
	public static final short		E_UNDEF_RECORD	= (short) 9;	/* No current record */
	public static final short		E_DISK_FULL		= (short) 10;	/* Disk full on write */
	public static final short		E_FILE_LOCKED	= (short) 11;	/*
																 * Exclusive file lock is active, and you are either
																 * not shareable
																 */
	public static final short		E_REC_CHANGED	= (short) 12;	/*
																 * Record modified since last locked
																 * read
																 */
	public static final short		E_MISMATCH		= (short) 13;	/*
																 * Current key contradicts FAM.
																 * Bad value range in key structure
																 */
	public static final short		E_NO_MEMORY		= (short) 14;	/*
																 * Can't allocate record buffer or user stack full.
																 * TOO MANY CONNECTED USERS.
																 */
	public static final short		E_MISSING_FILE	= (short) 15;	/*
																 * Control IsamFiles or Sub0System init failure.
																 * Info file(s) missing, or user license limit is
																 * exceeded
																 */
	public static final short		E_PERMISSION	= (short) 16;	/*
																 * Third party operation is denied on unshared
																 * file.
																 */
	/* File is not opened in shared Mode at the Operating System level */
	public static final short		E_NO_SUPPORT	= (short) 17;	/*
																 * Non-portable feature or capability not
																 * supported.
																 */
	public static final short		E_NO_LOCKS		= (short) 18;	/*
																 * Record lock table overflow.
																 * TOO MANY ACTIVE RECORD LOCKS.
																 */
	public static final short		E_INTERFACE		= (short) 19;	/*
																 * Typically, a BAD or OBSOLETE MITAREX Interface
																 * Module being used, non-matching type or size of
																 * arguments
																 */
	public static final short		E_LICENSE_ERR	= (short) 20;	/* MITAREX features being utilized are */
	/* not authorized by your license */
	public static final short		E_UNKNOWN_ERR	= (short) 21;	/*
																 * Unknown error, problem with a real time
																 * extension, missing ADS or not supported MITAREX
																 * server etc.
																 */
	public static final short		E_TRANSACTION	= (short) 22;	/*
																 * File opened not in transaction mode on
																 * transaction connection
																 */

	/* - WARNING CODES */

	public static final short		W_NO_SUPPORT	= (short) 100;	/*
																 * Feature will be supported in a later MITAREX
																 * release
																 */
	public static final short		W_DUP_OK		= (short) 101;	/*
																 * Duplicate value allowed in key but not first
																 * segment
																 */

	public static final short		E_JAVA_NOTINIT	= (short) 99;	/* Initialization not done yet */
	/**
	 * These codes count down from 99 and must stay below the warning codes that start at 100 and
	 * above the error codes 1 to 22.
	 */
	public static final short		E_JAVA_ALREADYINIT	= (short) 98;	/* Initialization already done this session */
	public static final short		E_JAVA_THRDALREADYUSED	= (short) 97;	/* thread is already used */
	public static final short		E_JAVA_LIB_NOT_SUPPORTED	= (short) 96;	/* Java not supported on this
																 * platform
																 */

	/* - FAMOP CODES */
	public static final int			F_EQUALS		= 0;			/* FAMOP code for equality */
	public static final int			F_NOT_LESS		= 1;			/* FAMOP code for (key value >= p1) */
	public static final int			F_GREATER		= 2;			/* FAMOP code for (key value > p1) */
	public static final int			F_LESS			= 3;			/* FAMOP code for (key value < p1) */
	/**
	 * F_NOT_GREATER equals F_LESS + 1, not a bit combination of F_LESS and F_EQUALS; the five
	 * FAMOP values are distinct ordinals.
	 */
	public static final int			F_NOT_GREATER	= 4;			/*
																 * FAMOP code for (key value <= p1) : F_LESS +
																 * F_EQUALS
																 */

	/* FAMERGE operations: initialization and adding instances or files */

	public static final int		CONF_OP_INIT			= 4;
	/**
	 * Values 4 to 8 follow on from the set operations 0 to 3, so all CONF_OP codes form one range
	 * with no duplicates.
	 */
	public static final int		CONF_OP_ADDINST		= 5;
	public static final int		CONF_OP_ADDLOCINST	= 6;
	public static final int		CONF_OP_ADDFILE		= 7;

	/* FAMERGE set operations */
	public static final int		CONF_OP_SETGLOBAL		= 0;	/* FAMERGE-wide configuration */
	public static final int		CONF_OP_SETINST		= 1;	/* FAMERGE instance configuration */
	public static final int		CONF_OP_SETLOCINST	= 2;	/* FAMERGE local instance configuration */
	public static final int		CONF_OP_SETFILE		= 3;	/* FAMERGE File configuration */

	public static final int		CONF_OP_TERM			= 8;	/* Termination await for disconnect */

	/*
	 * VERSION CONSTANTS for Mitarex Java interface and MITAREX server version
	 */

	public static final int		ctRTG_MAJOR			= 3;

	/**
	 * Minor, mini and revision numbers go with ctRTG_MAJOR to form the interface version;
	 * ctVER_REAL_REVSN is a separate, larger revision counter.
	 */
	public static final int		ctVER_MINOR			= 0;
	public static final int		ctVER_MINI			= 2;
	public static final int		ctVER_REVSN			= 783;
	public static final int		ctVER_REAL_REVSN		= 313622;

	/**
	 * Base revision and build fields describe the version this one derives from; zero base
	 * revisions here sit alongside base build values equal to this build.
	 */
	public static final int		ctVER_BASE_REVSN		= 0;	/* this is the base revision for this version */
	public static final int		ctVER_BASE_REAL_REVSN	= 0;
	public static final int		ctVER_BLDYY			= 23;
	public static final int		ctVER_BLDMM			= 2;
	public static final int		ctVER_BLDDD			= 17;
	public static final int		ctVER_BASE_BLDYY		= 23;
	public static final int		ctVER_BASE_BLDMM		= 2;
	public static final int		ctVER_BASE_BLDDD		= 17;

	/* END MITAREX VERSION CONSTANTS */
}
