package IT.gallaza.isam;

/** The result of a node split: the separating entry and the new right node. */
class NewNodes {
	byte[] key;
	long recNum;
	long right;
}
