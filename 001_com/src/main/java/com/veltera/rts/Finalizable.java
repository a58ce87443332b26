package com.veltera.rts;

/**
 * A program that releases its resources when it is cancelled or the run unit ends.
 */
public interface Finalizable {
	public void myFinalize();
}
