package com.veltera.rpc.dualrpc.common;

import java.io.Serializable;

/**
 * The value returned by a call, for the caller waiting under requestId.
 */
public class RpcResultPayload implements Serializable {
	private static final long serialVersionUID = 1L;

	private Object resultObject;
	private int requestId;
	/** true for the answer to getCsVersion, the first call of a client */
	private boolean csVersion;

	public RpcResultPayload(Object resultObject, int requestId, boolean csVersion) {
		this.resultObject = resultObject;
		this.requestId = requestId;
		this.csVersion = csVersion;
	}

	public Object getResultObject() {
		return resultObject;
	}

	public int getRequestId() {
		return requestId;
	}

	public boolean isCsVersion() {
		return csVersion;
	}
}
