/*
 * Turns a Java Throwable into a COBOL-level report. The constructor walks the exception's stack
 * frames and loads each frame's class once, caching it in classes. It reads the class's SMAP data
 * to map Java lines to COBOL source lines. Frames of program and module classes become
 * MyStackTraceElement entries, and plain Java frames are kept only while they lie above the first
 * COBOL frame. toString and printStackTrace format these entries. When the .exception.dump
 * property is set, dump adds program, environment and variable details of the innermost program.
 * If translation is off or fails early, stackTrace stays null and output falls back to the wrapped
 * exception.
 */
package com.veltera.rts_n;

import com.veltera.rts.CallLoader;
import com.veltera.rts.Config;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraClass;
import com.veltera.rts.VelteraModule;
import com.veltera.rts.SMAPReader;
import com.veltera.rts.Unloaded;
import com.veltera.rts.Version;
import com.veltera.types_n.CobolVar;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LayoutExceptionCobol 
{

	public static final String eol = System.getProperty("line.separator", "\n");	

	/** A stack frame expressed in COBOL terms (program or class method, paragraph, source line). */
	private static class MyStackTraceElement {
		public final String declaringClass;
		public final String methodName;
		public final String fileName;
		public final int lineNumber;
		public final Class  clazz;
		/**
		 * Returned by getName. It is the loaded class's name, except for unloaded classes, where
		 * it is the raw frame class name.
		 */
		public final String name;

		MyStackTraceElement(String declaringClass,
				String methodName,
				String fileName,
				int lineNumber,
				Class clazz) {
			this (declaringClass, methodName, fileName, lineNumber, clazz, clazz.getName());
		}

		MyStackTraceElement(String declaringClass,
				String methodName,
				String fileName,
				int lineNumber,
				Class clazz,
				String name) {
			this.declaringClass = declaringClass;
			this.methodName = methodName;
			this.fileName = fileName;
			this.lineNumber = lineNumber;
			this.clazz = clazz;
			this.name= name;
		}


		public String toString() {
			// For classes, a name like "Class$x$method$n" is shown as the class and the method
			// between the second and third '$'.
			StringBuffer result = new StringBuffer();
			if (VelteraCall.class.isAssignableFrom(clazz)) {
				result.append("program ");
				result.append(declaringClass);
			}
			else {
				result.append("class ");

				// Example: "Acct$x$post$2" gives endClass 4, startMth 6 and endMth 11, and prints
				// as "class Acct, method post". A name with fewer than two '$' is printed whole.
				int endClass = declaringClass.indexOf('$');
				int startMth = declaringClass.indexOf('$', endClass+1);
				int endMth   = declaringClass.indexOf('$', startMth+1);

				if (endClass > 0 && startMth > endClass) {
					result.append(declaringClass.substring(0, endClass));
					result.append(", method ");
					if (endMth > startMth) {
						result.append(declaringClass.substring(startMth+1, endMth));
					}
					else {
						result.append(declaringClass.substring(startMth+1));
					}
				}
				else {
					result.append(declaringClass);
				}
			}
			// The prefix "_entry_Point$" is 13 characters long, so "_entry_Point$START" prints as
			// ", entry START".
			if (methodName.startsWith("_entry_Point$")) {
				result.append(", entry ");
				result.append(methodName.substring(13));
			}
			else {
				result.append(", paragraph ");
				result.append(methodName);
			}
			if (lineNumber > 0) {
				result.append(" (");
				result.append(fileName);
				result.append(":");
				result.append(lineNumber);
				result.append(")");
			}
			return result.toString();

		}

	}

	Throwable exc;
	private MyStackTraceElement[] stackTrace;
	private StackTraceElement[] javaTopTrace;
	private String msg;

	private static class ClassAndSmap {
		Class clazz;
		SMAPReader smap;
	}

	/**
	 * Cache of ClassAndSmap keyed by frame class name, so each class is loaded and its SMAP read
	 * once per instance.
	 */
	private Hashtable classes = new Hashtable();

	/**
	 * Any string that Double.parseDouble accepts counts, for example "42".
	 */
	static boolean isNumber(String msg) {
		try {
			Double.parseDouble(msg);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	public LayoutExceptionCobol(Throwable exc) 
	{
		this.exc = exc;

		// A missing, empty or purely numeric message is replaced by one naming the exception class
		msg = exc.getLocalizedMessage();
		// Example: a message "42" becomes the exception class name followed by " caught! (42)",
		// and a null message ends in "(null)".
		if (msg == null || msg.length() == 0 || isNumber(msg)) {
			msg = exc.getClass().getName() + " caught! (" + msg + ")";
		}
		
		// When the .exception.java property is true, no translation happens and stackTrace stays
		// null, so toString and printStackTrace fall back to the wrapped exception.
		if (!Config.getProperty(".exception.java", false)) {
			try {
				StackTraceElement[] st = exc.getStackTrace();
				Vector cobSt = new Vector();
				Vector javaSt = new Vector();
				boolean foundCobol = false;
				int i, j;
				CallLoader ld = Factory.getLoader();
				for (i = 0; i < st.length; i++) 
				{
					String s = st[i].getClassName();
					ClassAndSmap cas;
					if ( (cas = (ClassAndSmap)classes.get(s)) == null) 
					{

						cas = new ClassAndSmap();
						try {
							// The runtime loader is tried first, with Class.forName as the
							// fallback. A class that neither can find is recorded as Unloaded
							// instead of failing.
							if (ld != null) {
								try {
									Config.setProperty(".tracelevel", "0");
									cas.clazz = ld.loadClass(s);
								}
								catch (ClassNotFoundException cnf) {
									cas.clazz = Class.forName(s);
								}
							} else
								cas.clazz = Class.forName(s);
						}
						catch (ClassNotFoundException cnfe) {
							cas.clazz = Unloaded.class;
						}
						catch (NoClassDefFoundError defErr) {
							cas.clazz = Unloaded.class;
						}
						String res = cas.clazz.getName();
						// getResourceAsStream resolves a plain name against the class's package,
						// so only the simple name is kept. Module classes also lose the text from
						// their first '$', so StreamDreaner$1RunModule reads StreamDreaner.class.
						if ((j = res.lastIndexOf('.')) >= 0)
							res = res.substring(j + 1, res.length());
						if (VelteraModule.class.isAssignableFrom(cas.clazz)) {
							j = res.indexOf('$');
							if (j > 0)
								res = res.substring(0, j);
						}
						res = res + ".class";

						{
							cas.smap = new SMAPReader(cas.clazz.getResourceAsStream(res));
							classes.put(s, cas);
						}
					}
					// Branches are tried in order. SMAP data maps the Java line to a COBOL file
					// and line; otherwise an unloaded class still yields a frame; otherwise a
					// program or module class yields a frame with no location; any other frame is
					// Java.
					if (cas.smap.isOk()) {
						SMAPReader.CobolInfo ci = cas.smap.getLineInfo(st[i].getLineNumber());
						foundCobol = true;
						if (VelteraCall.class.isAssignableFrom(cas.clazz) || VelteraModule.class.isAssignableFrom(cas.clazz)) {
							String mthd = st[i].getMethodName();
							char mthd1chr = mthd.charAt(0);
							// only paragraph and entry methods are COBOL frames
							if (mthd1chr == '_' || Character.isUpperCase(mthd1chr))
								cobSt.addElement(new MyStackTraceElement(st[i].getClassName(), st[i].getMethodName(), ci.fileName, ci.line, cas.clazz));
						}
					} 
					else if (Unloaded.class == cas.clazz) {
						foundCobol = true;
						String mthd = st[i].getMethodName();
						// The frame class name is passed as name, since clazz here is only
						// Unloaded.class.
						cobSt.addElement(new MyStackTraceElement(st[i].getClassName(), mthd, null, 0, cas.clazz, s));
					}
					else if (VelteraCall.class.isAssignableFrom(cas.clazz) || VelteraModule.class.isAssignableFrom(cas.clazz)) 
					{
						foundCobol = true;
						String mthd = st[i].getMethodName();
						char mthd1chr = mthd.charAt(0);
						if (mthd1chr == '_' || Character.isUpperCase(mthd1chr))
							cobSt.addElement(new MyStackTraceElement(st[i].getClassName(), mthd, null, 0, cas.clazz));
					} 
					else {
						// Java frames are kept only above the first COBOL frame
						if (!foundCobol) 
							javaSt.addElement(st[i]);
					}
				}

				// getStackTrace lists frames innermost first, so index 0 is the COBOL frame where
				// the exception arose.
				stackTrace = new MyStackTraceElement[cobSt.size()]; 
				for (i=0;i<stackTrace.length;i++)
					stackTrace[i] = (MyStackTraceElement)cobSt.elementAt(i);

				javaTopTrace = new StackTraceElement[javaSt.size()];
				for (i = 0; i < javaTopTrace.length; i++) {
					javaTopTrace[i] = (StackTraceElement)javaSt.elementAt(i);
				}
				
				// Runs last, because dump reads stackTrace[0].
				if (Config.getProperty(".exception.dump", false))
					dump();
			}
			catch (Throwable t) {
				// Any failure is printed to standard output. If it happens before stackTrace is
				// assigned, the fallbacks to exc apply.
				System.out.println(t);
			}
		}
	}

	/**
	 * Returns the innermost COBOL frame's name, or the fixed "ads-dump" when there is no frame.
	 */
	public String getName() {
		if (stackTrace!=null && stackTrace.length > 0)
			return stackTrace[0].name;
		else
			return "ads-dump";
	}

	public String getLocalizedMessage() {
		return msg;
	}

	/**
	 * Returns the message followed by the innermost COBOL frame, when there is one.
	 */
	public String toString(PrintWriter pw) {
		if (stackTrace == null)
			return exc.toString();
		else {
			StringBuffer result = new StringBuffer();
			result.append(msg);
			if (stackTrace.length > 0) {
				result.append("  in ");
				result.append(stackTrace[0].toString());
			}
			return result.toString();
		}
	}

	/**
	 * Writes the message, then the innermost frame after "  in ", then further frames indented by
	 * five spaces. Java frames above the first COBOL frame follow under "(Top of stack)", then the
	 * dump text if one was made.
	 */
	public void printStackTrace(PrintWriter pw) {
		if (stackTrace == null)
			exc.printStackTrace(pw);
		else {
			StringBuffer result = new StringBuffer();
			result.append(msg);
			result.append(eol);
			if (stackTrace.length > 0) {
				result.append("  in ");
				result.append(stackTrace[0].toString());
				result.append(eol);
				for (int i = 1; i < stackTrace.length; i++) {
					result.append("     ");
					result.append(stackTrace[i].toString());
					result.append(eol);
				}
			}
			if (javaTopTrace != null && javaTopTrace.length > 0) {
				result.append("(Top of stack)");
				result.append(eol);
				for (int i = 0; i < javaTopTrace.length; i++) {
					result.append("   (");
					result.append(javaTopTrace[i].toString());
					result.append(")");
					result.append(eol);
				}
			}
			if (dumpInfo != null)
				result.append(dumpInfo);
			pw.print(result.toString());
		}
	}


	/**
	 * Filled only by dump, which runs when the .exception.dump property is set.
	 */
	private StringBuffer dumpInfo;

	private void dump() {
		// Works on a copy of the runtime's call table, so later changes to that table do not
		// affect the listing.
		Hashtable calls = new Hashtable(Factory.getCalls());
		String eol = System.getProperty("line.separator", "\n");
		dumpInfo = new StringBuffer();
		dumpInfo.append("=== Dump created: ");
		dumpInfo.append(new Date());
		dumpInfo.append(eol);


		if (stackTrace!=null && stackTrace.length > 0) {
			Class classToDump = stackTrace[0].clazz;
			// The live instance of the innermost program, looked up by its Java class name; the
			// version and memory sections need it.
			Object objectToDump = calls.get(stackTrace[0].declaringClass);
			dumpInfo.append("=== Program: ");
			dumpInfo.append(classToDump.getName());
			if (objectToDump instanceof VelteraClass) {				
				dumpInfo.append(", compiled: ");
				dumpInfo.append(((VelteraClass)objectToDump).velteraVersion());
				dumpInfo.append(", requires: ");
				dumpInfo.append(((VelteraClass)objectToDump).velteraRequired());				
			}
			dumpInfo.append(eol);
			dumpInfo.append("=== Command line arguments: ");
			String [] gArgs = Factory.get().gArgs; 
			if (gArgs!=null){
				for (int i=0;i<gArgs.length;i++){
					dumpInfo.append(gArgs[i]);
					dumpInfo.append(' ');
				}
			}
			dumpInfo.append(eol);
			dumpInfo.append("=== velteRa Version: ");
			dumpInfo.append(Version.getVersion());
			dumpInfo.append(eol);
			dumpInfo.append("=== Java version: ");
			dumpInfo.append(System.getProperty("java.version"));
			dumpInfo.append(" ");
			dumpInfo.append(System.getProperty("java.vendor"));

			dumpInfo.append(eol);
			dumpInfo.append("=== Current loaded programs ===");
			dumpInfo.append(eol);
			Enumeration en = calls.keys();

			while (en.hasMoreElements()) {
				dumpInfo.append(" ");
				dumpInfo.append(en.nextElement()); 
				dumpInfo.append(eol);
			}

			dumpInfo.append("=== Memory dump ===");
			dumpInfo.append(eol);
			if (objectToDump!=null) {
				Field [] f = classToDump.getDeclaredFields();
				for (int i=0;i<f.length;i++) {
					if (CobolVar.class.isAssignableFrom(f[i].getType())) {
						try {
							f[i].setAccessible(true);
							CobolVar obj = (CobolVar)f[i].get(objectToDump);
							// Skips final items and items that have a parent, so only top-level
							// variables are written.
							if (!obj.isFinal() && obj.getParent()==null) {
								try {                          
									obj.dump(dumpInfo, eol);
								} catch (Throwable t) {System.out.println(""+f[i].getName() + "," + t);}
							}
						}catch (IllegalAccessException iae) {
							// A field that reflection cannot read is listed by name with a note in
							// its place.
							dumpInfo.append(f[i].getName());
							dumpInfo.append("(informations unavailable)");
							dumpInfo.append(eol);
						}               				
					}
				}        		
			}         		
		} else {
			dumpInfo.append("!!! NO INFORMATION AVAILABLE !");
			dumpInfo.append(eol);
		}	               	

	}	

}
