/*
 * Base of the parameter elements: writes or reads its short type first, and subclasses append
 * their own fields after calling super.
 */
package com.veltera.gui;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ParamVElement implements Externalizable{
	private static final long serialVersionUID = 5432435256563L;
	short type;
	byte classtype;

	/**
	 * When false, the type short is neither written nor read, so both ends must set the same flag
	 * or every later field shifts by two bytes.
	 */
	boolean readwritetype=true;

	public ParamVElement(){}
	public ParamVElement(short size){
		this.type=size;
	}

	public void setRWType(boolean flag){
		this.readwritetype=flag;
	}

	public byte getClassType() {
    	return classtype;
    }

	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
		if(readwritetype)this.type = in.readShort();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		if(readwritetype)out.writeShort(this.type);
	}

	public int getType() {
    	return type;
    }

	public void setType(short value) {
    	this.type=value;
    }
}
