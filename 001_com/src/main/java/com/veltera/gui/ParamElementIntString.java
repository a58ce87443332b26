/*
 * Carries an int and a String on top of the ParamVElement base data and serializes them by hand.
 * The base fields go first, then the int, then the string through RtsUtil, and readExternal
 * consumes them in that same order.
 */
package com.veltera.gui;

import com.veltera.rts.RtsUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ParamElementIntString extends ParamVElement implements Externalizable {
    private static final long serialVersionUID = 758475485498L;
    /**
     * Filled by the three-argument constructor or by readExternal; the no-argument constructor,
     * which Externalizable requires, leaves it null.
     */
    String value;
    int par1;

    public ParamElementIntString() {
    }

    public ParamElementIntString(short nElem, int classtype, String value) {
        super(nElem);
        this.par1 = classtype;
        this.value = value;
    }

    public String getValueString() {
        return this.value;
    }

    public int getValuePar1() {
        return this.par1;
    }

    @Override // com.veltera.gui.ParamVElement, java.io.Externalizable
    public void readExternal(ObjectInput s) throws IOException, ClassNotFoundException {
        super.readExternal(s);
        this.par1 = s.readInt();
        this.value = RtsUtil.readUTF(s);
    }

    @Override // com.veltera.gui.ParamVElement, java.io.Externalizable
    public void writeExternal(ObjectOutput s) throws IOException {
        super.writeExternal(s);
        s.writeInt(this.par1);
        RtsUtil.writeUTF(this.value, s);
    }
}
