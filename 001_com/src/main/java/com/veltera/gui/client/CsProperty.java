package com.veltera.gui.client;

import com.veltera.rts.Config;

import java.beans.PropertyChangeListener;

/**
 * The settings of the client (veltera.gui.*, veltera.keystroke.* ...), read with a default; a
 * listener hears of every setting changed. A client running beside the program shares the
 * runtime's configuration.
 */
public class CsProperty {

	public String get(String name, String def) {
		return Config.getValue(name, def);
	}

	public int get(String name, int def) {
		return Config.getIntValue(name, def);
	}

	public boolean get(String name, boolean def) {
		return Config.getBooleanValue(name, def);
	}

	public void set(String name, String value) {
		Config.setProperty(name, value);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		Config.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		Config.removePropertyChangeListener(l);
	}
}
