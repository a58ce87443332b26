/*
 * Writes the arguments as one info message to the logger from LoggerFactory.get(-1). It returns
 * literal 1 once the message is written, and 0 when there are no arguments or no logger.
 */
package com.veltera.lib_n;

import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;

public class C$WRITELOG implements VelteraCall {

	@Override
	public Object call(Object[] args) {
		if (args == null || args.length < 1) {
			return Factory.getNumLiteral(0L, 1, 0, false);
		} else {
			Logger log = LoggerFactory.get(-1);
			if (log == null)
				return Factory.getNumLiteral(0L, 1, 0, false);
			// Several arguments are joined with no separator, so "AB" and "CD" are logged as
			// "ABCD".
			if (args.length > 1) {
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < args.length; i++) {
					buf.append(args[i].toString());
				}
				log.info(buf.toString());
			} else {
				log.info(args[0].toString());
			}
		}
		return Factory.getNumLiteral(1L, 1, 0, false);
	}

	@Override
	public void perform(int arg0, int arg1) {
	}

	@Override
	public void finalize() {
	}

}
