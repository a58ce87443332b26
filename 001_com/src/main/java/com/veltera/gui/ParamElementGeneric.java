package com.veltera.gui;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A parameter holding an object as it is (the container a window was opened on, put first in
 * what getDisplayWindowAll hands back); it has no type of its own and travels as the object.
 */
public class ParamElementGeneric extends ParamVElement {
	private static final long serialVersionUID = 1L;

	Object value;

	public ParamElementGeneric() {
	}

	public ParamElementGeneric(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		value = in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(value);
	}
}
