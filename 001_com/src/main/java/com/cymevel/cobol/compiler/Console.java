package com.cymevel.cobol.compiler;

import java.io.PrintStream;

/**
 * Where the compiler reports: messages go to the error stream and are counted by severity.
 */
public class Console {
    private final PrintStream out;
    private int errors;
    private int warnings;

    public Console(PrintStream out) {
        this.out = out;
    }

    public void write(String text) {
        out.println(text);
    }

    public void write(CompilerMessage message) {
        if (message.getSeverity() == CompilerMessage.ERROR)
            errors++;
        else
            warnings++;
        out.println(message);
    }

    public int getErrors() {
        return errors;
    }

    public int getWarnings() {
        return warnings;
    }
}
