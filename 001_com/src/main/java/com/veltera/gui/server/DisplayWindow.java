package com.veltera.gui.server;

/**
 * A window opened by DISPLAY ... WINDOW (floating, independent or initial).
 */
public class DisplayWindow extends BaseGUIWindow {
}
