/*
 * Adapts an indexed-file library (Isam) to the runtime's DynamicFile interface by translating open
 * modes, lock options and key layouts into the library's integer flags and key descriptors. A
 * static block reads lock and file-name settings once per class load. After open stores the handle
 * in theFile, key metadata is fetched lazily: getNumKeys sizes the keys and isamKeys arrays from
 * the index dictionary, and getKey fills one slot of each on first use, which findKey then hands
 * to read and start. Library failures are caught and passed to mapError, which keeps the error
 * number and cause; the method returns 0 and callers then ask getCobErrno or getErrMsg. Most
 * methods that use theFile or the key caches synchronize on the instance.
 */
package com.veltera.io;

import IT.gallaza.isam.DictInfo64;
import IT.gallaza.isam.Isam;
import IT.gallaza.isam.IsamException;
import IT.gallaza.isam.KeyDesc64;
import IT.gallaza.isam.KeyPart;

import com.veltera.rts.Config;
import com.veltera.rts.DynamicFile;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.KeyDescription;
import com.veltera.rts.RuntimeErrorsNumbers;

/*
 *  IS-AM driver for indexed files
 */

public class DynamicJIsam implements DynamicFile, RuntimeErrorsNumbers, Cloneable
{

    /**
     * Zero means no file is open; isOpen tests it and close resets it.
     */
    private int openMode = 0;
    /**
     * Null until the first key query after an open, and reset to null by close so a reopened file
     * reloads its keys; slot i holds library key i+1.
     */
    private KeyDescription[] keys;
    /**
     * Parallel to keys, filled in the same getKey call as the matching keys slot.
     */
    private KeyDesc64[] isamKeys;
    private int maxRecordSize;
    private int minRecordSize;
    private Isam theFile;
	/**
	 * Set by mapOpen when option 0x100 is asked without an exclusive open; while set, writes and
	 * reads skip the release calls.
	 */
	private boolean lockMulti;
	/**
	 * Set by mapOpen for exclusive opens (low option nibble 1 or 6); like lockMulti, it suppresses
	 * the release calls.
	 */
	private boolean exclLock;
	private String path = "";
	/**
	 * Last library error number, translated by getCobErrno; write, rewrite and the reads reset it
	 * to 0 first.
	 */
	private int errno;
	private Exception errio;
	private static boolean outLock;
	private static boolean extLock;
    private static boolean readLockWait;
    private static boolean readLockTest;
	
    /**
     * Runs once when the class loads, so these settings are shared by every instance and later
     * configuration changes have no effect.
     */
    static
    {
    	readLockWait = false;
    	readLockTest = false;
    	
    	// When set, open forces option 1 (exclusive) for mode 2 and mode 6 respectively.
    	outLock = Config.b(".file.output_lock",true);
		extLock = Config.b(".file.extend_lock",true);
		
		// Makes setLock add 0x1000 to every locking read, not only lock type 3.
		if (Config.b(".file.index.lock_wait",false))
			readLockWait = true;
	    // Makes setLock add 0x2000 and 0x100 to reads that ask for no lock.
	    if (Config.b(".file.index.read_lock_test",false))
	        readLockTest = true;
	    
		// This sets a static field of the library class, so it affects every Isam file in the
		// process.
		if (Config.b(".file.index.lock_read_anyhow",false))
			Isam.LOCK_READ_ANYHOW = true;
		
		// Both suffixes are passed to the library together.
		String dataFnExt = Config.a(".file.index.data_suffix",(String)null);
		String indexFnExt = Config.a(".file.index.index_suffix",(String)null);
		Isam.setFileNameExtension(dataFnExt,indexFnExt);
    }

	/* (non-Javadoc)
	 * @see com.veltera.rts.DynamicFile#getSysErrno()
	 */
	public String getSysErrno()		
	{
		// Returns the same text as getErrMsg: the recorded cause's message, or an empty string
		// when mapError stored no cause.
		return errio != null ? errio.getMessage() : "";
	}

	/* (non-Javadoc)
	 * @see com.veltera.rts.DynamicFile#getErrMsg()
	 */
	public String getErrMsg()		
	{
		return errio != null ? errio.getMessage() : "";
	}

    
    /*
     * 
     *  encryption related methods
     * 
     */
    public static final int ISAM_NO_ENCR_KEY = 140;

    /**
     * Throws ISAM_NO_ENCR_KEY when the setting is absent or empty, so open and build fail through
     * mapError; getCobErrno turns that code into 149.
     */
    private static String getEncryptionKey() throws IsamException
    {
    	String passw = Config.a(".file.encryption.key",(String)null);
    	if (passw == null || passw.length() == 0)
    	{
    		throw new IsamException(ISAM_NO_ENCR_KEY,"Missing encryption key");
    	}
    	return passw;
    }

    
	/*
	 * 
	 *
	 *   commonly used methods
	 * 
	 * 
	 */
	public int getCobErrno()		{
		/* Mapping from IS-AM internal isam error to file status errors */
		switch(errno) {
		// Each listed library code is returned unchanged except ISAM_NO_ENCR_KEY, which becomes
		// 149.
		case 0:
			return 0;
		case 100:
			return 100;
		case 102:
			return 102;
		case 103:
			return 103;
		case 104:
			return 104;
		case 105:
			return 105;
		case 106:
			return 106;
		case 107:
			return 107;
		case 108:
			return 108;
		case 110:
			return 110;
		case 111:
			return 111;
		case 112:
			return 112;
		case 113:
			return 113;
		case 116:
			return 116;
		case 122:
			return 122;
		case 125:
			return 125;
		case 126:
			return 126;
		case 127:
			return 127;
		case 128:
			return 128;
		case 129:
			return 129;
		case 130:
			return 130;
		case 131:
			return 131;
		case 132:
			return 132;
		case 133:
			return 133;
        case ISAM_NO_ENCR_KEY:
        	return 149;
		// Any code not listed collapses to 134; for example errno 101 or 117 yields 134.
		default: { 
            return 134;
		}
		}
	}

	/**
	 * Requires an open file; if indexInfo fails the error is recorded and the count from the
	 * unfilled dictionary is returned.
	 */
	public long getNumRecords()
	{
		long retVal;
		synchronized (this)
		{
    		DictInfo64 dict = new DictInfo64();
    		try
    		{
    			theFile.indexInfo(dict);
    		}
    		catch (IsamException e)
    		{
    			mapError(e);
    		}
    		retVal = dict.di_nrecords64;
		}
		return retVal;
	}
	
    public int getNumKeys()
    {
    	synchronized (this)
        {
        	// Only the array sizes and record size are loaded here; each key's parts are loaded
        	// later by getKey.
        	if (keys == null)
        	{
        		// fill all information that can be obtained
        		// from the file
        	    DictInfo64 dict = new DictInfo64();
	    		try
	    		{
	    			theFile.indexInfo(dict);
	    		}
	    		catch (IsamException e)
	    		{
	    			mapError(e);
	    		}
        		// The dictionary gives one record size, so maximum and minimum always match.
        		maxRecordSize = minRecordSize = dict.di_recsize64;
        		keys = new KeyDescription[ dict.di_nkeys ];
        		isamKeys = new KeyDesc64[ dict.di_nkeys ];
        	}
        	return keys.length;
        }
    }

	/**
	 * This value is what next, previous and read return as the length of the record read.
	 */
	public int getMaxRecordSize()
	{
		if (keys == null)
			getNumKeys();
		return maxRecordSize;
	}
	
	public int getMinRecordSize()
	{
		if (keys == null)
			getNumKeys();
		return minRecordSize;
	}

    public synchronized KeyDescription getKey(int num)
    {
		// An index that is out of range records error 102 and returns null. Callers such as
		// findKey then return null as well.
		if (0 > num || getNumKeys() <= num) // now we almost surely have a key array
		{
			// null up as default value
			mapError(new IsamException(102));
			return null;
		}
    	
        // Each key is queried once; the library numbers keys from 1, so getKey(0) asks indexInfo
        // for key 1.
        if (keys[num] == null)
        {
        	isamKeys[num] = new KeyDesc64();
        	/* fill information about the key specified */
        	try
        	{
        		theFile.indexInfo(isamKeys[num], num + 1);
        	}
        	catch (IsamException e)
        	{
        		mapError(e);
        	}

        	// Bit 1 of k_flags marks duplicates allowed, the same bit build sets from isDup.
        	keys[num] = new KeyDescription(
        			isamKeys[num].k_nparts, 
        			(isamKeys[num].k_flags & 1)==1);

        	// Copies each part's length and start into segment size and offset, the reverse of
        	// what build does.
        	for (int seg = 0; seg < isamKeys[num].k_nparts; ++seg)
        	{
        		keys[num].setSegment(seg, 
        				isamKeys[num].k_part[seg].kp_leng,
        				isamKeys[num].k_part[seg].kp_start);
        	}

        	
        }
        return keys[num];
    }

    /**
     * Returns null after recording the error when the library cannot supply the collating
     * sequence.
     */
    public byte[] getSequence()
    {
        try
        {
			return theFile.getCollatingSequence();
		}
        catch (IsamException e)
		{
        	mapError(e);
		}
        return null;
    }
    

    /**
     * getKey has filled isamKeys[num] whenever it returns non-null, so the slot can be returned
     * directly.
     */
    private KeyDesc64 findKey(int num)
    {
    	if (getKey(num) == null)
    		return null;
    	return isamKeys[num];
    }

    /**
     * Loads and compares every key in order until one equals kd; a null kd throws
     * NullPointerException on the first compare, which is turned into a null result.
     */
    private KeyDesc64 findKey(KeyDescription kd)
    {
    	int numKeys = getNumKeys();
    	try 
    	{
    		for (int i = 0; i < numKeys; ++i)
    		{
    			if (kd.equals(getKey(i)))
    			{
    				return isamKeys[i];
    			}
    		}
    	}
    	catch (NullPointerException e)
    	{
    		return null;
    	}
    	return null;
    }

	/**
	 * Always returns 0, so callers write return mapError(e) to report failure; the stored error
	 * stays until the next mapError or errno reset.
	 */
	private int mapError(IsamException e)
	{
		/* dig into error and save it whatever 
		 * regardful of how such error will be 
		 * communicated to the caller
		 */
		errno = e.getIserrno();
		errio = e.getIserrio();
		return 0;
	}
	
	
	/**
	 * Builds the library open flags: access bits from openMode, then an exclusive or shared bit,
	 * then extra bits. Example: mode 3 with option 0x100 gives 2 | 0x400 = 0x402 and sets
	 * lockMulti; mode 2 with option 1 gives 1 | 0x800 = 0x801 and sets exclLock.
	 */
	int mapOpen(int openMode, int opt)
	{
		// Both lock flags are cleared first so settings from a previous open do not carry over.
		int op = 0;
		exclLock = false;
		lockMulti = false;
		switch (openMode)
		{					
		case 2: 
			op |= 1; break;
		case 3: case 6:
			op |= 2; break;
		}

		switch (opt & 0xf)
		{
		case 1 :
		case 6 :
			// exclusive open
			op |= 0x800;
			// exclLock is set here and cleared at the start of each open.
			exclLock = true;
			break;
		default :
			op |= 0x400;
			break;
		}
		
		// Simulated locking is ignored when the open is already exclusive.
		if ((opt & 0x100) != 0 && 
				(op & 0x800) == 0)
		{
			// simulated lock
			lockMulti = true;
			op |= 0x400;
		}
		
        if ((opt & 0x800) != 0)
        {
            op |= 4;
        }

		return op;
	}
	
	/**
	 * Creates the file with its primary key, then adds any further keys; the file is closed again
	 * before returning 1, so open must be called to use it.
	 */
	public int build(
			String name,
			String format,
			int caseInsentive,
			int keepExt,
			int useExt,
			int autolock,
			int encryption,
			int numKeys,
			int mode,
			KeyDescription[] keys,
			byte[] alphabet,
			boolean fcd) {
		
		// A file with no keys is refused with runtime error 3.
		if (numKeys == 0)
			throw new VelteraRuntimeException(3,
					new IllegalArgumentException("OPEN").toString());

		// get real file name
		if (fcd)
			name = BaseFile.expandFileName(name);

		
		KeyDesc64 key = new KeyDesc64();
		// The primary key is taken from keys[0], copying at most 16 parts; without it a key with
		// no parts is built.
		if (keys != null && keys.length > 0 && keys[0] != null)
		{
	        key.k_flags = (short)(keys[0].isDup() ? 1 : 0);
	        key.k_nparts = (short)keys[0].getNumSegments();
	
	        for (int j = 0; key.k_nparts > j && j < 16; ++j)
	        {
	        	key.k_part[j] = new KeyPart();
	        	key.k_part[j].kp_leng = (short)(keys[0].segment[j].size);
	        	key.k_part[j].kp_start = (short)(keys[0].segment[j].offset);
	        	key.k_part[j].kp_type = 0;
	        }
		}
		else
		{
	        key.k_flags = 0;
	        key.k_nparts = 0;
		}
        
        // Probes for an existing file with that name: if it opens, it is erased, then the handle
        // is closed.
        Isam is = null;
        String password = null;
        try
        {
        	// Check to see if an index-sequential file exists with that name
        	if (encryption != 0)
    		{
        		password = getEncryptionKey();
        		is = Isam.open(name, 2050, password);
    		}
    		else
    		{
    			is = Isam.open(name, 2050);
    		}
            Isam.erase(name);
            is.close();
        }
        catch (IsamException e)
        {
            // Codes 105 and 130 (without a handle) erase the name, ignoring failure; 133 with a
            // handle closes and erases, then goes on to build; every other code, and 133 without a
            // handle, returns 0 with the error recorded.
            switch (e.getIserrno())
            {
            case 105:
                try
                {
                    Isam.erase(name); 
                }
                catch (IsamException e2)
                {
                }
                break;
            case 130:
                if (is == null)
                {
                    try {
                        Isam.erase(name); 
                    }
                    catch (IsamException e2)
                    {
                    }
                }
                break;
            case 133:
                if (is != null)
                {
                    try {
                        is.close();
                        Isam.erase(name); 
                        break;
                    }
                    catch (IsamException e2)
                    {
                        return mapError(e2);
                    }
                }
                return mapError(e);
            default:
            	return mapError(e);
            }
        }

        try {
            // Version 1 builds with an explicit node size and no alphabet or password, so
            // encrypted files always take the other path.
            if (Config.a(".jisam.version",2)==1 && encryption == 0)
            {
                is = Isam.buildNodeSize(name, numKeys, key, 
                        2049,
                        (short)0,(short)0,1);
                
            }
            else
            {
		        if (encryption != 0)
		        {
		        	is = Isam.build(name, numKeys, key, 
			                2049,
			                alphabet, password);
		        }
		        else
		        {
			        is = Isam.build(name, numKeys, key, 
			                2049,
			                alphabet);
		        }
            }
                // add extra keys
        	if (keys != null && keys.length > 1) 
        	{
        		// Slots after the first become additional indexes in order; null slots are
        		// skipped. The same KeyDesc64 is refilled for each.
        		for (int i = 1; i < keys.length; ++i)
        		{
        			if (keys[i] == null)
        				continue;

        			key.k_flags = (short)(keys[i].isDup() ? 1 : 0);
        			key.k_nparts = (short)(keys[i].getNumSegments()); 

        			for (int j = 0; key.k_nparts > j && j < 16; ++j)
        			{
        				key.k_part[j] = new KeyPart();
        				key.k_part[j].kp_leng = (short)keys[i].segment[j].size;
        				key.k_part[j].kp_start = (short)keys[i].segment[j].offset;
        				key.k_part[j].kp_type = 0;
        			}
        			is.addindex(key);
        		}
        	}
            
            is.close();
            return 1;
        }
        catch (IsamException e3)
        {
            return mapError(e3);
        }
		
	}
	
	/**
	 * Bit 0x1000 of options selects encryption, which needs the configured key.
	 */
	public synchronized int open(
			String initialName, 
			int openMode, 
			int options, 
			KeyDescription[] keys, 
			int format, 
			int caseInsentive,
			int keepExt, 
			int useExt, 
			boolean autolock, 
			boolean fcd)
	{
		boolean encryption = (options & 0x1000) != 0;
		// get real file name
		if (fcd)
			initialName = BaseFile.expandFileName(initialName);

		if (openMode == 2 && outLock)
			options = 1;
		else if (openMode == 6 && extLock)
			options = 1;
        
		// Only modes 1, 2, 3 and 6 are accepted; any other mode raises runtime error 3. Modes 2
		// and 6 always continue with option 1, so they are always exclusive.
		switch (openMode)
		{
		case 1 : case 3 :
			break;
		case 2 : case 6 :
			options = 1;
			break;
		default:
			throw new VelteraRuntimeException(3,
					new IllegalArgumentException("OPEN").toString());
		}

		try
		{
			if (encryption)
	        {
				// The third argument is true unless the autolock_allowed setting is true.
				theFile = Isam.open(initialName, mapOpen(openMode, options),
						!Config.b(".jisam.autolock_allowed",false),getEncryptionKey());
	        } 
	        else
	        {
	            theFile = Isam.open(initialName, mapOpen(openMode, options),
	            		!Config.b(".jisam.autolock_allowed",false));
	        }
			
	        // Mode and path are stored only on success, so isOpen stays false after a failed open.
	        this.openMode = openMode;
	        path = initialName;
		}
		catch (IsamException e)
		{
			return mapError(e);
		}
		return 1;
	}
	
	
	public void sync(int isSync) 
	{
	}

    public synchronized void setCurrentRecord(long rec)
    {
        // The library takes the record number as an int, so the long is narrowed.
        theFile.setRecNum((int)rec);
    }
    public synchronized long getCurrentRecord()
    {
        return theFile.getRecNum();
    }
    
	public String getDescription() 																{
		return path;
	}

	/**
	 * Returns 1 when nothing is open; on a failed close the handle and state are kept, so close
	 * can be called again.
	 */
	public synchronized int close()
	{
		int retVal = 1;
		if (theFile != null)
		{
			try
			{
				theFile.close();
				theFile = null;
				keys = null;
				openMode = 0;
				path = "";
			}
			catch (IsamException e)
			{
				retVal = mapError(e);
			}
		}
		
		return retVal;
	}	

	public boolean isOpen() {
		return openMode != 0;
	}

	public synchronized long write(byte[] rec, int l, int sync, boolean doLock)
	{
		errno = 0;
		try {
			theFile.write(rec, l); 
			// Release follows each change unless the file is exclusive or uses simulated locking.
			if (!exclLock && !lockMulti)
				theFile.release();
			return 1;
		}
		catch (IsamException e)
		{
			return mapError(e);
		}
	}

	public synchronized long rewrite(byte[] rec, int l, int sync, boolean doLock)
	{
		errno = 0;
		try {
            theFile.rewrite(rec, l); 
			if (!exclLock && !lockMulti)
				theFile.release();
			return 1;
		}
		catch (IsamException e)
		{
			return mapError(e);
		}
	}

	public synchronized long delete(byte[] rec, int l)
	{
		try
		{
			theFile.delete(rec, l);
			if (!exclLock && !lockMulti)
				theFile.release();
			return 1;
		}
		catch (IsamException e)
		{
			return mapError(e);
		}
	}

	/**
	 * Builds the read flags from a base mode (2 for next, 3 for previous). Example: lock 1, not
	 * exclusive, no wait setting gives 2 | 0x100 = 0x102; lock 3 gives 0x1102; lock 0 with
	 * readLockTest gives 0x2102.
	 */
	private synchronized int setLock(int lockType, int lock) throws IsamException
	{
		int newLock = lockType;
		if (0 < lock && !exclLock)
		{
			newLock |= 0x100;
			// Asking for a lock releases earlier ones first, unless simulated locking keeps them.
			if (!lockMulti)
				theFile.release();
		}
		if (0 < lock && (readLockWait || 3 == lock))
		{
			newLock |= 0x1000;
		}
		if (0 == lock && readLockTest) {
            newLock |= 0x2000 | 0x100;
		}
		return newLock;
	}
	
    public synchronized long next(byte[] rec, int l, int lock)
    {
		errno = 0;
        try
	    {
			if (!exclLock && !lockMulti)
				theFile.release();
            theFile.read(rec, l, setLock(2, lock));
            // The return value is the configured maximum record size, not the length read.
            return getMaxRecordSize();
	    }
	    catch (IsamException e)
	    {
	        	return mapError(e);
	    }
    }

    public synchronized long previous(byte[] rec, int l, int lock)
    {
		errno = 0;
        try
	    {
			if (!exclLock && !lockMulti)
				theFile.release();
            theFile.read(rec, l, setLock(3, lock));
            return getMaxRecordSize();
	    }
	    catch (IsamException e)
	    {
	        	return mapError(e);
	    }
    }

    /**
     * Positions on the key value held in rec with start relation 5 and key length 0, then reads
     * with base mode 2 as next does.
     */
    private synchronized int read(byte[] rec, int keyNo, KeyDesc64 key, int lock)
    {
		errno = 0;
	    try
	    {
	    	theFile.start(key, 0, rec, keyNo, 5);
			if (!exclLock && !lockMulti)
				theFile.release();
	    	theFile.read(rec, keyNo, setLock(2, lock));
	    	return getMaxRecordSize();
	    }
	    catch (IsamException e)
	    {
	        	return mapError(e);
	    }	
		
    }

    /**
     * An unknown key number returns 0 with error 102 already recorded by getKey.
     */
    public long read(byte[] rec, int keyNo, int keyID, int lock) 
	{
		KeyDesc64 key = findKey(keyID);
		return key == null ? 0 : read(rec, keyNo, key, lock);
	}
	
	public long read(byte[] rec, int keyNo, KeyDescription keyD, int lock)
	{
		return read(rec, keyNo, findKey(keyD), lock);
	}
	
	/**
	 * Relations 0, 1 and 5 to 9 are passed through unchanged; any other value raises runtime error
	 * 3 instead of recording an error.
	 */
	private synchronized int start(
			byte[] rec, 
			int keyNo, 
			KeyDesc64 key, 
			int numKeyExaminedChar,
			int relation) 
	{
		try
		{
			switch(relation)
			{
			case 0 :
				theFile.start(key, numKeyExaminedChar, rec, keyNo, 0);
				break;
			case 1 :
				theFile.start(key, numKeyExaminedChar, rec, keyNo, 1);
				break;
			case 5 :
				theFile.start(key, numKeyExaminedChar, rec, keyNo, 5);
				break;
			case 6 :
				theFile.start(key, numKeyExaminedChar, rec, keyNo, 6);
				break;
			case 7 :
				theFile.start(key, numKeyExaminedChar, rec, keyNo, 7);
				break;
			case 8 :
				theFile.start(key, numKeyExaminedChar, rec, keyNo, 8);
				break;
			case 9 :
				theFile.start(key, numKeyExaminedChar, rec, keyNo, 9);
				break;
			default :
				throw new VelteraRuntimeException(3,
						new IllegalArgumentException("START").toString());
			}
			return 1;
		}
		catch (IsamException e)
		{
			return mapError(e);
		}
	}

	public long start(byte[] rec, int keyNo, int keyID, int numKeyExaminedByte, int relation) 
	{
		KeyDesc64 key = findKey(keyID);
		return key == null ? 0 : start(rec, keyNo, key,numKeyExaminedByte,relation);
	}
	
	public long start(byte[] rec, int keyNo, KeyDescription keyD, int numKeyExaminedByte, int relation)
	{
		return start(rec, keyNo, findKey(keyD),numKeyExaminedByte,relation);
	}
	
/**
 * Calls release even when the file is exclusive or uses simulated locking.
 */
public synchronized int unlock()
{
    try
    {
		theFile.release();
		return 1;
    }
    catch (IsamException e)
    {
    		return mapError(e);
    }
}

public synchronized int recover()
{
    try
    {
    	theFile.rebuild();
    	return 1;
    }
    catch (IsamException e)
    {
    	return mapError(e);
    }
	
}

/**
 * Works on names through the library's static calls, so no file needs to be open.
 */
public int rename(String oldLogicalName, String newPhysicalName)
{
    try
    {
        Isam.rename(oldLogicalName,newPhysicalName);
        return 1;
    }
    catch (IsamException e)
    {
        return mapError(e);
    }
}


public int remove(String physicalName)
{
    try
    {
        Isam.erase(physicalName);
        return 1;
        }
    catch (IsamException e)
    {
        return mapError(e);
    }
}

//// Transactional Methods (not supported)

public int begin() 
{
	return 1;
}

public int commit(int retain) 
{
	return 1;
}

public int rollback() 
{
	return 1;
}

public String getVersion() 
{
	return Isam.version();
}

public boolean isKeySelectedByNum() {return false;}

/**
 * Closes the file if it is still open when the object is finalized.
 */
public void finalize()
{
    close();
}

	
    
}
