package com.cymevel.cobol.preproc;

import java.util.Arrays;

/**
 * Fixed runs of characters the source readers cut their fillers from.
 */
final class FixedFactory {
    /**
     * As long as the longest tab stop SOURCETABSTOP allows.
     */
    static final char[] SPACES = new char[80];

    static {
        Arrays.fill(SPACES, ' ');
    }

    private FixedFactory() {
    }
}
