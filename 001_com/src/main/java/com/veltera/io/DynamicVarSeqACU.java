/*
 * Seeks to the file's real end before each length-prefixed append; writes not at the known end
 * fail with error 100.
 */
package com.veltera.io;

import IT.gallaza.isam.IsamException;

public class DynamicVarSeqACU extends DynamicVarSeq {
	
	public long write(byte buf[], int off, int len, boolean locked) {
		long l = 1;
		try {
			errno = 0;
			if(currPos >= fileLen) {
				theFile.seek(theFile.length());
				return super.write(buf,off,len,locked);
			}
			l = mapError(new IsamException(100));
		} catch (IsamException iex) {
			l = mapError(iex);
		}
		return l;
  	}
        
}
