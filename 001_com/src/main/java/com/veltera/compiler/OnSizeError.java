package com.veltera.compiler;

/**
 * The [NOT] ON SIZE ERROR phrases of an arithmetic statement. The stores of the statement return
 * true on a size error; with phrases they are written inside "if (...)" and the blocks become
 * its branches.
 */
public class OnSizeError extends Verb implements CobolToken, ErrorsNumbers {
	private Block onSizeBlock;
	private Block notOnSizeBlock;

	public OnSizeError(Token k, Block parent, Verb v, Pcc pcc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(k, parent, pcc, tm, error);
		for (int i = 0; i < 2; i++) {
			Token tk = tm.getToken();
			boolean not = false;
			if (tk.getToknum() == TOK_NOT) {
				not = true;
				tk = tm.getToken();
			}
			boolean on = tk.getToknum() == TOK_ON;
			if (on)
				tk = tm.getToken();
			if (tk.getToknum() != TOK_SIZE) {
				// not a size phrase: NOT belongs to someone else
				tm.ungetToken();
				if (not)
					tm.ungetToken();
				if (on)
					tm.ungetToken();
				return;
			}
			tk = tm.getToken();
			if (tk.getToknum() != TOK_ERROR)
				throw new ExpectedFoundException(tk, error, "ERROR");
			if (not) {
				if (notOnSizeBlock != null)
					throw new UnexpectedTokenException(tk, error);
				notOnSizeBlock = new Block(parent, parent.parent, v, pc, tm, error, parent.nesting + 1);
			} else {
				if (onSizeBlock != null)
					throw new UnexpectedTokenException(tk, error);
				onSizeBlock = new Block(parent, parent.parent, v, pc, tm, error, parent.nesting + 1);
			}
		}
	}

	public void check() throws GeneralErrorException {
		if (onSizeBlock != null)
			onSizeBlock.check();
		if (notOnSizeBlock != null)
			notOnSizeBlock.check();
	}

	public boolean hasBlocks() {
		return onSizeBlock != null || notOnSizeBlock != null;
	}

	public Block[] getNestedBlocks() {
		if (onSizeBlock != null && notOnSizeBlock != null)
			return new Block[] { onSizeBlock, notOnSizeBlock };
		if (onSizeBlock != null)
			return new Block[] { onSizeBlock };
		if (notOnSizeBlock != null)
			return new Block[] { notOnSizeBlock };
		return new Block[0];
	}

	/** Written before the stores of the statement. */
	public String getCodeBefore() {
		return hasBlocks() ? "if (" : "";
	}

	/** Written after the stores: closes the condition and writes the branches. */
	public String getCode() {
		if (!hasBlocks())
			return ";";
		StringBuffer sb = new StringBuffer(") ");
		if (onSizeBlock != null)
			sb.append(onSizeBlock.getCode());
		else
			sb.append("{ }");
		if (notOnSizeBlock != null) {
			sb.append(" else ");
			sb.append(notOnSizeBlock.getCode());
		}
		return sb.toString();
	}

	public Block getOnSizeBlock() {
		return onSizeBlock;
	}

	public Block getNotOnSizeBlock() {
		return notOnSizeBlock;
	}
}
