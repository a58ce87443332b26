package com.veltera.compiler;

/** Parses and generates the code needed by the Cancel statement. */
public class Cancel extends Verb implements CobolToken, ErrorsNumbers {
	private TokenList nameToken = new TokenList ();
	private VariableNameList nameVar = new VariableNameList ();
	private boolean forceDynamic, all, client;
		
	/** Constructor for the parser. <br>
	 * Parses CANCEL [CLIENT] followed by any number of program names,
	 * given as literals or variables, or by ALL. <br>
	 * The token following the names is given back to the token manager.
	 * @param k the CANCEL token
	 * @param parent the parent procedure
	 * @param pcc the pcc manager
	 * @param tm the lexical token manager
	 * @param error the errors manager
	 */
	public Cancel (Token k, Block parent, Pcc pcc,TokenManager tm, Errors error)
		throws GeneralErrorException, EndOfProgramException {
		super (k, parent, pcc, tm, error);
		// Calls are dynamic unless -sc is set; only static calls keep a program object that must
		// be rebuilt.
		forceDynamic = tm.getOptionList().getOption("-sc") == null;
		Token n;
		// optional CLIENT
		if ((n = tm.getToken ()).getToknum () == 328)
			client = true;
		else tm.ungetToken ();
		while (true) {
			if ((n = tm.getToken ()).getToknum () == 10009) {
				tm.ungetToken ();
				nameVar.addItem (VariableName.get (tm, error, pc));
			} else if (n.getToknum () == 10001) {
				nameToken.addItem (n);
				// Literal names are registered as static calls only without CLIENT and with -sc
				// set.
				if (forceDynamic == false && client == false) 
					pc.setCall (n);
			} else if (n.getToknum () == 262) all = true;
			else break;
		}
		tm.ungetToken ();
		// At least one name or ALL is required; otherwise the token after CANCEL is reported as
		// unexpected.
		if (nameVar.getItemNum () == 0 && nameToken.getItemNum () == 0 && 
				all == false) 
			throw new UnexpectedTokenException (n, error);
	}
	
	
	/** Empty function. Checks are not needed on this command.
	 */
	public void check () throws GeneralErrorException {
	}
	
	
	/** Returns the string to be added in the procedure code where this
	 * statement is located. Every named program is cancelled through
	 * Factory; for static calls the program object is also recreated.
	 * @return string containing the code of the statement
	 */
	public String getCode () {
		StringBuffer f = new StringBuffer ();
		f.append (parent.getIndent ());
		getCodeDebug (f);
		if (all) {
			if (client) f.append ("Factory.clientCancelAll ();");
			else f.append ("Factory.cancelAll ();");
		} else {
			for (Token name = nameToken.getFirst (); name != null; ) {
				if (client) f.append ("Factory.clientCancel (");
				else f.append ("Factory.cancel (");
				f.append ("\"");
				f.append (name.getCode ().trim ()); 
				f.append ("\");");
				// For static calls a fresh instance replaces the cancelled one, so the next CALL
				// starts from initial state.
				if (forceDynamic == false && client == false) {
					f.append (eol);
					f.append (parent.getIndent ());
					f.append (Call.getObjName (name));
					f.append (" = new ");
					f.append (Call.getClassName (name));
					f.append ("();");
				}
				f.append (eol);
				name = nameToken.getNext ();
			}
			for (VariableName name = nameVar.getFirst (); name != null; name = nameVar.getNext ()) {
				if (client) f.append ("Factory.clientCancel (");
				else f.append ("Factory.cancel (");
				f.append (name.getCode ());
				// Variable names are trimmed at run time, because program names stored in
				// variables may carry padding.
				f.append (".toString().trim());");
				f.append (eol);
			}
		}
		getCodeDebugEnd (f);
		return f.toString ();
	}
	
	public TokenList getNameTokens() { return nameToken; }
	
	public VariableNameList getNameVars() { return nameVar; }
	
	public boolean isAll() { return all; }
}
