package IT.gallaza.isam;

/** The key description of the 64 bit index: the same parts, with the key length beside them. */
public class KeyDesc64 extends KeyDesc {
	public int k_len;
}
