package IT.gallaza.isam;

/** A key: flags (bit 0 set allows duplicates) and its parts. */
public class KeyDesc {
	public static final int NPARTS = 16;

	public short k_flags;
	public short k_nparts;
	public KeyPart[] k_part = new KeyPart[NPARTS];

	/** Total length of the key, the sum of its parts. */
	int length() {
		int len = 0;
		for (int i = 0; i < k_nparts; i++)
			len += k_part[i].kp_leng;
		return len;
	}

	boolean sameParts(KeyDesc kd) {
		if (kd.k_nparts != k_nparts)
			return false;
		for (int i = 0; i < k_nparts; i++)
			if (kd.k_part[i].kp_start != k_part[i].kp_start || kd.k_part[i].kp_leng != k_part[i].kp_leng)
				return false;
		return true;
	}
}
