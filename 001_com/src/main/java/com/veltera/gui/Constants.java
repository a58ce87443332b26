package com.veltera.gui;

/**
 * Marks the classes of the graphical screens, on the server and on the clients.
 */
public interface Constants {
}
