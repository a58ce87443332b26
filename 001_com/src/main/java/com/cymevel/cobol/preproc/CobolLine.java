/*
 * Holds one preprocessed source line as its text and an integer type code taken from the constants
 * below. The constructor drops every trailing character whose code is at or below a space, so
 * trailing blanks, tabs and control characters go. A line made only of such characters becomes
 * empty text.
 */
package com.cymevel.cobol.preproc;

/**
 * Class CobolLine is used as input for CodeStream.fillBuffer. It contains the current line as String and type.
 *
 */
public class CobolLine {
    public final static int COMMENT = 0;
    public final static int CONTINUATION = 1;
    public final static int DEBUG = 2;
    public final static int DIRECTIVE = 3;
    public final static int NORMAL = 4;
    public final static int EMPTY = 5;
    public final static int COPY = 6;
    public static final int BUFFER = 7;
    public static final int WARNING = 8;
    public static final int ERROR = 9;

    /**
     * Shared instance of type EMPTY that preprocessors return for blank lines.
     */
    public static final CobolLine EMPTY_LINE = new CobolLine(EMPTY, "");

    private final String text;
    private final int type;

    public CobolLine(final int type, final String fullLine) {
        this.type = type;

        int length = fullLine.length();
        while(length > 0 && fullLine.charAt(length - 1) <= ' ') length--;
        if(length > 0) {
            if(length < fullLine.length()) {
                this.text = fullLine.substring(0, length);
            }
            else {
                // When nothing needs trimming, the same string object is kept.
                this.text = fullLine;
            }
        }
        else {
            this.text = "";
        }
    }

    public int length() {
        return text.length();
    }

    @Override
    public String toString() {
        return "CobolLine{" +
                "type=" + type +
                ", text='" + text + '\'' +
                '}';
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }
}
