package com.cymevel.cobol.compiler.frontend;

import com.cymevel.cobol.compiler.ISourceReference;

/**
 * A token read from the source, with its place.
 */
public class Token implements ISourceReference {
    public final int kind;
    public final String image;
    public final String sourceFile;
    public final int beginLine;
    public final int beginColumn;

    public Token(int kind, String image, String sourceFile, int beginLine, int beginColumn) {
        this.kind = kind;
        this.image = image;
        this.sourceFile = sourceFile;
        this.beginLine = beginLine;
        this.beginColumn = beginColumn;
    }

    /**
     * True for the word given, in upper case.
     */
    public boolean is(String word) {
        return kind == CobolParserConstants.WORD && image.equals(word);
    }

    @Override
    public int getSourceLine() {
        return beginLine;
    }

    @Override
    public int getSourceColumn() {
        return beginColumn;
    }

    @Override
    public String getSourceFile() {
        return sourceFile;
    }

    @Override
    public String toString() {
        return kind == CobolParserConstants.EOF ? CobolParserConstants.tokenImage[kind] : image;
    }
}
