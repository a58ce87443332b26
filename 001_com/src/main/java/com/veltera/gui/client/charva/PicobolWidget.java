package com.veltera.gui.client.charva;

import charva.awt.event.AWTEvent;

/**
 * A component a terminal control draws itself with: it keeps whether the control is in the
 * ACCEPT being run (active accept) and whether it was activated by itself.
 */
public interface PicobolWidget {

	public void setActiveAccept(boolean b);

	public boolean getActiveAccept();

	public void setSelfAct(boolean b);

	public boolean getSelfAct();

	public void asyncProcessEvent(AWTEvent ev);
}
