/*
 * Collects the literal values and from-through ranges of a VALUE clause. validate turns each child
 * into a LiteralsRange, with a null upper bound for a single value, and appends it. getValue,
 * getValues and getValuesCount therefore reflect data only after validate has run. A non-literal
 * operand is reported with message 61 and stored as a null bound.
 */
package com.cymevel.cobol.compiler.ast.common;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.ast.AstOperand;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.scope.LiteralsRange;
import com.cymevel.cobol.compiler.types.AbstractLiteral;
import com.cymevel.cobol.compiler.types.AbstractOperand;

import java.util.ArrayList;

public class AstValue extends AstNode {

    /**
     * Filled only by validate, one entry per accepted child, in child order.
     */
    private final ArrayList<LiteralsRange> values = new ArrayList<LiteralsRange>();

    public int getValuesCount() {
        return values.size();
    }

    @Override
    public boolean isUniqueNode() {
        return true;
    }

    /**
     * Returns the lower bound of the first range, so VALUE 5 THRU 9 gives 5; returns null when no
     * range has been added.
     */
    public AbstractLiteral getValue() {
        return getValuesCount() > 0 ? values.get(0).getFrom() : null;
    }

    public LiteralsRange[] getValues() {
        return values.toArray(new LiteralsRange[values.size()]);
    }

    private void addValue(AbstractLiteral value) {
        addValue(value,null);
    }

    private void addValue(AbstractLiteral from,AbstractLiteral through) {
        values.add(new LiteralsRange(from,through));
    }

    /**
     * Returns the operand cast to a literal, or reports message 61 against it and returns null, so
     * a stored range can hold null bounds.
     */
    private AbstractLiteral checkValue(AbstractOperand op) {

        if (op instanceof AbstractLiteral) {
            return (AbstractLiteral) op;
        } else {
            consoleWrite(61, op);
            return null;
        }
    }

    public AstValue(Collector collector,Token token) {
        super(collector,token);
    }

    @Override
    public void validate() {

        // Each child is one value: a THROUGH node gives a from-through range, a plain operand
        // gives a single value.
        for (AstNode valueNode : getChildren()) {
            if (valueNode instanceof AstThrough) {
                AstThrough through = (AstThrough) valueNode;
                AbstractLiteral v1 = checkValue(through.getOperand());
                AbstractLiteral v2 = checkValue(through.getOperandThrough());

                addValue(v1,v2);

            } else if (valueNode instanceof AstOperand) {
                AbstractLiteral v1 = checkValue(((AstOperand)valueNode).getOperand());
                addValue(v1);
            } else {
                // Any other child shape is reported and adds no range.
                consoleWrite(61, valueNode.getToken());
            }
        }
    }
}
