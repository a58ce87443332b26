package com.veltera.gui;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * An int array sent in the smallest width all its values fit: classtype 57 bytes, 58 shorts,
 * 6 ints; 70 is an empty or null array, which reads back empty.
 */
public class ParamElementArrayInt extends ParamVElement implements Externalizable {
	private static final long serialVersionUID = 66764567460L;
	int[] values;

	/**
	 * For reading: classtype must already be set, because it decides the width of the values.
	 */
	public ParamElementArrayInt(byte classtype) {
		this.classtype = classtype;
	}

	public ParamElementArrayInt(short type, int[] value) {
		super(type);
		this.values = value;
		if (value == null || value.length == 0) {
			classtype = (byte) 70;
		} else {
			classtype = (byte) 57;
			for (int v : value) {
				if (v > Short.MAX_VALUE || v < Short.MIN_VALUE) {
					classtype = (byte) 6;
					break;
				}
				if (v > Byte.MAX_VALUE || v < Byte.MIN_VALUE) {
					classtype = (byte) 58;
				}
			}
		}
	}

	public int[] getValueArrayInt() {
		return values;
	}

	public int getLen() {
		return values == null ? 0 : values.length;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		if (classtype == (byte) 70) {
			values = new int[0];
			return;
		}
		values = new int[in.readInt()];
		for (int i = 0; i < values.length; i++) {
			if (classtype == (byte) 57) {
				values[i] = in.readByte();
			} else if (classtype == (byte) 58) {
				values[i] = in.readShort();
			} else {
				values[i] = in.readInt();
			}
		}
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		if (classtype == (byte) 70) {
			return;
		}
		out.writeInt(values.length);
		for (int v : values) {
			if (classtype == (byte) 57) {
				out.writeByte(v);
			} else if (classtype == (byte) 58) {
				out.writeShort(v);
			} else {
				out.writeInt(v);
			}
		}
	}
}
