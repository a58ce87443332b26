package IT.gallaza.isam;

/** One key entry of the index: the node and place it was found at, its key and record number. */
class NodeItemDesc {
	long nodeAddr;
	int pos;
	byte[] key;
	long recNum;
}
