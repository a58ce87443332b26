/*
 * Parses one MODIFY statement and turns it into Java source that calls the runtime GUI
 * environment. The constructor reads the target: a control, a generic handle, a window handle, an
 * implicit window after token 814, or the token 373 form. For windows, modifyWindow stores each
 * phrase in a field, while controls hand their phrases to a GUIControl. check() then validates the
 * stored expressions and resolves EVENT PROCEDURE labels, and getCode() chains one modify call per
 * stored phrase, ending in endModify(). An identifier after the phrases starts a child Modify, so
 * several targets form a chain that check and getCode walk in order, and check must run before
 * getCode because getCode emits the label numbers it fills in.
 */
package com.veltera.compiler;

import com.veltera.rts.ModifyException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

/** Modify COBOL verb. */
public class Modify extends Verb implements CobolToken, ErrorsNumbers {

    /**
     * Handle kinds returned by typeItemName; modifyType may instead hold the raw token numbers 814
     * or 373, and none of these values collide, so one int records either.
     */
    public static final int HND_NO_HANDLE = -1;
    public static final int HND_GENERIC = 1;
    public static final int HND_WINDOW = 2;
    public static final int HND_CONTROL = 3;

    /**
     * Further Modify objects parsed from identifiers that follow this one in the same statement;
     * check and getCode recurse into them in insertion order.
     */
    LinkedList child = new LinkedList();
	Vector args = new Vector();

	/**
	 * Either an HND_ constant from typeItemName or the token number 814 or 373 read before the
	 * target; getCode chooses modifyControl, modifyWindow or the 373 form from it.
	 */
	int modifyType = HND_NO_HANDLE;
	/**
	 * Stays null for the 373 form and for an implicit window; getCode then emits no target
	 * argument, or "()" for 814.
	 */
	VariableName name; // identifier

    /*
     * Name token of the identifier.
     */
	Token nameToken;

	// il nome del control da modificare (eventualmente)
	GUIControl guictl = null;

	// MODIFY window phrase
	Expression screenLineExpr;
	Expression screenColumnExpr;
	Expression screenAbsLineExpr;
	Expression screenAbsColumnExpr;
	/**
	 * AT value given as an identifier; atToken holds the integer-literal form, and a single AT
	 * phrase sets only one of them.
	 */
	VariableName atVar;
	Token atToken;
	Expression atLineExpr;
	Expression atColumnExpr;
	Expression sizeExpr; // horizontal size
	Expression linesExpr; // vertical size
	private Expression foregroundColorExpr;

	VariableName titleVar;
	Token titleToken;

	// VISIBLE, ENABLED
	boolean attrVISIBLE = true;
	/**
	 * Set only by an explicit TRUE or 1, so getCode can tell VISIBLE TRUE, which emits
	 * modifyVisible(true), from no VISIBLE phrase, where attrVISIBLE keeps its default and nothing
	 * is emitted.
	 */
	boolean thereisTokenVisible;
	/**
	 * Null means the style was not mentioned; TRUE or FALSE become setStyle or unsetStyle calls in
	 * getCode.
	 */
	Boolean moveable;
	Boolean multiline;
	/**
	 * Set by token 600 before MULTILINE or MOVEABLE and cleared once that style word is read, so
	 * the negation applies only to the next style.
	 */
	boolean not;
	VariableName visibleVar;
	Token visibleToken;
	/**
	 * Mirrors attrVISIBLE: FALSE or 0 clears it, while TRUE or 1 also sets thereisTokenEnabled so
	 * an explicit enable is emitted.
	 */
	boolean attrENABLED = true;
	boolean thereisTokenEnabled;
	VariableName enabledVar;
	Token enabledToken;

	VariableName popupMenuVar;
	Token popupMenuToken;

	// ACTION, EVENT PROCEDURE
	Token actionTok;
	VariableName actionVar;
	// EVENT PROCEDURE per i control
	boolean eventProcedureNull;
	// EVENT PROCEDURE per le window
	private LabelName attrEVENT_p1; // event nominato
	private LabelName attrEVENT_p2; // proc2 nome procedura
	/**
	 * Paragraph numbers for the EVENT PROCEDURE labels; they stay -1 until check() resolves them
	 * through Perform.check, and getCode passes them to modifyEventProc as they are.
	 */
	int attrEVENT_p1Num = -1;
	int attrEVENT_p2Num = -1;
	// Metodo on exception
	BlockException onException;
	/**
	 * NOT ON EXCEPTION statements; getCode emits them inside the try right after endModify, so
	 * they run only when the modify call does not throw.
	 */
	Block notOnException;

	Expression minSizeExpr;
	Expression maxSizeExpr;
	Expression minLinesExpr;
	Expression maxLinesExpr;

    /* Store not predefined window properties. Map String -> VariableName or
     * Token. */
    Map<String, Object> windowProperties = new HashMap<String, Object>();

    /* GRAPHIC WINDOWS, Hint */
    Token hintToken;
    VariableName hintVar;

    /* Placeholder */
    private Token placeholderToken;
    private VariableName placeholderVar;
    
	/* Issue warnings for features unsupported with -wd2 */
	boolean guiWd2UnsupportedLog;

	boolean isGraphical = false;

	/* MASS-UPDATE */
	private Token massUpdateToken;
	private VariableName massUpdateVar;

	/**
	 * Consumes the tokens of one target and its phrases, then parses any following target as a
	 * child. Example: with no prefix and an identifier declared as a window handle, typeItemName
	 * returns HND_WINDOW, the dimensions are checked and modifyWindow reads the phrases; a control
	 * handle gives HND_CONTROL and goes through GUIControl instead.
	 */
	public Modify(Token token, Block block, Pcc pcc, TokenManager manager, Errors errors)
			throws GeneralErrorException, EndOfProgramException {
		super(token, block, pcc, manager, errors);
        Token tok;
		int empty;

		// With the -whttp option the verb is still compiled, but message 232 is printed at level
		// 2.
		if (pc.getOption("-whttp") != null) {
			error.print(232, 2, token, token
					.getWord());
		}			
		// Remembered so that window phrases unsupported under -wd2 can print message 179.
		guiWd2UnsupportedLog = (pc.getOption("-wd2") != null);
		
		// Marks the program as using the screen runtime.
		pc.useScreen = true;

		// Check whether it is a handle or another reference
		tok = tm.getToken();
		// A leading token 814 or 373 is stored as the type and skipped, so the next token can be
		// the target identifier.
		if (tok.getToknum() == 814 || tok.getToknum() == 373) {
			// Handle
			modifyType = tok.getToknum();
			tok = tm.getToken();
		}
		// -------------------------------------------------------------
		if (tok.getToknum() == 10009) {
			// identifier
			nameToken = tok;
			// Not mandatory; the identifier token has just been read, and localVariableNameGet
			// pushes it back before parsing the full name.
			name = localVariableNameGet(false);
            // Without a prefix the declaration decides the type; HND_NO_HANDLE leads to the
            // UnexpectedTokenException in the final else branch.
            if (modifyType == HND_NO_HANDLE) {
                modifyType = typeItemName(name);
            } else if (modifyType == 814) {
                // controlla che sia di tipo finestra
                int itemType = typeItemName(name);
                // After 814 the item must be a window or generic handle; a generic handle keeps
                // modifyType at 814 and so takes the window path, while without the prefix it
                // would take the control path.
                if (itemType != HND_WINDOW && itemType != HND_GENERIC) {
                    throw new UnexpectedTokenException(tok, error);
                }
            }
			if (modifyType == HND_WINDOW || modifyType == 814) {
				// The subscripts given must match the declared dimensions, otherwise error 41 at
				// severity 4.
				if (!name.getVarDecl().checkDimension(name.getDimension())) {
					throw new GeneralErrorException(41, 4, name
							.getNameToken(), name.getNameToken().getWord(),
							error);
				}
				// Window phrases are parsed here rather than by GUIControl, so guictl stays null
				// for windows.
				modifyWindow();
			} else if (modifyType == HND_CONTROL || modifyType == HND_GENERIC) {
				/*
				 * MODIFY identifier-1 [OF identifier-2] | TITLE-HANDLE
				 */
				VariableDeclaration varDecl; // primo livello
				varDecl = null;
				// The dimension check applies only to items outside the Screen Section whose
				// control handle code is not one of the listed ones; Screen Section items and the
				// listed handle kinds pass with any subscripts.
				if (name != null && (varDecl = name.getVarDecl()) != null) {
					if (!(varDecl instanceof VariableDeclarationScreen)) // non
																			// da
																			// Screen
																			// section
					{
						if (varDecl.getControlHandle() != 12 // CMBBOX_HND
								&& varDecl.getControlHandle() != 10 // BITMAP_HND
								&& varDecl.getControlHandle() != 21 // HYPERLINK
																	// _HND
								&& varDecl.getControlHandle() != 7 // FRAME_HND
								&& varDecl.getControlHandle() != 8 // GRPFRAME_
																	// HND
								&& varDecl.getControlHandle() != 14 // LISTBOX_
																	// HND
								&& varDecl.getControlHandle() != 17 // RDOBTN_
																	// HND
								&& !varDecl.checkDimension(name.getDimension())) {

							throw new GeneralErrorException(41, 4,
									name.getNameToken(), name.getNameToken()
											.getWord(), error);
						}

					}
				}

				// A sub-value on the target is rejected; error 17 is reported against a
				// synthesized ':' token placed at the name's position.
				if (name != null && name.hasSubValue()) {
					Token nt = name.getNameToken();
					throw new GeneralErrorException(
							17, 4,
							new Token(':', nt.getFLN(), nt
									.getOffset(), nt.getFileName()), ":", error);

				}

				// check and getCode take the control path only when guictl and its sa member are
				// non-null; the graphic control type is set before the OF indexes and the phrases
				// are loaded.
				guictl = new GUIControl(pc, tm, error, nameToken, keyWord,
						(short) 4, null);
				guictl.setGraphicControlType(getGraphicControlType(name));
				// Token 40 introduces the target's indexes; any other token is pushed back for
				// tokenIsTitleVar.
				if ((empty = (tm.getToken()).getToknum()) == 40) { // OF
					guictl.sa.loadIndexes(nameToken, tm, errors, pc);
				} else
					tm.ungetToken();

				guictl.tokenIsTitleVar(tm);
				guictl.loadGUIControl(tm);
			} else {
				throw new UnexpectedTokenException(tok, error);
			}
		} else if (modifyType == 373) {
			// --------------------------------
			/*
			 * Syntax (VELTERA extension): MODIFY LINEPOSITION Lnn [LINES n]
			 */
			// --------------------------------
			tm.ungetToken();
			// The 373 form has no target identifier; the token read after 373 is pushed back and
			// the whole phrase list goes to GUIControl, with nameToken still null.
			guictl = new GUIControl(pc, tm, error, nameToken, keyWord, (short) 4, null);
			guictl.loadGUIControl(tm);
		} else if (modifyType == 814) { // Implicit WINDOW
			tm.ungetToken();
			// Implicit window: name stays null, so getCode emits modifyWindow() with no arguments.
			modifyWindow();
		} else {
            throw new UnexpectedTokenException(tok, error);
		}
		// -------------------------------------------------------------------------------
		// check for child MODIFY
		if ((empty = (tm.getToken()).getToknum()) == 10009) {
			// Another identifier right after the phrases begins a new target of the same
			// statement; it is parsed as a child with the same block and manager, and the
			// recursion continues while identifiers follow.
			tm.ungetToken();
			child.add(new Modify(token, block, pcc, manager, errors));
		} else
			tm.ungetToken();

	}

	/**
	 * Parses a mandatory variable name; like the overload, it must be called right after the
	 * identifier token has been read.
	 */
	private VariableName localVariableNameGet() throws GeneralErrorException,
			EndOfProgramException {
		return this.localVariableNameGet(true);
	}

	private VariableName localVariableNameGet(boolean mandatory)
			throws GeneralErrorException, EndOfProgramException {
		// Pushes back the identifier the caller just consumed, so VariableName.get starts from it.
		tm.ungetToken();
		return VariableName.get(tm, error, null, pc, false, true, mandatory,
				true);
	}

    /**
     * Returns the graphic control type of a Screen Section item that has one, otherwise the
     * control handle code when the item is a control handle, otherwise -1; the result goes to
     * GUIControl.setGraphicControlType.
     */
    protected int getGraphicControlType(VariableName name)
            throws GeneralErrorException {
		VariableDeclaration decl = null;
        /* Return -1 value when no graphic control type is found. */
        int controlType = -1;
		if ((decl = name.getVarDecl()) != null
				&& (decl instanceof VariableDeclarationScreen)
				&& ((VariableDeclarationScreen) decl).guictl
						.isGraphicControlType()) {
        	controlType = ((VariableDeclarationScreen) decl).guictl
                    .getGraphicControlType();
        }
        /* If it still -1 try to find the kind of component from the handle. */
        if (controlType == -1) {
            if (decl.isControlHandle()) {
                controlType = decl.getControlHandle();
            }
        }
        return controlType;
    }

    /**
     * @param name
     *            the name to look
     * @return the type of the given object.
     */
    protected int typeItemName(VariableName name) throws GeneralErrorException {
		// Classifies the target by its declaration; an undeclared name, or a Screen Section item
		// without a graphic control type, yields HND_NO_HANDLE.
		VariableDeclaration decl = null;
        int type = HND_NO_HANDLE;

		if ((decl = pc.getVar(name, false)) != null) {
			if (decl instanceof VariableDeclarationScreen) {
				if (((VariableDeclarationScreen) decl).guictl
						.isGraphicControlType()) {
                    type = HND_CONTROL;
				}
            } else if (decl instanceof VariableDeclaration) {

				// The tests run in order, so a declaration reporting both a control and a generic
				// handle counts as HND_CONTROL.
				if (decl.isControlHandle())
					type = HND_CONTROL;
				else if (decl.isGenericHandle())
					type = HND_GENERIC;
				else if (decl.isWindowHandle())
					type = HND_WINDOW;
			}
		}
		return type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.veltera.compiler.Verb#check()
	 */
	public void check() throws GeneralErrorException {
		// Each expression set by modifyWindow is checked; phrases that were not given leave their
		// field null and are skipped.
		if (screenLineExpr != null)
			screenLineExpr.check();
		if (screenColumnExpr != null)
			screenColumnExpr.check();
		if (screenAbsLineExpr != null)
			screenAbsLineExpr.check();
		if (screenAbsColumnExpr != null)
			screenAbsColumnExpr.check();
		if (atLineExpr != null)
			atLineExpr.check();
		if (atColumnExpr != null)
			atColumnExpr.check();
		if (sizeExpr != null)
			sizeExpr.check();
		if (linesExpr != null)
			linesExpr.check();
		if (foregroundColorExpr != null)
			foregroundColorExpr.check();
		if (minSizeExpr != null)
			minSizeExpr.check();
		if (maxSizeExpr != null)
			maxSizeExpr.check();
		if (minLinesExpr != null)
			minLinesExpr.check();
		if (maxLinesExpr != null)
			maxLinesExpr.check();

		// When guictl holds parsed phrases it checks them itself; otherwise the EVENT PROCEDURE
		// labels are resolved here, even when no EVENT phrase was given, and Perform.check writes
		// the two paragraph numbers into result for getCode.
		if (guictl != null && guictl.sa != null) {
			guictl.check(this);
		} else {
			int[] result = new int[2];
			// si controlla l'identificativo DENTRO EVENT
			Perform.check(attrEVENT_p1, attrEVENT_p2, result, false, false, pc);
			attrEVENT_p1Num = result[0];
			attrEVENT_p2Num = result[1];
		}

		// Children are checked after the parent, in the order they were parsed.
		for (Iterator k = child.iterator(); k.hasNext();) {
			((Modify) k.next()).check();
		}
	}

	/*
	 * Modify Window
	 */
	private void modifyWindow() throws GeneralErrorException,
			EndOfProgramException {

		// Reads window phrases until a token matches none of them; that token is pushed back, so
		// the constructor's child check and the next statement see it.
		Token tok;
		Token tok2;
		boolean exit;

		exit = false;
		// The loop also ends when the token manager returns null.
		while (!exit && (tok = tm.getToken()) != null) {
			switch (tok.getToknum()) {

			case 284: { // AT
				// AT takes an integer literal, an identifier, or token 567 or one of the column
				// tokens followed by an expression, with an optional token 604 before the
				// expression.
				tok2 = tm.getToken();
				if (Token.isIntLit(tok2)) {
					atToken = tok2;
				} else if (tok2.getToknum() == 10009) {
					atVar = localVariableNameGet();
				} else {
					if (tok2.getToknum() == 567) {
						tok2 = tm.getToken();
						if (tok2.getToknum() == 604) {
							tok2 = tm.getToken(); //IS
						}
						atLineExpr = getExpression(tok2);
					} else if (tok2.getToknum() == 338
							|| tok2.getToknum() == 334
							|| tok2.getToknum() == 643
							|| tok2.getToknum() == 642) {
						tok2 = tm.getToken();
						if (tok2.getToknum() == 604) {
							tok2 = tm.getToken(); //IS
						}
						atColumnExpr = getExpression(tok2);
					} else {
						throw new UnexpectedTokenException(tok2, error);
					}
				}
			}
				break;

			case 422: // ENABLED
				tok2 = tm.getToken();
				// A token 547 or 61 before the value is skipped.
				if (tok2.getToknum() == 547 || tok2.getToknum() == 61)
					tok2 = tm.getToken();//IS|=
				if (tok2.getToknum() == 782) { // TRUE
					attrENABLED = true;
					thereisTokenEnabled = true;
				} else if (tok2.getToknum() == 482) { // FALSE
					attrENABLED = false;
				} else if (tok2.getToknum() == 10009) {
					enabledVar = localVariableNameGet();
				} else if (Token.isIntLit(tok2)) {
					// An integer literal 0 disables and 1 enables explicitly; any other integer
					// leaves attrENABLED and thereisTokenEnabled unchanged. Example: ENABLED 0
					// makes getCode emit modifyEnabled(false).
					int v = Integer.parseInt(tok2.getWord());
					if (v == 0)
						attrENABLED = false;
					else if (v == 1) {
						attrENABLED = true;
						thereisTokenEnabled = true;
					}
				} else if (tok2.getToknum() == 10001) { // literal
					// Any other literal is kept as a token and emitted by printToken.
					enabledToken = tok2;
				} else
					throw new UnexpectedTokenException(tok2, error);
				break;

			case 810: // VISIBLE
				tok2 = tm.getToken();
				if (tok2.getToknum() == 547 || tok2.getToknum() == 61)
					tok2 = tm.getToken();//IS|=
				if (tok2.getToknum() == 782) { // TRUE
					attrVISIBLE = true;
					thereisTokenVisible = true;
				} else if (tok2.getToknum() == 482) { // FALSE
					attrVISIBLE = false;
				} else if (tok2.getToknum() == 10009) {
					visibleVar = localVariableNameGet();
				} else if (Token.isIntLit(tok2)) {
					// Same rule as ENABLED: VISIBLE 1 sets both flags, so getCode emits
					// modifyVisible(true).
					int v = Integer.parseInt(tok2.getWord());
					if (v == 0)
						attrVISIBLE = false;
					else if (v == 1) {
						attrVISIBLE = true;
						thereisTokenVisible = true;
					}
				} else if (tok2.getToknum() == 10001) { // literal
					visibleToken = tok2;
				} else
					throw new UnexpectedTokenException(tok2, error);

				break;

			// Token 438 is consumed with no effect.
			case 438: // ignored
				break;

			case 474: // EXCEPTION
				// Token 474 alone opens the exception block, just as the 615 474 sequence does.
				onException = new BlockException(parent, parent.parent,
						this, pc, tm, error, parent.nesting + 1, MyClass
								.getInstance(ModifyException.class));
				break;

			case 567: { // LINE-POSITION
				tok2 = tm.getToken();
				if (tok2.getToknum() == 604) { // IS
					tok2 = tm.getToken();//IS
				}
				screenLineExpr = getExpression(tok2);
			}
				break;

			case 568: { // LINES
				tok2 = tm.getToken();
				if (tok2.getToknum() == 547 || tok2.getToknum() == 61) {
					tok2 = tm.getToken();//IS
				}
				linesExpr = getExpression(tok2);
			}
				break;

			case 600: { // NO
				// After token 600, MULTILINE or MOVEABLE only sets the negation flag; the word is
				// pushed back and reread by the default branch, which stores !not.
				tok2 = tm.getToken();

				// MULTILINE
				// MOVEABLE
				if (tok2.getWord().equalsIgnoreCase("MULTILINE")) {
					not = true;
					tm.ungetToken(); // fallo riconsiderare nel loop
					continue;
				}
				if (tok2.getWord().equalsIgnoreCase("MOVEABLE")) {
					not = true;
					tm.ungetToken(); // fallo riconsiderare nel loop
					continue;
				}

				// An optional token 615 may sit between 600 and EXCEPTION.
				if (tok2.getToknum() == 615) { // ON
					// EXCEPTION
					tok2 = tm.getToken();//IS
				}
				if (tok2.getToknum() == 474) { // EXCEPTION
					int BlType = 2;
					// The block type depends on whether an exception block was parsed earlier: 2
					// when none exists and 0 when one does, so the order of the two phrases
					// changes how this block is built.
					if (onException != null) {
						BlType = 0; // Istruzioni CALL
									// gestite
									// condizionalment
									// e
					}
					notOnException = new Block(parent, parent.parent, this, pc,
							tm, error, parent.nesting + 1, BlType);
				} else
					throw new GeneralErrorException(15, 4,
							tok2, tok2.getWord(), error);
			}
				break;

			case 641: { // MENU
				tok2 = tm.getToken();
				// Must be followed by token 582 and then a zero literal or an identifier; anything
				// else raises UnexpectedTokenException.
				if (tok2.getToknum() == 582) // HANDLE
				{
					tok2 = tm.getToken();
					if (tok2.getToknum() == 547 || tok2.getToknum() == 61)
						tok2 = tm.getToken();//IS|=
					if (Token.isZero(tok2)) {
						popupMenuToken = tok2;
					} else if (tok2.getToknum() == 10009) {
						popupMenuVar = localVariableNameGet();
                    } else {
                        throw new UnexpectedTokenException(tok2, error);
                    }
                } else {
                    throw new UnexpectedTokenException(tok2, error);
                }
            }
				break;

			case 470: { // EVENT
				tok2 = tm.getToken();

				// PROCEDURE and IS are optional; a zero value sets eventProcedureNull and leaves
				// the labels unset.
				if (tok2.getToknum() == 653) { // PROCEDURE
					tok2 = tm.getToken();
				}
				if (tok2.getToknum() == 547)
					tok2 = tm.getToken(); // IS
				if (Token.isZero(tok2)) {
					eventProcedureNull = true;
					break;
				}
				if (tok2.getToknum() == 10009) {
					tm.ungetToken();

					// The first label is parsed from the identifier just pushed back; THRU or
					// THROUGH adds a second one, and a missing second label is reported as error
					// 15 on the next token.
					attrEVENT_p1 = LabelName.get(parent, tm, error, pc);
					tok2 = tm.getToken();
					if (tok2.getToknum() == 770 // THRU
							|| tok2.getToknum() == 769) { // THROUGH
						attrEVENT_p2 = LabelName.get(parent, tm, error, pc);
                        if (attrEVENT_p2 == null) {
                            tok2 = tm.getToken();
                            throw new GeneralErrorException(
                                    15, 4, tok2,
                                    tok2.getWord(), error);
                        }
                    } else {
                        // Without THRU the token belongs to the next phrase and is pushed back.
                        tm.ungetToken();
                    }
                } else {
                    throw new GeneralErrorException(15,
                            4, tok2, tok2.getWord(), error);
                }
            }
				break;

			case 615: { // ON
				tok2 = tm.getToken();
				// Token 615 must be followed by EXCEPTION, otherwise error 15.
				if (tok2.getToknum() == 474) { // EXCEPTION
					onException = new BlockException(parent, parent.parent,
							this, pc, tm, error, parent.nesting + 1, MyClass
									.getInstance(ModifyException.class));
				} else
					throw new GeneralErrorException(
							15, 4,
							tok2, tok2.getWord(), error);
			}
				break;

			// Token 730 sets sizeExpr, with an optional 547 or 61 before the expression.
			case 730: {
				tok2 = tm.getToken();
				if (tok2.getToknum() == 547 || tok2.getToknum() == 61)
					tok2 = tm.getToken();//IS|=
				sizeExpr = getExpression(tok2);
			}
				break;

			// Token 773 sets the title from an identifier or an alphanumeric literal; any other
			// token raises ExpectedFoundException.
			case 773:
				tok2 = tm.getToken();
				if (tok2.getToknum() == 547 || tok2.getToknum() == 61) /* IS | = */
					tok2 = tm.getToken();
				if (tok2.getToknum() == 10009) { // identifier
					titleVar = localVariableNameGet();
				} else if (tok2.getToknum() == 10001) { // literal
					titleToken = tok2;
				} else
					throw new ExpectedFoundException(tok2, error, "literal");
				break;

			case 707: { // SCREEN POSITION

				// Token 707 sets the absolute line or column, stored apart from the relative LINE
				// and COLUMN positions.
				tok2 = tm.getToken();
				if (tok2.getToknum() == 567) {
					tok2 = tm.getToken();
					if (tok2.getToknum() == 604) {
						tok2 = tm.getToken(); //IS
					}
					screenAbsLineExpr = getExpression(tok2);
				} else if (tok2.getToknum() == 338 // COL ver
						|| tok2.getToknum() == 334 // COL orz
						|| tok2.getToknum() == 643 // COLUMN ver
						|| tok2.getToknum() == 642) { // COLUMN orz
					tok2 = tm.getToken();
					if (tok2.getToknum() == 604) {
						tok2 = tm.getToken(); //IS
					}
					screenAbsColumnExpr = getExpression(tok2);
                } else {
                    throw new UnexpectedTokenException(tok2, error);
                }
            }
				break;

			// All four column tokens store the same relative column expression; a later column
			// phrase overwrites an earlier one.
			case 334: // COL orz
				// COLUMN-POSITION orz
			case 338: // COL ver
				// COLUMN-POSITION ver
			case 642: // COLUMN orz
			case 643: {// COLUMN ver
				tok2 = tm.getToken();
				if (tok2.getToknum() == 604) { // IS
					tok2 = tm.getToken();//IS
				}
				screenColumnExpr = getExpression(tok2);
			}
				break;

				// -------------------------
				// ACTION
				// -------------------------
			default:
				// Phrases without a case of their own are matched by word, ignoring case; a word
				// that matches none ends the loop.
				if (tok.getWord().equalsIgnoreCase("ACTION")) {
					tok2 = tm.getToken();
					if (tok2.getToknum() == 547 || tok2.getToknum() == 61) {
						tok2 = tm.getToken();//IS|=
					}
					if (tok2.getToknum() == 10009) {
						actionVar = localVariableNameGet();
					} else if (Token.isNumLit(tok2)) {
						// A numeric ACTION value of exactly "20" prints message 179 under -wd2;
						// the literal is still stored.
						if (tok2.getWord().equalsIgnoreCase("20") && guiWd2UnsupportedLog)
							error.print(179, 2, tok2, tok2
									.getWord().toUpperCase()
									+ " in MODIFY command");
						actionTok = tok2;
					} else
						throw new UnexpectedTokenException(tok2, error);
					break;
				} else if (tok.getWord().equalsIgnoreCase("MIN-LINES")) {
					tok2 = tm.getToken();
					if (tok2.getToknum() == 547 || tok2.getToknum() == 61) {
						tok2 = tm.getToken();//IS|=
					}
					minLinesExpr = getExpression(tok2);
					break;

				} else if (tok.getWord().equalsIgnoreCase("MAX-LINES")) {
					tok2 = tm.getToken();
					if (tok2.getToknum() == 547 || tok2.getToknum() == 61) {
						tok2 = tm.getToken();//IS|=
					}
					maxLinesExpr = getExpression(tok2);
					break;

				} else if (tok.getWord().equalsIgnoreCase("MIN-SIZE")) {
					tok2 = tm.getToken();
					if (tok2.getToknum() == 547 || tok2.getToknum() == 61) {
						tok2 = tm.getToken();//IS|=
					}
					minSizeExpr = getExpression(tok2);
					break;

				} else if (tok.getWord().equalsIgnoreCase("MAX-SIZE")) {
					tok2 = tm.getToken();
					if (tok2.getToknum() == 547 || tok2.getToknum() == 61) {
						tok2 = tm.getToken();//IS|=
					}
					maxSizeExpr = getExpression(tok2);
					break;

                } else if (GUIControl.windowPropertyNames.contains(tok
                        .getWord())) {
                    // The word is used unchanged as the property key and reaches
                    // modifyWindowProperty as written.
                    String uprop = tok.getWord();
                    if (guiWd2UnsupportedLog) {
                        error.print(179, 2, tok, tok.getWord()
                                .toUpperCase() + " in MODIFY command");
                    }
                    tok2 = tm.getToken();
                    // IS|=
                    if (tok2.getToknum() == 547 || tok2.getToknum() == 61) {
                        tok2 = tm.getToken();
                    }
                    // Literals of type 10001, 10002 or 10017 are stored as tokens and an
                    // identifier as a VariableName; getCode tells them apart with instanceof.
                    switch (tok2.getToknum()) {
                    case 10001:
                    case 10002:
                    case 10017:
                        windowProperties.put(uprop, tok2);
                        break;
                    case 10009: // Identifier
                        // An identifier spelled exactly RGB takes the next literal and stores it
                        // under the key with "-RGB" appended, so key K becomes K-RGB.
                        if ("RGB".equals(tok2.getWord())) {
                            Token rgbVar = tm.getToken();
                            switch (rgbVar.getToknum()) {
                            case 10001:
                            case 10002:
                            case 10017:
                                windowProperties.put(uprop + "-RGB", rgbVar);
                                break;
                            default:
                                Token val;
                                // A non-literal after RGB is accepted only when pc.optionMS is set
                                // and the word names a constant the token manager knows; that
                                // constant's token is stored.
                                if (!pc.optionMS
                                        || (val = tm.getConstVar(rgbVar
                                                .getWord(), true)) == null)
                                    throw new UnexpectedTokenException(rgbVar,
                                            error);
                                windowProperties.put(uprop + "-RGB", val);
                            }
                        } else {
                            windowProperties.put(uprop, localVariableNameGet());
                        }
                        break;
                    default:
                        throw new UnexpectedTokenException(tok2, error);
                    }
					break;
				} else if (tok.getWord().equalsIgnoreCase("HINT")) {
					tok2 = tm.getToken();
					if (tok2.getToknum() == 547 || tok2.getToknum() == 61) {
						tok2 = tm.getToken(); // IS
					}
					if (tok2.getToknum() == 10009) { // identifier
						hintVar = localVariableNameGet();
					} else if (tok2.getToknum() == 10001) { // literal
						hintToken = tok2;
					} else
						throw new ExpectedFoundException(tok2, error, "literal");
					break;

				} else if (tok.getWord().equalsIgnoreCase("PLACEHOLDER")) {
					tok2 = tm.getToken();
					if (tok2.getToknum() == 547 || tok2.getToknum() == 61) {
						tok2 = tm.getToken(); // IS
					}
					if (tok2.getToknum() == 10009) { // identifier
						placeholderVar = localVariableNameGet();
					} else if (tok2.getToknum() == 10001) { // literal
						placeholderToken = tok2;
					} else
						throw new ExpectedFoundException(tok2, error, "literal");
					break;

				} else if (tok.getWord().equalsIgnoreCase("MASS-UPDATE")) {
					// Tests the -wd2 option directly rather than guiWd2UnsupportedLog, with the
					// same result.
					if (pc.getOption("-wd2") != null) {
						error.print(179, 2, tok, tok.getWord()
								.toUpperCase()
								+ " in WINDOW");
					}
					tok2 = tm.getToken();
					if (tok2.getToknum() == 547 || tok2.getToknum() == 61) {
						tok2 = tm.getToken(); // IS
					}
					// An identifier or a numeric literal of type 10002; getCode passes either to
					// modifyMassUpdate.
					if (tok2.getToknum() == 10009) { // identifier
						massUpdateVar = localVariableNameGet();
					} else if (tok2.getToknum() == 10002) { // Numeric
															// (TRUE/FALSE)
						massUpdateToken = tok2;
					} else
						throw new ExpectedFoundException(tok2, error, "literal");
					break;

				} else if (tok.getWord().equalsIgnoreCase("MOVEABLE")) {
					moveable = new Boolean(!not);
					// a NO prefix applies only to the following style
					not = false;
					break;

				} else if (tok.getWord().equalsIgnoreCase("MULTILINE")) {
					multiline = new Boolean(!not);
					not = false;
					break;

				}
				// An unknown word ends the phrase list.
				exit = true;
				tm.ungetToken();
				break;
			}
		}
	}

	/**
	 * Returns "" for null, so getCode can append both the variable and the token form of a value
	 * and get only the one that is set.
	 */
	private String printVariableName(VariableName var) {
		String ret = "";
		if (var != null)
			ret = var.getCode();
		return ret;
	}

	private String printToken(Token tok) {
		String ret = "";
		if (tok != null) {
            // Numeric literal types 10002 and 10017 go through getCodeFltLiteral with the
            // program's decimal-point-is-comma setting; other tokens are emitted as their word.
            if (tok.getToknum() == 10002
                    || tok.getToknum() == 10017) {
                ret = tok.getCodeFltLiteral(tm.getDecimalPointIsComma());
			} else
				ret = tok.getWord();
		}
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.veltera.compiler.Verb#getCode()
	 */
	public String getCode() {
		/*
		 * Se dentro alla modify c'e' una on execption o una not execption o
		 * entrambe la modify va messa in un CobolTryCatch
		 */
		StringBuffer ret = new StringBuffer();
		// Builds one Java statement: the target call, then one chained modify call per stored
		// phrase, then endModify(); the append order is the order in which the runtime receives
		// the changes.
		boolean tryCatch = false;
        ret.append(parent.getIndent());
        getCodeDebug(ret);		

        // Any ON or NOT ON EXCEPTION phrase wraps the call in try/catch ModifyException and adds
        // ", true" to the target arguments.
        tryCatch = onException != null || notOnException != null;

		if (tryCatch) {
			ret.append(parent.getIndent());
			ret.append("try {");
			ret.append(eol);
		}

		if (modifyType == HND_CONTROL || modifyType == HND_GENERIC) {
			// With -xxm28914 the control call sits in a block synchronized on the GUI
			// environment's lock object; the brace is closed after endModify under the same
			// condition, because types 3 and 1 are HND_CONTROL and HND_GENERIC.
			if (pc.getOption("-xxm28914") != null) {
				ret.append(eol + parent.getIndent()
						+ "synchronized (ScrFactory.getGUIEnviroment().getObjSynch()) {" + eol + parent.getIndent() + "   " );				
			}
			ret.append("ScrFactory.getGUIEnviroment().modifyControl");

		} else if (modifyType == 814 || modifyType == HND_WINDOW) {
			ret.append("ScrFactory.getGUIEnviroment().modifyWindow");
		}

		if (name != null) {
			ret.append("(");
		    // For controls the target code comes from guictl's sa member, with a flag that is true
		    // for types 3, 814 and 2; otherwise the variable's own code is used.
		    if (this.guictl != null && this.guictl.sa != null)
				ret.append(guictl.sa.getCodeName(name,
						modifyType == 3 || modifyType == 814
								|| modifyType == 2));
			else
				ret.append(name.getCode());
			if (tryCatch)
				ret.append(", true");
			ret.append(")");

		} else if (modifyType == 814 /* SELF */) {
			ret.append("()");
		}

		if (modifyType == 373) { /* {LINEPOSITION Lnn [LINES NN]} */
			// The 373 form emits an if statement, so the modify runs only when getControl finds a
			// control at the stored line position.
			if (guictl != null && guictl.sa != null) {
				ret.append("if (ScrFactory.getGUIEnviroment().getControl(");
				ret.append(guictl.sa.getScreenAttributeLINEPOSITION());
				ret.append(") != null)" + eol);
				ret.append(parent.getIndent());
				ret
						.append("   ScrFactory.getGUIEnviroment().modifyControl(ScrFactory.getGUIEnviroment().getControl(");
				ret.append(guictl.sa.getScreenAttributeLINEPOSITION());
				ret.append("))");
				ret.append(guictl.getControlStyleScreenCodeTail(".modify"));
				ret.append(guictl.getGraphicalScreenCodeTail(keyWord,
						".modify", false));
			}
		} else if (guictl != null) {
			// Control phrases parsed by GUIControl are emitted as a style tail and a graphical
			// tail, both built for ".modify".
			ret.append(guictl.getControlStyleScreenCodeTail(".modify"));
			ret.append(guictl.getGraphicalScreenCodeTail(keyWord, ".modify"));
		}

		// -----------------------------------------------------
		// orz per la modify
		// -----------------------------------------------------
		if (modifyType != 373) {
			// line-position
			if (screenLineExpr != null) {
				// Each numeric expression is emitted with .floatValue(), so the runtime receives
				// floats.
				ret.append(".modifyAtLine(");
				ret.append(screenLineExpr.getCode() + ".floatValue()");
				ret.append(")");
			}
			// column-position
			if (screenColumnExpr != null) {
				ret.append(".modifyAtColumn(");
				ret
						.append(screenColumnExpr.getCode() + ".floatValue()");
				ret.append(")");
			}
		}

		// When both absolute coordinates are present they go in one modifyScreenLineColumn call;
		// otherwise each present one gets its own call.
		if (screenAbsLineExpr != null && screenAbsColumnExpr != null) {
			ret.append(".modifyScreenLineColumn(");
			ret.append(screenAbsLineExpr.getCode() + ".floatValue()");
			ret.append(", ");
			ret.append(screenAbsColumnExpr.getCode() + ".floatValue()");
			ret.append(")");
		} else {
			// SCREEN line-position
			if (screenAbsLineExpr != null) {
				ret.append(".modifyScreenLine(");
				ret.append(screenAbsLineExpr.getCode() + ".floatValue()");
				ret.append(")");
			}
			// SCREEN column-position
			if (screenAbsColumnExpr != null) {
				ret.append(".modifyScreenColumn(");
				ret
						.append(screenAbsColumnExpr.getCode()
								+ ".floatValue()");
				ret.append(")");
			}
		}
		// AT: a literal as its digits (six are LLLCCC, four LLCC), as an item's
		if (atVar != null || atToken != null) {
			// The unset one of atVar and atToken prints as "".
			ret.append(".modifyAt(");
			ret.append(printVariableName(atVar));
			ret.append(atToken != null ? tm.getCodeLiteral(atToken) : "");
			ret.append(")");
		}
		if (atLineExpr != null) {
			ret.append(".modifyAtLine(");
			ret.append(atLineExpr.getCode() + ".floatValue()");
			ret.append(")");
		}
		if (atColumnExpr != null) {
			ret.append(".modifyAtColumn(");
			ret.append(atColumnExpr.getCode() + ".floatValue()");
			ret.append(")");
		}
		// SIZE
		if (sizeExpr != null && linesExpr != null) {
			ret.append(".modifySize(");
			ret.append(linesExpr.getCode() + ".floatValue()");
			ret.append(",");
			ret.append(sizeExpr.getCode() + ".floatValue()");
			ret.append(")");
		} else {
			if (sizeExpr != null) {
				ret.append(".modifySizes(");
				ret.append(sizeExpr.getCode() + ".floatValue()");
				ret.append(")");
			}
			if (linesExpr != null) {
				ret.append(".modifyLines(");
				ret.append(linesExpr.getCode() + ".floatValue()");
				ret.append(")");
			}
		}
		/* Not predefined window properties. */
		for (Iterator k = windowProperties.keySet().iterator(); k.hasNext();) {
			// HashMap iteration order is unspecified, so these property calls may come out in any
			// order relative to each other.
			String propertyName = (String) k.next();
			Token tok;
			ret.append(".modifyWindowProperty(\"" + propertyName + "\", ");
			Object value = windowProperties.get(propertyName);
			// Identifier values print as variable code, tokens through getCodeLiteral.
			if (value instanceof VariableName)
				ret.append(printVariableName((VariableName) value));
			else {
				tok = (Token) value;
				ret.append(tm.getCodeLiteral(tok));
			}
			ret.append(")");
		}
		// MIN-SIZE
		if (minSizeExpr != null) {
			ret.append(".modifyMinSize(");
			ret.append(minSizeExpr.getCode() + ".floatValue()");
			ret.append(")");
		}
		// MAX-SIZE
		if (maxSizeExpr != null) {
			ret.append(".modifyMaxSize(");
			ret.append(maxSizeExpr.getCode() + ".floatValue()");
			ret.append(")");
		}
		// MIN-LINES
		if (minLinesExpr != null) {
			ret.append(".modifyMinLines(");
			ret.append(minLinesExpr.getCode() + ".floatValue()");
			ret.append(")");
		}
		// MAX-LINES
		if (maxLinesExpr != null) {
			ret.append(".modifyMaxLines(");
			ret.append(maxLinesExpr.getCode() + ".floatValue()");
			ret.append(")");
		}

		if (moveable != null) {
			if (moveable.booleanValue())
				ret.append(".setStyle(\"MOVEABLE\")");
			else
				ret.append(".unsetStyle(\"MOVEABLE\")");
		}
		if (multiline != null) {
			if (multiline.booleanValue())
				ret.append(".setStyle(\"MULTILINE\")");
			else
				ret.append(".unsetStyle(\"MULTILINE\")");
		}

		// TITLE
		if (titleVar != null || titleToken != null) {
			// An identifier title wins over a literal when both were given.
			ret.append(".modifyTitle(");
			if (titleVar != null)
				ret.append(printVariableName(titleVar));
			else
				ret.append(tm.getCodeLiteral(titleToken));
			ret.append(")");
		}

		// The flag call comes first, then the variable or token form; VISIBLE FALSE yields
		// modifyVisible(false), and a missing VISIBLE yields nothing.
		if (!attrVISIBLE) {
			ret.append(".modifyVisible(false)");
		} else if (attrVISIBLE && thereisTokenVisible) {
			ret.append(".modifyVisible(true)");
		}

		// VISIBLE
		if (visibleVar != null || visibleToken != null) {
			ret.append(".modifyVisible(");
			ret.append(printVariableName(visibleVar));
			ret.append(printToken(visibleToken));
			ret.append(")");
		}

		// Same scheme as VISIBLE.
		if (!attrENABLED) {
			ret.append(".modifyEnabled(false)");
		} else if (attrENABLED && thereisTokenEnabled) {
			ret.append(".modifyEnabled(true)");
		}

		// ENABLED
		if (enabledVar != null || enabledToken != null) {
			ret.append(".modifyEnabled(");
			ret.append(printVariableName(enabledVar));
			ret.append(printToken(enabledToken));
			ret.append(")");
		}

		// MENU
		if (popupMenuVar != null || popupMenuToken != null) {
			ret.append(".modifyMenu(");
			ret.append(printVariableName(popupMenuVar));
			if (popupMenuToken != null) {
				// A zero menu handle becomes a null cast to CobolGUIMenu, so the call receives a
				// typed null.
				if (Token.isZero(popupMenuToken)) {
					ret.append("(CobolGUIMenu)null");
				} else
					ret.append(printToken(popupMenuToken));
			}
			ret.append(")");
		}

		// GRAPHIC WINDOWS, Hint
		if (hintVar != null || hintToken != null) {
			// HINT becomes modifyToolTipText.
			ret.append(".modifyToolTipText(");
			if (hintVar != null)
				ret.append(hintVar.getCode());
			else
				ret.append(getCodeLiteral(hintToken));

			ret.append(")");
		}

		// ACTION
		if (actionVar != null || actionTok != null) {
			ret.append(".modifyAction(");
			if (actionVar != null)
				ret.append(printVariableName(actionVar));
			else
				ret.append(printToken(actionTok));
			ret.append(")");
		}

		// EVENT PROCEDURE 0 removes the procedure: null owner and both paragraph numbers -1.
		if (eventProcedureNull) {
			ret.append(".modifyEventProc(null, -1, -1)");
		}

		if (attrEVENT_p1 != null) {
			ret.append(".modifyEventProc(");
			// The owner is the generated class$ instance of the enclosing CobolMethod, or the
			// program class otherwise; the paragraph numbers come from check().
			if (pc instanceof CobolMethod) {
				ret.append("class$");
				ret.append(((CobolMethod) pc).getUniqueId());
				ret.append(".this, ");
			} else {
				ret.append(pc.getClassName());
				ret.append(".this, ");
			}
			ret.append(attrEVENT_p1Num + ", ");
			ret.append(attrEVENT_p2Num + ", ");
			// The screen event status special names code is appended as the last argument.
			ret.append(pc.getCodeScreenEventStatusSpecialNames());
			ret.append(")");
		}

		/* MASS-UPDATE */
		if (this.massUpdateVar != null || massUpdateToken != null) {
			ret.append(".modifyMassUpdate(");
			if (massUpdateVar != null)
				ret.append(massUpdateVar.getCode());
			else
				ret.append(getCodeLiteral(massUpdateToken));

			ret.append(")");
		}
		// endModify() closes the chain started by modifyControl or modifyWindow.
		ret.append(".endModify();" + eol);
		if (pc.getOption("-xxm28914") != null && (modifyType == 3 || modifyType == 1)) {
			ret.append(parent.getIndent() + "}" + eol);
		}

		// NOT ON EXCEPTION code goes after the call, still inside the try.
		if (notOnException != null) {
			ret.append(notOnException.getCode());
		}

		if (tryCatch) {
			ret.append(eol + parent.getIndent());
			// The caught exception takes the parent block's exception name; with only NOT ON
			// EXCEPTION the catch body is empty, so the ModifyException is ignored.
			ret.append("} catch (ModifyException ");
			ret.append(parent.getExceptName());
			ret.append(")");

			if (onException != null) {
				ret.append(onException.getCode());
			} else
				ret.append("{ }");
		}
		// --------------------------------
		// Modify child
		// --------------------------------
		if (child.size() > 0) {
			// Children are emitted after this statement's try/catch, each with its own indent,
			// debug marks and try block.
			ListIterator Li = child.listIterator(0);
			while (Li.hasNext()) {
				ret.append(((Modify) Li.next()).getCode());
			}
		}
		getCodeDebugEnd(ret);
		return ret.toString();

	}

	private Expression getExpression(Token tok)
			throws GeneralErrorException, EndOfProgramException {
		// One-element array that Expression fills as an out-parameter; it must stay 0.
		int[] opCount = new int[] { 0 };
		Expression expr;

		// The value token was already read; it is pushed back so Expression parses from it.
		tm.ungetToken();
		expr = new Expression(opCount, tok, parent, pc, tm, error);
		// Errors are reported at the expression's keyword token.
		tok = expr.keyWord;
		// A non-numeric expression gives error 49, a nonzero opCount error 44 and a void
		// expression error 11, all at severity 4.
		if (!expr.isNumeric()) {

			throw new GeneralErrorException(
					49, 4,
					tok, tok.getWord(), error);

		}
		if (opCount[0] != 0) {
			throw new GeneralErrorException(
					44,
					4,
					tok, tok.getWord(), error);
		}
		if (expr.isVoid()) {
			throw new GeneralErrorException(11,
					4, tok, tok.getWord(), error);
		}

		return expr;
	}
}
