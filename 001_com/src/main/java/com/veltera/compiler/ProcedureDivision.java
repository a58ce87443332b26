/*
 * Parses the procedure part of one program or method, then generates the Java dispatch code that
 * runs its paragraphs. The constructor reads tokens from the TokenManager. It puts the parameter
 * list into using (by-value names also go into byValueVars) or into chaining, and reads an
 * optional returning item and, for a MethodProcedure, a RAISING list. It then reads paragraphs
 * into dList while parent.inDeclaratives is set, and into pList otherwise. Finally it numbers both
 * lists from 1 and groups them into sections. getCode works from those lists: it emits the
 * paragraph methods, the call/apply and entry-point methods (skipped for methods), perform methods
 * in blocks of 1500 paragraphs and a declaratives dispatcher, whose switch case labels are the
 * paragraph ids.
 */
package com.veltera.compiler;

import com.veltera.interfaces.compiler.IDataSection;
import com.veltera.interfaces.compiler.IProcedureDivision;
import com.veltera.rts.Config;

import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The constructor does all the parsing. As side effects it sets parent.inProcedure and
 * tm.findConcat. The generation methods below only read the lists it filled.
 */
public class ProcedureDivision implements CobolToken, ErrorsNumbers, IProcedureDivision {	
	TokenManager tm;
	Errors error;
	Pcc parent;

	// List of parameters in PROCEDURE([parameter,...]) statement:
	private HashSet byValueVars = new HashSet();
	/**
	 * Parameters in source order, which is also the argv order the generated code binds them in:
	 * the first item is argv[0].
	 */
	VariableNameList using = new VariableNameList();
	/**
	 * Set by the linkage section's varargs check on using. When non-null, the last using slot
	 * collects all remaining arguments into an array.
	 */
	VariableDeclaration usingVarargs;

	// List of CHAINING parameters om PROCEDURE statement:
	VariableNameList chaining = new VariableNameList();

	/**
	 * Paragraphs outside declaratives, in source order. A paragraph's position plus one is its id,
	 * which is the case label in the generated perform switches.
	 */
	ParagraphList pList = new ParagraphList();
	/**
	 * Declaratives paragraphs. They are numbered separately from 1 for the generated declaratives
	 * dispatcher.
	 */
	ParagraphList dList = new ParagraphList();
	/**
	 * Sections built from pList after parsing. Paragraphs before the first section belong to none.
	 */
	SectionList sList = new SectionList();
	SectionList dsList = new SectionList();
	//Data definition to assign a value to a returning variable.
	VariableName returning;
	//Section that contains the returning variable, null if there is no returning variable
	private IDataSection retParSec;
	/**
	 * Non-null only when a MethodProcedure header has the raising token, and then holds at least
	 * one name.
	 */
	VariableNameList raising;
	private Token firstToken;
	/**
	 * File index of the token read right after the PROCEDURE token.
	 */
	private int fileNumber;
	private Token startDeclaratives;
	private Token endDeclaratives;
	/**
	 * First token of the ELK directive info, used to place errors about it.
	 */
	private Token elkToken;
	private String serviceBridgeOperation = null; // for ELK integration

	/**
	 * Allows both a parameter list and a returning item.
	 */
	public ProcedureDivision(Pcc parent, TokenManager tm, Errors error, Token token) throws GeneralErrorException, EndOfProgramException {
		this(parent, tm, error, token, false, false);
	}
	/**
	 * noUsing and noRetVar turn a parameter list or a returning clause into error 11. token is the
	 * already-read first token; its line and file are later used for warnings.
	 */
	public ProcedureDivision(Pcc parent, TokenManager tm, Errors error, Token token, 
			boolean noUsing, boolean noRetVar) 
			throws GeneralErrorException, EndOfProgramException {
		TokenList list = null;
		Token t = null;
		Token t1 = null;
		Token t2 = null;

		parent.inProcedure = true;
		this.error = error;
		tm.findConcat = true;
		// delExtraInfo removes and returns the ELK directive tokens, if any. Each getNext call
		// advances the cursor. The second token must be the word OPERATION and the third must be
		// of kind 61. The fourth is then kept as the operation name. Any other shape reports error
		// 226 at the first token.
		if ((list = tm.delExtraInfo("ELK")) != null) {
			elkToken=list.getFirst();
			if (!"OPERATION".equalsIgnoreCase(list.getNext().getWord())) {
				error.print(226, 4, elkToken, elkToken.getWord());
			} else {
				// ELK integration: check if OPERATION(<operation>) was specified on ELK directive
				if (list.getNext().getToknum()==61) {
					serviceBridgeOperation = list.getNext().getWord();
				} else {
					error.print(226, 4, elkToken, elkToken.getWord());
				}
			}
		}
		firstToken = token;
		this.parent = parent;
		this.tm = tm;
		t = tm.getToken();		
		fileNumber=t.getFileIndex();
		// True for an interface method that is neither default nor static. Such a procedure may
		// not have a chaining list (246), declaratives, paragraphs or statements (248). parent is
		// cast to CobolMethod only when the root is an interface.
		boolean qualifiedInterface = parent.getRoot().isInterface() && 
				!((CobolMethod)parent).isDefault() && 
				!((CobolMethod)parent).isStatic();
						
		// DIVISION
		if (t.getToknum() != 412) {
			throw new ExpectedFoundException(t, error, "DIVISION");
		}

		t = tm.getToken();
		// A name right after DIVISION is accepted as the first parameter, with warning 31. Putting
		// it back lets the loop below read it.
		if (t.getToknum() == 804 || t.getToknum() == 10009) {
			if (noUsing) {
				throw new GeneralErrorException(11, 4, t, t.getWord(), error);
			} else if(t.getToknum() == 10009) {
				error.print(31, 2, t, "expected . found " + t.getWord());
				tm.ungetToken();
			}
			// byValue is not reset for each name, so a mode applies to every following name until
			// another mode token appears. With BY VALUE before A, then B, then BY REFERENCE before
			// C, A and B go into byValueVars and C does not.
			boolean byValue = false;
			// names, optionally preceded by BY VALUE / BY REFERENCE
			while ((t = tm.getToken()).getToknum() == 10009
					|| t.getToknum() == 312 
					|| t.getToknum() == 805
					|| t.getToknum() == 678) {
				if (t.getToknum() == 312) {
					isByValueAllowed(t);
					t1 = tm.getToken();
					if (t1.getToknum() == 805) {
						byValue = true;
					} else if (t1.getToknum() == 678) {
						byValue = false;
					} else {
						throw new ExpectedFoundException(t1, error, "VALUE|REFERENCE");
					}
				} else if (t.getToknum() == 805) {
					isByValueAllowed(t);
					byValue = true;
				} else if (t.getToknum() == 678) {
					isByValueAllowed(t);
					byValue = false;
				} else {
					// A plain name: it is put back so the name check below reads it.
					tm.ungetToken();
				}
		
				t = tm.getToken();
				VariableName name = null;
				// After a mode token, the next token must be a name (error 17).
				if (t.getToknum() != 10009) {
					throw new GeneralErrorException(17, 4, t, t.getWord(), error);
				} else {
					tm.ungetToken();
					name = VariableName.getAnyUsing(tm, error, null, parent);
					// Each parameter must be a linkage item (139) and unsubscripted (55). In a
					// method it must not be a REDEFINES (19). Its declaration must have no parent
					// (27).
					if (!isInLinkage(name.getVarDecl())){
						throw new GeneralErrorException(139, 4, name.getNameToken(),name.getName(),error);
					}
					if (name.getDimension() > 0) {
						throw new GeneralErrorException(55, 4, name.getNameToken(),name.getName(),error);
					}
					if (this instanceof MethodProcedure && name.getVarDecl().getRedefines() != null) {
						throw new GeneralErrorException(19, 4, name.getNameToken(), "REDEFINES " + name.getName(), error);
					}
					using.addItem(name);
					if(byValue){
						byValueVars.add(name);
					}
					if (name.getVarDecl().parent != null) {
						throw new GeneralErrorException(27, 4, t, t.getWord(), error);
					}
				}
			}
		} else if (t.getToknum() == 322) {
			if (noUsing) {
				throw new GeneralErrorException(11, 4, t, t.getWord(), error);
			} else if (qualifiedInterface) {
				throw new GeneralErrorException(246, 4, t, t.getWord(), error);
			}
			// Chaining names are read up to the first non-name token. That token stays in t for
			// the RETURNING test.
			while ((t = tm.getToken()).getToknum() == 10009) {
				tm.ungetToken();
				VariableName name = VariableName.getAnyUsing(tm, error, null, parent);
				int byReferenceUsedDim = name.getDimension();
				// check dimension
				VariableDeclaration decl = name.getVarDecl();
				// The number of subscripts still missing is the declared plus dynamic dimensions
				// minus the subscripts given. For example, a two-dimensional table named with one
				// subscript gives 1, so one subscript "1" is appended. Giving more subscripts than
				// dimensions is error 41. Object references are left unsubscripted.
				int requiredDimension = decl.getDimension() + decl.getDyDimension() - byReferenceUsedDim;
				if (requiredDimension < 0) {
					throw new GeneralErrorException(41, 4, name.getNameToken(),name.getNameToken().getWord(), error);
				} else if (requiredDimension > 0) if (!decl.isObjectReference()){
					SubscriptList subList = name.getIndexes();
					if (subList == null) {
						subList = new SubscriptList();
					}
					for (int i=0 ; i<requiredDimension ; i++){
						subList.addItem(Subscript.get("1"));
					}
					name.setIndexes(subList);
				}
				chaining.addItem(name);
				if (name.getVarDecl().parent != null) {
					throw new GeneralErrorException(27, 4, t, t.getWord(), error);
				}
			}		
		}	
		// Runs only after both lists are read. The linkage section decides whether the last using
		// parameter is a varargs array.
		if (parent.data != null && parent.data.linkSec != null) {
			usingVarargs = parent.data.linkSec.checkUsingVarargs(using);
		}
		// The -wlu option turns on a warning that lists the linkage items not named in using.
		if (tm.getOptionList().getOption("-wlu") != null) {
			checkUsingWithLinkage();
		}

		// RETURNING
		if (t.getToknum() == 696) {
			if (noRetVar) {
				throw new GeneralErrorException(11, 4, t, t.getWord(), error);
			}
			t1 = tm.getToken();
			if (t1.getToknum() != 10009) {
				throw new GeneralErrorException(17, 4, t1, t1.getWord(), error);
			} else {
				tm.ungetToken();
				returning=VariableName.getAny(tm, error, null, parent, GetVarOpts.DYN_GRP_ALLOW);
				if(returning != null) {
					retParSec = returning.getVarDecl().getParentSection(); 				
				}
				// For a function, every Pcc up the parent chain records the same returning item.
				if (isFunction()) {
					for (Pcc p = parent; p != null; p = p.parent) {
						p.functionReturning = returning;
					}
				}
			}
			t = tm.getToken();
		}		
		// Only a MethodProcedure reads a raising list. Each name must be an object whose type is
		// assignable to Throwable and whose declaration has isFactory set (75). An empty list is
		// error 17.
		if (this instanceof MethodProcedure && t.getToknum() == 665) {
			raising = new VariableNameList();
			while ((t = tm.getToken()).getToknum() == 10009) {
				tm.ungetToken();
				VariableName name = VariableName.getObject(tm, error, null, parent);
				if (name == null) {
					throw new GeneralErrorException(17, 4, t, t.getWord(), error);
				} else if (!name.getType().isAssignableTo(Throwable.class) || !name.getVarDecl().isFactory) {
					throw new GeneralErrorException(75, 4, t, name.getType().getName(), error);
				}
				raising.addItem(name);
			}
			if (raising.getItemNum() == 0) {
				throw new GeneralErrorException(17, 4, t, t.getWord(), error);
			}
		}

		// period ending the PROCEDURE DIVISION header
		if (t.getToknum() != 10006) {
			throw new ExpectedFoundException(t, error, "'.'");
		}

		// A token numbered 395 right after the header sets parent.inDeclaratives and must be
		// followed by a period.
		t = tm.getToken();
		if (t.getToknum() == 395) {
			parent.inDeclaratives = true;
			startDeclaratives = t;
			t = tm.getToken();
			if (t.getToknum() != 10006) {
				throw new ExpectedFoundException(t, error, ".");
			}
		} else {
			tm.ungetToken();
		}

		// The loop reads paragraphs until one of the ending tokens below is put back, or until the
		// token source throws EndOfProgramException.
		boolean cont = true;
		Paragraph par;
		while (cont) {
			try {
				t = tm.getToken();
			} catch (EndOfProgramException e) {
				break;
			}
			// A constant token is replaced with constToUsername's result before dispatch.
			if (t.isConst()) {
			    t = t.constToUsername();
			}
			switch (t.getToknum()) {
			// This case, and 424 followed by 395, both clear inDeclaratives and record
			// endDeclaratives. The 424 form is an error when declaratives are not open.
			case 395:
				if (qualifiedInterface) {
					throw new GeneralErrorException(248, 4, t, t.getWord(), error);
				}
				parent.inDeclaratives = false;
				endDeclaratives = t;
				t = tm.getToken();
				if (t.getToknum() != 10006) {
					throw new ExpectedFoundException(t, error, ".");
				}
				break;			
			case 424:
				t2 = tm.getToken();
				if (t2.getToknum() == 395) {
					if (qualifiedInterface) {
						throw new GeneralErrorException(248, 4, t, t.getWord(), error);
					}
					if (parent.inDeclaratives) {
						parent.inDeclaratives = false;
						endDeclaratives = t;
					} else {
						throw new UnexpectedTokenException(t, error);
					}
					t = tm.getToken();
					if (t.getToknum() != 10006) {
						throw new ExpectedFoundException(t, error, ".");
					}
				} else {
					// A 424 not followed by 395 ends this division, so both tokens go back to the
					// caller.
					tm.ungetToken();
					tm.ungetToken();
					cont = false;
				}
				break;
			case 502:
			case 523:
			case 524:
			case 656:
				// These tokens end the division and are put back into the token stream.
				tm.ungetToken();
				cont = false;
				break;
			case 10002:
			case 10009:
				if (qualifiedInterface) {
					throw new GeneralErrorException(248, 4, t, t.getWord(), error);
				}
				// A repeated paragraph name marks the earlier paragraph duplicate and creates the
				// new one with the duplicate flag, so later lookups by that name return
				// DuplicateParagraph. In declaratives, a repeat where either paragraph is a
				// section is also error 67.
				if (parent.inDeclaratives) {
					if ((par = getParagraph(t.getWord(), true)) != null) {
						par.setIsDup();
						Paragraph para;
						dList.addItem(para = new Paragraph(parent, t, tm, error, true, this));
						if (par.isSection || para.isSection) {
							error.print(67, 4, t, t.getWord());
						}
					} else {
						dList.addItem(new Paragraph(parent, t, tm, error, false, this));
					}
				} else {
					// check for duplicate name
					if ((par = getParagraph(t.getWord(), false)) != null) {
						par.setIsDup();
						pList.addItem(new Paragraph(parent, t, tm, error, true, this));
					} else {
						pList.addItem(new Paragraph(parent, t, tm, error, false, this));
					}
				}
				break;
			default:
				// Statements with no paragraph name are wrapped in a synthetic paragraph named
				// PROCEDURE, placed at the current token's line and file, column 0.
				tm.ungetToken();
				Token procToken = new Token(10009, "PROCEDURE",	
							  t.getFLN(), 0, t.getFileName());
				procToken.setFileIndex(t.getFileIndex());
				par = new Paragraph(parent, procToken, tm, error, this);
				// A qualified interface method may not hold any statement; the error points at the
				// first verb.
				if (qualifiedInterface && par.getBlock().getVerbs().getItemNum() > 0) {
					Verb v = par.getBlock().getVerbs().getFirst();
					throw new GeneralErrorException(248, 4, v.getKeyWord(), v.getKeyWord().getWord(), error);
				}
				par.setParagraphCodeLimit();
				pList.addItem(par);
			}
		}
		// Ids start at 1 in list order. A section paragraph opens a new Section that gathers it
		// and the paragraphs after it. The previous section is checked when the next one opens,
		// and the last one after the loop. For example, P1, S1, P2, S2 leaves P1 with no section,
		// gives S1 the paragraphs S1 and P2, and gives S2 only S2.
		Paragraph p;
		Section s = null;
		int i = 1;
		for (p = pList.getFirst(); p != null; p = pList.getNext()) {
			p.setIdNumber(i);
			if (p.isSection) {
				if (s != null) {
					s.check();
				}
				s = new Section(p.getName());
				sList.addItem(s);
			}
			if (s != null) {
				s.addParagraph(p);
				p.setSection(s);
			}
			i++;
		}
		if (s != null) {
			s.check();
			s = null;
		}
		// Declaratives are numbered again from 1, matching the case labels of the generated
		// declaratives method.
		i = 1;
		for (p = dList.getFirst(); p != null; p = dList.getNext()) {
			p.setIdNumber(i);
			if (p.isSection) {
				if (s != null) {
					s.check();
				}
				s = new Section(p.getName());
				dsList.addItem(s);
			}
			if (s != null) {
				s.addParagraph(p);
				p.setSection(s);
			}
			i++;
		}
		if (s != null) {
			s.check();
		}
		// Reaching the end while declaratives are still open means no closing token was seen
		// (error 12).
		if (parent.inDeclaratives) {
			throw new GeneralErrorException(12, 4, t, "in DECLARATIVE", error);
		}
	}

	/**
	 * Empty here. A subclass can override it to reject a BY VALUE or BY REFERENCE token.
	 */
	protected void isByValueAllowed(Token errorToken) throws GeneralErrorException {
	}

	/**
	 * False whenever the program has no data part, no linkage section or no linkage variables.
	 */
	private boolean isInLinkage(VariableDeclaration decl) {
		return parent.data != null
			&& parent.data.linkSec != null 
			&& parent.data.linkSec.vars != null 
			&& parent.data.linkSec.vars.exists(decl);
	}

	/**
	 * Copies the linkage items, removes those named in using, and warns (211, at the first token)
	 * with the names left, separated by commas. For a using name that redefines another item, the
	 * items it redefines, found through getRedefinesVar until null, are removed instead.
	 * Redefinitions are never listed. For example, linkage A, B, C with USING A warns "B,C".
	 */
	private void checkUsingWithLinkage() {
		if (parent.data != null
			&& parent.data.linkSec != null 
			&& parent.data.linkSec.vars != null) {
			VariableName name = null;
			VariableDeclaration vd = null;
			String linkElems = null;
			VariableDeclarationList varDeclList = new VariableDeclarationList();
			varDeclList.addListObject(parent.data.linkSec.vars);
			for (vd = parent.data.linkSec.vars.getFirst(); vd != null; vd = parent.data.linkSec.vars.getNext()) {
				if(using != null) {
					for(name = using.getFirst(); name != null; name = using.getNext()) {
						if (name.getVarDecl()==vd) {
							if (vd.getRedefinesVar() != null) {
								while ((vd = vd.getRedefinesVar()) != null) {
									varDeclList.deleteObject(vd);
								}
							} else {
								 varDeclList.deleteObject(vd);
							}
						}
					}
				}	
			}
			for (vd = varDeclList.getFirst(); vd != null; vd = varDeclList.getNext()) {
				// exclude redefinitions, they cannot be in using 
				// list if those redefined are declared in using list
				if (vd.getRedefinesVar() == null) {
					if (linkElems == null) {
						linkElems = vd.getName();
					} else {
						linkElems += ("," + vd.getName()); 
					}
				}
			}
			if (linkElems != null) {
				error.print(211, 2, firstToken, linkElems);
			} 
		}				 
	}

	/**
	 * This count is also the highest id in pList and the end argument of whole-program performs.
	 */
	public int getParCount() {
		return pList.getItemNum();
	}

	/**
	 * Checks only pList paragraphs; declaratives paragraphs are not checked here.
	 */
	public void check() throws GeneralErrorException {
		Paragraph p;
		for (p = pList.getFirst(); p != null; p = pList.getNext()) {
			p.check();
		}
	}
	
	/**
	 * Emits code only when the program has entry points. It writes an $entryPoints array of names,
	 * getEntryPoints, and call(int ep, Object[] argv) with one case per entry. Each case binds
	 * that entry's parameters, calls the entry method and then performs either from the returned
	 * paragraph id or from the paragraph after the entry's.
	 */
	private void entryPointCode(StringBuffer code) {
		if(parent.entryPoints.size() == 0) {
			return;
		}

		code.append("   ");
		if (!parent.getSplitFlag()) {
			code.append("private ");
		}
		code.append("String $entryPoints[] = {");
		// The loop calls next before testing hasNext. The early return above guarantees at least
		// one entry, and commas go only between names.
		for(Iterator i = parent.entryPoints.iterator(); ;) {
			code.append(((Entry)i.next()).getName());
			if(!i.hasNext()) {
				break;
			}
			code.append("," + eol);
		}

		code.append(eol);
		code.append("   };" + eol);
		code.append("   public String[] getEntryPoints () {" + eol);
		code.append("      return $entryPoints;" + eol);
		code.append("   }" + eol);
		code.append("   public Object call (int ep, Object[] argv) {" + eol);		
		code.append("      " + getSwitchesCode());
		code.append(eol);
		code.append("      int go;" + eol);
		code.append("      com.veltera.rts.Version.checkVersion (");
		if (parent.getSplitFlag()) {
			code.append(parent.getClassName() + ".");
		}
		code.append("this);" + eol);

		// A returning item in local or thread-local storage is copied into ret in postPutPerform's
		// finally block, so ret must be declared first.
		if ((retParSec instanceof LocalStorageSection) || (retParSec instanceof ThreadLocalStorageSection)) {
			code.append("      " + returning.getVarDecl().getTypeName() + " ret = null;" + eol);
		}

		code.append("      final int argl=(argv==null)?0:argv.length;");
		code.append(eol);
		code.append("      switch(ep) {" + eol);
		int parCount = getParCount();
		Object[] entryPoints = parent.entryPoints.toArray();
		// -clk0 makes usingCode also reset the parameters beyond the ones passed.
		boolean zkStatus = parent.getOption("-clk0") != null ? true : false;
		for (int i = 0; i < parent.entryPoints.size(); i++) {
			Entry e = (Entry) entryPoints[i];
			code.append("      case " + i + ":" + eol);
			if (e.using.getItemNum() > 0) {
				usingCode(e.using, null, e.usingVarargs, zkStatus, false, code);
			}
			// prePutPerform opens a try block. Its GotoException catch is written below, and its
			// GobackException catch and finally block come from postPutPerform.
			prePutPerform(code, "   ");
			Paragraph par = e.getParent().parent;
			if (tm.getOptionList().getOption("-d") != null) {
				code.append("         ");
				par.getDebugEnterCode(code, e.getName());
				code.append(eol);
			}
			// A result greater than 0 from the entry method is a paragraph id to jump to, giving
			// perform(go, parCount). Otherwise flow goes on with the next paragraph. For example,
			// an entry in paragraph 3 of 10 performs 4 to 10, and an entry in the last paragraph
			// adds no else branch.
			code.append("            if ((go=");
			code.append(e.getMethodName());
			code.append(") > 0) perform (go,");
			code.append(parCount);
			code.append(");");
			int nextId = par.getIdNumber() + 1;
			if (nextId <= parCount) {
				code.append(eol);
				code.append("            else perform (");
				code.append(nextId);
				code.append(",");
				code.append(parCount);
				code.append(");");
			}
			code.append(eol);
			// A GotoException escaping the entry restarts at its target and runs to the end.
			code.append("         } catch (GotoException ex$) { ");
			code.append(eol);
			code.append("           perform (ex$.parNum,");
			code.append(parCount);
			code.append(");");
			code.append(eol);
			postPutPerform(code, "   ");
			code.append("         break;" + eol);
		}
		code.append("      }" + eol);
		code.append("      return ");
		if (returning != null) {
			if ((retParSec instanceof LocalStorageSection) || (retParSec instanceof ThreadLocalStorageSection)) {
				code.append("ret");
			} else {
				code.append(returning.getCode());
			}
		} else {
			code.append(Verb.getReturnCode(parent.capitalizeNames));
		}
		code.append(";" + eol);
		code.append("   }" + eol);
	}
	
	/**
	 * Emits a switch on argl whose cases fall through from the highest down to case 0, so each
	 * passed argument is bound and missing ones are skipped. For example, with three parameters
	 * and argl 2, case 2 binds argv[1] and case 1 binds argv[0]. With argl 5, default runs first
	 * and falls into case 3.
	 */
	private void usingCode(VariableNameList varList, 
						   HashSet byValueVars, 
						   VariableDeclaration usingVarargs, 
						   boolean zeroKeepState, 
						   boolean isFunction, 
						   StringBuffer code) {
		code.append(eol);
		String varArgsType = null;
		// The varargs array starts empty, so a call passing no extra arguments still sees a
		// zero-length array. Removing the trailing "[]" from the type name gives the element type.
		if (usingVarargs != null) {
			code.append("      ");
			code.append(usingVarargs.getUnivoqueName());
			code.append("= new ");
			String typeName = usingVarargs.getTypeName();
			varArgsType = typeName.substring(0, typeName.length() - "[]".length());
			code.append(varArgsType);				
			code.append("[0];");
			code.append(eol);
		}
		if (isFunction) {
			code.append("      CobolVar cv, tmp;" + eol);
		}
		code.append("      switch (argl) {");
		code.append(eol);
		code.append("      default:" + eol);
		int usiN = varList.getItemNum();
		// With varargs, the default case collects argv from index usiN-1 onward, and the fixed
		// slot count drops by one. For example, with three parameters (the last one varargs) and 5
		// arguments, the array gets 5-2=3 elements from argv[2..4], and cases 2 and 1 bind argv[1]
		// and argv[0].
		if (usingVarargs != null) {
			code.append("      ");
			code.append(usingVarargs.getUnivoqueName());
			code.append("= new ");
			code.append(varArgsType);				
			code.append("[argv.length - ");
			code.append(usiN - 1);
			code.append("];");
			code.append(eol);
			code.append("      for(int i = ");
			code.append(usiN - 1);
			code.append(", j = 0; i < argv.length; i++, j++)");
			code.append(eol);
			code.append("         ");
			code.append(usingVarargs.getUnivoqueName());
			code.append("[j] = (");
			code.append(varArgsType);				
			code.append(") argv[i];");
			code.append(eol);
			usiN--;
		}
		for (int i = usiN; i > 0; i--) {
			code.append("      case ");
			code.append(i);
			code.append(": ");
			VariableName name = varList.getAt(i - 1);
			VariableDeclaration vd = name.getVarDecl();
			VariableDeclaration redefVar = vd;
			// Binding goes to the item at the end of the REDEFINES chain, not to the name given.
			while ((redefVar = vd.getRedefinesVar()) != null) {
				vd = redefVar;
			}
			// For a function, a final CobolVar or a non-CobolVar argument is copied into a new
			// item built from the declaration's initializer (the text after the first '=' in its
			// generated code), and that item is linked. A non-final CobolVar is linked directly.
			// Object references are cast and assigned.
			if (isFunction) {
				if (vd.isObjectReference()) {
					code.append(vd.getUnivoqueName());
					code.append("=(");
					code.append(vd.getTypeName());
					code.append(")argv[");
					code.append(i - 1);
					code.append("];" + eol);
				} else {
					code.append(eol + "         if(argv[");
					code.append(i - 1);
					code.append("] instanceof CobolVar) {" + eol);
					code.append("            cv = (CobolVar) argv[");
					code.append(i - 1);
					code.append("];" + eol);
					code.append("            if(cv.isFinal()) {" + eol);
					StringBuffer memFuncBuf = new StringBuffer();
					StringBuffer codeBuf = new StringBuffer();
					vd.memFunc(memFuncBuf);
					memFuncBuf.append(vd.getPhysicLen());
					memFuncBuf.append(")");
					vd.getCode(false, memFuncBuf.toString(), codeBuf, false, false);
					String codeString = codeBuf.toString();
					String codeAssign = codeString.substring(codeString.indexOf('=') + 1);
					code.append("               tmp = " + codeAssign);
					code.append("               tmp.set(cv);" + eol);
					code.append("               ");
					code.append(vd.getUnivoqueName());
					code.append(".link(tmp);" + eol);
					code.append("            } else" + eol);
					code.append("               ");
					code.append(vd.getUnivoqueName());
					code.append(".link(cv);" + eol);
					code.append("         } else {" + eol);
					code.append("            tmp = " + codeAssign);
					code.append("            tmp.set(argv[");
					code.append(i - 1);
					code.append("]);" + eol);
					code.append("            ");
					code.append(vd.getUnivoqueName());
					code.append(".link(tmp);" + eol);
					code.append("         }" + eol);
				}
			} else {
				code.append(vd.getUnivoqueName());
				if (vd.isObjectReference()) {
					code.append("=(");
					code.append(vd.getTypeName());
					code.append(")argv[");
					code.append(i - 1);
					code.append("];");
				} else {
					code.append(".link((CobolVar)argv[");
					code.append(i - 1);
					code.append("]);");
				}		
				code.append(eol);
			}
		}
		code.append("      case 0: break;");
		code.append(eol);
		code.append("      }" + eol);

		// The reset switch has no breaks, so every fixed parameter from index argl onward is
		// cleared. Primitive-typed references get 0 or false, other references get null, and items
		// are linked to LinkageSection.lnkNull. For example, three parameters with argl 1 clears
		// the second and third.
		if (zeroKeepState) {
			code.append("      switch (argl) {");
			code.append(eol);
			for (int i = 0; i < usiN; i++) {
				code.append("      case ");
				code.append(i);
				code.append(": ");
				VariableName name = varList.getAt(i);
				VariableDeclaration vd = name.getVarDecl();
				VariableDeclaration redefVar = vd;
				while ((redefVar = vd.getRedefinesVar()) != null) {
					vd = redefVar;
				}
				code.append(vd.getUnivoqueName());
				if (vd.isObjectReference()) {
					String className = vd.getClassName();
					if ("boolean".equals(className)) {
						code.append(" = false;");
					} else if ("byte".equals(className)) {
						code.append(" = (byte) 0;");
					} else if ("char".equals(className)) {
						code.append(" = (char) 0;");
					} else if ("short".equals(className)) {
						code.append(" = 0;");
					} else if ("int".equals(className)) {
						code.append(" = 0;");
					} else if ("long".equals(className)) {
						code.append(" = 0;");
					} else if ("float".equals(className)) {
						code.append(" = 0;");
					} else if ("double".equals(className)) {
						code.append(" = 0;");
					} else {
						code.append(" = null;");
					}
				} else {
					code.append(".link(");
					code.append(LinkageSection.lnkNull.getCode());
					code.append(");");
				}		
				code.append(eol);
			}
			code.append("      }" + eol);
		}
	}

	/**
	 * For a function with local storage, this first pushes a new storage frame, which
	 * postPutPerform's finally block pops. It then opens the try block and, under -d, adds the
	 * debugger entry call. If there is an at-program-start use, it runs that use's declaratives
	 * once, from its paragraph to the last paragraph of its section. A GotoException from there
	 * performs from the target to the end.
	 */
	private void prePutPerform(StringBuffer code, String indent) {
        if (isFunction() && parent.data != null && parent.data.lsSec != null) {
			code.append(indent + "      " + "$my_loc_stk$" + "."
				+ "push(new " + '_' + "my_loc_stg_" + "());" + eol);
		}
		code.append(indent + "      try {" + eol);
		
		boolean debug = tm.getOptionList().getOption("-d") != null;
        if (debug) {
			code.append(indent);
			getDebugEnterCode(code);
			code.append(eol);
		}
		Use atProgramStart = parent.getAtProgramStart();
		if (atProgramStart != null) {
			// This is the START PROGRAM section
			code.append(indent + "         if (atProgramStart) {" + eol);
			code.append(indent + "            try {" + eol);
			code.append(indent + "               declaratives(" + atProgramStart.parag.getIdNumber() 
				+ "," + atProgramStart.parag.getLastParagraphInSameSection().getIdNumber()
				+ ");" + eol);
			code.append(indent + "            } catch (GotoException e) {" + eol);
			code.append(indent + "               perform (e.parNum, " + getParCount() + ");" + eol);
			code.append(indent + "           }" + eol);
			code.append(indent + "           atProgramStart = false;" + eol);
			code.append(indent + "         }" + eol);
		}
	}

	/**
	 * Wraps perform(begin, end) in the same try, catch and finally structure the entry-point cases
	 * use.
	 */
	private void putPerform(StringBuffer code , int begin, int end) {
		prePutPerform(code, "");
		code.append("         perform (" + begin + "," + end + ");" + eol);
		postPutPerform(code, "");
	}
	
	/**
	 * False for any parent that is not a CobolProgram.
	 */
	boolean isFunction() {
		return parent instanceof CobolProgram && ((CobolProgram)parent).isFunction();
	}
	
	/**
	 * Closes the try block opened by prePutPerform. For a non-function, a GobackException carrying
	 * a non-null value returns that value from the generated method. The finally block emits the
	 * debugger exit under -d. Then a function gets its finalize code and the storage pop. Other
	 * programs copy a returning item from the current local or thread-local frame into ret, and
	 * call myFinalize under -coe or -zi, or when the program type is 533.
	 */
	private void postPutPerform(StringBuffer code, String indent) {
		boolean debug = tm.getOptionList().getOption("-d") != null;
		code.append(indent + "      } catch (GobackException ex$) { " + eol);
		if (!isFunction()) {
			code.append(indent + "         if(ex$.getReturnValue()!=null) {" + eol);
			code.append(indent + "            return ex$.getReturnValue();" + eol);
			code.append(indent + "         }" + eol);
		}
		code.append(indent + "      } finally { " + eol);
		if (debug) {
			code.append(indent + "      ");
			getDebugExitCode(code);
			code.append(eol);
		}
		CobolProgram myProg = (CobolProgram) parent;
		if(isFunction()) {
			code.append(parent.getFinalizeCode());
			// The pop removes the frame pushed in prePutPerform. Its returning field is read into
			// ret only when the returning item lives in local storage.
			if (parent.data != null && parent.data.lsSec != null) {
				code.append(indent + "         ");
                if (retParSec instanceof LocalStorageSection) {
                    code.append("ret = ");
                }
				code.append("$my_loc_stk$.pop()");
				if (retParSec instanceof LocalStorageSection) {
					code.append("." + returning.getVarDecl().getUnivoqueName());
				}
				code.append(";" + eol);
			}
		} else {
			if (retParSec instanceof ThreadLocalStorageSection) { 
				code.append(indent + "         ret = ((");
				// For a CobolMethod parent, the local data class name is prefixed and the method
				// frame is peeked. Otherwise optionMS selects the class name and the call frame is
				// peeked.
				String classCobolMethod = (parent instanceof CobolMethod) ? ((CobolMethod)parent).getLocalDataClass() : null;
				String threadLocalStorageName = parent.optionMS ? "ThreadLocalStorageSection" : "_my_thloc_stg_";
				if (classCobolMethod != null) {
					code.append(classCobolMethod);
				}
				code.append(threadLocalStorageName);
				code.append(") ");
				if (classCobolMethod != null) {
					code.append("Factory.peekMethodThreadLocalStorage()");
				} else {
					code.append("Factory.peekCallThreadLocalStorage()");
				}
				code.append(").");
				code.append(returning.getVarDecl().getUnivoqueName());
				code.append(";");
				code.append(eol);
			} else if (retParSec instanceof LocalStorageSection) {
                code.append(indent + "         ret = ((");
                String classCobolMethod = (parent instanceof CobolMethod) ? ((CobolMethod)parent).getLocalDataClass() : null;
                String localStorageName = parent.optionMS ? "LocalStorageSection" : "_my_loc_stg_";
                if (classCobolMethod != null) {
                    code.append(classCobolMethod);
                }
                code.append(localStorageName);
                code.append(") ");
                if (classCobolMethod != null) {
                    code.append("Factory.peekMethodLocalStorage()");
                } else {
                    code.append("Factory.peekCallLocalStorage()");
                }
                code.append(").");
                code.append(returning.getVarDecl().getUnivoqueName());
                code.append(";");
                code.append(eol);
			}
			if (tm.getOptionList().getOption("-coe") != null
			|| tm.getOptionList().getOption("-zi") != null
			|| myProg.getProgramIdentificationDivision().getProgramType() == 533) {
				code.append(indent + "         myFinalize();" + eol);
			}
		}
		code.append(indent + "      }" + eol);
		if (parent.data != null && parent.data.screenSec != null
		|| parent.useScreen) {
			code.append(eol);
		}
	}
	
	/**
	 * Returns an empty string when the environment division, the configuration section or the
	 * special names is absent.
	 */
	private String getSwitchesCode() {
		EnvironmentDivision ed = parent.getEnvironmentDivision();
		if (ed != null) {
			ConfigurationSection cs = ed.getConfigurationSection();
			if (cs != null) {
				SpecialNames spn = cs.getSpecialNames();
				if (spn != null) {
					return spn.getSwitchesCode(new StringBuffer());
				} else {
					return "";
				}
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * Emits the main entry: apply(Object[]) for a function, typed by the returning item or
	 * NumericVar, and call(Object[]) otherwise. The version check is emitted only when there is no
	 * enclosing program. Parameters come from using, otherwise from chaining. Failing both, an
	 * outermost non-function saves the arguments as strings in gArgs when the optionMS and config
	 * test allows. Paragraphs 1 to the last are then performed, and the returning value or the
	 * default return code is returned.
	 */
	private void callCode(StringBuffer code) {
		boolean isFunction = isFunction();	
		
		if (isFunction) {
			code.append("   @Override" + eol);
			code.append("   public ");
			if (returning != null) {
				code.append(returning.getType().getName());
			} else {
				code.append("NumericVar");
			}
			code.append(" apply(Object argv[]) {" + eol);
		} else {
			code.append("   public Object call(Object argv[]) {" + eol);
		}
		if (parent.getEnclosingProgram() == null) {
			code.append("      com.veltera.rts.Version.checkVersion (");
			if (parent.getSplitFlag()) {
				code.append(parent.getClassName() + ".");
			}
			code.append("this);" + eol);
		}
		code.append("      " + getSwitchesCode());
		if ((retParSec instanceof LocalStorageSection) || (retParSec instanceof ThreadLocalStorageSection)) {
			code.append(returning.getVarDecl().getTypeName() + " ret = null;" + eol);
		}
		if (using.getItemNum() > 0) {
			code.append("final int argl=(argv==null)?0:argv.length;");
			code.append(eol);
			
			boolean zkStatus = parent.getOption("-clk0") != null ? true : false;
			usingCode(using, byValueVars, usingVarargs, zkStatus, isFunction, code);			
		} else if (!isFunction && chaining.getItemNum() > 0) {
			code.append("      if (argv != null) {" + eol);
			// Cases run from the last chaining index down and fall through to case -1, so only the
			// arguments passed are stored. For example, three chaining items and two arguments
			// give switch(1), which sets the second item from argv[1] and the first from argv[0].
			// No arguments gives switch(-1).
			code.append("         switch (argv.length - 1) {" + eol);
			code.append("         default:" + eol);
			VariableName name = chaining.getLast();
			// The loop ends when getPrevious runs out of items, after the case for index 0.
			for (int i = chaining.getItemNum() - 1; name != null; i--) {
				code.append("         case ");
				code.append(i);
				code.append(": if (argv[");
				code.append(i);
				code.append("] instanceof CobolVar)");
				code.append(eol);
				code.append("               ");
				code.append(name.getCode());
				code.append(".set((CobolVar)argv[");
				code.append(i);
				code.append("]);");
				code.append(eol);
				code.append("            else");
				code.append(eol);
				code.append("               ");
				code.append(name.getCode());
				// a command-line word: its text (a null leaves the item as it was)
				code.append(".set(java.util.Objects.toString(argv[");
				code.append(i);
				code.append("], null));" + eol);
				name = chaining.getPrevious();
			}
			code.append("         case -1:" + eol);
			code.append("         }" + eol);
			code.append("      }" + eol);
		} else if (!isFunction
				&& (!parent.optionMS || Config.getBooleanValue("veltera.compiler.jjms.gen_cmdline_code", false))
				&& parent.getEnclosingProgram() == null) {
			// gArgs is filled only once, while it is still null; null arguments stay null in it.
			code.append("      if (gArgs == null && argv != null) {" + eol);
			code.append("         gArgs = new String[argv.length];" + eol);
			code.append("         for (int i = 0; i < argv.length; i++) {" + eol);
			code.append("            if (argv[i] != null) {" + eol);
			code.append("               gArgs[i] = argv[i].toString();" + eol);
			code.append("            }" + eol);
			code.append("         }" + eol);
			code.append("         Factory.get().gArgs = gArgs;" + eol);
			code.append("      }" + eol);
		}
		putPerform(code, 1, getParCount());
		code.append("      return ");
		if (returning != null) {
			if ((retParSec instanceof LocalStorageSection) || (retParSec instanceof ThreadLocalStorageSection)) {
				code.append("ret");
			} else {
				code.append(returning.getCode());
			}
		} else {
			code.append(Verb.getReturnCode(parent.capitalizeNames));
		}
		code.append(";" + eol);
		code.append("   }" + eol);
	}

	/**
	 * Emits one dispatch method for paragraphs begin..end. The method starting at 1 is the public
	 * perform. It loops on goOn and catches GotoException (restart at e.parNum) and
	 * ExitSectionException (go on after e.parNum when 0 < parNum < end, otherwise stop). The other
	 * blocks become perform$N helpers that return a jump target or 0.
	 */
	private void performCode(StringBuffer code, int begin, int end) {
		boolean main = begin == 1;
		boolean last = end == pList.getItemNum();
		// each generated perform method handles up to 1500 paragraphs
		int num = (begin / 1500) + 1;
		if (main) {
			code.append("   public void perform (int begin, int end)");
			if (raising != null)
				getThrows(code);
			code.append(" {" + eol);
		} else if (raising != null) {
			code.append("   private int perform$" + num + " (int begin, int end)");
			getThrows(code);
			code.append(", GotoException, ExitSectionException {" + eol);
		} else {
			code.append("   private int perform$" + num + " (int begin, int end) throws GotoException, ExitSectionException {" + eol);
		}
		// With end 0 (no paragraphs), the method body is empty.
		if (end > 0) {
			if (main) {
				code.append("      boolean goOn = true;" + eol);
				code.append("      while (goOn) {" + eol);
				code.append("         try {" + eol);
			}
			code.append("            switch (begin) {" + eol);

			// Cases fall through, so after paragraph i the next one runs unless the runtime end
			// equals i. A paragraph with GO TO returns a target id above 0. The main method
			// restarts its loop at that id, and a helper returns it to the main method.
			for (int i = begin; i <= end; i++) {
				Paragraph p = pList.getAt(i - 1);
				code.append("            case " + i + ":" + eol);
				if (p.hasGoto()) {
					code.append("               if ((begin = ");
					code.append(p.getJavaName());
					if (main) {
						code.append("()) > 0) break;");
					} else {
						code.append("()) > 0) return begin;");
					}
				} else {
					code.append("               begin = ");
					code.append(p.getJavaName());
					code.append("();");
				}
				code.append(eol);
				code.append("               if (end == " + i + ") {" + eol);
				if (main) {
					code.append("                  goOn = false;" + eol);
				}
				code.append("                  break;" + eol);
				code.append("               }" + eol);
				// The last case of a block that is not the final one passes control to the next
				// block: it sets begin to end + 1 and falls into default.
				if (!last && i == end) {
					code.append("               begin = " + (end + 1) + ";" + eol);
				}
			}
			code.append("            default:" + eol);
			// Ids past this block go to the next helper. A non-zero result from that helper is a
			// jump target for the main loop.
			if (!last) {
				code.append("               if ((begin = perform$");
				code.append(num + 1);
				if (main) {
					code.append("(begin, end)) > 0) break;");
				} else {
					code.append("(begin, end)) > 0) return begin;");
				}
				code.append(eol);
			}
			if (main) {
				code.append("               goOn = false;" + eol);
			}
			code.append("               break;" + eol);
			code.append("            }" + eol);
			if (main) {
				code.append("         } catch (GotoException e) {" + eol);
				code.append("            begin = e.parNum;" + eol);
				code.append("         } catch (ExitSectionException e) {" + eol);
				code.append("            if (e.parNum > 0 && e.parNum < end) begin = e.parNum + 1; else goOn = false;" + eol);
				code.append("         }" + eol);
				code.append("      }" + eol);
			} else {
				code.append("         return 0;" + eol);
			}
		}
		code.append("   }" + eol);
	}

	/**
	 * counter > 0 splits the output into nested inner_N classes, each extending the previous one.
	 * A new class starts every Pcc.MAX_PARAGRAPHS methods, counting declaratives, paragraphs and
	 * SQL cursor methods together. A last class holds myFinalize and the dispatch methods. The
	 * return value is the next counter; with counter 0 everything goes into the current class and
	 * 0 is returned.
	 */
	public int getCode(StringBuffer code, int counter) {
		int cnt = 0;
		Paragraph par;
		code.append(tm.getCommentCode(firstToken, "   "));

		if (counter > 0) {
			code.append(eol + "      public class " + "inner_" + counter + " extends " + "inner_" + (counter - 1));
			code.append(" {" + eol);
			code.append("   public inner_" + counter + "() {}" + eol);
			counter++;
			
			for (par = dList.getFirst(); par != null; par = dList.getNext()) {
                if (cnt > 0 && (cnt % Pcc.MAX_PARAGRAPHS) == 0) {
                    code.append("      }");
                    code.append(eol + "      public class " + "inner_" + counter + " extends " + "inner_"
                                + (counter - 1));
                    code.append(" {" + eol);
                    code.append("   public inner_" + counter + "() {}" + eol);
                    counter++;  
                }
				code.append(par.getCode());
				cnt++;
			}
			
			for (par = pList.getFirst(); par != null; par = pList.getNext()) {
                if (cnt > 0 && (cnt % Pcc.MAX_PARAGRAPHS) == 0) {
                    code.append("      }");
                    code.append(eol + "      public class " + "inner_" + counter + " extends " + "inner_"
                                + (counter - 1));
                    code.append(" {" + eol);
                    code.append("   public inner_" + counter + "() {}" + eol);
                    counter++;  
                }
				code.append(par.getCode());
				cnt++;
			}
			for (int i = 0; i < parent.sqlCursorMethodsCode.size(); i++) {
                if (cnt > 0 && (cnt % Pcc.MAX_PARAGRAPHS) == 0) {
                    code.append("      }");
                    code.append(eol + "      public class " + "inner_" + counter + " extends " + "inner_"
                                + (counter - 1));
                    code.append(" {" + eol);
                    code.append("   public inner_" + counter + "() {}" + eol);
                    counter++;  
                }
				code.append(parent.sqlCursorMethodsCode.get(i));
				cnt++;
			}
			// The SQL cursor methods are shared on parent and cleared once written, so they are
			// emitted only once.
			parent.sqlCursorMethodsCode.clear();
			code.append("      }");
			code.append(eol + "      public class " + "inner_" + counter + " extends " + "inner_" + (counter - 1));
			code.append(" {" + eol);
			code.append("   public inner_" + counter + "() {}" + eol);
			counter++;
			code.append("      public void myFinalize() {" + eol);
			code.append(parent.getFinalizeCode() + eol);
			code.append("      }" + eol);
		}

		// a method's procedure is run by the method itself (MethodProcedure), not called
		if (!(parent instanceof CobolMethod)) {
			callCode(code);
			entryPointCode(code);
		}

		// Blocks of 1500. For example, 3200 paragraphs give perform for 1..1500, perform$2 for
		// 1501..3000 and perform$3 for 3001..3200.
		int size = pList.getItemNum();
		if (size > 0) {
			for (int i = 1; i <= size; i += 1500) {
				performCode(code, i, Math.min(size, i + 1500 - 1));
			}
		} else {
			performCode(code, 1, 0);
		}
		// -pt0 or -pt2 adds the three-argument form and the exit helper from getPT0_2HandlingCode.
		boolean veltera0 = parent.getOption("-pt0") != null ? true : false;
		boolean veltera2 = parent.getOption("-pt2") != null ? true : false;
		if (veltera0 || veltera2) {
			getPT0_2HandlingCode(code, "perform", veltera2);
		}

		// The declaratives dispatcher works like perform, but has no helper blocks and no
		// GotoException handler. Running past the last case executes the stop-run code, and
		// ExitSectionException ends the loop.
		if (dList.getItemNum() > 0) {
			code.append("   public void declaratives (int begin, int end)");
			code.append(" throws GotoException {" + eol);
			code.append("      boolean goOn = true;" + eol);
			code.append("      while (goOn) {" + eol);
			code.append("         try {" + eol);
			code.append("            switch (begin) {" + eol);
			int i = 1;
			for (par = dList.getFirst(); par != null; par = dList.getNext()) {
				code.append("            case " + i + ":" + eol);
				if (par.hasGoto()) {
					code.append("               if ((begin = ");
					code.append(par.getJavaName());
					code.append("()) > 0) break;");
				} else {
					code.append("               begin = ");
					code.append(par.getJavaName());
					code.append("();");
				}
				code.append(eol);
				code.append("               if (end == " + i + ") {" + eol);
				code.append("                  goOn = false;" + eol);
				code.append("                  break;" + eol);
				code.append("               }" + eol);
				i++;
			}
			code.append("            default:" + eol);
			code.append("               ");
			Stop.getStopRunCode(code, parent.capitalizeNames, null, null);
			code.append("               break;" + eol);
			code.append("            }" + eol);
			code.append("         } catch (ExitSectionException e) {" + eol);
			code.append("            goOn = false;" + eol);
			code.append("         }" + eol);
			code.append("      }" + eol);
			code.append("   }" + eol);
			if (veltera0 || veltera2) {
				getPT0_2HandlingCode(code, "declaratives", veltera2);
			}
		}
		// Closes the last inner class opened above.
		if (counter > 0) {
			code.append("      }");
		} else {
			for (par = dList.getFirst(); par != null; par = dList.getNext()) {
				code.append(par.getCode());
			}
			for (par = pList.getFirst(); par != null; par = pList.getNext()) {
				code.append(par.getCode());
			}
			for (int i =0; i < parent.sqlCursorMethodsCode.size(); i++) {
				code.append(parent.sqlCursorMethodsCode.get(i));
			}
			parent.sqlCursorMethodsCode.clear();
		}
		return counter;
	}

	/**
	 * Emits, for perform or declaratives, an exit-point array indexed by paragraph id, a shared
	 * ExitPointException, a three-argument mode(begin, end, id) method and an exit(id) or
	 * dexit(id) method. The array has n + 1 slots so ids 1..n index it directly.
	 */
	private void getPT0_2HandlingCode(StringBuffer code, String mode, boolean optionPT2) {
		boolean declaratives = "declaratives".equals(mode);
		String exitPointArray = declaratives ? "$dexitPoint$" : "$exitPoint$";
		String exitPointException = declaratives ? "$depe$" : "$epe$";
		String exitName = declaratives ? "dexit" : "exit";
		int paragraphsNum = declaratives ? dList.getItemNum() : pList.getItemNum();
		code.append("   ");
		boolean multipleClasses = parent.getSplitFlag();
		if (!multipleClasses) {
			code.append("private ");
		}
		code.append("final ExitPointException ");
		code.append(exitPointException);
		code.append(" = new ExitPointException();");
		code.append(eol);
		code.append("   ");
		if (!multipleClasses) {
			code.append("private ");
		}
		code.append("final int ");
		code.append(exitPointArray);
		code.append("[] = new int[");
		code.append(paragraphsNum + 1);
		code.append("];");
		code.append(eol);
		code.append("   private void ");
		code.append(mode);
		code.append(" (int begin,int end,int id) ");
		if (declaratives) {
			code.append("throws GotoException ");
		}			
		code.append("{");
		code.append(eol);
		code.append("      ");
		code.append(exitPointArray);
		// With -pt2, the array entry counts the active ranges ending at end, and exit passes its
		// id in the exception. Otherwise the entry holds the id of the one range that owns that
		// exit, and exit reads and clears it.
		if (optionPT2) {
			code.append("[end]++;");
		} else {
			code.append("[end] = id;");
		}
		code.append(eol);
		code.append("      try {");
		code.append(eol);
		code.append("         ");
		code.append(mode);
		// End 0 matches no "end == i" test in the generated switch, so the range runs until the
		// ExitPointException from the exit method stops it, or until it runs out of paragraphs.
		code.append(" (begin, 0);");
		code.append(eol);
		code.append("      } catch (ExitPointException _ex) {");
		code.append(eol);
		code.append("         ");
		code.append(exitPointArray);
		if (optionPT2) {
			code.append("[end]--;");
		} else {
			code.append("[end] = 0;");
		}
		code.append(eol);
		if (optionPT2) {
			code.append("         if (end != _ex.num) {");
		} else {
			// A range whose end (with -pt2) or id (without) differs from the thrown number
			// rethrows, so the exception unwinds to the range that owns the exit.
			code.append("         if (id != _ex.num) {");
		}
		code.append(eol);
		code.append("            throw _ex;");
		code.append(eol);
		code.append("         }");
		code.append(eol);
		code.append("      }");
		code.append(eol);
		code.append("   }");
		code.append(eol);
		code.append("   private void ");
		code.append(exitName);
		code.append(" (int id) {");
		code.append(eol);
		code.append("      ");
		code.append(exitPointException);
		code.append(".num = ");
		if (optionPT2) {
			code.append("id;");
		} else {
			code.append(exitPointArray);
			code.append("[id];");
		}
		code.append(eol);
		if (!optionPT2) {
			code.append("      ");
			code.append(exitPointArray);
			code.append("[id] = 0;");
			code.append(eol);
		}
		code.append("      throw ");
		code.append(exitPointException);
		code.append(";");	
		code.append(eol);
		code.append("   }");
		code.append(eol);			
	}

	@Override
	public Paragraph[] getParagraphs(boolean dlist) {
		PList list = dlist ? dList : pList;
		Paragraph[] paragraphs = new Paragraph[list.getItemNum()];
		list.toArray(paragraphs);
		return paragraphs;
	}

	@Override
	public Paragraph[] getParagraphs() {
		// Declaratives paragraphs come first, then the others.
		Paragraph[] dpars = getParagraphs(true);
		Paragraph[] pars = getParagraphs(false);
		Paragraph[] paragraphs = new Paragraph[dpars.length + pars.length];
		System.arraycopy(dpars, 0, paragraphs, 0, dpars.length);
		System.arraycopy(pars, 0, paragraphs, dpars.length, pars.length);
		return paragraphs;
	}

	@Override
	public Section[] getSections(boolean dlist) {
		PList list = dlist ? dsList : sList;
		Section[] sections = new Section[list.getItemNum()];
		list.toArray(sections);
		return sections;
	}

	@Override
	public Section[] getSections() {
		Section[] dsects = getSections(true);
		Section[] sects = getSections(false);
		Section[] sections = new Section[dsects.length + sects.length];
		System.arraycopy(dsects, 0, sections, 0, dsects.length);
		System.arraycopy(sects, 0, sections, dsects.length, sects.length);
		return sections;
	}

	@Override
	public Token getDeclarativesStart() {
		return startDeclaratives;
	}

	@Override
	public Token getDeclarativesEnd() {
		return endDeclaratives;
	}	

	/**
	 * id is 1-based, as assigned by the constructor.
	 */
	public Paragraph getParagraphById(int id, boolean dlist) {
		if (dlist) {
			return dList.elementAt(id - 1);
		} else {
			return pList.elementAt(id - 1);
		}
	}

	/**
	 * Searches every section with the given name, since section names may repeat. A paragraph
	 * found in two of them gives a DuplicateParagraph marker instead.
	 */
	public Paragraph getParagraph(String name, String sectionName, boolean dlist) {
		Paragraph result = null;
		Enumeration e = dlist ? dsList.elements() : sList.elements();
		while (e.hasMoreElements()) {
			Section s = (Section) e.nextElement();
			if (s.getName().equals(sectionName)) {
				Paragraph p = s.getParagraph(name);
				if (p != null) {
					if (result == null) {
						result = p;
					} else {
						return new DuplicateParagraph();
					}
				}
			}
		}
		return result;
	}
	public Paragraph getParagraph(String name, boolean dlist) {
		return getParagraph(name, (Paragraph)null, dlist);
	}

	/**
	 * A paragraph in the same section as inSameSection takes priority. Otherwise the name is
	 * looked up in the whole list, and a name marked duplicate gives a DuplicateParagraph marker.
	 */
	public Paragraph getParagraph(String name, Paragraph inSameSection, boolean dlist) {
		Paragraph p = null;
		if (inSameSection != null) {
			p = inSameSection.getParagraphInSameSection(name);
		}
		if(p == null) {
			if (dlist) {
				p = dList.getByName(name);
			} else {
				p = pList.getByName(name);
			}
			if (p != null && p.isDuplicate()) {
				return new DuplicateParagraph();
			}
		}
		return p;
	}

	public void getDebugEnterCode(StringBuffer code) {
		code.append(getDebugEnterCode(parent, tm.getFileName()));
	}
	
	/**
	 * File separators become '/' and the name is escaped for a Java string literal. With split
	 * classes, this is qualified by the class name.
	 */
	public static String getDebugEnterCode(Pcc program, String fileName) {
		StringBuffer code = new StringBuffer();
		code.append("         Debugger.enterProgram (\"");
		String name = fileName;
		if (File.separatorChar != '/') {
			name = name.replace(File.separatorChar,'/');
		}
		code.append(Pcc.escapeString(name));
		code.append("\", ");
        if (program.getSplitFlag()) {
			code.append(program.getClassName() + ".");
		}
		code.append("this );");
		return code.toString();
	}
	
	public static void getDebugExitCode(StringBuffer code) {
		code.append(getDebugExitCode());
	}
	
	public static String getDebugExitCode() {
		return "   Debugger.exitProgram ();";
	}

	/** The throws clause of the classes a method's RAISING names. */
	void getThrows(StringBuffer code) {
		// Called only when raising is set; class names are joined with ", ".
		code.append(" throws ");
		for (int i = 0; i < raising.getItemNum(); i++)
			code.append(i > 0 ? ", " : "").append(raising.elementAt(i).getVarDecl().getClassName());
	}

	/**
	 * Get the Token value
	 *
	 * @return the Token value
	 */
	@Override
    public Token getFirstToken() {
		return firstToken;
	}
	
	public VariableName getReturning() {
		return returning;
	}
	
	@Override
	public VariableNameList getUsing() {
		return using;
	}

	@Override
	public String getServiceBridgeOperation() {
		return serviceBridgeOperation;
	}

	@Override
	public Token getElkToken() {
		return elkToken;
	}

	@Override
	public int getFileNumber() {
		return fileNumber;
	}

	@Override
	public java.util.Set getByValueParameters() {
		// Returns the set itself, so changes by a caller affect this instance.
		return byValueVars;
	}
	
	@Override
	public VariableNameList getChaining() {
		return chaining;
	}
}
