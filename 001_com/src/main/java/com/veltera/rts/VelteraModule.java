package com.veltera.rts;

/** 
 * A COBOL module that can be performed.
 */
public interface VelteraModule {
    /**
     * Runs the given section and paragraph of the module.
     */
    public void perform(int section,int paragraph);
}
