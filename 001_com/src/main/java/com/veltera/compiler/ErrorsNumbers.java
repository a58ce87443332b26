package com.veltera.compiler;

/**
 * Severities and the error numbers used by name. The messages themselves are in Errors.
 */
public interface ErrorsNumbers {
	/**
	 * Severities, shown I, W, E and S: a note, a warning, an error the compiler corrects (as a
	 * missing period) and an error that stops the class being written.
	 */
	int INFO = 1;
	int WARNING = 2;
	int CORRECTED = 3;
	int ERROR = 4;

	int ERR_17 = 17;
	int ERR_22 = 22;
	int ERR_24 = 24;
	int ERR_29 = 29;
	int ERR_30 = 30;
	int ERR_51 = 51;
	int ERR_104 = 104;
	int ERR_182 = 182;
}
