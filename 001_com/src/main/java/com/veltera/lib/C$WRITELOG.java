/*
 * Writes its arguments as one info message to the logger that LoggerFactory.get(-1) returns,
 * answering 1 when a message was written and 0 when there are no arguments or no logger.
 */
package com.veltera.lib;

import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;

public class C$WRITELOG implements VelteraCall {

    @Override
    public Object call(Object[] ARG) {
        if (ARG != null && ARG.length >= 1) {
            Logger log = LoggerFactory.get(-1);
            if (log != null) {
                // Several arguments are joined with no separator, so "A" and "B" are logged as
                // "AB".
                if (ARG.length > 1) {
                    StringBuffer sb = new StringBuffer();
                    for (int i=0; i<ARG.length; i++) {
                        sb.append(ARG[i].toString());
                    }
                    log.info(sb.toString());
                } else {
                    log.info(ARG[0].toString());
                }
                return Factory.getNumLiteral(1L, 1, 0, false);
            } else {
                return Factory.getNumLiteral(0L, 1, 0, false);
            }
        }
        return Factory.getNumLiteral(0L, 1, 0, false);
    }

    @Override
    public void finalize() {

    }

    @Override
    public void perform(int pnum, int snum) {
    }

}
