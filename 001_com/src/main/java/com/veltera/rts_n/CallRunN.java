/*
 * Routes program-run failures to ErrorBox.show and preloading to Factory.preload.
 */
package com.veltera.rts_n;

import com.veltera.rts.CallRun;

public abstract class CallRunN extends CallRun {

    public CallRunN(String args[]) {
        super(args);
    }
    
    protected void handleError(Throwable e) {
    	ErrorBox.show(e);
    }
    
    protected void preload() {
    	Factory.preload();
    }
}
