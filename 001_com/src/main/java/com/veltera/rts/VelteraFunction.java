package com.veltera.rts;

/**
 * A user-defined function (FUNCTION-ID) giving a value of type T.
 */
public interface VelteraFunction<T> {
}
