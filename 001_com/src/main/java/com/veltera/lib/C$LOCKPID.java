/*
 * Returns the lock id reported by BaseFile as a 7-digit numeric literal, or 0 when no file has
 * been used yet or when reading the id throws.
 */
package com.veltera.lib;

import com.veltera.io.BaseFile;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;

public class C$LOCKPID implements VelteraCall {
  public Object call(Object[] args) {
	  long lockid = 0;
	  if( BaseFile.getLastUsedFile() != null ) { 
		  try {
			  lockid = BaseFile.getLockId();
		  } catch (Exception ignore) {}
	  }
	  return Factory.getNumLiteral(lockid, 7, 0, false);
  }

	public void perform(int entry, int section) {
	}

	public void finalize() {
	}
}
