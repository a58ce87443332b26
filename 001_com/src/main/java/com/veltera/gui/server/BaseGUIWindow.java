package com.veltera.gui.server;

/**
 * A window of a COBOL screen: a control that holds other controls.
 */
public abstract class BaseGUIWindow extends BaseGUIControl {
}
