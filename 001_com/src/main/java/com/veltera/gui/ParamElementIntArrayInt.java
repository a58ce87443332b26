/*
 * Pairs an int par1 with a nested ParamElementArrayInt and gives the pair its own class type
 * derived from the array's: 70 becomes 71, 57 becomes 68, 58 becomes 69 and 6 becomes 27.
 * readExternal reverses that map to rebuild the nested array with the right type. For example, a
 * pair of type 69 reads a type 58 array after par1.
 */
package com.veltera.gui;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ParamElementIntArrayInt extends ParamVElement implements Externalizable {
	private static final long serialVersionUID = 66764567461L;

	int par1;
	ParamElementArrayInt peai = null; 
	
	/**
	 * Sets the class type directly and leaves peai null until readExternal runs, so
	 * getValueArrayInt and getLen fail before then.
	 */
	public ParamElementIntArrayInt(byte classtype) {
		this.classtype = classtype;
	}

	public ParamElementIntArrayInt(short classtype, int par1, int[] value) {
		super(classtype);
		this.par1 = par1;
		peai = new ParamElementArrayInt(classtype, value);
		peai.setRWType(false);
		// map the array's class type to the matching update class type
        if (peai.getClassType() == 70)
            this.classtype = 71;
        else if (peai.getClassType() == 57)
            this.classtype = 68;
        else if (peai.getClassType() == 58)
            this.classtype = 69;
        else if (peai.getClassType() == 6)
            this.classtype = 27;
        
	}

	public int[] getValueArrayInt() {
		return peai.getValueArrayInt();
	}
	
	public int getLen()	{
		return peai.getLen();
	}

	public int getValuePar1() {
		return par1;
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		super.readExternal(in);
		par1 = in.readInt();
		if (classtype == 71) {
			peai = new ParamElementArrayInt((byte) 70);
		} else if (classtype == 69) {
			peai = new ParamElementArrayInt((byte) 58);
		} else if (classtype == 68) {
			peai = new ParamElementArrayInt((byte) 57);
		} else {
			peai = new ParamElementArrayInt((byte) 6);
		}
		peai.setRWType(false);
		peai.readExternal(in);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeInt(par1);
		peai.writeExternal(out);
	}

}
