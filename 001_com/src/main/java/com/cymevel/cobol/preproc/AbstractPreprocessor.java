/*
 * Base for preprocessors that hand out source lines one at a time through getLine. It registers
 * itself as a directive listener with the given directives on construction and unregisters on
 * close. It subscribes to SOURCEFORMAT and SOURCETABSTOP only. When either changes, it recomputes
 * the column delimiters or the tab replacement string. Subclasses read these through the protected
 * getters while converting lines.
 */
package com.cymevel.cobol.preproc;

import com.cymevel.cobol.compiler.Directives;
import com.cymevel.cobol.compiler.SourceFormat;
import com.cymevel.cobol.compiler.directives.BaseDirective;
import com.cymevel.cobol.compiler.directives.IDirectiveListener;
import com.cymevel.cobol.compiler.directives.SOURCEFORMAT;
import com.cymevel.cobol.compiler.directives.SOURCETABSTOP;

import java.io.Closeable;
import java.io.IOException;

public abstract class AbstractPreprocessor implements IDirectiveListener, Closeable {
    private final String filePath;
    private Directives directives;
    /**
     * Indexed by directive index with 323 slots; the constructor sets only 287 and 288.
     */
    private final boolean[] subscribedDirectivesFlags = new boolean[323];

    @Override
    public void onDirectiveChanged(BaseDirective directive) {
        // Indexes 287 and 288 must belong to SOURCEFORMAT and SOURCETABSTOP objects, or the casts
        // throw ClassCastException.
        switch(directive.getIndex()) {
            case 287: // SOURCEFORMAT
                SOURCEFORMAT sourceFormatDirective = (SOURCEFORMAT) directive;
                setSourceFormat(sourceFormatDirective.getFormat());
                break;
            case 288: // SOURCETABSTOP
                SOURCETABSTOP sourceTabStopDirective = (SOURCETABSTOP) directive;
                setTabSize(sourceTabStopDirective.getTabSize());
                break;
        }
    }

    private int commentDelimiter;
    private int codeDelimiter;

    /**
     * Delimiters are 1-based columns. A commentDelimiter of 7 puts the indicator at column 7, and
     * codeDelimiter caps the text after it. A commentDelimiter of 0 means the format has no
     * indicator column.
     */
    private void setSourceFormat(final SourceFormat sourceFormat) {
        switch(sourceFormat) {
            case FIXED:
                commentDelimiter = 7;
                codeDelimiter = 65;
                break;

            case VARIABLE:
                commentDelimiter = 7;
                codeDelimiter = 256;
                break;

            // Any other format has no indicator column and a 256-character limit.
            default:
                commentDelimiter = 0;
                codeDelimiter = 256;
                break;
        }
    }

    private int tabSize;
    private String tabReplacer;

    /**
     * A null size clears the replacer so tabs stay as they are, but tabSize keeps its previous
     * value. FixedFactory.SPACES must hold at least tabSizeInput characters, or the String
     * constructor throws IndexOutOfBoundsException.
     */
    private void setTabSize(final Integer tabSizeInput) {
        if (tabSizeInput != null) {
            tabSize = tabSizeInput;
            tabReplacer = new String(FixedFactory.SPACES, 0, tabSizeInput);
        } else {
            tabReplacer = null;
        }
    }

    // ABSTRACT METHODS
    /**
     * @return next source code line, handling their states (eg: copy)
     */
    public abstract CachedCobolLine getLine() throws IOException;

    // IMPLEMENTATIONS

    public AbstractPreprocessor(String filePath, Directives directives) {
        // Subscribes to the two directives handled in onDirectiveChanged.
        this.subscribedDirectivesFlags[287] = true; // SOURCEFORMAT
        this.subscribedDirectivesFlags[288] = true; // SOURCETABSTOP

        this.filePath = filePath;
        registerListener(directives);
    }

    @Override
    public void close() throws IOException {
       // Subclasses that override close must call this to end the listener registration.
       unregisterListener();
    }

    protected String getFilePath() {
        return filePath;
    }

    @Override
    public Directives getDirectives() { return directives; }

    @Override
    public void setDirectives(Directives directives) { this.directives = directives; }

    @Override
    public boolean[] getSubscribedDirectivesFlags() {
        // Returns the live array, so changes made by a caller change the subscription.
        return subscribedDirectivesFlags;
    }

    protected int getCommentDelimiter() {
        return commentDelimiter;
    }

    protected int getCodeDelimiter() {
        return codeDelimiter;
    }

    protected int getTabSize() {
        return tabSize;
    }

    protected String getTabReplacer() {
        return tabReplacer;
    }
}
