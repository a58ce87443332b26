/*
 * Collects allocation attributes of the dataset behind a DD name. The constructor reads the JFCB
 * first, because the dataset name and volume it yields are needed to obtain the format-1 DSCB.
 * That DSCB supplies record format, record length and block size, while the space unit, the
 * primary and secondary quantities and the release and GDG flags come from JFCB bits and bytes.
 * Tape detection runs last, through the device table. Getters and getOption/getSpace expose the
 * results as single values or as allocation-option strings.
 */
package com.veltera.io;

import com.ibm.jzos.Format1DSCB;
import com.ibm.jzos.JFCB;
import com.ibm.jzos.ZFile;
import com.zallador.syvovex.api.DEVTYPE;

import java.nio.ByteBuffer;

public class Dataset {
	
	private JFCB jfcb;
	private String dsn;
	private String volume;
	private String jfcbspac;
	private int jfcbpqty;
	private int jfcbsqty;
	boolean jfcrlse;
	private Format1DSCB dscb;
	private String recfm = "";
	private int lrecl = 0;
	private int blksize = 0;
	private boolean compressed = false;
	private boolean jfcgdg;
	private boolean isTAPE = false;
	private Exception err = null;
	
	private final static int JFCBCYL = 0xC0;
    private final static int JFCBTRK = 0x80;
    private final static int JFCRLSE = 0xC0;	
    private final static int DS1RECFM_F = 0x80; 
    private final static int DS1RECFM_V = 0x40; 
    private final static int DS1RECFM_U = 0xC0; 
    private final static int DS1RECFM_B = 0x10; 
    private final static int DS1RECFM_A = 0x04;
    private final static int JFCGDG = 0x02;
    
	/**
	 * Any failure reading the JFCB surfaces as a RuntimeException. A failed DSCB lookup is
	 * tolerated and leaves recfm, lrecl, blksize and compressed at their defaults.
	 */
	public Dataset(String ddname) throws RuntimeException {
		try {
			jfcb = ZFile.readJFCB(ddname);
			dsn = jfcb.getJfcbdsnm();
			volume = jfcb.getJfcbvols();
			jfcbspac = jfcbspac(jfcb.getJfcbctri());
			jfcbpqty = jfcbpqty(jfcb.getByteBuffer());
			jfcbsqty = jfcbsqty(jfcb.getByteBuffer());
			jfcrlse = jfcrlse(jfcb);
			jfcgdg = jfcgdg(jfcb);
			try {
				// The name is wrapped in single quotes so it is taken as fully qualified.
				dscb = ZFile.obtainDSN("'" + dsn + "'", volume);
			} catch( Exception e ) {
				dscb = null;
			}
			if( dscb != null ) {
				recfm = recfm(dscb.getDS1RECFM());
				lrecl = dscb.getDS1LRECL();
				blksize = dscb.getDS1BLKL();	
				if( (dscb.getDS1FLAG1() & 0x80) == DS1RECFM_F) {
					 compressed = true;
				}
			}
			setTAPE(ddname);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public String toString() {
		return String.format("dsn=%s,volume=%s,recfm=%s,lrecl=%d,blksize=%d,space=(%s,(%d,%d)),compressed=", dsn, volume, recfm, lrecl, blksize, jfcbspac, jfcbpqty, jfcbsqty) + compressed + " gdg=" + jfcgdg + " " + getErr();	
	}
	
	/**
	 * Reports the device-table failure that setTAPE stores instead of throwing.
	 */
	public String getErr() {
		if(err != null)
			return err.getMessage();
		else
			return "No Error";
	}
	
	
	public String getOption() {
		return String.format("recfm=%s,lrecl=%d,blksize=%d,space=(%s,(%d,%d))", recfm, lrecl, blksize, jfcbspac, jfcbpqty, jfcbsqty);
	}
	
	public String getSpace() {
		String s = "";
		// Empty unless at least one quantity is non-zero and the unit isn't the raw hex "00".
		if( (jfcbpqty != 0 ||
		    jfcbsqty != 0) &&
			!jfcbspac.equals("00")) {
			// For example, TRK with primary 10, secondary 0 and the release flag set gives
			// ",space=(TRK,(10,),RLSE)"; a zero quantity leaves its slot empty.
			s = String.format(",space=(%s,(%s,%s)%s)",
			jfcbspac,
			jfcbpqty > 0 ? jfcbpqty : "",
			jfcbsqty > 0 ? jfcbsqty : "",
			jfcrlse ? ",RLSE" : ""
			);
		}
		return s;
	}
	
	public int getBlksize() {
		return blksize;
	}
	
	public String getRecfm() {
		return String.format("%s", recfm);
	}
	
	public int getLrecl() {
		return lrecl;
	}
	 
	public boolean isCompressed() {
		return compressed;
	}
	
	public boolean isGdg() {
		return jfcgdg;
	}
	
	public boolean isTape() {
		return isTAPE;
	}
	
	/**
	 * Bit 0x80 gives TRK and both 0xC0 bits give CYL, with the later test winning. Otherwise the
	 * byte stays as two hex digits, so 0x40 stays "40".
	 */
	private String jfcbspac(int jfcbctri) {
		String type = String.format("%02X", jfcbctri);
		if( (jfcbctri & JFCBTRK) == JFCBTRK ) 
			type = "TRK";
		if( (jfcbctri & JFCBCYL) == JFCBCYL ) 
			type = "CYL";
		return type;
	}
	
	/**
	 * True only when both 0xC0 bits of the indicator byte are set.
	 */
	private boolean jfcrlse(JFCB jfcb) {
		int jfcrbind1 = jfcb.getJfcbind1();
		if( (jfcrbind1 & JFCRLSE) == JFCRLSE )
			return true;
		else
			return false;
	}
	
	/**
	 * Reads a three-byte big-endian quantity at offset 152 into the low bytes of a four-byte
	 * array, so bytes 00 00 0A yield 10.
	 */
	private int jfcbpqty(byte[] jfcb) {
		byte[] i4 = new byte[4];
		System.arraycopy(jfcb, 152, i4, 1, 3);
		return ByteBuffer.wrap(i4).asIntBuffer().get();
	}
	
	/**
	 * Same three-byte decoding as jfcbpqty, taken from offset 156.
	 */
	private int jfcbsqty(byte[] jfcb) {
		byte[] i4 = new byte[4];
		System.arraycopy(jfcb, 156, i4, 1, 3);
		return ByteBuffer.wrap(i4).asIntBuffer().get();
	}

	/**
	 * Tests run in order, so 0xC0 first sets F, then V, then U, and ends as U. B and A are
	 * appended, so 0x90 gives "FB" and 0x94 gives "FBA". A byte with none of the type bits stays
	 * as two hex digits.
	 */
	private String recfm(int ds1recfm) {
		String recfm = String.format("%02X", ds1recfm);
		if( (ds1recfm & DS1RECFM_F) == DS1RECFM_F) 
			recfm = "F";
		if( (ds1recfm & DS1RECFM_V) == DS1RECFM_V) 
			recfm = "V";
		if( (ds1recfm & DS1RECFM_U) == DS1RECFM_U) 
			recfm = "U";
		if( (ds1recfm & DS1RECFM_B) != 0) 
			recfm = recfm + "B";
		if( (ds1recfm & DS1RECFM_A) != 0) 
			recfm = recfm + "A";
		return recfm;
	}
	
	/**
	 * The GDG flag is bit 0x02 of the same indicator byte tested for release.
	 */
	private boolean jfcgdg(JFCB jfcb) {
		if( (jfcb.getJfcbind1() & JFCGDG) == JFCGDG)
			return true;
		else 
			return false;
	}
	/**
	 * A runtime failure here does not abort construction; it is stored in err and isTAPE stays
	 * false.
	 */
	private void setTAPE(String ddname) {
		try {
			byte[] devtab = DEVTYPE.getDEVTAB(ddname);
			int dvaclass = DEVTYPE.getDVACLASS(devtab);
			if(dvaclass == DEVTYPE.UCB3TAPE)
				this.isTAPE = true;
		} catch (RuntimeException e) {
			err = e;
		}
	}
}
