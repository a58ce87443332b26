/*
 * Single-method callback returning bytes for a position and size.
 */
package com.cymevel.cobol.filehandler;

import java.io.IOException;

public interface ICobolFileSequentialRewrite {
    byte[] call(long position, long size) throws IOException;
}
