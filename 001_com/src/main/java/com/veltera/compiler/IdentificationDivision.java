/*
 * Parses the identification paragraph of a program, class, function or interface from the token
 * stream. It records the name, the Java class name, an optional inherited class, a list of
 * implemented names, the program type flags and the attached documentation. The constructor drives
 * the whole parse: it dispatches each id paragraph to programId, classId, functionId or
 * interfaceId, which share preclassId to read the name and its AS clause. Class and interface ids
 * also load a declaration into the Pcc. doCheck and checkInterface resolve the stored names
 * afterwards and report missing classes or unimplemented methods, and the getters feed code
 * generation.
 */
package com.veltera.compiler;

import com.veltera.interfaces.compiler.IIdentificationDivision;

public class IdentificationDivision implements CobolToken, ErrorsNumbers,
		IIdentificationDivision {
	private Pcc pc;

	private TokenManager tm;

	private Errors error;

	/**
	 * Name token from PROGRAM-ID or FUNCTION-ID, null for class and interface ids; for PROGRAM-ID
	 * its word has '-' replaced by '_'.
	 */
	private Token programId;

	/**
	 * Set by classId or interfaceId; checkDuplicatedDef tests it together with programId to reject
	 * a second id paragraph.
	 */
	private Token classId;

	private boolean isFunction, isInterface;

	/**
	 * Token 533, 675 or 692 read after the program name; getProgramType returns its token number,
	 * or 0 when none was read.
	 */
	private Token pgmType; // = declaration | recursive

	/**
	 * Java class name, taken from the AS clause or derived from the id name by preclassId;
	 * getClassName returns it.
	 */
	private String as;

	private Token inheritsTk;

	private VariableName inheritsVn;

	/**
	 * Parallel to implVnList: each token here is the first token of the VariableName at the same
	 * position, so doCheck and checkInterface step both lists together to report errors at the
	 * right token. For an interface both lists hold the inherited names.
	 */
	private TokenList implTkList;

	private VariableNameList implVnList;

	private String doc;

	/**
	 * Set when token 342 follows the program name or its 533 type.
	 */
	private boolean common;

	public IdentificationDivision(Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		Token tk, tk2;
		boolean finish;
		int areaOffset;
		this.pc = pc;
		this.error = error;
		this.tm = tm;
		common = false;
		// Cleared only when an unrecognised token is met, which ends the loop.
		finish = true;

		/*
		 * I'm in reference format and the area A is required for PROGRAM-ID
		 * declaration. In all other cases the area A starts just after the line
		 * start.
		 */
		switch (tm.getFormat()) {
		case 1:
		case 2:
		case 4:
		case 5:
			areaOffset = 4;
			break;
		default:
			areaOffset = 0;
			break;
		}

		// The loop also ends on tokens 524, 460, 388 or 653. On either exit the ungetToken after
		// the loop leaves that token for the caller.
		for (;;) {
			tk = this.tm.getToken();
			if (tk.getToknum() == 524 || tk.getToknum() == 460
					|| tk.getToknum() == 388 || tk.getToknum() == 653) {
				break;
			}
			switch (tk.getToknum()) {
			default:
				// A word spelled PROGRAM-ID is handled like token 656 even when it was not
				// tokenised as that keyword.
				if ("PROGRAM-ID".equals(tk.getWord())) {
					programId(tk);
				} else {
					finish = false;
				}
				break;
			case 656:
				programId(tk);
				break;
			// comments written as tokens
			case 285:
			case 390:
			case 540:
			case 682:
			case 713:
				if (areaOffset > 0) {
					/*
					 * this is the correct case. Skip everything until the next
					 * word declaration on area A
					 */
					while ((tk2 = this.tm.getToken()).getOffset() >= areaOffset) {
					}
					// The skip loop has read one token too far, the first one at an offset below
					// areaOffset; it is pushed back so the outer loop dispatches it.
					this.tm.ungetToken();
				} else {
					/*
					 * This is an anomalous case. Skip everything until DOT
					 */
					tk2 = this.tm.getToken();
					if (tk2.getToknum() != 10006) {
						this.error.print(13, 2, tk2.getFLN(), tk2
								.getOffset(), null, null, this.tm.getFileName());
					}
					this.tm.skipToDot();
				}
				break;
			case 327:
				// The doc text is captured right after the keyword, before any further token is
				// read.
				checkDuplicatedDef(tk);
				doc = DocGen.getCode(this.tm.delExtraInfo("DOC"));
				tk = this.tm.getToken();
				if (tk.getToknum() != 10006) {
					/* missing dot after CLASS-ID */
					this.error.print(13, 2, tk.getFLN(), tk
							.getOffset(), null, null, this.tm.getFileName());
					this.tm.skipToDot();
				} else {
					// After classId the next token must again be 10006; otherwise error 31 is
					// printed with the found word prefixed by "./", and skipToDot resumes parsing.
					classId();
					tk = this.tm.getToken();
					if (tk.getToknum() != 10006) {
						this.error.print(31, 4, tk.getFLN(), tk
								.getOffset(), "./" + tk.getWord(), null,
								this.tm.getFileName());
						this.tm.skipToDot();
					}
				}
				break;
			case 502:
				checkDuplicatedDef(tk);
				// Set before the dot check, so the flag stays set even when the paragraph is
				// malformed.
				isFunction = true;
				doc = DocGen.getCode(this.tm.delExtraInfo("DOC"));
				tk = this.tm.getToken();
				if (tk.getToknum() != 10006) {
					/* missing dot after FUNCTION-ID */
					this.error.print(13, 2, tk.getFLN(), tk
							.getOffset(), null, null, this.tm.getFileName());
					this.tm.skipToDot();
				} else {
					functionId();
					tk = this.tm.getToken();
					if (tk.getToknum() != 10006) {
						this.error.print(31, 4, tk.getFLN(), tk
								.getOffset(), "./" + tk.getWord(), null,
								this.tm.getFileName());
						this.tm.skipToDot();
					}
				}
				break;
			case 543:
				checkDuplicatedDef(tk);
				isInterface = true;
				doc = DocGen.getCode(this.tm.delExtraInfo("DOC"));
				tk = this.tm.getToken();
				if (tk.getToknum() != 10006) {
					/* missing dot after INTERFACE-ID */
					this.error.print(13, 2, tk.getFLN(), tk
							.getOffset(), null, null, this.tm.getFileName());
					this.tm.skipToDot();
				} else {
					interfaceId();
					tk = this.tm.getToken();
					if (tk.getToknum() != 10006) {
						this.error.print(31, 4, tk.getFLN(), tk
								.getOffset(), "./" + tk.getWord(), null,
								this.tm.getFileName());
						this.tm.skipToDot();
					}
				}
				break;
			case 391:
				// If the first following token lies in area B, it and everything else in area B
				// are skipped. Each following area-A token 47 is reported with error 321 and its
				// area-B text skipped as well. The first other area-A token is pushed back.
				if (areaOffset > 0) {
					tk2 = this.tm.getToken();
					if (tk2.getOffset() >= areaOffset) {
						while ((tk2 = this.tm.getToken()).getOffset() >= areaOffset) {
						}
						while (tk2.getToknum() == 47) {
							this.error.print(321, 2, tk2, null);
							while ((tk2 = this.tm.getToken()).getOffset() >= areaOffset) {
							}
						}
					}
					this.tm.ungetToken();
				} else {
					tk2 = this.tm.getToken();
					if (tk2.getToknum() != 10006) {
						this.error.print(13, 2, tk2, null);
					}
					this.tm.skipToDot();
				}
				break;
			}
			if (!finish) {
				break;
			}
		}
		// Pushes back the terminating token so the caller reads it.
		this.tm.ungetToken();
	}

	/*
	 * get a Token with classId and as value. If as value isn't explicitly set,
	 * it will be setted with the value of classId.
	 */
	Token preclassId() throws GeneralErrorException, EndOfProgramException {
		// A one-element array lets the static overload return the AS name alongside the token.
		String[] asArr = new String[1];
		Token tk = preclassId(tm, error, asArr);
		as = asArr[0];
		return tk;
	}

	/**
	 * Reads the name token and an optional AS clause, which is token 280 followed by a 10001
	 * token. A 10001 name loses its first and last characters and is retagged as an uppercase
	 * 10009 token; without AS, its stripped text, neither uppercased nor with '-' replaced,
	 * becomes the class name. For a 10009 name without AS, '-' becomes '_', e.g. MY-CLASS gives
	 * MY_CLASS. Any other token kind, or AS not followed by 10001, throws SyntaxErrorException.
	 */
	static Token preclassId(TokenManager tm, Errors error, String[] as)
			throws GeneralErrorException, EndOfProgramException {
		Token tk, nameTk;

		tk = tm.getToken();
		String className;

		switch (tk.getToknum()) {
		case 10001:
			String ten = tk.getWord();
			ten = ten.substring(1, ten.length() - 1);
			tk.setToknum(10009);
			tk.setWord(ten.toUpperCase());
			nameTk = tm.getToken();
			if (nameTk.getToknum() == 280) {
				nameTk = tm.getToken();
				if (nameTk.getToknum() != 10001) {
					throw new SyntaxErrorException(nameTk,
							nameTk.getWord(), error);
				} else {
					as[0] = nameTk.getCode().replace('-', '_');
				}
			} else {
				tm.ungetToken();
				as[0] = ten;
			}
			break;
		case 10009:
			className = tk.getWord();
			nameTk = tm.getToken();
			if (nameTk.getToknum() == 280) {
				nameTk = tm.getToken();
				if (nameTk.getToknum() != 10001) {
					throw new SyntaxErrorException(nameTk,
							nameTk.getWord(), error);
				} else {
					as[0] = nameTk.getCode().replace('-', '_');
				}
			} else {
				tm.ungetToken();
				as[0] = className.replace('-', '_');
			}
			break;
		default:
			throw new SyntaxErrorException(tk, tk.getWord(), error);
		}
		return tk;
	}

	private void classId() throws GeneralErrorException, EndOfProgramException {
		classId = preclassId();

		Token tk = tm.getToken();
		// Optional INHERITS part: token 532, then an optional 500, then a 10009 name. The name is
		// pushed back so VariableName.getObject re-reads it as a full name.
		if (tk.getToknum() == 532) {
			Token inheritsTk = tm.getToken();
			if (inheritsTk.getToknum() == 500) {
				inheritsTk = tm.getToken();
			}
			if (inheritsTk.getToknum() != 10009) {
				throw new GeneralErrorException(24,
						4, inheritsTk, inheritsTk.getWord(),
						error);
			} else {
				this.inheritsTk = inheritsTk;
				tm.ungetToken();
				inheritsVn = VariableName.getObject(tm, error, null, null);
			}
		} else {
			tm.ungetToken();
		}
		tk = tm.getToken();
		if (tk.getToknum() == 527) {
			implTkList = new TokenList();
			implVnList = new VariableNameList();
			// Each 10009 token starts one name: it is kept for error positions, then pushed back
			// and parsed as a VariableName. The first other token stops the loop and is pushed
			// back afterwards.
			while ((tk = tm.getToken()).getToknum() == 10009) {
				implTkList.addItem(tk);
				tm.ungetToken();
				implVnList
						.addItem(VariableName.getObject(tm, error, null, null));
			}
			// Token 527 with no name after it is error 24, reported at the token that stopped the
			// loop.
			if (implTkList.getItemNum() == 0) {
				throw new GeneralErrorException(
						24, 4, tk,
						tk.getWord(), error);
			}
			tm.ungetToken();
		} else {
			tm.ungetToken();
		}
		// A null from isValidClassName rejects the AS name with error 82, before any declaration
		// is loaded.
		if (Pcc.isValidClassName(as) == null) {
			throw new GeneralErrorException(82, 4,
					classId, as, error);
		}
		pc.loadVariable(VariableDeclaration.getObject(pc, classId, tm, as, true));
	}

	private void functionId() throws GeneralErrorException,
			EndOfProgramException {
		// Unlike classId, no declaration is loaded and the name goes into programId, so
		// getProgramName and getProgramId serve functions too.
		programId = preclassId();
		if (Pcc.isValidClassName(as) == null) {
			throw new GeneralErrorException(82, 4,
					programId, as, error);
		}
	}

	private void interfaceId() throws GeneralErrorException,
			EndOfProgramException {
		Token tk;

		classId = preclassId();

		tk = tm.getToken();
		// For an interface the inherited names go into the impl lists rather than inheritsVn, and
		// several are allowed; getInheritsClass then yields java.lang.Object.
		if (tk.getToknum() == 532) {
			Token inheritsTk = tm.getToken();
			if (inheritsTk.getToknum() == 500) {
				inheritsTk = tm.getToken();
			}
			if (inheritsTk.getToknum() != 10009) {
				throw new GeneralErrorException(24,
						4, inheritsTk, inheritsTk.getWord(),
						error);
			} else {
				implTkList = new TokenList();
				implVnList = new VariableNameList();
				while (inheritsTk.getToknum() == 10009) {
					implTkList.addItem(inheritsTk);
					tm.ungetToken();
					VariableName vn = VariableName.getObject(tm, error, null,
							null);
					implVnList.addItem(vn);
					// Reads ahead to test whether another name follows; the first token that is
					// not a name is pushed back after the loop.
					inheritsTk = tm.getToken();
				}
				tm.ungetToken();
			}
		} else {
			tm.ungetToken();
		}

		if (Pcc.isValidClassName(as) == null) {
			throw new GeneralErrorException(82, 4,
					classId, as, error);
		}
		pc.loadVariable(VariableDeclaration.getObject(pc, classId, tm, as, true));
	}

	public String getProgramName() {
		String pgmName = programId.getWord();
		// Only a PROGRAM-ID name can still be a 10001 token, because preclassId retags those to
		// 10009.
		if (programId.getToknum() == 10001) {
			/* remove quotes */
			pgmName = pgmName.substring(1, pgmName.length() - 1);
		}
		return pgmName;
	}

	public Token getProgramId() {
		return programId;
	}

	public Token getClassId() {
		return classId;
	}

	public boolean isInterface() {
		return isInterface;
	}

	public boolean isFunction() {
		return isFunction;
	}

	public int getProgramType() {
		return pgmType != null ? pgmType.getToknum() : 0;
	}

	public void doCheck() throws GeneralErrorException {
		if (inheritsVn != null) {
			// Resolves the name through checkObject before its declaration is tested.
			inheritsVn.checkObject(pc);
			// Only declarations flagged isFactory count as classes; anything else (an undeclared
			// word too) is reported as a missing class.
			if (inheritsVn.getVarDecl() == null || !inheritsVn.getVarDecl().isFactory) {
				throw new MissingClassException(inheritsTk.getWord(),
						inheritsTk, error);
			}
		}
		if (implVnList != null) {
			// The token list is stepped in lock step so the error points at the failing name.
			VariableName v = implVnList.getFirst();
			Token tk = implTkList.getFirst();
			while (v != null) {
				v.checkObject(pc);
				if (v.getVarDecl() == null || !v.getVarDecl().isFactory) {
					throw new MissingClassException(tk.getWord(), tk,
							error);
				}
				v = implVnList.getNext();
				tk = implTkList.getNext();
			}
		}
	}

	public String getInheritsClass() {
		// With no inherited name, which is always the case for an interface, or with an unresolved
		// one, the superclass is java.lang.Object.
		if (inheritsVn == null || inheritsVn.getVarDecl() == null) {
			return "java.lang.Object";
		}
		return inheritsVn.getVarDecl().getClassName();
	}

	public String[] getImplementsClass() {
		String className[] = null;
		if (implVnList != null) {
			// null when there is no list; an unresolved entry yields java.lang.Object so the array
			// has one slot per listed name.
			className = new String[implVnList.getItemNum()];

			int i = 0;
			VariableName v = implVnList.getFirst();
			while (v != null) {
				if (v.getVarDecl() != null)
					className[i++] = v.getVarDecl().getClassName();
				else
					className[i++] = "java.lang.Object";
				v = implVnList.getNext();
			}
		}
		return className;
	}

	public String getImplements() {
		String className = null;
		// Joins the resolved class names with ", ", e.g. names A and B give "A, B"; returns null
		// when the list is absent or empty.
		if (implVnList != null && implVnList.getItemNum() > 0) {
			className = "";
			for (VariableName v = implVnList.getFirst();;) {
				className += v.getVarDecl().getClassName();
				v = implVnList.getNext();
				if (v != null) {
					className += ", ";
				} else {
					break;
				}
			}
		}
		return className;
	}

	public String getClassName() {
		return as;
	}

	public String getDoc() {
		return doc;
	}

	public boolean isCommon() {
		return common;
	}

	private void checkDuplicatedDef(Token tk) throws GeneralErrorException {
		// Any id paragraph after a program or class id has been set is error 225. Function ids set
		// programId and interface ids set classId, so all four kinds are covered.
		if (programId != null || classId != null) {
			throw new GeneralErrorException(225, 4,
					tk, tk.getWord(), error);
		}
	}

	private void programId(Token tk) throws GeneralErrorException,
			EndOfProgramException {
		Token nextTk;

		checkDuplicatedDef(tk);

		doc = DocGen.getCode(tm.delExtraInfo("DOC"));
		nextTk = tm.getToken();

		// When the token after the keyword is not 10006, error 13 is printed and no name is read,
		// so programId stays null.
		if (nextTk.getToknum() != 10006) {
			/* program-id miss . */
			error.print(13, 2, nextTk.getFLN(), nextTk.getOffset(),
					null, null, tm.getFileName());
		} else {
			programId = tm.getToken();
			// '-' is replaced by '_' in the word, e.g. MY-PROG becomes MY_PROG.
			programId.setWord(programId.getWord().replace('-', '_'));
			nextTk = tm.getToken();
			if (nextTk.getToknum() == 547) {
				nextTk = tm.getToken();
			}
			// Type 533 may be followed by 342, which sets common, and by an optional 655.
			if (nextTk.getToknum() == 533) {
				pgmType = nextTk;
				nextTk = tm.getToken();
				if (nextTk.getToknum() == 342) {
					common = true;
					nextTk = tm.getToken();
				}
				if (nextTk.getToknum() == 655) {
					nextTk = tm.getToken();
				}
			}
			switch (nextTk.getToknum()) {
			case 10009:
				// A plain word spelled RECURSIVE is retagged 675 and falls into that case; any
				// other word ends the switch.
				if (!nextTk.getWord().equals("RECURSIVE")) {
					break;
				}
				nextTk.setToknum(675);
				//$FALL-DOWN$
			case 675:
				// 675 after a 533 type is rejected, so the two types cannot be combined.
				if (pgmType != null && pgmType.getToknum() == 533) {
					throw new UnexpectedTokenException(nextTk, error);
				}
				pgmType = nextTk;
				nextTk = tm.getToken();
				if (nextTk.getToknum() == 655) {
					nextTk = tm.getToken();
				}
				break;
			case 342:
				common = true;
				nextTk = tm.getToken();
				break;
			case 692:
				String option = "-zi";
				// When the option list already holds "-zi", warning 159 is printed and "#zi" is
				// added, the first character being replaced by '#'.
				if (tm.getOptionList().getOption(option) != null) {
					error.print(159, 2,
							nextTk.getFLN(), nextTk.getOffset(), option, null,
							tm.getFileName());
					option = "#" + option.substring(1, option.length());
					tm.getOptionList().addOption(option);
				}
				pgmType = nextTk;
				nextTk = tm.getToken();
				if (nextTk.getToknum() == 655) {
					nextTk = tm.getToken();
				}
				break;
			default:
			}
			// Every branch leaves nextTk on the token that should be 10006; otherwise error 188 is
			// printed and skipToDot resumes parsing.
			if (nextTk.getToknum() != 10006) {
				/* missing dot */
				error.print(188, 3, nextTk.getFLN(),
						nextTk.getOffset(), null, null, tm.getFileName());
				tm.skipToDot();
			}
		}
		return;
	}

	public void checkInterface(MyMethod[] mymeth) throws GeneralErrorException {
		// Interfaces are not checked; for a class, each implemented interface's abstract methods,
		// leaving out default, static and VelteraClass methods, must each have a public matching
		// method.
		if (implVnList != null && !isInterface()) {
			VariableName v = implVnList.getFirst();
			Token tk = implTkList.getFirst();
			while (v != null) {
				try {
					VariableDeclaration vds = v.getVarDecl();
					if (vds != null) {
						String cobIface = vds.getClassName();
						if (!"com.veltera.rts.VelteraClass".equals(cobIface)) {
							// existsClass may throw ClassNotFoundException, which the catch below
							// turns into a MissingClassException at this name's token.
							MyClass cIface = pc.existsClass(cobIface);
							// A named type that is not an interface is error 214.
							if (!cIface.isInterface()) {
								throw new GeneralErrorException(
										214,
										4, tk,
										cobIface,
										error);
							}
							for (MyMethod mm : cIface.getMethods(false)) {
								if (!mm.isDefault() && !mm.isStatic()
										&& !mm.isVelteraClassMethod()) {
									int i = 0;
									// Linear search: the first entry in mymeth for which same()
									// holds decides, and if that entry lacks modifier bit 1 the
									// result is error 215.
									while (i < mymeth.length) {
										if (mymeth[i].same(mm)) {
											// the implementing method must be public
											if ((mymeth[i].getModifiers() & 1) == 0) {
												throw new GeneralErrorException(
														215,
														4, tk, mm.getName(),
														error);
											}
											break;
										}
										i++;
									}
									// Running off the end of mymeth means no matching method,
									// error 216; with an empty mymeth every abstract method fails
									// here.
									if (i == mymeth.length) {
										throw new GeneralErrorException(
												216,
												4, tk, mm.getName(),
												error);
									}
								}
							}
						}
					}
				} catch (ClassNotFoundException e) {
					throw new MissingClassException(e, tk, error);
				}
				v = implVnList.getNext();
				tk = implTkList.getNext();
			}
		}
	}
}
