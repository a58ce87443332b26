/*
 * An Error carrying an int, num, which the no-argument constructor leaves 0.
 */
package com.veltera.rts;

/** ExitPointException.
 */
public class ExitPointException extends Error {
	public int num; 
	public ExitPointException() {
	} 
	public ExitPointException(int n) {
		num = n; 
	}
}
