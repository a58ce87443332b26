package com.veltera.rts;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

/**
 * Helpers of the runtime: strings on data streams, XML parsers.
 */
public class RtsUtil {

	/**
	 * Writes a string that may be null (readUTF reads it back).
	 */
	public static void writeUTF(String s, DataOutput out) throws IOException {
		out.writeBoolean(s != null);
		if (s != null)
			out.writeUTF(s);
	}

	public static String readUTF(DataInput in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}

	public static SAXParserFactory newSAXParserFactory() {
		return SAXParserFactory.newInstance();
	}

	public static DocumentBuilderFactory newDocumentBuilderFactory() {
		return DocumentBuilderFactory.newInstance();
	}
}
