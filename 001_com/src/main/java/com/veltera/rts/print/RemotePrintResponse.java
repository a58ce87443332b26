/*
 * Carries the result of a remote print command, keyed by cmdType. The code selects one payload: a
 * boolean, one or two ints, a string, a double array, an int array, a two-dimensional int array,
 * or a serialized object. writeExternal and readExternal must keep the same case lists and field
 * order. Any other code carries no payload.
 */
package com.veltera.rts.print;

import com.veltera.rts.RtsUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class RemotePrintResponse implements Externalizable {
	int cmdType;
	boolean bool;
	double[] dbla;
	int int1;
	int int2;
	String str;
	/**
	 * This field holds a two-dimensional array and is only filled for code 51.
	 */
	int[][] intaa;
	int[] inta;
	Object obj;

	// the command type decides which fields follow it in the stream
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(cmdType);
		// A code that no case lists, such as 3, writes only the int code.
		switch (cmdType) {
		case 1:
		case 22:
		case 23:
		case 32:
		case 37:
		case 41:
		case 42:
		case 47:
		case 49:
			out.writeBoolean(bool);
			break;
		case 2:
		case 7:
			RemotePrintCommandFactory.writeDoubleArray(out, dbla);
			break;
		case 5:
			out.writeInt(int1);
			out.writeInt(int2);
			break;
		case 20:
		case 21:
		case 25:
		case 27:
		case 29:
		case 33:
		case 34:
		case 35:
		case 39:
		case 43:
		case 50:
		case 54:
		case 56:
			out.writeInt(int1);
			break;
		case 30:
		case 31:
		case 40:
			RtsUtil.writeUTF(str, out);
			break;
		case 44:
		case 59:
		case 69:
			out.writeObject(obj);
			break;
		case 51:
			RemotePrintCommandFactory.writeIntIntArray(out, intaa);
			break;
		case 58:
			RemotePrintCommandFactory.writeIntArray(out, inta);
			break;
		}
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		cmdType = in.readInt();
		// The fields outside the chosen branch are left untouched, so they keep their defaults on
		// a fresh instance.
		switch (cmdType) {
		case 1:
		case 22:
		case 23:
		case 32:
		case 37:
		case 41:
		case 42:
		case 47:
		case 49:
			bool = in.readBoolean();
			break;
		case 2:
		case 7:
			dbla = RemotePrintCommandFactory.readDoubleArray(in);
			break;
		case 5:
			int1 = in.readInt();
			int2 = in.readInt();
			break;
		case 20:
		case 21:
		case 25:
		case 27:
		case 29:
		case 33:
		case 34:
		case 35:
		case 39:
		case 43:
		case 50:
		case 54:
		case 56:
			int1 = in.readInt();
			break;
		case 30:
		case 31:
		case 40:
			str = RtsUtil.readUTF(in);
			break;
		case 44:
		case 59:
		case 69:
			// readObject can throw ClassNotFoundException, which the method passes on to its
			// caller.
			obj = in.readObject();
			break;
		case 51:
			intaa = RemotePrintCommandFactory.readIntIntArray(in);
			break;
		case 58:
			inta = RemotePrintCommandFactory.readIntArray(in);
			break;
		}
	}
}
