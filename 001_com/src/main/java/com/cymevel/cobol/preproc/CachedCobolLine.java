package com.cymevel.cobol.preproc;

import com.cymevel.cobol.compiler.ISourceReference;

/**
 * A CobolLine together with its file, line number and column limits, used as a source reference
 * for messages.
 */
public class CachedCobolLine implements ISourceReference {
    final private String sourceFile;
    final private int lineNumber;
    final private CobolLine cobolLine;
    final private int leftDelimiter;
    final private int rightDelimiter;

    /**
     * Creates a new cached line.
     *  @param sourceFile Every SourceReference have a file used in compilation that it is in (this case it is always <b>sourceFile</b>).
     * @param lineNumber line number
     * @param cobolLine cobol line to cache
     */
    public CachedCobolLine(final String sourceFile, final int lineNumber, final CobolLine cobolLine) {
        // Delimiters of 0 mean the line carries no column information.
        this(sourceFile, lineNumber, cobolLine, 0, 0);
    }
    /**
     * Creates a new cached line.
     * @param sourceFile Every SourceReference have a file used in compilation that it is in (this case it is always <b>sourceFile</b>).
     * @param lineNumber line number
     * @param cobolLine cobol line to cache
     * @param leftDelimiter left delimiter used during cobol line generation (fixed format only)
     */
    public CachedCobolLine(final String sourceFile, final int lineNumber, final CobolLine cobolLine, final int leftDelimiter) {
        this(sourceFile, lineNumber, cobolLine, leftDelimiter, 0);
    }

    /**
     * Creates a new cached line.
     * @param sourceFile Every SourceReference have a file used in compilation that it is in (this case it is always <b>sourceFile</b>).
     * @param lineNumber line number
     * @param cobolLine cobol line to cache
     * @param leftDelimiter left delimiter used during cobol line generation (fixed format only)
     * @param rightDelimiter right delimiter used during cobol line generation (fixed format only)
     */
    public CachedCobolLine(final String sourceFile, final int lineNumber, final CobolLine cobolLine, final int leftDelimiter, final int rightDelimiter) {
        this.sourceFile = sourceFile;
        this.lineNumber = lineNumber;
        this.cobolLine = cobolLine;
        this.leftDelimiter = leftDelimiter;
        this.rightDelimiter = rightDelimiter;
    }

    @Override
    public String toString() {
        return "CachedCobolLine{" +
                "lineNumber=" + lineNumber +
                ", cobolLine=" + cobolLine +
                '}';
    }

    @Override
    public int getSourceLine() {
        return lineNumber;
    }

    @Override
    public int getSourceColumn() {
        // Reports the left delimiter, meaning the indicator column, as the source column.
        return leftDelimiter;
    }

    @Override
    public String getSourceFile() {
        return sourceFile;
    }

    public CobolLine getCobolLine() {
        return cobolLine;
    }

    public int getRightDelimiter() {
        return rightDelimiter;
    }
}
