/*
 * Parses an IF statement and generates the matching Java if/else. The constructor reads the
 * condition, then either a statement block or the 597 716 form, then an optional else branch (419
 * or 624) that takes the same two forms, and finally an optional 435 terminator. getCode turns the
 * parts into Java, and check validates the condition.
 */
package com.veltera.compiler;

public class If extends Verb implements CobolToken, ErrorsNumbers {
	Condition cond;

	boolean hasElse;

	Block ifBlock, elseBlock;

	NextSentence ns;

	public If(Token kw, Block parent, Pcc pc, TokenManager tm,
			Errors error) throws GeneralErrorException, EndOfProgramException {
		super(kw, parent, pc, tm, error);

		Token tk, thenKW = null;

		cond = new Condition(keyWord, this.parent, this.pc, this.tm,
				this.error);
		// Only a full condition is accepted; anything else throws IllegalConditionException at the
		// IF keyword.
		if (!cond.isFullCondition()) {
			throw new IllegalConditionException(keyWord,
					this.error);
		}
		tk = tm.getToken();
		// An optional token 764 between the condition and the then part is skipped.
		if (tk.getToknum() == 764) {
			tk = tm.getToken();
		}
		// The 597 716 form builds no block: the token after it must be 10006, 419, 624 or 435, and
		// it is pushed back for the else test.
		if (tk.getToknum() == 597) {
			thenKW = tk;
			tk = tm.getToken();
			if (tk.getToknum() != 716) {
				throw new ExpectedFoundException(tk, this.error,
						"SENTENCE");
			}
			tk = tm.getToken();
			if (tk.getToknum() != 10006 && tk.getToknum() != 419
					&& tk.getToknum() != 624 && tk.getToknum() != 435) {
				throw new ExpectedFoundException(tk, this.error,
						"ELSE|.");
			}
			tm.ungetToken();
		} else {
			tm.ungetToken();
			// The then-block is parsed with nesting one above the parent's.
			ifBlock = new Block(this.parent, this.parent.parent, this, pc, tm,
					error, this.parent.nesting + 1);
		}
		tk = tm.getToken();
		if (tk.getToknum() == 419 || tk.getToknum() == 624) {
			hasElse = true;
			Token afterElse = tm.getToken();
			// The else branch accepts the same 597 form and overwrites thenKW, so the one
			// NextSentence built later serves whichever branch used it.
			if (afterElse.getToknum() == 597) {
				thenKW = afterElse;
				tk = tm.getToken();
				if (tk.getToknum() != 716) {
					throw new ExpectedFoundException(tk, this.error,
							"SENTENCE");
				}
				tk = tm.getToken();
				if (tk.getToknum() != 10006 && tk.getToknum() != 419
						&& tk.getToknum() != 624 && tk.getToknum() != 435) {
					throw new ExpectedFoundException(tk, this.error, "ELSE|.");
				}
			} else {
				tm.ungetToken();
				elseBlock = new Block(this.parent, this.parent.parent, this, pc,
						tm, error, this.parent.nesting + 1);
				tk = tm.getToken();
			}
		}
		// A 435 terminator is consumed, and only then, when a 597 form was seen, is a NextSentence
		// built. Any terminator other than 10006, 419 or 624 draws error 154 naming END-IF and is
		// pushed back.
		if (tk.getToknum() == 435) {
			if (thenKW != null) {
				ns = new NextSentence(thenKW, parent, pc, tm, error);
			}
		} else {
			if (tk.getToknum() != 10006 && tk.getToknum() != 419
					&& tk.getToknum() != 624) {
				/* missing END-IF */
				error.print(154, 3, tk, "END-IF");
			}
			tm.ungetToken();
		}
	}

	public void check() throws GeneralErrorException {
		cond.check();
	}

	public String getCode() {
		StringBuffer buf = new StringBuffer();
		buf.append(parent.getIndent());
		getCodeDebug(buf);
		buf.append("if (");
		buf.append(cond.getCode());
		buf.append(")");
		// With no block, the branch holds the NextSentence code, or an empty body marked with a
		// comment when none was built.
		if (ifBlock != null) {
			buf.append(ifBlock.getCode());
		} else if (ns != null) {
			buf.append("{");
			buf.append(ns.getCode());
			buf.append("}");
		} else {
			buf.append("{ // NEXT SENTENCE" + eol + parent.getIndent() + "}");
		}
		if (hasElse) {
			if (elseBlock != null) {
				buf.append(" else ");
				buf.append(elseBlock.getCode());
			} else if (ns != null) {
				buf.append(" else {" + ns.getCode());
				buf.append("}");
			} else {
				buf
						.append(" else { // NEXT SENTENCE" + eol
								+ parent.getIndent() + "}");
			}
		}
		buf.append(eol);
		getCodeDebugEnd(buf);
		return buf.toString();
	}

	public Block getIfBlock() {
		return ifBlock;
	}

	public Block getElseBlock() {
		return elseBlock;
	}

	public Condition getCondition() {
		return cond;
	}

	public NextSentence getNextSentence() {
		return ns;
	}

	public boolean hasElse() {
		return hasElse;
	}
}
