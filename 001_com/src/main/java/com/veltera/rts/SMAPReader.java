package com.veltera.rts;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.InflaterInputStream;

/**
 * Reads the COBOL line map the compiler stores in a program's class file (the attribute
 * written by compiler.SMAPGenerator): runs of Java lines mapped to COBOL lines, the copy
 * books, the source file names and the copy resources.
 */
public class SMAPReader {
	/** Name of the class attribute (SMAPGenerator.nameSDE). */
	private static final String ATTR_NAME = "isCOBOLSourceDebugExtension7";

	/**
	 * A COBOL source position.
	 */
	public static class CobolInfo {
		public final String fileName;
		public final int line;

		CobolInfo(String fileName, int line) {
			this.fileName = fileName;
			this.line = line;
		}
	}

	private int[] cobolStart;
	private short[] fileIndex;
	private short[] runLength;
	private int[] javaStart;
	private String[] sourceFileNames;
	private final Map<String, byte[]> copyResources = new HashMap<String, byte[]>();
	private boolean ok;

	/**
	 * Reads the class file from is (closed here); without the attribute isOk() is false.
	 */
	public SMAPReader(InputStream is) throws IOException {
		if (is == null)
			return;
		try {
			byte[] attr = findAttribute(new DataInputStream(is));
			if (attr != null) {
				read(attr);
				ok = true;
			}
		} finally {
			is.close();
		}
	}

	public boolean isOk() {
		return ok;
	}

	/**
	 * The COBOL position of a Java line; line 0 when the line is not mapped.
	 */
	public CobolInfo getLineInfo(int javaLine) {
		for (int i = 0; i < javaStart.length; i++) {
			if (javaLine >= javaStart[i] && javaLine < javaStart[i] + runLength[i]) {
				int f = fileIndex[i];
				return new CobolInfo(f >= 0 && f < sourceFileNames.length ? sourceFileNames[f] : null,
						cobolStart[i] + javaLine - javaStart[i]);
			}
		}
		return new CobolInfo(sourceFileNames.length > 0 ? sourceFileNames[0] : null, 0);
	}

	/**
	 * The copy resources by (lower case) file name.
	 */
	public Map<String, byte[]> getCopyResources() {
		return copyResources;
	}

	/**
	 * The value of the class attribute, or null.
	 */
	private static byte[] findAttribute(DataInputStream in) throws IOException {
		if (in.readInt() != 0xCAFEBABE)
			return null;
		in.readInt(); // version
		int count = in.readUnsignedShort();
		String[] utf8 = new String[count];
		for (int i = 1; i < count; i++) {
			int tag = in.readUnsignedByte();
			switch (tag) {
			case 1:
				utf8[i] = in.readUTF();
				break;
			case 5: case 6:
				in.readLong();
				i++;
				break;
			case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
				in.readInt();
				break;
			case 15:
				in.readUnsignedByte();
				in.readUnsignedShort();
				break;
			case 7: case 8: case 16: case 19: case 20:
				in.readUnsignedShort();
				break;
			default:
				return null;
			}
		}
		in.readUnsignedShort(); // access
		in.readUnsignedShort(); // this
		in.readUnsignedShort(); // super
		skip(in, 2 * in.readUnsignedShort()); // interfaces
		for (int m = 0; m < 2; m++) { // fields, methods
			int n = in.readUnsignedShort();
			for (int i = 0; i < n; i++) {
				skip(in, 6);
				int a = in.readUnsignedShort();
				for (int j = 0; j < a; j++) {
					in.readUnsignedShort();
					skip(in, in.readInt());
				}
			}
		}
		int a = in.readUnsignedShort();
		for (int j = 0; j < a; j++) {
			int name = in.readUnsignedShort();
			byte[] value = new byte[in.readInt()];
			in.readFully(value);
			if (ATTR_NAME.equals(utf8[name]))
				return value;
		}
		return null;
	}

	private static void skip(DataInputStream in, int n) throws IOException {
		while (n > 0) {
			int s = in.skipBytes(n);
			if (s <= 0)
				throw new IOException("truncated class file");
			n -= s;
		}
	}

	private void read(byte[] attr) throws IOException {
		DataInputStream outer = new DataInputStream(new ByteArrayInputStream(attr));
		byte[] block = new byte[outer.readInt()];
		outer.readFully(block);
		DataInputStream in = new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(block)));
		int n = in.readInt();
		cobolStart = new int[n];
		fileIndex = new short[n];
		runLength = new short[n];
		javaStart = new int[n];
		for (int i = 0; i < n; i++) {
			cobolStart[i] = in.readInt();
			fileIndex[i] = in.readShort();
			runLength[i] = in.readShort();
			javaStart[i] = in.readInt();
		}
		n = in.readInt(); // copy books
		for (int i = 0; i < n; i++) {
			in.readUTF();
			in.readInt();
			in.readUTF();
			in.readShort();
			in.readShort();
		}
		sourceFileNames = new String[in.readInt()];
		for (int i = 0; i < sourceFileNames.length; i++)
			sourceFileNames[i] = in.readUTF();
		n = in.readInt();
		for (int i = 0; i < n; i++) {
			String name = in.readUTF();
			byte[] b = new byte[in.readInt()];
			in.readFully(b);
			copyResources.put(name, b);
		}
	}
}
