package com.veltera.gui;

/**
 * Where a DISPLAY left the cursor of a window (line and column, in cells), handed back to the
 * program; null when the caller wants nothing back.
 */
public class ParamLocationRet {
	public float line;
	public float column;
}
