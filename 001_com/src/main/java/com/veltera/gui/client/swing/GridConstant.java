package com.veltera.gui.client.swing;

/**
 * The grid classes' common type: the renderer and the row-heading corner listener are grid
 * parts. None of its callers uses a constant of its own.
 */
public interface GridConstant {
}
