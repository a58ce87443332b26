package com.cymevel.cobol.exceptions;

/**
 * A directive that is unknown, has a NO form or parameters it does not allow, or a value out of its
 * range.
 */
public class InvalidDirectiveException extends Exception {

    public InvalidDirectiveException(String message) {
        super(message);
    }
}
