/*
 * Contract for a dynamically chosen input file: open by name with modes and flags, read into char
 * or byte arrays or line by line, then close. Open and close return int codes, and getCobErrno
 * exposes an error number.
 */
package com.veltera.rts;

import java.io.IOException;

public interface DynamicInput extends IOConstants {
	public int getCobErrno();

	public int open(String fileName, int opMode, int accessMode,
			int lockMode, boolean optional, boolean truncate,
			boolean readOnly, boolean avoidCreation);

	public int close();

	public int read(char cPutRec[], int length, int Offset) throws IOException;

	public int read(byte cPutRec[], int length, int Offset) throws IOException;

	public String readLine() throws IOException;

}
