/*
 * Holds an int par1 and a char value, streamed after the superclass fields as an int followed by a
 * two-byte char, in the same order on read and write.
 */
package com.veltera.gui;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ParamElementIntChar extends ParamVElement implements Externalizable {
	private static final long serialVersionUID = 758474485498L;

	char   value;
	int par1;

	/**
	 * Needed by Externalizable so that readExternal can fill an empty instance.
	 */
	public ParamElementIntChar() {
	}

	public ParamElementIntChar(short classtype, int par1, char value) {
		super(classtype);
		this.par1 = par1;
		this.value = value;
	}

	public char getValueChar() {
		return value;
	}

	public int getValuePar1() {
		return par1;
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		super.readExternal(in);
		par1 = in.readInt();
		value = in.readChar();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeInt(par1);
		out.writeChar(value);
	}

}
