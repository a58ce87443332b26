package com.veltera.rts;

import java.io.File;

/**
 * Contract for a dynamically chosen output file: open with lock, advancing and extend options,
 * then write variables, single ints or advancing records. It can flush, close, remove a File and
 * set a minimum record size. Most operations return an int code, and getCobErrno exposes an error
 * number.
 */
public interface DynamicOutput extends IOConstants {

	public int getCobErrno();

	public int open(String fileName, int opMode, int lockMode, int advancing,
			boolean optional, boolean truncate, boolean readOnly,
			boolean extend, boolean leadingAdv);

	public int close();

	public int flush();

	public int write(ICobolVar cVar, int length, boolean leadingAdv); 

	public int write(int cPutRec);

	public int writeAdvancing(int length, int Offset, ICobolVar cVar, 
			int where, int wasEol);

	public int remove(File file);

	public void setMinRecSize(int recsz);

}
