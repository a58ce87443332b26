package me.hatter.tools.jtop.management;

import me.hatter.tools.jtop.rmi.interfaces.JMemoryInfo;
import me.hatter.tools.jtop.rmi.interfaces.JThreadInfo;

/**
 * Stand-in for the jtop library's view of a Java process (the library is not served here).
 */
public interface JTopMXBean {
	JMemoryInfo getMemoryInfo();

	JThreadInfo[] listThreadInfos();

	JThreadInfo getThreadInfo(long threadId);
}
