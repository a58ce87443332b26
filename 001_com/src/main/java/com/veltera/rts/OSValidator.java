package com.veltera.rts;

/**
 * The operating system and data model the runtime runs on.
 */
public class OSValidator {
	private static final String OS = System.getProperty("os.name", "").toLowerCase();

	public static boolean isWindows() {
		return OS.indexOf("win") >= 0;
	}

	public static boolean isMac() {
		return OS.indexOf("mac") >= 0;
	}

	public static boolean isLinux() {
		return OS.indexOf("linux") >= 0;
	}

	public static boolean isSolaris() {
		return OS.indexOf("sunos") >= 0 || OS.indexOf("solaris") >= 0;
	}

	public static boolean is64bit() {
		String model = System.getProperty("sun.arch.data.model");
		if (model != null) {
			return "64".equals(model);
		}
		return System.getProperty("os.arch", "").indexOf("64") >= 0;
	}
}
