package com.cymevel.cobol.compiler.frontend;

import com.cymevel.cobol.compiler.CompilerMessage;
import com.cymevel.cobol.exceptions.COBOLCompilerException;

import java.io.EOFException;
import java.io.IOException;

/**
 * Cuts the character stream into tokens. Commas and semicolons separate like spaces; the word after
 * PICTURE (and an optional IS) is read as a picture string.
 */
public class CobolParserTokenManager implements CobolParserConstants {
    private final CharStream stream;
    private final String sourceFile;
    private boolean pictureNext;

    public CobolParserTokenManager(CharStream stream, String sourceFile) {
        this.stream = stream;
        this.sourceFile = sourceFile;
    }

    /**
     * The next character of the current token, or -1 at the end of the source.
     */
    private int next() throws IOException {
        try {
            return stream.readChar();
        } catch (EOFException e) {
            return -1;
        }
    }

    private static boolean isSpace(int c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
    }

    private static boolean isWordChar(int c) {
        return c >= 0 && (Character.isLetterOrDigit(c) || c == '-' || c == '_');
    }

    private static boolean isDigit(int c) {
        return c >= '0' && c <= '9';
    }

    public Token getNextToken() throws IOException {
        char c;
        while (true) {
            try {
                c = stream.BeginToken();
            } catch (EOFException e) {
                return new Token(EOF, "", sourceFile, stream.getEndLine(), stream.getEndColumn());
            }
            if (!isSpace(c) && c != ',' && c != ';')
                break;
        }

        int line = stream.getBeginLine();
        int column = stream.getBeginColumn();

        if (pictureNext) {
            int n;
            while ((n = next()) >= 0 && !isSpace(n))
                ;
            if (n >= 0)
                stream.backup(1);
            String image = stream.GetImage();
            // a period or comma ending the string ends the clause, not the picture
            if (image.length() > 1 && (image.endsWith(".") || image.endsWith(","))) {
                stream.backup(1);
                image = image.substring(0, image.length() - 1);
            }
            if (!image.equalsIgnoreCase("IS")) {
                pictureNext = false;
                return new Token(PICTURE_STRING, image, sourceFile, line, column);
            }
            return new Token(WORD, "IS", sourceFile, line, column);
        }

        if (c == '"' || c == '\'') {
            StringBuilder value = new StringBuilder();
            while (true) {
                int n = next();
                if (n < 0 || n == '\n')
                    throw new COBOLCompilerException(new CompilerMessage(1,
                            new Token(STRING_LITERAL, "", sourceFile, line, column), "Literal not terminated"));
                if (n == c) {
                    int after = next();
                    if (after == c) {
                        value.append(c);
                        continue;
                    }
                    if (after >= 0)
                        stream.backup(1);
                    break;
                }
                value.append((char) n);
            }
            return new Token(STRING_LITERAL, value.toString(), sourceFile, line, column);
        }

        if (Character.isLetterOrDigit(c) || ((c == '+' || c == '-' || c == '.') && isDigitNext())) {
            int n;
            while ((n = next()) >= 0 && isWordChar(n))
                ;
            if (n >= 0)
                stream.backup(1);
            String image = stream.GetImage();
            if (image.matches("[+-]?[0-9]+|\\.[0-9]+")) {
                // a period followed by a digit is the decimal point of the literal
                if (n == '.' && isDecimalPart()) {
                    while ((n = next()) >= 0 && isDigit(n))
                        ;
                    if (n >= 0)
                        stream.backup(1);
                    image = stream.GetImage();
                }
                return new Token(NUMERIC_LITERAL, image, sourceFile, line, column);
            }
            if (c == '+' || c == '-' || c == '.')
                throw new COBOLCompilerException(new CompilerMessage(2,
                        new Token(WORD, image, sourceFile, line, column), image));
            image = image.toUpperCase();
            if (image.equals("PIC") || image.equals("PICTURE"))
                pictureNext = true;
            return new Token(WORD, image, sourceFile, line, column);
        }

        switch (c) {
            case '.':
                return new Token(DOT, ".", sourceFile, line, column);
            case '(':
                return new Token(LPAREN, "(", sourceFile, line, column);
            case ')':
                return new Token(RPAREN, ")", sourceFile, line, column);
            case '+':
                return new Token(PLUS, "+", sourceFile, line, column);
            case '-':
                return new Token(MINUS, "-", sourceFile, line, column);
            case '/':
                return new Token(SLASH, "/", sourceFile, line, column);
            case ':':
                return new Token(COLON, ":", sourceFile, line, column);
            case '=':
                return new Token(EQUAL, "=", sourceFile, line, column);
            case '*':
                if (follows('*'))
                    return new Token(POWER, "**", sourceFile, line, column);
                return new Token(STAR, "*", sourceFile, line, column);
            case '<':
                if (follows('='))
                    return new Token(LESS_EQUAL, "<=", sourceFile, line, column);
                return new Token(LESS, "<", sourceFile, line, column);
            case '>':
                if (follows('='))
                    return new Token(GREATER_EQUAL, ">=", sourceFile, line, column);
                return new Token(GREATER, ">", sourceFile, line, column);
        }
        throw new COBOLCompilerException(new CompilerMessage(2,
                new Token(WORD, String.valueOf(c), sourceFile, line, column), String.valueOf(c)));
    }

    private boolean follows(char expected) throws IOException {
        int n = next();
        if (n == expected)
            return true;
        if (n >= 0)
            stream.backup(1);
        return false;
    }

    private boolean isDigitNext() throws IOException {
        int n = next();
        if (n >= 0)
            stream.backup(1);
        return isDigit(n);
    }

    /**
     * At a period: true, with the period read, when a digit follows it.
     */
    private boolean isDecimalPart() throws IOException {
        next();
        int n = next();
        if (n >= 0)
            stream.backup(1);
        if (isDigit(n))
            return true;
        stream.backup(1);
        return false;
    }
}
