package IT.gallaza.isam;

import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The index file, version 2: a header (magic, version at offset 7, record size, keys, roots,
 * counters, collating sequence) followed by fixed size B+tree nodes, one tree per key. Leaves hold
 * (key, record number) entries in order; branches hold separators and child addresses. Entries
 * are ordered by key and then by record number, so duplicates keep the order they were written in.
 * Deleted entries leave their leaf; nodes are not merged.
 */
class TreeManager64 extends TreeManager {

	static final byte[] MAGIC = { 'J', 'I', 'S', 'A', 'M', 'I', 'X' };
	static final int HEADER_SIZE = 8192;
	static final int MAXKEYS = 64;
	static final int KEYDESC_SIZE = 4 + KeyDesc.NPARTS * 6 + 8;
	static final int KEYS_AT = 320;
	static final int NODE_HEAD = 5;

	/** width of a record number and of a node address */
	final int rw;

	int recSize;
	int nKeys;
	int nodeSize;
	long nRecords;
	long highRec;
	long delCount;
	byte[] collate;
	KeyDesc[] keys = new KeyDesc[MAXKEYS];
	long[] roots = new long[MAXKEYS];
	int version = 2;

	TreeManager64(OSFile file, boolean gen) {
		this(file, gen, 8);
	}

	TreeManager64(OSFile file, boolean gen, int rw) {
		this.fdIndex = file;
		this.rw = rw;
	}

	void init() throws IsamException {
		readHeader(false);
		headerUnlock();
	}

	/** Writes the header of a new index with its primary key and the record size of par. */
	void newIndex(int version, KeyDesc newIndex, short lenKeyDesc, short numParts, byte[] oldCollate)
			throws IsamException {
		this.version = version;
		recSize = par.recSize;
		collate = oldCollate;
		int klen = newIndex.length();
		nodeSize = Math.max(4096, (NODE_HEAD + rw + 8 * (klen + 3 * rw) + 511) / 512 * 512);
		nKeys = 0;
		fdIndex.setLength(0);
		fdIndex.seek(0);
		fdIndex.write(new byte[HEADER_SIZE]);
		if (newIndex.k_nparts > 0)
			addKey(newIndex);
		writeHeader(true);
	}

	private void addKey(KeyDesc kd) throws IsamException {
		if (nKeys >= MAXKEYS)
			throw new IsamException(EBADKEY, "too many keys");
		int klen = kd.length();
		if (klen <= 0 || kd.k_nparts > KeyDesc.NPARTS || (nodeSize - NODE_HEAD - rw) / (klen + 2 * rw) < 3)
			throw new IsamException(EBADKEY);
		for (int i = 0; i < kd.k_nparts; i++)
			if (kd.k_part[i].kp_start < 0 || kd.k_part[i].kp_start + kd.k_part[i].kp_leng > recSize)
				throw new IsamException(EBADKEY);
		KeyDesc k = new KeyDesc();
		k.k_flags = kd.k_flags;
		k.k_nparts = kd.k_nparts;
		for (int i = 0; i < kd.k_nparts; i++) {
			k.k_part[i] = new KeyPart();
			k.k_part[i].kp_start = kd.k_part[i].kp_start;
			k.k_part[i].kp_leng = kd.k_part[i].kp_leng;
			k.k_part[i].kp_type = kd.k_part[i].kp_type;
		}
		keys[nKeys] = k;
		roots[nKeys] = newLeaf(nKeys);
		nKeys++;
	}

	short getIndexSize() {
		return (short) nodeSize;
	}

	int getRecSize() {
		return recSize;
	}

	short getKeyParts(int keyNum) {
		return keys[keyNum].k_nparts;
	}

	long getNRecords() {
		return nRecords;
	}

	int getVersion() {
		return version;
	}

	int getFirstNodeAddr() {
		return HEADER_SIZE;
	}

	byte[] getCollatingSequence() {
		return collate;
	}

	/** Takes the header lock (exclusive when l2) and reads the header. */
	void readHeader(boolean l2) throws IsamException {
		headerLock(l2);
		byte[] b = new byte[HEADER_SIZE];
		fdIndex.seek(0);
		if (fdIndex.read(b) < KEYS_AT)
			throw new IsamException(EBADFILE);
		for (int i = 0; i < MAGIC.length; i++)
			if (b[i] != MAGIC[i])
				throw new IsamException(EBADFILE);
		ByteBuffer bb = ByteBuffer.wrap(b);
		version = b[7];
		recSize = bb.getInt(8);
		nKeys = bb.getShort(12);
		nodeSize = bb.getInt(14);
		nRecords = bb.getLong(18);
		highRec = bb.getLong(26);
		delCount = bb.getLong(34);
		if (b[50] != 0) {
			collate = new byte[256];
			System.arraycopy(b, 51, collate, 0, 256);
		} else
			collate = null;
		for (int k = 0; k < nKeys; k++) {
			int at = KEYS_AT + k * KEYDESC_SIZE;
			KeyDesc kd = new KeyDesc();
			kd.k_flags = bb.getShort(at);
			kd.k_nparts = bb.getShort(at + 2);
			for (int i = 0; i < kd.k_nparts; i++) {
				kd.k_part[i] = new KeyPart();
				kd.k_part[i].kp_start = bb.getShort(at + 4 + i * 6);
				kd.k_part[i].kp_leng = bb.getShort(at + 6 + i * 6);
				kd.k_part[i].kp_type = bb.getShort(at + 8 + i * 6);
			}
			keys[k] = kd;
			roots[k] = bb.getLong(at + 4 + KeyDesc.NPARTS * 6);
		}
	}

	/** Writes the header back; l2 also writes the cached nodes first. */
	void writeHeader(boolean l2) throws IsamException {
		if (l2)
			cacheClear();
		ByteBuffer bb = ByteBuffer.allocate(HEADER_SIZE);
		bb.put(MAGIC);
		bb.put(7, (byte) version);
		bb.putInt(8, recSize);
		bb.putShort(12, (short) nKeys);
		bb.putInt(14, nodeSize);
		bb.putLong(18, nRecords);
		bb.putLong(26, highRec);
		bb.putLong(34, delCount);
		if (collate != null) {
			bb.put(50, (byte) 1);
			bb.position(51);
			bb.put(collate, 0, 256);
		}
		for (int k = 0; k < nKeys; k++) {
			int at = KEYS_AT + k * KEYDESC_SIZE;
			KeyDesc kd = keys[k];
			bb.putShort(at, kd.k_flags);
			bb.putShort(at + 2, kd.k_nparts);
			for (int i = 0; i < kd.k_nparts; i++) {
				bb.putShort(at + 4 + i * 6, kd.k_part[i].kp_start);
				bb.putShort(at + 6 + i * 6, kd.k_part[i].kp_leng);
				bb.putShort(at + 8 + i * 6, kd.k_part[i].kp_type);
			}
			bb.putLong(at + 4 + KeyDesc.NPARTS * 6, roots[k]);
		}
		fdIndex.seek(0);
		fdIndex.write(bb.array());
	}

	void write(NodeDesc node) throws IsamException {
		fdIndex.seek(node.nodeAddr);
		fdIndex.write(node.buf);
		node.cached = false;
	}

	/**************************************************************************
	 * NODES
	 **************************************************************************/

	/** A node decoded: separators or entries with their record numbers, children of a branch. */
	final class Node {
		long addr;
		boolean leaf;
		int keyNum;
		ArrayList<byte[]> keys = new ArrayList<byte[]>();
		ArrayList<Long> recs = new ArrayList<Long>();
		ArrayList<Long> kids = new ArrayList<Long>();
	}

	private long getNum(ByteBuffer bb, int at) {
		return rw == 8 ? bb.getLong(at) : bb.getInt(at) & 0xffffffffL;
	}

	private void putNum(ByteBuffer bb, int at, long v) {
		if (rw == 8)
			bb.putLong(at, v);
		else
			bb.putInt(at, (int) v);
	}

	Node load(long addr) throws IsamException {
		NodeDesc nd = cacheGet(addr);
		if (nd == null) {
			byte[] buf = new byte[nodeSize];
			fdIndex.seek(addr);
			fdIndex.read(buf);
			nd = new NodeDesc(addr, buf);
			cachePut(nd);
		}
		ByteBuffer bb = ByteBuffer.wrap(nd.buf);
		Node n = new Node();
		n.addr = addr;
		if (nd.buf[0] != LEAF_NODE && nd.buf[0] != BRANCH_NODE)
			throw new IsamException(EBADFILE, "bad node at " + addr);
		n.leaf = nd.buf[0] == LEAF_NODE;
		int cnt = bb.getShort(1);
		n.keyNum = bb.getShort(3);
		int klen = getKeyLen(n.keyNum);
		int at = NODE_HEAD;
		if (!n.leaf) {
			n.kids.add(getNum(bb, at));
			at += rw;
		}
		for (int i = 0; i < cnt; i++) {
			byte[] k = new byte[klen];
			System.arraycopy(nd.buf, at, k, 0, klen);
			n.keys.add(k);
			n.recs.add(getNum(bb, at + klen));
			at += klen + rw;
			if (!n.leaf) {
				n.kids.add(getNum(bb, at));
				at += rw;
			}
		}
		return n;
	}

	void store(Node n) throws IsamException {
		byte[] buf = new byte[nodeSize];
		ByteBuffer bb = ByteBuffer.wrap(buf);
		buf[0] = n.leaf ? LEAF_NODE : BRANCH_NODE;
		bb.putShort(1, (short) n.keys.size());
		bb.putShort(3, (short) n.keyNum);
		int klen = getKeyLen(n.keyNum);
		int at = NODE_HEAD;
		if (!n.leaf) {
			putNum(bb, at, n.kids.get(0));
			at += rw;
		}
		for (int i = 0; i < n.keys.size(); i++) {
			System.arraycopy(n.keys.get(i), 0, buf, at, klen);
			putNum(bb, at + klen, n.recs.get(i));
			at += klen + rw;
			if (!n.leaf) {
				putNum(bb, at, n.kids.get(i + 1));
				at += rw;
			}
		}
		NodeDesc nd = cacheGet(n.addr);
		if (nd == null)
			nd = new NodeDesc(n.addr, buf);
		nd.buf = buf;
		nd.cached = true;
		cachePut(nd);
	}

	/** Appends a node to the index file and returns its address. */
	private long allocNode(boolean leaf, int keyNum) throws IsamException {
		long len = Math.max(fdIndex.length(), HEADER_SIZE);
		long addr = HEADER_SIZE + (len - HEADER_SIZE + nodeSize - 1) / nodeSize * nodeSize;
		byte[] buf = new byte[nodeSize];
		buf[0] = leaf ? LEAF_NODE : BRANCH_NODE;
		ByteBuffer.wrap(buf).putShort(3, (short) keyNum);
		fdIndex.seek(addr);
		fdIndex.write(buf);
		return addr;
	}

	private long newLeaf(int keyNum) throws IsamException {
		return allocNode(true, keyNum);
	}

	private int capacity(Node n) {
		int klen = getKeyLen(n.keyNum);
		return n.leaf ? (nodeSize - NODE_HEAD) / (klen + rw) : (nodeSize - NODE_HEAD - rw) / (klen + 2 * rw);
	}

	/**************************************************************************
	 * KEYS
	 **************************************************************************/

	int compare(byte[] a, byte[] b, int len) {
		for (int i = 0; i < len; i++) {
			int ca = a[i] & 0xff, cb = b[i] & 0xff;
			if (collate != null) {
				ca = collate[ca] & 0xff;
				cb = collate[cb] & 0xff;
			}
			if (ca != cb)
				return ca - cb;
		}
		return 0;
	}

	/** Compares an entry with the target: the first len bytes, then the record number if rec >= 0. */
	private int compare(byte[] key, long recNum, byte[] target, int len, long rec) {
		int c = compare(key, target, len);
		if (c == 0 && rec >= 0)
			c = Long.compare(recNum, rec);
		return c;
	}

	private NodeItemDesc item(Node n, int i) {
		NodeItemDesc it = new NodeItemDesc();
		it.nodeAddr = n.addr;
		it.pos = i;
		it.key = n.keys.get(i);
		it.recNum = n.recs.get(i);
		return it;
	}

	/** First entry past the target (after it when strict, else at it too). */
	private NodeItemDesc first(long addr, byte[] target, int len, long rec, boolean strict) throws IsamException {
		Node n = load(addr);
		int cnt = n.keys.size();
		if (n.leaf) {
			for (int i = 0; i < cnt; i++) {
				int c = compare(n.keys.get(i), n.recs.get(i), target, len, rec);
				if (strict ? c > 0 : c >= 0)
					return item(n, i);
			}
			return null;
		}
		int start = 0;
		for (int i = 0; i < cnt; i++) {
			int c = compare(n.keys.get(i), n.recs.get(i), target, len, rec);
			if (strict ? c > 0 : c >= 0)
				break;
			start = i + 1;
		}
		for (int c = start; c <= cnt; c++) {
			NodeItemDesc r = first(n.kids.get(c), target, len, rec, strict);
			if (r != null)
				return r;
		}
		return null;
	}

	/** Last entry before the target (before it when strict, else at it too). */
	private NodeItemDesc last(long addr, byte[] target, int len, long rec, boolean strict) throws IsamException {
		Node n = load(addr);
		int cnt = n.keys.size();
		if (n.leaf) {
			for (int i = cnt - 1; i >= 0; i--) {
				int c = compare(n.keys.get(i), n.recs.get(i), target, len, rec);
				if (strict ? c < 0 : c <= 0)
					return item(n, i);
			}
			return null;
		}
		int end = cnt;
		for (int i = 0; i < cnt; i++) {
			int c = compare(n.keys.get(i), n.recs.get(i), target, len, rec);
			if (!(strict ? c < 0 : c <= 0)) {
				end = i;
				break;
			}
		}
		for (int c = end; c >= 0; c--) {
			NodeItemDesc r = last(n.kids.get(c), target, len, rec, strict);
			if (r != null)
				return r;
		}
		return null;
	}

	/**
	 * Finds a key by relation: level is the key number, offset the number of key bytes compared
	 * (0 for all), i the read mode (ISFIRST, ISLAST, ISEQUAL, ISGREAT, ISGTEQ, ISLESS, ISLTEQ).
	 */
	NodeItemDesc findKey(byte[] key, short level, int offset, int i) throws IsamException {
		int klen = getKeyLen(level);
		int len = (offset <= 0 || offset > klen) ? klen : offset;
		long root = roots[level];
		switch (i) {
		case ISFIRST:
			return first(root, new byte[klen], 0, -1, false);
		case ISLAST:
			return last(root, new byte[klen], 0, -1, false);
		case ISEQUAL: {
			NodeItemDesc r = first(root, key, len, -1, false);
			return (r != null && compare(r.key, key, len) == 0) ? r : null;
		}
		case ISGREAT:
			return first(root, key, len, -1, true);
		case ISGTEQ:
			return first(root, key, len, -1, false);
		case ISLESS:
			return last(root, key, len, -1, true);
		case ISLTEQ:
			return last(root, key, len, -1, false);
		default:
			throw new IsamException(EBADARG);
		}
	}

	/** The entry before (key, recNumber) on key keyNum; b takes the entry itself too. */
	NodeItemDesc prev(short nodeAddr, byte[] key, int i, long recNumber, int keyNum, boolean b) throws IsamException {
		return last(roots[keyNum], key, getKeyLen(keyNum), recNumber, !b);
	}

	/** The entry after (key, recNumber) on key keyNum; b takes the entry itself too. */
	NodeItemDesc next(short nodeAddr, byte[] key, int i, long recNumber, int keyNum, boolean b) throws IsamException {
		return first(roots[keyNum], key, getKeyLen(keyNum), recNumber, !b);
	}

	/** Whether the entry found earlier is still at its place in its node. */
	boolean unchangedNode(short nodeAddr, NodeItemDesc item) throws IsamException {
		Node n = load(item.nodeAddr);
		return n.leaf && item.pos < n.keys.size() && n.recs.get(item.pos) == item.recNum
				&& compare(n.keys.get(item.pos), item.key, item.key.length) == 0;
	}

	/** Checks the keys that allow no duplicates, then enters all keys of a record. */
	void insertKeys(byte[][] newKeys, long recNumber) throws IsamException {
		for (int k = 0; k < nKeys; k++)
			checkDup(k, newKeys[k], recNumber);
		for (int k = 0; k < nKeys; k++)
			insertKey(newKeys[k], (short) k, recNumber);
	}

	private void checkDup(int k, byte[] key, long recNumber) throws IsamException {
		if ((keys[k].k_flags & ISDUPS) == 0) {
			NodeItemDesc r = findKey(key, (short) k, 0, ISEQUAL);
			if (r != null && r.recNum != recNumber)
				throw new IsamException(EDUPL);
		}
	}

	long getNewRecNum() throws IsamException {
		return ++highRec;
	}

	void resetGetNewRecNum(long recNumber) throws IsamException {
		if (recNumber == highRec)
			highRec--;
	}

	/** Enters one key: offset is the key number, freeFilePointer the record number. */
	void insertKey(byte[] newKey, short offset, long freeFilePointer) throws IsamException {
		NewNodes split = insert(roots[offset], newKey, freeFilePointer);
		if (split != null)
			roots[offset] = newRoot(split, offset);
	}

	private NewNodes insert(long addr, byte[] key, long rec) throws IsamException {
		Node n = load(addr);
		int klen = key.length;
		int cnt = n.keys.size();
		int pos = 0;
		while (pos < cnt && compare(n.keys.get(pos), n.recs.get(pos), key, klen, rec) <= 0)
			pos++;
		if (n.leaf) {
			n.keys.add(pos, key);
			n.recs.add(pos, rec);
		} else {
			NewNodes s = insert(n.kids.get(pos), key, rec);
			if (s == null)
				return null;
			n.keys.add(pos, s.key);
			n.recs.add(pos, s.recNum);
			n.kids.add(pos + 1, s.right);
		}
		NewNodes rv = null;
		if (n.keys.size() > capacity(n)) {
			Node r = new Node();
			r.leaf = n.leaf;
			r.keyNum = n.keyNum;
			r.addr = allocNode(n.leaf, n.keyNum);
			int mid = n.keys.size() / 2;
			rv = new NewNodes();
			rv.key = n.keys.get(mid);
			rv.recNum = n.recs.get(mid);
			rv.right = r.addr;
			if (n.leaf) {
				r.keys.addAll(n.keys.subList(mid, n.keys.size()));
				r.recs.addAll(n.recs.subList(mid, n.recs.size()));
			} else {
				r.keys.addAll(n.keys.subList(mid + 1, n.keys.size()));
				r.recs.addAll(n.recs.subList(mid + 1, n.recs.size()));
				r.kids.addAll(n.kids.subList(mid + 1, n.kids.size()));
				n.kids.subList(mid + 1, n.kids.size()).clear();
			}
			n.keys.subList(mid, n.keys.size()).clear();
			n.recs.subList(mid, n.recs.size()).clear();
			store(r);
		}
		store(n);
		return rv;
	}

	/** A new root over the split: the old root on the left; offset is the key number. */
	long newRoot(NewNodes newNode, short offset) throws IsamException {
		Node r = new Node();
		r.leaf = false;
		r.keyNum = offset;
		r.addr = allocNode(false, offset);
		r.kids.add(roots[offset]);
		r.keys.add(newNode.key);
		r.recs.add(newNode.recNum);
		r.kids.add(newNode.right);
		store(r);
		return r.addr;
	}

	private boolean remove(long addr, byte[] key, long rec) throws IsamException {
		Node n = load(addr);
		int cnt = n.keys.size();
		int pos = 0;
		while (pos < cnt && compare(n.keys.get(pos), n.recs.get(pos), key, key.length, rec) <= 0)
			pos++;
		if (!n.leaf)
			return remove(n.kids.get(pos), key, rec);
		if (pos > 0 && compare(n.keys.get(pos - 1), n.recs.get(pos - 1), key, key.length, rec) == 0) {
			n.keys.remove(pos - 1);
			n.recs.remove(pos - 1);
			store(n);
			return true;
		}
		return false;
	}

	short getKeyNum(KeyDesc kd) throws IsamException {
		if (kd == null)
			return 0;
		for (int k = 0; k < nKeys; k++)
			if (keys[k].sameParts(kd))
				return (short) k;
		throw new IsamException(EBADKEY);
	}

	short getKeyLen(int keyNum) {
		return (short) keys[keyNum].length();
	}

	byte[][] buildAllKeys(byte[] ar, int offset, long recNumber) throws IsamException {
		byte[][] rv = new byte[nKeys][];
		for (int k = 0; k < nKeys; k++) {
			rv[k] = new byte[getKeyLen(k)];
			buildKey((short) k, ar, offset, rv[k]);
		}
		return rv;
	}

	/** Moves the entries of the keys that changed from the old record outRec to the new keys. */
	void rewriteAllKeys(byte[] outRec, byte[] vir, int offset, long recNumber, byte[][] keys) throws IsamException {
		byte[][] old = buildAllKeys(outRec, 0, recNumber);
		for (int k = 0; k < nKeys; k++)
			if (compare(old[k], keys[k], keys[k].length) != 0)
				checkDup(k, keys[k], recNumber);
		for (int k = 0; k < nKeys; k++)
			if (!java.util.Arrays.equals(old[k], keys[k])) {
				remove(roots[k], old[k], recNumber);
				insertKey(keys[k], (short) k, recNumber);
			}
	}

	void buildKey(short keyNum, byte[] in, int inOffset, byte[] out) {
		KeyDesc kd = keys[keyNum];
		int at = 0;
		for (int i = 0; i < kd.k_nparts; i++) {
			System.arraycopy(in, inOffset + kd.k_part[i].kp_start, out, at, kd.k_part[i].kp_leng);
			at += kd.k_part[i].kp_leng;
		}
	}

	/** Drops the tree of a key: offset is the key number; its root becomes an empty leaf. */
	void delTree(short offset) throws IsamException {
		roots[offset] = newLeaf(offset);
	}

	void deleteKeys(byte[] vir, int offset, long recNumber) throws IsamException {
		byte[][] old = buildAllKeys(vir, offset, recNumber);
		for (int k = 0; k < nKeys; k++)
			remove(roots[k], old[k], recNumber);
	}

	/** Counts the deleted record slots of the data file. */
	long checkDeleteRecords() throws IsamException {
		OSFile data = par.dataFile();
		long slots = data.length() / (recSize + 1), n = 0;
		byte[] slot = new byte[recSize + 1];
		for (long r = 0; r < slots; r++)
			if (!readSlot(data, r, slot))
				n++;
		return n;
	}

	/** Counts the leaves left empty by deletes. */
	long checkDeleteNodes() throws IsamException {
		long n = 0;
		byte[] head = new byte[NODE_HEAD];
		for (long a = HEADER_SIZE; a < fdIndex.length(); a += nodeSize) {
			NodeDesc nd = cacheGet(a);
			byte[] h = nd != null ? nd.buf : head;
			if (nd == null) {
				fdIndex.seek(a);
				fdIndex.read(head);
			}
			if (h[0] == LEAF_NODE && h[1] == 0 && h[2] == 0)
				n++;
		}
		return n;
	}

	/** Adds a key and enters all records of fdData in it; returns the new number of keys. */
	long addIndex(KeyDesc key, OSFile fdData) throws IsamException {
		for (int k = 0; k < nKeys; k++)
			if (keys[k].sameParts(key))
				throw new IsamException(EKEXISTS);
		addKey(key);
		int k = nKeys - 1;
		try {
			fillKey(k, fdData);
		} catch (IsamException e) {
			nKeys--;
			throw e;
		}
		return nKeys;
	}

	/** Reads the slot of record r+1 (decrypted when the data file is); true when it holds a record. */
	private boolean readSlot(OSFile fdData, long r, byte[] slot) throws IsamException {
		fdData.seek(r * (recSize + 1));
		return fdData.readBlk(slot, 0, slot.length) == slot.length && slot[0] != 0;
	}

	private void fillKey(int k, OSFile fdData) throws IsamException {
		long slots = fdData.length() / (recSize + 1);
		byte[] slot = new byte[recSize + 1];
		byte[] key = new byte[getKeyLen(k)];
		for (long r = 0; r < slots; r++) {
			if (!readSlot(fdData, r, slot))
				continue;
			buildKey((short) k, slot, 1, key);
			checkDup(k, key, r + 1);
			insertKey(key.clone(), (short) k, r + 1);
		}
	}

	/** Builds every key again from the records of the data file fdDict, in this index file. */
	OSFile rebuild(OSFile fdDict, String newFn, boolean compress, PrintStream out) throws IsamException {
		cacheClear();
		fdIndex.setLength(HEADER_SIZE);
		long recs = 0, slots = fdDict.length() / (recSize + 1);
		byte[] slot = new byte[recSize + 1];
		for (long r = 0; r < slots; r++)
			if (readSlot(fdDict, r, slot))
				recs++;
		nRecords = recs;
		highRec = slots;
		delCount = slots - recs;
		for (int k = 0; k < nKeys; k++) {
			delTree((short) k);
			fillKey(k, fdDict);
			if (out != null)
				out.println("key " + (k + 1) + " rebuilt");
		}
		return fdIndex;
	}

	void indexInfo(DictInfo dictInfo) throws IsamException {
		dictInfo.di_nkeys = (short) nKeys;
		dictInfo.di_recsize = (short) recSize;
		dictInfo.di_idxsize = (short) nodeSize;
		dictInfo.di_nrecords = (int) nRecords;
		if (dictInfo instanceof DictInfo64) {
			((DictInfo64) dictInfo).di_recsize64 = recSize;
			((DictInfo64) dictInfo).di_nrecords64 = nRecords;
		}
	}

	/** Describes key i, numbered from 1. */
	void indexInfo(KeyDesc key, int i) throws IsamException {
		if (i < 1 || i > nKeys)
			throw new IsamException(EBADARG);
		KeyDesc kd = keys[i - 1];
		key.k_flags = kd.k_flags;
		key.k_nparts = kd.k_nparts;
		for (int p = 0; p < kd.k_nparts; p++) {
			key.k_part[p] = new KeyPart();
			key.k_part[p].kp_start = kd.k_part[p].kp_start;
			key.k_part[p].kp_leng = kd.k_part[p].kp_leng;
			key.k_part[p].kp_type = kd.k_part[p].kp_type;
		}
		if (key instanceof KeyDesc64)
			((KeyDesc64) key).k_len = kd.length();
	}

	long getDelRecNum() throws IsamException {
		return delCount;
	}
}
