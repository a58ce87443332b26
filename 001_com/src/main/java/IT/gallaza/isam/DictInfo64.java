package IT.gallaza.isam;

/** DictInfo with the record size and the number of records at full width. */
public class DictInfo64 extends DictInfo {
	public int di_recsize64;
	public long di_nrecords64;
}
