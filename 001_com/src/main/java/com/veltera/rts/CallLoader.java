package com.veltera.rts;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the programs from the code prefix (veltera.code_prefix): directories and jars separated
 * by the path separator, searched before the classpath.
 */
public class CallLoader extends URLClassLoader {
	private static final Map<String, CallLoader> loaders = new HashMap<String, CallLoader>();

	private CallLoader(URL[] urls) {
		super(urls, CallLoader.class.getClassLoader());
	}

	public static synchronized CallLoader getInstance(String codePrefix) {
		CallLoader cl = loaders.get(codePrefix);
		if (cl == null) {
			ArrayList<URL> urls = new ArrayList<URL>();
			for (String p : codePrefix.split(File.pathSeparator)) {
				if (p.trim().length() > 0) {
					try {
						urls.add(new File(p.trim()).toURI().toURL());
					} catch (MalformedURLException e) {
					}
				}
			}
			loaders.put(codePrefix, cl = new CallLoader(urls.toArray(new URL[urls.size()])));
		}
		return cl;
	}

	/**
	 * The classes of the code prefix come from it first, not from the parent.
	 */
	protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		Class<?> c = findLoadedClass(name);
		if (c == null) {
			try {
				c = findClass(name);
			} catch (ClassNotFoundException e) {
				return super.loadClass(name, resolve);
			}
		}
		if (resolve)
			resolveClass(c);
		return c;
	}

	/**
	 * Drops the named programs of the thread (all of them and the loaded code prefix classes
	 * when names is null) so their next CALL loads them again; gives how many were dropped.
	 */
	public static int unloadClass(String[] names) {
		CallManager calls = Factory.getCalls();
		int n = 0;
		if (names == null) {
			n = calls.size();
			calls.clear();
			synchronized (CallLoader.class) {
				loaders.clear();
			}
		} else {
			for (String name : names) {
				if (calls.remove(name) != null)
					n++;
			}
		}
		return n;
	}
}
