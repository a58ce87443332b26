/*
 * Checks that a named path exists and is not a directory, and can fill a caller's 16-byte record
 * with the file's size and its last-modified date and time. The one-argument form and the
 * three-argument form both go through the two-argument form. The field views form one overlay
 * rooted at CBLTE, which is linked to the caller's record before any field is set.
 */
package com.veltera.lib;

import com.veltera.io.BaseFile;
import com.veltera.rts.Factory;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CBL_CHECK_FILE_EXIST extends CBLFileBase {
	/**
	 * File attributes
	 */
	private CobolVar CBLTE = Factory.getVarAlphanum(Factory.getMem(16), 0, 16, false, null, null, null, "CBLTE", false, false);
	/**
	 * Offsets are absolute within CBLTE, as the day at 8 inside the date field at 8 shows: size
	 * takes bytes 0..7, date 8..11 and time 12..15.
	 */
	private NumericVar CBLTE_FE_FILESIZE = Factory.getVarCompX(CBLTE, 0, 8, false, null, null, null, "CBLTE-FE-FILESIZE", false, 20, 0, false, false, false);
	private CobolVar CBLTE_FE_FILEDATE = Factory.getVarAlphanum(CBLTE, 8, 4, false, null, null, null, "CBLTE-FE-FILEDATE", false, false);
	private NumericVar CBLTE_FE_DAY = Factory.getVarCompX(CBLTE_FE_FILEDATE, 8, 1, false, null, null, null, "CBLTE-FE-DAY", false, 3, 0, false, false, false);
	private NumericVar CBLTE_FE_MONTH = Factory.getVarCompX(CBLTE_FE_FILEDATE, 9, 1, false, null, null, null, "CBLTE-FE-MONTH", false, 3, 0, false, false, false);
	private NumericVar CBLTE_FE_YEAR = Factory.getVarCompX(CBLTE_FE_FILEDATE, 10, 2, false, null, null, null, "CBLTE-FE-YEAR", false, 5, 0, false, false, false);
	private CobolVar CBLTE_FE_FILETIME = Factory.getVarAlphanum(CBLTE, 12, 4, false, null, null, null, "CBLTE-FE-FILETIME", false, false);
	private NumericVar CBLTE_FE_HOURS = Factory.getVarCompX(CBLTE_FE_FILETIME, 12, 1, false, null, null, null, "CBLTE-FE-HOURS", false, 3, 0, false, false, false);
	private NumericVar CBLTE_FE_MINUTES = Factory.getVarCompX(CBLTE_FE_FILETIME, 13, 1, false, null, null, null, "CBLTE-FE-MINUTES", false, 3, 0, false, false, false);
	private NumericVar CBLTE_FE_SECONDS = Factory.getVarCompX(CBLTE_FE_FILETIME, 14, 1, false, null, null, null, "CBLTE-FE-SECONDS", false, 3, 0, false, false, false);
	private NumericVar CBLTE_FE_HUNDREDTHS = Factory.getVarCompX(CBLTE_FE_FILETIME, 15, 1, false, null, null, null, "CBLTE-FE-HUNDREDTHS", false, 3, 0, false, false, false);

	@Override
	final long doWork(CobolVar entryname, CobolVar entryname_len,
			CobolVar caseSensitive) {
		// The length argument is passed on as the attribute record, and the case flag is dropped.
		return doWork(entryname, entryname_len);
	}

	@Override
	final long doWork(CobolVar entryname) {
		return doWork(entryname, null);
	}
	
	@Override
	final long doWork(CobolVar entryname,CobolVar attribdesc) {
		String pathfile = entryname.toString().trim();
		// Only the first resolved path is used; the error-offset array is not read.
		String fullPaths[] = BaseFile.getFullPaths(pathfile,new int[1]);
		Path path = Paths.get(fullPaths[0]);
		try {
			BasicFileAttributes attrs = Files.readAttributes(path, BasicFileAttributes.class);
			// An existing directory still fails, with 14613, because only files count.
			if (attrs.isDirectory()) {
				return 14613L;
			}
			// A null record, as from the one-argument form, makes this an existence check only.
			if (attribdesc != null) {
				CBLTE.link(attribdesc);
				CBLTE_FE_FILESIZE.set(attrs.size());
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTimeInMillis(attrs.lastModifiedTime().toMillis());
				CBLTE_FE_DAY.set(cal.get(Calendar.DAY_OF_MONTH));
				// Calendar months start at 0, so March comes back as 2 and is stored as 3.
				CBLTE_FE_MONTH.set(cal.get(Calendar.MONTH)+1);
				CBLTE_FE_YEAR.set(cal.get(Calendar.YEAR));
				CBLTE_FE_HOURS.set(cal.get(Calendar.HOUR_OF_DAY));
				CBLTE_FE_MINUTES.set(cal.get(Calendar.MINUTE));
				CBLTE_FE_SECONDS.set(cal.get(Calendar.SECOND));
				// Integer division turns milliseconds into hundredths, for example 987 ms gives
				// 98.
				CBLTE_FE_HUNDREDTHS.set(cal.get(Calendar.MILLISECOND) / 10);
			}
		} catch (Exception e) {
			// Any failure to read attributes, including a path that does not exist, gives 14605.
			return 14605L;
		}
		return 0L;
	}
}
