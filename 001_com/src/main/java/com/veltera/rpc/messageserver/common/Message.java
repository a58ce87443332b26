package com.veltera.rpc.messageserver.common;

import java.io.Serializable;

/**
 * The unit sent over a session: an id (the request id of a call that waits for its result, 0 or -1
 * otherwise), a type (see IDualRpcMessageConstants) and the payload.
 */
public class Message implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private byte type;
	private Object payload;

	public Message(int id, byte type, Object payload) {
		this.id = id;
		this.type = type;
		this.payload = payload;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public byte getType() {
		return type;
	}

	public Object getPayload() {
		return payload;
	}
}
