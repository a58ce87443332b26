package com.veltera.rts;

/**
 * A program that knows its own COBOL name.
 */
public interface WithName {
	public String getName();
}
