/*
 * Exposes runtime services: typed property lookup with change listeners, font access, per-thread
 * environment teardown and license strings.
 */
package com.veltera.interfaces.runtime;

import java.beans.PropertyChangeListener;

public interface IRuntime {
	/**
	 * The type of the default value selects the overload and the type of the returned value.
	 */
	String getProperty(String name, String defVal);

	int getProperty(String name, int defVal);

	boolean getProperty(String name, boolean defVal);

	void setProperty(String name, String value);

	void unsetProperty(String name);
	
	void markNoVelteraRuntimeThread(); 

	void addPropertyChangeListener(PropertyChangeListener l);

	void removePropertyChangeListener(PropertyChangeListener l);

	IFontCmp getDefaultFont();

	IFontCmp getFont(String name);

	IFontCmp getStdFont(String purpose);

	IFontCmp[] getStdFonts();

	void destroyEnv(Thread t);

	String checkLic();

	String printLic();

	
}
