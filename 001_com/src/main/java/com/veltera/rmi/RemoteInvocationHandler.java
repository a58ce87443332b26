package com.veltera.rmi;

import com.veltera.gui.ParamVElement;
import com.veltera.gui.ParamVector;
import com.veltera.logger.Logger;
import com.veltera.rmi.util.MethodTable;
import com.veltera.rpc.dualrpc.common.CallException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Handles invocations for the proxy object that is a client in a RPC situation.
 * <p>
 * All calls to the set of methods defined in the remote interface
 * are forwarded to the remote method table.
 */
public class RemoteInvocationHandler implements InvocationHandler {
	private static final String eol = System.getProperty("line.separator", "\n");

	private static final Character CHAR_ZERO = new Character((char)0);
	private static final Byte BYTE_ZERO = new Byte((byte)0);
	private static final String FINALIZE_METHOD = "finalize";
	private static final boolean noFinalize = RemoteCleaner.getInstance() != null;
	
	/** The referenced object ID <code>Integer</code> */
	private Integer ref;
	/** The referenced object ID <code>int</code> */
	private int objectId;
	private int rpcCallTimeout;
	
	/** A <code>RemoteCaller</code> that encapsulates RPC calls */
	private RemoteCaller caller;
	
	private Logger problemLog;
	
	private Logger rpcCallLog;

	/** The methodTable from the interface being called by this client */
	private MethodTable methodTable;

	/**
	 * Creates a remote method invocation handler.
	 * 
	 * @param caller    the RemoteCaller that abstracts RPC calling.
	 * @param ref       the unique stub identifier
	 * @param methods   the method table structure
	 * @param rpcCallTimeout the timeout that applies to results from remote calls 
	 */
	public RemoteInvocationHandler(RemoteCaller caller, Integer ref, MethodTable methods, int rpcCallTimeout) {
		this.ref = ref;
		this.objectId = ref.intValue();
		this.caller = caller;
		this.methodTable = methods;
		this.rpcCallTimeout = rpcCallTimeout;
	}

	/**
	 * @return the problemLog
	 */
	public Logger getProblemLog() {
		return problemLog;
	}

	/**
	 * @param problemLog the problemLog to set
	 */
	public void setProblemLog(Logger problemLog) {
		this.problemLog = problemLog;
	}

	/**
	 * @return the rpcCallLog
	 */
	public Logger getRpcCallLog() {
		return rpcCallLog;
	}

	/**
	 * @param rpcCallLog the rpcCallLog to set
	 */
	public void setRpcCallLog(Logger rpcCallLog) {
		this.rpcCallLog = rpcCallLog;
	}

	private Object invokeObject(Object proxy, Method method, Object[] args) throws Throwable {
		if (rpcCallLog != null) {
			rpcCallLog.info("RPC CALL: " + getRemoteInterfaceName(proxy.getClass()) + "." + method.getName());
		}
		String name = method.getName();
		if (name.equals("hashCode")) {
			return proxyHashCode(proxy);
		} else if (name.equals("equals")) {
			return proxyEquals(proxy, args[0]);
		} else if (name.equals("toString")) {
			return proxyToString(proxy);
		}
		return nullValueOf(method.getReturnType());
	}
	
	/**
	 * Forwards the method call to the <code>RemoteCaller</code>.
	 */
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (!noFinalize && FINALIZE_METHOD.equals(method.getName())) {
			unexport("RPC CALL: " + getRemoteInterfaceName(proxy.getClass()) + ".finalize");			
			return invokeObject(proxy, method, args);
		} else if (method.getDeclaringClass() == Object.class) {
			return invokeObject(proxy, method, args);
		}
		Object ret = null;

		try {
			int numButLast = ( null != args ) ? args.length : 0;
			ArrayList /*<Object>*/ mtdParm;

			if (numButLast > 0) {
				mtdParm = new ArrayList(numButLast);
				for (int i = 0; i < numButLast; i++) {
					mtdParm.add(args[i]);
				}
			} else {
				mtdParm = null;
			}
			if (rpcCallLog != null) {
				logMethod(rpcCallLog, method.getName(), args);
			}
			ret = caller.call(objectId, methodTable.getMethodIndex(method), mtdParm, true, rpcCallTimeout);
			if (rpcCallLog != null) {
				logRetVal(rpcCallLog, method.getName(), ret);
			}
		} catch (final CallException cex) {
			if (problemLog != null) {
				problemLog.severe(stackTraceToString(cex));
			}
			throw new IOException(cex.getMessage()) {
				private static final long serialVersionUID = 1L;
				public Throwable getCause() {
					return cex.getCause();
				}
			};
		}
		return ret;
	}
	
	/**
	 * Called when the stub is about to be collected.
	 * 
	 * @param msg the message to log
	 * 
	 * @throws CallException if there is a problem freeing the client proxy slot on the
	 * server.
	 */
	public void unexport(String msg) throws CallException {
		if (rpcCallLog != null) {
			rpcCallLog.info(msg);
		}
		
		caller.removeRemote(ref);
		// this call has no return value; so we do not wait for a result
		caller.call(objectId, methodTable.getUnexportMethodIndex(), null, false);
	}

	static String stackTraceToString(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.close();
		return sw.toString();
	}

	/**
	 * Returns the name of the first interface in the input class that is assignable 
	 * to {@link Remote}.
	 * 
	 * @param proxyClazz the class of the exported remote object
	 * @return the name of the first interface in the input class that is assignable
	 * to Remote, or Remote.class.getName() if no such interface exists
	 */
	public static String getRemoteInterfaceName(Class proxyClazz) {
		Class[] remoteInterfaces = proxyClazz.getInterfaces();

		for (int i = 0; i < remoteInterfaces.length; i++) {
			if (remoteInterfaces[i] != Remote.class
					&& Remote.class.isAssignableFrom(remoteInterfaces[i])) {
				return remoteInterfaces[i].getName();
			}
		}

		// no interface is assignable to Remote
		return Remote.class.getName();
	}

/* factors out proxy-related methods from <code>invoke()</code> */
	
	protected Integer proxyHashCode(Object proxy) {
		return new Integer(System.identityHashCode(proxy));
	}

	protected Boolean proxyEquals(Object proxy, Object other) {
		return (proxy == other ? Boolean.TRUE : Boolean.FALSE);
	}

	protected String proxyToString(Object proxy) {
		return proxy.getClass().getName() + '@' + Integer.toHexString(proxy.hashCode());
	}
	
	private static final Object nullValueOf(Class retType) {
		if(!retType.isPrimitive())
			return null;
		if(retType == Void.TYPE) 
			return null;
		else if(retType == Boolean.TYPE) 
			return Boolean.FALSE;
		else if(retType == Character.TYPE) 
			return CHAR_ZERO;
		return BYTE_ZERO;
	}

	static void logMethod(Logger logger, String mtdName, Object[] mtdParm) {
		StringBuffer sb = new StringBuffer();
		sb.append("RPC CALL: methodName = ");
		sb.append(mtdName);
		if (mtdParm != null && mtdParm.length > 0) {
			sb.append(",   ").append("parameters:");
			for (int i = 0; i < mtdParm.length; i++) {
				sb.append(eol);
				sb.append(getTypeName(mtdParm[i], "      ", ""));
				if (mtdParm[i] != null) {
					sb.append(" ("+mtdParm[i]+")");
				}
			}
		} else {
			sb.append(",   ").append("no-parameters");
		}
		logger.info(sb.toString());
	}

	static void logRetVal(Logger logger, String mtdName, Object retVal) {
		StringBuffer sb = new StringBuffer();
		sb.append("RPC RESULT: methodName = ");
		sb.append(mtdName);
		sb.append(",   ").append("returnValue:");
		sb.append(eol);
		sb.append(getTypeName(retVal, "      ", ""));
		if (retVal != null) {
			sb.append(" ("+retVal+")");
		}
		logger.info(sb.toString());
	}
	
	static String getTypeName(Object ob, String spaces, String label) {
		StringBuffer sb = new StringBuffer();
		if (ob == null) {
			sb.append(spaces);
			sb.append(label);
			sb.append("null");
			return sb.toString();
		}
		Class c = ob.getClass();
		if (c == ParamVector.class) {
			ParamVElement[] v = ((ParamVector)ob).toArray();
			sb.append(spaces+label+c.getName());
			sb.append(eol);			
			if (v.length > 0) {
				sb.append(getTypeName(v[0], spaces+"   ", "elem[0] = "));
				for (int i = 1; i < v.length; i++) {
					sb.append(eol);
					sb.append(getTypeName(v[i], spaces+"   ", "elem["+i+"] = "));
				}
			}			
		} else if (!c.isArray()) {
			sb.append(spaces);
			sb.append(label);
			sb.append(c.getName().replace('$','.'));
		} else {
			int dim = 0;
			while (c.isArray()) {
				c = c.getComponentType();
				dim++;
			}			
			sb.append(spaces+label+c.getName().replace('$','.'));
			for (int i = 0; i < dim; i++) {
				sb.append("[]");
			}
		}
		return sb.toString();
	}

	/**
	 * @return the rpcCallTimeout
	 */
	public int getRpcCallTimeout() {
		return rpcCallTimeout;
	}

	/**
	 * @param rpcCallTimeout the rpcCallTimeout to set
	 */
	public void setRpcCallTimeout(int rpcCallTimeout) {
		this.rpcCallTimeout = rpcCallTimeout;
	}
	
}
