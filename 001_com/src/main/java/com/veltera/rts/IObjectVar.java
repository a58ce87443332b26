/*
 * Numeric variable, per INumericVar, that adds only a free operation.
 */
package com.veltera.rts;

public interface IObjectVar extends INumericVar {
    public void free();
}
