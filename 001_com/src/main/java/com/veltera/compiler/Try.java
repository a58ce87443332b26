/*
 * Parses TRY, its CATCH clauses, an optional FINALLY and END-TRY, checks the catch types and
 * generates a Java try statement. The constructor builds the try block, then calls doCatch for
 * each CATCH. catchClass and catchBlocks are parallel lists: index i in each belongs to the same
 * clause. The CATCH EXCEPTION handler is held apart in defException and must come after every
 * typed catch. An EndTry verb is appended to the last handler parsed, and getCode writes the typed
 * catches in source order, with the default catch after them.
 */
package com.veltera.compiler;

import java.util.Vector;

public class Try extends Verb implements CobolToken, ErrorsNumbers {
	private Block tryBlock;
	private Vector catchClass;
	private Vector catchBlocks;
	private Block finallyBlock;
	/**
	 * Holds the handler parsed most recently, which receives the EndTry verb; if it is still null
	 * after the CATCH loop, no CATCH was seen.
	 */
	private Block lastExBlock;
	/*
	 * Default exception (catch exception)
	 */
	private BlockException defException;

	/**
	 * Try parser.
	 */
	public Try(Token keyWord, Block parent, Pcc pcc, TokenManager tm,
			Errors error) throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pcc, tm, error);
		Token tk;

		catchClass = new Vector();
		catchBlocks = new Vector();

		tryBlock = new Block(parent, parent.parent, this, pc, tm, error,
				parent.nesting + 1);

		// Reads tokens until one is not CATCH (315); that last token is put back only when at
		// least one handler exists.
		for (; (tk = tm.getToken()).getToknum() == 315;)
			doCatch();

		if (lastExBlock == null)
			throw new ExpectedFoundException(tk, error, "'CATCH'");
		else
			tm.ungetToken();

		tk = tm.getToken();
		if (tk.getToknum() == 489) {
			finallyBlock = new Block(parent, parent.parent, this, pc, tm,
					error, parent.nesting + 1);
		} else
			tm.ungetToken();
		tk = tm.getToken();
		if (tk.getToknum() != 452) {
			throw new ExpectedFoundException(tk, error, "'END-TRY'");
		}
		// EndTry receives the typed catch blocks only, because the default handler is never added
		// to that list.
		lastExBlock.verbs.addItem(new EndTry(tk, lastExBlock, pc, tm, error,
				catchBlocks));
		endStmt = true;
	}

	/**
	 * Do catch of try.
	 */
	void doCatch() throws GeneralErrorException, EndOfProgramException {
		Token tk = tm.getToken();

		// 474 starts the default handler, which catches java.lang.Exception; a second one is error
		// 131.
		if (tk.getToknum() == 474) {
			if (defException != null)
				throw new GeneralErrorException(131, 4,
						keyWord, "EXCEPTION", error);
			lastExBlock = defException = new BlockException(parent,
					parent.parent, this, pc, tm, error, parent.nesting + 1,
					MyClass.getInstance(Exception.class));
			tryBlock.setCatchBlock(defException);
		} else {
			tm.ungetToken();

			if (defException != null) {
				// an exception class after CATCH EXCEPTION
				throw new GeneralErrorException(
						133,
						4, keyWord, "", error);
			}

			VariableName variableName = VariableName.getObject(tm, error,
					parent, pc);
			if (variableName == null) {
				throw new UnexpectedTokenException(tm.getToken(), error);
			}
			// Adding to both lists here keeps their indexes aligned, and getCode relies on that
			// when it reads the type for each block.
			catchClass.addElement(variableName);

			BlockException ex;
			lastExBlock = ex = new BlockException(parent, parent.parent, this,
					pc, tm, error, parent.nesting + 1, variableName.getType());
			tryBlock.setCatchBlock(ex);
			catchBlocks.addElement(ex);
		}
	}

	/**
	 * Check Try statement.
	 */
	public void check() throws GeneralErrorException {
		MyClass lastType = null;
		int num = catchClass.size();

		for (int i = 0; i < num; i++) {
			VariableName vn = (VariableName) catchClass.elementAt(i);

			// Each type is compared only with the one just before it, giving error 131 when that
			// earlier type isAssignableFrom the current one; the inner loop below still catches
			// exact duplicates anywhere later in the list.
			if (lastType != null && lastType.isAssignableFrom(vn.getType()))
				throw new GeneralErrorException(131, 4,
						keyWord, vn.getType().getName(), error);
			lastType = vn.getType();

			for (int y = i + 1; y < num; y++) {
				if (vn.getType().equals(
						((VariableName) catchClass.elementAt(y)).getType()))
					throw new GeneralErrorException(131, 4,
							keyWord, vn.getType().getName(), error);
			}
			// Each type must be assignable to Throwable and its declaration must be a factory,
			// else error 75.
			if (!vn.getType().isAssignableTo(Throwable.class)
					|| !vn.getVarDecl().isFactory)
				throw new GeneralErrorException(75, 4,
						keyWord, vn.getType().getName(), error);
		}

		// With a default handler present, an explicit catch of Exception would duplicate it, so it
		// is error 131.
		if (defException != null) {
			MyClass c = MyClass.getInstance(Exception.class);
			for (int i = 0; i < num; i++) {
				if (c.equals(((VariableName) catchClass.elementAt(i)).getType()))
					throw new GeneralErrorException(131, 4,
							keyWord, c.getName(), error);
			}
		}
	}

	/**
	 * Get the code of try.
	 **/
	public String getCode() {
		StringBuffer sb = new StringBuffer();
		String indent = parent.getIndent();

		sb.append(indent);
		sb.append("try ");
		sb.append(eol);
		// a program not found that no CALL took, in the body, a paragraph it performs or a program
		// it calls, is a VelteraRuntimeException of it (Call): a CATCH that takes it gets it back
		boolean takesCallNotFound = defException != null;
		// The wrapper is needed when the default handler exists or any typed catch type
		// isAssignableFrom CallOverflowException.
		for (int i = 0; i < catchClass.size(); i++)
			takesCallNotFound |= ((VariableName) catchClass.elementAt(i)).getType()
					.isAssignableFrom(com.veltera.rts.CallOverflowException.class);
		// This one name from getExceptName is used by the wrapper and by every catch clause below.
		String ex = parent.getExceptName();
		if (takesCallNotFound)
			sb.append("{ try ").append(eol);
		sb.append(tryBlock.getCode());
		if (takesCallNotFound)
			sb.append(" catch (com.veltera.rts.VelteraRuntimeException ").append(ex).append(") {").append(eol)
					.append(indent).append("   if (").append(ex).append(".getCause() instanceof com.veltera.rts.CallOverflowException)")
					.append(" throw (com.veltera.rts.CallOverflowException) ").append(ex).append(".getCause();").append(eol)
					.append(indent).append("   throw ").append(ex).append(";").append(eol).append(indent).append("} }")
					.append(eol);

		for (int i = 0; i < catchBlocks.size(); i++) {
			VariableName vn = (VariableName) catchClass.elementAt(i);
			sb.append(" catch (");
			sb.append(vn.getType().getName());
			sb.append(" ");
			sb.append(parent.getExceptName());
			sb.append(")");
			sb.append(eol);
			sb.append(((Block) catchBlocks.elementAt(i)).getCode());
		}

		// Java rejects a narrower catch placed after a catch of Exception, so the default handler
		// is written last.
		if (defException != null) {
			sb.append(" catch (java.lang.Exception ");
			sb.append(parent.getExceptName());
			sb.append(")");
			sb.append(eol);
			sb.append(defException.getCode());
		}

		if (finallyBlock != null) {
			sb.append(" finally ");
			sb.append(finallyBlock.getCode());
			sb.append(eol);
		}

		sb.append(eol);
		return sb.toString();
	}

	/**
	 * Get the list catch classes.
	 */
	public Vector getCatchClasses() {
		return catchClass;
	}

	/**
	 * Get the list catch blocks.
	 */
	public Vector getCatchBlocks() {
		return catchBlocks;
	}

	/**
	 * Get the finally block.
	 */
	public Block getFinallyBlock() {
		return finallyBlock;
	}

	/**
	 * Get the try block.
	 */
	public Block getTryBlock() {
		return tryBlock;
	}

	/*
	 * Return true if the block has a default exception.
	 */
	public boolean hasDefaultException() {
		return defException != null;
	}
}
