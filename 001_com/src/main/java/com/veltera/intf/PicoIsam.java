package com.veltera.intf;

/**
 * Native bindings to the picoisam library, which shares the DIsam mode and key constants while
 * using its own error codes.
 */
public class PicoIsam {
  /* open modes: */
  public static final int ISLOCK       = 0x0100;	/* mode: locked file.               */
  public static final int ISAUTOLOCK   = 0x0200;	/* mode: for automatic locking.     */
  public static final int ISMANULOCK   = 0x0400;	/* mode: lock record by user.       */
  public static final int ISEXCLLOCK   = 0x0800;	/* mode: exclusive lock file.       */
  public static final int ISWAIT       = 0x1000;	/* mode: wait if file is locked     */
  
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
  /**
   * Codes 125 to 133 differ from DIsam, so a numeric code must be read against the library that
   * produced it.
   */
  public static final int EBADMEM      = 116;	/* bad memory allocation            */
  public static final int EBADCOLL     = 117;	/* bad custom collating sequence    */
  public static final int ELOGREAD     = 118;	/* cannot read log record           */
  public static final int EBADLOG      = 119;	/* bad format logfile               */
  public static final int ELOGOPEN     = 120;	/* cannot open log-file             */
  public static final int ELOGWRIT     = 121;	/* cannot write to log-file         */
  public static final int ENOTRANS     = 122;	/* no transaction active            */
  public static final int ENOBEGIN     = 124;	/* no isbegin() done                */
  public static final int EBADOPENMODE = 125;  /* incompatible open mode           */
  public static final int ENOTSUPP     = 126;  /* feature not supported            */
  public static final int EDISKFULL    = 127;  /* disk full                        */
  public static final int ERECCHANGED  = 128;  /* record changed                   */
  public static final int ENOLOCKS     = 129;  /* no more locks available          */
  public static final int EMISSINGFILE = 130;
  public static final int EPERMISSION  = 131;
  public static final int EFILEEXISTS  = 132;
  public static final int ESYSTEM      = 133;
  /**
   * The connection errors 150 to 153 sit at errMess indexes 50 to 53, after a run of "Unknown
   * error" entries that fills the gap.
   */
  public static final int ETOOMANYCONNS= 150;
  public static final int EMALFORMEDURL= 151;
  public static final int EIIOPCONNECT = 152;
  public static final int EIIOPNOPERM  = 153;
  /**
   * Indexes errMess at position 34, which is the fallback message used by getErrMess.
   */
  public static final int EUNKNOWN     = 134;	/* unknown error                    */

  static {
    System.loadLibrary("picoisam");
    
  }
  
  /**
   * Entry i describes code 100+i; empty strings mark codes that have no message.
   */
  static final String[] errMess={
      "duplicate record"              /*00*/
      ,"file not open"                 /*01*/
      ,"illegal argument"              /*02*/
      ,"illegal key desc"        /*03*/
      ,"too many files open"      /*04*/
      ,"bad isam file format"          /*05*/
      ,"non-exclusive access"    /*06*/
      ,"record locked"              /*07*/
      ,"key already exists"         /*08*/
      ,"is primary key" /*09*/
      ,"end/begin of file"     /*10*/
      ,"no record found"              /*11*/
      ,"no current record"             /*12*/
      ,"file locked"                /*13*/
      ,"file name too long"         /*14*/
      ,""                      /*15*/
      ,"can't alloc memory"         /*16*/
      ,"bad custom collating"      /*17*/
      ,"Cannot read log file record"        /*18*/
      ,"Record format of transaction-log file cannot be recognized"           /*19*/
      ,"Cannot open transaction-log file"            /*20*/
      ,"Cannot write to transaction-log file"           /*21*/
      ,"Not in transaction"         /*22*/
      ,""          /*23*/
      ,"Beginning of transaction not found"                      /*24*/
      ,"incompatible operation with open mode"                /*25*/
      ,"function not supported"              /*26*/
      ,"disk full"           /*27*/
      ,"rec changed"                       /*28*/
      ,"no more locks available"        /*29*/
      ,"missing file"         /*30*/
      ,"invalid permission"        /*31*/
      ,"file exixsts"          /*32*/
      ,"system error" /*33*/
      ,"Unknown error" /*34*/
      ,"Unknown error" /*35*/
      ,"Unknown error" /*36*/
      ,"Unknown error" /*37*/
      ,"Unknown error" /*38*/
      ,"Unknown error" /*39*/
      ,"Unknown error" /*40*/
      ,"Unknown error" /*41*/
      ,"Unknown error" /*42*/
      ,"Unknown error" /*43*/
      ,"Unknown error" /*44*/
      ,"Unknown error" /*45*/
      ,"Unknown error" /*46*/
      ,"Unknown error" /*47*/
      ,"Unknown error" /*48*/
      ,"Unknown error" /*49*/
      ,"Too many connections" /*50*/
      ,"Malformed url" /*51*/
      ,"Error on connection: error in iserrio" /*52*/
      ,"Error on connection: no permission" /*53*/
      ,"Unknown error" /*54*/
  };
  
  /**
   * For example, 151 gives "Malformed url", while 99 or 160 give "Unknown error-99" or "Unknown
   * error-160".
   */
  public static String getErrMess(final int err) {
    return err>=100&&err-100<errMess.length?errMess[err-100]:errMess[EUNKNOWN-100]+"-"+err;
  }
  
  public static native int pIsbuild(String filename, int filenameL, KeyDesc keyDesc, int mode);
  public static native int pIsopen(String filename, int mode);
  public static native int pIsclose(int fd);
  public static native int pIswrite(int fd,byte[] record,int reclen);
  public static native int pIsrewrite(int fd,byte[] record, int reclen);
  public static native int pIsdelete(int fd,byte[] record, int reclen);
  public static native int pIsstart(int fd,KeyDesc key,int keyLen,byte[] keyval,int start,int input);
  public static native int pIslock(int fd);
  public static native int pIsunlock(int fd);
  /**
   * The read mode is taken from the ISFIRST through ISLTEQ values.
   */
  public static native int pIsread(int fd,byte[] keyval,int reclen,int how);
  public static native int pIswrcurr(int fd,byte[] record, int reclen);
  public static native int pIsrewcurr(int fd,byte[] record, int reclen);
  public static native int pIsdelcurr(int fd);
  public static native int pIsrewrec(int fd, int recno, byte[] record, int reclen);
  public static native int pIsdelrec(int fd, int recno);
  public static native int pIsaddindex(int fd, KeyDesc k);
  public static native int pIsdelindex(int fd, KeyDesc k);
  public static native int pIsrename(String from, String to);
  public static native int pIserase(String filename);
  public static native int pIsGetRecnum();
  public static native void pIsSetRecnum(int recnum);
  public static native int pIsGetErrno();
  public static native int pIsindexinfo(int fd, DictInfo dinfo);
  public static native int pIsindexinfo(int fd, KeyDesc k, int nk);
  public static native int pIsrelease(int fd);
}
