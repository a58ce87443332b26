/*
 * Parses one ADD statement from the token stream in the constructor and later writes the Java
 * source that performs it. The constructor chooses the corresponding form or the list form from
 * the first token after the verb. It fills numList with literal addends, varList with variable
 * addends, varToList with receiving items and varGiving with GIVING targets, sets the rounded
 * flags, and parses an OnSizeError after the operands. getCode reads these lists and emits one of
 * three shapes: corresponding code, addToMe calls when isOptimizable holds, or a general sum from
 * getInitialEvaluation assigned to every target.
 */
package com.veltera.compiler;

/*
 This object represents the ADD verb.

 Syntax:
	add        ::= ADD num-item-list TO var-item-list gr-option
	             | ADD num-item-list TO var-item-list OPT_GIVING var-item-list gr-option
	             | ADD CORR[ESPONDING] variable TO item gr-option
	num-item-list ::= num-expr | num-expr num-item-list
	num-expr   ::= var-item | num-literal
	var-item-list ::= item | item var-item-list
	item       ::= variable | variable ROUNDED
	var-item   ::= variable
	gr-option      ::= on-size-error-opt
*/

public class Add extends Verb
   implements CobolToken, ErrorsNumbers, OnSizeErrorProvider
{

	// List that contain number
	private TokenList      numList   = new TokenList();

	// List that contain variable
	private VariableNameList varList    = new VariableNameList();

	// List that contain variable for corresponding clause or
	// after the TO phrase
	private VariableNameList varToList  = new VariableNameList();

	// List that contain variable for giving clause only
	private VariableNameList varGiving  = new VariableNameList();

	/**
	 * corresponding is set only by addCorr, and giving only when a GIVING list is parsed.
	 * corrRounded records a rounded flag on the corresponding receiver, and getCodeCorrEach
	 * applies it to every generated pair.
	 */
	private boolean        corresponding,
					   corrRounded,
					   giving;
	/**
	 * Both parse paths either build this or throw, so getCode and isOptimizable can call
	 * ose.hasBlocks without a null test once construction succeeds.
	 */
	private OnSizeError    ose;

	// Constructor
	public Add(Token token, Block block, Pcc pcc, TokenManager tm,
			  Errors error)
	   throws GeneralErrorException, EndOfProgramException
	{
		super(token, block, pcc, tm, error);
		// Syntax:    ADD ... TO var1, ...
		//            ADD var TO var  ..GIVING list
		//            ADD CORR var TO var
		Token tok;
		// The token read here is consumed. For the list form it is passed to addTo, which treats
		// it as the first operand instead of reading a new one.
		if ( (tok = tm.getToken()).getToknum() == 381
				|| tok.getToknum() == 380 )
		{
			// Add corresponding
			addCorr(tok, token, block, pc, tm, error);
		} else {
			addTo(tok, token, block, pc, tm, error);
		}
	}

	/* ADD ... TO ...
		Syntax:
	     ADD num-item-list TO var-item-list GIVING var-item-list
	     ADD var-item TO var-item GIVING var-item-list
	*/
	private void addTo(Token tok, Token kw, Block block, Pcc pc, TokenManager tm,
	                   Errors error)
	   throws GeneralErrorException, EndOfProgramException
	{
		// var holds the last variable parsed and is reset to null after each literal. This lets a
		// 704 token attach only to a variable directly before it, and the final check uses it to
		// see whether the statement ended on a variable.
		VariableName var = null;
		Token       tokGiving = null;

		// Get the numeric list
		boolean end = false;
		while (!end)
		{
			switch (tok.getToknum())
			{
			 case 10002:
			 case 10017:
			 	// Save as a num like
			 	numList.addItem(tok);
                var = null;
			 	break;
			 // A 10001 token counts as an addend only when isNull holds, and then it is turned
			 // into a zero literal. Any other 10001 token ends the list and stays in tok for the
			 // following tests.
			 case 10001:
			     if (tok.isNull())
			     {
			         tok.setZero();
			         numList.addItem(tok);
			         var = null;
			     }
			     else
			         end = true;
			     break;
			 // Here 704 both marks the variable and ends the list. The next token has to be read
			 // here because the read at the bottom of the loop is skipped once end is true.
			 case 704:
			     if (var != null)
			     {
				    // ROUNDED ends the first list; the token after it is read into tok for the
				    // tests that follow.
				    var.rounded = true;
				    // ROUNDED closes the list
				    end = true;
				    tok = tm.getToken();
			     }
				// Else
				// error !!!
			 	else
			 		throw new UnexpectedTokenException(tok, error);
				break;
			 // The name token is pushed back so getAny can re-read the full reference. The
			 // variable must be numeric and not edited, unless Expression.isDeclaredNumber accepts
			 // it.
			 case 10009:
				tm.ungetToken();
				// Get the variable
				var = VariableName.getAny(tm, error, parent, pc, new GetVarOpts(this, 2));
				// Variable has to be numerica and not edited, or a DECLAREd Java number
				if (var == null || (!var.isNumeric() || var.isEdited()) && !Expression.isDeclaredNumber(var))
						throw new GeneralErrorException(
									109, 4,
									tok, tok.getWord(), error);
			 	varList.addItem(var);
			 	break;
			 // An unknown token is not consumed. It remains in tok and is tested next against 775
			 // and 507.
			 default:
			 	end = true;
			}
			if (!end)
				tok = tm.getToken();
		}
		// TO ?
		if (tok.getToknum() == 775)
		{
			// Get the other numeric list
			end = false;
			while (!end)
			{
			    // The read happens at the top of the loop, so when the loop exits, tok holds the
			    // token that ended it.
			    tok = tm.getToken();
				switch (tok.getToknum())
				{
				 // A null 10001 token is zeroed and then falls through into the literal case
				 // below. A non-null one ends the list.
				 case 10001:
				     if (!tok.isNull())
				     {
				         end = true;
				         break;
				     }
				     tok.setZero();
				 case 10002:
				 case 10017:
				 	// Save as a num like
					if (tokGiving != null)
						throw new UnexpectedTokenException(
								tok, error);
					// After TO, only one literal is allowed, and tokGiving remembers it. A second
					// literal throws. If no GIVING follows, the check further down rejects the
					// first one with error 17.
					tokGiving = tok;
					numList.addItem(tok);
                    var = null;
				 	break;
				 // Unlike in the first list, 704 here marks the variable but does not end the
				 // list.
				 case 704:
				     if (var != null)
					    var.rounded = true;
						// Else
						// error !!!
				 	else
				 		throw new UnexpectedTokenException(tok, error);
				     break;
				 // This check has no isDeclaredNumber exception, unlike the check for the first
				 // list.
				 case 10009:
				 	tm.ungetToken();
					// Get the variable
		            var = VariableName.getAny(tm, error, parent, pc, new GetVarOpts(this, 2));
					// Variable has to be numerica and not edited
					if (var == null || !var.isNumeric() || var.isEdited())
							throw new GeneralErrorException(
										109, 4,
										tok, tok.getWord(), error);
			 		varToList.addItem(var);
				 	break;
				 default:
				 	end = true;
				}
			}
		}
		// GIVING ?
		if (tok.getToknum() == 507)
		{
			giving = true;
			// Get the item list
			if ( (tok = tm.getToken()).getToknum() != 10009)
				throw new GeneralErrorException(
								17, 4,
								tok, tok.getWord(), error);
			// Each GIVING target only has to be numeric, so edited items are allowed here. A 704
			// token right after a target marks it rounded, and the list continues while names
			// follow.
			for (;tok.getToknum() == 10009; )
			{
				tm.ungetToken();
	            var = VariableName.getAny(tm, error, parent, pc, new GetVarOpts(this, 1));
				if (var == null || !var.isNumeric())
					throw new GeneralErrorException(
								109, 4,
								tok, tok.getWord(), error);
				varGiving.addItem(var);
				// Check for (ROUNDED);
				if ( (tok = tm.getToken()).getToknum() == 704)
				{
					var.rounded = true;
					tok = tm.getToken();
				}
			}
			// TO ?
			if (varToList.getItemNum() == 1)
			{
				// Is a variable rather than a num
				varList.addItem( varToList.getFirst() );
				// With GIVING, a single TO item joins the addends; for example, ADD A TO B GIVING
				// C gives varList [A, B] and no receivers. deleteCurrent relies on the getFirst
				// just before it, and two or more TO items throw error 11.
				varToList.deleteCurrent();
			} else if (varToList.getItemNum() != 0)
				throw new GeneralErrorException(
						11, 4,
						keyWord, keyWord.getWord(), error);
			for (var = varToList.getFirst(); var != null; var = varToList.getNext())
				var.setPropTypeGet();
		} else {
			// A literal after TO is only allowed with GIVING, so the error points at that literal.
			if (tokGiving != null)
				throw new GeneralErrorException(17, 4,
						tokGiving, tokGiving.getWord(), error);
		}
		// Check size of varToList
		if (varToList.getItemNum() == 0 && varGiving.getItemNum() == 0)
		{
			// Move the last var list to the to Var list
			if (varList.getLast() != null && !varList.getLast().isNumeric())
				throw new GeneralErrorException(109, 4, varList.getLast().getNameToken(),
						varList.getLast().getName(), error);
			// When there is neither a TO item nor a GIVING item, the last variable addend becomes
			// the receiver. For example, operands X and Y with no TO give varList [X] and
			// varToList [Y]. deleteCurrent follows the getLast call.
			varToList.addItem(varList.getLast());
			varList.deleteCurrent();
		}
		// Now check if everything is ok
		if (varGiving.getItemNum() == 0 && var == null
			|| varList.getItemNum() + numList.getItemNum() < 1)
			throw new GeneralErrorException(11, 4,
					keyWord, keyWord.getWord(), error);
		// Set the setGet property for the var in the prop FROM varList
		for (var = varList.getFirst(); var != null; var = varList.getNext())
			var.setPropTypeGet();
		
		// Receivers are checked as read-and-write properties only when no GIVING exists. Addends
		// are only marked as read, in the loop above.
		if (varGiving.getItemNum() == 0)
		{
			// Set the setGet property for the var in the prop TO varToList
			for (var = varToList.getFirst(); var != null; var = varToList.getNext())
				var.checkPropTypeSetGet();
		}
		
		// Wait a moment and see if the next is a size error
		tm.ungetToken();
		// The token that ended the operands was pushed back just before this, so OnSizeError
		// starts parsing from it.
		ose = new OnSizeError(kw, block, this, pc, tm, error);

		// A 426 token after the size-error clause is consumed and sets endStmt. Any other token is
		// returned to the stream.
		if ( (tok = tm.getToken()).getToknum() != 426 )
			tm.ungetToken();
		else
			// end
			endStmt = true;
	}

	/* ADD CORRESPONDING ...
		Syntax:
	     ADD CORR[ESPONDING] ID[.ID...] TO ID[.ID...]
	*/
	private void addCorr(Token tok, Token kw, Block block, Pcc pc, TokenManager tm,
	                   Errors error)
	   throws GeneralErrorException, EndOfProgramException
	{
		VariableName var;
		// The corresponding form accepts exactly one source name, the next token, and one
		// receiver. Each is read with VariableName.get, and every other token shape throws error
		// 11.
		corresponding = true;
	    switch ((tok = tm.getToken()).getToknum()) {
	    case 10009:
            tm.ungetToken();
			// A set/get property is rejected with error 75. setUsedAll marks the whole declaration
			// as used, since every subordinate field may take part.
			if ((var = VariableName.get(tm, error, pc)) != null)
			{
				// variable
				if (var.isSetGetProperty())
					throw new GeneralErrorException(75, 4,
					                                var.getNameToken(), var.getNameToken().getWord(), error);
				varList.addItem(var);
				var.getVarDecl().setUsedAll();
			} else {
				throw new GeneralErrorException(11, 4, tok, tok.getWord(), error);
			}
			// TO ?
			if ( (tok = tm.getToken()).getToknum() != 775)
				throw new GeneralErrorException(11, 4, tok, tok.getWord(), error);

		    switch ((tok = tm.getToken()).getToknum()) {
		    case 10009:
                tm.ungetToken();
				if ((var = VariableName.get(tm, error, pc)) != null)
				{
					// variable
					if (var.isSetGetProperty())
						throw new GeneralErrorException(75, 4,
					                                var.getNameToken(), var.getNameToken().getWord(), error);
					varToList.addItem(var);
					var.getVarDecl().setUsedAll();
					tok = tm.getToken();
					// An optional 704 after the receiver sets both its own flag and corrRounded.
					// Otherwise the token goes back so OnSizeError can read it.
					if (tok.getToknum() == 704)
					{
						var.rounded = true;
						corrRounded = true;
					} else
						tm.ungetToken();

					// Wait a moment and see if the next is a size error
					ose = new OnSizeError(kw, block, this, pc, tm, error);

					if ( (tok = tm.getToken()).getToknum() != 426 )
						tm.ungetToken();
					else
						// end
						endStmt = true;
				
				} else {
					throw new GeneralErrorException(11, 4, tok, tok.getWord(), error);
				}
		    	break;
		    default:
				throw new GeneralErrorException(11, 4, tok, tok.getWord(), error);
		    }
	    	break;
	    default:
			throw new GeneralErrorException(11, 4, tok, tok.getWord(), error);
	    }
	}

	/**
	 * No further semantic checks are done here; all validation happens while parsing.
	 */
	public void check()
	   throws GeneralErrorException
	{}

	/**
	 * Builds the sum as Java text, either as a long expression such as a + b + 5 or as a CobolNum
	 * chain such as A.add(B).add(lit.num()). Variable addends always come before literals,
	 * whatever their order in the source.
	 */
	private String getInitialEvaluation(boolean isNativeInt) {
		StringBuffer out = new StringBuffer();
		VariableName var;
		if (varList.getItemNum() > 0) {
			var = varList.getFirst();
			if (isNativeInt) {
				out.append(var.getCode());
				if (var.isNumericVar()) {
					// In the long form, a numeric variable contributes its unscaled long value,
					// not an object.
					out.append(".num().lnUnscValue");
				}
			} else {
				out.append(Compute.getCobolNumCode(var));
			}
			int idx, len = varList.getItemNum();
			for(idx=1; idx<len; idx++) {
				var = varList.getAt(idx);
				if (isNativeInt) {
					out.append(" + ");
					out.append(var.getCode());
					if (var.isNumericVar()) {
						out.append(".num().lnUnscValue");
					}
				} else {
					out.append(".add(");
					out.append(Compute.getCobolNumCode(var));
					out.append(")");
				}
			}
			len = numList.getItemNum();
			for(idx=0; idx<len; idx++) {
				Token tok = numList.getAt(idx);
				if (isNativeInt) {
					out.append(" + ");
					out.append(Expression.toNum(tok));
				} else {
					out.append(".add(");
					out.append(getCodeLiteral(tok));
					out.append(".num())");
				}
			}
		} else {
			// With no variable addends, numList cannot be empty, because the constructor rejects a
			// statement whose addend count is below one.
			if (isNativeInt) {
				out.append(Expression.toNum(numList.getFirst()));
			} else {
				out.append(getCodeLiteral(numList.getFirst()));
				out.append(".num()");
			}
			int idx, len = numList.getItemNum();
			for(idx=1; idx<len; idx++) {
				Token tok = numList.getAt(idx);
				if (isNativeInt) {
					out.append(" + ");
					out.append(Expression.toNum(tok));
				} else {
					out.append(".add(");
					out.append(getCodeLiteral(tok));
					out.append(".num())");
				}
			}
		}
		return out.toString();
	}

	/**
	 * Returns true only when there are no size-error blocks and no GIVING, and the addend is a
	 * single 10002 literal or a single integer variable with logic length at most 18. Every
	 * receiver must also be an integer of length at most 18, and none may be rounded with a
	 * nonzero PNumber.
	 */
	boolean isOptimizable() {
		if (ose.hasBlocks()) return false;
		if (varGiving.getItemNum() != 0) return false;
		// This empty branch accepts the single-literal case and continues to the receiver checks.
		if (varList.getItemNum() == 0 && numList.getItemNum() == 1
				&& numList.getFirst().getToknum() == 10002) {
			/* gestisce il caso di un letterale aggiunto ad una 
			 * lista di variabili non optimizzabili
			 */
		} else if (varList.getItemNum() == 1 && numList.getItemNum() == 0) {
			// Ok
			VariableDeclaration lvar = varList.getFirst().getVarDecl();
			if (!lvar.isInteger() || lvar.getLogicLen() > 18) {
				return false;
			}				
		} else {
			return false;
		}
		// Controllo le variabili presenti nella lista "TO"
		VariableName var;
		for(var = varToList.getFirst(); var != null; var = varToList.getNext()) {
			VariableDeclaration lvar = var.getVarDecl();
			if (var.rounded && lvar.getPNumber() != 0
					|| !lvar.isInteger()
					|| lvar.getLogicLen() > 18) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Emits one to.set(from + to, corrRounded, flag) call per pair. With size-error blocks, the
	 * call ends in | so the calls combine into one expression; otherwise each ends in ;.
	 */
	void getCodeCorrEach(StringBuffer out,
		String fromString, VariableDeclaration fromDecl,
		String   toString, VariableDeclaration tDecl)
	{
		out.append(toString);
		out.append(".set(");
		out.append(fromString);
		out.append(".num().add(");
		out.append(toString);
		out.append(".num()),");
		out.append(corrRounded);
		// ose
		if (ose.hasBlocks())
			out.append(",true)|");
		else
			out.append(",false);");
	}

	/**
	 * Returns false when two addends use the same declaration and that declaration has a nonzero
	 * dimension, for example two items of one table. The result is passed to getCode as its
	 * noClone argument for the receivers.
	 */
	private boolean canUseNoClone() {
		// Check for repeated occurrences of the same table item
		int i, dup_len = varList.getItemNum();
		for (i=0; i<dup_len; i++) {
			VariableName var1 = varList.getAt(i);
			VariableDeclaration decl = var1.getVarDecl();
			if (decl.getDimension() != 0) {
				for (int i2=i+1; i2<dup_len; i2++) {
					VariableName var2 = varList.getAt(i2);
					if (decl == var2.getVarDecl()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public String getCode()
	{
		StringBuffer    out = new StringBuffer();

		/* Elaborazione CORRESPONDING */
		if (corresponding)
		{
			getCodeDebug(out);
			// Before
			out.append(ose.getCodeBefore());
			// CORRESPONDING
			VariableNameList lst1 = varList;
			VariableNameList lst2 = varToList;
			getCodeCorresponding(out, lst1.getFirst(), lst2.getFirst(), true);
			// With blocks, the last character, the | left by getCodeCorrEach, is removed before
			// ose.getCode appends the rest.
			if (ose.hasBlocks())
				out.setLength(out.length()-1);
			else
				out.append(eol);

			// After
			out.append(ose.getCode());
		} else if (isOptimizable()) {
			getCodeDebug(out);
			VariableName otherVar;
			VariableName var = varList.getFirst();
			Token numTok = numList.getFirst();
			// Writes one addToMe call per receiver, with the literal as a long or the variable's
			// tolong(). getCode(true) is asked for only when the addend and the receiver have
			// different declarations.
			for(otherVar = varToList.getFirst();
					otherVar != null; otherVar=varToList.getNext()) {
				out.append(parent.getIndent());
				out.append(otherVar.getCode(true));
				out.append(".addToMe(");
				if (numTok != null) {
					out.append(numTok.getAsLong());
				} else {
					// Prendo il valore della variabile
					out.append(var.getCode(otherVar.getVarDecl() != var.getVarDecl()));
					out.append(".tolong()");
				}
				out.append(");");
				out.append(eol);
			}
		} else { // Elaborazione non ottimizzata
			boolean noClone = canUseNoClone();

			// GIVING targets replace the TO receivers as the items to assign.
			VariableNameList varTo = (varGiving.getItemNum() > 0)
										? varGiving : varToList;
			// The long form is used only if every addend variable and every literal passes
			// couldBeNativeInt. The loops stop at the first failure.
			boolean isNativeInt = true;
			int idx, len = varList.getItemNum();
			for(idx=0; idx<len && isNativeInt; idx++) {
				VariableName varI = varList.getAt(idx);
				isNativeInt &= Expression.couldBeNativeInt(varI.getVarDecl());
			}
			if (isNativeInt) {
				len = numList.getItemNum();
				for(idx=0; idx<len && isNativeInt; idx++) {
					Token tokI = numList.getAt(idx);
					isNativeInt &= Expression.couldBeNativeInt(tokI);
				}
			}

			String initString;
			String type;
			// With two or more targets, the sum is computed once into a local add$<id>, either
			// long or CobolNum. With a single target, the expression text is inlined.
			if (varTo.getItemNum() > 1) {
				initString = "add$"+getUniqueId();
				out.append(parent.getIndent());
				if (isNativeInt) {
					out.append("long ");
				} else {
					out.append("CobolNum ");
				}
				out.append(initString);
				out.append("=");
				out.append(getInitialEvaluation(isNativeInt));
				out.append(";");
				out.append(eol);
			} else {
				initString = getInitialEvaluation(isNativeInt);
			}
			out.append(parent.getIndent());

			getCodeDebug(out);

			// Primitive targets are moved from varTo into varToCommon. idx is not advanced after a
			// delete, because the next item shifts into that slot. This changes varToList or
			// varGiving for any later reader.
			VariableNameList varToCommon = new VariableNameList();
			idx = 0;
			while (idx<varTo.getItemNum()) {
				VariableName varI = varTo.getAt(idx);
				if (varI.isPrimitive()) {
					varToCommon.addItem(varI);
					varTo.deleteCurrent();
				} else {
					idx++;
				}
			}
			len = varToCommon.getItemNum();
			for(idx=0; idx<len; idx++) {
				VariableName varI = varToCommon.getAt(idx);
				out.append(varI.getCode());
				type = varI.getType().getName(true);
				out.append(" = ");
				// GIVING assigns the sum alone, cast or converted to the target type. Otherwise
				// the target's own value is added, using long or CobolNum arithmetic to match the
				// sum and the target.
				if (giving) {
					if (isNativeInt) {
						out.append(Compute.addCast(type, initString));
					} else {
						out.append(Compute.getConversionMethod(type, initString));
					}
				} else if (Expression.couldBeNativeInt(varI.getVarDecl())) {
					if (isNativeInt) {
						out.append(Compute.addCast(type, initString+" + "+varI.getCode()));
					} else {
						out.append(Compute.getConversionMethod(type,
								initString + ".add(CobolNum.noo((long) " + varI.getCode() + ", 0))"));
					}
				} else if (isNativeInt) {
					String source = initString + " + ";
					if (varI.isNumericVar()) {
						out.append(Compute.addCast(type,
								source + varI.getCode(noClone) + ".tolong()"));
					} else {
						out.append(Compute.addCast(type,
								source + varI.getCode(noClone)));
					}
				} else {
					String source = initString + ".add(";
					if (varI.isNumericVar()) {
						out.append(Compute.getConversionMethod(type,
								source + varI.getCode(noClone) + ".num())"));
					} else {
						out.append(Compute.getConversionMethod(type,
								source + "CobolNum.noo((double) " + varI.getCode(noClone) + "))"));
					}
				}
				out.append(";");
				if (idx < len-1) {
					out.append(eol);
					out.append(parent.getIndent());
				}
			}

			VariableName varI;
			len = varTo.getItemNum();
			// Each remaining target gets set(value, rounded, hasBlocks). The calls are joined by |
			// when blocks exist and by ; otherwise, and the last is left open for ose.getCode. For
			// example: B.set(...)|C.set(...).
			if (len > 0) {
				if (varToCommon.getItemNum() > 0) {
					out.append(eol);
					out.append(parent.getIndent());
				}			// After
				out.append(ose.getCodeBefore());
	
				for(idx=0; idx<len; idx++) {
					varI = varTo.getAt(idx);
					out.append(varI.getCode(noClone));
					out.append(".set(");
					if (giving) {
						out.append(initString);
						// A long sum is passed with an extra 0 argument, matching the
						// CobolNum.noo(x,0) form used for non-GIVING targets.
						if (isNativeInt) {
							out.append(",0");
						}
					} else {
						if (isNativeInt) {
							out.append("CobolNum.noo(");
							out.append(initString);
							out.append(",0)");
						} else {
							out.append(initString);
						}
						out.append(".add(");
						out.append(varI.getCode(noClone));
						out.append(".num())");
					}
					out.append(",");
					out.append(varI.rounded);
					out.append(",");
					out.append(ose.hasBlocks());
					out.append(")");
					// ose
					if (idx<len-1)
						if (ose.hasBlocks())
							out.append("|");
						else
							out.append(";");
				}
				// ose
				out.append(ose.getCode());
			}
		}
		out.append(eol);
		getCodeDebugEnd(out);
		return out.toString();
	}

    /**
     * These lists are the parsed ones. After getCode has run, primitive targets have been moved
     * out of varToList or varGiving.
     */
    public TokenList getNumList() { return numList; }

    public VariableNameList getVarList() { return varList; }

    public VariableNameList getVarToList() { return varToList; }

    public VariableNameList getVarGiving() { return varGiving; }

    public boolean isCorresponding() { return corresponding; }

	public OnSizeError getOnSizeError() { return ose; }

}
