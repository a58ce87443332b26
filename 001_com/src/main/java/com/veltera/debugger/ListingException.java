package com.veltera.debugger;

/** No listing can be built for the program: a file of it cannot be read. */
public class ListingException extends Exception {
	private static final long serialVersionUID = 1L;

	public ListingException(String message) {
		super(message);
	}
}
