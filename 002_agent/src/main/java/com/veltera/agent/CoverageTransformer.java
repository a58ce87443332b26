package com.veltera.agent;

import java.io.File;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

/**
 * Hands each class to the coverage's transformer, which is made (through Agent) by the class
 * loader of the first class that can reach the coverage.
 */
public class CoverageTransformer implements ClassFileTransformer {
	private final String sessionName;
	private final File htmlDir;
	private final File xmlFile;
	private final String incl;
	private final String excl;
	private final String append;
	private final String sourceFiles;
	private final String classFiles;
	private ClassFileTransformer transformer;
	// true while the coverage is being loaded: the classes it loads are not transformed
	private boolean loading;

	public CoverageTransformer(String sessionName, File htmlDir, File xmlFile, String incl,
			String excl, String append, String sourceFiles, String classFiles) {
		this.sessionName = sessionName;
		this.htmlDir = htmlDir;
		this.xmlFile = xmlFile;
		this.incl = incl;
		this.excl = excl;
		this.append = append;
		this.sourceFiles = sourceFiles;
		this.classFiles = classFiles;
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
				transformer = Agent.getCoverageTransformer(loader, sessionName, htmlDir, xmlFile,
						incl, excl, append, sourceFiles, classFiles);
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
