/*
 * At construction, builds the operand for a named register: it looks up the register name in scope
 * without a qualifier, takes the first declaration returned and wraps it with the token in the
 * DataItemReference that getOperand returns.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.scope.DataItemDeclaration;
import com.cymevel.cobol.compiler.types.AbstractOperand;
import com.cymevel.cobol.compiler.types.DataItemReference;

public class AstRegisterReference extends AstOperand {
    private final AbstractOperand operand;

    public AstRegisterReference(Collector compiler, Token token, String register) {
        super(compiler, token);
        DataItemDeclaration dd = getScope().getDataItem(register, null)[0];
        operand = new DataItemReference(token, dd);
    }

    public AbstractOperand getOperand() {
        return operand;
    }
}
