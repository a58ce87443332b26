/*
 * Sends one remote print command as an int type code followed by a payload that depends on that
 * code. writeExternal and readExternal must list the same fields in the same order for every code,
 * or the reader falls out of step with the stream. Types that no case lists carry only the code.
 * Arrays are written and read through RemotePrintCommandFactory helpers, and strings through
 * RtsUtil. The fields are shared slots whose meaning depends on the type.
 */
package com.veltera.rts.print;

import com.veltera.rts.RtsUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The class declares no constructor, so Java supplies a public no-argument one, which
 * Externalizable needs to build the object before readExternal fills it.
 */
public class RemotePrintCommand implements Externalizable {
	int type;
	double db1;
	double db2;
	double db3;
	double db4;
	Object obj1;
	int int1;
	int int2;
	int int3;
	int int4;
	int int5;
	int[] inta1;
	double[] dba1;
	double[] dba2;
	byte by1;
	boolean bool1;
	boolean bool2;
	char chr1;
	char[] chra1;
	String str1;
	String str2;
	float flt1;
	float flt2;
	float flt3;
	byte[] bya1;

	// the command type decides which fields follow it in the stream
	public void writeExternal(ObjectOutput out) throws IOException {
		// The code goes first so that the reader can choose its branch before it reads any
		// payload.
		out.writeInt(type);
		// A type that matches no case, such as 1 or 18, writes nothing after its code, and
		// readExternal reads nothing for it.
		switch (type) {
		case 2:
			out.writeDouble(db1);
			out.writeDouble(db2);
			out.writeDouble(db3);
			out.writeDouble(db4);
			break;
		case 3:
		case 5:
		case 59:
			// This is the only branch that uses object serialization, so the object must be
			// something the stream can serialize.
			out.writeObject(obj1);
			break;
		case 4:
		case 7:
		case 10:
		case 23:
		case 24:
		case 26:
		case 30:
		case 31:
		case 32:
		case 33:
		case 36:
		case 38:
		case 41:
		case 49:
		case 53:
		case 55:
		case 60:
			// Seventeen types share a single int payload. A new type added here needs the same
			// label in readExternal.
			out.writeInt(int1);
			break;
		case 6:
			out.writeDouble(db1);
			out.writeDouble(db2);
			out.writeDouble(db3);
			out.writeDouble(db4);
			out.writeInt(int1);
			break;
		case 8:
		case 9:
		case 80:
			out.writeInt(int1);
			out.writeInt(int2);
			out.writeInt(int3);
			out.writeInt(int4);
			break;
		case 11:
			out.writeDouble(db1);
			out.writeDouble(db2);
			out.writeDouble(db3);
			out.writeDouble(db4);
			out.writeInt(int1);
			out.writeInt(int2);
			out.writeInt(int3);
			break;
		case 12:
			out.writeDouble(db1);
			out.writeDouble(db2);
			out.writeDouble(db3);
			out.writeDouble(db4);
			out.writeInt(int1);
			out.writeInt(int2);
			// The string comes after the numbers, and readExternal reads it in that same place.
			RtsUtil.writeUTF(str1, out);
			break;
		case 13:
		case 14:
			out.writeDouble(db1);
			out.writeInt(int1);
			out.writeInt(int2);
			out.writeInt(int3);
			out.writeInt(int4);
			out.writeInt(int5);
			break;
		case 15:
			out.writeInt(int1);
			out.writeInt(int2);
			out.writeInt(int3);
			out.writeInt(int4);
			out.writeInt(int5);
			break;
		case 16:
			// The factory helper sets the array's wire layout, and readIntArray must decode that
			// same layout.
			RemotePrintCommandFactory.writeIntArray(out, inta1);
			break;
		case 17:
			// Type 17 puts the booleans first. In DataOutput sizes the payload is 2 + 24 + 8 + 2 =
			// 36 bytes after the 4-byte code.
			out.writeBoolean(bool1);
			out.writeBoolean(bool2);
			out.writeDouble(db1);
			out.writeDouble(db2);
			out.writeDouble(db3);
			out.writeInt(int1);
			out.writeInt(int2);
			out.writeChar(chr1);
			break;
		case 19:
			out.writeDouble(db1);
			out.writeDouble(db2);
			// The two double arrays come one after the other, so each has to encode its own length
			// for the reader to find where the next field starts.
			RemotePrintCommandFactory.writeDoubleArray(out, dba1);
			RemotePrintCommandFactory.writeDoubleArray(out, dba2);
			out.writeInt(int1);
			out.writeInt(int2);
			out.writeByte(by1);
			break;
		case 22:
		case 29:
		case 67:
			RtsUtil.writeUTF(str1, out);
			break;
		case 28:
		case 46:
		case 51:
			RtsUtil.writeUTF(str1, out);
			RtsUtil.writeUTF(str2, out);
			break;
		case 42:
			out.writeInt(int1);
			out.writeFloat(flt1);
			out.writeFloat(flt2);
			break;
		case 62:
		case 75:
		case 78:
			// The byte array comes before the two ints here, while type 72 puts its char array
			// before its ints in the same way.
			RemotePrintCommandFactory.writeByteArray(out, bya1);
			out.writeInt(int1);
			out.writeInt(int2);
			break;
		case 63:
			RtsUtil.writeUTF(str1, out);
			out.writeFloat(flt1);
			out.writeFloat(flt2);
			out.writeFloat(flt3);
			out.writeBoolean(bool1);
			out.writeBoolean(bool2);
			out.writeChar(chr1);
			out.writeByte(by1);
			break;
		case 64:
		case 65:
			out.writeBoolean(bool1);
			break;
		case 66:
			out.writeInt(int1);
			RtsUtil.writeUTF(str1, out);
			RtsUtil.writeUTF(str2, out);
			break;
		case 71:
			RemotePrintCommandFactory.writeCharArray(out, chra1);
			break;
		case 72:
			RemotePrintCommandFactory.writeCharArray(out, chra1);
			out.writeInt(int1);
			out.writeInt(int2);
			break;
		case 73:
			out.writeChar(chr1);
			break;
		case 74:
		case 77:
			RemotePrintCommandFactory.writeByteArray(out, bya1);
			break;
		case 76:
			out.writeByte(by1);
			break;
		case 79:
			out.writeChar(chr1);
			out.writeFloat(flt1);
			break;
		}
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// Only the fields of the chosen branch are assigned. Every other field keeps whatever the
		// object held before, which is its default on a new instance.
		type = in.readInt();
		switch (type) {
		case 2:
			db1 = in.readDouble();
			db2 = in.readDouble();
			db3 = in.readDouble();
			db4 = in.readDouble();
			break;
		case 3:
		case 5:
		case 59:
			// This is the read that can throw ClassNotFoundException, and it is the reason the
			// method declares that exception.
			obj1 = in.readObject();
			break;
		case 4:
		case 7:
		case 10:
		case 23:
		case 24:
		case 26:
		case 30:
		case 31:
		case 32:
		case 33:
		case 36:
		case 38:
		case 41:
		case 49:
		case 53:
		case 55:
		case 60:
			int1 = in.readInt();
			break;
		case 6:
			db1 = in.readDouble();
			db2 = in.readDouble();
			db3 = in.readDouble();
			db4 = in.readDouble();
			int1 = in.readInt();
			break;
		case 8:
		case 9:
		case 80:
			int1 = in.readInt();
			int2 = in.readInt();
			int3 = in.readInt();
			int4 = in.readInt();
			break;
		case 11:
			db1 = in.readDouble();
			db2 = in.readDouble();
			db3 = in.readDouble();
			db4 = in.readDouble();
			int1 = in.readInt();
			int2 = in.readInt();
			int3 = in.readInt();
			break;
		case 12:
			db1 = in.readDouble();
			db2 = in.readDouble();
			db3 = in.readDouble();
			db4 = in.readDouble();
			int1 = in.readInt();
			int2 = in.readInt();
			str1 = RtsUtil.readUTF(in);
			break;
		case 13:
		case 14:
			db1 = in.readDouble();
			int1 = in.readInt();
			int2 = in.readInt();
			int3 = in.readInt();
			int4 = in.readInt();
			int5 = in.readInt();
			break;
		case 15:
			int1 = in.readInt();
			int2 = in.readInt();
			int3 = in.readInt();
			int4 = in.readInt();
			int5 = in.readInt();
			break;
		case 16:
			inta1 = RemotePrintCommandFactory.readIntArray(in);
			break;
		case 17:
			bool1 = in.readBoolean();
			bool2 = in.readBoolean();
			db1 = in.readDouble();
			db2 = in.readDouble();
			db3 = in.readDouble();
			int1 = in.readInt();
			int2 = in.readInt();
			chr1 = in.readChar();
			break;
		case 19:
			db1 = in.readDouble();
			db2 = in.readDouble();
			dba1 = RemotePrintCommandFactory.readDoubleArray(in);
			dba2 = RemotePrintCommandFactory.readDoubleArray(in);
			int1 = in.readInt();
			int2 = in.readInt();
			// The byte is read last to match its place at the end of the type 19 write.
			by1 = in.readByte();
			break;
		case 22:
		case 29:
		case 67:
			str1 = RtsUtil.readUTF(in);
			break;
		case 28:
		case 46:
		case 51:
			str1 = RtsUtil.readUTF(in);
			str2 = RtsUtil.readUTF(in);
			break;
		case 42:
			int1 = in.readInt();
			flt1 = in.readFloat();
			flt2 = in.readFloat();
			break;
		case 62:
		case 75:
		case 78:
			bya1 = RemotePrintCommandFactory.readByteArray(in);
			int1 = in.readInt();
			int2 = in.readInt();
			break;
		case 63:
			str1 = RtsUtil.readUTF(in);
			flt1 = in.readFloat();
			flt2 = in.readFloat();
			flt3 = in.readFloat();
			bool1 = in.readBoolean();
			bool2 = in.readBoolean();
			chr1 = in.readChar();
			by1 = in.readByte();
			break;
		case 64:
		case 65:
			bool1 = in.readBoolean();
			break;
		case 66:
			int1 = in.readInt();
			str1 = RtsUtil.readUTF(in);
			str2 = RtsUtil.readUTF(in);
			break;
		case 71:
			chra1 = RemotePrintCommandFactory.readCharArray(in);
			break;
		case 72:
			chra1 = RemotePrintCommandFactory.readCharArray(in);
			int1 = in.readInt();
			int2 = in.readInt();
			break;
		case 73:
			chr1 = in.readChar();
			break;
		case 74:
		case 77:
			bya1 = RemotePrintCommandFactory.readByteArray(in);
			break;
		case 76:
			by1 = in.readByte();
			break;
		case 79:
			chr1 = in.readChar();
			flt1 = in.readFloat();
			break;
		}
	}
}
