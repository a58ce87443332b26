package com.cymevel.cobol.data;

/**
 * Bytes of storage allocated by size, such as the LOCAL-STORAGE of one call of a program.
 */
public class Memory implements IMemory {
    private final byte[] bytes;

    public Memory(int size) {
        bytes = new byte[size];
    }

    public byte[] getBytes() {
        return bytes;
    }
}
