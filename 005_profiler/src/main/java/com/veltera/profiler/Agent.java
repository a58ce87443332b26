/*
 * Serves as the java.lang.instrument entry point. premain parses the semicolon-separated agent
 * options and registers a Transformer bound to the shared Profiler, a coverage transformer, or
 * both, each paired with a shutdown hook that writes its reports. The static coverageInstance set
 * here is what coverageSet and coverageFlush act on first. When the agent did not start one, they
 * fall back to the runtime's VelteraSystem coverage if it is enabled.
 */
package com.veltera.profiler;

import com.veltera.rts.CoverageFactory;
import com.veltera.rts.ICoverage;
import com.veltera.rts.VelteraSystem;

import java.io.File;
import java.io.IOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.instrument.Instrumentation;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.StringTokenizer;

public class Agent {
	/**
	 * Set only by premain when a coverage section is given; read by the coverage transformer, its
	 * shutdown hook and getCoverageInstance.
	 */
	private static ICoverage coverageInstance;

	public static void premain(String agentArgs,
			Instrumentation inst) {
		// Any exception during setup is printed and swallowed, so the JVM still runs the
		// application; a failure in the profiler branch also skips the coverage branch.
		try {
			
			/* PROFILER VARIABLES */
			boolean profilerEnabled = false;
			File profilerHtmlDir = null;
			File profilerXmlFile = null;
			File profilerTxtFile = null;
			String profilerIncl = null;
			String profilerExcl = null;

			/* COVERAGE VARIABLES */
			boolean coverageEnabled = false;
			File coverageHtmlDir = null;
			File coverageXmlFile = null;			
			String coverageIncl = null;
			String coverageExcl = null;
			String coverageSessionName = null;
			String coverageAppend = null;
			String coverageSourceFiles = null;
			String coverageClassFiles = null;
			// Tracks the section that the following options belong to: null before any section
			// key, "p" after profiler, "c" after coverage.
			String attrType = null;

			if (agentArgs==null){
				agentArgs = "";
			}

			// Arguments look like "profiler;includes=com/app/.*;coverage;xml=cov.xml", where each
			// ;-separated token is a bare key or key=value.
			StringTokenizer tokenizer = new StringTokenizer(agentArgs,
					";");

			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();

				String key;
				String value;
				int sepIdx = token.indexOf('=');

				if (sepIdx >= 0) {
					key = token.substring(0, sepIdx);
					// A token ending in '=' gets an empty value, as does a bare key without '='.
					value = sepIdx < token.length() - 1 ? token
							.substring(sepIdx + 1) : "";
				} else {
					key = token;
					value = "";
				}

				if ("profiler".equals(key)) {
					attrType = "p";
					profilerEnabled = true;
				} else if ("coverage".equals(key)) {
					attrType = "c";
					coverageEnabled = true;
				} else if ("includes".equals(key)) {
					// attrType only ever holds null or the literal "p" or "c", so the identity
					// check against the same literal selects the coverage section; keys that come
					// before any section key go to the profiler.
					if (attrType == "c")
						coverageIncl = value;
					else
						profilerIncl = value;
				} else if ("excludes".equals(key)) {
					if (attrType == "c")
						coverageExcl = value;
					else
						profilerExcl = value;
				} else if ("xml".equals(key)) {
					if (attrType == "c")
						coverageXmlFile = new File(value);
					else
						profilerXmlFile = new File(value);
				} else if ("html".equals(key)) {
					if (attrType == "c")
						coverageHtmlDir = new File(value);
					else
						profilerHtmlDir = new File(value);
				} else if ("txt".equals(key)) {
					// txt applies only to the profiler and is ignored inside a coverage section.
					if (attrType != "c") {
						profilerTxtFile = new File(value);
					}
				} else if ("sourcefiles".equals(key)) {
					// These four keys are honoured only inside a coverage section.
					if (attrType == "c")
						coverageSourceFiles = value;
				} else if ("append".equals(key)) {
					if (attrType == "c")
						coverageAppend = value;
				} else if ("classfiles".equals(key)) {
					if (attrType == "c")
						coverageClassFiles = value;
				} else if ("sessionname".equals(key)) {
					if (attrType == "c")
						coverageSessionName = value;
				}
			}

			// When neither section is named, including for a null or empty argument string, only
			// the profiler is enabled.
			if (!profilerEnabled && !coverageEnabled){
				profilerEnabled = true;
			}

			if (profilerEnabled) {
				// the shared profiler, the one C$PROFILER sets, flushes, enables and disables
				final Profiler profiler = Profiler.getSharedInstance(
						profilerHtmlDir, profilerXmlFile, profilerTxtFile,
						profilerIncl, profilerExcl);
				// The transformer injects Profiler.getProfiler calls with this id, so instrumented
				// classes reach this same profiler.
				inst.addTransformer(new Transformer(profiler.getId(),
						profilerIncl, profilerExcl));
				// At JVM exit, open paragraphs are exited before the report is written, and an
				// IOException from the report is dropped so that close still runs.
				Runtime.getRuntime().addShutdownHook(new Thread() {
					public void run() {
						profiler.exitAllParagraphs();
						try {
							profiler.doReport();
						} catch (IOException ioex) {
						}
						profiler.close();
					}
				});

			}

			if (coverageEnabled) {
				coverageInstance = CoverageFactory.getCoverageInstance(
						coverageSessionName, coverageHtmlDir, coverageXmlFile,
						coverageIncl, coverageExcl, coverageAppend,
						coverageSourceFiles, coverageClassFiles);

				// The instance is started before its transformer is added, so it is already
				// running when the first class is transformed.
				coverageInstance.startup(false);
				ClassFileTransformer coverageTransformer = new ClassFileTransformer() {
					public byte[] transform(ClassLoader loader,
							String className, Class<?> classBeingRedefined,
							ProtectionDomain protectionDomain,
							byte[] classfileBuffer)
							throws IllegalClassFormatException {

						File f;
						// The class's code source location (a jar or directory URL) becomes a file
						// path passed to transformBytes; if the URL is not a valid URI, its raw
						// path is used instead.
						URL u = protectionDomain.getCodeSource().getLocation();

						try {
							f = new File(u.toURI());
						} catch (URISyntaxException use) {
							f = new File(u.getPath());
						}
						String location = f.getPath();
						return coverageInstance.transformBytes(location,
								className, classfileBuffer);
					}
				};
				inst.addTransformer(coverageTransformer);
				Runtime.getRuntime().addShutdownHook(new Thread() {
					public void run() {
						coverageInstance.shutdownAndPrintReports();
					}
				});

			}
			
		} catch (Exception ex) {
			System.err.println("Exception: " + ex);
			ex.printStackTrace();
		}

	}

	/**
	 * Returns 0 after passing the settings on, or 1 when no coverage is active.
	 */
	public static int coverageSet(String[] type, File[] outputPath) {
		ICoverage c = getCoverageInstance();
		if (c != null) {
			c.set(type, outputPath);
			return 0;
		}
		return 1;
	}

	/**
	 * Writes the reports, then restarts collection with startup(true). Returns 0 on success; 2 if
	 * shutdownAndPrintReports returns false or the restart throws; 1 when no coverage is active.
	 */
	public static int coverageFlush() {
		ICoverage c = getCoverageInstance();
		if (c != null) {
			if (c.shutdownAndPrintReports()) {
				try {
					c.startup(true);
					return 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return 2;
			}
			return 2;
		}
		return 1;
	}

	/**
	 * Restituisce l'istanza del coverage.
	 * 
	 * @return l'istanza del coverage o null se il coverage non è abilitato
	 */
	private static ICoverage getCoverageInstance() {
		if (coverageInstance != null)
			return coverageInstance;
		// Without an agent-created instance, the runtime's coverage is used, but only if it
		// reports itself enabled.
		ICoverage c = VelteraSystem.getCoverage();
		if (c != null && c.isEnabled())
			return c;
		return null;
	}
}
