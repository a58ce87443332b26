package IT.gallaza.isam;

/**
 * A byte range lock as fcntl takes it: l_type 0 shared, 1 exclusive, 2 unlock; the range starts at
 * l_start and is l_len bytes long (0 and 0 mean the whole file).
 */
public class FLock {
	public short l_type;
	public short l_whence;
	public long l_start;
	public long l_len;
}
