package com.veltera.rts;

/**
 * A file name of the runtime: a relative name is taken from the current directory of the run
 * unit (CBL_CHANGE_DIR, the directory of a turborun client), which starts as the JVM's.
 */
public class File extends java.io.File {
	private static final long serialVersionUID = 1L;

	public File(String pathname) {
		super(pathname);
	}

	public File(java.io.File parent, String child) {
		super(parent, child);
	}

	/**
	 * The current directory of the run unit, null while it is the JVM's.
	 */
	private static java.io.File currentDir() {
		return (java.io.File) VelteraSystem.get(File.class);
	}

	public static File get(String name) {
		java.io.File dir = currentDir();
		if (dir == null || new java.io.File(name).isAbsolute()) {
			return new File(name);
		}
		return new File(dir, name);
	}

	/**
	 * Makes the directory the current one of the run unit.
	 * @return false when it is not a directory
	 */
	public static boolean chdir(String name) {
		File dir = get(name);
		if (!dir.isDirectory()) {
			return false;
		}
		VelteraSystem.set(File.class, dir.getAbsoluteFile());
		return true;
	}
}
