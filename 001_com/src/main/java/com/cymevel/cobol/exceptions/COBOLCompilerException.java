package com.cymevel.cobol.exceptions;

import com.cymevel.cobol.compiler.CompilerMessage;

/**
 * Stops the compilation of the current source; the message says why and where.
 */
public class COBOLCompilerException extends RuntimeException {
    private final CompilerMessage compilerMessage;

    public COBOLCompilerException(CompilerMessage compilerMessage) {
        super(compilerMessage.toString());
        this.compilerMessage = compilerMessage;
    }

    public COBOLCompilerException(String message) {
        super(message);
        this.compilerMessage = null;
    }

    /**
     * Null when the exception was made from a plain text.
     */
    public CompilerMessage getCompilerMessage() {
        return compilerMessage;
    }
}
