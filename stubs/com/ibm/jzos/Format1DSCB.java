package com.ibm.jzos;

/**
 * Stand-in for IBM JZOS's Format1DSCB (the VTOC entry of a data set, z/OS only): the record
 * format, record and block length of a local data set (see ZFile).
 */
public class Format1DSCB {
	private final int recfm, lrecl, blksize;

	Format1DSCB(int recfm, int lrecl, int blksize) {
		this.recfm = recfm;
		this.lrecl = lrecl;
		this.blksize = blksize;
	}

	public int getDS1RECFM() {
		return recfm;
	}

	public int getDS1LRECL() {
		return lrecl;
	}

	public int getDS1BLKL() {
		return blksize;
	}

	/** DS1FLAG1: no compressed format off z/OS. */
	public int getDS1FLAG1() {
		return 0;
	}
}
