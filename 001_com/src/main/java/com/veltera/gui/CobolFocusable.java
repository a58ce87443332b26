package com.veltera.gui;

/**
 * What takes the focus events of a window's event thread (a control of a client): the focus
 * given to it or taken from it, as a CobolFocusEvent.
 */
public interface CobolFocusable {

	public void processCobolFocusEvent(CobolFocusEvent e);
}
