/*
 * Checked exception whose only state is the int parNum, fixed by its constructor and read as a
 * public field.
 */
package com.veltera.rts;

public class DeclGotoException extends Exception {

    public int parNum;

    public DeclGotoException(int num) {
        super();
        parNum = num;
    }

}
