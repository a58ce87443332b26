package com.cymevel.cobol.data;

/**
 * A text value, such as a program name given to CALL.
 */
public class CobolString {
    private final String value;

    public CobolString(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
