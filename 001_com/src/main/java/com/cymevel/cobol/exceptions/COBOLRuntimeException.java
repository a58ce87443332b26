package com.cymevel.cobol.exceptions;

/**
 * A failure of the run unit while a compiled program runs.
 */
public class COBOLRuntimeException extends RuntimeException {

    public COBOLRuntimeException(String message) {
        super(message);
    }
}
