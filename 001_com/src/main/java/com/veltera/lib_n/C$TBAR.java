package com.veltera.lib_n;

/**
 * The tool-bar routine's reading of an exception value, for the -xms menu routines: as
 * com.veltera.lib.C$TBAR.
 */
public class C$TBAR {

	public static String getExceptionValueStr(String text, float[] value) {
		return com.veltera.lib.C$TBAR.getExceptionValueStr(text, value);
	}
}
