package com.veltera.gui;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The commands of a tool bar, carried in the batch of its parent window: the tool bar's client
 * id, its server id and its own batch.
 */
public class ParamElementVectorToolB extends ParamVElement implements Externalizable {
	private static final long serialVersionUID = 758465485501L;
	int objectId;
	int serverId;
	ParamVector params;

	public ParamElementVectorToolB() {
	}

	public ParamElementVectorToolB(short type, int objectId, int serverId, ParamVector params) {
		super(type);
		this.objectId = objectId;
		this.serverId = serverId;
		this.params = params;
	}

	public int getObjectId() {
		return objectId;
	}

	public int getServerId() {
		return serverId;
	}

	public ParamVector getParams() {
		return params;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		objectId = in.readInt();
		serverId = in.readInt();
		params = new ParamVector();
		params.readExternal(in);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeInt(objectId);
		out.writeInt(serverId);
		(params != null ? params : new ParamVector()).writeExternal(out);
	}
}
