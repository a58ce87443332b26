package com.veltera.compiler;

import com.veltera.io.InvalidKeyException;

/**
 * The [NOT] INVALID KEY phrases of an I/O statement. The statement is wrapped in a try block:
 * NOT INVALID KEY statements follow it inside the try, the INVALID KEY ones run when an
 * InvalidKeyException is caught.
 */
public class InvalidKey extends Verb implements CobolToken, ErrorsNumbers {
	private Select sel;
	private BlockException invalidBlock;
	private Block notInvalidBlock;

	public InvalidKey(Token k, Select sel, Block parent, Verb v, Pcc pcc, TokenManager tm,
			Errors error) throws GeneralErrorException, EndOfProgramException {
		super(k, parent, pcc, tm, error);
		this.sel = sel;
		for (int i = 0; i < 2; i++) {
			Token tk = tm.getToken();
			boolean not = false;
			if (tk.getToknum() == TOK_NOT) {
				not = true;
				tk = tm.getToken();
			}
			if (tk.getToknum() != TOK_INVALID) {
				tm.ungetToken();
				if (not)
					tm.ungetToken();
				return;
			}
			tk = tm.getToken();
			if (tk.getToknum() != TOK_KEY)
				tm.ungetToken();
			if (not)
				notInvalidBlock = new Block(parent, parent.parent, v, pc, tm, error,
						parent.nesting + 1);
			else
				invalidBlock = new BlockException(parent, parent.parent, v, pc, tm, error,
						parent.nesting + 1, MyClass.getInstance(InvalidKeyException.class));
		}
	}

	public void check() throws GeneralErrorException {
	}

	boolean hasBlocks() {
		return invalidBlock != null || notInvalidBlock != null;
	}

	public String getCodeBefore() {
		return hasBlocks() ? "try {" + eol + parent.getIndent() : "";
	}

	public String getCode() {
		StringBuffer f = new StringBuffer();
		if (!hasBlocks())
			return "";
		if (notInvalidBlock != null)
			f.append(notInvalidBlock.getCode());
		f.append(eol).append(parent.getIndent());
		f.append("} catch (InvalidKeyException ").append(parent.getExceptName()).append(") {");
		Use.putFileStatus(f, sel, parent.getIndent());
		f.append(eol);
		if (invalidBlock != null)
			f.append(parent.getIndent()).append(invalidBlock.getCode());
		f.append(parent.getIndent()).append("}");
		return f.toString();
	}

	public Block getInvalidBlock() {
		return invalidBlock;
	}

	public Block getNotInvalidBlock() {
		return notInvalidBlock;
	}
}
