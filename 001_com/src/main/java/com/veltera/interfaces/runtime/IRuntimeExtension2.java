package com.veltera.interfaces.runtime;

/**
 * Adds lookup of descriptive information about a class.
 */
public interface IRuntimeExtension2 extends IRuntimeExtension {
	/**
	 * Returns the informations of a given class.
	 *
	 * @param  clazz from which retrieve the information
	 * @return a String with the class informations
	 */
	String info(Class clazz);
}
