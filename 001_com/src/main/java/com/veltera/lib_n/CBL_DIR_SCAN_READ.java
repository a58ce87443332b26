/*
 * Returns the next entry of a scan begun by CBL_DIR_SCAN_START, found by handle in CBLScanDir's
 * shared object table. doWork maps the caller's entry area through link and reads the caller's
 * maximum name length from it. It then takes the next File from the Entries object and writes
 * attribute bits, last-modified stamp, size and name. It returns 2 for an unknown handle, 3 once
 * the entries run out and 0 otherwise; call stores 127 when fewer than two arguments are given.
 */
package com.veltera.lib_n;

import com.veltera.rts.Memory;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This class implements the external subroutine CBL_DIR_SCAN_READ
 */
public class CBL_DIR_SCAN_READ extends CBLScanDir {

	/**
	 * ENTRY has no memory of its own until linked to the caller's area; the stamp fields below use
	 * offsets 4-31 that match their positions inside ENTRY.
	 */
	private PicX     ENTRY       = Factory.getVarAlphanum ((Memory)null,0,32768,false,null,null,null,"DIR-ENTRY",false,false);
	private NumericVar   ATTRIBUTE     = Factory.getVarCompN(ENTRY,    0,  4, false,null,null,null,"DIR-ATTRIBUTE",false, 10, 0,false,false,false);
	private PicX   DATE_STAMP = Factory.getVarAlphanum(ENTRY,    4, 59, false,null,null,null,"DIR-DATE-STAMP",false,false);
	private NumericVar     YEAR        = Factory.getVarCompN(DATE_STAMP,  4,  4, false,null,null,null,"DIR-YEAR",false,10, 0,false,false,false);
	private NumericVar     MONTH       = Factory.getVarCompN(DATE_STAMP,  8,  2, false,null,null,null,"DIR-MONTH",false,5, 0,false,false,false);
	private NumericVar     DAY         = Factory.getVarCompN(DATE_STAMP, 10,  2, false,null,null,null,"DIR-DAY",false,5, 0,false,false,false);
	private NumericVar     HOUR        = Factory.getVarCompN(DATE_STAMP, 12,  2, false,null,null,null,"DIR-HOUR",false,5, 0,false,false,false);
	private NumericVar     MINUTE      = Factory.getVarCompN(DATE_STAMP, 14,  2, false,null,null,null,"DIR-MINUTE",false,5, 0,false,false,false);
	private NumericVar     SECOND      = Factory.getVarCompN(DATE_STAMP, 16,  2, false,null,null,null,"DIR-SECOND",false,5, 0,false,false,false);
	private NumericVar     MILLISEC    = Factory.getVarCompN(DATE_STAMP, 18,  2, false,null,null,null,"DIR-MILLISEC",false,5, 0,false,false,false);
	private NumericVar     DST         = Factory.getVarCompN(DATE_STAMP, 20,  1, false,null,null,null,"DIR-DST",false,3, 0,false,false,false);
	private NumericVar     SIZE        = Factory.getVarCompN(DATE_STAMP, 21,  8, false,null,null,null,"DIR-SIZE",false,20, 0,false,false,false);
	private NumericVar     NAME_MAX_LEN= Factory.getVarCompN(DATE_STAMP, 29,  2, false,null,null,null,"DIR-NAME-MAX-LEN",false,5, 0,false,false,false);
	/**
	 * The name starts at byte 31 and runs 32737 bytes, so the whole entry spans 32768 bytes.
	 */
	private PicX     ENTRY_NAME  = Factory.getVarAlphanum (DATE_STAMP, 31,32737,false,null,null,null,"DIR-ENTRY-NAME",false,false);

    @Override
    public final String getName() {
    	return "CBL_DIR_SCAN_READ";
    }
   
    @Override
    public Object call(Object[] params) {
	if (params != null && params.length > 1) {
	    RETURN_CODE.set(doWork((CobolVar)params[0],(CobolVar)params[1]));	    
	}
	else {
	    RETURN_CODE.set(127L);
	}
	return RETURN_CODE;
    }

    //---------------------------------------------------------------------------------

    private long doWork(CobolVar pDirScanHandle, CobolVar pDirEntry) {
    	int handle = pDirScanHandle.toint();
    	ENTRY.link(pDirEntry);
    	// NAME_MAX_LEN is an input the caller fills in, so it is read right after linking and
    	// before any field is written.
    	int nameMaxLen = NAME_MAX_LEN.toint();
    	Entries entries = (Entries)getObject(handle);
    	if (entries == null) {
    		return 2;
    	}
    	File entry = entries.next();
    	if (entry == null) {
    		return 3;
    	}
    	// Bits are 1 file, 2 directory, 4 neither, plus 8 readable, 16 writable and 32 hidden,
    	// e.g. a readable, writable regular file gives 1|8|16 = 25.
    	int attr = 0;
    	if (entry.isFile()) {
    		attr |= 1;
    	} else if (entry.isDirectory()) {
    		attr |= 2;
    	} else {
    		attr |= 4;
    	}
    	if (entry.canRead()) {
    		attr |= 8;
    	}
    	if (entry.canWrite()) {
    		attr |= 16;
    	}
    	if (entry.isHidden()) {
    		attr |= 32;
    	}
    	ATTRIBUTE.set(attr);
    	Date date = new Date(entry.lastModified());
    	GregorianCalendar gcal = new GregorianCalendar();
    	gcal.setTime(date);
    	YEAR.set(gcal.get(Calendar.YEAR));
    	// Calendar.MONTH counts from zero, so 1 is added to get 1-12.
    	MONTH.set(gcal.get(Calendar.MONTH)+1);
    	DAY.set(gcal.get(Calendar.DAY_OF_MONTH));
    	HOUR.set(gcal.get(Calendar.HOUR_OF_DAY));
    	MINUTE.set(gcal.get(Calendar.MINUTE));
    	SECOND.set(gcal.get(Calendar.SECOND));
    	// MILLISEC holds whole milliseconds, 0-999.
    	MILLISEC.set(gcal.get(Calendar.MILLISECOND));
    	// DST is always written as 0.
    	DST.set(0);
    	SIZE.set(entry.length());
    	String name = entries.getName(entry);
    	// A name longer than NAME_MAX_LEN is skipped entirely, not truncated, and the name field
    	// keeps its old content. Otherwise the whole NAME_MAX_LEN field is set, padded with spaces.
    	if (nameMaxLen >= name.length()) {
        	ENTRY_NAME.sub(1, nameMaxLen).set(name);
    	}
		return 0;
    }

}
