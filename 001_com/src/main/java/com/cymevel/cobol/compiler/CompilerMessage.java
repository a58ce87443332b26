package com.cymevel.cobol.compiler;

/**
 * A numbered compiler message with its place in the source. The number picks the severity and the
 * text; the arguments fill the text.
 */
public class CompilerMessage {
    public static final int WARNING = 1;
    public static final int ERROR = 2;

    /**
     * Severity and text of each message number; a number with no entry is an error with its
     * arguments as text.
     */
    private static final Object[][] MESSAGES = {
            {0, WARNING, "%s"},
            {1, ERROR, "%s"},
            {2, ERROR, "Unexpected token: %s"},
            {3, ERROR, "Undeclared data name: %s"},
            {4, ERROR, "Undeclared paragraph: %s"},
            {5, ERROR, "Invalid directive: %s"},
            {6, ERROR, "Unsupported feature: %s"},
            {7, ERROR, "Unexpected end of source"},
            {8, ERROR, "Invalid picture string: %s"},
            {9, ERROR, "Clause already specified: %s"},
            {36, ERROR, "User name not unique: %s"},
    };

    private final int code;
    private final ISourceReference source;
    private final Object[] args;

    public CompilerMessage(int code, ISourceReference source, Object... args) {
        this.code = code;
        this.source = source;
        this.args = args;
    }

    private Object[] entry() {
        for (Object[] entry : MESSAGES)
            if ((Integer) entry[0] == code)
                return entry;
        return null;
    }

    public ISourceReference getSource() {
        return source;
    }

    public int getSeverity() {
        Object[] entry = entry();
        return entry == null ? ERROR : (Integer) entry[1];
    }

    public String getText() {
        Object[] entry = entry();
        if (entry == null) {
            StringBuilder text = new StringBuilder();
            for (Object arg : args)
                text.append(arg).append(' ');
            return text.toString().trim();
        }
        return String.format((String) entry[2], args);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (source != null && source.getSourceFile() != null) {
            text.append(source.getSourceFile());
            if (source.getSourceLine() > 0)
                text.append('(').append(source.getSourceLine()).append(')');
            text.append(": ");
        }
        text.append(getSeverity() == ERROR ? "error " : "warning ")
                .append(String.format("%04d", code)).append(": ").append(getText());
        return text.toString();
    }
}
