package com.veltera.rts;

/**
 * Marker interface for classes defined initial.
 */
public interface IsInitial {
}
