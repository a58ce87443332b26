/*
 * Holds an int par1 and a boolean value, streamed after the superclass fields as a four-byte int
 * followed by a boolean, in the same order by both methods.
 */
package com.veltera.gui;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ParamElementIntBoolean extends ParamVElement implements Externalizable {
	private static final long serialVersionUID = 758475485495L;

	boolean   value;
	
    int par1;

    /**
     * Public no-argument constructor that Externalizable needs; readExternal fills both fields.
     */
    public ParamElementIntBoolean() {
    }

    public ParamElementIntBoolean(short classtype,int par1, boolean value) {
        super(classtype);
        this.par1 = par1;
        this.value = value;
    }

    public boolean getValueBoolean() {
        return value;
    }

    public int getValuePar1() {
        return par1;
    }

    public void readExternal(ObjectInput in)  throws IOException, ClassNotFoundException {
        super.readExternal(in);
        par1 = in.readInt();
        value = in.readBoolean();

    }

    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeInt(par1);
        out.writeBoolean(value);

    }

}
