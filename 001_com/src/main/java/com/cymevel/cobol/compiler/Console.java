package com.cymevel.cobol.compiler;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Where the compiler reports: messages go to the error stream and are counted by severity.
 */
public class Console {
    private final PrintStream out;
    private int errors;
    private int warnings;
    private boolean echo;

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
        if (echo)
            echoLine(message.getSource());
        out.println(message);
    }

    /**
     * ECHO: a message is shown under the source line it is about.
     */
    public void setEcho(boolean echo) {
        this.echo = echo;
    }

    private void echoLine(ISourceReference source) {
        if (source == null || source.getSourceFile() == null || source.getSourceLine() < 1)
            return;
        try (Stream<String> lines = Files.lines(Paths.get(source.getSourceFile()), StandardCharsets.ISO_8859_1)) {
            lines.skip(source.getSourceLine() - 1).findFirst().ifPresent(out::println);
        } catch (IOException | UncheckedIOException e) {
            // the message goes out without its line
        }
    }

    public int getErrors() {
        return errors;
    }

    public int getWarnings() {
        return warnings;
    }
}
