/*
 * Turns a Java Throwable into a report about the runtime's program classes. The constructor walks
 * the exception's stack frames and loads each frame's class once, caching it by name. It reads an
 * SMAP from the class bytes when one is present. It keeps the frames of VelteraCall or
 * VelteraModule classes, and of classes that failed to load, as VelteraStackTraceElement entries,
 * along with the plain Java frames seen before the first such frame. getName, toString and
 * printStackTrace then read only those arrays and the built message; an IDumpCreator, if given,
 * receives the frames and later supplies extra text.
 */
package com.veltera.rts;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class LayoutExceptionCobol {
	/**
	 * Line separator appended after each line that printStackTrace builds; it falls back to "\n"
	 * when the property is unset.
	 */
	public static final String eol = System.getProperty("line.separator", "\n");

	private Throwable exc;
	/**
	 * Program frames in stack order, innermost first; this stays null when the frame walk is
	 * skipped or fails, and then toString and printStackTrace fall back to the plain Throwable
	 * output.
	 */
	private VelteraStackTraceElement[] stackTrace;
	/**
	 * Java frames found above the first program frame, printed under "(Top of stack)".
	 */
	private StackTraceElement[] javaTopTrace;
	private String msg;
	private final IDumpCreator dumpCreator;
	/**
	 * Class name of the first program frame, found only in the second constructor branch; getName
	 * uses it when stackTrace has no entries.
	 */
	private String javaName;
	/**
	 * Set once any frame's class has a readable SMAP.
	 */
	private boolean SMAPInfo;

	/**
	 * Cache entry per frame class name, so each class is loaded and its SMAP parsed only once per
	 * exception; clazz is Unloaded.class when loading failed.
	 */
	private static class ClassAndSmap {
		Class clazz;
		SMAPReader smap;
	}

	/**
	 * Any text that Double.parseDouble accepts counts, e.g. "42" or "1.5"; a null argument throws
	 * inside the try and yields false.
	 */
	static boolean isNumber(String str) {
		try {
			Double.parseDouble(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public LayoutExceptionCobol(Throwable exc) {
		this(exc, null);
	}

	public LayoutExceptionCobol(Throwable exc, IDumpCreator dumpCreator) {
		this.dumpCreator = dumpCreator;
		this.exc = exc;
		msg = exc.getLocalizedMessage();
		// An empty, null or purely numeric message is replaced, e.g. a NullPointerException with
		// no message becomes "java.lang.NullPointerException caught! (null)".
		if (msg == null || msg.length() == 0 || isNumber(msg))
			msg = exc.getClass().getName() + " caught! (" + msg + ")";
		// The full frame walk runs only when Config.b(".exception.java", false) returns false;
		// otherwise the second branch may record only javaName.
		if (!Config.b(".exception.java", false)) {
			Map map = new HashMap();
			try {
				StackTraceElement[] trace = exc.getStackTrace();
				Vector v = new Vector(), vj = new Vector();
				// Turns true at the first program or unloaded frame; after that plain Java frames
				// are no longer collected, so vj holds only the frames above it.
				boolean cobolMode = false;
				CallLoader loader = Factory.getLoader();
				ClassAndSmap cs;
				for (int i = 0; i < trace.length; i++) {
					String className = trace[i].getClassName();
					if ((cs = (ClassAndSmap) map.get(className)) == null) {
						cs = new ClassAndSmap();
						try {
							if (loader != null) {
								// The value from Config.a(".tracelevel", 0) is written back in the
								// finally block, so it is restored whether loadClass succeeds,
								// falls back to Class.forName or throws.
								int t = Config.a(".tracelevel", 0);
								try {
									Config.b(".tracelevel", "0");
									cs.clazz = loader.loadClass(className);
								} catch (ClassNotFoundException e) {
									// Classes the runtime loader does not know are tried with the
									// default class loader.
									cs.clazz = Class.forName(className);
								} finally {
									Config.b(".tracelevel", Integer.toString(t));
								}
							} else
								cs.clazz = Factory.classForName(className);
						} catch (ClassNotFoundException cnfe) {
							// A class that cannot be found or defined still gets a cache entry
							// marked Unloaded, so later frames of the same class skip the load.
							cs.clazz = Unloaded.class;
						} catch (NoClassDefFoundError nce) {
							cs.clazz = Unloaded.class;
						}
						InputStream is = null;
						// Under a coverage loader the SMAP is read from getOriginalBytes; a null
						// result leaves the class without an SMAP.
						if (cs.clazz.getClassLoader() instanceof ICoverageClassLoader) {
							byte[] buf = ((ICoverageClassLoader) cs.clazz.getClassLoader())
									.getOriginalBytes(cs.clazz.getName());
							if (buf != null) {
								is = new ByteArrayInputStream(buf);
							}
						} else {
							// Builds the simple resource name: e.g. "com.x.PROG$1" becomes
							// "PROG$1", then "PROG" for a VelteraModule, and finally "PROG.class".
							String className2 = cs.clazz.getName();
							int p = className2.lastIndexOf('.');
							if (p >= 0)
								className2 = className2.substring(p + 1, className2.length());
							if (VelteraModule.class.isAssignableFrom(cs.clazz)) {
								// drop the part after '$'
								p = className2.indexOf('$');
								if (p > 0)
									className2 = className2.substring(0, p);
							}
							className2 += ".class";
							is = cs.clazz.getResourceAsStream(className2);
						}
						if (is != null) {
							try {
								// A failed read leaves smap null, so the later branches handle the
								// frame.
								cs.smap = new SMAPReader(is);
							} catch (IOException ioe) {
							}
						}
						map.put(className, cs);
					}
					// The frame's Java line number is mapped to the program source file and line
					// when the SMAP parsed correctly.
					if (cs.smap != null && cs.smap.isOk()) {
						SMAPReader.CobolInfo cinfo = cs.smap.getLineInfo(trace[i].getLineNumber());
						SMAPInfo = true;
						cobolMode = true;
						if (VelteraCall.class.isAssignableFrom(cs.clazz)
								|| VelteraModule.class.isAssignableFrom(cs.clazz)) {
							String methodName = trace[i].getMethodName();
							// Only methods whose name starts with '_' or an upper-case letter
							// count as program frames; other methods of the same classes are
							// dropped.
							char ch = methodName.charAt(0);
							if (ch == '_' || Character.isUpperCase(ch))
								v.addElement(new VelteraStackTraceElement(trace[i].getClassName(),
										trace[i].getMethodName(), cinfo.fileName, cinfo.line, cs.clazz));
						}
					} else if (Unloaded.class == cs.clazz) {
						cobolMode = true;
						String methodName = trace[i].getMethodName();
						// Unloaded frames are kept with no file or line and carry the class name
						// as an extra argument.
						v.addElement(new VelteraStackTraceElement(trace[i].getClassName(), methodName, null, 0,
								cs.clazz, className));
					} else if (VelteraCall.class.isAssignableFrom(cs.clazz)
							|| VelteraModule.class.isAssignableFrom(cs.clazz)) {
						cobolMode = true;
						String methodName = trace[i].getMethodName();
						char ch = methodName.charAt(0);
						if (ch == '_' || Character.isUpperCase(ch))
							v.addElement(new VelteraStackTraceElement(trace[i].getClassName(), methodName, null, 0,
									cs.clazz));
					} else {
						// Plain Java frames are collected only while cobolMode is false.
						if (!cobolMode)
							vj.addElement(trace[i]);
					}
				}

				stackTrace = new VelteraStackTraceElement[v.size()];
				for (int i = 0; i < stackTrace.length; i++)
					stackTrace[i] = (VelteraStackTraceElement) v.elementAt(i);
				javaTopTrace = new StackTraceElement[vj.size()];
				for (int i = 0; i < javaTopTrace.length; i++)
					javaTopTrace[i] = (StackTraceElement) vj.elementAt(i);
				// The dump creator receives the finished frame array before any printing.
				if (dumpCreator != null)
					dumpCreator.dump(stackTrace);
			} catch (Throwable tex) {
				// Any failure in the walk is printed and swallowed, so building the report never
				// throws; arrays not yet assigned stay null.
				System.out.println(tex);
			}
		} else if (Config.a(".exception.message", 0) == 3
				|| Config.a(".exception_message", ".display_message", 0) == 3) {
			// Lighter path when the message setting returns 3: only the first program frame's
			// class name is stored, no SMAP is read and stackTrace stays null.
			Map map = new HashMap();
			try {
				StackTraceElement[] trace = exc.getStackTrace();
				Class cl;
				CallLoader loader = Factory.getLoader();
				for (int i = 0; i < trace.length; i++) {
					String className = trace[i].getClassName();
					if ((cl = (Class) map.get(className)) == null) {
						try {
							if (loader != null) {
								int t = Config.a(".tracelevel", 0);
								try {
									Config.b(".tracelevel", "0");
									cl = loader.loadClass(className);
								} catch (ClassNotFoundException e) {
									cl = Class.forName(className);
								} finally {
									Config.b(".tracelevel", Integer.toString(t));
								}
							} else
								cl = Factory.classForName(className);
						} catch (ClassNotFoundException cnfe) {
							cl = Unloaded.class;
						} catch (NoClassDefFoundError nce) {
							cl = Unloaded.class;
						}
						map.put(className, cl);
					}
					if (VelteraCall.class.isAssignableFrom(cl) || VelteraModule.class.isAssignableFrom(cl)) {
						String methodName = trace[i].getMethodName();
						char ch = methodName.charAt(0);
						if (ch == '_' || Character.isUpperCase(ch)) {
							javaName = cl.getName();
							// Stops at the first match, since only the innermost program class is
							// needed.
							break;
						}
					}
				}
			} catch (Throwable tex) {
				System.out.println(tex);
			}
		}
	}

	/**
	 * Falls back from the innermost program frame's name to javaName, then to "ads-dump".
	 */
	public String getName() {
		if (stackTrace != null && stackTrace.length > 0)
			return stackTrace[0].name;
		else if (javaName != null)
			return javaName;
		return "ads-dump";
	}

	public String getLocalizedMessage() {
		return msg;
	}

	/**
	 * Gives the message followed by "  in " and the innermost program frame; without a frame walk
	 * it returns the Throwable's own toString.
	 */
	public String toString(PrintWriter pw) {
		if (stackTrace == null)
			return exc.toString();
		StringBuffer sb = new StringBuffer();
		sb.append(msg);
		if (stackTrace.length > 0) {
			sb.append("  in ");
			sb.append(stackTrace[0].toString());
		}
		return sb.toString();
	}

	/**
	 * Without frames, prints the Java trace to pw or standard error. Otherwise it builds the
	 * message, the innermost frame after "  in ", the outer frames indented five spaces, the Java
	 * top frames in parentheses and any dump info, then prints it all in one write.
	 */
	public void printStackTrace(PrintWriter pw) {
		if (stackTrace == null)
			if (pw != null)
				exc.printStackTrace(pw);
			else
				exc.printStackTrace();
		else {
			StringBuffer sb = new StringBuffer();
			sb.append(msg);
			sb.append(eol);
			if (stackTrace.length > 0) {
				sb.append("  in ");
				sb.append(stackTrace[0].toString());
				sb.append(eol);
				for (int i = 1; i < stackTrace.length; i++) {
					sb.append("     ");
					sb.append(stackTrace[i].toString());
					sb.append(eol);
				}
			}

			if (javaTopTrace != null && javaTopTrace.length > 0) {
				sb.append("(Top of stack)");
				sb.append(eol);
				for (int i = 0; i < javaTopTrace.length; i++) {
					sb.append("   (");
					sb.append(javaTopTrace[i].toString());
					sb.append(")");
					sb.append(eol);
				}
			}
			String dumpInfo;
			if (dumpCreator != null && (dumpInfo = dumpCreator.getDumpInfo()) != null)
				sb.append(dumpInfo);
			if (pw != null)
				pw.print(sb.toString());
			else
				System.err.print(sb.toString());
		}
	}

	/**
	 * True when at least one frame was mapped through an SMAP.
	 */
	public boolean hasSMAPInfo() {
		return SMAPInfo;
	}
}
