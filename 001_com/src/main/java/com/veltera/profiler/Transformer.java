/*
 * Rewrites class bytes with Javassist when classes load, or on direct request, so that they report
 * to a Profiler. A class is instrumented if its name passes the inclusion/exclusion patterns and
 * it implements com.veltera.rts.VelteraClass outside the listed packages, or if it is nested in a
 * class already instrumented. Instrumentation adds fields whose initializers fetch the profiler,
 * its programs and its paragraphs. It then injects enterPar/exitPar around selected methods and
 * count increments into call methods and constructors. transformedClassNames records each
 * instrumented class with its debug flag, so an enclosing class must be transformed before its
 * nested classes. The shared ClassPool and its loader class path are only touched inside the
 * synchronized entry points.
 */
package com.veltera.profiler;

import java.io.ByteArrayInputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;
import java.util.ArrayList;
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
import javassist.LoaderClassPath;
import javassist.NotFoundException;

public class Transformer implements ClassFileTransformer {
	/**
	 * Exact package names: subpackages are not covered, because check does a plain set lookup.
	 */
	private static final Set<String> invalidPackageNames;

	static {
		Set<String> s = new HashSet<String>();
		s.add("com.veltera.lib");
		s.add("com.veltera.lib_n");
		s.add("com.veltera.so");
		s.add("com.veltera.son");
		invalidPackageNames = Collections.unmodifiableSet(s);
	}
	
	/**
	 * Methods with this prefix are instrumented even when paraInst is false; their display name is
	 * "(ENTRY) " plus the rest of the name in upper case.
	 */
	private static final String EP_PREFIX = "_entry_Point$";
	
	private static final String prClass = Profiler.class.getName();
	private static final String prMtd = prClass + ".getProfiler(";
	private static final String prInst = "$profiler$";
	private static final String pgmInst = "$program$";
	private static final int lenPgmArg = pgmInst.length();
	
	
	
	private static final String iArg = "$paragraph$";
	private static final int lenIArg = iArg.length();	
	/**
	 * These fixed prefixes are source fragments for Javassist; each len* value lets a reused
	 * StringBuilder be cut back to its prefix with setLength before the variable part is appended.
	 */
	private static final String iCnr = prInst+".getParagraph(\"";
	private static final int lenICnr = iCnr.length();	
	private static final String iMtd = prInst + ".enterPar(";
	private static final int lenIMtd = iMtd.length();	
	private static final String oMtd = prInst + ".exitPar();";
	/**
	 * Differs per instance because it embeds the profiler id, e.g. id 3 gives
	 * "com.veltera.profiler.Profiler.getProfiler(3)".
	 */
	private final String prCall;
	private final String ciMtd;
	private final int lenCIMtd;
	private final ClassPool classPool; 
	private ClassLoader extClassLoader; 
	private LoaderClassPath extClassPath;
	private final CtClass profClass; 
	private final CtClass paragClass; 
	private final CtClass pgmClass; 
	private final Pattern[] inclRegExp;
	private final Pattern[] exclRegExp;
	/**
	 * Class name to debug flag for every instrumented class; entries are never removed.
	 */
	private Map<String, Boolean> transformedClassNames = new HashMap<String, Boolean>();
	
	/**
	 * True when no character is lower case, so digits, '$' and '_' pass, and an empty string also
	 * returns true.
	 */
	private static final boolean isUpperCase(String s) {
		int n = s.length();
		for (int i = 0; i < n; i++) {
			if (Character.isLowerCase(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	
	public Transformer(String inclusion,String exclusion) throws Exception {
		// An empty id makes the generated call getProfiler() with no argument.
		this("", inclusion, exclusion);
	}

	/**
	 * The instrumented code reaches the profiler registered under profilerId.
	 */
	public Transformer(int profilerId, String inclusion, String exclusion) throws Exception {
		this("" + profilerId, inclusion, exclusion);
	}

	private Transformer(String profilerId, String inclusion, String exclusion) throws Exception {
		prCall = prMtd + profilerId + ")";
		ciMtd = prCall + ".getProgram(\"";
		lenCIMtd = ciMtd.length();
		ClassPool cp = ClassPool.getDefault();
		CtClass cc;
		// If the default pool cannot resolve Profiler, a child pool is made that also searches the
		// default pool's class loader.
		try {
			cc = cp.get(Profiler.class.getName());
		} catch (Exception e) {
			ClassLoader cl = cp.getClassLoader();
			cp = new ClassPool(cp);
			cp.appendClassPath(new LoaderClassPath(cl));
			cc = cp.get(Profiler.class.getName());
		}
		classPool = cp;
		profClass = cc;
		paragClass = classPool.get(Paragraph.class.getName());
		pgmClass = classPool.get(Program.class.getName());
		// Inclusion entries are comma separated, and only the text before "::" is kept, e.g.
		// "app\\..*::P1" becomes "app\\..*". An entry that starts with "::" is skipped.
		ArrayList<Pattern> rl = new ArrayList<Pattern>();
		if (inclusion != null && inclusion.length() > 0) {
			String[] vcn = inclusion.split(",");
			for (int i = 0; i < vcn.length; i++) {
				String cn = vcn[i];
				int sep = cn.indexOf("::");
				if (sep != 0) {
					if (sep > 0) {
						cn = cn.substring(0, sep);
					}
					rl.add(Pattern.compile(cn));
				}
			}
		}
		if (!rl.isEmpty()) {
			inclRegExp = rl.toArray(new Pattern[rl.size()]);
		} else {
			// Null means no inclusion filter, so matches accepts every name.
			inclRegExp = null;
		}
		rl = new ArrayList<Pattern>();
		if (exclusion != null && exclusion.length() > 0) {
			String[] vcn = exclusion.split(",");
			for (int i = 0; i < vcn.length; i++) {
				// Exclusion entries that contain "::" anywhere are ignored completely.
				if (vcn[i].indexOf("::") < 0) {
					rl.add(Pattern.compile(vcn[i]));
				}
			}
		}
		if (!rl.isEmpty()) {
			exclRegExp = rl.toArray(new Pattern[rl.size()]);
		} else {
			exclRegExp = null;
		}
	}
	
	/**
	 * Each pattern must match the whole name. When called from transform, the name is in the JVM
	 * internal form with '/' separators, e.g. "app/Foo", so patterns must be written for that
	 * form.
	 */
	public boolean matches(String className) {
		boolean match = true;
		if (inclRegExp != null && inclRegExp.length > 0) {
			match = false;
			for (int i = 0; i < inclRegExp.length; i++) {
				if (inclRegExp[i].matcher(className).matches()) {
					match = true;
					break;
				}
			}
		}
		if (match && exclRegExp != null && exclRegExp.length > 0) {
			match = true;
			for (int i = 0; i < exclRegExp.length; i++) {
				if (exclRegExp[i].matcher(className).matches()) {
					match = false;
					break;
				}
			}
		}
		
		return match;
	}
	
	/**
	 * Errors are printed and the unchanged buffer is returned, so a failed rewrite never stops the
	 * class from loading.
	 */
	public synchronized byte[] transform(final ClassLoader loader,
							final String className,
							final Class<?> classBeingRedefined,
							final ProtectionDomain protectionDomain,
							final byte[] classfileBuffer) throws IllegalClassFormatException {
		setExtClassLoader(loader);
		byte[] b = classfileBuffer;
		if (matches(className)) {			
			try {
				CtClass[] innerClass = new CtClass[1];
				b = transform(classfileBuffer, null, innerClass);
				// Detaching drops the class from the shared pool once its bytes exist, so the pool
				// does not keep every class it has processed.
				innerClass[0].detach();			
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}			
		return b;		
	}
	
	/**
	 * Skips both matches and check and forces the given debug flag; any error reaches the caller.
	 */
	public synchronized byte[] transformBytes(byte[] classfileBuffer, ClassLoader loader, boolean debug) throws Throwable {
		setExtClassLoader(loader);
		CtClass[] innerClass = new CtClass[1];
		byte[] b = transform(classfileBuffer, debug, innerClass);
		innerClass[0].detach();
		return b;		
	}
	
	/**
	 * Keeps at most one loader-backed class path in the pool and swaps it when the loader changes;
	 * a null loader only removes the old one.
	 */
	private void setExtClassLoader(ClassLoader loader) {
		if (extClassLoader != loader) {
			if (extClassPath != null) {
				classPool.removeClassPath(extClassPath);
			}
			extClassLoader = loader;
			if (extClassLoader != null) {
				extClassPath = new LoaderClassPath(extClassLoader);
				classPool.appendClassPath(extClassPath);			
			} else {
				extClassPath = null;
			}
		}
	}
	
	/**
	 * Interfaces are rejected, and so are classes outside VelteraClass or inside a listed package;
	 * an interface that cannot be resolved also yields false.
	 */
	private static boolean check(CtClass cc) {
		if (cc.isInterface()) {
			return false;
		}
		try {
			boolean res = Implements(cc, "com.veltera.rts.VelteraClass");
			if (!res) {
				return false;
			}
			String packageName = cc.getPackageName();
			if (packageName == null || packageName.length() == 0) {
				return true;
			}
			return !invalidPackageNames.contains(packageName);
		} catch (NotFoundException e) {
			return false;
		}
	}
	
	private static boolean Implements(CtClass cc, String iname)	throws NotFoundException {
		return Implements(cc, iname, new HashSet<String>());
	}
	
	/**
	 * Searches depth first through the declared interfaces and their superinterfaces, but not
	 * through interfaces inherited from a superclass. The checked set stops an interface reached
	 * by several paths from being visited twice.
	 */
	private static boolean Implements(CtClass cc, String iname, Set<String> checked) throws NotFoundException {
		CtClass[] ii = cc.getInterfaces();
		String currentIface;
		for (CtClass i : ii) {
			currentIface = i.getName();
			if (checked.contains(currentIface)) {
				continue;
			}
			if (iname.equals(currentIface)) {
				return true;
			}
			checked.add(currentIface);
			if (Implements(i, iname, checked)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * innerClass is an out-parameter, so callers can detach the CtClass even on the paths that
	 * return the original bytes.
	 */
	private final byte[] transform(byte[] classfileBuffer, Boolean forced, CtClass[] innerClass) throws Throwable {
		byte[] b = classfileBuffer;		
		innerClass[0] = classPool.makeClass(new ByteArrayInputStream(classfileBuffer));				
		Boolean debug;
		if (forced == null) {
			debug = Implements(innerClass[0], "com.veltera.debugger.VelteraDebugger");
			if (check(innerClass[0])) {
				transform(innerClass[0], debug);
				b = innerClass[0].toBytecode();
			} else {
				CtClass enclosing = innerClass[0].getDeclaringClass();
				if (enclosing == null) {
					return b;
				}
				// A class that fails check is instrumented only if its enclosing class was
				// instrumented earlier, and it inherits that class's debug flag; otherwise the
				// bytes pass through unchanged.
				debug = transformedClassNames.get(enclosing.getName());
				if (debug == null) {
					return b;
				}
				transform(innerClass[0], debug);
				b = innerClass[0].toBytecode();
			}
		} else {
			debug = forced;
			transform(innerClass[0], debug);
			b = innerClass[0].toBytecode();
		}
		return b;
	}
	
	private final void transform(final CtClass cc, Boolean debug) throws Throwable {
		// VelteraCall classes get program counters on their call methods and paragraph probes on
		// all-uppercase methods.
		boolean isCall = Implements(cc, "com.veltera.rts.VelteraCall");
		boolean paraInst = isCall;
		CtMethod[] cms = cc.getDeclaredMethods();
		StringBuilder sb = new StringBuilder(iMtd);
		StringBuilder cb = new StringBuilder(iArg);
		StringBuilder cn = new StringBuilder(iCnr);
		StringBuilder cp = new StringBuilder(pgmInst);
		StringBuilder cm = new StringBuilder(ciMtd);
		int ip = 0;
		int pp = 0;
		String progName = cc.getName();
		int dol = progName.indexOf("$class$");
		// E.g. "p.PROG$class$CLS$x" gives progName "p.PROG::CLS", which turns on paragraph probes
		// and adds getProgram(...).count++ at the start of each constructor. Without a later '$'
		// nothing changes.
		if (dol >= 0) {
			int dol2 = progName.indexOf('$', dol + 7);
			if (dol2 >= 0) {
				progName = progName.substring(0, dol) + "::" + progName.substring(dol + 7, dol2);				
				paraInst = true;	
				for (CtConstructor c : cc.getConstructors()) {
					cm.setLength(lenCIMtd);
					cm.append(progName);
					cm.append('\"');
					cm.append(","+debug+").count++;");
					c.insertBefore(cm.toString());
				}
			}
		} else if (progName.matches(".+\\$\\d*inner_\\d+")) {
			CtClass enclosing = cc.getDeclaringClass();
			if (enclosing != null) {
				progName = enclosing.getName();
				paraInst = true;
			}
		}
		String lcm;
		boolean entryPoint;
		// Must be added before any insertBefore, because the injected source refers to $profiler$
		// by name and would not compile without the field.
		cc.addField(new CtField(profClass, prInst, cc), prCall);
		for (CtMethod cm2 : cms) {
			lcm = cm2.getName();
			// Each call method gets its own program field, named with counter pp, e.g. $program$0
			// initialized by getProgram("p.PROG",false), and its body starts with
			// $program$0.count++.
			if (isCall && "call".equals(lcm)) {
				cp.setLength(lenPgmArg);
				cp.append(pp++);
				cm.setLength(lenCIMtd);
				cm.append(progName);
				cm.append('\"');
				cm.append(","+debug+")");
				cc.addField(new CtField(pgmClass, cp.toString(), cc), cm.toString());
				cp.append(".count++;");
				cm2.insertBefore(cp.toString());
			} else if ((entryPoint = lcm.startsWith(EP_PREFIX)) 
					|| (paraInst && isUpperCase(lcm) && !lcm.startsWith("EXEC_SQL_DECLARE_CURSOR$$"))) {
				CtField cf;
				String name = lcm, dname = lcm;
				if (entryPoint) {
					dname = "(ENTRY) " + lcm.substring(EP_PREFIX.length()).toUpperCase();
				}
				// Splits the display name at "$$" and cuts the second part at its next '$', e.g.
				// "P1$$S2$4" becomes "P1 of S2" and "S2$$S2" becomes "S2 section". The raw name
				// stays unchanged.
				int d = dname.indexOf("$$");
				if (d >= 0) {
					String sname = dname.substring(d + 2);
					String pname = dname.substring(0, d);
					int d2 = sname.indexOf('$');
					if (d2 >= 0) {
						sname = sname.substring(0, d2);
					}
					if (pname.equals(sname)) {
						dname = pname + " section";						
					} else {
						dname = pname + " of " + sname;						
					}					
				}				
				cn.setLength(lenICnr);
				cn.append(progName);
				cn.append("\",\"");
				cn.append(name);
				cn.append("\",\"");
				cn.append(dname);
				cn.append("\")");				
				cb.setLength(lenIArg);
				cb.append(ip++);
				// Each probed method gets its own field, $paragraph$0, $paragraph$1 and so on,
				// initialized once with getParagraph(program, name, display name).
				cf = new CtField(paragClass, cb.toString(), cc);
				cc.addField(cf, cn.toString());
				sb.setLength(lenIMtd);
				sb.append(cb.toString());
				sb.append(");");
				cm2.insertBefore(sb.toString());
				// Passing true makes exitPar run as a finally block, so it runs even when the
				// method throws and keeps enterPar/exitPar paired.
				cm2.insertAfter(oMtd, true);
			} 
		}
		// Recorded only after instrumentation succeeds, so nested classes that load later find the
		// flag.
		transformedClassNames.put(cc.getName(), debug);		
	}	
}
