/*
 * Parses a compound condition into a flat, ordered list of simple conditions and connective
 * elements, then emits Java by concatenating each item's code. parseCond reads one simple
 * condition with its leading parentheses and negations. init repeats it, consuming the closing
 * parentheses and the and/or connective between conditions. Each condition's left operand and
 * operator are handed to the next, and openPar must be zero when parsing ends.
 */
package com.veltera.compiler;

public class Condition extends Verb implements CobolToken, ErrorsNumbers {
    VerbList allItems = new VerbList();
    /**
     * Count of '(' elements added to allItems and not yet matched by a ')' element; each ')'
     * consumed in init decrements it.
     */
    int openPar;
    // Left operand of the last simple condition, passed on to the next one.
    private Expression lastLeft;
    /**
     * Operator of the previous simple condition, passed to the next SimpleCondition together with
     * lastLeft.
     */
    int lastOp = 14;
    boolean fullCondition;

    public Condition(Expression op1, boolean sw88lev, Token token, Block parent, Pcc pc, TokenManager tm, Errors error)
            throws GeneralErrorException, EndOfProgramException {
        super(token, parent, pc, tm, error);

        SimpleCondition sc = new SimpleCondition(op1, sw88lev, token, parent, pc, tm, error);
        setLastLeft(sc.left);
        lastOp = sc.op;
        allItems.addItem(sc);
        fullCondition = sc.isFullCondition();

        Token t;
        // Only a following connective (rendered as && or ||) continues into a compound condition;
        // any other token is pushed back.
        switch ((t = tm.getToken()).getToknum()) {
        case 274:
        case 619:
            allItems.addItem(new CondElement(t, parent, pc, tm, error));
            init();
            break;
        default:
            tm.ungetToken();
        }
    }

    public Condition(Token token, Block parent, Pcc pc, TokenManager tm, Errors error)
            throws GeneralErrorException, EndOfProgramException {
        super(token, parent, pc, tm, error);
        init();
    }

    private void init() throws GeneralErrorException, EndOfProgramException {
        while (fullCondition = parseCond()) {
            Token t = null;
            // Closing parentheses are consumed only while some are open, so a ')' belonging to an
            // enclosing construct is left in the stream.
            while (openPar > 0 && (t = tm.getToken()).getToknum() == 41) {
                allItems.addItem(new CondElement(new Token(')', keyWord.getFLN(), 
                		keyWord.getOffset(), keyWord.getFileName()), 
                				 parent, pc, tm, error));
                openPar--;
            }
            // t is null when no parenthesis was open, and still ')' when the loop stopped because
            // openPar reached zero; both cases need a fresh token.
            if (t == null || t.getToknum() == 41) {
                t = tm.getToken();
            }
            switch (t.getToknum()) {
            case 274:
            case 619:
                allItems.addItem(new CondElement(t, parent, pc, tm, error));
                break;
            default:
                tm.ungetToken();
                if (openPar != 0) {
                    throw new GeneralErrorException(44, 4, keyWord, keyWord.getWord(), error);
                }
                return;
            }
        }
        if (openPar != 0) {
            throw new GeneralErrorException(44, 4, keyWord, keyWord.getWord(), error);
        }
    }

    void setLastLeft(Expression sc_left) {
    	// A type-1 operand that is not an object reference is not carried forward, so the next
    	// condition receives a null left operand.
    	if (sc_left.getType() == 1 && !sc_left.isObjectReference()) {
    		lastLeft = null;
    	} else {
    		lastLeft = sc_left;
    	}
    }
        
    public boolean parseCond() throws GeneralErrorException, EndOfProgramException {
        int cond1 = 0;
        int cond2[] = new int[1];
        Token t;
        // '(' tokens are only counted here; they become elements after SimpleCondition has had the
        // chance to change the count.
        while ((t = tm.getToken()).getToknum() == 40
                || t.getToknum() == 600) {
            if (t.getToknum() != 600) {
                cond1++;
            } else {
                Token t1 = tm.getToken();
                tm.ungetToken();
                // A negation followed by a binary operator belongs to the comparison itself, so
                // the loop stops and leaves it for SimpleCondition.
                if (SimpleCondition.isBinaryOperator(t1)) {
                    break;
                }
                // Pending parentheses are emitted before the negation, so that, e.g., ( NOT a
                // produces "(" and then " !" in that order.
                while (cond1 > 0) {
                    allItems.addItem(new CondElement(new Token('(', keyWord.getFLN(), keyWord.getOffset(), 
                    		keyWord.getFileName()), parent, pc, tm, error));
                    openPar++;
                    cond1--;
                }
                allItems.addItem(new CondElement(t, parent, pc, tm, error));
            }
        }
        tm.ungetToken();
        cond2[0] = cond1;
        // The count travels in a one-element array so SimpleCondition can change it; whatever
        // value it leaves there is the number of '(' elements emitted below.
        SimpleCondition sc = new SimpleCondition(cond2, lastLeft, lastOp, keyWord, parent, pc, tm, error);
        
        VariableName name = null;
        // Warning 257 is printed only when exactly one operand is a variable-length group, naming
        // that operand.
        if (sc.getLeft() != null && sc.getRight() != null) {
	        if (isVarLenGroup(sc.getLeft())) {
	        	if (!isVarLenGroup(sc.getRight())) {
	        		name = sc.getLeft().getAsVar();
	        	}
	        } else if (isVarLenGroup(sc.getRight())) {
	        	if (!isVarLenGroup(sc.getLeft())) {
	        		name = sc.getRight().getAsVar();
	        	}
	        }
        }
        if (name != null) {
        	error.print(257, 2, name.getNameToken(), name.getName());
        }
        
        cond1 = cond2[0];
        while (cond1 > 0) {
            allItems.addItem(new CondElement(new Token('(', keyWord.getFLN(), keyWord.getOffset(), 
            		keyWord.getFileName()), parent, pc, tm, error));
            openPar++;
            cond1--;
        }
        setLastLeft(sc.left);
        lastOp = sc.op;
        allItems.addItem(sc);
        return sc.isFullCondition();
    }

    private boolean isVarLenGroup(Expression g) {
    	VariableName name = g.getAsVar();
		return name != null && name.isVariableLengthGroup();
	}

	public boolean isFullCondition() {
        return fullCondition;
    }

    public Expression getLeft() {
    	return ((SimpleCondition)allItems.getFirst()).left;
    }
    
    public String getCode() {
        StringBuffer sb = new StringBuffer();
        for (Verb v = allItems.getFirst(); v != null; v = allItems.getNext()) {
            sb.append(v.getCode());
        }
        return sb.toString();
    }

    public void check() throws GeneralErrorException {
        for (Verb v = allItems.getFirst(); v != null; v = allItems.getNext()) {
            v.check();
        }
    }

	public VerbList getAllItems() {
		return allItems;
	}

}
