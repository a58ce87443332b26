/*
 * Parses one file description entry and the record descriptions that follow it, then answers
 * queries about the file and writes the generated code for it. The constructor reads clauses until
 * token 10006 and stores block, record size, linage, external, global, report and code-set
 * settings. It makes the descriptor kind match the Select registered under the file name, then
 * calls genericFile, which parses the level-numbered records as children of a synthetic
 * virtualParent variable. check is meant to run once variable names resolve in the Pcc. getCode
 * emits the record buffer, and getEfdCode and getEfcCode emit EFD markup from the when and hint
 * entries gathered while records were parsed.
 */
package com.veltera.compiler;

import com.veltera.interfaces.compiler.IDataSection;
import com.veltera.interfaces.compiler.IFileDescriptorExtension;
import com.veltera.interfaces.compiler.IToken;
import com.veltera.interfaces.compiler.IVariableDeclarationList;
import com.veltera.interfaces.compiler.IVariableName;
import com.veltera.rts.Config;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * File descriptions.
 * <p>
 * Records into a file are handled by separate kind of structures
 * called record descriptions. A file section consists of an FD
 * statement (or an SD, or an XD) followed by one or more
 * record descriptions, one for each type of logical record
 * that exists in that file.
 * <p>
 * An FD, SD or XD entry and its record descriptions are handled by this class.
 */

public class FileDescriptor implements CobolToken,
									   ErrorsNumbers,
									   IFileDescriptorExtension,
									   IDataSection,
									   com.veltera.interfaces.compiler.ThreadLocal,
									   EfdHintContainer,
									   EfdWhenContainer
{
	/**
	 * Set when the opening token is 709, then possibly changed so it agrees with the Select;
	 * isSort returns it.
	 */
	private boolean isSortDescriptor;
	private boolean isXmlDescriptor;
	private TokenManager tm;
	private Errors error;
	/**
	 * Name token read right after the opening token; equals compares descriptors by its word
	 * alone.
	 */
	Token fileName;
	
	private boolean isExternal;
	private Token external;
	private boolean isGlobal;
	private int blockMin;
	private int blockMax;
	/**
	 * Filled by the RECORD clause; genericFile may lower it from the actual record lengths, and
	 * check compares it with key-field ends.
	 */
	int recordMin;
	private int recordMax;
	private VariableName depending;
	private int dependingOffs;
	private boolean isBlockRecords;
	private boolean isVarying;
	private boolean anyLength;
    
	/**
	 * Synthetic variable named after the file; every record kept by genericFile is added as its
	 * child, and getCode emits it at offset 0 with the largest record length.
	 */
	private VariableDeclaration virtualParent;
	/**
	 * Sibling list of the record descriptions in source order; the lookups, checks and code
	 * writers all walk it.
	 */
	VariableDeclarationList recordDesc;
	
	public String byteDecl;
	Select sel;
	
	private Pcc pc;
	
	/**
	 * For each LINAGE part at most one of the literal token or the variable name is set;
	 * getLinageVars and getLinageCode check the token first.
	 */
	private Token tkLinage;
	private VariableName vnLinage;
	private Token tkFooting;
	private VariableName vnFooting;
	private Token tkTop;
	private VariableName vnTop;
	private Token tkBottom;
	private VariableName vnBottom;
	
	/**
	 * Incremented before it is returned, so the numbers given to when entries start at 1.
	 */
	private int efdWhenCounter;
	private Vector efdWhenList;
	/**
	 * Table name set through setAlways; when non-null, getEfcCode adds an always filter numbered
	 * one past the last when entry.
	 */
	private String alwaysTab = null;
	
	private int efdHintCounter;
	private Vector efdHintList;
	
	/**
	 * Created only when an EFD option or the easydb config flag is on and an extra-info token list
	 * was found.
	 */
	private EfdParser efdExtraInfo;
	/**
	 * Non-null only after a report clause (686 or 687) was parsed, even one naming no reports;
	 * that alone makes the constructor treat the file as a printer file.
	 */
	private TokenList reports;

	/**
	 * True with the -xms option; getCode then declares the record buffer as Memory instead of
	 * byte[].
	 */
	private boolean optionXMS;
	
	private Alphabet codeSet;
	
	Token PAGE_COUNTER;
	Token LINE_COUNTER;
	Token PRINT_SWITCH;

	/**
	 * Set by clause 766 only outside functions, and cleared again with a warning when the file is
	 * also EXTERNAL.
	 */
	boolean threadLocal;
	
	/**
	 * Extra-info token list, kept in the tableXtl table of the parent or grandparent Pcc under the
	 * opening token, so a later construction from the same token object reuses it.
	 */
	TokenList xtl;

	/**
	 * Takes the opening token, already consumed, and reads everything else from tm. Parse errors
	 * are fatal through the thrown exceptions; a missing Select and kind mismatches only print
	 * messages. On return the clauses, the terminating token and all record entries have been
	 * consumed.
	 */
	public FileDescriptor (Token tk, Pcc pc, TokenManager tm, Errors error, boolean isXmlDescriptor) 
		throws GeneralErrorException, EndOfProgramException {
		recordDesc = new VariableDeclarationList();
		Token startToken = tk;
		this.pc = pc;
		this.error = error;
		this.tm = tm;

		optionXMS = tm.getOptionList().getOption("-xms") != null;
		
		// A list stored under this same opening token by an earlier construction takes precedence
		// over the token manager's extra info.
		if (this.pc.parent != null) {
			if (this.pc.parent.parent != null) {
				xtl = this.pc.parent.parent.tableXtl.get(tk);
			} else {
				xtl = this.pc.parent.tableXtl.get(tk);
			}
		}
		// -efc is also passed to EfdParser as its flag; without any of these options or the config
		// flag, efdExtraInfo stays null.
		if (this.tm.getOptionList().getOption("-efd") != null ||
				this.tm.getOptionList().getOption("-efc") != null ||
				this.tm.getOptionList().getOption("-efa") != null ||
				this.tm.getOptionList().getOption("-efo=") != null ||
				Config.getBooleanValue(".compiler.easydb", false)) {
			
			boolean flagEfc = false;
			if (this.tm.getOptionList().getOption("-efc") != null) {
				flagEfc = true;
			}
			// XFD extra info is tried first and EFD only when no XFD list is returned.
			if (xtl == null) {
				xtl = this.tm.delExtraInfo("XFD");
				if (xtl == null) {
					xtl = this.tm.delExtraInfo("EFD");
				}
				if (xtl != null) {
					efdExtraInfo = new EfdParser(xtl, flagEfc, this.error);
				}
			} else {
				efdExtraInfo = new EfdParser(xtl, flagEfc, this.error);
			}
		}
		this.isXmlDescriptor = isXmlDescriptor;
		if (tk.getToknum() == 709) {
			isSortDescriptor = true;
		}
		tk = this.tm.getToken();
		// A file name must follow as token 10009; anything else aborts with error 17.
		if (tk.getToknum() != 10009) {
			throw new GeneralErrorException(17,4,tk,
			                            tk.getWord(),this.error);
		}
		fileName = tk;
		virtualParent = new VariableDeclaration(this.pc, fileName,this.tm);
		virtualParent.setParentSection(this);
		virtualParent.setFdVirtualParent(true);
		virtualParent.setUsed();
		
		// With no matching SELECT an error is printed and parsing goes on with an empty Select, so
		// later uses of sel never see null. An enclosing program's GLOBAL file has its own FD.
		if ((sel = this.pc.getSelect(fileName.getWord())) == null
				|| sel.getFD() != null && sel.getFD().getPcc() != this.pc) {
			this.error.print(53,4,fileName, 
							fileName.getWord());
			// al solo fine di evitare una NullPointerException
			sel = new Select();	
		}
		else if(isSortDescriptor) {
			// The Select wins over the keyword: an SD whose Select is XML becomes an XD, and an SD
			// whose Select is neither sort nor organization 719 becomes an FD. Each change prints
			// a level-3 message.
			if(sel.isXml()) {
				this.error.print(102,3,tk,"SD treated as XD");
				this.isXmlDescriptor = true;
				isSortDescriptor = false;
			}
			else if(!sel.isSort() && sel.organization!=719) {
				this.error.print(102,3,tk,"SD treated as FD");
				isSortDescriptor = false;
			}
		}else if(this.isXmlDescriptor) {
			if(sel.isSort()) {
	 			this.error.print(289,3,tk,"XD treated as SD");
	 			this.isXmlDescriptor = false;
	 			isSortDescriptor = true;
			}else if(!sel.isXml()) {
				this.error.print(289,3,tk,"XD treated as FD");
				this.isXmlDescriptor = false;
			}
		}else if(sel.isSort()) {
			this.error.print(290,3,tk,"FD treated as SD");
			isSortDescriptor = true;
		}else if(sel.isXml()) {
			this.error.print(291,3,tk,"FD treated as XD");
			this.isXmlDescriptor = true;
		}
		
		// Runs after reconciliation, so an FD reclassified as a sort descriptor also marks the
		// program as having a sort.
		if(isSortDescriptor) {
			this.pc.setHasSort();
		}
		
		// Each case consumes its own tokens; when a case reads one token past its clause it pushes
		// it back, so the next iteration sees it.
		while ((tk = this.tm.getToken()).getToknum() != 10006) {
			switch (tk.getToknum()) {
			// Optional 370 is skipped; the minimum must be an integer, and 775 introduces a
			// maximum that may not be smaller, so BLOCK 10 TO 5 fails with error 30. A following
			// 674 sets isBlockRecords, 324 is swallowed, and any other token is pushed back.
			case 307:			// BLOCK
				tk = this.tm.getToken ();
				if (tk.getToknum() == 370)
					tk = this.tm.getToken ();
				if (!Token.isIntLit (tk))
					throw new GeneralErrorException(22,4,tk,
					                            tk.getWord(),this.error);
				blockMin = Integer.parseInt (tk.getWord ());
				tk = this.tm.getToken();
				if (tk.getToknum() == 775) {
					tk = this.tm.getToken ();
					if (!Token.isIntLit (tk))
						throw new GeneralErrorException(22,4,tk,
						                            tk.getWord(),this.error);
					blockMax = Integer.parseInt (tk.getWord ());
					if (blockMax < blockMin)
						throw new GeneralErrorException(30, 
						    4,tk,"BLOCK",error);
					tk = this.tm.getToken ();
				}
				if (tk.getToknum() == 674)
					isBlockRecords = true;
				else {
					if (tk.getToknum() != 324)
						this.tm.ungetToken ();
				}
				break;
			case 333:			// code set
				tk = this.tm.getToken();
				if (tk.getToknum() == 547)
					tk = this.tm.getToken();
				if (tk.getToknum() != 10009)
					throw new GeneralErrorException(17,4,tk,
					                            tk.getWord(),error);
				if((codeSet = pc.getAlphabet(tk)) 
					== null) {
					throw new GeneralErrorException(25,
					    4,tk,"ALPHABET "+tk.getWord(),this.error);
				}
				break;
			// Names are read until a token other than 10009 appears, and that token is pushed
			// back; nothing is stored.
			case 388:			// list of record names, only checked
		      	tk = this.tm.getToken();
		      	if((tk.getToknum() != 672) && (tk.getToknum() != 674)) {
	            	throw new ExpectedFoundException(tk,this.error,
		                             "RECORD");
		      	}
		      	tk = this.tm.getToken();
		      	if(tk.getToknum() == 547 || tk.getToknum() == 277) tk = this.tm.getToken();
		      	if(tk.getToknum() != 10009) {
	            	throw new ExpectedFoundException(tk,this.error,
		                             "USERNAME");
	            }
		      	while(tk.getToknum() == 10009) {
	            	tk = this.tm.getToken();
	        	}
	      		this.tm.ungetToken(); // You just pulled it...
		      	break;
			// An optional 280 must be followed by a name, kept in external and shown only in
			// getCode's header comment.
			case 480:			// EXTERNAL
				isExternal = true;
				tk = this.tm.getToken ();
				if (tk.getToknum() == 280) {
					tk = this.tm.getToken ();
					if (tk.getToknum() != 10009)
						throw new GeneralErrorException(17,4,tk,
						                            tk.getWord(),this.error);
					external = tk;
				} else
					this.tm.ungetToken ();
				break;
			case 504:			// GLOBAL
				isGlobal = true;
				virtualParent.setGlobal();
				break;
			case 547:
				break;
			// The value must be token 614 or 741; it is accepted but not stored.
			case 555:			// LABEL RECORDS
				tk = this.tm.getToken ();
				if ((tk.getToknum() != 672) && (tk.getToknum() != 674))
					throw new ExpectedFoundException(tk,this.error,
					                                 "RECORD");
				tk = this.tm.getToken ();
				if (tk.getToknum() == 547 || tk.getToknum() == 277)
					tk = this.tm.getToken ();
				if ((tk.getToknum() != 614) &&
				    (tk.getToknum() != 741))
					throw new ExpectedFoundException(tk,this.error,
					              "OMITTED,STANDARD");
				break;
			// The LINAGE value is either a name or an integer literal. Optional FOOTING (495,
			// optionally after 815), TOP (777) and BOTTOM (309) follow, each optionally after 568
			// and 284. Absent parts are pushed back.
			case 566:			// LINAGE
				tk = this.tm.getToken();
				if (tk.getToknum() == 547)
					tk = this.tm.getToken ();
				if (tk.getToknum() == 10009) {
					// The name token is pushed back because VariableName.get reads the whole name,
					// qualifiers included, from tm itself.
					this.tm.ungetToken();
					vnLinage = VariableName.get(tm, error);
					if(vnLinage == null) {
						throw new GeneralErrorException(23,
						                            4,tk,
						                            tk.getWord(),error);
					}
				} else if (Token.isIntLit (tk))
					tkLinage = tk;
				else
					throw new ExpectedFoundException(tk,this.error,
					              "USERNAME, INT_LITERAL");
				tk = this.tm.getToken();
				if (tk.getToknum() != 568)
					this.tm.ungetToken ();
				tk = this.tm.getToken();
				if ((tk.getToknum() != 815) &&
				    (tk.getToknum() != 495)) {
					this.tm.ungetToken ();
				} else {
					if (tk.getToknum() == 815)
						tk = this.tm.getToken ();
					if (tk.getToknum() != 495)
						throw new ExpectedFoundException(tk,this.error,
						              "FOOTING");
					tk = this.tm.getToken ();
					if (tk.getToknum() == 284)
						tk = this.tm.getToken ();
					if (tk.getToknum() == 10009) {
						this.tm.ungetToken();
						vnFooting = VariableName.get(tm, error);
						if(vnFooting == null) {
							throw new GeneralErrorException(23,
							                            4,tk,
							                            tk.getWord(),error);
						}
					} else if (Token.isIntLit (tk))
						tkFooting = tk;
					else
						throw new ExpectedFoundException(tk,this.error,
						              "USERNAME, INT_LITERAL");
				}
				tk = this.tm.getToken ();
				if (tk.getToknum() == 568)
					tk = this.tm.getToken ();
				if (tk.getToknum() == 284)
					tk = this.tm.getToken ();
				if (tk.getToknum() == 777) {
					tk = this.tm.getToken ();
					if (tk.getToknum() == 10009) {
						this.tm.ungetToken();
						vnTop = VariableName.get(tm, error);
						if(vnTop == null) {
							throw new GeneralErrorException(23,
							                            4,tk,
							                            tk.getWord(),error);
						}
					} else if (Token.isIntLit (tk))
						tkTop = tk;
					else
						throw new ExpectedFoundException(tk,this.error,
						              "USERNAME, INT_LITERAL");
				} else
					this.tm.ungetToken ();
				tk = this.tm.getToken ();
				if (tk.getToknum() == 568)
					tk = this.tm.getToken ();
				if (tk.getToknum() == 284)
					tk = this.tm.getToken ();
				if (tk.getToknum() == 309) {
					tk = this.tm.getToken ();
					if (tk.getToknum() == 10009) {
						this.tm.ungetToken();
						vnBottom = VariableName.get(tm, error);
						if(vnBottom == null) {
							throw new GeneralErrorException(23,
							                            4,tk,
							                            tk.getWord(),error);
						}
					} else if (Token.isIntLit (tk))
						tkBottom = tk;
					else
						throw new ExpectedFoundException(tk,this.error,
						              "USERNAME, INT_LITERAL");
				} else
					this.tm.ungetToken ();
				break;
			// Two forms are accepted. VARYING (809) takes an optional minimum (0 when absent,
			// later filled from the shortest record), an optional TO maximum and an optional
			// DEPENDING (401) variable. The fixed form sets both bounds from one integer: RECORD
			// 80 gives 80/80 and RECORD 20 TO 80 gives 20/80.
			case 672:			// RECORD
				tk = this.tm.getToken();
				if ((tk.getToknum() == 370) ||
				    (tk.getToknum() == 547)) {
					tk = this.tm.getToken ();
				}

				if (tk.getToknum() == 809) {
					isVarying = true;
					tk = this.tm.getToken ();
					if (tk.getToknum() == 528)
						tk = this.tm.getToken ();
					if (tk.getToknum() == 730)
						tk = this.tm.getToken ();
					if (tk.getToknum() == 500)
						tk = this.tm.getToken ();
					if (Token.isIntLit (tk)) {
						recordMin = Integer.parseInt (tk.getWord ());
						tk = this.tm.getToken();
					} else {
						// Leaves tk on the current token, so a missing minimum followed directly
						// by 775 still takes the maximum branch.
						recordMin = 0;		// Not specified.
					}
					if (tk.getToknum() == 775) {
						tk = this.tm.getToken ();
						if (!Token.isIntLit (tk))
							throw new GeneralErrorException(22,
							    4,tk,
							    tk.getWord(),this.error);
						recordMax = Integer.parseInt (tk.getWord ());
						// A reversed range, such as 100 TO 50, aborts with error 30.
						if (recordMax < recordMin)
							throw new GeneralErrorException(30, 
							    4,tk,"",error);
					} else {
						this.tm.ungetToken ();
					}
					tk = this.tm.getToken();
					if (tk.getToknum() == 324)
						tk = this.tm.getToken();
					// After 401 an optional 615 is skipped; any other token is pushed back before
					// the variable name is parsed.
					if (tk.getToknum() == 401) {
						if ((tk = this.tm.getToken()).getToknum() != 615) {
							this.tm.ungetToken();
						}
						depending = VariableName.get(tm, error);
						if (depending == null) {
							throw new GeneralErrorException(21,
							                            4,tk,
							                            tk.getWord(),error);
						}
					} else {
						this.tm.ungetToken();
					}
				} else if (Token.isIntLit (tk)) {
					recordMin = recordMax = Integer.parseInt (tk.getWord ());
					tk = this.tm.getToken();
					if (tk.getToknum() == 775) {
						tk = this.tm.getToken ();
						if (!Token.isIntLit (tk))
							throw new GeneralErrorException(22,
							    4,tk,
							    tk.getWord(),this.error);
						recordMax = Integer.parseInt (tk.getWord ());
						if (recordMax < recordMin)
							throw new GeneralErrorException(30, 
							    4,tk,"",error);
						tk = this.tm.getToken ();
					}
					if (tk.getToknum() != 324)
						this.tm.ungetToken ();
				} else
					throw new UnexpectedTokenException(tk,error);
				break;
			// Only V, F, U, S, FIXED or VARIABLE, as word tokens, are accepted; the value is not
			// stored.
			case 673:			// record format: V, F, U, S, FIXED or VARIABLE
				tk=this.tm.getToken();
				if(tk.getToknum() == 589) {
					tk=this.tm.getToken();
				}
				if(tk.getToknum() == 547) {
					tk=this.tm.getToken();
				}
				if(tk.getToknum() != 10009 || (
					   !"V".equals(tk.getWord()) 
					&& !"F".equals(tk.getWord()) 
					&& !"U".equals(tk.getWord()) 
					&& !"S".equals(tk.getWord()) 
					&& !"FIXED".equals(tk.getWord()) 
					&& !"VARIABLE".equals(tk.getWord()))
				) {
					throw new UnexpectedTokenException(tk,error);
				}
				break;
			case 686:
			case 687:			// For reports.
				tk = this.tm.getToken();
				if ((tk.getToknum() == 547) || (tk.getToknum() == 277))
					tk = this.tm.getToken ();
				// The list is created before any name is read, so hasReports is true even when no
				// names follow.
				reports = new TokenList();
				while (tk.getToknum() == 10009) {
					reports.addItem(tk);
					tk = this.tm.getToken();
				}
				this.tm.ungetToken ();	// You just pulled it...
				break;
  			case 766:			// thread local
  				// Ignored inside a function, where threadLocal stays false.
  				threadLocal = !pc.isFunction();
  				break;
		    // Only targets 523 and 486 are used: a literal value becomes the Select's
		    // operating-system name, and a name is stored both as that token and as a parsed
		    // variable. 555 and 10001 targets are checked and ignored.
		    case 805:			// file name clause (... OF FILE-ID / ID)
			   tk = this.tm.getToken();
		       if (tk.getToknum() == 611) {
		          tk = this.tm.getToken();
		          if(tk.getToknum() != 555 && tk.getToknum() != 523 && 
		            tk.getToknum() != 10001 && tk.getToknum() != 486 ) {
	          			throw new ExpectedFoundException(tk,this.error,
		                             "LABEL,FILE-ID,ID");
		          }
		          Token targetName = tk;
		          tk = this.tm.getToken();
		          if (tk.getToknum() == 547 || tk.getToknum() == 277) tk = this.tm.getToken();
		          if(tk.getToknum() != 10009 && tk.getToknum() != 10001) {
		            throw new ExpectedFoundException(tk,this.error,
		                             "USERNAME, STR_LITERAL");
		          }
		          if(targetName.getToknum() == 523 || targetName.getToknum() == 486) {
		            if(tk.getToknum() == 10001) sel.setOpSysName(tk);
		            else if(tk.getToknum() == 10009) {
		            	sel.setOpSysName(tk);
		            	this.tm.ungetToken();
		            	sel.setOpSysNameVar(VariableName.get(tm, error));
		            }
		          }
		        } else {
		          throw new ExpectedFoundException(tk,this.error,
		                             "OF");
		        }
		        break;
			default:
				throw new UnexpectedTokenException(tk,error);
			}
		}
		// EXTERNAL wins over thread local, with warning 294.
		if(isExternal && threadLocal) {
			error.print(294,3,
			            fileName,fileName.getWord());
			threadLocal = false;
		}
		sel.setExternal(isExternal);
		virtualParent.setExternal(isExternal);
		// A report file is only marked as a printer; its records are parsed only if the next
		// token, peeked by get and unget, is an integer literal.
		if (reports == null) 
		   genericFile ();
		else {
		   reportFile ();
		   tk = this.tm.getToken ();
		   this.tm.ungetToken();
		   if (Token.isIntLit (tk))
		      genericFile ();
		}
		// Stores the list back under the opening token even when it is null, so later
		// constructions from that token skip the lookup in the token manager.
		if (this.pc.parent != null) {
			if (this.pc.parent.parent != null) {
				this.pc.parent.parent.tableXtl.put(startToken, xtl);
			} else {
				this.pc.parent.tableXtl.put(startToken, xtl);
			}
		} 
	}
	
	private void reportFile() throws GeneralErrorException, EndOfProgramException {
	   sel.isPrinter = true;
	}

	/**
	 * Parses record entries for as long as the next token is an integer literal, registers
	 * virtualParent with the program, lays every record out from offset 0, and settles the record
	 * bounds from the actual lengths. Running out of records leaves the non-literal token pushed
	 * back for the caller.
	 */
	private void genericFile() throws GeneralErrorException, EndOfProgramException {
		int isEfdOn = 0;
		if (tm.getOptionList().getOption("-efd") != null ||
				tm.getOptionList().getOption("-efc") != null ||
				tm.getOptionList().getOption("-efa") != null ||
				tm.getOptionList().getOption("-efo=") != null ||
				Config.getBooleanValue(".compiler.easydb", false)) {
			isEfdOn = 1;
		}
		VariableDeclaration vd;
		while (Token.isIntLit (tm.getToken ())) {
			tm.ungetToken();
			vd = new VariableDeclaration(pc,tm,error,virtualParent,0,this);
			// skip level 78 and typedefs
			if (vd.getLevel() == 78 || vd.isTypedef()) {
				continue;
			}
			if (isEfdOn == 1) {
				vd.checkEfd(this, this, vd, null);
			}
			vd.setUsed();
			recordDesc.addItem(vd); // lista dei fratelli
			virtualParent.addChild(vd);
		}
		tm.ungetToken();
		// Done after all children are attached, so the program sees the complete record set.
		pc.loadProgVariable(virtualParent);
		// Only VARYING with no minimum given lets the loop below derive recordMin.
		boolean isRecMinSet = false;
		if (isVarying) {
			if (recordMin == 0) {
				isRecMinSet = true;
			}
		}
		
		vd = recordDesc.getFirst();
		for (; vd != null; vd = recordDesc.getNext()) {
			vd.calcOffset(pc, 0);
			
			// with VARYING and no minimum given, the minimum is the shortest record
			if (isRecMinSet && (recordMin == 0 || vd.getPhysicLen() < recordMin)) {
				recordMin = vd.getPhysicLen();
			}
		}

		// Runs after the layout loop and aborts with error 101 when no record was kept.
		if (recordDesc.isEmpty()) {
			throw new GeneralErrorException(101,4,fileName,
			                            fileName.getWord(),error);
		}
		// With both bounds known, every record outside them gets warning 99 as "name (bound/len)".
		// With min 20 and max 80, a 100-byte record shows (80/100) and a 10-byte record shows
		// (20/10); when min equals max, the shared bound is shown.
		if ((recordMin != 0) && (recordMax != 0)) {
			vd = recordDesc.getFirst();
			for (; vd != null; vd = recordDesc.getNext()) {
				if ((vd.physicLen < recordMin) ||
				    (vd.physicLen > recordMax)) {
					String sTmp = vd.name.getWord();
					if ((recordMin != recordMax) && 
                        (vd.physicLen >= recordMin)) {
						sTmp += " (" + recordMax + "/" + vd.physicLen + ")";
					} else {
						sTmp += " (" + recordMin + "/" + vd.physicLen + ")";
					}
					error.print(99,2,vd.name,
					            sTmp);
				}
			}
		}
		//VARYING CHECK
		if (!isVarying && tm.getOptionList().getOption("-crv") != null) {
			// recordDesc cannot be empty here because of the earlier throw, so min is always
			// replaced.
			int min = Integer.MAX_VALUE;
			int max = 0;
			vd = recordDesc.getFirst();
			for (; vd != null; vd = recordDesc.getNext()) {
				if(sel.organization == 719) {
					int minLen = vd.getMinLen(0);
					if(minLen < min) {
						min = minLen;
					}
				}
				else {
					int len = vd.physicLen;
					if(len < min) {
						min = len;
					}
				}
				int len = vd.physicLen;
				if(len > max) {
					max = len;
				}
			}
			isVarying = (min != max);
			if(isVarying) {
				if(recordMin == 0 || recordMin > min) recordMin = min;
				if(recordMax < max) recordMax = max;
			}
		}
		// For organization 679, a DEPENDING variable or unequal bounds gives warning 171.
		if (sel.organization == 679) {
			if (depending != null || (recordMax != recordMin)) {
				error.print(171,2,fileName,fileName.getWord());
			}
		}
		// With -fsv, organization-719 files that are neither line nor sort files are forced to
		// varying with minimum 1.
		if (sel.organization == 719 && tm.getOptionList().getOption("-fsv")!=null) {
			if(!sel.isLine() && !sel.isSort()) {
				isVarying = true;
				recordMin = 1;
			}
		}
	} // private void genericFile

	/**
	 * Appends a PIC X record of len bytes, built by VariableDeclaration.getPicX under
	 * virtualParent, to recordDesc and marks it used.
	 */
	void defineReportVar (Token name, int len)
	{
		VariableDeclaration vd = VariableDeclaration.getPicX (pc, tm, name, len,virtualParent);
		vd.setUsed();
		recordDesc.addItem(vd); // lista dei fratelli

	}
	

        /**
         * Each call uses up a number: the first call returns 1, and addWhen calls it for every
         * entry.
         */
        @Override
	public int getEfdCounter ()
	{
		efdWhenCounter++;
		return (efdWhenCounter);
	}

        /**
         * The entry is numbered before the list exists. The list is created on first use, so a
         * null efdWhenList means no when entries, which hasEfdWhen and both EFD writers test.
         */
        @Override
	public void addWhen (EfdWhen ew)
	{
		ew.setNumber(getEfdCounter ());
                if (efdWhenList == null) {
                    efdWhenList = new Vector();
                }
		efdWhenList.addElement(ew);
	}

        @Override
	public void setAlways(String ew)
	{
		this.alwaysTab = ew;
	}
	
        /**
         * Counter kept apart from the when counter; it also starts its numbers at 1.
         */
        @Override
	public int getHintCounter ()
	{
		efdHintCounter++;
		return (efdHintCounter);
	}

        @Override
	public void addHint (EfdHint eh) {
		if (efdHintList == null) {
			efdHintList = new Vector ();
		}
		efdHintList.addElement (eh);
	}

	/**
	 * Returns null when no hint was added.
	 */
	public Vector getHints () {
		return efdHintList;
	}
	
	/**
	 * Meant to run once names resolve in the Pcc. The DEPENDING, LINAGE, FOOTING, TOP and BOTTOM
	 * variables must each be numeric and not edited (error 109). For organization 531, every key
	 * field must end within recordMin: a key at offset 10, 8 bytes long, ends at 18, so recordMin
	 * 15 fails with error 178. Each report name must equal a record name (error 181), and any
	 * any-length record gives error 305.
	 */
	public void check() throws GeneralErrorException 
	{
		if(depending != null) {
			depending.check(pc);
			VariableDeclaration vd = depending.getVarDecl();
			if (!vd.isNumeric () || vd.isEdited()) {
				throw new GeneralErrorException(109,4,depending.name, 
				                            depending.name.getWord(),error);
			}
		}
		if(vnLinage != null) {
			vnLinage.check(pc);
			VariableDeclaration vd = vnLinage.getVarDecl();
			if (!vd.isNumeric () || vd.isEdited()) {
				throw new GeneralErrorException(109,4,vnLinage.name, 
				                            vnLinage.name.getWord(),error);
			}
		}
		if(vnFooting != null) {
			vnFooting.check(pc);
			VariableDeclaration vd = vnFooting.getVarDecl();
			if (!vd.isNumeric () || vd.isEdited()) {
				throw new GeneralErrorException(109,4,vnFooting.name, 
				                            vnFooting.name.getWord(),error);
			}
		}
		if(vnTop != null) {
			vnTop.check(pc);
			VariableDeclaration vd = vnTop.getVarDecl();
			if (!vd.isNumeric () || vd.isEdited()) {
				throw new GeneralErrorException(109,4,vnTop.name, 
				                            vnTop.name.getWord(),error);
			}
		}
		if(vnBottom != null) {
			vnBottom.check(pc);
			VariableDeclaration vd = vnBottom.getVarDecl();
			if (!vd.isNumeric () || vd.isEdited()) {
				throw new GeneralErrorException(109,4,vnBottom.name, 
				                            vnBottom.name.getWord(),error);
			}
		}
		if ((recordMin != 0) && (recordMax != 0)) {
			if(sel.organization == 531) {
				VariableDeclaration kf[] = sel.getAllKeyFields();
				for(int i = 0; i < kf.length; i++) {
					if(recordMin < kf[i].getOffset()+kf[i].getPhysicLen()) {
						throw new GeneralErrorException(178, 
						                            4,kf[i].name,kf[i].name.getWord(),error);
					}
				}
			}
		}
		if(reports != null) {
			VariableDeclaration vd;
			// The inner loop leaves vd null only when no record name matched the report token.
			for(Token tk = reports.getFirst(); tk != null; tk = reports.getNext()) {
				for (vd = recordDesc.getFirst(); vd != null; vd = recordDesc.getNext()) {
					if (vd.name.getWord().equals(tk.getWord ())) {
						break;
					}
				}
				if(vd == null) {
					throw new GeneralErrorException(181,
					                                4,tk,tk.getWord(),error);
				}
			}
		}
		for (VariableDeclaration vd = recordDesc.getFirst(); vd != null; vd = recordDesc.getNext()) {
			if (vd.isAnyLength()) {
				anyLength = true;
				throw new GeneralErrorException(305, 4,vd.getNameToken(),vd.getName(),error);
			}
		}

	}
	
	public boolean hasLinage() 
	{
		return (vnLinage != null || tkLinage != null);
	}
	
        @Override
	public boolean isSort() 
	{
		return isSortDescriptor;
	}
	
	public boolean isXml() 
	{
		return isXmlDescriptor;
	}

        @Override
	public boolean equals (Object o) 
	{
		if (o instanceof FileDescriptor && ((FileDescriptor)o).fileName.getWord().equals(
		        fileName.getWord())) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Compares by identity, so only the very object kept in recordDesc is found.
	 */
	public boolean hasRecord (VariableDeclaration v) 
	{
		for (VariableDeclaration vd = recordDesc.getFirst(); vd != null; vd = recordDesc.getNext()) {
			if(v == vd) {
				return true;
			}
		}
		return false;
	}

	public boolean hasReport (String name) 
	{
		if(reports != null) {
			Token tk;
			for(tk = reports.getFirst(); tk != null; tk = reports.getNext()) {
				if(name.equals(tk.getWord())) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasReports() {
		if(reports != null) {
			return true;
		}
		return false;
	}

	public VariableDeclaration getFirstRecord() {
		return recordDesc.getFirst();
	}
	
	/**
	 * Match is exact and case-sensitive; returns null when no record has that name.
	 */
	public VariableDeclaration getRecord(String rName) {
		VariableDeclaration vd = null;
		for(vd = recordDesc.getFirst(); vd != null; vd = recordDesc.getNext()) {
			if(rName.equals(vd.name.getWord())) {
				break;
			}
		}
		return vd;
	}
	
	/**
	 * Returns null without LINAGE, one slot when only LINAGE is given, and otherwise four slots:
	 * linage, footing, top and bottom. Absent parts stay null, and each filled slot holds a Token
	 * for a literal or a VariableName.
	 */
	public Object[] getLinageVars() {
		Object ret[] = null;
		if(tkLinage != null || vnLinage != null) {
			if(tkFooting == null && vnFooting == null &&
			        tkTop      == null && vnTop      == null &&
			        tkBottom   == null && vnBottom   == null) {
				ret = new Object[1];
			}
			else {
				ret = new Object[4];
				if(tkFooting != null) ret[1] = tkFooting;
				else if(vnFooting != null) ret[1] = vnFooting;
				
				if(tkTop != null) ret[2] = tkTop;
				else if(vnTop != null) ret[2] = vnTop;
				
				if(tkBottom != null) ret[3] = tkBottom;
				else if(vnBottom != null) ret[3] = vnBottom;
			}
			if(tkLinage != null) ret[0] = tkLinage;
			else ret[0] = vnLinage;
		}
		return ret;
	}
	
	/**
	 * Appends nothing without LINAGE. LINAGE 60 with only TOP 2 gives setLinage (L,null,T,null),
	 * where L and T are the code from getCodeLiteral for the two literals.
	 */
	public void getLinageCode(StringBuffer sb) 
	{
		if(tkLinage != null || vnLinage != null) {
			sb.append("setLinage (");
			if(tkLinage != null) sb.append(tm.getCodeLiteral(tkLinage));
			else sb.append(vnLinage.getCode());
			
			if(tkFooting != null || vnFooting != null || 
			        tkTop != null || vnTop != null || tkBottom != null || vnBottom != null) {
				sb.append(",");
				if(tkFooting != null) sb.append(tm.getCodeLiteral(tkFooting));
				else if(vnFooting != null) sb.append(vnFooting.getCode());
				else sb.append("null");
				
				sb.append(",");
				if(tkTop != null) sb.append(tm.getCodeLiteral(tkTop));
				else if(vnTop != null) sb.append(vnTop.getCode());
				else sb.append("null");
				
				sb.append(",");
				if(tkBottom != null) sb.append(tm.getCodeLiteral(tkBottom));
				else if(vnBottom != null) sb.append(vnBottom.getCode());
				else sb.append("null");
			}
			sb.append(")");
		}
	}
	
	/**
	 * A file name of CUST-FILE gives cust_file; returns null when there is no extra info or no
	 * file name in it.
	 */
	public String getEfdName() 
	{
		String eName = null;
		if (efdExtraInfo != null && efdExtraInfo.getFile() != null) {
			eName = efdExtraInfo.getFile().replace('-', '_').toLowerCase(Locale.US);
		}
		return eName;
	}

	public void getEfdCode(StringBuffer sb, String eol, String tb) 
	{
		// The first pass builds the negated-condition text for each name listed by an "other" when
		// entry, combining all when entries for that name. The second pass warns with 217 for
		// every when field found in no record by name or EFD alias, then writes each entry with
		// its 1-based index.
		if (efdWhenList != null) {
			StringList sl;
			Hashtable notCond = new Hashtable();
			String notCondStr = null;
			sb.append (tb);
			sb.append (" <conditions>");
			sb.append (eol);
			for (int i = 0; i < efdWhenList.size (); i++) { 
               if(((EfdWhen)efdWhenList.elementAt(i)).isOther()) {
                   sl = ((EfdWhen)efdWhenList.elementAt(i)).getOthers();
                   int slsize = sl.getItemNum();
                   for (int z = 0; z < slsize; z++) {
                      if(notCond.get(sl.getAt(z).replace('-','_')) == null) {
                         notCondStr = getEfdOtherCond(sl.getAt(z).replace('-','_'), tb, eol);
                         notCond.put(sl.getAt(z),notCondStr);
                      }
                   }
               }
            }
            for (int i = 0; i < efdWhenList.size (); i++) { 
               sl = ((EfdWhen)efdWhenList.elementAt(i)).getFields();
               int slsize = sl.getItemNum();
               for (int z = 0; z < slsize; z++) {
                  VariableDeclaration quoc = null;
                  VariableDeclaration vd = recordDesc.getFirst();
                  for (;vd != null && quoc == null; vd = recordDesc.getNext()) {
                     quoc = getChildByNameOrAlias (sl.getAt(z),vd);
                  }
                  if (quoc == null) {
                     error.print (217,2,fileName,sl.getAt(z));
                  }
               }
               ((EfdWhen)efdWhenList.elementAt(i)).getCode (sb, eol, tb + " ", notCond, i+1);
            }
            sb.append (tb);
            sb.append (" </conditions>");
            sb.append (eol);
         }
		String trigg = sel.getEfdCobTrigger();
		if (trigg != null) {
			sb.append (tb);
            sb.append (" <trigger value='");
            sb.append (trigg);
            sb.append ("'/>");
            sb.append (eol);
		} 
         // The trigger and the conditions come first; the record field code follows and receives
         // all key fields of the Select.
         VariableDeclaration kf[] = sel.getAllKeyFields();
         VariableDeclaration vd = null;
         // Stops at the item count or at the first null entry.
         for (int i = 0; i < recordDesc.getItemNum() && recordDesc.getAt(i) != null; i++) {
            vd = recordDesc.getAt(i);
            vd.getEfdFieldCode (kf, sb, eol, tb, recordDesc, sel);
         }
	}	

	/**
	 * A filters section is written only when at least one when entry names a table. The fields of
	 * those entries are checked for warning 217 and collected once each, ignoring case, into
	 * efdExcl. The field code is then written per table.
	 */
	public void getEfcCode(StringBuffer sb, String eol, String tb) 
	{
		VariableDeclaration alias = null;
		StringBuffer filter = new StringBuffer();
		boolean allRep;
		Vector efdExcl = new Vector ();
		Vector tableList = new Vector();
		VariableDeclaration vf = null;
		
		int tInt = 0;
		// tableList starts with a single 0; records may add entries through fillVectorEfcFilters,
		// and the field loop below pairs entry iOcc with when entry iOcc-1.
		tableList.add(new Integer(tInt));
			
		if (efdWhenList != null) {
			allRep = true;
			for (int j = 0; allRep && j < efdWhenList.size(); j++) { 
				if (((EfdWhen)efdWhenList.elementAt(j)).getTableName() != null) {
					allRep = false;
				}
			}

			if (!allRep) {
				sb.append (tb);
	            sb.append (" <filters>");
	            sb.append (eol);
				int x = 1;
				for (int j = 0; j < efdWhenList.size (); j++) { 
					if (((EfdWhen)efdWhenList.elementAt(j)).getTableName() != null) {
						StringList sl = ((EfdWhen)efdWhenList.elementAt(j)).getFields();
						int slsize = sl.getItemNum();
						for (int z = 0; z < slsize; z++) {
							VariableDeclaration quoc = null;
							VariableDeclaration gT = recordDesc.getFirst();
							for (;gT != null && quoc == null; gT = recordDesc.getNext()) {
								quoc = getChildByNameOrAlias (sl.getAt(z),gT);
							}
							if (quoc == null) {
								error.print (217,2,fileName,sl.getAt(z));
							}
						}
						StringList stl = ((EfdWhen)efdWhenList.elementAt(j)).getFields();
						String s = stl.getFirst();
						while (s != null) {
							boolean addThis = true;
							for (int x2 = 0; x2 < efdExcl.size(); x2++) {
							   if (((String)efdExcl.elementAt(x2)).equalsIgnoreCase(s)) {
							      addThis = false;
							   }
							}
							if (addThis) {
								efdExcl.addElement(s);
							}
							s = stl.getNext();
						}
					}
				}							
				EfdWhen exist = (EfdWhen)efdWhenList.elementAt(0);

				VariableDeclaration vd = recordDesc.getFirst();
				for (;vd != null; vd = recordDesc.getNext()) {
					// With an always table set, a record carrying its own always info gets the
					// number one past the last when entry, matching the always filter written
					// below.
					if (alwaysTab != null) {
						if (vd.getEfdExtraInfo()!=null&&vd.getEfdExtraInfo().getAlways()!=null) {
							vd.getEfdExtraInfo().setAlwaysNumber(efdWhenList.size() + 1);
						}
					}
					// The search runs only until an alias is found: each excluded name is tried as
					// a child, then as an EFD alias, and a match writes its field filter.
					if(alias == null && efdExcl != null) {
						for(int z = 0; z < efdExcl.size(); z++) {
			                alias=vd.searchChild((String)efdExcl.elementAt(z),vd);
			                if(alias == null) {
			                    alias = vd.searchEfdAlias((String)efdExcl.elementAt(z),vd);
			                }
			                vd.fillVectorEfcFilters(tableList);
			                if(alias != null) {
			                    alias.getEfcFieldFilter (sb, eol, tb + "  ");
			                }
			            }
					}


					if (vd.getEfdWhen() == null) {
						allRep = true;
					}
				}

				for (int j = 0; j < efdWhenList.size (); j++) { 
					if (((EfdWhen)efdWhenList.elementAt(j)).getTableName() != null) {
						((EfdWhen)efdWhenList.elementAt(j)).getCodeCtree (sb, eol, tb + " ", filter, alias, false);
					}
				}
	            // The text collected by getCodeCtree is appended, with a closing filter tag, only
	            // when it begins with "<filter".
	            if(filter.length() >= 6) {
	            	if (filter.substring(0, 7).equals("<filter")) {
	            		sb.append(filter);
	            		sb.append("  </filter>");
	            		sb.append(eol);
	            	}
	            }
				if (alwaysTab != null) {
					sb.append(tb + "  <filter number='" + (efdWhenList.size() + 1) + "' table='" + alwaysTab + "'><always/></filter>" + eol);
				}
					sb.append (tb);
		            sb.append ("  </filters>");
		            sb.append (eol);
			}
         }
		String trigg = sel.getEfdCobTrigger();
		if (trigg != null) {
			sb.append (tb);
            sb.append (" <trigger value='");
            sb.append (trigg);
            sb.append ("'/>");
            sb.append (eol);
		} 
			
            VariableDeclaration kf[] = sel.getAllKeyFields();
            // Without when entries, each record that has non-hidden fields is written once under
            // the Select's EFD name with table number 0.
            if(efdWhenList == null) { 
            	for (int i = 0; i < recordDesc.getItemNum() && recordDesc.getAt(i) != null; i++) {
                    vf = recordDesc.getAt(i);
                    if(vf.containsEfcNoHidden (sel, recordDesc, kf)) {
                   	 vf.getEfcFieldCode (sel.getEfdName (), kf, sb, eol, tb, "", new Integer(0), -1, recordDesc, sel);
                    }
                 }	
			} else {
				for (int i = 0; i < recordDesc.getItemNum() && recordDesc.getAt(i) != null; i++) {
	                vf = recordDesc.getAt(i);
                    // A record without its own when entry is written once per extra entry in
                    // tableList, then once under the upper-case EFD name plus _ALL, so cust
                    // becomes CUST_ALL. A record with its own entry uses that entry's table name
                    // and number.
                    if (vf.getEfdWhen() == null) {
                        for (int iOcc = 1; iOcc < tableList.size(); iOcc++) {
                            if(vf.containsEfcNoHidden (sel, recordDesc, kf)) {
                                vf.getEfcFieldCode (((EfdWhen)efdWhenList.elementAt(iOcc-1)).getTableName(), kf, sb, eol, tb, "", (Integer)tableList.elementAt(iOcc), -1, recordDesc, sel);
                            }
                        }
                        if(vf.containsEfcNoHidden (sel, recordDesc, kf)) {
                            vf.getEfcFieldCode (sel.getEfdName().toUpperCase(Locale.US)+"_ALL", kf, sb, eol, tb, "", new Integer(0), -1, recordDesc, sel);
                        }
                    } else {
                        if(vf.containsEfcNoHidden (sel, recordDesc, kf)) {
                            vf.getEfcFieldCode (vf.getEfdWhen().getTableName(), kf, sb, eol, tb, "", new Integer(vf.getEfdWhen().getNumber()), -1, recordDesc, sel);
                        }
                    }
	            }	
			}
	}	

	/**
	 * Largest memory one record needs. A repeated record is multiplied by occursMax, or by
	 * occursMin when occursMax is 0, so a 10-byte record occurring 5 to 20 times needs 200 bytes,
	 * more than a plain 150-byte record.
	 */
	int memorySize() {
		int ret = 0;
		VariableDeclaration vd = recordDesc.getFirst();
		for(; vd != null; vd = recordDesc.getNext()) {
			int rLen = vd.physicLen;
			if(vd.occursMin > 1) {
				rLen *= (vd.occursMax > 0) ? vd.occursMax : vd.occursMin;
			}
			if(rLen > ret) {
				ret = rLen;
			}
		}
		return ret;
	}

	/**
	 * Raises minLen to the memorySize of each descriptor whose Select the master-record-area list
	 * of this Select returns, so a shared buffer fits the largest of them.
	 */
	private int getSameRecordAreaSize(int minLen)
	{
		int len = minLen;
		Vector v = sel.getMasterRecordAreaFor();
		if(v != null) {
			for(Enumeration e = v.elements(); e.hasMoreElements(); ) {
				FileDescriptor fd = ((Select)e.nextElement()).getFD();
				int fLen = fd.memorySize();
				if(fLen > len) {
					len = fLen;
				}
			}
		}
		return len;
	}

	public boolean hasEfdWhen () {
		if (efdWhenList != null) {
			return true;
		} else {
			return false;
		}
	}

	//========================================================================
	// implementazione interfaccia IDataSection
	//========================================================================

        @Override
	public Token getNameToken() 
	{
		return fileName;
	}

        @Override
	public VariableDeclarationList getRecordDescription() 
	{
		// I record dei FileDescriptor sono fratelli, bisogna restituire
		// il vero VariableDeclarationList.
		return recordDesc;
	}

	/**
	 * Writes header comments and then the buffer declaration. A Select with a same-record area
	 * reuses that buffer; otherwise the buffer comes from Factory.getSharedMem keyed by file name
	 * when EXTERNAL, or from Factory.getMem. The size is the greater of recordMax and the
	 * shared-area size, so recordMax 80 with a 120-byte record gives 120. The code of
	 * virtualParent follows and refers to the buffer name.
	 */
	public String getCode(final StringBuffer comment)
	{
		StringBuffer sb = new StringBuffer();
		
		// informazioni di testata della variabile
		sb.append("/* [FILE DESCRIPTOR] */"+eol);
		sb.append("/* fileName = "+fileName.getWord() + " */" + eol);
		sb.append("/* isExternal = "+isExternal + " */" + eol);
		if(external != null) {
			sb.append("/* external = "+external.getWord() + " */" + eol);
		}
		sb.append("/* isGlobal = "+isGlobal + " */" + eol);
		if(blockMin != 0) {
			sb.append("/* blockMin = "+blockMin + " */" + eol);
		}
		if(blockMax != 0) {
			sb.append("/* blockMax = "+blockMax + " */" + eol);
		}
		sb.append("/* isBlockRecords = "+isBlockRecords + " */" + eol);
		sb.append("/* isVarying = "+isVarying + " */" + eol);
		if(recordMin != 0) {
			sb.append("/* recordMin = "+recordMin + " */" + eol);
		}
		if(recordMax != 0) {
			sb.append("/* recordMax = "+recordMax + " */" + eol);
		}
		if(depending != null) {
			sb.append("/* depending = ");
			sb.append(depending.getName());
			sb.append(" */" + eol);
		}
		
		sb.append(tm.getCommentCode(fileName,"   "));
		int memLen = memorySize();
		int minLen = getSameRecordAreaSize(memLen);
		Select srArea = sel.getSameRecordArea();
		String mName = sel.getMemBufName();
		if(pc.isFactory()) sb.append("   static ");
		else sb.append("   ");
		if(optionXMS) sb.append("Memory ");
		else sb.append("byte[] ");
		sb.append(mName);
		if(srArea != null) {
			sb.append("=");
			sb.append(srArea.getMemBufName());
			sb.append(";");
		}
		else {
			if(isExternal) {
				sb.append("=Factory.getSharedMem(\"");
				sb.append(fileName.getWord());
				sb.append("\",");
			}
			else {
				sb.append("=Factory.getMem(");
			}
			sb.append(recordMax > minLen ? recordMax : minLen);
			byte b = VariableDeclaration.getDefaultByte(tm.getOptionList(), isExternal, false);
			// The fill byte is written only when it differs from the assumed default: a space for
			// local buffers and 0 for external ones.
			if ((!isExternal && b != ' ') || (isExternal && b != 0)) {
				sb.append ( ", (byte)"+ b);
			}
			sb.append(");");
		}
		sb.append(eol);
		// virtualParent is reset to offset 0 and the largest record length before its code is
		// produced, since all records overlay that one buffer.
		virtualParent.setOffset(0);
		virtualParent.setPhisicLen(getMaxRecLen());
		sb.append(virtualParent.getCode(mName,comment));
		return sb.toString();
	}

	public VariableName getDepending ()
	{
	   return (depending);
	}

	public int getDependingOffs ()
	{
	   return (dependingOffs);
	}

	/**
	 * When neither virtualParent nor recordMax has a length, the longest child is used; otherwise
	 * the greater of the two. For example, a length of 0 and recordMax 0 with children of 40 and
	 * 90 bytes give 90.
	 */
	int getMaxRecLen()
	{
		int recLen = 0;
		if(virtualParent.physicLen == 0 && recordMax <= 0) {
			VariableDeclaration vd = virtualParent.children.getFirst();
			for(; vd != null; vd = virtualParent.children.getNext()) {
				if(vd.physicLen > recLen) {
					recLen = vd.physicLen;
				}
			}
		}
		else {
			recLen = virtualParent.physicLen > recordMax ? virtualParent.physicLen : recordMax;
		}
		return(recLen);
	}

	/**
	 * Uses only the children's physical lengths, without recordMax or virtualParent's own length.
	 */
	int getEfdMaxRecLen()
	{
		int recLen = 0;
		VariableDeclaration vd = virtualParent.children.getFirst();
		for(; vd != null; vd = virtualParent.children.getNext()) {
			if(vd.physicLen > recLen) {
				recLen = vd.physicLen;
			}
		}
		return(recLen);
	}

	/**
	 * Smallest getMinLen(0) among the children, capped by len: len 100 with child minimums of 30
	 * and 50 gives 30.
	 */
	int getMinRecLen(int len)
	{
		int recLen = len;
		for(VariableDeclaration vd = virtualParent.children.getFirst(); vd != null; vd = virtualParent.children.getNext()) {
			if(vd.getMinLen(0) < recLen) {
				recLen = vd.getMinLen(0);
			}
		}
		return (recLen);
	}

        @Override
	public VariableDeclaration getVirtualParent() 
	{
		return virtualParent;
	}

        @Override
	public int getRecordMin ()
	{
		return (recordMin);
	}

        @Override
	public int getRecordMax ()
	{
		return (recordMax);
	}

        @Override
	public Select getSelect ()
	{
		return (sel);
	}

	public Alphabet getCodeSet ()
	{
		return codeSet;
	}

	/**
	 * Searches depth first, record first, and returns the first match or null. A field is compared
	 * by its EFD name when one is set, otherwise by its own name, ignoring case and treating
	 * hyphens as underscores, so CUST-ID matches cust_id.
	 */
	private VariableDeclaration getChildByNameOrAlias (String name,
	                                                   VariableDeclaration vd)
	{
		VariableDeclaration vdd = null;
		VariableDeclarationList list = vd.getChildren(); 
		String sName = vd.getName();
		if (vd.getEfdExtraInfo () != null && vd.getEfdExtraInfo ().getName () != null) {
			sName = vd.getEfdExtraInfo ().getName ();
		}
		// With efd_field_name_num set to 1, a leading digit is dropped before comparing, so an EFD
		// name of 1ADDR is compared as ADDR.
		if (sName.length () > 0 
			&& Config.getIntValue (".compiler.efd_field_name_num", 0) == 1
			&& Character.isDigit (sName.charAt (0))) {
			sName = sName.substring (1);
		}
		if(name.replace('-','_').equalsIgnoreCase(sName.replace('-','_'))) return vd;
		if(list != null) {
			for(vdd = list.getFirst(); vdd != null; vdd = list.getNext()) {
				if((vdd = getChildByNameOrAlias(name, vdd)) != null) {
					break;
				}
			}
		}
		return(vdd);
	}
	
   /**
    * Concatenates what every when entry writes as the negation for the given name.
    */
   private String getEfdOtherCond (String name, String tb, String eol)
   {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < efdWhenList.size(); i++) {
         ((EfdWhen)efdWhenList.elementAt(i)).getNotCond (sb, name, tb, eol);
      }
      return (sb.toString());
   }

        @Override
	public boolean isExternal() {
		return isExternal;
	}
		
        @Override
	public boolean isGlobal() {
		return isGlobal;
	}

	public Pcc getPcc() {
		return pc;
	}

        @Override
	public int getBlockMin() {
		return blockMin;
	}

        @Override
	public int getBlockMax() {
		return blockMax;
	}

        @Override
	public boolean isBlockRecords() {
		return isBlockRecords;
	}

        @Override
	public IToken getLinage() {
		return tkLinage;
	}

        @Override
	public IVariableName getLinageVar() {
		return vnLinage;
	}

        @Override
	public IToken getLinageFooting() {
		return tkFooting;
	}

        @Override
	public IVariableName getLinageFootingVar() {
		return vnFooting;
	}

        @Override
	public IToken getLinageTop() {
		return tkTop;
	}

        @Override
	public IVariableName getLinageTopVar() {
		return vnTop;
	}

        @Override
	public IToken getLinageBottom() {
		return tkBottom;
	}

        @Override
	public IVariableName getLinageBottomVar() {
		return vnBottom;
	}

	public EfdParser getEfdExtraInfo() {
		return efdExtraInfo;
	}
	
	/**
	 * The descriptor's own temporary setting wins; otherwise the first record with temporary info
	 * supplies the type, and null means neither has one.
	 */
	public String getEfdTemporaryType() {
		String ret = null;
		if(efdExtraInfo != null && efdExtraInfo.isTemporary()) {
			return efdExtraInfo.getTemporaryType();
		}
		for (VariableDeclaration vd = recordDesc.getFirst(); vd != null; vd = recordDesc.getNext()) {
			if(vd.getEfdExtraInfo() != null && vd.getEfdExtraInfo().isTemporary()) {
				return vd.getEfdExtraInfo().getTemporaryType();
			}
		}
		return ret;
	}
	
    @Override
    public IVariableDeclarationList getVariableDeclarationList() {
        return getRecordDescription();
    }


    @Override
    public IToken getFirstToken() {
        return getNameToken();
    }


    /**
     * Always returns null; only the first token is tracked.
     */
    @Override
    public IToken getLastToken() {
        return null;
    }


    @Override
    public boolean isThreadLocal() {
        return threadLocal;
    }
	public boolean isAnyLength() {
		return anyLength;
	}
	public boolean isVarying() {
		return isVarying;
	}
}
