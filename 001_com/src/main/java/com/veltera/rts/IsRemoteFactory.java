/*
 * Creates IsRemote calls and IsRemoteMethod invokers from a ServerCall, a class file and call
 * details.
 */
package com.veltera.rts;

import com.veltera.gui.ServerCall;

public interface IsRemoteFactory {
    
	public IsRemote getIsRemote(ServerCall acall,String classFile,boolean startSync);
	
	public IsRemoteMethod getIsRemoteMethod(ServerCall acall,String classFile,String method,String cobolName,Object[] params);
}
