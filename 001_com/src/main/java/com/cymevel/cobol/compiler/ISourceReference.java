package com.cymevel.cobol.compiler;

/**
 * A place in the source: file, line and column, for messages.
 */
public interface ISourceReference {
    int getSourceLine();

    int getSourceColumn();

    String getSourceFile();
}
