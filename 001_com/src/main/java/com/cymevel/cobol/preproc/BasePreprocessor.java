/*
 * Reads a source file line by line and turns each line into a typed CobolLine, using the
 * delimiters and tab replacer kept by the base class. The source encoding comes from directive
 * 286. A line with an unknown indicator is still returned, and a warning is queued. The next
 * getLine call returns that warning before any further source line is read. The warning carries
 * the number of the line that raised it, because lineNumber has not moved on since.
 */
package com.cymevel.cobol.preproc;

import com.cymevel.cobol.compiler.Directives;
import com.cymevel.cobol.compiler.directives.SOURCEENCODING;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class BasePreprocessor extends AbstractPreprocessor {
    private final BufferedReader reader;
    private int lineNumber;
    private CobolLine pendingMessage;

    /**
     * Creates a new buffered reader.
     *
     * @param filePath source code file path
     * @param directives current configuration
     * @throws IOException if the source file cannot be opened
     */
    public BasePreprocessor(String filePath, Directives directives) throws IOException {
        super(filePath, directives);
        // Index 286 must hold a SOURCEENCODING directive, or the cast throws.
        SOURCEENCODING sourceEncodingDirective = (SOURCEENCODING) directives.getDirective(286);
        this.reader = Files.newBufferedReader(Paths.get(filePath).toAbsolutePath(), sourceEncodingDirective.getCodepage().getCharset());
    }

    @Override
    public void close() throws IOException {
        super.close();
        this.reader.close();
    }

    /**
     * @param source string to get substring from
     * @param beginIndex start index
     * @return the requested substring, limiting to source length (= avoiding IndexOutOfBoundsException)
     */
    private String safeSubstring(final String source, final int beginIndex) {
        // Returns an empty string when beginIndex is at or past the end; a negative beginIndex
        // still throws.
        if(beginIndex < source.length())
            return source.substring(beginIndex);

        return "";
    }

    /**
     * Converts input line to CobolLine, using current delimiters, tabSize and sourceFormat from Directives.
     *
     * @param line line to convert
     * @return converted line
     */
    private CobolLine getCobolLine(final String line) {
        if(line.isEmpty()) {
            return CobolLine.EMPTY_LINE;
        }

        // An asterisk in column 1 makes a whole-line comment in every format; this is checked
        // before tabs are expanded.
        if (line.charAt(0) == '*') {
            return new CobolLine(CobolLine.COMMENT, safeSubstring(line, 1));
        }

        final String tabReplacer = getTabReplacer();
        // Each tab becomes the same fixed run of spaces, not a jump to the next tab stop.
        final String processingLine = tabReplacer != null ? line.replace("\t", getTabReplacer()) : line;
        final int commentDelimiter = getCommentDelimiter();
        final int codeDelimiter = getCodeDelimiter();
        // For FIXED, commentDelimiter 7 drops the first six columns, so the text starts with the
        // indicator from column 7.
        String text = commentDelimiter > 0 ? safeSubstring(processingLine, commentDelimiter - 1) : processingLine;
        if (text.isEmpty()) {
            return CobolLine.EMPTY_LINE;
        }

        int lineCategory = CobolLine.NORMAL;
        // For FIXED with codeDelimiter 65, the text keeps 66 characters: the indicator at column 7
        // plus columns 8 to 72. Free format keeps 256 characters.
        if (codeDelimiter > 0 && text.length() > codeDelimiter) {
            text = commentDelimiter > 0 ? text.substring(0, codeDelimiter + 1) : text.substring(0, codeDelimiter);
        }

        // Only formats with an indicator column enter this block; free format goes straight to the
        // trimmed '$' check below.
        if (commentDelimiter > 0) {
            final char indicator = text.charAt(0);
            switch (indicator) {
                case ' ':
                    // space
                    break;

                case '/':
                case '*':
                    lineCategory = CobolLine.COMMENT;
                    break;

                case '$':
                    lineCategory = CobolLine.DIRECTIVE;
                    break;

                case '-':
                    lineCategory = CobolLine.CONTINUATION;
                    break;

                case 'd':
                case 'D':
                    lineCategory = CobolLine.DEBUG;
                    break;

                default:
                    // The line itself still goes on as NORMAL text without its indicator. getLine
                    // returns this warning before reading again, so a second warning can never
                    // overwrite it.
                    pendingMessage = new CobolLine(CobolLine.WARNING, "Unknown indicator character, ignored");
            }

            // The indicator is removed for every category, including a space.
            text = safeSubstring(text, 1);
            switch (lineCategory) {
                case CobolLine.COMMENT:
                    return new CobolLine(CobolLine.COMMENT, text);

                case CobolLine.DIRECTIVE:
                    return new CobolLine(CobolLine.DIRECTIVE, text);

                case CobolLine.CONTINUATION:
                case CobolLine.DEBUG:
                    // A continuation or debug line with only blanks after the indicator becomes an
                    // empty line.
                    if (text.trim().isEmpty()) {
                        return CobolLine.EMPTY_LINE;
                    }
                    return new CobolLine(lineCategory, text);
            }
        }

        // Lines with a space or unknown indicator, and every free-format line, arrive here.
        final String trimmedText = text.trim();
        if (trimmedText.isEmpty()) {
            return CobolLine.EMPTY_LINE;
        }

        // A '$' after leading blanks marks a directive in any format, and the returned text drops
        // that '$'.
        if (trimmedText.charAt(0) == '$') {
            return new CobolLine(CobolLine.DIRECTIVE, safeSubstring(trimmedText, 1));
        }

        // The text is returned untrimmed so leading spaces keep their columns; CobolLine removes
        // the trailing blanks.
        return new CobolLine(CobolLine.NORMAL, text);
    }

    @Override
    public CachedCobolLine getLine() throws IOException {
        CachedCobolLine cachedCobolLine;

        // A queued warning is returned on its own, and no source line is read on this call.
        if (pendingMessage != null) {
            cachedCobolLine = new CachedCobolLine(getFilePath(),
                    lineNumber,
                    pendingMessage,
                    getCommentDelimiter(),
                    getCodeDelimiter()
            );
            pendingMessage = null;
        }
        else {
            final String line = reader.readLine();
            if(line == null) {
                // A null return tells the caller that the source has ended.
                return null;
            }
            final CobolLine cobolLine = getCobolLine(line);
            lineNumber++;
            cachedCobolLine = new CachedCobolLine(
                    getFilePath(),
                    lineNumber,
                    cobolLine,
                    getCommentDelimiter(),
                    getCodeDelimiter()
            );
        }

        return cachedCobolLine;
    }
}
