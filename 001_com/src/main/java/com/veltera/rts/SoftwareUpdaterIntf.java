package com.veltera.rts;

import java.util.Properties;

/**
 * The software updater as the thin client reaches it (by class name, com.veltera.updater.SoftwareUpdater).
 */
public interface SoftwareUpdaterIntf {
	/**
	 * The updater's properties file (isupdater.properties in the current directory or on the
	 * class path), or null when there is none.
	 */
	String findPropertiesFileName();

	Properties getLocalProperties();

	void setLocalProperties(Properties props);
}
