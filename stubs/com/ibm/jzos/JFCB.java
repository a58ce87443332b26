package com.ibm.jzos;

/**
 * Stand-in for IBM JZOS's JFCB (the job file control block of a DD, z/OS only): the 176 bytes of
 * a DD allocated to a local file (see ZFile), with its data set name and no volume or space.
 */
public class JFCB {
	private final byte[] buf = new byte[176];
	private final String dsnm;

	JFCB(String dsnm) {
		this.dsnm = dsnm;
	}

	public String getJfcbdsnm() {
		return dsnm;
	}

	public String getJfcbvols() {
		return "";
	}

	/** JFCBCTRI: the space unit bits (offset 161). */
	public int getJfcbctri() {
		return buf[161] & 0xff;
	}

	/** JFCBIND1 (offset 86). */
	public int getJfcbind1() {
		return buf[86] & 0xff;
	}

	public byte[] getByteBuffer() {
		return buf;
	}
}
