/*
 * Carries a float array after the base type field, written as a short count followed by that many
 * floats and read back in the same order.
 */
package com.veltera.gui;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ParamElementArrayFloat extends ParamVElement implements Externalizable{
	private static final long serialVersionUID = 66764567454L;
	/**
	 * Both setters keep this in step with values.length, and because it is a short, arrays are
	 * limited to 32767 elements.
	 */
	short len;
	float[] values;

	public ParamElementArrayFloat() {}
	public ParamElementArrayFloat(short size, float[] value) {
		super(size);
		this.values=value;
		if(this.values!=null)this.len=(short)this.values.length;
	}
	public float[] getValueArrayFloat() {return values;}
	public void setValueArrayFloat(float[] value) {this.values=value;this.len=(value!=null)?(short)value.length:0;}
	public int getLen(){return this.len;}

	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
		super.readExternal(in);
		len = in.readShort();
		// A null array was written with count 0, so it comes back as an empty array, not null.
		values=new float[len];
		for (int i=0;i<len;i++){values[i]=in.readFloat();}
	}
	public void writeExternal(ObjectOutput out)
				throws IOException {
		super.writeExternal(out);
		out.writeShort(len);
		for (int i=0;i<len;i++){out.writeFloat(values[i]);}
	}
}
