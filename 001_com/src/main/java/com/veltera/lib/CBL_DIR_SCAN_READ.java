package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CBL_DIR_SCAN_READ extends CBLScanDir {
	/*
	 * Reads the next entry of a directory scan.
	 *
	 *   call "CBL_DIR_SCAN_READ" using dir-handle dir-entry
	 *
	 *   dir-entry
	 *     10  dir-attribute          binary-long
	 *     10  dir-date-stamp
	 *       15  dir-year             binary-long
	 *       15  dir-month            binary-short
	 *       15  dir-day              binary-short
	 *       15  dir-hour             binary-short
	 *       15  dir-minute           binary-short
	 *       15  dir-second           binary-short
	 *       15  dir-millisec         binary-short
	 *       15  dir-dst              binary-char
	 *       15  dir-size             binary-double
	 *       15  dir-name-max-len     binary-short
	 *       15  dir-entry-name       pic x(..)
	 *
	 *   return-code  0 on success, 2 if the handle is unknown,
	 *                3 when there are no more entries.
	 */
	private PicX ENTRY = Factory.getVarAlphanum((byte[])null, 0, 32768, false, null, null, null, "DIR-ENTRY", false, false);
	private NumericVar ATTRIBUTE = Factory.getVarCompN(ENTRY, 0, 4, false, null, null, null, "DIR-ATTRIBUTE", false, 10, 0, false, false, false);
	/**
	 * Like ENTRY, these offsets are absolute within ENTRY: the year takes bytes 4..7 and the name
	 * starts at byte 31.
	 */
	private PicX DATE_STAMP = Factory.getVarAlphanum(ENTRY, 4, 59, false, null, null, null, "DIR-DATE-STAMP", false, false);
	private NumericVar YEAR = Factory.getVarCompN(DATE_STAMP, 4, 4, false, null, null, null, "DIR-YEAR", false, 10, 0, false, false, false);
	private NumericVar MONTH = Factory.getVarCompN(DATE_STAMP, 8, 2, false, null, null, null, "DIR-MONTH", false, 5, 0, false, false, false);
	private NumericVar DAY = Factory.getVarCompN(DATE_STAMP, 10, 2, false, null, null, null, "DIR-DAY", false, 5, 0, false, false, false);
	private NumericVar HOUR = Factory.getVarCompN(DATE_STAMP, 12, 2, false, null, null, null, "DIR-HOUR", false, 5, 0, false, false, false);
	private NumericVar MINUTE = Factory.getVarCompN(DATE_STAMP, 14, 2, false, null, null, null, "DIR-MINUTE", false, 5, 0, false, false, false);
	private NumericVar SECOND = Factory.getVarCompN(DATE_STAMP, 16, 2, false, null, null, null, "DIR-SECOND", false, 5, 0, false, false, false);
	private NumericVar MILLISEC = Factory.getVarCompN(DATE_STAMP, 18, 2, false, null, null, null, "DIR-MILLISEC", false, 5, 0, false, false, false);
	private NumericVar DST = Factory.getVarCompN(DATE_STAMP, 20, 1, false, null, null, null, "DIR-DST", false, 3, 0, false, false, false);
	private NumericVar SIZE = Factory.getVarCompN(DATE_STAMP, 21, 8, false, null, null, null, "DIR-SIZE", false, 20, 0, false, false, false);
	private NumericVar NAME_MAX_LEN = Factory.getVarCompN(DATE_STAMP, 29, 2, false, null, null, null, "DIR-NAME-MAX-LEN", false, 5, 0, false, false, false);
	private PicX ENTRY_NAME = Factory.getVarAlphanum(DATE_STAMP, 31, 32737, false, null, null, null, "DIR-ENTRY-NAME", false, false);
	
	private long doWork(CobolVar handleVar, CobolVar entry) {
		int iHandle = handleVar.toint();
		ENTRY.link(entry);
		// The name capacity is read from the caller's record before any field is written.
		int namelen = NAME_MAX_LEN.toint();
		Entries dir = getObject(iHandle);
		if (dir == null)
			return 2; //Handle already closed
		File subFile = dir.next();
		if (subFile == null)
			return 3; //End of list
		int bAttr = 0;
		// Exactly one of the type bits 0x01, 0x02 or 0x04 is set; for example, a readable and
		// writable plain file gives 0x19.
		if (subFile.isFile()) {
			bAttr |= 0x01;
		} else if (subFile.isDirectory()) {
			bAttr |= 0x02;
		} else {
			bAttr |= 0x04;
		}
		if (subFile.canRead())
			bAttr |= 0x08;
		if (subFile.canWrite())
			bAttr |= 0x10;
		if (subFile.isHidden())
			bAttr |= 0x20;
		
		ATTRIBUTE.set(bAttr);
		GregorianCalendar date = new GregorianCalendar();
		date.setTime(new Date(subFile.lastModified()));
		YEAR.set(date.get(Calendar.YEAR));
		MONTH.set(date.get(Calendar.MONTH)+1);
		DAY.set(date.get(Calendar.DAY_OF_MONTH));
		HOUR.set(date.get(Calendar.HOUR_OF_DAY));
		MINUTE.set(date.get(Calendar.MINUTE));
		SECOND.set(date.get(Calendar.SECOND));
		MILLISEC.set(date.get(Calendar.MILLISECOND));
		// The daylight saving flag is always written as 0.
		DST.set(0);
		SIZE.set(subFile.length());
		String n = dir.getName(subFile);
		// A name longer than the capacity is skipped, and the name field keeps whatever the caller
		// left in it. Otherwise the whole capacity is set, padded with spaces.
		if (namelen >= n.length()) {
			ENTRY_NAME.sub(1,namelen).set(n);
		}
		return 0L;
	}
	
	public final String getName() {
		return "CBL_DIR_SCAN_READ";
	}	
	/**
	 * Rts Call used by ICobol,should not be invoked by user directly
	 * @param args list of parameters
	 * @return CobolVar with status code
	 */
	public Object call(Object[] args) {
		// Both a handle and an entry record are needed; otherwise the call returns 127.
		if (args == null || args.length <= 1) {
			RETURN_CODE.set(127L);
		} else {
			RETURN_CODE.set(doWork((CobolVar)args[0], (CobolVar)args[1]));
		}
		return RETURN_CODE;
	}
}
