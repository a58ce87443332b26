package com.veltera.intf;

/**
 * Native bindings to the disam ISAM library, with its mode flags, key types and error codes.
 */
public class DIsam {
  /* open modes: */
  public static final int ISLOCK       = 0x0100;	/* mode: locked file.               */
  public static final int ISAUTOLOCK   = 0x0200;	/* mode: for automatic locking.     */
  public static final int ISMANULOCK   = 0x0400;	/* mode: lock record by user.       */
  public static final int ISEXCLLOCK   = 0x0800;	/* mode: exclusive lock file.       */
  
  public static final int ISWAIT       = 0x1000;	/* mode: wait if file is locked     */
  /**
   * ISINPUT, ISOUTPUT and ISINOUT fill the low bits and are combined by OR with the lock bits
   * 0x0100 to 0x1000.
   */
  public static final int ISINPUT      = 0x0000;	/* mode: for input only.            */
  public static final int ISOUTPUT     = 0x0001;	/* mode: for output only.           */
  public static final int ISINOUT      = 0x0002;	/* mode: for input and output       */
  public static final int ISTRANS      = 0x0004;	/* mode: for transactions support   */
  public static final int ISNOLOG      = 0x0008;	/* mode: no logging                 */
  public static final int ISVARLEN     = 0x0010;	/* mode: variable length records    */
  public static final int ISFIXLEN     = 0x0000;	/* mode: fixed length records       */
  
  /* mode: isstart(),isread(),etc(mode). */
  public static final int ISFIRST      = 0;	/* first record                     */
  public static final int ISLAST       = 1;	/* last record.                     */
  public static final int ISNEXT       = 2;	/* next record.                     */
  public static final int ISPREV       = 3;	/* previous record.                 */
  public static final int ISCURR       = 4;	/* current record.                  */
  
  /* find bits */
  public static final int ISEQUAL      = 5;	/* equal key.                       */
  public static final int ISGREAT      = 6;	/* next higher key value.           */
  public static final int ISGTEQ       = 7;	/* next equal or higher key value   */
  public static final int ISLESS       = 8;	/* previous lower key value.        */
  public static final int ISLTEQ       = 9;	/* previous equal or lower key      */
  
  /* key descriptor */
  public static final int ISNODUPS     = 0;	/* no duplicates allowed            */
  public static final int ISDUPS       = 1;	/* duplicate keys allowed           */
  /**
   * A key-flag value, kept separate from the ISDUPS bit, for use in KeyDesc.k_flags.
   */
  public static final int COMPRESS     = 14;	/* compress keys (bits)             */
  public static final int CHARTYPE     = 0;	/* type character                   */
  public static final int CHARSIZE     = 1;	/* size character                   */
  public static final int INTTYPE      = 1;	/* type integer (2 bytes)           */
  public static final int INTSIZE      = 2;	/* size integer                     */
  public static final int LONGTYPE     = 2;	/* type long    (4 bytes)           */
  public static final int LONGSIZE     = 4;	/* size long                        */
  public static final int DOUBLETYPE   = 3;	/* type double (8 bytes)            */
  public static final int DOUBLESIZE   = 8;	/* size double                      */
  public static final int FLOATTYPE    = 4;	/* type float (4 bytes)             */
  public static final int FLOATSIZE    = 4;	/* size float                       */
  public static final int MAXTYPE      = 5;	/* max. number of types             */
  /**
   * Combined by OR with a key type, for example CHARTYPE|ISDESC gives 0x80.
   */
  public static final int ISDESC       = 0x80;/* descending (reverse order)       */
  
  /* return codes */
  public static final int EDUPL        = 100;	/* duplicate record.                */
  public static final int ENOTOPEN     = 101;	/* file not open.                   */
  public static final int EBADARG      = 102;	/* illegal argument/parameter       */
  public static final int EBADKEY      = 103;	/* illegal key description          */
  public static final int ETOOMANY     = 104;	/* too many isam files for process  */
  public static final int EBADFILE     = 105;	/* isam file bad format             */
  public static final int ENOTEXCL     = 106;	/* cannot get exclusive lock        */
  public static final int ELOCKED      = 107;	/* record/file locked               */
  public static final int EKEXISTS     = 108;	/* index already exists             */
  public static final int EPRIMKEY     = 109;	/* operation on primary key         */
  public static final int EENDFILE     = 110;	/* beginning/end of file            */
  public static final int ENOREC       = 111;	/* no record with this key          */
  public static final int ENOCURR      = 112;	/* no current record                */
  public static final int EFLOCKED     = 113;	/* file locked                      */
  public static final int EFNAME       = 114;	/* file name too large              */
  public static final int ENOLOK       = 115;	/* no record locks available        */
  public static final int EBADMEM      = 116;	/* bad memory allocation            */
  public static final int EBADCOLL     = 117;	/* bad custom collating sequence    */
  public static final int ELOGREAD     = 118;	/* cannot read log record           */
  public static final int EBADLOG      = 119;	/* bad format logfile               */
  public static final int ELOGOPEN     = 120;	/* cannot open log-file             */
  public static final int ELOGWRIT     = 121;	/* cannot write to log-file         */
  public static final int ENOTRANS     = 122;	/* no transaction active            */
  public static final int ENOSHMEM     = 123;	/* out of shared memory             */
  public static final int ENOBEGIN     = 124;	/* no isbegin() done                */
  public static final int ENONFS       = 125;	/* use non-networked filesys        */
  public static final int EBADROWID    = 126;	/* bad rowid for linked key         */
  public static final int ENOPRIM      = 127;	/* primary key must be unique       */
  public static final int ENOLOG       = 128;	/* logging not permitted            */
  public static final int EUSER        = 129;	/* not used                         */
  public static final int ENODBS       = 130;	/* not used                         */
  public static final int ENOFREE      = 131;	/* not used                         */
  public static final int EROWSIZE     = 132;	/* varlen rec too big for dict      */
  public static final int EAUDIT       = 133;	/* audit already on -- can't recov  */
  public static final int ENOLOCKS     = 134;
  public static final int EEXPIRED     = 135;	/* user library expired (ace)       */
  public static final int ENOCONNECT   = 136;	/* not used                         */
  public static final int ENOCLIENTS   = 137;	/* not used                         */
  public static final int EREPAIR      = 138;
  public static final int EBADIP       = 139;
  public static final int ENOSCHEMA    = 140;
  public static final int EEXSCHEMA    = 141;
  public static final int ENOTAVAIL    = 142;
  public static final int EUNKNOWN     = 199;	/* unknown error                    */

  static {
    // Loaded when the class is first used, so a missing library shows up as soon as this class is
    // first touched.
    System.loadLibrary("disam");
  }  

  /**
   * Entry i describes code 100+i; the last entry is used for any code that the table does not
   * cover.
   */
  static final String[] errMess={
      "illegal duplicate"              /*00*/
      ,"file not open"                 /*01*/
      ,"illegal argument"              /*02*/
      ,"illegal key descriptio"        /*03*/
      ,"out of isam file handles"      /*04*/
      ,"isam file is corrupt"          /*05*/
      ,"can't get exclusive access"    /*06*/
      ,"record is locked"              /*07*/
      ,"index already defined"         /*08*/
      ,"illegal primary key operation" /*09*/
      ,"start or end file reached"     /*10*/
      ,"record not found"              /*11*/
      ,"no current record"             /*12*/
      ,"file is locked"                /*13*/
      ,"file name is too long"         /*14*/
      ,"not used"                      /*15*/
      ,"can't allocate memory"         /*16*/
      ,"not used"                      /*17*/
      ,"error reading log file"        /*18*/
      ,"log file is corrupt"           /*19*/
      ,"unable to open log"            /*20*/
      ,"unable to write log"           /*21*/
      ,"transaction not found"         /*22*/
      ,"out of shared memory"          /*23*/
      ,"no current transaction"        /*24*/
      ,"not used"                      /*25*/
      ,"not used"                      /*26*/
      ,"no primary key"                /*27*/
      ,"logging not allowed"           /*28*/
      ,"too many users"                /*29*/
      ,"not used"                      /*30*/
      ,"not use"                       /*31*/
      ,"varlen record too bi"          /*32*/
      ,"existing audit trail"          /*33*/
      ,"out of room in lock table"     /*34*/
      ,"evaluation library has expired"/*35*/
      ,"no connect with remote server" /*36*/
      ,"number of clients exceeded"    /*37*/
      ,"auto repair in progress"       /*38*/
      ,"invalid ip specified"          /*39*/
      ,"no schema defined"             /*40*/
      ,"schema already defined"        /*41*/
      ,"remote function not available" /*42*/
      ,"Unknown error" /*43*/
  };

  /**
   * For example, 111 gives index 11, "record not found", while 199 gives "Unknown error-199".
   */
  public static String getErrMess(final int err) {
    // codes outside the table fall back to the last entry, "Unknown error"
    return err>=100&&err-100<errMess.length?errMess[err-100]:errMess[errMess.length-1]+"-"+err;
  }

  public static native int isbuild(String filename, int filenameL, KeyDesc keyDesc, int mode);
  public static native int isopen(String filename, int mode);
  public static native int isclose(int isfd);
  public static native int iswrite(int isfd, byte[] record, int mode);
  public static native int iswrcurr(int isfd, byte[] record, int length);
  public static native int isrewrite(int isfd, byte[] record, int mode);
  public static native int isrewcurr(int isfd, byte[] record, int mode);
  public static native int isdelete(int isfd, byte[] key, int length);
  public static native int isdelcurr(int isfd);
  public static native int isrewrec(int isfd, int record_number, byte[] record, int mode);
  public static native int isdelrec(int isfd, int mode);
  public static native int isaddindex(int isfd, KeyDesc keyDesc);
  public static native int isdelindex(int isfd, KeyDesc keyDesc);
  public static native int isindexinfo(int isfd, KeyDesc keyDesc, int isindex);
  public static native int isindexinfo(int isfd, DictInfo dinfo);

  public static native int iserase(String filename);

  public static native int isrename(String oldname, String newname);

  public static native int isunlock(int isfd);
  public static native int islock(int isfd);
  public static native int isrelease(int isfd);

  public static native int isread(int isfd, byte[] record, int length, int mode);
  public static native int isstart(int isfd, KeyDesc keyDesc, int length, byte[] key, int mode, int a_value);
  /**
   * The record number is held natively instead of being returned by each call.
   */
  static public native int isGetRecnum();
  static public native void IsSetRecnum(int recnum);
  public static native int isGetErrno();
}
