package com.veltera.compiler;

import com.veltera.rts.RuntimeProperties;

/**
 * The release of the compiler, which is the release of the runtime it belongs to. The classes
 * it writes say which build made them and which build they need at least.
 */
class Version {

	/** The full release text, such as "velteRa release 3 R1 build#1173-1". */
	static String getRelease() {
		return RuntimeProperties.getFullVersionNumber();
	}

	static String getCopyright() {
		return RuntimeProperties.getProductCopyright();
	}

	/** The build a runtime must have to run the classes this compiler writes. */
	static int getRequiredVersion() {
		return RuntimeProperties.getBuildMainNumber();
	}
}
