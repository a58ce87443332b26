/*
 * Parses the agent argument string given at JVM startup into profiler or coverage settings. It
 * registers the matching class-file transformer and a shutdown hook that asks that tool to print
 * its reports. Options are semicolon-separated key=value tokens, and a "profiler" or "coverage"
 * token picks which tool the later options configure. Only the first tool named is enabled, and
 * profiling is the default when neither is named. The two static factories build transformers by
 * reflection through a given class loader.
 */
package com.veltera.agent;

import java.io.File;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.util.StringTokenizer;

public class Agent {
	public static void premain(String args, Instrumentation inst) {
		try {
			boolean isProfiler = false;
			File profilerHtmlDir = null;
			File profilerXmlFile = null;
			File profilerTxtFile = null;
			String profilerIncl = null;
			String profilerExcl = null;
			
			boolean isCoverage = false;
			File coverageHtmlDir = null;
			File coverageXmlFile = null;
			String coverageIncl = null;
			String coverageExcl = null;
			String coverageSessionName = null;
			String coverageAppend = null;
			String coverageSourceFiles = null;
			String coverageClassFiles = null;
			
			// "p" or "c": the tool that the options following it apply to
			String attrType = null;
			// A missing option string is treated as empty, so the tokenizer yields nothing and the
			// profiler default below applies.
			if (args == null) args = "";
			StringTokenizer stn1 = new StringTokenizer(args, ";");
			while (stn1.hasMoreTokens()) {
				String tk = stn1.nextToken();
				String p;
				String v;
				// Only the first '=' splits the token, so a value may itself contain '='. Both
				// "html=" and a bare "txt" give an empty value.
				int idx = tk.indexOf('=');
				if (idx >= 0) {
					p = tk.substring(0, idx);
					v = idx < tk.length()-1 ? tk.substring(idx+1) : "";
				} else {
					p = tk;
					v = "";
				}
				if ("profiler".equals(p)) {
					// attrType is set even when the tool is rejected, so options after it still go
					// to the rejected tool's variables.
					attrType = "p";
					if (isCoverage) {
						System.err.println("coverage and profiler can't be used together; profiler settings ignored");
					} else {
						isProfiler = true;
					}
				} else
				if ("coverage".equals(p)) {
					attrType = "c";
					if (isProfiler) {
						System.err.println("coverage and profiler can't be used together; coverage settings ignored");
					} else {
						isCoverage = true;
					}
				} else
				if ("includes".equals(p)) {
					// attrType only ever holds the literals "p", "c" or null, so == compares
					// interned constants. Options seen before any tool token have attrType null
					// and go to the profiler.
					if (attrType == "c") {
						coverageIncl = v;
					} else {
						profilerIncl = v;
					}
				} else
				if ("excludes".equals(p)) {
					if (attrType == "c") {
						coverageExcl = v;
					} else {
						profilerExcl = v;
					}
				} else
				if ("xml".equals(p)) {
					if (attrType == "c") {
						coverageXmlFile = new File(v);
					} else {
						profilerXmlFile = new File(v);
					}
				} else
				if ("html".equals(p)) {
					if (attrType == "c") {
						coverageHtmlDir = new File(v);
					} else {
						profilerHtmlDir = new File(v);
					}
				} else
				if ("txt".equals(p)) {
					// txt has only a profiler setting, and under "c" it is dropped; the
					// coverage-only options below are likewise dropped outside "c".
					if (attrType != "c") {
						profilerTxtFile = new File(v);
					}
				} else
				if ("sourcefiles".equals(p)) {
					if (attrType == "c") {
						coverageSourceFiles = v;
					}
				} else
				if ("append".equals(p)) {
					if (attrType == "c") {
						coverageAppend = v;
					}
				} else
				if ("classfiles".equals(p)) {
					if (attrType == "c") {
						coverageClassFiles = v;
					}
				} else
				if ("sessionname".equals(p)) {
					if (attrType == "c") coverageSessionName = v;
				}
			}
			
			// For example, "includes=com.foo.*" alone enables the profiler with that include
			// pattern.
			if (!isProfiler && !isCoverage) {
				isProfiler = true;
			}
			
			if (isProfiler) {
				inst.addTransformer(new ProfilerTransformer(profilerHtmlDir, profilerXmlFile, profilerTxtFile, profilerIncl, profilerExcl));
				// The profiler class is looked up by name only when the hook runs, and any failure
				// there, including a missing class, is silently ignored.
				Runtime.getRuntime().addShutdownHook(new Thread(() -> {
					try {
						Class cls = Class.forName("com.veltera.profiler.Profiler");
						Object prof = cls.getMethod("getProfiler").invoke(null);
						cls.getMethod("shutdownAndPrintReports").invoke(prof);
					} catch (Throwable e) {}
				}));
			}
			if (isCoverage) {
				inst.addTransformer(new CoverageTransformer(coverageSessionName, coverageHtmlDir, coverageXmlFile, coverageIncl, coverageExcl, coverageAppend, coverageSourceFiles, coverageClassFiles));
				Runtime.getRuntime().addShutdownHook(new Thread(() -> {
					try {
						Class cls = Class.forName("com.veltera.coverage.Coverage");
						Object cvg = cls.getMethod("getCoverage").invoke(null);
						cls.getMethod("shutdownAndPrintReports").invoke(cvg);
					} catch (Throwable e) {}
				}));
			}
		} catch (Exception e) {
			// A setup failure is reported but not rethrown, so the application still starts,
			// without any transformer not yet registered.
			System.err.println("Exception: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads and initializes the profiler class through the given loader, obtains its shared
	 * instance for these settings and returns that instance's transformer, or null if any
	 * reflective step throws.
	 */
	public static ClassFileTransformer getProfilerTransformer(
		ClassLoader cl, File profilerHtmlDir, File profilerXmlFile, File profilerTxtFile, 
		String profilerIncl, String profilerExcl) 
	{
		try {
			Class cls = Class.forName("com.veltera.profiler.Profiler", true, cl);
			Object prof = cls.getMethod(
				"getSharedInstance", File.class, File.class, File.class, String.class, String.class)
				.invoke(null, profilerHtmlDir, profilerXmlFile, profilerTxtFile, profilerIncl, profilerExcl);
			return (ClassFileTransformer)cls.getMethod("getTransformer").invoke(prof);
		} catch (Throwable e) {}
		return null;
	}

	/**
	 * Coverage counterpart of the profiler factory: it passes all eight coverage settings to the
	 * shared instance and likewise returns null on any failure.
	 */
	public static ClassFileTransformer getCoverageTransformer(
			ClassLoader cl, String coverageSessionName, File coverageHtmlDir, File coverageXmlFile, 
			String coverageIncl, String coverageExcl, String coverageAppend, 
			String coverageSourceFiles, String coverageClassFiles) 
		{
			try {
				Class cls = Class.forName("com.veltera.coverage.Coverage", true, cl);
				Object cvg = cls.getMethod(
					"getSharedInstance", String.class, File.class, File.class, String.class, String.class, 
					String.class, String.class, String.class)
					.invoke(null, coverageSessionName, coverageHtmlDir, coverageXmlFile, 
					coverageIncl, coverageExcl, coverageAppend, coverageSourceFiles, coverageClassFiles);
				return (ClassFileTransformer)cls.getMethod("getTransformer").invoke(cvg);
			} catch (Throwable e) {}
			return null;
		}
}
