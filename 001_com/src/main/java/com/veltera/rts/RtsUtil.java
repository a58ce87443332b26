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
}
