package com.veltera.rts;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The runtime configuration: "veltera.*" properties read from veltera.properties in the etc
 * directory, the user's home, the classpath, the file named by -Dveltera.conf and the directory
 * named by $VELTERA (later sources override earlier ones; -Dveltera.conf.only names the only
 * file read), then the Java system properties. A name starting with '.' is taken after the
 * "veltera" prefix; names are not case sensitive.
 */
public class Config {
	public static final String fileSeparator = File.separator;
	public static final String etcDirectory = File.separatorChar == '/' ? "/etc" : 
		System.getProperty("java.home") + File.separator + "etc";

	private static final String PREFIX = "veltera.";
	private static final String FILE_NAME = "veltera.properties";

	private static final String EXPIRED = ".expired." + Long.toHexString(new java.security.SecureRandom().nextLong());

	private static Config current;
	private static final PropertyChangeSupport listeners = new PropertyChangeSupport(Config.class);

	private final Properties props = new Properties();

	/**
	 * The configuration read from its usual sources.
	 */
	public Config() {
		String only = System.getProperty(PREFIX + "conf.only");
		if (only != null)
			load(only);
		else {
			load(etcDirectory + fileSeparator + FILE_NAME);
			load(System.getProperty("user.home") + fileSeparator + FILE_NAME);
			URL url = Config.class.getClassLoader() != null
				? Config.class.getClassLoader().getResource(FILE_NAME) : null;
			if (url != null) {
				try (InputStream is = url.openStream()) {
					load(is);
				} catch (IOException e) {
				}
			}
			String conf = System.getProperty(PREFIX + "conf");
			if (conf != null)
				load(conf);
			String env = System.getenv("VELTERA");
			if (env != null)
				load(env + fileSeparator + FILE_NAME);
		}
		Properties sys = System.getProperties();
		for (Enumeration e = sys.propertyNames(); e.hasMoreElements(); ) {
			String k = (String) e.nextElement();
			if (k.toLowerCase().startsWith(PREFIX))
				props.setProperty(k.toLowerCase(), sys.getProperty(k));
		}
		// the version C$VERSION and Version give, as RuntimeProperties -v prints it
		props.setProperty(PREFIX + "runtime.version", RuntimeProperties.getFullVersionNumber());
	}

	/**
	 * The configuration read from one stream (path names it).
	 */
	public Config(InputStream is, String path) throws IOException {
		load(is);
	}

	private void load(String fileName) {
		File f = new File(fileName);
		if (f.isFile()) {
			try (InputStream is = new FileInputStream(f)) {
				load(is);
			} catch (IOException e) {
			}
		}
	}

	private void load(InputStream is) throws IOException {
		Properties p = new Properties();
		p.load(is);
		for (Enumeration e = p.propertyNames(); e.hasMoreElements(); ) {
			String k = (String) e.nextElement();
			props.setProperty(k.toLowerCase(), p.getProperty(k).trim());
		}
	}

	private static synchronized Config get() {
		if (current == null)
			current = new Config();
		return current;
	}

	private static String key(String name) {
		name = name.toLowerCase();
		return name.startsWith(".") ? "veltera" + name : name;
	}

	public static String getPrefix() {
		return PREFIX;
	}

	// ---- reading ----------------------------------------------------------------------------

	public static String getValue(Config config, String name, String def) {
		return config.props.getProperty(key(name), def);
	}

	public static int getIntValue(Config config, String name, int def) {
		String v = getValue(config, name, null);
		if (v != null) {
			try {
				return Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
			}
		}
		return def;
	}

	public static boolean getBooleanValue(Config config, String name, boolean def) {
		String v = getValue(config, name, null);
		return v == null ? def : isTrueValue(v);
	}

	public static String getValue(String name, String def) {
		return getValue(get(), name, def);
	}

	public static int getIntValue(String name, int def) {
		return getIntValue(get(), name, def);
	}

	public static boolean getBooleanValue(String name, boolean def) {
		return getBooleanValue(get(), name, def);
	}

	public static String getProperty(String name, String def) {
		return getValue(name, def);
	}

	public static boolean getProperty(String name, boolean def) {
		return getBooleanValue(name, def);
	}

	/**
	 * "true", "on", "yes" and non-zero numbers are true.
	 */
	public static boolean isTrueValue(String v) {
		v = v.trim().toLowerCase();
		if (v.equals("true") || v.equals("on") || v.equals("yes"))
			return true;
		try {
			return Integer.parseInt(v) != 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static String a() {
		return PREFIX;
	}

	public static String a(String name, String def) {
		return getValue(name, def);
	}

	/**
	 * The value as the given thread sees it.
	 */
	public static String a(Thread thread, String name, String def) {
		return getValue(name, def);
	}

	public static int a(String name, int def) {
		return getIntValue(name, def);
	}

	/**
	 * The first of two names that is set.
	 */
	public static String a(String name, String name2, String def) {
		return getValue(name, getValue(name2, def));
	}

	public static int a(String name, String name2, int def) {
		return getIntValue(name, getIntValue(name2, def));
	}

	public static boolean a(String name, String name2, boolean def) {
		return getBooleanValue(name, getBooleanValue(name2, def));
	}

	public static boolean b(String name, boolean def) {
		return getBooleanValue(name, def);
	}

	/**
	 * Whether the property is set.
	 */
	public static boolean d(String name) {
		return getValue(name, null) != null;
	}

	/**
	 * A copy of all properties.
	 */
	public static Properties d() {
		return (Properties) get().props.clone();
	}

	public static Properties e() {
		return d();
	}

	public static Properties getRawProperties() {
		return d();
	}

	public static boolean getBooleanProperty(String name, boolean def) {
		return getBooleanValue(name, def);
	}

	// ---- writing ----------------------------------------------------------------------------

	/**
	 * Sets a property; a null value removes it.
	 */
	public static void setProperty(String name, String value) {
		String k = key(name);
		Object old;
		if (value == null)
			old = get().props.remove(k);
		else
			old = get().props.setProperty(k, value);
		listeners.firePropertyChange(k, old, value);
	}

	public static void setValue(String name, String value) {
		setProperty(name, value);
	}

	/**
	 * Sets a property at run time; the change reaches the listeners (the GUI client's settings)
	 * either way, so the flag adds nothing here.
	 */
	public static void setValue(String name, String value, boolean runtime) {
		setProperty(name, value);
	}

	public static void unsetProperty(String name) {
		setProperty(name, null);
	}

	public static void b(String name, String value) {
		setProperty(name, value);
	}

	/**
	 * Adds the properties of a configuration file (see loadConfFile).
	 */
	public static void b(String confFile) throws IOException {
		loadConfFile(confFile, false);
	}

	/**
	 * Adds the properties of a configuration file to the current configuration; with
	 * mustExist a missing file is an error, else it is ignored.
	 */
	public static void loadConfFile(String confFile, boolean mustExist) throws IOException {
		File f = new File(confFile);
		if (!f.isFile()) {
			if (mustExist)
				throw new IOException(confFile + ": file not found");
			return;
		}
		Config c = get();
		synchronized (c) {
			try (InputStream is = new FileInputStream(f)) {
				c.load(is);
			}
		}
	}

	/**
	 * Marks the current thread as one of the runtime's; gives its former name.
	 */
	public static String tagCurrentThread() {
		return tagThreadName("veltera");
	}

	/**
	 * Prefixes the current thread's name with tag; gives its former name.
	 */
	public static String tagThreadName(String tag) {
		Thread t = Thread.currentThread();
		String old = t.getName();
		if (!old.startsWith(tag + ":"))
			t.setName(tag + ":" + old);
		return old;
	}

	public static void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public static void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	// ---- licence ----------------------------------------------------------------------------

	/**
	 * Checks that the licence covers the given edition; without a licence key it refuses.
	 */
	public static void checkEdition(int edition) {
		throw new VelteraRuntimeException(30, "edition " + edition);
	}

	/**
	 * The setting that tells whether the licence has expired; nothing but a loaded licence
	 * context knows its name, so without a licence key the compiler finds it unset (expired).
	 */
	public static String getExpiredFileSuffix() {
		return EXPIRED;
	}

	public static String getExpiredMessage() {
		return "License expired";
	}

	/**
	 * Waits up to the given seconds for a licence activation in progress; without a licence key
	 * none is in progress.
	 */
	public static void waitForActivation(int seconds) {
	}

	/**
	 * Loads the licence context; without a licence key it refuses.
	 */
	public static void loadContext(byte[] context, byte[] mask) {
		throw new VelteraRuntimeException(30, "no license key");
	}

	/**
	 * A copy of the properties named with the prefix, named without it.
	 */
	public static Properties getPrefixedProperties() {
		Properties p = new Properties();
		Properties all = d();
		for (Enumeration e = all.propertyNames(); e.hasMoreElements(); ) {
			String k = (String) e.nextElement();
			if (k.startsWith(PREFIX))
				p.setProperty(k.substring(PREFIX.length()), all.getProperty(k));
		}
		return p;
	}

	/**
	 * Whether the property may be handed to another run unit (its environment): all but the
	 * licence's own.
	 */
	public static boolean isSettable(String name) {
		String k = key(name);
		return !k.equals(key(EXPIRED)) && !k.startsWith(PREFIX + "license");
	}

	/**
	 * Adds the properties of a configuration file; with mustExist a missing file is an error.
	 */
	public static void a(File confFile, boolean mustExist) throws IOException {
		loadConfFile(confFile.getPath(), mustExist);
	}

	/**
	 * Checks that the licence lets the caller (the program starting the thin client, null when
	 * it runs on its own) use the client; without a licence key (the licence found expired) it
	 * refuses.
	 */
	public static void verifyCaller(String caller) {
		if (getBooleanValue(EXPIRED, true))
			throw new VelteraRuntimeException(30, caller != null ? caller : "thin client");
	}
}
