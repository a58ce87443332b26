package com.veltera.rts;

/**
 * Marker for native classes
 */
public interface Native {
	/* marker */
}
