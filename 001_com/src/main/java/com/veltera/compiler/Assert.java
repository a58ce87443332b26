package com.veltera.compiler;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *  La classe Assert genera il codice di una istruzione assert Java. <br>
 *
 *  Sintassi: <br>
 *  <tt>ASSERT condizione OTHERWISE letterali-o-variabili</tt> <br>
 *  <br>
 *  I letterali e le variabili che seguono OTHERWISE formano il messaggio
 *  dell'asserzione.<br>
 */
public class Assert extends Verb implements CobolToken, ErrorsNumbers {
	private Condition cond;
	private ArrayList args=new ArrayList();
	/**
	 *  The parse phase of the condition is done by the object
	 *	<i>Condition</i>. <br>
	 *  After the condition the next token must be OTHERWISE, followed by the
	 *  literals and variables of the message.<br>
	 */
	public Assert (Token ki,Block parent,Pcc pcc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super (ki, parent, pcc, tm, error);
		cond = new Condition (keyWord, parent, pc, tm, error);
		// Only a complete condition is accepted, since it becomes the boolean of the Java assert.
		if (cond.isFullCondition () == false)
			throw new IllegalConditionException (keyWord, error);
		Token tk;
		if ((tk = tm.getToken ()).getToknum () != 624) 
			throw new ExpectedFoundException (tk, error, "OTHERWISE");
		tk = tm.getToken ();
		// Tokens are collected until the first one that is neither a literal, a special register
		// nor a variable; that token is pushed back.
		while (true) {
			switch (tk.getToknum ()) {
			// literals and special registers
			case 10001:
			case 10002:
			case 10017:
			case 10022:
				args.add (tk);
				break;
			// variables
			case 10009:
				tm.ungetToken ();
				VariableName vn = VariableName.getAny (tm, error, parent, pc);
				MyClass mc = vn.getType ();
				// A void value cannot be concatenated into the message, so it is rejected with
				// error 149.
				if (mc != null && mc.getName ().equals ("void")) 
					throw new GeneralErrorException (149, 4, 
							keyWord, vn.getName (), error);
				args.add (vn);
				break;
			default:
				tm.ungetToken ();
				return;
			}
			tk = tm.getToken ();
		}
	}


	/**
	 *  Generates the assert statement, whose message is the concatenation
	 *  of the literals and variables following OTHERWISE.<br>
	 */
	public String getCode ()
	{
		StringBuffer s = new StringBuffer ();
		s.append (parent.getIndent ());
		getCodeDebug (s);
		s.append ("assert ");
		s.append (cond.getCode ());
		// The message starts from an empty string, so every later operand is string-concatenated,
		// even when no arguments follow OTHERWISE.
		s.append (": \"\"");
		for (Iterator i = args.iterator (); i.hasNext (); ) {
			Object o = i.next ();
			s.append ("+");
			if (o instanceof Token) 
				s.append (getCodeLiteral ((Token) o));
			else
				s.append (((VariableName) o).getCode ());
		}
		s.append (";");
		s.append (eol);
		getCodeDebugEnd (s);
		return s.toString ();
	}


	/**
	 *  Empty function.
	 */
	public void check () throws GeneralErrorException {

	}
}
