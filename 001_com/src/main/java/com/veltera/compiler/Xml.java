/*
 * Compiles an XML statement in two phases: the constructor declares the XML-* special variables
 * once per program unit, then parses either a PARSE form (with encoding, validation, processing
 * procedure and exception phrases) or a GENERATE form (with source, count, XML-DECLARATION and
 * encoding) into fields. check() must run before getCode() for the PARSE form, because it turns
 * the procedure labels into the perform data that getCode() reads. getCode() then wraps an
 * XMLParseGenerate call in a try/catch for XMLException. For PARSE the call is a parser object
 * given a callback that performs the procedure; for GENERATE it is a static generate call.
 */
package com.veltera.compiler;

import com.veltera.rts.XMLException;

public class Xml extends Verb {
	private VariableName destination;
	private VariableName from;
	private VariableName count;
	private LabelName startLabel;
	private LabelName endLabel;
	/**
	 * Two ints filled by Perform.check in check() and passed to Perform.getPerformCode; stays null
	 * for the GENERATE form.
	 */
	private int[] parNum;
	private String perfName;
	private BlockException onException;
	private Block notOnException;
	/**
	 * Set by XML-DECLARATION in GENERATE; a second XML-DECLARATION is rejected.
	 */
	private boolean withXmlDecl;
	/**
	 * At most one of encodingTk and encodingVn is set, because a second ENCODING in GENERATE is
	 * rejected; encodingCode() checks the token first.
	 */
	private Token encodingTk;
	private VariableName encodingVn;
	/**
	 * At most one of the three validation sources is set by parse(); getCode() tries
	 * validatingSchema first, then the literal file, then the variable file.
	 */
	private Token validatingFileTk;
	private VariableName validatingFileVn;
	private VariableName validatingSchema;

	public Xml(Token token, Block block, Pcc pcc, TokenManager tokenmanager,
			Errors errors) throws GeneralErrorException, EndOfProgramException {
		super(token, block, pcc, tokenmanager, errors); 
		// The flag is set at the end of this block, so later XML statements in the same unit reuse
		// the variables declared here instead of redeclaring them.
		if (!pc.xmlVarsDeclared) {
			// Declarations are owned by pc when it is a CobolMethod, otherwise by its parent;
			// XML-CODE below is declared on pc itself.
			Pcc declarePcc = pc instanceof CobolMethod ? pc : pc.parent;
			Token textToken = new Token(10009, "XML-TEXT", 0, 0, tm.getFileName());
			VariableDeclaration textVd = VariableDeclaration.getPicAnyLength(
					declarePcc, tm, textToken, null, false);
			pc.fixedVars.addItem(textVd);
			pc.loadVariable(textVd);
			textVd.setUsed();
			textToken = new Token(10009, "XML-CODE", 0, 0, tm.getFileName());
			// XML-CODE is built with a BINARY usage token and an initial value token of 0;
			// getCode() passes it to both the parse and generate calls.
			VariableDeclaration codeVd = VariableDeclaration.get(
					pc, tm, textToken, 4, 0, 9, 0, true, true, false, false, false, 
					new Token(301, "BINARY", 0, 0, tm.getFileName()), "Binary",
					new Token(10002, "0", 0, 0, tm.getFileName()), 
					null);
			pc.fixedVars.addItem(codeVd);
			pc.loadVariable(codeVd);
			codeVd.setUsed();
			textToken = new Token(10009, "XML-EVENT", 0, 0, tm.getFileName());
			VariableDeclaration eventVd = VariableDeclaration.getPicX(
					declarePcc, tm, textToken, 30, null);
			pc.fixedVars.addItem(eventVd);
			pc.loadVariable(eventVd);
			eventVd.setUsed();
			textToken = new Token(10009, "XML-NTEXT", 0, 0, tm.getFileName());
			VariableDeclaration ntextVd = VariableDeclaration.getPicAnyLength(
					declarePcc, tm, textToken, null, true);
			pc.fixedVars.addItem(ntextVd);
			pc.loadVariable(ntextVd);
			ntextVd.setUsed();
			textToken = new Token(10009, "XML-ERRMSG", 0, 0, tm.getFileName());
			VariableDeclaration errmsgVd = VariableDeclaration.getPicAnyLength(
					declarePcc, tm, textToken, null, true);
			pc.fixedVars.addItem(errmsgVd);
			pc.loadVariable(errmsgVd);
			errmsgVd.setUsed();
			// The generated code names XMLParseGenerate and XMLException directly, so both imports
			// must be present in the output class.
			pc.addImport("import com.veltera.rts.XMLParseGenerate;");
			pc.addImport("import com.veltera.rts.XMLException;");
			pc.xmlVarsDeclared = true;
		}
		// The first token after the verb chooses the form; anything other than the PARSE or
		// GENERATE token numbers raises an error naming both.
		Token token1 = tm.getToken();
		if (token1.getToknum() == 633) {
			parse();
		} else if (token1.getToknum() == 503) {
			generate();
		} else {
			throw new ExpectedFoundException(token1, error, "PARSE|GENERATE");
		}
	}
	
    private void parse() throws GeneralErrorException, EndOfProgramException {
		// The token is only peeked so that an error can report the word that started the
		// destination; VariableName.get reads it again.
		Token token = tm.getToken();
		tm.ungetToken();
		destination = VariableName.get(tm, error, pc,
				GetVarOpts.DYN_GRP_ALLOW);
		if (destination == null) {
			throw new GeneralErrorException(17, 4, token, token.getWord(),
					error);
		}
		Token token2 = tm.getToken();
		// A leading token of kind 815 is accepted only when ENCODING follows it; ENCODING may also
		// appear alone.
		if (token2.getToknum() == 815) {
			Token token11 = tm.getToken();
			if (!"ENCODING".equals(token11.getWord())) {
				throw new ExpectedFoundException(token11, error, "ENCODING");
			}
			encoding();
			token2 = tm.getToken();
		} else if ("ENCODING".equals(token2.getWord())) {
			encoding();
			token2 = tm.getToken();
		}
		// VALIDATING takes an optional 815 token, then either token 484 with a schema name from
		// SPECIAL-NAMES or a plain variable.
		if ("VALIDATING".equals(token2.getWord())) {
			token2 = tm.getToken();
			if (token2.getToknum() == 815) {
				token2 = tm.getToken();
			}
			if (token2.getToknum() == 484) {
				Token schematk = tm.getToken();
				if (schematk.getToknum() == 10009) {
					Token[] tks = pc.getXmlSchema();
					int ix;
					// no XML-SCHEMA in SPECIAL-NAMES: no schema of that name
					for (ix = 0; tks != null && ix < tks.length; ix++) {
						if (tks[ix].getWord().equals(schematk.getWord())) {
							break;
						}
					}
					// After the loop ix is either the index of the match or tks.length, so ix ==
					// tks.length means the name was not found.
					if (tks == null || ix == tks.length) {
						throw new GeneralErrorException(316, 4, schematk,
								schematk.getWord(), error);						
					}
					// The schema file list is indexed in parallel with getXmlSchema(), and each
					// entry is either a VariableName or a literal Token.
					Object[] o = pc.getXmlSchemaFile();
					if (o[ix] instanceof VariableName) {
						validatingFileVn = (VariableName)o[ix];
					} else {
						validatingFileTk = (Token)o[ix];
					}
				} else {
					throw new GeneralErrorException(17, 4, schematk,
							schematk.getWord(), error);					
				}
			} else {
				if (token2.getToknum() == 10009) {
					tm.ungetToken();
					validatingSchema = VariableName.get(tm, error, pc);
					// A schema variable that is numeric or passes isPic1() is rejected with error
					// 316, the same code as an unknown schema name.
					if (validatingSchema.isNumeric() || validatingSchema.getVarDecl().isPic1()) {
						throw new GeneralErrorException(316, 4, validatingSchema.getNameToken(),
								validatingSchema.getName(), error);					
					}
				} else {
					throw new GeneralErrorException(17, 4, token2,
							token2.getWord(), error);
				}
			}
			token2 = tm.getToken();
		}
		if (!"PROCESSING".equals(token2.getWord())) {
			throw new ExpectedFoundException(token2, error, "PROCESSING");
		}
		token2 = tm.getToken();
		if (token2.getToknum() != 653) {
			throw new ExpectedFoundException(token2, error, "PROCEDURE");
		}
		// A 547 token after PROCEDURE is skipped; any other token is pushed back to become the
		// start label.
		token2 = tm.getToken();
		if (token2.getToknum() != 547) {
			tm.ungetToken();
		}
		startLabel = LabelName.get(parent, tm, error, pc);
		if (startLabel == null) {
			throw new GeneralErrorException(47, 4, keyWord, null, error);
		}
		token2 = tm.getToken();
		// Either a 770 or a 769 token introduces an end label, giving a procedure range for
		// Perform.check.
		if (token2.getToknum() == 770 || token2.getToknum() == 769) {
			endLabel = LabelName.get(parent, tm, error, pc);
			if (endLabel == null) {
				throw new GeneralErrorException(47, 4, keyWord, null, error);
			}
		} else {
			tm.ungetToken();
		}
		onExcptn();
	}

	/**
	 * Parses the optional exception phrases and a final statement terminator; both PARSE and
	 * GENERATE finish here.
	 */
	private void onExcptn() throws GeneralErrorException, EndOfProgramException {
      Token token = tm.getToken();
      if (token.getToknum() == 600 || token.getToknum() == 615 || token.getToknum() == 474) {
         boolean onSeen = false;
         boolean notSeen = false;
         if (token.getToknum() == 600) {
            //not ... on exception
            notSeen = true;
            token = tm.getToken();
         }
         if (token.getToknum() == 615) {
            //on ... exception
            onSeen = true;
            token = tm.getToken();
         }
         if (token.getToknum() == 474) {
            //exception
            if (notSeen) {
               // A NOT ON EXCEPTION that comes first is stored only as notOnException, and no ON
               // block is looked for after it.
               notOnException = new Block(parent, parent.parent, this, pc, tm, error, parent.nesting + 1, 2);
            } else {
               onException = new BlockException(parent, parent.parent, this, pc, tm, error, parent.nesting + 1, MyClass.getInstance(XMLException.class));
            }
            // an ON EXCEPTION block may be followed by a NOT ON EXCEPTION block
            TokenManager.Marker marker = tm.getMarker();
            tm.setMarker(marker);
            Token token2 = tm.getToken();
            if (!notSeen && token2.getToknum() == 600) {
               token2 = tm.getToken();
               if (token2.getToknum() == 615) {
                  token2 = tm.getToken();
               }
               if (token2.getToknum() != 474) {
                  tm.rewindToMarker(marker);
               } else {
                  notOnException = new Block(parent, parent.parent, this, pc, tm, error, parent.nesting + 1);
               }
            } else {
	            tm.ungetToken();
            }
         } else {
            // No EXCEPTION followed, so the current token and each NOT or ON word already consumed
            // are pushed back, one unget per token.
            tm.ungetToken();
            if (notSeen) {
               tm.ungetToken();
            }
            if (onSeen) {
               tm.ungetToken();
            }
         }
      } else {
         tm.ungetToken();
      }
      // A trailing 848 token ends the statement and sets endStmt; any other token is left for the
      // next statement.
      token = tm.getToken();
      if (token.getToknum() != 848) {
         tm.ungetToken();
      } else {
         endStmt = true;
      }
   }

	private void generate() throws GeneralErrorException,
			EndOfProgramException {
		Token token = tm.getToken();
		tm.ungetToken();
		destination = VariableName.get(tm, error, pc);
		if (destination == null) {
			throw new GeneralErrorException(17, 4, token, token.getWord(),
					error);
		}
		Token token1 = tm.getToken();
		if (token1.getToknum() != 500) {
			throw new ExpectedFoundException(token1, error, "FROM");
		}
		token1 = tm.getToken();
		tm.ungetToken();
		from = VariableName.get(tm, error, pc, GetVarOpts.DYN_GRP_ALLOW);
		if (from == null) {
			throw new GeneralErrorException(17, 4, token1, token1.getWord(),
					error);
		}
		// The source record is marked identified and fully used.
		from.getVarDecl().setAutoIdentifiedBy();
		from.getVarDecl().setUsedAll();
		token1 = tm.getToken();
		// The optional count phrase is a 382 token, an optional 528 token, then a variable that
		// receives the count.
		if (token1.getToknum() == 382) {
			token1 = tm.getToken();
			if (token1.getToknum() != 528) {
				tm.ungetToken();
			}
			token1 = tm.getToken();
			tm.ungetToken();
			count = VariableName.get(tm, error, pc);
			if (count == null) {
				throw new GeneralErrorException(17, 4, token1, token1
						.getWord(), error);
			}
		} else {
			tm.ungetToken();
		}
		// flag is never changed, so the loop ends only through break after onExcptn() or through a
		// thrown error.
		boolean flag = false;
		token1 = tm.getToken();
		do {
			boolean withSeen = false;
			if (token1.getToknum() == 815) {
				withSeen = true;
				token1 = tm.getToken();
			}
			if ("XML-DECLARATION".equals(token1.getWord())) {
				if (withXmlDecl) {
					throw new UnexpectedTokenException(token1, error);
				}
				withXmlDecl = true;
			} else if ("ENCODING".equals(token1.getWord())) {
				if (encodingTk != null || encodingVn != null) {
					throw new UnexpectedTokenException(token1, error);
				}
				encoding();
			} else {
				// An unknown word straight after the 815 token is an error; without it the token
				// is pushed back and the exception phrases end the options.
				if (withSeen) {
					throw new UnexpectedTokenException(token1, error);					
				} else {
					tm.ungetToken();
					onExcptn();
					break;
				}
			}
			token1 = tm.getToken();
		} while(!flag);
	}
	
	/**
	 * Accepts a literal of kind 10002 or a name; a named variable must be numeric and not edited,
	 * otherwise error 46 is raised.
	 */
	private void encoding() throws GeneralErrorException, EndOfProgramException {
		Token token1 = tm.getToken();
		if (token1.getToknum() == 10002) {
			encodingTk = token1;
		} else if (token1.getToknum() == 10009) {
			tm.ungetToken();
			encodingVn = VariableName.get(tm, error, pc);
			if (encodingVn.isEdited() || !encodingVn.isNumeric()) {
				throw new GeneralErrorException(46, 4, encodingVn.getNameToken(),
						encodingVn.getName(), error);							
			}
		} else {
			throw new GeneralErrorException(22, 4, token1,
					token1.getWord(), error);
		}
	}

	@Override
	public void check() throws GeneralErrorException {
		// Only the PARSE form sets startLabel, so GENERATE skips this, and getCode() reads parNum
		// only in its PARSE branch.
		if (startLabel != null) {
			parNum = new int[2];
			perfName = Perform.check(startLabel, endLabel, parNum, pc.inDeclaratives, pc);
		}
	}

	@Override
	public String getCode() {
		String indent = parent.getIndent();
		StringBuffer code = new StringBuffer();
		getCodeDebug(code);
		code.append(indent);
		code.append("try {");
		code.append(eol);
		indent += "   ";
		// A national destination selects XML-NTEXT over XML-TEXT and changes the default encoding
		// from 0 to 1200.
		boolean national = destination.getVarDecl().isNational();
		if (startLabel != null) {
			code.append(indent);			
			code.append("new XMLParseGenerate (");
			code.append(destination.getCode());
			code.append("," + encodingCode(national));
			code.append("," + getLocalVar("XML-CODE"));
			code.append("," + getLocalVar("XML-EVENT"));
			if (national) {
				code.append("," + getLocalVar("XML-NTEXT"));
			} else {
				code.append("," + getLocalVar("XML-TEXT"));
			}
			code.append("," + getLocalVar("XML-ERRMSG"));
				// With the -sqlj option the callback is an anonymous Runnable, which needs the
				// extra closing brace added below; otherwise a lambda is emitted.
				boolean isSqlj = pc.getOption("-sqlj") != null;
			if (isSqlj) {
					code.append(", new Runnable() { public void run() {");
			} else {
					code.append(", () -> {");
			}
			code.append(eol);
			code.append(indent);
			StringBuffer sb = new StringBuffer();
			// The procedure code goes into sb first because its result decides whether the
			// callback body must be wrapped in a try that catches and ignores GotoException.
			boolean haveExcept = Perform.getPerformCode(pc, parNum[0],
					parNum[1], indent + "      ", sb, perfName, startLabel,
					true);
			if (haveExcept) {
				code.append("   try {");
			}
			code.append(sb);
			code.append(eol);
			if (haveExcept) {
				code.append(indent);
				code.append("   } catch (GotoException $g) { }");
			}
			code.append(eol);
			code.append(indent);
			code.append("}");
			if (isSqlj) {
				code.append("}");
			}
			code.append(").parse(");
			// parse() receives the schema variable as a string, or a File built from the literal
			// or variable, or no argument when VALIDATING was absent.
			if (validatingSchema != null) {
				code.append(validatingSchema.getCode());
				code.append(".toString()");
			} else if (validatingFileTk != null) {
				code.append("new java.io.File(");
				code.append(getCodeLiteral(validatingFileTk));
				code.append(".toString())");
			} else if (validatingFileVn != null) {
				code.append("new java.io.File(");
				code.append(validatingFileVn.getCode());
				code.append(".toString())");
			}
			code.append(");");
			code.append(eol);
			code.append(indent);			
		} else {
			code.append(indent);
			code.append("XMLParseGenerate.generate (");
			code.append(destination.getCode());
			code.append(",");
			code.append(from.getCode());
			// Subscripts of the source item are passed as an int array, for example from(2,3)
			// gives new int[] {2,3}; an unsubscripted source passes null.
			SubscriptList idx = from.getIndexes();
			if (idx != null) {
				code.append(",new int[] {");
				Subscript idx1 = idx.getFirst();
				for (;;) {
					code.append(idx1.getCode());
					idx1 = idx.getNext();
					if (idx1 == null) {
						break;
					}
					code.append(",");
				}
				code.append("}");
			} else {
				code.append(",null");
			}
			code.append(",");
			if (count != null) {
				code.append(count.getCode());
			} else {
				code.append("null");
			}
			code.append("," + getLocalVar("XML-CODE"));
			code.append("," + encodingCode(national));
			code.append("," + withXmlDecl);
			code.append(");");
			code.append(eol);
		}
		// The NOT ON EXCEPTION code is placed inside the try after the call, so it runs only when
		// no XMLException was thrown.
		if (notOnException != null) {
			code.append(notOnException.getCode());
		}
		code.append(eol);
		code.append(parent.getIndent());
		code.append("} catch (XMLException ");
		code.append(parent.getExceptName());
		code.append(")");
		// Without an ON EXCEPTION block an empty catch body is emitted, so an XMLException is
		// dropped and execution continues after the statement.
		if (onException != null) {
			code.append(onException.getCode());
		} else {
			code.append("{ }");
		}
		code.append(eol);
		getCodeDebugEnd(code);
		return code.toString();
	}

	/**
	 * Produces the encoding argument: a literal 37 gives its literal code followed by .toint(), a
	 * variable gives its code followed by .toint(), and with no ENCODING it gives 1200 for
	 * national data or 0 otherwise.
	 */
	private String encodingCode(boolean national) {
		String enc;
		if (encodingTk != null)	{
			enc = getCodeLiteral(encodingTk) + ".toint()";
		} else if (encodingVn != null) {
			enc = encodingVn.getCode() + ".toint()";
		} else {
			if (national) {
				enc = "1200";
			} else {
				enc = "0";
			}
		}
		return enc;
	}

	public LabelName getStartLabel() {
		return startLabel;
	}

	public LabelName getEndLabel() {
		return endLabel;
	}

	public VariableName getDestination() {
		return destination;
	}

	public VariableName getFrom() {
		return from;
	}

	public VariableName getCount() {
		return count;
	}

	public BlockException getOnException() {
		return onException;
	}

	public Block getNotOnException() {
		return notOnException;
	}

	public String getPerformMethodName() {
		return perfName;
	}

	/**
	 * Returns the same field as getStartLabel(); getEndName() below likewise matches
	 * getEndLabel().
	 */
	public LabelName getStartName() {
		return startLabel;
	}

	public LabelName getEndName() {
		return endLabel;
	}
}
