package com.veltera.gui.server;

/**
 * A program with EVENT OBJECT or EVENT SOURCE in its SPECIAL-NAMES: the event path hands it the
 * Java event of a java bean control, and the control, before the EVENT PROCEDURE runs.
 */
public interface BeanContainer {
	void setEventObject(java.util.EventObject eo);

	java.util.EventObject getEventObject();

	void setEventSource(CobolGUIJavaBean es);

	CobolGUIJavaBean getEventSource();
}
