package com.veltera.gui;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ParamElementLong extends ParamVElement implements Externalizable {
	private static final long serialVersionUID = 66764567463L;
	long value;

	public ParamElementLong() {
	}

	public ParamElementLong(short type, long value) {
		super(type);
		this.value = value;
	}

	public long getValueLong() {
		return value;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		value = in.readLong();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeLong(value);
	}
}
