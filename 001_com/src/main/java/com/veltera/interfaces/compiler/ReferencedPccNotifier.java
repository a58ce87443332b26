package com.veltera.interfaces.compiler;

/**
 * Gives the output directory for a program compiled because another refers to it.
 */
public interface ReferencedPccNotifier {
	String getOutputDir(IPcc pcc);
}
