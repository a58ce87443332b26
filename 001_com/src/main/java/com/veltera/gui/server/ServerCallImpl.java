/*
 * Runs program calls, static Java method calls and cancels for a remote client on the session's
 * message-loop thread, and blocks the calling thread until that work is done. Each public entry
 * point builds a readable label, wraps the work in a MyRunnable, queues it with the
 * ServerCallMessageLoop, then reads the result or exception after waitFor. Names pass through
 * getAlias, which can map a name to another one and load a configuration file. Program-call
 * results come back as arrays whose last slot holds the call result or the error, so failures are
 * returned rather than thrown. Serialization carries only the client session id, and readResolve
 * swaps in a stub when that session has a caller.
 */
package com.veltera.gui.server;

import com.veltera.as.ServerCallMessageLoop;
import com.veltera.gui.JavaBeanParam;
import com.veltera.gui.JavaBeanUtilities;
import com.veltera.gui.ServerCall;
import com.veltera.rmi.RemoteCaller;
import com.veltera.rmi.RemoteRegistry;
import com.veltera.rmi.server.ServerCaller;
import com.veltera.rmi.server.ServerRemoteObject;
import com.veltera.rts.Config;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.Memory;
import com.veltera.types.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.lang.reflect.InvocationTargetException;

/**
 * The class <code>ServerCallImpl</code> represents the server
 * side interface to the Java runtime environment. 
 * It provides the remote called procedures on the server.
 */
public class ServerCallImpl extends ServerRemoteObject implements ServerCall {

	private static final long serialVersionUID = 222L;

    /**
     * Loop Thread
     */
	private transient ServerCallMessageLoop scMsgLoop;
	/**
	 * Written by writeExternal and read back by readExternal, so readResolve can look up this
	 * session's caller after deserialization.
	 */
	private int clientSessionId;

    /**
     * Unit of work for the message loop: the loop thread calls run, which stores the result or
     * exception of callMethod and then signals the thread blocked in waitFor; the name serves as
     * its label through toString.
     */
    private abstract static class MyRunnable implements Runnable {
        boolean done = false;
        Object result;
        Throwable exception;
        String name;
        MyRunnable(String name) {
            this.name = name;
        }
        public void run() {
            // Exceptions are stored rather than thrown so the waiting thread can inspect them
            // after waitFor returns.
            try {
				result = callMethod();
			} catch (Exception e) {
				exception = e;
			}
			done();
		}
        /**
         * done and waitFor lock the same runnable, so notify reaches the waiting thread; setting
         * done first lets waitFor return at once when the work already finished.
         */
        synchronized void done() {
            done = true;
            notify();
        }
        synchronized void waitFor() {
            // An interrupt ends the wait quietly, leaving result and exception as they were.
            if (!done ) {
            	try {
                    wait();
				} catch (InterruptedException e) {
				}
            }
        }
        abstract Object callMethod() throws Exception;
        
        public String toString() {
            return name;
        }
    }
	
    /**
	 * Creates a new instance of <code>ServerCallImpl</code>. 
	 *
	 */
	public ServerCallImpl() {
	    super();
	    setCallTimeout(0);
    }
	/**
	 * Creates a new instance of <code>ServerCallImpl</code>. 
	 *
	 */
	public ServerCallImpl(ServerCallMessageLoop scMsgLoop) {
        this();
        this.scMsgLoop = scMsgLoop;
        // Kept so serialization can later find this client's caller.
        clientSessionId = scMsgLoop.getClientSessionId();
        // put in registry
        registry = ((ServerCaller)RemoteRegistry.getCaller(scMsgLoop.getSessionId())).getRegistry();
        // Registers this object in the session's registry; the key returned by put becomes ref.
        ref = new Integer(registry.put(this));
	}

	/**
	 * Returns two slots: [0] is the method result, wrapped in JavaBeanParam when it is a PicX or
	 * NumericVar, and [1] is null or a VelteraRuntimeException.
	 */
	public Object[] callStaticMethod(final String className, final String methodName, final String signature, final Object[] arg) throws IOException {
        StringBuffer sb = new StringBuffer(className);
        sb.append(".");
        sb.append(methodName);
        sb.append(" (");
        // Label example: class A, method m, args 1 and 2 gives "A.m (1 2)".
        if (arg != null && arg.length > 0) {
            sb.append(arg[0]);
            for (int i = 1; i < arg.length; i++)
            	sb.append(" ").append(arg[i]);
        }
        sb.append(")");
        // JavaBeanParam arguments are replaced in the caller's own array by their COBOL variables
        // before the work is queued.
        for (int i = 0; arg != null && i < arg.length; i++) {
        	if (arg[i] instanceof JavaBeanParam)
        		arg[i] = ((JavaBeanParam)arg[i]).toCobolVar();
        }
        
        MyRunnable r = new MyRunnable(sb.toString()) {
            public Object callMethod() throws Exception {
                return myCallStaticMethod(className, methodName, signature, arg);
            }
        };
        // The method runs on the loop thread; this thread blocks until done is signalled.
        scMsgLoop.putMessage(r);
	    r.waitFor();
	    Object[] ret = new Object[2];
	    ret[0] = r.result;
	    // Other exception types are wrapped so the client always receives a
	    // VelteraRuntimeException.
	    if (r.exception != null) {
			if (r.exception instanceof VelteraRuntimeException)
			    ret[1] = r.exception;
			else
				ret[1] = new VelteraRuntimeException(r.exception);
	    }
	    // wrap returned COBOL variables in JavaBeanParam
	    if (ret[0] instanceof PicX)
	    	ret[0] = new JavaBeanParam((PicX)ret[0]);
		else if (ret[0] instanceof NumericVar)
	    	ret[0] = new JavaBeanParam((NumericVar)ret[0]);
	    return ret;
	}
	
	/**
	 * @see com.veltera.gui.ServerCall#call(java.lang.String, java.lang.Object[], boolean, boolean)
	 */
	public Object[] call(final String progName, final Object[] arg, final boolean isNew, final boolean isCp) throws IOException {
        StringBuffer sb = new StringBuffer("CALL ");
        sb.append(progName);
        sb.append(" (");
        if (arg != null && arg.length > 0) {
            sb.append(arg[0]);
            for (int i = 1; i < arg.length; i++)
            	sb.append(" ").append(arg[i]);
        }
        sb.append(")");
        
        MyRunnable r;
        // isCp selects the copying path through myCallCp; otherwise myCall passes the arguments as
        // they are.
        if (isCp)
        	r = new MyRunnable(sb.toString()) {
		        public Object callMethod() throws Exception {
		            return myCallCp(progName, arg, isNew);
		        }
            };
        else
        	r = new MyRunnable(sb.toString()) {
		        public Object callMethod() throws Exception {
		            return myCall(progName, arg, isNew);
		        }
            };
        scMsgLoop.putMessage(r);
	    r.waitFor();
	    // An exception from the runnable itself becomes a one-slot array; otherwise the array
	    // built by myCall or myCallCp is passed through.
	    if (r.exception != null) {
    		if (r.exception instanceof VelteraRuntimeException)
				return new Object[] { r.exception };
			return new Object[] { new VelteraRuntimeException(r.exception) };
		}
		return (Object[]) r.result;
	}
	
	/**
	 * When forced or when use_aliases is on, looks up veltera.as.call.alias.<name>: a value
	 * "PGM2,pgm2.cfg" yields PGM2 and, for calls, loads pgm2.cfg; a value without a comma is the
	 * alias itself; a missing key yields null. Otherwise the name is returned unchanged.
	 */
	private String getAlias(String progName, boolean asCall, boolean forceIt) {
		String alias = null;
		if (forceIt || Config.getBooleanValue("veltera.as.call.use_aliases",false)) {
			String val = Config.getValue("veltera.as.call.alias." + progName,(String)null);
			if (val != null) {
				int col = val.indexOf(',');
				if (col >= 0) {
					alias = val.substring(0,col);
					if (asCall) {
						try {
							// The IOException is rethrown unchecked and reaches the client through
							// the runnable's exception.
							Config.loadConfFile(val.substring(col + 1),true);
						} catch (IOException e) {
							throw new VelteraRuntimeException(e);
						}
					}
				} else
					alias = val;
			}
		} else
			alias = progName;
		return alias;
	}

	private Object myCallStaticMethod(String className, String methodName, String signature, Object[] arg) throws Exception {
		// Static methods are always looked up in the alias table under "Class.method", so one
		// without an entry fails with error 5.
		String cname = getAlias(className + "." + methodName, false, true);
		if (cname == null)
			throw new VelteraRuntimeException(5,"Alias name not found:'" + className + "'");
		
		// detect method & class names
		char dot = '.';
		// The alias is split at its last dot: "pkg.Util.run" gives class pkg.Util and method run;
		// no dot or a trailing dot gives error 6.
		int pos = cname.lastIndexOf(dot);
		if (pos < 0 || pos == cname.length() -1)
			throw new VelteraRuntimeException(6,"'" + ""  + "'");
		
		methodName = cname.substring(pos + 1);
		className = cname.substring(0,pos);			
		try {
			Class c = Class.forName(className);
			// A null target makes this a static call; the class's public methods are matched by
			// name and signature.
			return JavaBeanUtilities.callMethod(c, null, c.getMethods(), methodName, signature, arg);
		} catch (ClassNotFoundException e) {
	        throw new VelteraRuntimeException(5,"'" + className + "'");
		} catch (NoSuchMethodException e) {
	        throw new VelteraRuntimeException(6,"'" + methodName + "'");
		} catch (InvocationTargetException e) {
			// The target's own exception is unwrapped so the client sees the method's error rather
			// than the reflection wrapper.
			Throwable t = e.getCause();
			if (t instanceof VelteraRuntimeException)
				throw (VelteraRuntimeException)t;
			else if (t != null)
				throw new VelteraRuntimeException(t);
			throw new VelteraRuntimeException(e);
		} catch (Throwable t) {
			throw new VelteraRuntimeException(t);
		}
	}
	/**
	 * ret has one slot per argument plus one; by-value COBOL arguments leave their slot null so
	 * they are not sent back, and the last slot holds the result or error. Example: two arguments,
	 * the second by value, gives {arg0, null, result}.
	 */
	private Object[] myCall(String progName, Object[] arg, boolean isNew) {
		int cobArgLen = arg == null? 0 : arg.length;
		Object[] ret = new Object[cobArgLen + 1]; 
		int progArgLen = 0;
		
		// to avoid return CobolVars (filtering before call and return)
		for (progArgLen = 0; progArgLen < cobArgLen; progArgLen++) {
			if (arg[progArgLen] instanceof CobolVar && ((CobolVar)arg[progArgLen]).isByVal())
				continue;
			ret[progArgLen] = arg[progArgLen];
		}
		
		String pname = getAlias(progName, true, false);
		if (pname == null) {
			// A missing alias is reported in the result slot instead of making the call.
			ret[progArgLen] = new VelteraRuntimeException(2,"Alias name not found:'" + progName.toLowerCase() + "'");
			return ret;
		}
	    try {
		    ret[progArgLen] = Factory.call(pname, null, arg, isNew);
	    } catch (Error error) {
			ret[progArgLen] = error;
		} catch (VelteraRuntimeException iex) {
			ret[progArgLen] = iex;
		} catch (Exception e) {
			ret[progArgLen] = new VelteraRuntimeException(e);
	    }
	    return ret;
	}
	/**
	 * Copies each COBOL argument byte for byte into a new PicX, calls through the rts_n factory
	 * with the copies, then writes changed bytes back into the by-reference originals.
	 */
	private Object[] myCallCp(String progName, Object[] arg, boolean isNew) {
		int cobArgLen = arg == null? 0 : arg.length;
		Object[] arg1 = new Object[cobArgLen];
		Object[] ret = new Object[cobArgLen + 1]; 
		int progArgLen = 0;
		
		// copy COBOL arguments into native PicX variables
		for (progArgLen = 0; progArgLen < cobArgLen; progArgLen++) {
			if (arg[progArgLen] instanceof CobolVar) {
				byte[] b = ((CobolVar)arg[progArgLen]).getBytes();
				int len = b.length;
				// Each copy gets memory of exactly the argument's byte length.
				Memory mem = com.veltera.rts_n.Factory.getNotOptmzdMem(len);
				arg1[progArgLen] = new PicX(mem,0,len,null,null,null,false,false);
				((PicX)arg1[progArgLen]).set(b, 0, len, false);
			} else
				arg1[progArgLen] = arg[progArgLen];
		}
		
		String pname = getAlias(progName, true, false);
		if (pname == null) {
			ret[progArgLen] = new VelteraRuntimeException(2,"Alias name not found:'" + progName.toLowerCase() + "'");
			return ret;
		}
	    try {
	    	ret[progArgLen] = com.veltera.rts_n.Factory.call(pname, null, arg1, isNew);
	    	// A COBOL variable result is turned into an int and returned as an 18-digit numeric
	    	// literal with no decimals.
	    	if (ret[progArgLen] instanceof com.veltera.types_n.CobolVar)
	    		ret[progArgLen] = Factory.getNumLiteral(((com.veltera.types_n.CobolVar)ret[progArgLen]).toint(),18,0,false);
	    	for (int i = 0; i < progArgLen; i++) {
	    		// Only by-reference COBOL arguments are written back; other slots stay null.
	    		if (!(arg1[i] instanceof com.veltera.types_n.CobolVar) || ((CobolVar)arg[i]).isByVal())
	    			continue;
	    		
	    		com.veltera.types_n.CobolVar cobArg1 = (com.veltera.types_n.CobolVar)arg1[i]; 
	    		CobolVar cobArg = (CobolVar)arg[i];
				// Only the shorter length is copied, so lengths 10 and 8 copy 8 bytes and never
				// overrun the original's storage.
				int len = Math.min(cobArg1.length(),cobArg.length());
	    		// the item's storage as it is (a numeric item's set(byte[]...) reads the text of a number)
	    		System.arraycopy(cobArg1.getBytes(),0,cobArg.getMemory(),cobArg.getOffset(),len);
	    		ret[i] = cobArg;
	    	}
	    } catch (Error error) {
			ret[progArgLen] = error;
		} catch (VelteraRuntimeException iex) {
			ret[progArgLen] = iex;
		} catch (Exception e) {
			ret[progArgLen] = new VelteraRuntimeException(e);
	    }
	    return ret;
	}
	
	/**
	 * Looks up the alias without forcing and without loading configuration; a null alias cancels
	 * nothing.
	 */
	private void myCancel(String progName, boolean isCp) {
		String pname = getAlias(progName, false, false);
	    if (pname != null)
			if (isCp)
				com.veltera.rts_n.Factory.cancel(pname);
			else
	    		Factory.cancel(pname);
	}	
	
	public void cancel(String progName, final boolean isCp) throws IOException {
        // The cancel runs on the loop thread like a call, and this thread blocks until it is done.
        MyRunnable r = new MyRunnable("CANCEL " + progName) {
            public Object callMethod() throws Exception {
                myCancel(progName, isCp);
                return null;
            }
        };
        scMsgLoop.putMessage(r);
	    r.waitFor();
	}

	public void cancelAll(final boolean isCp) throws IOException {
        MyRunnable r = new MyRunnable("CANCEL ALL") {
            public Object callMethod() throws Exception {
    			if (isCp)
    		    	com.veltera.rts_n.Factory.cancelAll();
    			else
    				Factory.cancelAll();
                return null;
            }
        };
        scMsgLoop.putMessage(r);
	    r.waitFor();
	}

	public void shutdown() throws IOException {
		// Calls the loop directly instead of queuing a message.
		scMsgLoop.shutdown(null);
	}
	
	public Object readResolve() throws ObjectStreamException {
		// When a caller is registered for the saved session, deserialization yields its stub;
		// otherwise this object itself.
		RemoteCaller rc = RemoteRegistry.getCaller(clientSessionId);
		if (rc != null)
			return toStub(rc);
		return this;
	}	
	public void readExternal(ObjectInput os) throws IOException,ClassNotFoundException {
		super.readExternal(os);
		// Reads in the order writeExternal writes: base state, then the session id.
		clientSessionId = os.readInt();
	}
	
	public void writeExternal(ObjectOutput os) throws IOException {
		super.writeExternal(os);
		os.writeInt(clientSessionId);
	}

}
