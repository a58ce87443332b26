/*
 * Callable module: call takes an argument array and returns an Object; finalize is public here.
 */
package com.veltera.rts;

public interface VelteraCall extends VelteraModule {
    public Object call(Object[] args);
    public void finalize();     
}
