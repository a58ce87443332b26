/*
 * Defines shared constants: int bit flags that combine with bitwise OR into one file mode value,
 * short error and warning codes, comparison-mode selectors, configuration operation codes and
 * build identification numbers.
 */
package mitarex.rtg;

/**
 * <p>Title: CtreeConstant</p>
 * <p>Description: Constant related to CTReeAccess</p>
 *
 */

public interface CtreeConstant {

	// file open modes (Fmode)
	static final int Finput 			= 0x0000;
	/**
	 * Open modes are the values 0 to 3 in the low two bits, not independent flags, because Fextend
	 * (3) equals Foutput | Fio.
	 */
	static final int Foutput			= 0x0001;
	static final int Fio				= 0x0002;
	static final int Fextend			= 0x0003;

	// file open flags (Fmode)
	static final int Fopen_mask 		= Fio | Fextend;
	/**
	 * Fopen_mask is 0x0003, so mode & Fopen_mask recovers the open mode. Fbinary is 0, so binary
	 * means the Ftext bit is clear and cannot be tested with &.
	 */
	static final int Ftext				= 0x0004;
	static final int Fbinary			= 0x0000;

	static final int Flocal_only		= 0x0008;

	// file lock modes (Fmode)
	static final int Fmulti_lock		= 0x0010;
	static final int Fmulti_records		= 0x0020;
	static final int Ftruncate			= 0x0040;
	static final int Fread_lock		 	= 0x0100;
	static final int Fwrite_lock	 	= 0x0200;
	static final int Fbuffered			= 0x0400;
	/**
	 * 0x0400 | 0x0200 gives 0x0600, the same value as Fbuffered | Fwrite_lock.
	 */
	static final int Fmass_update		= (Fbuffered | 0x0200); // buffered & write lock
	/**
	 * mode & Flock_mask keeps only 0x0100, 0x0200 and 0x0400. The multi-lock, multi-record and
	 * truncate bits fall outside it.
	 */
	static final int Flock_mask			= 0x0700; // read, write and buffered bits

	// more open modes (Fmode)
	static final int Fis_device			= 0x0800;
	static final int Fopt_lock			= 0x1000;
	static final int Fappend			= 0x2000;
	static final int Ftrans				= 0x4000;
	/**
	 * The bits from 0x0800 to 0x8000 each appear once and overlap no earlier flag. 0x8000 is above
	 * the short range, so these flags stay int.
	 */
	static final int Fbulk_addition		= 0x8000;

	// return codes
	static final short E_SYS_ERR 		= 1;
	/**
	 * Error codes run contiguously from 1 to 22 as shorts.
	 */
	static final short E_PARAM_ERR 		= 2;
	static final short E_TOO_MANY_FILES	= 3;
	static final short E_MODE_CLASH 	= 4;
	static final short E_REC_LOCKED 	= 5;
	static final short E_BROKEN 		= 6;
	static final short E_DUPLICATE 		= 7;
	static final short E_NOT_FOUND 		= 8;
	static final short E_UNDEF_RECORD 	= 9;
	static final short E_DISK_FULL 		= 10;
	static final short E_FILE_LOCKED 	= 11;
	static final short E_REC_CHANGED 	= 12;
	static final short E_MISMATCH 		= 13;
	static final short E_NO_MEMORY		= 14;
	static final short E_MISSING_FILE 	= 15;
	static final short E_PERMISSION 	= 16;
	static final short E_NO_SUPPORT		= 17;
	static final short E_NO_LOCKS		= 18;
	static final short E_INTERFACE		= 19;
	static final short E_LICENSE_ERR	= 20;
	static final short E_UNKNOWN_ERR	= 21;
	static final short E_TRANSACTION	= 22;

	/**
	 * Warning codes start at 100, above every error code.
	 */
	static final short W_NO_SUPPORT 	= 100;
	static final short W_DUP_OK 		= 101;

	// JAVA interface error codes
	static final short E_JAVA_NOTINIT 				= 99;
	/**
	 * Java interface codes count down from 99 to 96, between the errors and the warnings.
	 */
	static final short E_JAVA_ALREADYINIT 			= 98;
	static final short E_JAVA_THRDALREADYUSED 		= 97;
	static final short E_JAVA_LIB_NOT_SUPPORTED 	= 96;


//------------------------------------------------------------------------------------------
//--- Defines for comparison mode
//------------------------------------------------------------------------------------------
	static final int	F_EQUALS	= 0;
	/**
	 * Comparison modes are consecutive offsets 0 to 4 from F_EQUALS.
	 */
	static final int	F_NOT_LESS	= (F_EQUALS + 1);
	static final int	F_GREATER	= (F_EQUALS + 2);
	static final int	F_LESS		= (F_EQUALS + 3);
	static final int	F_NOT_GREATER = (F_EQUALS + 4);

	/**
	 * Set operations use 0 to 3, init and add operations use 4 to 7, and term uses 8. They are
	 * declared out of numeric order.
	 */
	static final int CONF_OP_INIT = 4;
	static final int CONF_OP_ADDINST = 5;
	static final int CONF_OP_ADDLOCINST = 6;
	static final int CONF_OP_ADDFILE = 7;
	static final int CONF_OP_SETGLOBAL = 0;
	static final int CONF_OP_SETINST = 1;
	static final int CONF_OP_SETLOCINST = 2;
	static final int CONF_OP_SETFILE = 3;
	static final int CONF_OP_TERM = 8;
	
	static final int	ctRTG_MAJOR	= 3;
	static final int	ctVER_MINOR	= 0;
	static final int	ctVER_MINI	= 2;
	static final int	ctVER_REVSN	= 977;
	static final int	ctVER_REAL_REVSN	= 325515;
	static final int	ctVER_BASE_REVSN	= 0;
	static final int	ctVER_BASE_REAL_REVSN	= 0;
	static final int	ctVER_BLDYY	= 23;
	static final int	ctVER_BLDMM	= 7;
	static final int	ctVER_BLDDD	= 28;
	static final int	ctVER_BASE_BLDYY	= 23;
	static final int	ctVER_BASE_BLDMM	= 7;
	static final int	ctVER_BASE_BLDDD	= 28;
}
