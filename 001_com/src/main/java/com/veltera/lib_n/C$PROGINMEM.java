/*
 * Reports whether a named program is loaded in the runtime's call registry: 1 if it has an entry
 * (for a LeveledRecursiveCall, only if it has a most recent instance), 0 if not, and -1 unless
 * exactly one argument is given.
 */
package com.veltera.lib_n;

import com.veltera.rts.CallManager;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.LeveledRecursiveCall;
import com.veltera.rts_n.Factory;

public class C$PROGINMEM implements VelteraCall 
{

	public Object call (Object args[]) {
		long resident = 0;
		if (args!=null && args.length == 1) {
			CallManager calls = Factory.getCalls();
			Object o;
			if (calls != null && (o = calls.get(Factory.prepareCallName(args[0].toString()))) != null) {
				// A leveled recursive entry can stay registered with no live instance, so that
				// entry alone does not count as resident.
				if (o instanceof LeveledRecursiveCall) {
					if (((LeveledRecursiveCall)o).getMostRecent() == null) {
						resident = 0;
					} else {
						resident = 1;
					}
				} else {
					resident = 1;
				}
			}
		} else {
		    resident = -1; 
		}
		return Factory.getNumLiteral(resident, 1, 0, false);
	}


    public void finalize() { }
    public void perform(int type, int handle) { }
}
