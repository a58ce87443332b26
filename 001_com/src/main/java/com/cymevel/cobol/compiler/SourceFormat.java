package com.cymevel.cobol.compiler;

/**
 * Source layouts set by the SOURCEFORMAT directive.
 */
public enum SourceFormat {
    FIXED,
    VARIABLE,
    FREE
}
