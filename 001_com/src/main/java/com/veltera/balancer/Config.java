package com.veltera.balancer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The load balancer's properties file. isUpdated() rereads it when it has changed on disk.
 */
class Config {
	private final File file;
	private long lastModified;
	private Properties props;

	Config(String fileName) throws IOException {
		file = new File(fileName);
		load();
	}

	private void load() throws IOException {
		Properties p = new Properties();
		long time = file.lastModified();
		InputStream in = new FileInputStream(file);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		props = p;
		lastModified = time;
	}

	/**
	 * Rereads the file if it changed since it was last read; returns true if it was reread.
	 * A file that can no longer be read keeps the previous values.
	 */
	boolean isUpdated() {
		if (file.lastModified() == lastModified)
			return false;
		try {
			load();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	String getProperty(String name) {
		String value = props.getProperty(name);
		return value == null ? null : value.trim();
	}

	String getProperty(String name, String defValue) {
		String value = getProperty(name);
		return value == null ? defValue : value;
	}

	int getProperty(String name, int defValue) {
		try {
			return Integer.parseInt(getProperty(name));
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	boolean getProperty(String name, boolean defValue) {
		String value = getProperty(name);
		return value == null ? defValue : value.equalsIgnoreCase("true");
	}

	/**
	 * Returns the names starting with prefix, sorted.
	 */
	Enumeration propertyNames(String prefix) {
		Vector names = new Vector();
		for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (name.startsWith(prefix))
				names.addElement(name);
		}
		Collections.sort(names);
		return names.elements();
	}
}
