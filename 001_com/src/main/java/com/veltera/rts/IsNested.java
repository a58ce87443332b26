package com.veltera.rts;

/**
 * Implemented by nested classes to give access to the parent instance.
 */
public interface IsNested {
    /**
     * Returns the instance that encloses this nested program.
     */
    Object getParentObject();

}
