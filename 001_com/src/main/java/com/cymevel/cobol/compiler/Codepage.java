package com.cymevel.cobol.compiler;

import java.nio.charset.Charset;

/**
 * A code page named in a directive and the charset that decodes it.
 */
public class Codepage {
    private final Charset charset;

    private Codepage(Charset charset) {
        this.charset = charset;
    }

    /**
     * Null when no charset of that name is known.
     */
    public static Codepage forName(String name) {
        try {
            return new Codepage(Charset.forName(name));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public Charset getCharset() {
        return charset;
    }
}
