package mitarex.rtg;

/**
 * Constants for the runtime interface. Fields of an interface are implicitly public static final,
 * so any implementing class sees them unqualified.
 */
public interface CtreeConstant
{
  /**
   * The low two bits select the access mode and are read together through Fopen_mask, so only one
   * of these four values applies at a time. Finput and Fbinary are both zero, so omitting them
   * gives read-only binary.
   */
  static final int Finput          = 0x00000000; /* open for read */
  static final int Foutput         = 0x00000001; /* open for write */
  static final int Fio             = 0x00000002; /* open for read/write */
  static final int Fextend         = 0x00000003; /* open for read/write allow extend record length */
  static final int Fopen_mask      = 0x00000003; /* mask for above */
  static final int Ftext           = 0x00000004; /* open data file as text */
  static final int Fbinary         = 0x00000000; /* open data file as binary */
  static final int Flocal_only     = 0x00000008; /* runtime open, don't look in data dictionary */
  static final int Fmulti_lock     = 0x00000010; /* Lock file records for exclusive access, multi-user files only. */
  static final int Fmulti_records  = 0x00000020; /* Allow locks on multiple records per user of multi-user data files. */
  static final int Ftruncate       = 0x00000040; /* Truncate file to 0 length if it exists, ignored and must exist if Fextend is on */
  static final int Fread_lock      = 0x00000100; /* Check file lock before reading and wait for release.  If file is locked at open, notify of locking state and wait if requested. */
  static final int Fwrite_lock     = 0x00000200; /* Check file lock before writing and wait for release.  If file is locked at open, notify of locking state and wait if requested. */
  static final int Fbuffered       = 0x00000400; /* Informs the CTree server of how you will access the data file.  Multi-user files only. */
  /**
   * Fmass_update sets both lock bits (0x200 | 0x400) and falls inside Flock_mask, so testing it
   * needs the masked value to equal 0x600, not just a nonzero AND.
   */
  static final int Fmass_update    = 0x00000600; /* must be one interface to this file */
  /**
   * Flock_mask covers 0x100 through 0x400, including Fbuffered, so it takes the read, write and
   * buffered bits together.
   */
  static final int Flock_mask      = 0x00000700; /* mask for read/write lock options */
  static final int Fis_device      = 0x00000800; /* opening a device */
  static final int Fopt_lock       = 0x00001000; /* record should be transaction optimistically locked */
  static final int Fappend         = 0x00002000; /* append records */
  static final int Ftrans          = 0x00004000; /* attach trans to isamfile io structure */
  static final int Fbulk_addition  = 0x00008000; /* file opened for bulk additions */

  /**
   * Status codes below 100 are errors, while 100 and up are warnings. The E_JAVA_ codes count down
   * from 99 so they stay below the warning range.
   */
  static final short E_SYS_ERR         = 1;
  static final short E_PARAM_ERR       = 2; 
  static final short E_TOO_MANY_FILES  = 3; 
  static final short E_MODE_CLASH      = 4; 
  static final short E_REC_LOCKED      = 5; 
  static final short E_BROKEN          = 6;
  static final short E_DUPLICATE       = 7;
  static final short E_NOT_FOUND       = 8;
  static final short E_UNDEF_RECORD    = 9;
  static final short E_DISK_FULL       = 10;
  static final short E_FILE_LOCKED     = 11;
  static final short E_REC_CHANGED     = 12;
  static final short E_MISMATCH        = 13;
  static final short E_NO_MEMORY       = 14;
  static final short E_MISSING_FILE    = 15;
  static final short E_PERMISSION      = 16;
  static final short E_NO_SUPPORT      = 17;
  static final short E_NO_LOCKS        = 18;
  static final short E_INTERFACE       = 19;
  static final short E_LICENSE_ERR     = 20;
  static final short E_UNKNOWN_ERR     = 21;
  static final short E_TRANSACTION        = 22;
  static final short W_NO_SUPPORT      = 100;
  static final short W_DUP_OK          = 101;
  static final short E_JAVA_NOTINIT            = 99;
  static final short E_JAVA_ALREADYINIT        = 98;
  static final short E_JAVA_THRDALREADYUSED    = 97;
  static final short E_JAVA_LIB_NOT_SUPPORTED  = 96;

  /**
   * Search modes, each a whole value rather than a bit, so they cannot be combined.
   */
  static final int F_EQUALS        = 0;  /* requests exact match on argument */
  static final int F_NOT_LESS      = 1;  /* requests same or next highest recor */
  static final int F_GREATER       = 2;  /* requests next highest record (greater only) */
  static final int F_LESS          = 3;  /* requests next lowest record (less only) */
  static final int F_NOT_GREATER   = 4;  /* requests same or next lowest record */


  /**
   * The numbering is not in call order: the set operations take 0 to 3, the add operations and
   * init take 4 to 7, and term is 8.
   */
  static final int CONF_OP_INIT        = 4; 
  static final int CONF_OP_ADDINST     = 5; 
  static final int CONF_OP_ADDLOCINST  = 6; 
  static final int CONF_OP_ADDFILE     = 7; 
  static final int CONF_OP_SETGLOBAL   = 0; 
  static final int CONF_OP_SETINST     = 1; 
  static final int CONF_OP_SETLOCINST  = 2; 
  static final int CONF_OP_SETFILE     = 3;  
  static final int CONF_OP_TERM        = 8; 

  static final int ctRTG_MAJOR              = 3;
  static final int ctVER_MINOR              = 0;
  static final int ctVER_MINI               = 0;
  static final int ctVER_REVSN              = 411;
  static final int ctVER_REAL_REVSN         = 267585;
  static final int ctVER_BASE_REVSN         = 0;
  static final int ctVER_BASE_REAL_REVSN    = 0;
  
  /**
   * The build date is split into two-digit year, month and day fields.
   */
  static final int ctVER_BLDYY              = 21;
  static final int ctVER_BLDMM              = 7;
  static final int ctVER_BLDDD              = 14;
  
  static final int ctVER_BASE_BLDYY         = 21;
  static final int ctVER_BASE_BLDMM         = 7;
  static final int ctVER_BASE_BLDDD         = 14;

}
