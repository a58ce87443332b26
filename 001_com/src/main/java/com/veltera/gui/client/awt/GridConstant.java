package com.veltera.gui.client.awt;

/**
 * Marks the classes that take part in the grid's events (the mouse adapters): the event codes
 * they send with sendRet are the grid's messages (16392 ... 16410).
 */
public interface GridConstant
{
}
