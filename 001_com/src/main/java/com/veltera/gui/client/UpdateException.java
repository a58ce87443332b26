package com.veltera.gui.client;

import com.veltera.rts.SoftwareUpdaterIntf;

import java.util.Properties;

/**
 * The application server offers a newer client: the connection is closed and the one who
 * started the client runs the updater (its properties file and properties given) with the
 * message of the update site.
 */
public class UpdateException extends Exception {
	private static final long serialVersionUID = 1L;

	private final transient SoftwareUpdaterIntf updater;
	private final String propertiesFileName;
	private final Properties properties;

	public UpdateException(String message, SoftwareUpdaterIntf updater, String propertiesFileName,
			Properties properties) {
		super(message + " (" + propertiesFileName + ")");
		this.updater = updater;
		this.propertiesFileName = propertiesFileName;
		this.properties = properties;
	}

	public SoftwareUpdaterIntf getUpdater() {
		return updater;
	}

	public String getPropertiesFileName() {
		return propertiesFileName;
	}

	public Properties getProperties() {
		return properties;
	}
}
