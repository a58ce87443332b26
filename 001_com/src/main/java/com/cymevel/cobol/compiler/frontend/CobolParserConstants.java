package com.cymevel.cobol.compiler.frontend;

/**
 * Token kinds of the COBOL token manager.
 */
public interface CobolParserConstants {
    int EOF = 0;
    /**
     * A COBOL word: a reserved word or a user name, kept in upper case.
     */
    int WORD = 1;
    int NUMERIC_LITERAL = 2;
    /**
     * An alphanumeric literal; the image is its value, quotes removed.
     */
    int STRING_LITERAL = 3;
    /**
     * The character-string that follows PICTURE.
     */
    int PICTURE_STRING = 4;
    int DOT = 5;
    int LPAREN = 6;
    int RPAREN = 7;
    int PLUS = 8;
    int MINUS = 9;
    int STAR = 10;
    int SLASH = 11;
    int POWER = 12;
    int EQUAL = 13;
    int LESS = 14;
    int GREATER = 15;
    int LESS_EQUAL = 16;
    int GREATER_EQUAL = 17;
    int COLON = 18;

    String[] tokenImage = {
            "<EOF>", "<WORD>", "<NUMERIC_LITERAL>", "<STRING_LITERAL>", "<PICTURE_STRING>",
            "\".\"", "\"(\"", "\")\"", "\"+\"", "\"-\"", "\"*\"", "\"/\"", "\"**\"",
            "\"=\"", "\"<\"", "\">\"", "\"<=\"", "\">=\"", "\":\"",
    };
}
