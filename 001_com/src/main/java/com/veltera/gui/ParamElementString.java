package com.veltera.gui;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A text parameter; null travels as a flag so it reads back as null.
 */
public class ParamElementString extends ParamVElement implements Externalizable {
	private static final long serialVersionUID = 66764567464L;
	String value;

	public ParamElementString() {
	}

	public ParamElementString(short type, String value) {
		super(type);
		this.value = value;
	}

	public String getValueString() {
		return value;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		value = in.readBoolean() ? in.readUTF() : null;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeBoolean(value != null);
		if (value != null) {
			out.writeUTF(value);
		}
	}
}
