/*
 * Rewrites class bytes with Javassist so that instrumented methods report to the Profiler chosen
 * by profilerId. The JVM-facing transform filters class names with the include and exclude
 * patterns, parses the bytes into the shared ClassPool, and decides whether to instrument by check
 * or by the recorded flag of a declaring class. Instrumenting adds a profiler field, Paragraph
 * fields with enterPar/exitPar around chosen methods, and Program counters for constructors and
 * call methods. Both public entry points are synchronized because they share the pool and
 * transformedClassNames.
 */
package com.veltera.profiler;

import java.io.ByteArrayInputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtField;
import javassist.CtMethod;
import javassist.NotFoundException;

public class Transformer implements ClassFileTransformer {

	/**
	 * Methods with this prefix are profiled whatever their case or module status, and are shown as
	 * "(ENTRY) NAME".
	 */
	private static final String EP_PREFIX = "_entry_Point$";
	
	/**
	 * Exact package names, so their subpackages are not covered by this set.
	 */
	private static final Set<String> invalidPackageNames;

	/**
	 * The constants below are Javassist source fragments; each len value lets a StringBuilder be
	 * cut back to its fixed prefix with setLength before a new suffix is appended.
	 */
	private static final String prClass = Profiler.class.getName();
	private static final String prMtd = prClass+".getProfiler(";
	
	private static final String prInst = "$profiler$";
	
	private static final String pgmInst = "$program$";
	private static final int lenPgmArg = pgmInst.length();

	private static final String iArg = "$paragraph$";
	private static final int lenIArg = iArg.length();

	private static final String iCnr = prInst+".getParagraph(\"";
	private static final int lenICnr = iCnr.length();
	
	private static final String iMtd = prInst+".enterPar(";
	private static final int lenIMtd = iMtd.length();
	
	private static final String oMtd = prInst+".exitPar();";
	
	/**
	 * Built per instance because it embeds the profiler id; for example, id 3 gives
	 * "...Profiler.getProfiler(3).getProgram(\"".
	 */
	private final String ciMtd;
	private final int lenCIMtd;
	
	private final ClassPool classPool;
	private final CtClass profClass;
	private final CtClass paragClass;
	private final CtClass pgmClass;
	private final Pattern[] inclRegExp;
	private final Pattern[] exclRegExp;
	private final int profilerId;
	/**
	 * Maps each instrumented class name to the debug flag it used, so that nested classes loaded
	 * later can inherit it.
	 */
	private Map<String,Boolean> transformedClassNames = new HashMap<String,Boolean>();
	
	static {
		Set<String> s = new HashSet<String>();
		s.add("com.veltera.lib");
		s.add("com.veltera.lib_n");
		s.add("com.veltera.so");
		s.add("com.veltera.son");
		invalidPackageNames = Collections.unmodifiableSet(s);
	}
	
	/**
	 * Returns true when no character is lowercase, so digits, '_' and '$' pass, and "" also
	 * returns true.
	 */
	private static final boolean isUpperCase(String s){
		int i;
		int len = s.length();
		for (i=0;i<len;i++){
			char ch = s.charAt(i);
			if (Character.isLowerCase(ch)){
				return false;
			}
		}
		return true;
	}

	public Transformer(int profilerId, String incl, String excl) throws Exception {
		this.profilerId = profilerId;
		this.ciMtd = prMtd+profilerId+").getProgram(\"";
		this.lenCIMtd = ciMtd.length();
		
		// The profiler's own classes must be found in the default pool; otherwise a
		// NotFoundException aborts construction.
		classPool = ClassPool.getDefault();
		profClass = classPool.get(Profiler.class.getName());
		paragClass = classPool.get(Paragraph.class.getName());
		pgmClass = classPool.get(Program.class.getName());
		
		String[] s;
		// Takes comma-separated regular expressions; a null or empty string leaves the array null,
		// which means no filter.
		if (incl != null && incl.length() > 0){
			s = incl.split(",");
			inclRegExp = new Pattern[s.length];
			for (int i = 0; i < inclRegExp.length; i++) {
				inclRegExp[i] = Pattern.compile(s[i]);
			}
		} else {
			inclRegExp = null;
		}
		
		if (excl != null && excl.length() > 0){
			s = excl.split(",");
			exclRegExp = new Pattern[s.length];
			for(int i = 0; i < exclRegExp.length; i++) {
				exclRegExp[i] = Pattern.compile(s[i]);
			}
		} else {
			exclRegExp = null;
		}
	}

	/**
	 * With no includes, every name passes; otherwise one include must match the whole name, and
	 * any matching exclude then rejects it. For example, with incl "com/app/.*" and excl ".*Test",
	 * "com/app/FooTest" is rejected.
	 */
	public boolean matches(String s){
		boolean Return = true;
		if (inclRegExp != null && inclRegExp.length > 0) {
			Return = false;
			for (int i = 0; i < inclRegExp.length; i++)
				if (inclRegExp[i].matcher(s).matches()) {
					Return = true;
					break;
				}
		}
		if (Return){
			if (exclRegExp != null && exclRegExp.length > 0) {
				for (int i = 0; i < exclRegExp.length; i++) {
					if (exclRegExp[i].matcher(s).matches()) {
						Return = false;
						break;
					}
				}
			}
		}
		return Return;
	}
	 
	public synchronized byte[] transform(ClassLoader loader, String className, 
			Class<?> classBeingRedefined, ProtectionDomain protectionDomain, 
			byte[] classfileBuffer) throws IllegalClassFormatException { 

		byte[] byteCode = classfileBuffer;
		// The JVM passes className in internal form with '/' separators, so the patterns must be
		// written for that form.
		if (matches(className)){
			try {
				CtClass holder[] = new CtClass[1];
				byteCode = this.transform(classfileBuffer,null,holder);
				holder[0].detach();
			} 
			catch (Throwable ex){
				// On failure the original bytes are returned, because byteCode is replaced only
				// after a successful rewrite.
				ex.printStackTrace();
			}
		}
		return byteCode; 
	}
	
	/**
	 * Instruments with the given debug flag, bypassing the name patterns and check; errors
	 * propagate to the caller.
	 */
	public synchronized byte[] transformBytes(byte[] classfileBuffer, boolean debug) 
	throws Throwable {
		CtClass holder[] = new CtClass[1];
		classfileBuffer = this.transform(classfileBuffer,
				Boolean.valueOf(debug),holder);		
		holder[0].detach();
		return classfileBuffer;
	}
	
	/**
	 * Only non-interface classes that directly implement VelteraClass outside the runtime library
	 * packages are instrumented.
	 */
	private static boolean check(CtClass ctClass){
		if (ctClass.isInterface()){
			return false;
		}
		try {
			// Only interfaces declared directly on this class count, not ones inherited through a
			// superclass.
			if (!Implements(ctClass,"com.veltera.rts.VelteraClass")){
				return false;
			}
			String pkg = ctClass.getPackageName();
			// Classes in the default package are accepted.
			if (pkg == null || pkg.length() == 0){
				return true;
			} 
			return !invalidPackageNames.contains(pkg);
		} catch (NotFoundException nfex){
			return false;
		}
	}
	
	private static boolean Implements(CtClass ctClass,String intfName) 
	throws NotFoundException {
		
		CtClass intfList[] = ctClass.getInterfaces();
		for (CtClass intf:intfList){
			if (intfName.equals(intf.getName())){
				return true;
			}
		}
		return false;
	}
	
	private final byte[] transform(byte[] classfileBuffer, Boolean debug, 
			CtClass[] holder) throws Throwable {
		
		byte[] Return = classfileBuffer;
		
		// The CtClass goes into holder so the caller can detach it from the pool after the
		// rewrite.
		holder[0] = classPool.makeClass(new ByteArrayInputStream(classfileBuffer));			

		if (debug == null) {
			// A null flag marks the JVM path, where debug mode comes from directly implementing
			// VelteraDebugger.
			debug = Implements(holder[0],"com.veltera.debugger.VelteraDebugger");
			CtClass dc;
			if (check(holder[0])) {
				transform(holder[0],debug);
				Return = holder[0].toBytecode();
			} else if ((dc = holder[0].getDeclaringClass()) != null && 
					(debug = transformedClassNames.get(dc.getName())) != null) {
				// A class that fails check is still instrumented when its declaring class was
				// instrumented earlier, reusing that class's debug flag; this requires the outer
				// class to have been transformed first.
				transform(holder[0],debug);
				Return = holder[0].toBytecode();
			}
		} else {
			transform(holder[0],debug.booleanValue());
			Return = holder[0].toBytecode();
		}
		
		return Return;
	}

	private final void transform(CtClass ctClass, Boolean debug) throws Throwable {

		// In VelteraCall classes, call methods get Program counters instead of paragraph timing,
		// and the class counts as a module.
		boolean velteraCall = Implements(ctClass,"com.veltera.rts.VelteraCall");
		CtMethod[] methods = ctClass.getDeclaredMethods();
		StringBuilder sbMtd = new StringBuilder(iMtd);
		StringBuilder sbArg = new StringBuilder(iArg);
		StringBuilder sbCnr = new StringBuilder(iCnr);
		StringBuilder sbCallArg = new StringBuilder(pgmInst);
		StringBuilder sbCMtd = new StringBuilder(ciMtd);
		int idx;
		int idx2;
		String className = ctClass.getName();
		boolean velteraModule = velteraCall;
		// Names with $class$ followed by another '$' are shown as outer::inner, so "a.B$class$C$1"
		// becomes "a.B::C", and every constructor increments that Program's count.
		if ((idx=className.indexOf("$class$")) >= 0) {
			if ((idx2=className.indexOf('$',idx+7)) >= 0) {
				className = className.substring(0,idx)+"::"+className.substring(idx+7,idx2);
				velteraModule = true;
				for (CtConstructor ctr : ctClass.getConstructors()) {
					sbCMtd.setLength(lenCIMtd);
					sbCMtd.append(className);
					sbCMtd.append("\","+debug+").count++;");
					ctr.insertBefore(sbCMtd.toString());					
				}
			}
		} else if (className.matches(".+\\$\\d*inner_\\d+")) {
			// Names such as "a.B$inner_2" or "a.B$3inner_12" are reported under their declaring
			// class and treated as module code.
			CtClass declCl;
			if ((declCl=ctClass.getDeclaringClass()) != null) {
				className = declCl.getName();
				velteraModule = true;
			}
		}
		int cnt = 0;
		int cntcall = 0;
		// This field must exist before any inserted code that refers to $profiler$ is compiled.
		ctClass.addField(new CtField(profClass,prInst,ctClass),prMtd+profilerId+")");
		for (CtMethod method : methods) {
			String mtdName = method.getName();
			// Each call method gets its own field named $program$ followed by a number (starting
			// at $program$0), bound through getProgram(className, debug) and incremented on entry.
			if (velteraCall && "call".equals(mtdName)) {
				sbCallArg.setLength(lenPgmArg);
				sbCallArg.append(cntcall++);
				sbCMtd.setLength(lenCIMtd);
				sbCMtd.append(className);
				sbCMtd.append("\","+debug+")");
				ctClass.addField(new CtField(pgmClass,sbCallArg.toString(),ctClass),sbCMtd.toString());
				sbCallArg.append(".count++;");
				method.insertBefore(sbCallArg.toString());					
			} else {
				boolean ep;
				// Entry points are profiled in any class; other methods are profiled only in
				// module classes and only when their names contain no lowercase letters.
				if ((ep=mtdName.startsWith(EP_PREFIX)) || (isUpperCase(mtdName) && velteraModule)) {
					if (ep) {
						mtdName = "(ENTRY) "+mtdName.substring(EP_PREFIX.length()).toUpperCase();
					}
					// Section suffixes are decoded: "P1$$S1" becomes "P1 of S1", and "S1$$S1$2"
					// becomes "S1 section" once secName is cut at its first '$'.
					if ((idx=mtdName.indexOf("$$")) >= 0) {
						String secName = mtdName.substring(idx+2);
						mtdName = mtdName.substring(0,idx);
						if ((idx=secName.indexOf('$')) >= 0) {
							secName = secName.substring(0,idx);
						}
						if (mtdName.equals(secName)) {
							mtdName = mtdName+" section";
						} else {
							mtdName = mtdName+" of "+secName;
						}
					}
					sbCnr.setLength(lenICnr);
					sbCnr.append(className);
					sbCnr.append("\",\"");
					sbCnr.append(mtdName);
					sbCnr.append("\")");
					sbArg.setLength(lenIArg);
					sbArg.append(cnt++);
					// Each profiled method gets a field named $paragraph$ followed by a number,
					// set by getParagraph(class, method) when the field is initialised rather than
					// on every entry.
					ctClass.addField(new CtField(paragClass,sbArg.toString(),ctClass),sbCnr.toString());
					sbMtd.setLength(lenIMtd);
					sbMtd.append(sbArg.toString());
					sbMtd.append(");");
					method.insertBefore(sbMtd.toString());					
					// Passing true runs exitPar as a finally block, so a thrown exception still
					// closes the paragraph that enterPar opened.
					method.insertAfter(oMtd,true);
				}
			}
		}
		// Stored under the real class name rather than the display name, because the
		// declaring-class lookup uses getName.
		transformedClassNames.put(ctClass.getName(),debug);		
	}
}
