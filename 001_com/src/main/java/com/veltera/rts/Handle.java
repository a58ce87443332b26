package com.veltera.rts;

/**
 * Interface for handles.
 */
public interface Handle {
	/** Handle for null or void pointers */
	public final static int INVALID   = 0;
	/** Window handle */
	public final static int WINDOW    = 1;
	/** Sub-window handle */
	public final static int SUBWINDOW = 2;
	/** Font handle */
	public final static int FONT      = 3;
	/** Thread handle */
	public final static int THREAD    = 4;
	/** Menu handle */
	public final static int MENU      = 5;
	/** Control handle */
	public final static int CONTROL   = 6;
	/** Bitmap handle */
	public final static int BITMAP    = 7;
	/** Variable handle */
	public final static int VARIABLE  = 8;
	/** Unknown handle type */
	public final static int UNKNOWN   = 9;

	/** Return the type of the object referenced by this handle */
	public int type();
}
