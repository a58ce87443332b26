package com.veltera.rts;

/**
 * A MODIFY of a screen control that cannot be done (ON EXCEPTION).
 */
public class ModifyException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
