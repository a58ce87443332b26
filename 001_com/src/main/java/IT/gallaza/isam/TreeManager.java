/*
 * Abstract base for index-file managers; it holds the index OSFile, a small write-back node cache
 * and lock helpers. get builds the 32-bit or 64-bit subclass from the requested version or, for
 * any other value, from the file, and subclasses carry out the tree and record work through the
 * abstract methods. The cache keeps up to NODE_CACHE_SIZE NodeDesc entries packed from slot 0, and
 * a node with cached set is written out when it is evicted or cleared. headerLock and headerUnlock
 * lock byte 0 of the index, while fileExLock and testFileLock try byte 1.
 */
package IT.gallaza.isam;

import java.io.PrintStream;

public abstract class TreeManager implements IsamConst {

	/**************************************************************************
	 * CACHE FUNZIONI
	 **************************************************************************/

	static final int NODE_CACHE_SIZE=32;

	/**
	 * Occupied slots always form a prefix, because cachePut fills the first null slot and
	 * cacheClear empties from the front, so scans may stop at the first null.
	 */
	protected final NodeDesc[] nodeCache = new NodeDesc[NODE_CACHE_SIZE];

	static final int ISNOLCK = 0;

	static final int ISRDLCK = 1;

	static final int ISWRLCK = 2;

	static final byte BRANCH_NODE = (byte) 0xbf;

	static final byte LEAF_NODE = (byte) 0xff;

	static final byte DELETED_NODE = (byte) 0xdf;

	static final byte RECDEL_NODE = (byte) 0xef;

	static final byte KEY_NODE = (byte) 0xcf;

	/**
	 * Lock this object holds on byte 0, so repeated headerLock calls ask the OS only for a new or
	 * stronger lock.
	 */
	private int headerLock = ISNOLCK;

	private FLock lock = new FLock();

	protected OSFile fdIndex;
	protected Isam par;

	/**
	 * With any version other than 1 or 2, an empty file is treated as new and gets the 64-bit
	 * layout. Reading the header moves the file pointer to offset 8, so callers must seek before
	 * their next read.
	 */
	static TreeManager get(OSFile file, boolean gen, int version, Isam cur) throws IsamException
	{
		TreeManager rv;
		if(version==1)
			rv=new TreeManager32(file, gen);
		else if(version==2)
			rv=new TreeManager64(file, gen);
		else
			if(file.length() == 0)
				rv=new TreeManager64(file, gen);
			else
			{
				// the header byte at offset 7 tells the index version
				byte v[]=new byte[1];
				file.seek(7);
				file.read(v);
				// A read at end of file leaves v[0] at 0, which selects the 64-bit manager.
				if(v[0]==1)
					rv=new TreeManager32(file, gen);
				else
					rv=new TreeManager64(file, gen);
			}
		// Set after construction, so subclass constructors see par as null.
		rv.par=cur;
		return rv;
	}
	
	abstract void init() throws IsamException;
	
	abstract void newIndex(int version, KeyDesc newIndex, short lenKeyDesc, short numParts, byte[] oldCollate) throws IsamException;
	
	abstract short getIndexSize();
	
	abstract int getRecSize();
	
	abstract short getKeyParts(int keyNum);
	
	abstract long getNRecords();
	
	abstract void readHeader(boolean l2) throws IsamException;
	
	abstract void writeHeader(boolean l2) throws IsamException;
	
	abstract void write(NodeDesc node) throws IsamException;
	
	abstract boolean unchangedNode(short nodeAddr, NodeItemDesc item) throws IsamException;
	
	abstract NodeItemDesc findKey(byte[] key, short level, int offset, int i)
			throws IsamException;

	abstract NodeItemDesc prev(short nodeAddr, byte[] key, int i, long recNumber, int keyNum, boolean b)
			throws IsamException;
	
	abstract NodeItemDesc next(short nodeAddr, byte[] key, int i, long recNumber, int keyNum, boolean b)
			throws IsamException;

	abstract void insertKeys(byte[][] newKeys, long recNumber)
			throws IsamException;
	
	abstract long getNewRecNum() throws IsamException;

	abstract void resetGetNewRecNum(long recNumber) throws IsamException;

	abstract void insertKey(byte[] newKey, short offset, long freeFilePointer)
			throws IsamException;

	abstract long newRoot(NewNodes newNode, short offset)
			throws IsamException;
	
	abstract short getKeyNum(KeyDesc kd) throws IsamException;
	
	abstract short getKeyLen(int keyNum);

	
	abstract byte[][] buildAllKeys(byte[] ar, int offset, long recNumber) throws IsamException;
	
	abstract void rewriteAllKeys(byte[] outRec, byte[] vir, int offset, long recNumber, byte[][] keys) throws IsamException;
	
	abstract void buildKey(short keyNum, byte[] in, int inOffset, byte[] out);

	abstract void delTree(short offset) throws IsamException;

	abstract void deleteKeys(byte[] vir, int offset, long recNumber) throws IsamException;

	abstract long checkDeleteRecords() throws IsamException;
	
	abstract long checkDeleteNodes() throws IsamException;
	
	abstract long addIndex(KeyDesc key, OSFile fdData)  throws IsamException;
	
	abstract OSFile rebuild(OSFile fdDict, String newFn, boolean compress, PrintStream out) throws IsamException;
	
	abstract void indexInfo(DictInfo dictInfo) throws IsamException;

	abstract void indexInfo(KeyDesc key, int i) throws IsamException;
	
	abstract long getDelRecNum() throws IsamException;
	
	abstract int getVersion();
	
	abstract int getFirstNodeAddr();
	
	abstract byte[] getCollatingSequence() throws IsamException;
	
	/**************************************************************************
	* HEAD FUNZIONI
	**************************************************************************/

	final OSFile getFd()
	{
		return fdIndex;
	}
	
	// finalize
	protected final void finalize() throws IsamException {
		// Runs when the object is collected and writes dirty cached nodes; the JVM ignores
		// exceptions thrown from finalize.
		cacheClear();
		fdIndex = null;
	}

	final void headerLock(boolean exclusive) throws IsamException {
		// A lock is requested only when none is held or a read lock must become a write lock, and
		// a read request while holding write keeps the write lock. The blocking operation waits
		// for other holders.
		if (headerLock == ISNOLCK || (headerLock == ISRDLCK && exclusive)) {
			lock.l_whence = 0;
			lock.l_start = 0;
			lock.l_len = 1;
			lock.l_type = (short) (exclusive ? 1 : 0);
			fdIndex.fcntl(7, lock);
			headerLock = exclusive ? ISWRLCK : ISRDLCK;
		}/* if */
	}/* headerLock */

	final void headerUnlock() throws IsamException {
		if (headerLock != ISNOLCK) {
			lock.l_whence = 0;
			lock.l_start = 0;
			lock.l_len = 1;
			lock.l_type = 2;
			// Unlock uses the non-blocking code; RealLocking treats unlock the same way under both
			// codes.
			fdIndex.fcntl(6, lock);
			headerLock = ISNOLCK;
		}
	}

	final void fileExLock(FLock lock,  short mode) throws IsamException {
		lock.l_whence = 0;
		lock.l_start = 1;
		lock.l_len = 1;
		lock.l_type = mode;
		// Non-blocking lock on byte 1 with the caller's type; with RealLocking, a conflicting
		// holder gives code 113 instead of a wait.
		fdIndex.fcntl(6, lock);
	}
	final void testFileLock(FLock lock) throws IsamException {
		lock.l_whence = 0;
		lock.l_start = 1;
		lock.l_len = 1;
		lock.l_type = 0;
		// Shared try on byte 1; on success the lock stays held until the caller unlocks it.
		fdIndex.fcntl(6, lock);
	}

	/**************************************************************************
	* CACHE FUNZIONI
	**************************************************************************/
	
	final boolean isHeadUnlk()
	{
		return headerLock==ISNOLCK;
	}
	final void cacheClear() throws IsamException {
		// Each dirty node is written before its slot is emptied; a write failure stops the loop
		// and leaves later slots filled.
		for (int idx = 0; idx < NODE_CACHE_SIZE && nodeCache[idx] != null; idx++) {
			if (nodeCache[idx].cached) {
				write(nodeCache[idx]);
			}
			nodeCache[idx] = null;
		}
	}

	final void cachePut(NodeDesc newCache) throws IsamException {
		NodeDesc found;
		int lru, idx, v, used;
		// First pass: a node already cached at the same address is replaced in place and keeps
		// newCache's own mru; otherwise the first empty slot is chosen, and lru is set to
		// MIN_VALUE so the second pass cannot pick another slot.
		for (lru = Integer.MAX_VALUE, v = 0, idx = 0; idx < NODE_CACHE_SIZE; idx++) {
			found = nodeCache[idx];
			if (found == null) {
				lru = Integer.MIN_VALUE;
				v = idx;
				break;
			/* se e' gia' in memoria la sostituisco */
			} else if (found.nodeAddr == newCache.nodeAddr) {
				nodeCache[idx] = newCache;
				return;
			}

		}/* for */
		used = idx;
		// Ages every occupied slot by one while picking the lowest mru, the earliest slot on ties.
		// In a full cache whose slots 0 to 2 hold 1, 0 and -2 and every other slot is above -2,
		// slot 2 is chosen, the others drop by one, and the new node goes in slot 2 with mru 1.
		for (idx = 0; idx < used; idx++) {
			found = nodeCache[idx];
			if (found.mru < lru) {
				lru = found.mru;
				v = idx;
			}
			// use this recalculation to remove unused cache
			found.mru--;
		}/* for */
		if (nodeCache[v] != null && nodeCache[v].cached) {
			write(nodeCache[v]); /* salvataggio cache stale */
		}
		/* inserimento del nuovo nodo in cache */
		newCache.mru = 1;
		nodeCache[v] = newCache;
	}

	/**
	 * On a hit, every entry with an mru above the hit's old value drops by one and the hit becomes
	 * 1, so slots holding 1, 0 and -3 with a hit on -3 become 0, -1 and 1. A miss changes nothing
	 * and returns null.
	 */
	final NodeDesc cacheGet(long nodeAddr) {
		NodeDesc found;
		NodeDesc nodeDesc = null;
		int idx, v;
		for (idx = 0; idx < NODE_CACHE_SIZE && (found = nodeCache[idx]) != null; idx++) {
			if (nodeAddr == found.nodeAddr) {
				nodeDesc = found;
			}
		}/* for */
		if (nodeDesc != null) {
			/* aggiornamento cache */
			for (v = idx - 1; v >= 0; v--) {
				found = nodeCache[v];
				if (found.mru > nodeDesc.mru) {
					nodeCache[v].mru--;
				}
			}
			nodeDesc.mru = 1;
		}
		return nodeDesc;
	}

}
