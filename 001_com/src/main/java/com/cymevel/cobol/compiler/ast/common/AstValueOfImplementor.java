/*
 * Plain syntax-tree node built from a collector and a token, adding no behavior to its AstNode
 * base.
 */
package com.cymevel.cobol.compiler.ast.common;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstValueOfImplementor extends AstNode {
    public AstValueOfImplementor(Collector col,Token token) {
        super(col,token);
    }
}
