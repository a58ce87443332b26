/*
 * Cancellable named call that invokes an entry by name, throwing IOException.
 */
package com.veltera.rts;

import java.io.IOException;

public interface IsRemote extends VelteraCall,WithName {
    public void cancel();
    public Object call(String entryName,Object[] args,boolean startSync) throws IOException;
}
