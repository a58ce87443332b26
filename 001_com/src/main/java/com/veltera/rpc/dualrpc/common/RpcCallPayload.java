package com.veltera.rpc.dualrpc.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A call: either a method of a handler, both by name (object id -1), or a method of an exported
 * object, by object id and method number.
 */
public class RpcCallPayload implements Serializable {
	private static final long serialVersionUID = 1L;

	private int objectId = -1;
	private short methodId;
	private String handlerName;
	private String methodName;
	private ArrayList parameters;
	private boolean sendResults;

	public RpcCallPayload(String handlerName, String methodName, ArrayList parameters, boolean sendResults) {
		this.handlerName = handlerName;
		this.methodName = methodName;
		this.parameters = parameters;
		this.sendResults = sendResults;
	}

	public RpcCallPayload(int objectId, short methodId, ArrayList parameters, boolean sendResults) {
		this.objectId = objectId;
		this.methodId = methodId;
		this.parameters = parameters;
		this.sendResults = sendResults;
	}

	public int getObjectId() {
		return objectId;
	}

	public short getMethodId() {
		return methodId;
	}

	public String getHandlerName() {
		return handlerName;
	}

	public String getMethodName() {
		return methodName;
	}

	public ArrayList getParameters() {
		return parameters;
	}

	public boolean isSendResults() {
		return sendResults;
	}

	public String toString() {
		return objectId >= 0 ? "object " + objectId + " method " + methodId : handlerName + "." + methodName;
	}
}
