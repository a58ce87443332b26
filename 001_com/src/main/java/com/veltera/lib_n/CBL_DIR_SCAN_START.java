/*
 * Begins a directory scan: reads a length-prefixed pattern from the caller's area and builds an
 * Entries scan from it and the attribute and sort-mode arguments. It then stores the handle from
 * getHandle into the first argument for later read and end calls. Four arguments are needed, else
 * 127 is returned; otherwise the result is 0.
 */
package com.veltera.lib_n;

import com.veltera.rts.Memory;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

/**
 * This class implements the external subroutine CBL_DIR_SCAN_START
 */
public class CBL_DIR_SCAN_START extends CBLScanDir {

	/**
	 * The pattern area is a 2-byte length followed by up to 128 bytes of text; with length 5 and
	 * content "*.txt" followed by spaces, only the first 5 bytes become the pattern.
	 */
	private PicX     DIR_PATTERN        =  Factory.getVarAlphanum(     (Memory)null,    0,  130, false,null,null,null,"DIR-PATTERN",false,false);
	private NumericVar   DIR_PATTERN_LENGTH =  Factory.getVarCompN (DIR_PATTERN,    0,    2, false,null,null,null,"DIR-PATTERN-LENGTH",false,5, 0,false,false,false);
	private PicX     DIR_PATTERN_CONTENT=  Factory.getVarAlphanum (DIR_PATTERN,    2,  128, false,null,null,null,"DIR-PATTERN-CONTENT",false,false);

    @Override
    public final String getName() {
    	return "CBL_DIR_SCAN_START";
    }

    @Override
    public Object call(Object[] params) {
	if (params != null && params.length > 3) {
	    RETURN_CODE.set(doWork((CobolVar)params[0],(CobolVar)params[1],((CobolVar)params[2]).tolong(),((CobolVar)params[3]).tolong()));
	}
	else {
	    RETURN_CODE.set(127L);
	}
	return RETURN_CODE;
    }

    //---------------------------------------------------------------------------------

    private long doWork(CobolVar pDirScanHandle, CobolVar pDirPattern, long dirAttrib, long dirSortMode) {
    	DIR_PATTERN.link(pDirPattern);
    	int dirPatternLength = DIR_PATTERN_LENGTH.toint();
    	String pattern = getString(DIR_PATTERN_CONTENT.sub(1, dirPatternLength));
    	// The attribute and sort mode arrive as longs and are narrowed to int here.
    	Entries entries = new Entries(pattern, (int)dirAttrib, (int)dirSortMode);
    	pDirScanHandle.set(getHandle(entries));
		return 0;
    }

}
