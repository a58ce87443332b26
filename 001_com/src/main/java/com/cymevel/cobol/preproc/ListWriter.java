package com.cymevel.cobol.preproc;

import com.cymevel.cobol.compiler.Directives;
import com.cymevel.cobol.compiler.directives.DirectivesConstants;
import com.cymevel.cobol.compiler.directives.SOURCEENCODING;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Writes a listing file in the source encoding.
 */
public class ListWriter {
    private final BufferedWriter writer;
    private final String fileName;

    public ListWriter(String fileName, Directives directives) throws IOException {
        this.fileName = fileName;
        SOURCEENCODING encoding = (SOURCEENCODING) directives.getDirective(DirectivesConstants.SOURCEENCODING);
        writer = Files.newBufferedWriter(Paths.get(fileName), encoding.getCodepage().getCharset());
    }

    public String getFileName() {
        return fileName;
    }

    public void write(char c) throws IOException {
        writer.write(c);
    }

    public void write(String text) throws IOException {
        writer.write(text);
    }

    /**
     * One source line as read; comments and directives keep their indicator.
     */
    public void write(CobolLine line) throws IOException {
        switch (line.getType()) {
            case CobolLine.COMMENT:
                writer.write('*');
                break;
            case CobolLine.DIRECTIVE:
                writer.write('$');
                break;
            case CobolLine.WARNING:
            case CobolLine.ERROR:
                writer.write("** ");
                break;
        }
        writer.write(line.getText());
        newLine();
    }

    public void newLine() throws IOException {
        writer.newLine();
    }

    public void close() throws IOException {
        writer.close();
    }
}
