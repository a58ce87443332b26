package com.veltera.gui.client.zk;

/**
 * The grid classes' common type: the cell renderer is a grid part. None of its callers uses a
 * constant of its own.
 */
public interface GridConstant {
}
