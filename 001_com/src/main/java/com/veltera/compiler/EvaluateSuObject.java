/*
 * Parses one subject or object of an EVALUATE and turns it into Java code. The constructor sorts
 * it into a type: a fixed keyword gives a constant answer, a full condition is kept as a
 * Condition, and anything else becomes an expression, optionally with a second thru expression.
 * getCode then emits code by that type, and setBoolVar can replace a condition's code with a
 * variable name.
 */
package com.veltera.compiler;

public class EvaluateSuObject extends Verb implements CobolToken, ErrorsNumbers {  
	Expression expr, exprThru;
	Condition cond;
	Block block;
	// 1, 3 and 7 always match, 2 never, 4 is an expression, 5 and 6 are conditions
	int type = 0;
	boolean not, thru;	
	String boolVar;
public EvaluateSuObject(Token keyword, Block block, Pcc pc, TokenManager tm, Errors error, boolean when, Expression first) 
		throws GeneralErrorException, EndOfProgramException {
	super(keyword, block, pc, tm, error);
	// The marker lets the parse rewind to before an optional negation token.
	TokenManager.Marker m = tm.getMarker();
	tm.setMarker(m);
	Token t;
	if ((t = tm.getToken()).getToknum() == 600) {
		not = true;
		t = tm.getToken();
	}
	switch (t.getToknum()) {
	case 40:
	case 10001:
	case 10002:
	case 10009:
	case 10017:
		// These tokens start a fresh operand, so the given first expression is dropped and the
		// condition is parsed on its own.
		first = null;
		break;
	case 275:
		if (when) throw new UnexpectedTokenException(t, error);
		type = 3;
		return;
	case 482:
		type = 2;
		return;
	case 622:
		if (when) throw new UnexpectedTokenException(t, error);
		type = 7;
		return;
	case 782:
		type = 1;
		return;
	}

	tm.ungetToken();
	if (first != null) {
		cond = new Condition(first, not, keyWord, parent, pc, tm, error);
		not = false;
	}
	else cond = new Condition(keyWord, parent, pc, tm, error);
	if (cond.isFullCondition()) {
		// Here the negation was not folded into a condition built from first. The condition is
		// therefore parsed again from the marker with the negation token included, and not is
		// cleared.
		if (not) {
			not = false;
			tm.rewindToMarker(m);
			cond = new Condition(keyWord, parent, pc, tm, error);
		}
		if (first != null) type = 6;
		else type = 5;
	} else {
		expr = cond.getLeft();
		type = 4;
		if (!when) {
			t = tm.getToken();
			// Only a subject (when is false) may have a second expression. Its numeric kind must
			// match the first, or the parse fails.
			if (t.getToknum() == 770 || t.getToknum() == 769) {
				exprThru = new Expression(new int[]{0}, keyWord, parent, pc, tm, error);
				if (expr.isNumeric() != exprThru.isNumeric()) throw new IllegalConditionException(keyWord, error);
				thru = true;
			}
			else tm.ungetToken();
		}
	}
}
	
	void setBlock(Block block) {
		this.block = block;
	}
public void check() throws GeneralErrorException {
	if (cond != null) cond.check();
}
	
	
	void setBoolVar(String boolVar_) {
		boolVar = boolVar_;
	}
	
	public String getCode() {
		switch (type) {
		case 1:
		case 3:
		case 7: return "true";
		case 6:
		// A boolean variable set through setBoolVar replaces the condition's own code.
		case 5: if (boolVar == null) return "("+cond.getCode()+")"; else return boolVar;
		case 4: return expr.getCode();
		default: return "false";
		}
	}
	
	/**
	 * Call only when thru is set; exprThru is null otherwise.
	 */
	public String getCodeThru() {
		return exprThru.getCode();
	}
	
	public Expression getExpr() {
		return expr;
	}
	
	public Expression getExprThru() {
		return exprThru;
	}
	
	public Condition getCond() {
		return cond;
	}
	
	public Block getBlock() {
		return block;
	}
	
	public int getType() {
		return type;
	}
	
	public boolean isNot() {
		return not;
	}
	
	public String toString() {
		return keyWord.getOriginalWord();
	}
	
}
