package com.veltera.rts;

/**
 * A marker interface to denote that the instance is a PIC N object.
 */
public interface IPicN extends ICobolVar {
}
