package IT.gallaza.isam;

/** One segment of a key: start offset in the record, length and type. */
public class KeyPart {
	public short kp_start;
	public short kp_leng;
	public short kp_type;
}
