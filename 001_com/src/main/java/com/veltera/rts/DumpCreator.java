/*
 * Builds a text dump of the running program from a stack trace, but only when the .exception.dump
 * config flag is true; the default is false. dump() replaces dumpInfo with a fresh buffer holding
 * headers, arguments, versions, loaded programs and the program's top-level variables.
 * getDumpInfo() returns that text, or null until a dump has been built, so dump must be called
 * first.
 */
package com.veltera.rts;

import com.veltera.types.CobolVar;

import java.lang.reflect.Field;
import java.util.Date;

public class DumpCreator implements IDumpCreator {
    
    private StringBuffer dumpInfo;

    /**
    * create a dump
    */
    public void dump(VelteraStackTraceElement[] stElements) {
        if (!Config.b(".exception.dump", false)) {
            return;
        }
        CallManager calls = Factory.getCalls();
        String newLine = System.getProperty("line.separator", "\n" );
        dumpInfo = new StringBuffer();
        dumpInfo.append("=== Dump created: ");
        dumpInfo.append(new Date());
        dumpInfo.append(newLine);
        // Only the first stack element is used: its clazz is the class reflected on, and its
        // declaringClass is the key for finding the live program instance among loaded calls.
        if (stElements != null && stElements.length > 0) {
            Class app = stElements[0].clazz;
            Object obj = calls.get(stElements[0].declaringClass);
            dumpInfo.append("=== Program: ");
            dumpInfo.append(app.getName());
            // Compiled and required version details appear only when the live instance is a
            // VelteraClass.
            if (obj instanceof VelteraClass) {
                dumpInfo.append(", compiled: ");
                dumpInfo.append(((VelteraClass) obj).velteraVersion());
                dumpInfo.append(", requires: ");
                dumpInfo.append(((VelteraClass) obj).velteraRequired());
            }
            dumpInfo.append(newLine);
            dumpInfo.append("=== Command line arguments: ");
            String[] gArgs = Factory.get().gArgs;
            if (gArgs != null) {
                for (int i = 0; i < gArgs.length; i++) {
                    dumpInfo.append(gArgs[i]);
                    dumpInfo.append(' ');
                }
            }    	            
            dumpInfo.append(newLine);
            dumpInfo.append("=== velteRa Version: ");
            dumpInfo.append(Version.getVersion());
            dumpInfo.append(newLine);
            dumpInfo.append("=== Java version: ");
            dumpInfo.append(System.getProperty("java.version"));
            dumpInfo.append(" ");
            dumpInfo.append(System.getProperty("java.vendor"));
            dumpInfo.append(newLine);
            dumpInfo.append("=== Current loaded programs ===");
            dumpInfo.append(newLine);
            // Each key of the call manager is cast to String and written on its own indented line.
            for (java.util.Iterator it = calls.keySet().iterator(); it.hasNext();) {
                dumpInfo.append(" ");
                dumpInfo.append((String) it.next());
                dumpInfo.append(newLine);
            }
            dumpInfo.append("=== Memory dump ===");
            dumpInfo.append(newLine);
            // Without a live instance no variables are dumped, and the memory section stays empty.
            if (obj != null) {
                Field[] fields = app.getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    // Only fields whose declared type is a CobolVar are read; setAccessible lets
                    // private fields be read from obj.
                    if (CobolVar.class.isAssignableFrom(fields[i].getType())) {
                        try {
                            fields[i].setAccessible(true);
                            CobolVar var = ((CobolVar) fields[i].get(obj));
                            // Final variables and variables with a parent are skipped, so only
                            // top-level non-final variables write their own dump.
                            if (!var.isFinal() && var.getParent() == null) {
                                try {
                                    var.dump(dumpInfo, newLine);
                                } catch (Throwable e) {
                                    // A failure while dumping one variable is printed to standard
                                    // output, and the loop continues with the next field.
                                    System.out.println("" + fields[i].getName() + "," + e);
                                }
                            }
                        } catch (IllegalAccessException e) {
                            // When reflective access is refused, the field name is recorded with a
                            // placeholder note instead of its value.
                            dumpInfo.append(fields[i].getName());
                            dumpInfo.append("(informations unavailable)");
                            dumpInfo.append(newLine);
                        }
                    }
                }
            }
        } else {
            // Without stack elements, the dump holds only the creation header and this line.
            dumpInfo.append("!!! NO INFORMATION AVAILABLE !");
            dumpInfo.append(newLine);
        }
    }

    /**
    * get dump
    */
    public String getDumpInfo() {
        return dumpInfo != null ? dumpInfo.toString() : null;
    }

}
