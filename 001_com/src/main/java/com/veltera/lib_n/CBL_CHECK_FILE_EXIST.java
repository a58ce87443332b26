/*
 * Reports whether a named file exists and, when a second argument is given, writes the file's size
 * and last-modified date and time into it. The one-argument and three-argument forms both route to
 * the two-argument doWork, and the three-argument form ignores its options. That doWork resolves
 * the name through BaseFile.getFullPaths and reads the basic attributes with java.nio. It returns
 * 0 for a file, 14613 for a directory and 14605 when an exception is thrown after the name has
 * been resolved.
 */
package com.veltera.lib_n;

import com.veltera.io.BaseFile;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This class implements the external subroutine CBL_CHECK_FILE_EXIST
 */
public class CBL_CHECK_FILE_EXIST extends CBLFileBase {
	// PD CBL-TE.
	private byte [] cblteBytes;
	/**
	 * CBLTE is a 16-byte group: size in bytes 0-7, date in 8-11, time in 12-15; the date and time
	 * sub-fields are given offsets 8-11 and 12-15, the same positions their parents hold in CBLTE.
	 */
	private CobolVar CBLTE = Factory.getVarAlphanum(Factory.getMem(16), 0,16,false,null,null,null,"CBLTE",false,false);
	// PIC 9(18) USAGE IS BINARY
	private NumericVar CBLTE_FE_FILESIZE = Factory.getVarCompX(CBLTE,0,8,false,null,null,null,"CBLTE-FE-FILESIZE",false,20,0,false,false,false);
	// PIC X(4)
	private CobolVar CBLTE_FE_FILEDATE = Factory.getVarAlphanum(CBLTE,8,4,false,null,null,null,"CBLTE-FE-FILEDATE",false,false);
	// PIC 9(2) USAGE IS BINARY
	private NumericVar CBLTE_FE_DAY = Factory.getVarCompX(CBLTE_FE_FILEDATE,8,1,false,null,null,null,"CBLTE-FE-DAY",false,3,0,false,false,false);
	// PIC 9(2) USAGE IS BINARY
	private NumericVar CBLTE_FE_MONTH = Factory.getVarCompX(CBLTE_FE_FILEDATE,9,1,false,null,null,null,"CBLTE-FE-MONTH",false,3,0,false,false,false);
	// PIC 9(4) USAGE IS BINARY
	private NumericVar CBLTE_FE_YEAR = Factory.getVarCompX(CBLTE_FE_FILEDATE,10,2,false,null,null,null,"CBLTE-FE-YEAR",false,5,0,false,false,false);
	// PIC X(4)
	private CobolVar CBLTE_FE_FILETIME = Factory.getVarAlphanum(CBLTE,12,4,false,null,null,null,"CBLTE-FE-FILETIME",false,false);
	// PIC 9(2) USAGE IS BINARY
	private NumericVar CBLTE_FE_HOURS = Factory.getVarCompX(CBLTE_FE_FILETIME,12,1,false,null,null,null,"CBLTE-FE-HOURS",false,3,0,false,false,false);
	// PIC 9(2) USAGE IS BINARY
	private NumericVar CBLTE_FE_MINUTES = Factory.getVarCompX(CBLTE_FE_FILETIME,13,1,false,null,null,null,"CBLTE-FE-MINUTES",false,3,0,false,false,false);
	// PIC 9(2) USAGE IS BINARY
	private NumericVar CBLTE_FE_SECONDS = Factory.getVarCompX(CBLTE_FE_FILETIME,14,1,false,null,null,null,"CBLTE-FE-SECONDS",false,3, 0,false,false,false);
	// PIC 9(2) USAGE IS BINARY
	private NumericVar CBLTE_FE_HUNDREDTHS = Factory.getVarCompX(CBLTE_FE_FILETIME,15,1,false,null,null,null,"CBLTE-FE-HUNDREDTHS",false,3, 0,false,false,false);

    @Override
    final long doWork(CobolVar fileName) {
    	return doWork(fileName, null);
    }

    @Override
    final long doWork(CobolVar fileName, CobolVar fileInfo, CobolVar options) {
    	return doWork(fileName, fileInfo);
    }

    //---------------------------------------------------------------------------------

    @Override
    final long doWork(CobolVar fileName, CobolVar fileInfo) {
        String fname = fileName.toString().trim();

        int [] error = new int[1];
        // Only the first resolved path is checked.
        String fullPaths[] = BaseFile.getFullPaths(fname,error);
        Path path = Paths.get(fullPaths[0]);
        try {
        	// readAttributes throws when the path is missing or unreadable, which the catch below
        	// turns into 14605.
        	BasicFileAttributes attrs = Files.readAttributes(path, BasicFileAttributes.class);
        	if (attrs.isDirectory()) {
        		return 14613L;
            }
        	if (fileInfo != null) {
        		// The fields are views over CBLTE, so linking it to the caller's area first makes
        		// every set below write into the caller's memory.
        		CBLTE.link(fileInfo);
        		CBLTE_FE_FILESIZE.set(attrs.size());
    	    	// The calendar uses the default time zone, so the stamp is in local time.
    	    	GregorianCalendar cal = new GregorianCalendar();
    	    	cal.setTimeInMillis(attrs.lastModifiedTime().toMillis());
    	    	CBLTE_FE_DAY.set(cal.get(Calendar.DAY_OF_MONTH));
    	    	// Calendar.MONTH counts from zero, so March comes back as 2 and is stored as 3.
    	    	CBLTE_FE_MONTH.set(cal.get(Calendar.MONTH)+1);
    	    	CBLTE_FE_YEAR.set(cal.get(Calendar.YEAR));
    	    	CBLTE_FE_HOURS.set(cal.get(Calendar.HOUR_OF_DAY));
    	    	CBLTE_FE_MINUTES.set(cal.get(Calendar.MINUTE));
    	    	CBLTE_FE_SECONDS.set(cal.get(Calendar.SECOND));
    	    	// Integer division turns milliseconds into hundredths, e.g. 987 ms is stored as
    	    	// 98.
    	    	CBLTE_FE_HUNDREDTHS.set(cal.get(Calendar.MILLISECOND)/10);
        	}
            return 0L;
        }
		catch (Exception e) {}
		return 14605L;
    }
}
