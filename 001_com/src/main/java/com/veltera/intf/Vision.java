/*
 * Exposes a native ISAM file library to Java as static native methods plus the int constants those
 * methods take and return. The static initializer loads the "runcbl" native library when the class
 * is first initialized, so every native call below is bound before it can run. Open and lock
 * options are OR-ed into one flags int for i_open, comparison types go to i_start/i_read, and the
 * error constants list the numeric codes. exit() shuts the library down through i_exit at most
 * once.
 */
package com.veltera.intf;

/**
 * I-Sam Interface for VISION
 * 
 */

public class Vision {

	/* Formal parameters for i_make/i_open */
	public static final int Finput = 0x0000;
	/**
	 * The open modes are not single bits: Finput, Foutput, Fio and Fextend are the values 0 to 3
	 * held in the two bits that Fopen_mask selects, so test them with (flags & Fopen_mask) == mode
	 * rather than with a bit test.
	 */
	public static final int Foutput = 0x0001;
	public static final int Fio = 0x0002;

	public static final int Fextend = 0x0003;

	// mask
	public static final int Fopen_mask = 0x0003;

	public static final int Ftext = 0x0004;

	/**
	 * Fbinary is zero, so binary just means the Ftext bit is clear; OR-ing it into the flags
	 * changes nothing.
	 */
	public static final int Fbinary = 0x0000;

	/**
	 * The options from here on are single bits above the open-mode field and combine freely with a
	 * mode, e.g. Foutput | Ftext | Fwrite_lock = 0x0205.
	 */
	public static final int Flocal_only = 0x0008;

	public static final int Fmulti_lock = 0x0010;

	public static final int Fmulti_records = 0x0020;

	public static final int Ftruncate = 0x0040;

	public static final int Fread_lock = 0x0100;

	public static final int Fwrite_lock = 0x0200;

	public static final int Fbuffered = 0x0400;

	// mask
	public static final int Fmass_update = (Fbuffered | Fwrite_lock);

	// mask
	public static final int Flock_mask = (Fread_lock
			| Fwrite_lock | Fbuffered);
	public static final int Fis_device = 0x0800;
	public static final int Fopt_lock = 0x1000;
	public static final int Fappend = 0x2000;
	public static final int Ftrans = 0x4000;

	/* Formal parameters for i_start/i_read */
	public static final int F_EQUALS = 0;
	/**
	 * The comparison types are consecutive values 0 to 4, not flags, so exactly one is passed per
	 * call.
	 */
	public static final int F_NOT_LESS = 1;
	public static final int F_GREATER = 2;
	public static final int F_LESS = 3;
	public static final int F_NOT_GREATER = 4;

	/* ISAM error codes */
	public static final int E_SYS_ERR = 1;// Unrecoverable system error
	public static final int E_PARAM_ERR = 2;// Invalid parameter
	public static final int E_TOO_MANY_FILES = 3;// Too many open files
	public static final int E_MODE_CLASH = 4;// Open mode clash
	public static final int E_REC_LOCKED = 5;// Record locked
	public static final int E_BROKEN = 6;// File is corrupted
	public static final int E_DUPLICATE = 7;// Duplicate key/too many duplicates
	public static final int E_NOT_FOUND = 8;// Key/record not found
	public static final int E_UNDEF_RECORD = 9;// Record number undefined
	public static final int E_DISK_FULL = 10;// Disk full
	public static final int E_FILE_LOCKED = 11;// Cannot lock file
	public static final int E_REC_CHANGED = 12;// Record changed during i_lock
	public static final int E_MISMATCH = 13;// Mismatch
	public static final int E_NO_MEMORY = 14;// Run out of memory
	public static final int E_MISSING_FILE = 15;// Missing file
	public static final int E_PERMISSION = 16;// Permission denied
	public static final int E_NO_SUPPORT = 17;// Requested function not supported
	public static final int E_NO_LOCKS = 18;// No locks available
	public static final int E_INTERFACE = 19;// Incorrect I-Sam interface version
	public static final int E_LICENSE_ERR = 20;// I-Sam Product Not Licensed
	public static final int E_UNKNOWN_ERR = 21;// Unknown Error code
	public static final int E_TRANSACTION = 22;// Transaction error
	/**
	 * The W_ codes start at 100, apart from the error codes 1 to 22.
	 */
	public static final int W_NO_SUPPORT = 100;// Duplicate not supported
	public static final int W_DUP_OK = 101;// Duplicates permitted

	public native static int i_init();

	public native static void i_init_cfg();

	public native static void i_exit();

	public native static int i_make(String base_name, String keydesc,
			String dupl_info, String suffixes, String compKeyInfo, byte[] rec_len);

	public native static int i_open(String name, int flags, String ext);

	public native static int i_close(int handle);

	public native static int i_read(int handle, byte[] rec, int keynum,
			int flags);

	public native static int i_next(int handle, byte[] rec, int keynum);

	public native static int i_previous(int handle, byte[] rec, int keynum);

	public native static int i_start(int handle, byte[] rec, int keynum,
			int type, int keylen, int lock);

	public native static int i_write(int handle, byte[] rec, int recnum,
			int flags);

	public native static int i_rewrite(int handle, byte[] rec, int keynum,
			int flags);

	public native static int i_delete(int handle, byte[] rec, int keynum);

	public native static int i_unlock(int handle);

	public native static int i_info(int handle, int infotype, byte[] info);

	public native static void i_sync(int handle);

	public native static int i_remove(String name);

	public native static int i_rename(String old_name, String new_name);

	public native static int i_version(byte[] identif, byte[] license_type,
			byte[] expiry, int licensee_len, int[] licensee);

	public native static int i_abilities(long mask);

	public native static int i_execute(String command, String tmp_filename);

	public native static int i_copy(String old_name, String new_name);

	// Transactional interface
	public native static int i_begin();

	public native static int i_commit(int handle);

	public native static int i_rollback();

	public native static int i_recover();

	/**
	 * These take no handle or arguments, so they report error state held by the native library,
	 * not the status of a particular file.
	 */
	public native static int f_errno();

	public native static int f_int_errno();

	public native static int f_log_errno();

	// COBOL server variables
	public native static void set_f_no_lock( int val );

	/**
	 * Each setter only hands one value to the native side; nothing is kept in Java.
	 */
	public native static void set_f_maxfiles( int val );

	public native static void set_f_maxlocks( int val );

	public native static void set_f_locks_per_file( int val );

	public native static void set_i_buffers( int val );

	public native static void set_f_trace( int val );

	public native static void set_f_log_file( String val );

	public native static void set_f_logdir( String val );

	public native static void set_f_log_buffer_size( int val );

	public native static void set_f_log_device( int val );

	public native static void set_f_log_encrypt( int val );

	public native static void set_f_logging( int val );

	public native static void set_f_version( int val );

	   /**
	    * Set to true only after loadLibrary returns, and cleared by exit().
	    */
	   private static boolean loaded = false;
		/**
		 * Runs once, at class initialization, which any static call triggers first; if the library
		 * cannot be loaded, the initializer throws and the class cannot be used.
		 */
		static
		{
			System.loadLibrary("runcbl");
		    loaded = true;
		}
		
        public static void exit()
        {
            // Clearing loaded before calling i_exit means a second exit() call does nothing.
            if (loaded) 
            {
                loaded = false;
                Vision.i_exit(); 
            }
        }

}
