package com.cymevel.cobol.compiler.stmts;

import com.cymevel.cobol.compiler.DataCategory;
import com.cymevel.cobol.compiler.ISourceReference;
import com.cymevel.cobol.compiler.Statements;
import com.cymevel.cobol.compiler.types.AbstractOperand;

import java.util.Arrays;

/**
 * Parsed INITIALIZE statement holding its operands and the FILLER, ALL, category, REPLACING and
 * DEFAULT options.
 */
public class Initialize extends AbstractStatement {

    /**
     * Initializes all the fields, including those with FILLER in their data names.
     */
    private boolean withFiller;

    /**
     * Set when the ALL phrase is used.
     */
    private boolean allValue;

    /**
     * Data category. Defines the categories of data fields that can be initialized.
     */
    private DataCategory categoryValue;

    /**
     * Replacing operands, indexed by the ordinal of their data category.
     */
    private AbstractOperand[] replacing;

    /**
     * Use the system defaults that depend on the data category of the receiving field.
     */
    private boolean defaults;

    /**
     * Operands of the statement.
     */
    private final AbstractOperand[] operands;

    @Override
    public Statements getStatement() {
        return Statements.INITIALIZE;
    }

    /**
     * Records the REPLACING operand for one data category, replacing any earlier operand for that
     * category.
     */
    public void setReplacing(DataCategory category, AbstractOperand operand) {
        // The array is created on first use, so getReplacing returns null when no REPLACING phrase
        // was set.
        if (replacing == null)
            replacing = new AbstractOperand[DataCategory.values().length];
        // The slot index is the category ordinal, so the array length always equals the number of
        // DataCategory constants.
        replacing[category.ordinal()] = operand;
    }

    /**
     * The operands array is stored as given, with no copy and no null check.
     */
    public Initialize(ISourceReference sourceReference, AbstractOperand[] operands) {
        super(sourceReference);
        this.operands = operands;
    }

    @Override
    public String toString() {
        return "Initialize{" +
                "withFiller=" + withFiller +
                ", allValue=" + allValue +
                ", categoryValue=" + categoryValue +
                ", replacing=" + Arrays.toString(replacing) +
                ", defaults=" + defaults +
                ", operands=" + Arrays.toString(operands) +
                '}';
    }

    public boolean isWithFiller() {
        return withFiller;
    }

    public void setWithFiller(boolean withFiller) {
        this.withFiller = withFiller;
    }

    public boolean isAllValue() {
        return allValue;
    }

    public void setAllValue(boolean allValue) {
        this.allValue = allValue;
    }

    public DataCategory getCategoryValue() {
        return categoryValue;
    }

    public void setCategoryValue(DataCategory categoryValue) {
        this.categoryValue = categoryValue;
    }

    /**
     * Returns null when no REPLACING was set; otherwise unset categories hold null.
     */
    public AbstractOperand[] getReplacing() {
        return replacing;
    }

    public boolean isDefaults() {
        return defaults;
    }

    public void setDefaults(boolean defaults) {
        this.defaults = defaults;
    }

    public AbstractOperand[] getOperands() {
        return operands;
    }
}
