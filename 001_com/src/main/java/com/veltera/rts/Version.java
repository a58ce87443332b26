/*
 * Reports and checks version numbers: main prints configured version strings plus the debugger
 * serial UID, then reports the VelteraClass version and requirement of each class named as an
 * argument. checkVersion rejects objects whose version or required build does not fit this
 * runtime's build number.
 */
package com.veltera.rts;

public class Version implements RuntimeErrorsNumbers {
	
	public final static int major = RuntimeProperties.getVersionNumber();
	public final static int minor = RuntimeProperties.getReleaseNumber();
	public final static int spack = RuntimeProperties.getSpNumber();
	final static int build = RuntimeProperties.getBuildMainNumber();
	//C/S version
	public final static String csVersion = "101";
  
	/**
	 * Prints the runtime, index file, C/S, F/S and UID versions. Each extra argument is loaded as
	 * a class, instantiated and reported as an VelteraClass when it is one.
	 */
	public static void main (String[] args) {
		System.out.println(Config.getValue(".runtime.version",
				"version unknown"));
		System.out.println("DB " + Config.getValue(
				".file.index.version", "version unknown"));
		System.out.println("C/S Version " + Config.getValue(
				".runtime.cs.version", "c/s version unknown")
				+ ", F/S Version " + Config.getValue(
						".runtime.fs.version", "f/s version unknown")
				+ ", UID Version " + getUIDVersion());
		
		if (args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				try {
					if (args[i].endsWith(".class")) {
						// Strips the six-character ".class" suffix, so Foo.class becomes the class
						// name Foo.
						args[i] = args[i].substring(0, args[i].length() - 6);
					}
					// Failures from the three caught exceptions are printed, and the loop moves on
					// to the next argument.
					Object o = Class.forName(args[i]).newInstance();
					if (o instanceof VelteraClass) {
						VelteraClass ic = (VelteraClass) o;
						System.out.println(args[i] + " version#" +
								ic.velteraVersion() + " require#" +
								ic.velteraRequired());
  				} else {
  					System.out.println(args[i] + " not Veltera object");
  				}
				} catch (ClassNotFoundException e) {
					System.out.println(e);
				} catch (InstantiationException e) {
					System.out.println(e);
				} catch (IllegalAccessException e) {
					System.out.println(e);
				}
			}
			// Exits only when arguments were given; with none, main returns after the three
			// version lines.
			System.exit(0);
		}
	}
	
	/**
	 * Obtain the complete version string.
	 */
	public static String getVersion() {
		return RuntimeProperties.getFullVersionNumber();
	} // getVersion ()
	
  public static String getCsVersion() {
    return csVersion;
  } // getCsVersion ()
  
  public static long getUIDVersion() {
		try {
			// Read by reflection; any exception, such as a missing class or field, yields 0.
			return Class.forName("com.veltera.debugger.DebuggerConstants").
					getField("DEBUGGER_SERIAL_VERSION_UID").getLong(null);
		} catch (Exception e) {
			return 0;
		}
	}
  
  public static void checkVersion (VelteraClass o) {
		// For example, an object requiring build 300 against build 290 throws error 13, as does
		// any object reporting a version below 261.
		if (o.velteraVersion() < 261 || o.velteraRequired() > build)
			throw new VelteraRuntimeException(13,
					"rts=" + RuntimeProperties.getFullVersionNumber() + 
					",obj=" + o.velteraVersion());
	}
  
} // Version
