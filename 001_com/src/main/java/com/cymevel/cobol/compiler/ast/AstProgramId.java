/*
 * Stores the symbol of its AstPublicSymbol child as the collector's formal name. It then derives
 * the module and package names from that symbol, or from the alias symbol when an AstAlias child
 * is present.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstProgramId extends AstNode {
    public boolean hasAlias() {
        return getUniqueChild(AstAlias.class) != null;
    }

    public boolean isUniqueNode() {
        return true;
    }

    public AstProgramId(Collector compiler, Token token) {
        super(compiler, token);
    }

    public void validate() {
        Collector collector = getCollector();

        AstPublicSymbol symbol = getUniqueChild(AstPublicSymbol.class);
        String name = symbol.getSymbol();
        collector.setFormalName(name);

        if (hasAlias()) {
            AstAlias alias = getUniqueChild(AstAlias.class);
            AstPublicSymbol s = alias.getAlias();
            name = s.getSymbol();
        }

        // The name is split at the last dot: a.b.Prog gives package a.b and module Prog, while a
        // name without a dot sets only the module name.
        int iDot = name.lastIndexOf('.');
        if (iDot < 0) {
            collector.setModuleName(name);
        } else {
            collector.setModuleName(name.substring(iDot + 1));
            collector.setPackageName(name.substring(0, iDot));
        }
    }
}
