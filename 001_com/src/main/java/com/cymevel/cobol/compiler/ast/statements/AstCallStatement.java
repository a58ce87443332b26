/*
 * Checks and lowers a CALL node. validate decides which USING parameters must not be promoted.
 * walk builds a Call from these parts: the program name; an entry point resolved at compile time
 * for literal names; parallel arrays of parameter modes and operands; an optional GIVING operand;
 * and the ON EXCEPTION and NOT ON EXCEPTION branches.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.Context;
import com.cymevel.cobol.compiler.EntryPoint;
import com.cymevel.cobol.compiler.IOperand;
import com.cymevel.cobol.compiler.UsingParameterMode;
import com.cymevel.cobol.compiler.ast.AstCallConvention;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.ast.common.AstGiving;
import com.cymevel.cobol.compiler.ast.common.AstNotOnException;
import com.cymevel.cobol.compiler.ast.common.AstOnException;
import com.cymevel.cobol.compiler.ast.common.AstUsing;
import com.cymevel.cobol.compiler.ast.common.AstUsingParameter;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.stmts.Call;
import com.cymevel.cobol.compiler.types.AbstractOperand;
import com.cymevel.cobol.compiler.types.StringLiteral;
import com.cymevel.cobol.rununit.Environment;

public class AstCallStatement extends AstNode {

    public AstCallStatement(Collector collector,Token token)  {
        super(collector,token);
    }

    @Override
    public void validate() {

        AstUsing using = getUniqueChild(AstUsing.class);
        if (using!=null) {
            int count = using.getChildrenCount();
            for(int i=0;i<count;i++) {
                AstUsingParameter parameter = (AstUsingParameter)using.getChild(i);
                AbstractOperand parameterName = parameter.getChildOperand(0);
                // A parameter blocks promotion when it is not numeric or is passed by reference.
                // Only a numeric parameter passed by content or by value is left promotable.
                if (!IOperand.isNumeric(parameterName) || parameter.getMode()==UsingParameterMode.Reference) {
                    denyPromotion(parameterName);
                }
            }
        }
    }

    @Override
    public void walk() {

        AbstractOperand programName;
        AstCallConvention cc = getUniqueChild(AstCallConvention.class);
        // A call-convention child comes first, so its presence moves the program name from child 0
        // to child 1.
        programName = getChildOperand(cc==null ? 0 : 1);

        // A numeric program name is reported as message 81, but walk still goes on to build the
        // Call.
        if (IOperand.isNumeric(programName)) {
            consoleWrite(81, programName);
        }

        EntryPoint target = null;
        // Only a string-literal name is looked up, after it is translated to a valid Java
        // identifier; any other name leaves target null.
        if (programName instanceof StringLiteral) {
            target = Context.retrieveEntryPoint(Environment.translateToValidJavaIdentifier(programName.toString()));
        }

        AbstractOperand[] urOperands = null;
        UsingParameterMode[] modes = null;

        AstUsing using = getUniqueChild(AstUsing.class);
        if (using != null) {

            int count = using.getChildrenCount();
            urOperands = new AbstractOperand[count];
            modes = new UsingParameterMode[count];

            // modes[i] and urOperands[i] describe the same parameter. Both arrays stay null when
            // the CALL has no USING phrase.
            for (int i = 0; i < count; i++) {
                AstUsingParameter param = (AstUsingParameter) using.getChild(i);
                modes[i] = param.getMode();
                urOperands[i] = param.getChildOperand(0);
            }
        }

        AstGiving giving = getUniqueChild(AstGiving.class);
        AbstractOperand givingOperand = null;
        if (giving!=null) {
            // Only the first GIVING operand is passed to the Call.
            givingOperand = giving.getOperands()[0];
        }


        Call call = new Call(this.getToken(),target,programName,modes,urOperands,givingOperand);
        call.setExceptionBlock(walkAsBranch(AstOnException.class));
        call.setNotExceptionBlock(walkAsBranch(AstNotOnException.class));
        getCode().addStatement(call);
    }
}
