package com.veltera.rts;

/**
 * A numeric item whose sign position can be told: leading or trailing, separate or embedded
 * in a digit.
 */
public interface SignEncOpt {
	boolean isSignLeading();

	boolean isSignSeparated();
}
