/*
 * Builds a plain-text diagnostic report for a failed program, but only when the .exception.dump
 * setting is true. dump reads the first stack element to find the program class and its loaded
 * instance in Factory's CallManager. It then appends header lines, the names of all loaded
 * programs, and the top-level, non-final CobolVar fields of that instance. getDumpInfo returns the
 * collected text, and gives null until dump has run with dumping enabled, so dump must be called
 * first.
 */
package com.veltera.rts_n;

import com.veltera.rts.CallManager;
import com.veltera.rts.Config;
import com.veltera.rts.IDumpCreator;
import com.veltera.rts.VelteraClass;
import com.veltera.rts.VelteraStackTraceElement;
import com.veltera.rts.Version;
import com.veltera.types_n.CobolVar;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

public class DumpCreator implements IDumpCreator {
    
	/**
	 * Replaced by a new buffer on each enabled dump call; stays null while dumping is off.
	 */
	private StringBuffer dumpInfo;
	
    public DumpCreator() {
        super();
    }

	public void dump(VelteraStackTraceElement stackTraceElements[]) {
		// Dumping is off by default; returning here leaves dumpInfo untouched, which is null for a
		// fresh instance.
		if (Config.b(".exception.dump", false) == false)
			return;          	
		CallManager calls = Factory.getCalls();
		// Platform line separator, with \n as the fallback.
		String rn = System.getProperty("line.separator", "\n");
        dumpInfo = new StringBuffer();
		dumpInfo.append("=== Dump created: ");
		dumpInfo.append(new Date());
		dumpInfo.append(rn);
		if (stackTraceElements != null && stackTraceElements.length > 0) {
			Class cls = stackTraceElements[0].clazz;
			// The name printed comes from clazz, but the live instance is looked up by
			// declaringClass; if none is registered obj is null and the memory section stays
			// empty.
			Object obj = calls.get(stackTraceElements[0].declaringClass);
			dumpInfo.append("=== Program: ");
			dumpInfo.append(cls.getName());
        	// Compiled and required version info is only available when the loaded instance is a
        	// VelteraClass.
        	if (obj instanceof VelteraClass) {
        		dumpInfo.append(", compiled: ");
                dumpInfo.append(((VelteraClass)obj).velteraVersion());
                dumpInfo.append(", requires: ");
                dumpInfo.append(((VelteraClass)obj).velteraRequired());        		
        	}
        	dumpInfo.append(rn);
        	dumpInfo.append("=== Command line arguments: ");
        	String args[] = Factory.get().gArgs;
        	if (args != null) {
	        	for (int j = 0; j < args.length; j++) {		           	
		           	 dumpInfo.append(args[j]);
		           	 dumpInfo.append(' ');
	        	}
        	}
        	dumpInfo.append(rn);
            dumpInfo.append("=== velteRa Version: ");
            dumpInfo.append(Version.getVersion());
            dumpInfo.append(rn);
            dumpInfo.append("=== Java version: ");
            dumpInfo.append(System.getProperty("java.version"));
            dumpInfo.append(" ");
            dumpInfo.append(System.getProperty("java.vendor"));
            dumpInfo.append(rn);
            dumpInfo.append("=== Current loaded programs ===");
            dumpInfo.append(rn);
            Set entries = calls.keySet();
            for (Iterator it = entries.iterator(); it.hasNext();) {
            	String c = (String) it.next();
            	dumpInfo.append(" ");
            	dumpInfo.append(c);
                dumpInfo.append(rn);
            }
        	dumpInfo.append("=== Memory dump ===");
        	dumpInfo.append(rn);
          if (obj != null) {
          	Field flds[] = cls.getDeclaredFields();
          	for(int j = 0; j < flds.length; j++) {
          		// Only fields whose declared type is CobolVar or a subclass of it are dumped; all
          		// other fields are skipped.
          		if (CobolVar.class.isAssignableFrom(flds[j].getType())) {
      		         try {
      		               // il field non potrebbe essere pubblico. settalo esplicitamente.
      		               flds[j].setAccessible(true);    
      		               final CobolVar cv = (CobolVar)flds[j].get(obj);
				// Final variables are skipped, and only variables without a parent are dumped, so
				// a child is never written as a separate entry here.
				if (!cv.isFinal()) {
				    if (cv.getParent() == null) {
				        try {
				            cv.dump(dumpInfo, rn);
				        } catch (Throwable e) {
				            System.out.println("" + flds[j].getName() + "," + e);
				        }
				    }
				}
      		         } catch (IllegalAccessException ex) {
      		         		dumpInfo.append(flds[j].getName());
      		         		dumpInfo.append("(informations unavailable)");
      		         		dumpInfo.append(rn);
      		         }     			
          		}
          	}
          }
		}
		else {
        	// Reached when the stack trace is null or empty, so no program can be identified.
        	dumpInfo.append("!!! NO INFORMATION AVAILABLE !");
            dumpInfo.append(rn);			 						
		}
	}
	
    public String getDumpInfo() {
        return dumpInfo != null ? dumpInfo.toString() : null;
    }
}
