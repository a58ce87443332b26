package com.zallador.syvovex.api;

/**
 * Stand-in for the DEVTYPE service of z/OS (the device table of a DD), which can't be had off
 * z/OS: a DD is a local file (see the com.ibm.jzos.ZFile stand-in), on a direct access device.
 */
public class DEVTYPE {
	/** UCBTBYT3 device classes */
	public static final int UCB3TAPE = 0x80;
	public static final int UCB3DACC = 0x20;

	/** The device table of the DD: UCBTYP in its first four bytes, the device class in the third. */
	public static byte[] getDEVTAB(String ddname) {
		byte[] devtab = new byte[24];
		devtab[2] = (byte) UCB3DACC;
		return devtab;
	}

	public static int getDVACLASS(byte[] devtab) {
		return devtab[2] & 0xff;
	}
}
