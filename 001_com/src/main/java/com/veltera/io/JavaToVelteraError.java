/*
 * Maps a Java exception to a runtime error number by testing its type in a fixed order; any
 * exception that matches none of the tested types yields 133.
 */
package com.veltera.io;

import com.veltera.rts.RuntimeErrorsNumbers;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.StreamCorruptedException;

public class JavaToVelteraError implements RuntimeErrorsNumbers {
	public static int map( Exception e) {
		if(e instanceof EOFException)
			return 110;
		if(e instanceof FileNotFoundException)
			return 130;
		if(e instanceof StreamCorruptedException)
			return 105;
		if(e instanceof SecurityException)
			return 131;
		if(e instanceof FileNotOpenException)
			return 101;
		return 133;
	}
}
