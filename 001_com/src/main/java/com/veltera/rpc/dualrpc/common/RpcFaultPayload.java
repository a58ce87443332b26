package com.veltera.rpc.dualrpc.common;

import java.io.Serializable;

/**
 * The error a call ended with, for the caller waiting under requestId.
 */
public class RpcFaultPayload implements Serializable {
	private static final long serialVersionUID = 1L;

	private int requestId;
	private String faultMessage;

	public RpcFaultPayload(int requestId, String faultMessage) {
		this.requestId = requestId;
		this.faultMessage = faultMessage;
	}

	public int getRequestId() {
		return requestId;
	}

	public String getFaultMessage() {
		return faultMessage;
	}
}
