package com.veltera.intf;

import com.veltera.rts.Config;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.RuntimeErrorsNumbers;

/**
 * Native bindings to the ctree file library, plus the open-mode bits, find modes and error codes
 * they use.
 */
public class Ctree implements RuntimeErrorsNumbers {
  /* open file modes */
  public static final int Finput       = 0x00;   // input only
  public static final int Foutput      = 0x01;   // output only
  public static final int Fio          = 0x02;   // input and output
  public static final int Fextend      = 0x03;   // extend (open for append)
  /**
   * Masking with 0x03 keeps only the base mode (Finput through Fextend); for example, Fio|Ftrans
   * becomes 0x02.
   */
  public static final int Fopen_mask   = 0x03;   // mask off the advanced open bits
  public static final int Ftext        = 0x04;   // open text (sequential)
  public static final int Fbinary      = 0x00;   // open binary (default)

  /* advanced open bits */
  public static final int Flocal_only  = 0x0008; // do not allow remote opens
  public static final int Fmulti_lock  = 0x0010; // allow multiple lock types
  public static final int Fmulti_records
                                       = 0x0020; // allow multiple records per file
  public static final int Ftruncate    = 0x0040; // truncate existing file on open/create
  /**
   * Locking bits share the 0x0700 mask; Fmass_update (0x0600) sets two bits of that mask, so test
   * it by equality after masking and not with a single-bit test.
   */
  public static final int Fread_lock   = 0x0100; // lock weakly without write holdout
  public static final int Fwrite_lock  = 0x0200; // weak lock, allow local readers
  // mass update
  public static final int Fmass_update = 0x0600;
  public static final int Flock_mask   = 0x0700; // mask off the locking bits
  public static final int Fis_device   = 0x0800; // CTOPEN
  public static final int Fopt_lock    = 0x1000; // CTOPEN
  public static final int Fappend      = 0x2000; // sequential CTOPEN
  public static final int Ftrans       = 0x4000; // transactions at file open
  public static final int Fbulk_addition
                                       = 0x8000; // bulk addition

  /**
   * Find-mode values passed as the find_info argument of ct_start.
   */
  public static final int F_EQUALS     = 0; // the key's record must have an equals key
  public static final int F_NOT_LESS   = 1;  // the greater or equals than key (">=")
  public static final int F_GREATER    = 2;   // the greater than key (">")
  public static final int F_LESS       = 3;   // the less than key ("<")
  public static final int F_NOT_GREATER= 4; // the less or equals than key ("<=")
  
  /**
   * Error codes that get_f_errno returns after a call fails.
   */
  public static final int E_SYS_ERR        = 1;
  public static final int E_PARAM_ERR      = 2;
  public static final int E_TOO_MANY_FILES = 3;
  public static final int E_MODE_CLASH     = 4;
  public static final int E_REC_LOCKED     = 5;
  public static final int E_BROKEN         = 6;
  public static final int E_DUPLICATE      = 7;
  public static final int E_NOT_FOUND      = 8;
  public static final int E_UNDEF_RECORD   = 9;
  public static final int E_DISK_FULL      = 10;
  public static final int E_FILE_LOCKED    = 11;
  public static final int E_REC_CHANGED    = 12;
  public static final int E_MISMATCH       = 13;
  public static final int E_NO_MEMORY      = 14;
  public static final int E_MISSING_FILE   = 15;
  public static final int E_PERMISSION     = 16;
  public static final int E_NO_SUPPORT     = 17;
  public static final int E_NO_LOCKS       = 18;
  public static final int E_INTERFACE      = 19;
  public static final int E_LICENSE_ERR    = 20;
  public static final int E_UNKNOWN_ERR    = 21;
  public static final int E_TRANSACTION    = 22;

  /* Warnings */   // positive numbers from 100
  public  static final int W_NO_SUPPORT     = 100;
  public  static final int W_DUP_OK         = 101;

  /**
   * Set only after the native library has loaded, so exit() does nothing if loading never
   * completed.
   */
  private static boolean loaded;

  static {
    // The bound-server variant loads a different native library and must start its service before
    // any other call is made.
    if(Config.a("veltera.ctree.ace","veltera.ctree.bound_server",false)) {
      System.loadLibrary("ctreedbs");
      // Any result other than 1 aborts class initialisation, so every later use of Ctree fails as
      // well.
      if(ct_initsrv()!=1) {
        throw new VelteraRuntimeException(144," ctree service error: "+get_f_errno()+","+get_f_int_errno());
      }
      // The service started by ct_initsrv is stopped when the JVM shuts down.
      Runtime.getRuntime().addShutdownHook(new Thread("VelteraThread-ACEShutdownHook") {
        public void run() {
          ct_exitsrv();
        }
      });
    } else {
      System.loadLibrary("ctree");
    }
    loaded=true;
  }

  public static native int ct_init();
  public static native void ct_init_cfg();
  public static native void ct_exit();

  /* called to create a data file */
  public static native int ct_make(String name, String comment, String owner, String password, String conversion, byte[] record_buffer);

  /* in add to the return code these advanced bits may be set:
    Flock_mask     (Fwrite_lock, Fread_lock) or
    Fopt_lock
    Fmulti_records
    Flocal_only
*/
  public static native int   ct_open(String name, int len, String index_lengths);
  /**
   * Each call has an int and a long overload taking the same arguments; the caller picks the
   * variant that fits the handle size it works with.
   */
  public static native long  ct_open(String name, int len, String index_lengths, int index);
  public static native int   ct_close(int mode);
  public static native int   ct_close(long mode);
  public static native int   ct_read(int recno, byte[] recbuff, int length, int lock);
  public static native int   ct_read(long recno, byte[] recbuff, int length, int lock);
  public static native int   ct_next(int flags, byte[] recbuff, int length);
  public static native int   ct_next(long flags, byte[] recbuff, int length);
  public static native int   ct_previous(int flags, byte[] recbuff, int length);
  public static native int   ct_previous(long flags, byte[] recbuff, int length);
  public static native int   ct_start(int index, byte[] find_buff, int len, int length, int find_info, int lock);
  public static native int   ct_start(long index, byte[] find_buff, int len, int length, int find_info, int lock);

  public static native int   ct_write(int recno, byte[] recbuff, int length, int offset);
  public static native int ct_write(long recno, byte[] recbuff, int length, int offset);
  public static native int   ct_rewrite(int recno, byte[] recbuff, int length, int offset);
  public static native int ct_rewrite(long recno, byte[] recbuff, int length, int offset);
  public static native int   ct_delete(int recno, byte[] recbuff, int length);
  public static native int ct_delete(long recno, byte[] key_buff, int length);
  public static native int   ct_unlock(int flags);
  public static native int   ct_unlock(long flags);
  public static native int   ct_info(int search_flag, int len, byte[] name_buffer);
  public static native int ct_info(long search_flag, int len, byte[] name_buffer);
  public static native void  ct_sync(int req_id);
  public static native int   ct_remove(String name);
  public static native int   ct_rename(String old_name, String new_name);

  /**
   * The lengths array receives how many bytes were filled into each of the three buffers.
   */
  public static native int   ct_version(byte[] ver_buff, byte[] name_buff, byte[] server_buff, int length, int[] lengths);
  public static native int   ct_abilities(long index);

  public static native int   ct_execute(String sql, String path_name);
  public static native int   ct_copy(String file_path, String table_path); //copy an Integra file to a Relational table

  /* to be used with transactions */
  public static native int   ct_begin();      // start transactions
  public static native int   ct_commit(int tid_commit);
  public static native int   ct_rollback();    // roll back
  public static native int   ct_recover();

  /* if function failed then these vars are filled */
  public static native short get_f_errno();
  public static native long  get_f_int_errno();
  public static native long  get_f_int2_errno();
  public static native short get_f_no_lock();
  public static native String get_f_errmsg();

  public static native void set_f_errno(short value);
  public static native void set_f_int_errno(long value);
  public static native void set_f_int2_errno(long value);
  public static native void set_f_no_lock(short value);
  public static native void set_f_errmsg(String errmsg);

  /* -exit the server */
  public static native int   ct_exitsrv();
  public static native int   ct_initsrv();

    public static native int    ct_attach(int tid_attach);
    public static native int    ct_threadid();
    public static native int    ct_detach();

  public static native int    ct_sqlinfo(int conid, String index_file_name, byte drop_orphans);
  public static native int    ct_sqlinfo(long conid, String index_file_name, byte drop_orphans);

  public static native int    ct_sqllink(String host, String user, String password, String dsn);

  public static native int ct_config(int form, int a, int b, String file_name, String data_file_dir_or_prog, String comment, String format_name, String alt_data_file_extension);
  public static native long ct_config(int form, long a, long b, String cache_file, String data_file_dir_or_prog, String comment, String alt_data_file_extension, String log_file);

  public static native int    ct_init2(int min_lock_slots);
  public static native int  ct_init2(long min_lock_slots);
  public static native void   ct_exit2();

  /**
   * Clears the flag before calling ct_exit, so repeated calls shut the library down only once.
   */
  public static void exit() {
    if(loaded) {
      loaded=false;
      ct_exit();
    }
  }
}
