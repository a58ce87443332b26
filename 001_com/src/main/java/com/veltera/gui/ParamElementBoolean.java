package com.veltera.gui;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ParamElementBoolean extends ParamVElement implements Externalizable {
	private static final long serialVersionUID = 66764567462L;
	boolean value;

	public ParamElementBoolean() {
	}

	public ParamElementBoolean(short type, boolean value) {
		super(type);
		this.value = value;
	}

	public boolean getValueBoolean() {
		return value;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		value = in.readBoolean();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeBoolean(value);
	}
}
