/*
 * Lets a menu part run an event through its own AWT processing on request.
 */
package com.veltera.gui.client.awt;

import java.awt.AWTEvent;

public interface PicobolMenuComponent {

    public void asyncProcessEvent(AWTEvent e);

}
