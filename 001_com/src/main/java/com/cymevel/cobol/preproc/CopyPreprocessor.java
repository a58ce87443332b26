package com.cymevel.cobol.preproc;

import com.cymevel.cobol.compiler.Directives;
import com.cymevel.cobol.exceptions.InvalidDirectiveException;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The default source reader: hands code lines on as BUFFER lines, sets the directives of $SET
 * lines and reads the copybook of a COPY statement in place of its line.
 */
public class CopyPreprocessor extends BasePreprocessor {
    /**
     * A COPY statement standing alone on its line: COPY name. or COPY "name".
     */
    private static final Pattern COPY = Pattern.compile("^\\s*COPY\\s+(\"[^\"]+\"|'[^']+'|[A-Za-z0-9$_.-]+?)\\s*\\.\\s*$",
            Pattern.CASE_INSENSITIVE);
    private static final String[] COPY_EXTENSIONS = {"", ".cpy", ".CPY", ".cbl", ".CBL"};

    private CopyPreprocessor copybook;

    public CopyPreprocessor(String filePath, Directives directives) throws IOException {
        super(filePath, directives);
    }

    @Override
    public CachedCobolLine getLine() throws IOException {
        if (copybook != null) {
            CachedCobolLine line = copybook.getLine();
            if (line != null)
                return line;
            copybook.close();
            copybook = null;
        }

        CachedCobolLine line = super.getLine();
        if (line == null)
            return null;

        CobolLine cobolLine = line.getCobolLine();
        switch (cobolLine.getType()) {
            case CobolLine.NORMAL:
            case CobolLine.CONTINUATION:
                Matcher copy = COPY.matcher(cobolLine.getText());
                if (copy.matches())
                    return openCopybook(line, copy.group(1));
                return cached(line, new CobolLine(CobolLine.BUFFER, cobolLine.getText()));

            case CobolLine.DIRECTIVE:
                String text = cobolLine.getText().trim();
                if (text.toUpperCase(Locale.ROOT).startsWith("SET ") || text.equalsIgnoreCase("SET"))
                    text = text.substring(3);
                try {
                    getDirectives().parse(text);
                } catch (InvalidDirectiveException e) {
                    return cached(line, new CobolLine(CobolLine.ERROR, e.getMessage()));
                }
                return line;

            default:
                return line;
        }
    }

    private CachedCobolLine cached(CachedCobolLine line, CobolLine cobolLine) {
        return new CachedCobolLine(line.getSourceFile(), line.getSourceLine(), cobolLine,
                line.getSourceColumn(), line.getRightDelimiter());
    }

    private CachedCobolLine openCopybook(CachedCobolLine line, String name) throws IOException {
        if (name.startsWith("\"") || name.startsWith("'"))
            name = name.substring(1, name.length() - 1);
        File dir = new File(getFilePath()).getParentFile();
        for (String extension : COPY_EXTENSIONS) {
            File file = new File(dir, name + extension);
            if (file.isFile()) {
                copybook = new CopyPreprocessor(file.getPath(), getDirectives());
                return getLine();
            }
        }
        return cached(line, new CobolLine(CobolLine.ERROR, "Copybook not found: " + name));
    }

    @Override
    public void close() throws IOException {
        if (copybook != null)
            copybook.close();
        super.close();
    }
}
