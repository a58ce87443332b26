package com.veltera.agent;

import java.io.File;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

/**
 * Hands each class to the profiler's transformer, which is made (through Agent) by the class
 * loader of the first class that can reach the profiler.
 */
public class ProfilerTransformer implements ClassFileTransformer {
	private final File htmlDir;
	private final File xmlFile;
	private final File txtFile;
	private final String incl;
	private final String excl;
	private ClassFileTransformer transformer;
	// true while the profiler is being loaded: the classes it loads are not transformed
	private boolean loading;

	public ProfilerTransformer(File htmlDir, File xmlFile, File txtFile, String incl, String excl) {
		this.htmlDir = htmlDir;
		this.xmlFile = xmlFile;
		this.txtFile = txtFile;
		this.incl = incl;
		this.excl = excl;
	}

	public synchronized byte[] transform(ClassLoader loader, String className,
			Class<?> classBeingRedefined, ProtectionDomain protectionDomain,
			byte[] classfileBuffer) throws IllegalClassFormatException {
		if (loading || loader == null) {
			return null;
		}
		if (transformer == null) {
			loading = true;
			try {
				transformer = Agent.getProfilerTransformer(loader, htmlDir, xmlFile, txtFile, incl, excl);
			} finally {
				loading = false;
			}
			if (transformer == null) {
				return null;
			}
		}
		return transformer.transform(loader, className, classBeingRedefined, protectionDomain, classfileBuffer);
	}
}
