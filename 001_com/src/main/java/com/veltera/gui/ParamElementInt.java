/*
 * Carries one int after the base type field, at the width classtype names; writer and reader must
 * agree on classtype, which is never written.
 */
package com.veltera.gui;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ParamElementInt extends ParamVElement implements Externalizable{
	private static final long serialVersionUID = 6474678465784L;
	int value;

	/**
	 * Reading-side constructor: the caller supplies the classtype the writer used, because
	 * readExternal chooses the width from it.
	 */
	public ParamElementInt(byte classtype){
		this.classtype=classtype;
	}
	public ParamElementInt(short size,int value){
		super(size);
		// classtype selects the smallest wire size for value: 55 byte, 56 short, 3 int
		if(value>(int)Byte.MAX_VALUE || value<(int)Byte.MIN_VALUE){
			// For value 200: it is outside -128..127 but inside the short range, so classtype
			// becomes 56 and two bytes are written.
			if(value >(int)Short.MAX_VALUE || value<(int)Short.MIN_VALUE){
				this.classtype=(byte)3;
			}else{
				this.classtype=(byte)56;
			}
		}else{
			this.classtype=(byte)55;
		}
		this.value=value;
	}

	public int getValueInt() {
    	return value;
    }

	/**
	 * Leaves classtype as it was, so the new value must fit that width: under 55, 300 is written
	 * as 44.
	 */
	public void setValueInt(int value) {
    	this.value=value;
    }

	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
		super.readExternal(in);
		if(classtype==(byte)55){
			value = (int)in.readByte();
		}else if(classtype==(byte)56){
			value = (int)in.readShort();
		}else{
			value = in.readInt();
		}
	}

	public void writeExternal(ObjectOutput out)
				throws IOException {
		super.writeExternal(out);
		if(classtype==(byte)55){
			out.writeByte((byte)value);
		}else if(classtype==(byte)56){
			out.writeShort((short)value);
		}else{
			out.writeInt(value);
		}
	}
}
