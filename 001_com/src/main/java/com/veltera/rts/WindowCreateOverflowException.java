package com.veltera.rts;

/**
 * Eccezione sollevata dagli event handler della creazione di finestre
 * 
 */
public class WindowCreateOverflowException extends VelteraRuntimeException {
	public WindowCreateOverflowException(String message, Exception e) {
		// Error code 2. The cause is folded into the message text rather than chained.
		super(2, message + " (" + e +  ")");
	}
	
}
