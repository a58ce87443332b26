/*
 * Single-method callback mapping a CobolFileBase and an int to bytes.
 */
package com.cymevel.cobol.filehandler;

public interface ICobolFileBase {
    public byte[] call(CobolFileBase file, int record);
}
