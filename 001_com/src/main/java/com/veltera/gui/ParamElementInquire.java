package com.veltera.gui;

import com.veltera.rts.RtsUtil;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Inquiry request and its answer; the result travels either as a string or as raw bytes.
 */
public class ParamElementInquire extends ParamVElement implements Externalizable {
	private static final long serialVersionUID = 758465485495L;
	/* The operation to be done on the server */
	int inqop;
	/* The server to be queried */
	int inqsrvid;
	/* Coordinates of the inquiry */
	int inqX;
	int inqY;
	/* The requested length */
	int inqlen;
	/* The value of the inquiry expressed as a String 
			Used when the result is a string */
	String inqvalue;
	/* The bytea value of the inquiry
		   Used when the result is a bytea */
	byte[] inqvaluebytea;
	/* The length of the inqvalue string */
	int valuelength;

	public ParamElementInquire() {
	}

	public ParamElementInquire(short classtype, int inqop, int inqsrvid,
			int inqX, int inqY, int inqlen) {
		super(classtype);
		this.inqop = inqop;
		this.inqsrvid = inqsrvid;
		this.inqX = inqX;
		this.inqY = inqY;
		this.inqlen = inqlen;
		inqvalue = "";
		valuelength = 0;
	}

	public int getInqOp() {
		return inqop;
	}

	public int getInqSrvid() {
		return inqsrvid;
	}

	public int getInqX() {
		return inqX;
	}

	public int getInqY() {
		return inqY;
	}

	public int getInqLen() {
		return inqlen;
	}

	public String getInqValue() {
		return inqvalue;
	}

	public void setInqValue(String inqval) {
		inqvalue = inqval;
	}

    public byte[] getInqValueBytea() {
        return inqvaluebytea;
    }
    public void setInqValueBytea(byte[] inqval) {
        inqvaluebytea = inqval;
    }


	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		super.readExternal(in);
		/* reading operation */
		inqop = in.readInt();
		/* reading target server id */
		inqsrvid = in.readInt();
		/* reading coordinate X */
		inqX = in.readInt();
		/* reading coordinate Y */
		inqY = in.readInt();
		/* reading length */
		inqlen = in.readInt();
		/* reading inquired string's length */
		valuelength = in.readInt();
		/* reading inquired string */
		inqvalue = null;
		// A length of -1 marks a null string; any other value, including 0, means a string
		// follows.
		if (valuelength >= 0)
			inqvalue = RtsUtil.readUTF(in);

        // A negative length (written for null) or 0 leaves inqvaluebytea unchanged, so an empty
        // array is read back as whatever the field held before.
        int bytesLength = in.readInt();
        if (bytesLength > 0)
        {
            inqvaluebytea = readBytes(in, bytesLength);
        }
	}

	/**
	 * Reads in chunks of at most 8192 bytes so a large declared length does not allocate its full
	 * buffer up front; a stream shorter than length ends in an EOFException from readFully.
	 */
	private static byte[] readBytes(ObjectInput in, int length) throws IOException {
		byte[] buf = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(buf.length);
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, buf.length);
			in.readFully(buf, 0, n);
			bytes.write(buf, 0, n);
			remaining -= n;
		}
		return bytes.toByteArray();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		/* writing operation */
		out.writeInt(inqop);
		/* writing target server id */
		out.writeInt(inqsrvid);
		/* writing coordinate X */
		out.writeInt(inqX);
		/* writing coordinate Y */
		out.writeInt(inqY);
		/* writing length */
		out.writeInt(inqlen);
		/* writing inquired string's length */
		if (inqvalue == null)
			out.writeInt(-1);
		else {
			// This count is only checked for sign when reading; the string itself is
			// self-delimited by writeUTF.
			out.writeInt(inqvalue.length());
			/* writing inquired string */
			RtsUtil.writeUTF(inqvalue, out);
		}

        if (inqvaluebytea == null)
        {
            out.writeInt(-1);
        }
        else
        {
            int length = inqvaluebytea.length;
            out.writeInt(length);
            for (int i = 0; i<length; i++)
                out.writeByte(inqvaluebytea[i]);
        }
	}

}
