package com.veltera.rts;

/**
 * Implemented by class loaders that instrument classes for coverage.
 */
public interface ICoverageClassLoader {
	/**
	 * Get original bytes, before any type of instrumentation, for the specified class.
	 * @param name
	 * @return the original bytecodes if class name requested has been defined
	 */
	public byte[] getOriginalBytes(String name);
}
