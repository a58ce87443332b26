package com.veltera.io;

import IT.gallaza.isam.DictInfo;
import IT.gallaza.isam.IsamException;
import IT.gallaza.isam.KeyDesc;

import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;
import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.DynamicFile;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.KeyDescription;
import com.veltera.rts.RuntimeErrorsNumbers;

/**
 * Record-oriented access through ZFile by DD name, with a single key-sequenced path; many COBOL
 * operations are stubs that only record an error code.
 */
public class DynamicMVSIndexed implements DynamicFile, RuntimeErrorsNumbers, Cloneable
{

  /**
   * Key description together with the buffer holding its value
   */
  private class Key 
  {
    // For key mapping
    KeyDescription key;
    byte[] buffer;
    
    Key (KeyDescription desc)
    {
      key = desc;
      // Only the first key segment is used, so the buffer is sized to that segment alone.
      buffer = new byte [desc.segment[0].size];
    }
  }

	private int openMode = 0; 

  private Key[] keys;

  private Key actualKey;

	private int keySize;

	private DictInfo dict = new DictInfo();

	private int maxRecordSize;  // Max record length
	private int minRecordSize;   // Min record length
	private ZFile theFile;
	
	private static Logger log = LoggerFactory.get(8);
	private static boolean logSysout = LoggerFactory.get(2048) != null;
	private boolean lockMulti; 
	private boolean exclLock;
	
	
	
	private String intPath = "";
	private String tableName = "";
	private String propertiesName = "";
	
	private String tablePrefix = "";
	private String errMsg = "";
	private String connName = "DEFAULT";
	private String connectionPrefix = "";

	private int errno;
	private int errCode;
	private Exception errio;
	private String codOper = "";
	private long currentRecord = 0;
	private byte[] keyBuff ;
	
	private FileLock lock;
	private boolean exclusiveLock; 
	private boolean readLock; 
	private boolean multipleLock; 
  

	/**
	 *  Getter for property sysErrno.
	 * 
	 * @return    The sysErrno value
	 */
	public String getSysErrno()
	{
		return this.errMsg;
	}
	
	public String getErrMsg() 
  {
	  return errMsg != null ? errMsg : "";
  }


	public int getCobErrno()
	{
		return this.errno;
	}



	/**
	 *  Return the number of records in the database
	 * 
	 * @return    Number of records
	 */
	public long getNumRecords()
	{
    try
    {
      if(theFile != null) 
       return theFile.getRecordCount();
      // Reading the count with no open file yields the mapped error code in place of a count.
      return mapError(new ZFileException(tableName," ",101)); 
    } catch (ZFileException ex) {
      return mapError(ex);
    }
	}



	/**
	 *  Return the number of keys in the table.
	 * 
	 * @return    Number of keys
	 */
	public int getNumKeys()
	{
	  return keys.length;
	}



	/**
	 *  Return the maximum record size
	 * 
	 * @return    Maximum single record size
	 */
	public int getMaxRecordSize()
	{
		return this.maxRecordSize;
	}



	public int getMinRecordSize()
	{
		return this.minRecordSize;
	}



   /**
	* Supplies the key descriptor of the - nth - key
	* @param   int n
	* @return   KeyDescription 
	*/
	public KeyDescription getKey(int n)
	{
	  return  keys[n].key;  

	}



   /**
	* Returns the actual value of the sequence
	* 
	* @return byte[] of the value
	*/
	public byte[] getSequence()
	{
		return null;
	}



  /**
   *  map the ZFile errors into cobol error codes
   * 
   * @param errio       ZFile exception
   * @return int        0: the call failed, the cobol (veltera low level) error code is in getCobErrno
   */
  protected int  mapError( ZFileException errio)
  {
  	// The raw ZFile errno is kept unless one of the cases below translates it into a COBOL runtime
  	// code; unlisted values pass through unchanged.
  	errno = errio.getErrno ();
    this.errio = errio;
    errCode = errio.getErrorCode();
    logTrace(errio);
    
    switch(errio.getErrno()) {
      case 37: 
        errno = 130;
        break;
      case 47: 
        errno = 114;
        break;
      case 57: 
        errno = 125;
        break;
      case 113: 
        errno = 131;
        break;  
      case 0: 
        errno = 0;
      	 break;
    }
    return 0;
   
  }//mapError

  
  /**
   * Logs the last operation and its error
   * @param errio  ZFile exception
   */
  
  protected void logTrace(ZFileException errio)
  {
    // The text uses the errno as set before translation, because mapError logs before its switch
    // runs.
    StringBuffer buffer = new StringBuffer ("DynamicMVSIndexed table:");

    buffer.append(tableName);
    buffer.append(", oper=");
    buffer.append (codOper);
    buffer.append ( ", RETCODE= ");
    buffer.append(errno);
    buffer.append(", ");
    buffer.append(errCode);
    buffer.append("], ");
    buffer.append (errio.getErrnoMsg ());
    if (log != null) {
	    log.info (buffer.toString ());
	    if(logSysout)
	    	System.out.println(buffer.toString());
    }
  }
  

  /**
   *  Perform a physical file creation.
   * 
   * @param name         File name
   * @param filePath
   * @param organization
   * @param access       Access mode
   * @param record_format
   * @param maxrecord    Max record size
   * @param minrecord    Min record size
   * @param keyLocation
   * @param nKeys        Number of keys in the file
   * @param vKey         Descriptor of  keys in the file
   * @param idxSequence
   * @param lineSequential  if true the file name is expanded
   * @return      1 = No errors
   */
  public int build(String name, String filePath, int organization, int access,
      int record_format, int maxrecord, int minrecord, int keyLocation, int nKeys,
      KeyDescription[] vKey, byte[] idxSequence, boolean lineSequential)
  {
  	int ret = 1;
     boolean open = false;
     if(lineSequential)
  	   name  = BaseFile.expandFileName(name);
     tableName = name; 
     lock = null;
     // With vKey null one slot is allocated, but the loop still reads vKey[0], so callers have to
     // supply vKey here.
     if(vKey != null)
       keys = new Key[vKey.length];
     else
      keys = new Key[1];       
     for(int i=0; i< keys.length; i++ )
       keys[i] = new Key(vKey[i]);
      codOper = "B";
    ZFile zfile = null;
    
    try {
      // The first open for writing may fail with errno 122, which is ignored; any other failure is
      // returned mapped. The second open below decides the result.
      zfile = new ZFile("//DD:"+tableName,"wb,type=record,noseek" ); 
      open = true;
    } catch (ZFileException ex) {
    	switch (ex.getErrno()) {
    	case 122: 
    		break;
    	default:
    		return mapError(ex);
    	}
    } finally {
    	try {
    	  if (lock != null)
    	    lock = null;
        if (open) 
          zfile.close();   
    	} catch (ZFileException ex) {}
    }
    try {
      new ZFile("//DD:"+tableName,"wb,type=record,noseek" ).close();  
      return 1;
    } catch (ZFileException ex) {
    	return mapError(ex);
    }
  }
  
  /**
   *  Open an existing file
   * 
   * @param fileName
   * @param otype      Open mode
   * @param mode
   * @param vKey
   * @param maxRec     Max record length
   * @param minRec     Min record length
   * @param nKeys      Number of keys
   * @param recForm    Record format (variable/fixed)
   * @param local
   * @param lineSeq    if true the file name is expanded
   * @return        1   Ok
   */
   public int open(String fileName, int otype, int mode, KeyDescription[] vKey,
    									int maxRec, int minRec, int nKeys,
    									int recForm, boolean local, boolean lineSeq)
   {
   	int retCode;
   	codOper="O";
    if(lineSeq) 
	  	fileName = BaseFile.expandFileName(fileName);

   	maxRecordSize = maxRec;
   	minRecordSize = minRec;
   	// With vKey null the array is sized from nKeys but left empty; the vKey == null branch after
   	// the open replaces it.
   	if (vKey != null)
   	  keys = new Key[vKey.length];
   	else
   	 keys = new Key[nKeys];
   	if(vKey != null)
   	  for(int i=0; i< keys.length; i++ )
 		  keys[i] = new Key(vKey[i]);
   	tableName = fileName;
   	try {
   	  switch(otype) 
       {
         // Open modes 1, 2, 3 and 6 are accepted; any other value throws rather than returning an
         // error code.
         case 1:
           theFile = new ZFile("//DD:"+tableName.toUpperCase(), "rb+,type=record" );
           if(exclusiveLock)
             readLock = true;
         	 break;
         case 2:
           theFile = new ZFile("//DD:"+tableName.toUpperCase(), "wb+,type=record" );
           if(!readLock)
             exclusiveLock = true;
         	 break;
         case 3:
         case 6:
           theFile = new ZFile("//DD:"+tableName.toUpperCase(), "rb+,type=record" );
        	  break;
         default:         
    		     throw new VelteraRuntimeException(3,
         	                         new IllegalArgumentException("OPEN").toString());
       } 
      retCode = 1;
      openMode = otype;
      // openMode is already set here, so isOpen() reports true even when this null check then
      // returns an error.
      if(theFile == null)
        return mapError(new ZFileException(tableName,"OPEN ",3));
      // Without key descriptors the record length, key length and record count come from the
      // dataset itself, and one default key is built. A failure here is only printed and the open
      // still succeeds.
      if(vKey == null) {
      	try {
      	  maxRecordSize = theFile.getLrecl();
          dict.di_idxsize = (short)theFile.getVsamKeyLength(); 
          dict.di_nrecords = (int)theFile.getRecordCount();  
      	} catch(ZFileException ex) {
      	  System.out.println(
      	      "Open exception tryng to have Lrecl "+ex.getErrorCode()+","+ex.getMessage());
      	}
        dict.di_nkeys = 1;
        dict.di_recsize = (short)maxRecordSize;
        // The record size is forced to be fixed because the dataset LRECL is the only length
        // known.
        minRecordSize = maxRecordSize;
        keys = new  Key[1];
        keys[0] = new Key(new KeyDescription(1, false));
     	}
    } catch (ZFileException ex) {
       theFile = null; 
       retCode = mapError(ex);
    }
    if(log != null) {
    	if(logSysout)
        System.out.println("DynamicMVSIndexed Open "+otype+"  "+tableName+" "+theFile);
    	log.info("DynamicMVSIndexed Open "+otype+"  "+tableName+" "+theFile);
    }  
    return retCode;
  }

  
   /**
   * Setter for property currentRecord.
   * @param  long newCurrentRecord 
   */
  public void setCurrentRecord(long newCurrentRecord)
  {
    this.currentRecord = newCurrentRecord;
  }



   /**
   * Getter for property currentRecord.
   * 
   * @return   long
   */
  public long getCurrentRecord()
  {
    return this.currentRecord;
  }



   /**
   *  Getter for property desc.
   * 
   * @return content of desc property
   */
  public String getDescription()
  {
    return tableName;

  }



  /**
   *  Close the file
   * 
   * @return int 1 = no error, otherwise the error code
   */
  public int close()
  {
	  int ret = 1;
    if (theFile != null) {
      try {
    	// Any lock is released before the close; the state is reset only when the close succeeds.
    	if (lock != null)
    	   lock.finalize();
        theFile.close();
        ret = 1;
        theFile = null;
        openMode = 0;
        tableName = "";
      } catch (ZFileException ex) {
        ret = mapError(ex); 
      }
    }
    return ret;
  }

	
	public boolean isOpen() 
	{
		return (openMode == 0) ? false : true;
	}

  
  /**
   * 
   * @param    byte[] record
   * @param   startOffset 
   * @param   length
   * @param   optional
   * @return    1 = NO error  
   */
  public long write(byte[] record, int startOffset, int length, boolean optional)
  {
    int ret =  1;
    codOper="W";
    if(theFile == null) {
      return mapError(new ZFileException(tableName, " ", 
          101));
    }    
    try{
    	if(log != null) {
    		if(logSysout)
    		  System.out.println("DynamicMVSIndexed write "+new String(record)+" "+startOffset+","+length);
    		log.info("DynamicMVSIndexed write "+new String(record)+" "+startOffset+","+length);
    	}
      // Only record is written: startOffset and length are logged but not used for the write.
      theFile.write(record );
    } catch(ZFileException ex) {
       	 return mapError(ex);
    }    
    return ret;
  }



  /**
   *  rewrite record 
   * 
   * @param    byte[] record
   * @param   startOffset 
   * @param   length
   * @param   optional
   * @return   1 = NO error   otherwise the error code
   */
  public long rewrite(byte[] record, int startOffset, int length, boolean optional)
  {
    int ret =  1;
    codOper="U";
    if(theFile == null) {
      return mapError(new ZFileException(tableName, " ", 
        101));
    }
    try{
      
      if(log != null) {
    	  if(logSysout)
        System.out.println("DynamicMVSIndexed Update "+theFile.getVsamKeyLength()+" ");
    	  log.info("DynamicMVSIndexed Update "+theFile.getVsamKeyLength()+" ");
      }
   		// A rewrite always positions on the primary key, taken from the new record image, then
   		// reads that record before updating it.
   		actualKey = keys[0];
      startKey(record,3);
      theFile.read(new byte[length]);
      theFile.update(record,startOffset,length);
    } catch(ZFileException ex) {
       return mapError(ex);
    }  
    return ret;
  }



  /**
   * 
   * @param    record  array of byte
   * @param   startOffset                
   * @return   1 == No errors
   */
  public long delete(byte[] record, int  startOffset)
  {
	  	int ret = 1;
  	    codOper="D";
        if(theFile == null) {
          return mapError(new ZFileException(tableName, " ", 
              101));
        }    
		try {
			 actualKey = keys[0];
			 startKey(record,3);
			 // A record has to be read after positioning before delrec can remove it.
			 theFile.read(new byte[maxRecordSize]);
			 theFile.delrec();
		} catch (ZFileException ex) {
			return mapError(ex);
		}
        return ret;           
   }



	private int setLock(int flags, boolean wait)
			throws IsamException
	{
		return flags;
	}


  /**
   * next   Read the next record
   * 
   * @param   record
   * @param   startOffset 
   * @param   length
   * @return   number of bytes read, or the error code
   */
  public long next(byte[] record,  int startOffset,  int length)
  {
    int ret =  1;
    errno =  0;
    codOper="N";
    if(theFile == null) {
      return mapError(new ZFileException(tableName, " ", 
        101));
    }
	  try {
	 	// Reads up to maxRecordSize - startOffset bytes at startOffset; a result of zero or less
	 	// becomes end-of-file, 110.
	 	ret = theFile.read(record,startOffset,maxRecordSize - startOffset );
	 	if(ret <=0)
	 	 return mapError(new ZFileException(tableName, "EENDFILE: end of file!",
	       110)); 
	 	if(logSysout) {
	 	  String sRec = new String(record);
	 	  System.out.println(sRec.substring(0,Math.min(30, sRec.length())));
	 	}
		} catch (ZFileException ex) {
			return mapError(ex);
		}
    return ret;
  }



 /**
   * previous   READ PREVIOUS is not supported
   * 
   * @param    byte[] record
   * @param    startOffset 
   * @param    length
   * @return   1
   */
  public long previous(byte[] record,  int startOffset,  int length)
  {
  	int ret =  1;
    
    codOper="P"; // previous
    // The error is only recorded; the caller still gets 1, so the failure shows only through
    // getCobErrno.
    mapError(new ZFileException(tableName, "READ PREVIOUS not supported!",
            4)); 
  	return ret;
  }



    /**
   * private read not implemented
   * @param    byte[] record
   * @param    startOffset 
   * @param    key number
   * @param    length
   * @return   1
   */
  private int read(byte[] record,  int startOffset,  KeyDesc keyInfo, int length)
  {
  	int ret =  1;
    codOper="Rk"; // rk = read by key
    mapError(new ZFileException(tableName, "READ type "+ " not supported!",
            4)); 
    return ret;
  }



/**
   * read   Read record
   * 
   * @Param    byte[] record
   * @Param    startOffset 
   * @Param    key number
   * @Param    length
   * @Return   1 == No error  
   */
  public long read(byte[] record,  int startOffset,  int keyNumber, int length)
  {
    int ret =  1;
    
    codOper="R"; // read 
    if(theFile == null) {
      return mapError(new ZFileException(tableName, " ", 
        101));
    }  
    try{
    		// keyNumber indexes keys directly; an out-of-range value throws
    		// ArrayIndexOutOfBoundsException instead of returning an error code.
    		actualKey = keys[keyNumber];
        
        startKey(record,3);
        theFile.read(record);
    } catch(ZFileException ex) {
       ret =  mapError(ex);
       return ret;
    }  
    return ret;
  }



   /**
   * read   NOT IMPLEMENTED
   * 
   * @Param   byte[] record
   * @Param   startOffset 
   * @Param   key description
   * @Param   length
   * @Return   1
   */
  public long read(byte[] record,  int startOffset,  KeyDescription searchKey, int length)
  {
    int ret =  1;
    
    codOper="RK"; // rk = read by key
    mapError(new ZFileException(tableName, "READ type "+ " not supported!",
            4)); 
    return ret;
  }
  

/**
   * private start not imlemented
   * @param    byte[] record
   * @param    startOffset 
   * @param    key number
   * @param    length
   * @param    operation
   * @return   1
   */
  private int start(byte[] record,  int startOffset,  KeyDesc keyInfo, int length, int operation)
  {
  	int ret =  1;
    codOper="Sk";
    mapError(new ZFileException(tableName, "START type "+ " not supported!",
            102)); 
  	return ret;
  }



  /**
   * start   Start a table read operation
   * 
   * @Param    byte[] record
   * @Param    startOffset 
   * @Param    key number
   * @Param    length
   * @Param    operation        (es. key)
   * @Return   1 == No error  
   */
  public long start(byte[] record,  int startOffset,  int keyNumber, int length , int operation)
  {
    int ret =  1;
    
    codOper="S";
    if(theFile == null) {
      return mapError(new ZFileException(tableName, " ", 
        101));
    }  
    try{
    	int operType = 0;
        // map the start mode to the locate option
        switch(operation)
      {
      	 case 0:
           operType = 1;
           break;
      	 case 1: 
           operType = 2;
           break;
      	 case 5: 
           operType = 3;
           break;
    	 case 6:
    	 case 7: 		
    	     operType = 5;
    	     break;
    	  default: 
    	     return mapError(new ZFileException(tableName, "START mode "+operation+ 
    	        "  not supported!",
               102));
    	}
        
      actualKey = keys[keyNumber];
		  
      startKey(record,operType);
      
    } catch(ZFileException ex) {
    	if(log != null) {    		
    		if(logSysout)
    		  System.out.println("DynamicMVSIndexed in catch start"+ex);
     		log.info("DynamicMVSIndexed in catch start"+ex);
        }
        return mapError(ex);
     
    }
    return ret;
  }



  
  /**
   * start   NOT IMPLEMENTED
   * 
   * @param    byte[] record
   * @param    startOffset 
   * @param    key description
   * @param    length
   * @param    operation   (ex. ge)
   * @return   1
   */
  public long start(byte[] record,  int startOffset, KeyDescription searchKey,
                               int length , int operation)
  {
    int ret =  1;
    
    codOper="SK";
    mapError(new ZFileException(tableName, "START type "+ " not supported!",
            102)); 
  	return ret;
  }



  /**
   *  Locks are not released here; does nothing.
   * 
   * @return int always 1
   */
  public int unlock()
  {
  	int ret =  1;
    codOper="U";
    return ret;
  }



  /**
   *  Synchronize a file to disk (does nothing)
   * @param synclvl
   * @return - void 
   */
  public void sync(int synclvl)
  {
  	
  }


  /**
   *  Stub for removing a file
   * 
   * @return int error code, removing is not supported
   */
  public int remove( String HttpRequest)
  {
  	int ret = 1;
    codOper="RM";
    return mapError(new ZFileException(tableName, "REMOVE statement not supported!",
    		4)); 
  }
  

  /**
   *  Stub for renaming a file
   * 
   * @param oldName
   * @param newName
   * @return never returns, renaming is not supported
   */
  public int rename(String oldName, String newName)
  {
     throw new VelteraRuntimeException(4,
	                                new StringBuffer(
	                                "RENAME").toString());

  }



  /**
   *  Start an Transaction (not supported)
   * 
   * @return int always 1
   */
  public int begin()
  {
	   return 1;

  }



  /**
   *  Commit an Transaction (not supported)
   * 
   * @param mode option in order to execute stronger or weak COMMIT times
   * @return int always 1
   */
  public int commit( int mode)
  {
	 return 1;
  }



  /**
   *  Rollback an Transaction (not supported)
   * 
   * @return int always 1
   */
  public int rollback()
  {
	  return 1;
  }

	
	/**
   *  Starts a recovery process on a specific table (not supported)
   * 
   * @return int always 1
   */
  public int recover()
  {
      return 1;
  }



	/**
	 *  returns a description of the file type class.
	 * 
	 * @return class descriptor.
	 */
	public String getVersion()
	{
		return "DynamicMVSIndexed velteRa version 1.0";
	}



   /**
   *  Returns a boolean to indicate if when FD instead of file-name is used
   *  key descriptor is instead of key number
   * 
   * @return Description of the Return Value
   */
  public boolean isKeySelectedByNum()
  {

    return true;
  }


  /**
   * 
   * @see           java.lang.Object#finalize() Finalize routine. If file is open then is closed
   */
  public void finalize()
  {
    close();
  }



  /**
   *  Does nothing.
   * 
   * @param inFilePath
   */
  void searchPath(String inFilePath)
  {
  	
  }

  /**
   * Copies the first key segment out of the record into the shared key buffer, stopping early when
   * the record is shorter than offset plus size. Bytes past the end then keep their values from
   * the last load.
   */
  void loadKey(byte[] record) 
  {
    int keyOffset = actualKey.key.segment[0].offset;
    keyBuff = actualKey.buffer;
    
    for (int i = 0; i<actualKey.key.segment[0].size ; keyOffset++, i++) 
    {
      if(record.length<= keyOffset)
        break;
      keyBuff[i] = record[keyOffset];
    }
    if(log != null) {
    	if(logSysout)
        System.out.println("DynamicMVSIndexed loadKey keyBuff="+new String(keyBuff));
      log.info("DynamMVSIndexed loadKey keyBuff="+new String(keyBuff));
    }
  }
  
  void startKey(byte[] record, int nx_mode) throws ZFileException
  {
  	String sRec = new String(record);
    loadKey(record);
	// A failed locate throws 111, so callers can handle "no record" through their usual
	// ZFileException path.
	boolean success = theFile.locate(keyBuff,0,actualKey.key.segment[0].size,nx_mode);
	if(!success) {
	 throw new ZFileException(tableName, "ENOREC: Start no record found!",
	   111);
   }
	if(log != null) {
		if(logSysout)
		  System.out.println("DynamicMVSIndexed In Start  "+sRec.substring(0,Math.min(30, sRec.length()))+" "+
		      actualKey.key.segment[0].offset+","+actualKey.key.segment[0].size+ " mode="+nx_mode+ 
		      "   "+ theFile.getVsamKeyLength()+"   "+ 
		      new String (keyBuff));
      log.info("DynamicMVSIndexed In Start  "+sRec.substring(0,Math.min(30, sRec.length()))+" "+
    		  actualKey.key.segment[0].offset+","+actualKey.key.segment[0].size+ " mode="+nx_mode+ 
			  "   "+ theFile.getVsamKeyLength()+"   "+ 
      new String (keyBuff));
		
    }
	
  }

}
