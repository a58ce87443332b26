package com.veltera.interfaces.runtime;

import java.beans.PropertyChangeListener;

/**
 * Access to runtime properties, fonts and per-thread services for code hosted by the runtime.
 */
public interface IRuntime {

	/**
	 * Retrieves the requested Veltera property or the def default value
	 * if the property doesn't exist.
	 *
	 * @param  name property name
	 * @param  def default value returned
	 * @return the property value or the default one
	 */
	String getProperty(String name,String def);

	/**
	 * Retrieves the requested Veltera property or the def default value
	 * if the property doesn't exist.
	 *
	 * @param  name a property name
	 * @param  def default value returned
	 * @return the property value or the default one
	 */
	int getProperty(String name,int def);

	/**
	 * Retrieves the requested Veltera property or the def default value
	 * if the property doesn't exist.
	 *
	 * @param  name a property name
	 * @param  def default value returned
	 * @return the property value or the default one
	 **/
	boolean getProperty(String name,boolean def);

	/**
	 * Sets an Veltera property.
	 * If the property is already defined, its value is overwritten.
	 * @param  name a property name
	 * @param  value the property value
	 */
	void setProperty(String name, String value);

	/**
	 * Removes a property from the current list.
	 * If the property isn't defined nothing happens.
	 * @param  name the property name that must be unset
	 */
	void unsetProperty(String name);

	/**
	 * This communicates to the runtime that the current running thread
	 * is not originated from the runtime but it is used to run a rts command.
	 **/
	void markNoVelteraRuntimeThread();

	/**
	 * Listeners registered here are expected to be notified when setProperty or unsetProperty
	 * changes a value.
	 */
	void addPropertyChangeListener(PropertyChangeListener listener);
	void removePropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Returns the default font used from the current runtime execution environment.
	 * @return current IFontCmp
	 */
	IFontCmp getDefaultFont();

	/**
	 * Returns the requested font used from the current runtime execution environment.
	 * @param  name the font name
	 * @return IFontCmp requested
	 */
	IFontCmp getFont(String name);

	/**
	 * Returns the requested standard font.
	 * @param str the standard font name
	 * @return the standard IFontCmp
	 */
	IFontCmp getStdFont(String str);
	
	/**
	 * Returns every standard font, each of which can also be looked up by name through getStdFont.
	 */
	IFontCmp[] getStdFonts();

	/**
	 * Destroys all the service bound to the given thread.
	 * @param thread the execution thread
	 */
	void destroyEnv(Thread thread);

}
