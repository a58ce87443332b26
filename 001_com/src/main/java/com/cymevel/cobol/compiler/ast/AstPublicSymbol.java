/*
 * Holds a symbol name read from its token. On validation it checks every dot-separated part with
 * Utils.badJavaIdentifier, reporting 10 once, with the full symbol, on the first bad part.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.Utils;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstPublicSymbol extends AstNode {
    private String symbol;

    public String getSymbol() {
        return symbol;
    }

    public boolean isUniqueNode() {
        return true;
    }

    public AstPublicSymbol(Collector compiler, Token token) {
        super(compiler, token);

        // Quoted string literals are unquoted
        symbol = token.kind == 856 ? Utils.unquoteString(token.image) : token.image;
    }

    public void validate() {
        final String[] split = symbol.split("\\.");
        // String.split drops trailing empty strings, so a symbol made only of dots, such as "..",
        // splits to no parts and is reported here while the loop below does nothing.
        if (split.length == 0) {
            consoleWrite(10, getToken(), symbol);
        }

        for (String s : split) {
            if (Utils.badJavaIdentifier(s)) {
                consoleWrite(10, getToken(), symbol);
                break;
            }
        }
    }
}
