/*
 * Routes a COBOL call to coverage routines found by reflection. The first argument picks the
 * function: 1 sets the coverage targets and 2 flushes. The result is returned as a numeric
 * literal. The routines are looked up once when the class loads. If lookup fails they stay null,
 * and calls then return 2.
 */
package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class C$COVERAGE implements VelteraCall {

	private static final int CCOVERAGE_SET = 1;
	private static final int CCOVERAGE_FLUSH = 2;
    private static final Method set;
    private static final Method flush;
    
    static {
        Method tmp2 = null;
        Method tmp3 = null;
        try {
            // Both methods are invoked with a null target, so they are called as static methods,
            // and their result is cast to Integer; a throw during invoke is caught and returns 2.
            Class cls = Class.forName("com.veltera.coverage.Coverage");
            tmp2 = cls.getMethod("coverageFlush");
            tmp3 = cls.getMethod("coverageSet", new Class[] {String[].class, File[].class});
        } catch (Throwable t) {
        	// can be not found (exception) or not supported (error)
            t.printStackTrace();
        }
        flush = tmp2;
        set = tmp3;
    }
	
	
	public Object call(Object[] param) {
        // If there are no arguments, or any argument is not a CobolVar, the call returns 0 without
        // calling anything. An unknown function code also falls through with 0.
        boolean valid = true;
        int func = 0;
        if (param!=null && param.length>0) {
            for (int i=0; i<param.length; i++) {
                if (!(param[i] instanceof CobolVar)) {
                    valid = false;
                }
            }
        } else {
            valid = false;
        }
        if (!valid) {
            return Factory.getNumLiteral(func, 1, 0, false);
        }
        CobolVar opfunc = (CobolVar)param[0];
    	switch (opfunc.toint()) {
        	case CCOVERAGE_SET:
        		if (param.length > 1) {
	        		if (set != null) {
	        			List modules = new ArrayList(); 
	        			List sourceFiles = new ArrayList();
	        			// The rest of the arguments are read as pairs of module and source file,
	        			// and the index moves twice per pass. With five arguments it takes (1,2)
	        			// and (3,4). With four, argument 3 has no partner and is skipped. A blank
	        			// source name becomes a null File.
	        			for (int i = 1; i < param.length - 1; i++) {
	        				modules.add(param[i].toString().trim());
	        				String sourceFileString = param[++i].toString().trim();
	        				File sourceFile = null;
	        				if (sourceFileString.length() > 0) {
	        					sourceFile = new File(sourceFileString);
	        				}
	        				sourceFiles.add(sourceFile);
	        			}
	        			try {
	        				func = ((Integer) set.invoke(null, new Object[] { modules.toArray(new String[modules.size()]), sourceFiles.toArray(new File[sourceFiles.size()]) })).intValue();
	        			} catch (Exception ex) {
	        				ex.printStackTrace();
	                        return Factory.getNumLiteral(2, 1, 0, false);
	        			}
	        		} else {
	        			func = 2;
	        		}
        		} else {
        			// A set request with only the function code returns 3 before any lookup.
        			func = 3;
        		}
        		break;
        	case CCOVERAGE_FLUSH:
            	if (flush != null) {
                	try {
            			func = ((Integer) flush.invoke(null, new Object[0])).intValue();
                	} catch (Exception ex) {
                        ex.printStackTrace();
                        return Factory.getNumLiteral(2, 1, 0, false);
                	}
            	} else {
            		func = 2;
            	}
            	break;
    	}
        return Factory.getNumLiteral(func, 1, 0, false);
	}
	
	public void perform(int np, int fr) {
	}
	
	public void finalize() {
	}
}
