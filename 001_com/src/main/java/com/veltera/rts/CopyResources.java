/*
 * Serves named byte resources that belong to a class. Each class's own .class file is read once
 * through SMAPReader, and the resulting name-to-bytes map is cached in the per-context instance
 * from get(). getResource builds that map on the first request for a class, then wraps the
 * matching bytes in a new stream, or returns null when the name is absent.
 */
package com.veltera.rts;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class CopyResources {

	private Map<Class, Map<String, byte[]>> resources = new HashMap<>();
	
	/**
	 * Lazily creates and caches one CopyResources per VelteraSystem context.
	 */
	private static CopyResources get() {
		CopyResources copies = (CopyResources) VelteraSystem.get(CopyResources.class);
		if (copies == null) {
			VelteraSystem.set(CopyResources.class, copies = new CopyResources());
		}
		return copies;
	}
	
	public static InputStream getResource(Class cls, String name) {
		CopyResources copies = get();
		Map map = copies.resources.get(cls);
		if (map == null) {
			String className = cls.getName();
			// Strips the package prefix, so com.x.Prog becomes Prog, because getResourceAsStream
			// resolves a bare name against the class's own package.
			int sep = className.lastIndexOf('.');
			if (sep >= 0) {
				className = className.substring(sep + 1);
			}
			InputStream is = cls.getResourceAsStream(className + ".class");
			if (is != null) {
				try {
					map = new SMAPReader(is).getCopyResources();
				} catch (Exception e) {
				}
			}
			// When the .class file is missing or the read fails, an empty map is cached, so the
			// class is not read again and every name returns null.
			if (map == null) {
				map = new HashMap();
			}
			copies.resources.put(cls, map);
		}
		byte[] b = (byte[]) map.get(name);
		if (b != null) {
			return new ByteArrayInputStream(b);
		}
		return null;
	}
}
