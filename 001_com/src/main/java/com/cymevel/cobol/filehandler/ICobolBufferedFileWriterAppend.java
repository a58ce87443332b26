/*
 * Single-method callback given a ByteBuffer key; may throw IOException.
 */
package com.cymevel.cobol.filehandler;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface ICobolBufferedFileWriterAppend {
    void call(ByteBuffer key) throws IOException;
}
