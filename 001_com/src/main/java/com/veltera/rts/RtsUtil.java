package com.veltera.rts;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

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

	/**
	 * The text of a licence context's bytes; without a licence key there is none, so it refuses
	 * as the licence checks do.
	 */
	public static String newUTFString(byte[] b) {
		throw new VelteraRuntimeException(30, "no license key");
	}

	public static SAXParserFactory newSAXParserFactory() {
		return SAXParserFactory.newInstance();
	}

	public static DocumentBuilderFactory newDocumentBuilderFactory() {
		return DocumentBuilderFactory.newInstance();
	}

	/**
	 * The words of a command line; a part in double quotes is one word (without its quotes).
	 */
	public static String[] parseArguments(String line) {
		ArrayList words = new ArrayList();
		StringBuffer word = null;
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				if (word == null) {
					word = new StringBuffer();
				}
			} else if (!quoted && Character.isWhitespace(c)) {
				if (word != null) {
					words.add(word.toString());
					word = null;
				}
			} else {
				if (word == null) {
					word = new StringBuffer();
				}
				word.append(c);
			}
		}
		if (word != null) {
			words.add(word.toString());
		}
		return (String[]) words.toArray(new String[words.size()]);
	}

	public static void loadProperties(Properties p, File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			p.load(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Reads a configuration file as Config reads its files.
	 */
	public static void loadPropertiesWithImport(Properties p, String fileName) throws IOException {
		loadProperties(p, new File(fileName));
	}

	/**
	 * The directory named by $VELTERA, else the one above the directory (lib) of the runtime's
	 * classes.
	 */
	public static String getVelteraInstallLocation() {
		String env = System.getenv("VELTERA");
		if (env != null) {
			return env;
		}
		try {
			File classes = new File(RtsUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return classes.getAbsoluteFile().getParentFile().getParent();
		} catch (Exception e) {
			return System.getProperty("user.dir");
		}
	}

	public static void loadProperties(Properties p, InputStream in) throws IOException {
		try {
			p.load(in);
		} finally {
			in.close();
		}
	}

	/**
	 * A thread that copies the stream to out once started.
	 */
	public static Thread newStreamDreaner(InputStream in, java.io.PrintStream out) {
		return new com.veltera.lib.StreamDreaner(in, out, null);
	}

	/**
	 * Compares two revisions such as "17.0.2" and "1.8.0_292" part by part (parts are separated
	 * by '.', '_' or '-', numbers compare as numbers, a missing part is 0): below zero when r1 is
	 * older than r2, zero when equal, above zero when newer.
	 */
	public static int revisionCmp(String r1, String r2) {
		String[] p1 = r1.trim().split("[._-]");
		String[] p2 = r2.trim().split("[._-]");
		for (int i = 0; i < p1.length || i < p2.length; i++) {
			String a = i < p1.length ? p1[i] : "0";
			String b = i < p2.length ? p2[i] : "0";
			int c;
			if (a.matches("\\d+") && b.matches("\\d+")) {
				c = new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b));
			} else {
				c = a.compareTo(b);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * Opens the package pkg of target's module to the module of the class that needs it (deep
	 * reflection); fails when the caller may not open it.
	 */
	public static void openModule(Class target, Class user, String pkg) {
		target.getModule().addOpens(pkg, user.getModule());
	}

	/**
	 * Adds the properties of the file named.
	 */
	public static void loadProperties(Properties p, String fileName) throws IOException {
		loadProperties(p, new File(fileName));
	}

	/**
	 * Writes a string that may be null or longer than writeUTF takes: a length (-1 for null), then
	 * its UTF-8 bytes.
	 */
	public static void writeUTFOptmz(String s, DataOutput out) throws IOException {
		if (s == null) {
			out.writeInt(-1);
		} else {
			byte[] b = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
			out.writeInt(b.length);
			out.write(b);
		}
	}

	public static String readUTFOptmz(DataInput in) throws IOException {
		int n = in.readInt();
		if (n < 0)
			return null;
		byte[] b = new byte[n];
		in.readFully(b);
		return new String(b, java.nio.charset.StandardCharsets.UTF_8);
	}
}
