package IT.gallaza.isam;

/** What indexInfo tells of a file: number of keys, record size, index node size, records. */
public class DictInfo {
	public short di_nkeys;
	public short di_recsize;
	public short di_idxsize;
	public int di_nrecords;
}
