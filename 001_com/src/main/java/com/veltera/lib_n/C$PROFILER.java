/*
 * Forwards profiler control requests from COBOL programs to a profiler class that is looked up by
 * reflection, so the runtime works whether or not that class is present. The static initializer
 * resolves four static methods once, and any it cannot resolve stays null. call checks that every
 * argument is a CobolVar and picks an operation from the integer value of the first argument. It
 * then invokes the matching method with no target object and returns that method's int result, or
 * an error code, as a numeric literal.
 */
package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class C$PROFILER implements VelteraCall 
{
    /**
     * Operation codes matched against args[0].toint(); any other value reaches the default branch
     * and returns 0.
     */
    private static final int CPROF_SET = 1;
    private static final int CPROF_FLUSH = 2;
    private static final int CPROF_DISABLE = 3;
    private static final int CPROF_ENABLE = 4;

    /**
     * Each field stays null when the profiler class or that method is not found, so each case
     * checks it before invoking.
     */
    private final static Method enableAll;
    private final static Method disableAll;
    private final static Method setAll;
    private final static Method flushAll;
    
    static {
        // Locals are needed because each static final field can be assigned only once. If a later
        // lookup throws, the methods found before it are still kept.
        Method enableAll_ = null;
        Method disableAll_ = null;
        Method flushAll_ = null;
        Method setAll_ = null;
        try {
            Class cls = Class.forName("com.veltera.profiler.Profiler");
            enableAll_ = cls.getMethod("enableAll", new Class[0]);
            disableAll_ = cls.getMethod("disableAll", new Class[0]);
            flushAll_ = cls.getMethod("flushAll", new Class[0]);
            // setAll must take a String[] and a File[], in that order.
            Class args[] = new Class[2];
            args[0] = String[].class;
            args[1] = File[].class;
            setAll_ = cls.getMethod("setAll", args);
        } catch(Throwable e) {
            e.printStackTrace();
        }
        enableAll = enableAll_;
        disableAll = disableAll_;
        flushAll = flushAll_;
        setAll = setAll_;
    }

    /**
     * Return codes: 0 for missing or non-CobolVar arguments or an unknown operation, otherwise the
     * profiler's own result, 2 when the method is absent or invoking it throws, and 3 for a set
     * with no further arguments.
     */
    public Object call(Object[] args) {
        int ret = 0;
        boolean valid = false;
        if(args != null && args.length > 0) {
            valid = true;
            // A single argument that is not a CobolVar makes the whole call return 0 without
            // reaching the profiler.
            for(int i = 0; i < args.length; i++) {
                if(!(args[i] instanceof CobolVar)) {
                    valid = false;
                    break;
                }
            }
        }
        
        if(!valid) {
            return Factory.getNumLiteral(ret, 1, 0, false);
        }

        switch(((CobolVar)args[0]).toint()) {
            case CPROF_FLUSH: {
                if(flushAll != null) {
                    try {
                        // Any exception here, including a failed cast of the returned value to
                        // Integer, turns into code 2.
                        ret = ((Integer)flushAll.invoke(null, new Object[0])).intValue();
                    } catch(Exception e) {
                        e.printStackTrace();
                        ret = 2;
                        return Factory.getNumLiteral(ret, 1, 0, false);
                    }
                } else {
                    ret = 2;
                }
                break;
            }
            case CPROF_DISABLE: {
                if(disableAll != null) {
                    try {
                        ret = ((Integer)disableAll.invoke(null, new Object[0])).intValue();
                    } catch(Exception e) {
                        e.printStackTrace();
                        ret = 2;
                        return Factory.getNumLiteral(ret, 1, 0, false);
                    }
                } else {
                    ret = 2;
                }
                break;
            }
            case CPROF_ENABLE: {
                if(enableAll != null) {
                    try {
                        ret = ((Integer)enableAll.invoke(null, new Object[0])).intValue();
                    } catch(Exception e) {
                        e.printStackTrace();
                        ret = 2;
                        return Factory.getNumLiteral(ret, 1, 0, false);
                    }
                } else {
                    ret = 2;
                }
                break;
            }
            case CPROF_SET: {
                // Set needs at least one argument after the operation code; with exactly two
                // arguments the loop adds nothing and setAll receives two empty arrays.
                if(args.length > 1) {
                    if(setAll != null) {
                        List params = new ArrayList();
                        List values = new ArrayList();
                        // Arguments are read in name/file pairs: with 5 arguments, i=1 reads 1 and
                        // 2, i=3 reads 3 and 4, and i=5 stops. With 4 arguments, args[3] has no
                        // partner and is skipped.
                        for(int i = 1; i < args.length - 1; i++) {
                            params.add(args[i].toString().trim());
                            i++;
                            String s = args[i].toString().trim();
                            // A blank value becomes a null entry, which keeps both arrays the same
                            // length so names and files stay paired by index.
                            values.add(s.length() > 0 ? new File(s) : null);
                        }
                        try {
                            Object[] invokeParams = {params.toArray(new String[params.size()]), values.toArray(new File[values.size()])};
                            ret = ((Integer)setAll.invoke(null, invokeParams)).intValue();
                        } catch(Exception e) {
                            e.printStackTrace();
                            ret = 2;
                            return Factory.getNumLiteral(ret, 1, 0, false);
                        }
                    } else {
                        ret = 2;
                    }
                } else {
                    ret = 3;
                }
                break;
            }
            default : 
                break;
        }
        return Factory.getNumLiteral(ret, 1, 0, false);
    }

    public void finalize() { }
    public void perform(int arg1, int arg2) { }
}
