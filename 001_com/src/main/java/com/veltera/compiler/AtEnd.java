package com.veltera.compiler;

import com.veltera.io.AtEndException;

/** Parses the AT END and NOT AT END phrases of an I/O statement.
 * The statement is wrapped in a try block: the NOT AT END statements
 * follow it inside the try, the AT END statements are executed when
 * an AtEndException is caught.
 */
public class AtEnd extends Verb implements CobolToken, ErrorsNumbers {
	private Select sel; // The select whose file status is set on AT END
	private BlockException atEndBlock;
	private Block notAtEndBlock;
	
	/** Parses <br>
	 * <code>[NOT] [AT] END statements [NOT [AT] END statements]</code><br>
	 * @throws GeneralErrorException if END is missing.
	 */
	public AtEnd(Token k, Select sel, Block parent,Verb v, Pcc pcc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {		
		super(k, parent, pcc, tm, error);
		this.sel = sel;
		Token tk;
		boolean notAtEnd = false;
		// A leading NOT means the first block is NOT AT END, and then no second phrase is parsed.
		if ((tk = tm.getToken()).getToknum () == 600) {
			notAtEnd = true;
			tk = tm.getToken ();
			// AT is optional after NOT; the test below can only skip AT when no NOT came before.
			if (tk.getToknum () == 284) tk = tm.getToken ();
		}
		if (tk.getToknum () == 284) tk = tm.getToken ();
		if (tk.getToknum () != 424) 
			throw new ExpectedFoundException (tk, error, "END");
		// The last argument marks the kind of block being parsed: 6 for NOT AT END and 5 for AT
		// END.
		if (notAtEnd) notAtEndBlock = new Block(parent, parent.parent, v,pc,tm,error,parent.nesting+1,6);
		else {
			atEndBlock = new BlockException (parent, parent.parent, v, pc, tm, error, parent.nesting +1, MyClass.getInstance (com.veltera.io.AtEndException.class),5);
		}
		tk = tm.getToken ();
		// A NOT AT END is accepted only after an AT END; otherwise the token read is pushed back.
		if (notAtEnd == false && tk.getToknum () == 600) {
			tk = tm.getToken ();
			if (tk.getToknum () == 284) tk = tm.getToken ();
			if (tk.getToknum () != 424) 
				throw new ExpectedFoundException (tk, error, "END");
			notAtEndBlock = new Block(parent, parent.parent, v,pc, tm, error, parent.nesting+1);
		} else tm.ungetToken ();
		}

	public void check () throws GeneralErrorException {}

		boolean hasBlocks () { return atEndBlock != null || notAtEndBlock != null; }
		/**
		 * Opens the try block when an AT END or NOT AT END block is present.
		 * @return the string representing the code
		 */
		public String getCodeBefore () {
			StringBuffer f = new StringBuffer();
			// With neither block the statement is not wrapped and nothing is emitted.
			if (atEndBlock != null || notAtEndBlock != null) {
				f.append ("try {"); f.append (eol); f.append (parent.getIndent ());
			}
			return f.toString ();
		}
		
		/** Generates the NOT AT END code and closes the try block with
		 * the catch of AtEndException containing the AT END code.
		 * @return the string representing the code in above mentioned blocks.
		 */
		public String getCode () {
			StringBuffer f = new StringBuffer ();
			if (atEndBlock != null || notAtEndBlock != null) {
				// NOT AT END code is placed inside the try after the I/O statement, so it runs
				// only when no AtEndException was thrown.
				if (notAtEndBlock != null) f.append (notAtEndBlock.getCode ());
				f.append (eol); f.append (parent.getIndent ());
				f.append ("} catch (AtEndException "); 
				f.append (parent.getExceptName ());
				f.append (") {");
				// The file status of the select is set before the AT END statements run, so they
				// can read it.
				Use.putFileStatus(f, sel, parent.getIndent ());
				f.append (eol);
				if (atEndBlock != null) {
					f.append (parent.getIndent ());
					f.append (atEndBlock.getCode ());
				}
				f.append (parent.getIndent ());
				f.append ("}");
			}
			return f.toString ();
		}
		
		public Block getAtEndBlock () { return atEndBlock; }
		public Block getNotAtEndBlock () { return notAtEndBlock; }
}
