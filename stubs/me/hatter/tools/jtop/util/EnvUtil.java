package me.hatter.tools.jtop.util;

/**
 * Stand-in for the jtop library's settings (the library is not served here): the pause between
 * two samples (system property "sleepmillis", 1000 ms) and whether threads are sorted by
 * allocated memory instead of CPU time (system property "sortmem").
 */
public class EnvUtil {
	public static long getSleepMillis() {
		return Long.getLong("sleepmillis", 1000L);
	}

	public static boolean getSortMem() {
		return Boolean.getBoolean("sortmem");
	}
}
