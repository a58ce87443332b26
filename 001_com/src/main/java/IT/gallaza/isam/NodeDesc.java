package IT.gallaza.isam;

/** A node of the index as held in the cache: its address, its bytes, and whether they are dirty. */
class NodeDesc {
	final long nodeAddr;
	byte[] buf;
	/** the node was changed in the cache and must be written back */
	boolean cached;
	int mru;

	NodeDesc(long nodeAddr, byte[] buf) {
		this.nodeAddr = nodeAddr;
		this.buf = buf;
	}
}
