package com.veltera.gui.client.awt;

/**
 * The status bar control of a window, as its panel (PicobolStatusBar) knows it; no control type
 * of the program makes one in the AWT client.
 */
public class RemoteStatusBar {
}
