package com.veltera.dci;

import com.veltera.so.DynamicCall;

/**
 * Dci is used as an interface on file management.<p>
 * Dci is used as an interface on file management providing a
 * number of specific methods implementing some frequently used functions on
 * files like open, close, read write etc.<br>
 * It is NOT necessary to create an instance to use dci class.<br>
 */
public class Dci
{
	/** The input open mode value */
	public static final int Finput        = 0x0,
	                        /** The output open mode value */
	                        Foutput       = 0x1,
	                        /** The I-O open mode value */
	                        Fio           = 0x2,
	                        /** The Extended open mode value */
	                        Fextend       = 0x3,
	                        /** The mask of open modes */
	                        Fopen_mask    = Fio|Fextend,
	                        /** The Text file */
	                        Ftext         = 0x4,
	                        /** The Binary file */
	                        Fbinary       = 0x0, // Dummy
	                        /** The local lock mask */
	                        Flocal_only   = 0x8,
	                        /** The multi lock mask */
	                        Fmulti_lock   = 0x10,
	                        /** The multi records mask */
	                        Fmulti_records= 0x20,
	                        /** The truncate mask */
	                        Ftruncate     = 0x40,
	                        /** The read lock mask */
	                        Fread_lock    = 0x100,
	                        /** The write lock mask */
	                        Fwrite_lock   = 0x200,
	                        /** The mass updat lock mask */
	                        Fmass_update  = 0x600,
	                        /** The buffered lock mask */
	                        Fbuffered     = 0x400,
	                        /** The file device lock mask */
	                        Fis_device    = 0x800,
	                        /** The optional lock lock mask */
	                        Fopt_lock     = 0x1000,
	                        /** The append mode lock mask */
	                        Fappend       = 0x2000,
	                        /** The transactional mode lock mask */
	                        Ftrans        = 0x4000,
	                        /** The lock mask */
	                        Flock_mask    = Fbuffered|Fread_lock|Fwrite_lock,
	                        /** The EQUALS mask */
	                        F_EQUALS      = 0,
	                        /** The NOT LESS mask */
	                        F_NOT_LESS    = 1,
	                        /** The GREATER mask */
	                        F_GREATER     = 2,
	                        /** The LESS mask */
	                        F_LESS        = 3,
	                        /** The NOT GREATER mask */
	                        F_NOT_GREATER = 4,
	                        /** The code that indicates system error */
	                        E_SYS_ERR          =1,
	                        /** The code that indicates parameter error */
	                        E_PARAM_ERR        =2,
	                        /** The code that indicates too many files are open */
	                        E_TOO_MANY_FILES   =3,
	                        /** The code that indicates mode clash */
	                        E_MODE_CLASH       =4,
	                        /** The code that indicates record locked */
	                        E_REC_LOCKED       =5,
	                        /** The code that indicates file broken */
	                        E_BROKEN           =6,
	                        /** The code that indicates duplicate records */
	                        E_DUPLICATE        =7,
	                        /** The code that indicates record or file not found */
	                        E_NOT_FOUND        =8,
	                        /** The code that indicates record record length is ni valid */
	                        E_UNDEF_RECORD     =9,
	                        /** The code that indicates disk is full */
	                        E_DISK_FULL        =10,
	                        /** The code that indicates file is locked */
	                        E_FILE_LOCKED      =11,
	                        /** The code that indicates record has changed from the moment it was read */
	                        E_REC_CHANGED      =12,
	                        /** The code that indicates mismatch */
	                        E_MISMATCH         =13,
	                        /** The code that indicates no memory */
	                        E_NO_MEMORY        =14,
	                        /** The code that indicates missing file */
	                        E_MISSING_FILE     =15,
	                        /** The code that indicates permission denied */
	                        E_PERMISSION       =16,
	                        /** The code that indicates the operation is not supported */
	                        E_NO_SUPPORT       =17,
	                        /** The code that indicates that no locks can be set */
	                        E_NO_LOCKS         =18,
	                        /** The code that indicates DCI interface error */
	                        E_INTERFACE        =19,
	                        /** The code that indicates a licence error */
	                        E_LICENSE_ERR      =20,
	                        /** The unknown error */
	                        E_UNKNOWN_ERR      =21,
	                        /** The code that indicates a transaction error */
	                        E_TRANSACTION      =22,
	                        
	                        /** The code that indicates not supported operation */
	                        W_NO_SUPPORT       =100,
	                        /** The code that indicates write in a record already existing */
	                        W_DUP_OK           =101;
	
	/**
	 * Set to true once the static initializer has loaded the native library, and cleared by exit()
	 * so i_exit runs at most once per load.
	 */
	private static boolean loaded = false;
	/**
	 * Runs once, the first time the class is used. Any failure to load the library here makes the
	 * class unusable, and every later access throws a class initialization error.
	 */
	static
	{
		// The library must be loaded before any native method below can be called, and before
		// i_init in particular.
		System.loadLibrary("dci");
		// The same library is also registered with DynamicCall under its platform file name. For
		// example, "dci" maps to "libdci.so" on Linux and to "dci.dll" on Windows.
		DynamicCall.open(System.mapLibraryName("dci"));
		// The flag is raised before i_init runs, so exit() still calls i_exit even if the native
		// initialization reports an error. The int that i_init returns is ignored.
		loaded = true;
		i_init();
	}
	/**
	 * Shuts down the native DCI layer if it is still loaded.
	 */
	public static void exit()
	{
		// The guard makes repeated exit() calls harmless. After the first call, later ones do
		// nothing because no code shown here ever sets loaded back to true.
		if (loaded)
		{
			// The flag is cleared before i_exit is called, so exit() is not re-entered even if the
			// native shutdown calls back or throws.
			loaded = false;
			i_exit(); 
		}
	}
	/**
	 * Native initialization of the DCI layer. It is called automatically from the static
	 * initializer, so callers do not need to invoke it.
	 */
	public static native int i_init();
	/**
	 * Native entry point with no arguments or result. Nothing in this class calls it.
	 */
	public static native void i_init_cfg();
	/**
	 * Native shutdown. Callers should go through exit(), which guards against a double shutdown.
	 */
	public static native void i_exit();
	// Connection management
	/** 
	* Connects to a dci slave.
	* @param  server_name		a String containing the server name
	* @return                       the connection number if ok < 0 otherwise
	*/
	public static native int c_connect(String server_name, String notused,String not_used);
	/** 
	* Disconnects from a dci slave.
	* @param  connection                the connection number
	* @return                           0 if disconnect was ok otherwise < 0
	*/
	public static native int c_disconn(int connection);
	// Create, delete, modify files
	/** 
	* Creates an isam file.
	* @param  file_name                 the file name
	* @param  fkey_name                 the main key name
	* @param  fkey_desc                 a byte to hold the mainkey definition
	* @param  file_pars                 not used only compatibility
	* @param  key_count                 number of alternate keys
	* @param  keys_name                 a String to hold alternate keys name(\n delimited seq.)
	* @return                           0 if ok otherwise < 0 type dci.E_*
	*/
	public static native int i_make(String file_name,String fkey_name,String fkey_desc,String file_pars,String key_count,byte keys_name[]);
	/** 
	* Creates an isam file.
	* @param  connection                the dci connection
	* @param  file_name                 the file name
	* @param  fkey_name                 the main key name
	* @param  fkey_desc                 a byte to hold the mainkey definition
	* @param  file_pars                 not used only compatibility
	* @param  key_count                 number of alternate keys
	* @param  keys_name                 a String to hold alternate keys name(\n delimited seq.)
	* @return                           0 if ok otherwise < 0 type dci.E_*
	*/
	public static native int c_make(int connection,String file_name,String fkey_name,String fkey_desc,String file_pars,String key_count,byte keys_name[]);
	// Open, close, read, write
	/** 
	* Opens an isam file.
	* @param  file_name                the file to be opened
	* @param  mode_lock                the model to be used (dci.F_*)
	* @param  xfd                      the mode/keys definition
	* @return                          handle to the file if > 0 otherwise < 0 error
	*/
	public static native int i_open(String file_name,int mode_lock,String xfd);
	/** 
	* Opens an isam file.
	* @param  connection               the connection number
	* @param  file_name                the file to be opened
	* @param  mode_lock                the model to be used (dci.F_*)
	* @param  xfd                      the mode/keys definition
	* @return                          handle to the file if > 0 otherwise < 0 error
	*/
	public static native int c_open(int connection,String file_name,int mode_lock,String xfd);
	/** 
	* Closes an isam file.
	* @param  file_key                file handle
	* @return                         0 if ok otherwise < 0 error
	*/
	public static native int i_close(int file_key);	
	/** 
	* Closes an isam file.
	* @param  connection              the dci connection
	* @param  file_key                file handle
	* @return                         0 if ok otherwise < 0 error
	*/
	public static native int c_close(int connection,int file_key);
	// Read, write, rewrite, delete
	/** 
	* Reads a record from a file.
	* @param  file_key                file handle
	* @param  rec_buff                record buffer
	* @param  rec_size                record size
	* @param  key_mode                key no and mode (mode bits 0xXXXX000YYY)
	*                                 YYY mode
	*                                 F_EQUALS      = 0,
	*		                  F_NOT_LESS    = 1,
	*		                  F_GREATER     = 2,
	*		                  F_LESS        = 3,
	*		                  F_NOT_GREATER = 4;
	* @return                         number of bytes if > 0 = record length
	*                                 0 = end or start of file
	*                                 < 0 -> error condition
	*/
	public static native int i_read(int file_key,byte[] rec_buff,int rec_size,int key_mode);
	
	/** 
	* Reads a record from a file.
	* @param  file_key                file handle
	* @param  rec_buff                record buffer
	* @param  rec_size                record size
	* @return                         number of bytes if > 0 = record length
	*                                 0 = end or start of file
	*                                 < 0 -> error condition
	*/
	public static native int i_next(int file_key,byte[] rec_buff,int rec_size);
	/** 
	* Reads a record from a file.
	* @param  file_key                file handle
	* @param  rec_buff                record buffer
	* @param  rec_size                record size
	* @return                         number of bytes if > 0 = record length
	*                                 0 = end or start of file
	*                                 < 0 -> error condition
	*/
	public static native int i_previous(int file_key,byte[] rec_buff,int rec_size);
	/** 
	* Reads a record from a file.
	* @param  file_key                file handle
	* @param  rec_buff                record buffer
	* @param  rec_size                record size
	* @param  key_mode                key no and mode (mode bits 0xXXXX000YYY)
	*                                 YYY mode
	*                                 F_EQUALS      = 0,
	*		                  F_NOT_LESS    = 1,
	*		                  F_GREATER     = 2,
	*		                  F_LESS        = 3,
	*		                  F_NOT_GREATER = 4;
	* @param   offset                 offset on data
	* @return                         number of bytes if > 0 = record length
	*                                 0 = end or start of file
	*                                 < 0 -> error condition
	*/
	public static native int i_start(int file_key,byte[] rec_buff,int rec_size,int key_mode, int offset, int keyLength);
	/** 
	* Writes record rec_buff into file file_key with read mode lock lmode
	* The record can be optionally locked.
	* @param  file_key                file handle
	* @param  rec_buff                record buffer
	* @param  rec_size                record size
	* @param  lmode                   file handle
	* @return                         0 = OK id> 0 error see dci.E_
	*/
	public static native int  i_write(int file_key,byte[] rec_buff,int rec_size,int lmode);
	/** 
	* Rewrites record rec_buff into file file_key with read mode lock lmode
	* The record can be optionally locked.
	* @param  file_key                file handle
	* @param  rec_buff                record buffer
	* @param  rec_size                record size
	* @param  lmode                   file handle
	* @return                         0 = OK if> 0 error see dci.E_
	*/
	public static native int  i_rewrite(int file_key,byte[] rec_buff,int rec_size,int lmode);
	/** 
	* Deletes  record rec_buff into file file_key
	* @param  file_key                file handle
	* @param  rec_buff                record buffer
	* @param  rec_size                record size
	* @return                         0 = OK id> 0 error see dci.E_
	*/
	public static native int  i_delete(int file_key,byte[] rec_buff,int rec_size);
	// File and record lock management
	/** 
	* Unlocks a file & all its records 
	* @param  file_key                file handle
	* @return                         0 = OK if> 0 error see dci.E_
	*/
	public static native int  i_unlock(int file_key);
	// info key file
	/** 
	* Info on a file.
	* @param  file_key                file handle
	* @param  _flags                  info to be retrieved 
	* @param  xfd                     a buffer to hold xfd info
	* @return                         0 = OK id> 0 error see dci.E_
	*/
	public static native int  i_info(int file_key,int _flags,byte[] xfd);
	// Misc
	/**
	 * Flushes data to disk.
	 * @param  file_key                file handle
	 */
	public static native void i_sync(int file_key);
	/**
	 * Removes a file.<br>
	 * Deletes file data (if it exists) related to file_name the name could be
 	 * specify with no extensions accepted extensions are defined in the config file.
	 * @param  file_name                the file name to be removed
	 * @return                          0 = OK id> 0 error see dci.E_
	 */
	public static native int i_remove(String file_name);
	/**
	 * Removes a file.<br>
	 * Deletes file data (if it exists) related to file_name the name could be
 	 * specify with no extensions accepted extensions are defined in the config file.
	 * @param  file_name               the file name to be removed
	 * @return                         0 = OK id> 0 error see dci.E_
	 */
	public static native int c_remove(int connection,String file_name);
	/**
	 * Renames a file.<br>
	 * Renames file old_name into file new_name
	 * @param  old_name               the old file name 
	 * @param  new_name               the new file name 
	 * @return                        0 = OK id> 0 error see dci.E_
	 */
	public static native int i_rename(String old_name,String new_name);
	/**
	 * Gets Dci version.
	 * @param company                  buffer to retrieve company name
	 * @param copyright_date           buffer to retrieve copyright date 
	 * @param product                  buffer to retrieve package_name
	 * @param  size                    sizes of (company, copyright_date,product)
	 * @param  version                 dci version numbers 
	 *                                 version[0]=Major version 
	 *                                 version[1]=Minor version 
	 *                                 version[2]=Revision version 
	 *                                 version[3]=API version 
	 *                                 version[4]=PAD byte 
	 * @return                         0 = OK id> 0 error see dci.E_
	 */
	public static native int i_version(byte[] company,byte[] copyright_date,byte[] product,int size,int[] version);
	/**
	 * Gets Dci abilities (functionalities).<br>
	 * @param  abilities               dci abilities
	 * @return                         0 = OK id> 0 error see dci.E_
	 */
	public static native int i_abilities(long abilities);
	/**
	 * Executes a system program.<br> 
	 * @param  command                 file name to be run 
	 * @param  flags                   flags can take the following values (flags can be OR'ed)
	 *                                 bit 1 0=Foreground 1=Background
	 * @return                         0 = OK id> 0 error see dci.E_
	 */
	public static native int i_execute(String command,String flags);
	/**
	 * Executes a system program.<br> 
	 * @param  connection              dci connection
	 * @param  command                 file name to be run 
	 * @param  flags                   flags can take the following values (flags can be OR'ed)
	 *                                 bit 1 0=Foreground 1=Background
	 * @return                         0 = OK id> 0 error see dci.E_
	 */
	public static native int c_execute(int connection,String command,String flags);
	/**
	 * Copies data between sources.<br> 
	 * @param  src                     data source from 
	 * @param  dest                    data source to 
	 * @return                         0 = OK id> 0 error see dci.E_
	 */
	public static native int i_copy(String src,String dest);
	/**
	 * Begins a transaction.<br>
	 * @return                         0 = OK id> 0 error see dci.E_
	 */
	public static native int i_begin();
	/**
	 * Begins a transaction.<br>
	 * @param  connection                dci connection
	 * @return                           0 = OK id> 0 error see dci.E_
	 */
	public static native int c_begin(int connection);
	/**
	 * Commits a transaction.<br>
	 * @param  file_key                file handle
	 * @return                         0 = OK id> 0 error see dci.E_
	 */
	public static native int i_commit(int file_key);
	/**
	 * Commits a transaction.<br>
	 * @param  connection              dci connection
	 * @param  file_key                file handle
	 * @return                         0 = OK id> 0 error see dci.E_
	 */
	public static native int c_commit(int connection,int file_key);
	/**
	 * Rollbacks a transaction.<br>
	 * @return                         0 = OK id> 0 error see dci.E_
	 */
	public static native int i_rollback();
	/**
	 * Rollbacks a transaction.<br>
	 * @param  connection              dci connection
	 * @return                         0 = OK id> 0 error see dci.E_
	 */
	public static native int c_rollback(int connection);
	/**
	 * Recovers a broken file.<br>
	 * @return 0=ok otherwise < 0
	 */
	public static native int i_recover();
	/**
	 * Returns the current file related error. 
	 * @return  error
	 */
	public static native int f_errno();	
	/**
	 * Returns the current dci error.
	 * @return error
	 */
	public static native int f_int_errno();
	/** 
	* Returns the current error message.
	* @return error message
	*/
	public static native String f_errmsg();
	/**
	 * Sets f_no_lock runtime variable.
	 * @param flag                       f_no_lock value
	 * 
	 */
	public static native void set_f_no_lock(int flag);
	
	/**
	* Retrieves an env information for a file.
	* @param  name                     the env name
	* @param  value                    the env value
	* @return                          the length of the information > 0 if ok otherwise < 0
	*/
	public static native int dci__getenv(int file_key,byte[] name,byte[] value);
	/**
	* Sets an env information for a file.
	* @param  name                     the env name
	* @param  value                    the env value
	* @return                          0 if ok otherwise < 0
	*/
	public static native int dci__setenv(int file_key,byte[] name,byte[] value);
	/**
	* Retrieves the name of the table associated to a file.
	* @param  name                     the table name
	* @return                          the length of the information if ok otherwise < 0
	*/
	public static native int dci__get_table_name(int file_key,byte[] name);
	/**
	* Retrieves a disconnect information.
	* @param  file_key                 a file key
	* @param  info                     the returned information
	* @return                          the length of the information > 0 if ok otherwise < 0
	*/
	public static native int dci__disconnect(int file_key,byte[] info);
	/**
	* Sets the cache for the table connect to a file. 
	* @param  owner                    owner name
	* @param  tblname                  table name
	* @param  value                    cache value
	* @return                          0 if ok otherwise < 0
	*/
	public static native int dci__set_table_cache(int file_key,byte[] owner,byte[] tblname,byte[] value);

	/**
	* Retrieves the last BLOB related SQL error. 
	* @param  connection
	* @param  remote_buf_size
	* @param  remote_errcode
	* @return                          0 if ok otherwise < 0
	*/
	public static native int  dci__blob_error(int connection,short[] remote_buf_size,short[] remote_errcode);
	
	/**
	* Read the content of a BLOB column from file associated with file_key.
	* @param  file_key                 the file_key the BLOB buffer to retrieved
	* @param  buffer                   the buffer to be retrieved
	* @return                          length >= 0 if ok otherwise < 0
	*/
	public static native int  dci__blob_get(int file_key, byte[] buffer,byte[] length,byte[] xfile);
	/**
	* Store a BLOB record (typically a CLOB) from file buffer and length.
	* @param  file_key                 the file_key the BLOB buffer to retrieved
	* @param  buffer                   the buffer to be retrieved
	* @return                          length >= 0 if ok otherwise < 0
	*/
	public static native int  dci__blob_put(int file_key,byte[] buffer,byte[] length);

	/**
	* Retrieves the serial value (used for dialect like postgres to autoincrement tables)
	* @param  file_key                 the file_key
	* @param  serial                   the serial value retrieved
	* @return                          length >= 0 if ok otherwise < 0
	*/
	public static native int  dci__get_table_serial_value(int file_key,int[] serial);

	/**
	* Free extended file descriptor. 
	* When the connection is closed all *bsm fields contains invalid data
	* @param  file_key
	* @return                          0 if ok otherwise < 0
	*/
	public static native int  dci__free_xfd(int file_key);

	/**
	* Sets a constraint clause 
	* @param  file_key
	* @return                          0 if ok otherwise < 0
	*/
	public static native int dci__set_where_constraint(int file_key,byte[] constraint);

}
