package com.veltera.rts;

/**
 * A marker interface to denote that the instance is a PIC G object.
 */
public interface IPicG extends ICobolVar {
}
