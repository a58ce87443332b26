/*
 * Single-method callback returning a ByteBuffer per call; may throw IOException.
 */
package com.cymevel.cobol.filehandler;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface ICobolFileSequentialNext {
    ByteBuffer call() throws IOException;
}
