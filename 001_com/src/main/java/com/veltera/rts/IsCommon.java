package com.veltera.rts;

/**
 * Marker interface for common classes.
 */
public interface IsCommon extends IsNested {
}
