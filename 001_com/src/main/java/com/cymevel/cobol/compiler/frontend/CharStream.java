package com.cymevel.cobol.compiler.frontend;

import java.io.IOException;

/**
 * The characters the token manager reads, with the source place of the current token.
 */
public interface CharStream {

    char readChar() throws IOException;

    /**
     * Reads the first character of a token and marks where the token starts.
     */
    char BeginToken() throws IOException;

    /**
     * Gives back the last amount characters read, to be read again.
     */
    void backup(int amount);

    /**
     * The token text from its start to the last character read.
     */
    String GetImage();

    char[] GetSuffix(int length);

    void Done();

    int getBeginLine();

    int getBeginColumn();

    int getEndLine();

    int getEndColumn();
}
