/*
 * Parses one inquire statement from the token stream into fields, each holding a variable that
 * getCode passes to a getter call, then emits Java source that queries the GUI environment through
 * ScrFactory.getGUIEnviroment(). The constructor picks the inquire kind from an optional leading
 * 814 or 373 token, or else from the named variable's declaration via typeItemName. It checks the
 * name and hands the remaining clauses to inquireWindow or loadInquireControl. Both loops consume
 * clauses until a token they do not handle, which they leave for the caller. getCode turns the
 * stored fields into one chained call ending in endInquire(), in a fixed clause order, then
 * appends the code of any inquire parsed straight after this one.
 */
package com.veltera.compiler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

public class Inquire extends Verb implements CobolToken, ErrorsNumbers {
    // Tipo di Handle
    static public final int HND_NO_HANDLE = -1;

    /**
     * Codes returned by typeItemName. inquireType also holds the raw token numbers 373 and 814, so
     * these small values must stay distinct from those token numbers.
     */
    static public final int HND_GENERIC = 1;

    static public final int HND_WINDOW = 2;

    static public final int HND_CONTROL = 3;

    /**
     * Inquire statements parsed directly after this one, each built by a recursive constructor
     * call. getCode appends their code at the end of its own.
     */
    LinkedList child = new LinkedList();

    Vector args = new Vector();

    // Inquire di tipo GRAFICI
    int inquireType = -1;

    /**
     * The variable named after the optional keyword. It stays null when 373 or 814 is followed by
     * something else, and getCode then takes its no-name paths.
     */
    VariableName name;

    /**
     * Passed to GUIControl and loadIndexes. It is null on the 373 path without a name.
     */
    Token nameToken;

    /**
     * Created only in the control branches. Window inquiries leave it null, so getCode prints
     * name.getCode() for them instead of going through guictl.
     */
    GUIControl guictl;

    boolean isGraphical;

    /**
     * Keyed by the clause word as written, so a repeated property replaces the earlier variable.
     * Being a HashMap, its getWindowProperty calls come out in hash order, not source order.
     */
    Map<String, Object> windowProperties = new HashMap<String, Object>();
    
    VariableName linesVar;

    VariableName screenLineVar;

    /**
     * Set instead of screenLineVar when clause 567 is given a numeric literal. getCode prints both
     * through printVariableName and printToken, and the null one contributes an empty string.
     */
    Token screenLineToken;

    VariableName screenColumnVar;

    /**
     * The literal counterpart of screenColumnVar, filled the same way by the column clauses.
     */
    Token screenColumnToken;

    VariableName screenAbsLineVar;

    VariableName screenAbsColumnVar;

    VariableName sizeVar;

    VariableName colorVar;

    VariableName colorBackVar;

    VariableName colorForeVar;

    VariableName titleVar;

    public Inquire(Token key, Block pars, Pcc pc, TokenManager tm, Errors error) 
    	throws GeneralErrorException, EndOfProgramException {
        /* ------------------------------------------------------------------- */
        super(key, pars, pc, tm, error);

        // The -whttp option only triggers message 232 through error.print. Parsing then goes on,
        // unlike the thrown errors below.
        if (pc.getOption("-whttp") != null) {
            error.print(232, 2, key, key.getWord());
        }
        pc.useScreen = true;

        Token t;

        t = tm.getToken();
        // optional leading keyword selecting a window (814) or handle (373) inquire
        if (t.getToknum() == 373 || t.getToknum() == 814) {
            inquireType = t.getToknum();
            // After the keyword, the next token is read so that t is again the candidate name.
            t = tm.getToken();
        }

        // Token 10009 begins a variable name. localVariableNameGet puts it back so
        // VariableName.get reads the whole reference.
        if (t.getToknum() == 10009) {
            nameToken = t;
            // The name is fetched with rosolve false here, while clause values use the
            // one-argument form, which passes true.
            name = localVariableNameGet(false);
            if (inquireType == -1) {
                // With no keyword, the declaration alone picks the branch. A window handle gives
                // HND_WINDOW (2) and goes to inquireWindow. A generic handle gives HND_GENERIC (1)
                // and goes to the control branch. Anything else gives -1 and ends in the
                // UnexpectedTokenException below.
                inquireType = typeItemName(name);
            }
            else if (inquireType == 814) {
                // After 814 the name must be a window or generic handle. inquireType stays 814, so
                // a generic handle here is inquired as a window.
                int tp = typeItemName(name);
                if (tp != HND_WINDOW && tp != HND_GENERIC) {
                    throw new UnexpectedTokenException(t, error);
                }
            }
            //
            if (inquireType == HND_WINDOW || inquireType == 814) {
                // Inquire WINDOW
                if (!name.getVarDecl().checkDimension(name.getDimension())) {
                    // Error 41 is raised on the name when its subscripts fail the declaration's
                    // checkDimension.
                    throw new GeneralErrorException(41,
                            4, name.getNameToken(), name
                                    .getNameToken().getWord(), error);
                }
                inquireWindow();
            }
            else if (inquireType == HND_CONTROL || inquireType == HND_GENERIC) {
                // Inquire CONTROL
                VariableDeclaration var = null;
                // The dimension check applies only to non-screen declarations whose control handle
                // is none of 12, 10, 21, 7, 8, 14 or 17. Screen declarations and those handle
                // kinds go on unchecked.
                if (name != null
                        && (var = name.getVarDecl()) != null
                        && !(var instanceof VariableDeclarationScreen)
                        && var.getControlHandle() != 12
                        && var.getControlHandle() != 10
                        && var.getControlHandle() != 21
                        && var.getControlHandle() != 7
                        && var.getControlHandle() != 8
                        && var.getControlHandle() != 14
                        && var.getControlHandle() != 17
                        && !name.getVarDecl().checkDimension(name.getDimension())) {
                    throw new GeneralErrorException(41,
                            4, name.getNameToken(), name
                                    .getNameToken().getWord(), error);
                }
                if (name != null && name.hasSubValue()) {
                    Token t2 = name.getNameToken();
                    // A name carrying a sub-value is rejected with error 17. The error is reported
                    // on a ':' token built from the name token's FLN, offset and file name, so the
                    // message points at the name.
                    throw new GeneralErrorException(17,
                            4, new Token(':', 
                            		t2.getFLN(), 
                            		t2.getOffset(), 
                            		t2.getFileName()), ":", error);
                }
                // A GUIControl is built for every named control inquiry and typed from the
                // declaration through getGraphicControlType. Its tail code in getCode therefore
                // depends on that type.
                guictl = new GUIControl(pc, tm, error, nameToken, keyWord,
                        (short) 5, null);
                guictl.setGraphicControlType(getGraphicControlType(name));

                Token t2 = tm.getToken();
                // Token 40 right after the name triggers loadIndexes. Any other token is put back
                // so loadInquireControl sees it first.
                if (t2.getToknum() == 40) {
                  	guictl.sa.loadIndexes(nameToken, tm, error, pc);
                }
                else {
                    tm.ungetToken();
                }
                //
                loadInquireControl(guictl);
            }
            else {
                throw new UnexpectedTokenException(t, error);
            }
        }
        else if (inquireType == 373) {
            // Inquire CONTROL
            tm.ungetToken();
            // 373 not followed by a name: the token is put back and control clauses are parsed
            // with name and nameToken both null. getCode then emits the guarded getControl form.
            guictl = new GUIControl(pc, tm, error, nameToken, keyWord,
                    (short) 5, null);
            loadInquireControl(guictl);
        }
        else if (inquireType == 814) {
            // Inquire WINDOW
            tm.ungetToken();
            // 814 without a name parses window clauses with name null. getCode then emits
            // inquireWindowStatus(status) or inquireWindow().
            inquireWindow();
        }
        else {
            // Reached when there is neither a keyword nor a name.
            throw new UnexpectedTokenException(t, error);
        }
        // Check nested Inquire
        Token tok;
        // When another name follows, it starts a further inquire with the same key, which in turn
        // picks up its own followers. The token is put back in both cases so the nested
        // constructor or the caller reads it.
        if ((tok = tm.getToken()).getToknum() == 10009) {
            tm.ungetToken();
            child.add(new Inquire(key, pars, pc, tm, error));
        }
        else {
            tm.ungetToken();
        }
    }

    private VariableName localVariableNameGet() 
    	throws GeneralErrorException, EndOfProgramException {
        return localVariableNameGet(true);
    }

    private VariableName localVariableNameGet(boolean rosolve) 
    	throws GeneralErrorException, EndOfProgramException {
        // Every caller has just read the token that begins the name, so it is put back before
        // VariableName.get parses the full reference.
        tm.ungetToken();
        return VariableName.get(tm, error, null, pc, false, true, rosolve, true);
    }

    /**
     * Prefers the graphic control type recorded on a screen declaration. Otherwise it falls back
     * to the declaration's control handle number, giving -1 when neither applies.
     */
    protected int getGraphicControlType(VariableName name) 
    	throws GeneralErrorException {
        int tipo = -1;
        VariableDeclaration v = null;
        v = pc.getVar(name, false);
	// Identificativo
	if (v != null&& v instanceof VariableDeclarationScreen) {
            VariableDeclarationScreen vds = (VariableDeclarationScreen) v;
            if(vds.guictl.isGraphicControlType()){
		tipo = vds.guictl.getGraphicControlType();
            }
        }
        // HANDLE
        // modificare qui per altri controlli
        if (tipo == -1) {
            if(v.isControlHandle()){
                tipo= v.getControlHandle();
            }
        }

        return tipo;
    }

    /**
     * Checks run in the order control, generic, window, so a declaration matching several gets the
     * first. -1 means nothing matched or pc.getVar found no declaration, and the constructor turns
     * that into an exception.
     */
    protected int typeItemName(VariableName name) throws GeneralErrorException {
        int tipo = -1;
        VariableDeclaration v = null;
        v = pc.getVar(name, false);
        if (v != null) {
            if (v instanceof VariableDeclarationScreen) {
                // Identificativo
                if (((VariableDeclarationScreen) v).guictl
                        .isGraphicControlType()) {
                    tipo = HND_CONTROL;
                }
            }
            else if (v instanceof VariableDeclaration) {
                // control handle
                if (v.isControlHandle()) {
                    tipo = HND_CONTROL;
                }
                // Generic Handle
                else if (v.isGenericHandle()) {
                    tipo = HND_GENERIC;
                }
                // Window Handle
                else if (v.isWindowHandle()) {
                    tipo = HND_WINDOW;
                }
            }
        }
        return tipo;
    }

    //
    // CHECK
    //
    public void check() throws GeneralErrorException {
        checkPerform();
    }

    // Window
    boolean visible = false;

    VariableName visibleVar;

    VariableName popupMenuVar;

    VariableName classVar;

    VariableName objVar;

    VariableName statusVar;

    VariableName systemHandleVar;

    VariableName layoutManagerVar;

    VariableName hintVar;

    VariableName layoutVar;
 
    VariableName massUpdateVar;
    
    /**
     * Reads window clauses until it meets a token it does not handle, which it puts back. Most
     * clauses allow an optional 528 or 61 token before the value and store the variable in a
     * single field, so a repeated clause keeps only its last value.
     */
    private void inquireWindow() 
    	throws GeneralErrorException, EndOfProgramException {
        Token t;
        boolean loop = true;
        while (loop && (t = tm.getToken()) != null) {
            switch (t.getToknum()) {
            // The colour clauses (292, 336, 497) accept only a variable, never a literal.
            case 292:
                if ((t = tm.getToken()).getToknum() == 528
                        || t.getToknum() == 61) {
                    t = tm.getToken();
                }
                if (t.getToknum() == 10009) {
                    colorBackVar = localVariableNameGet();
                }
                else {
                    throw new UnexpectedTokenException(t, error);
                }
                break;

            case 336:
                if ((t = tm.getToken()).getToknum() == 528
                        || t.getToknum() == 61) {
                    t = tm.getToken();
                }
                if (t.getToknum() == 10009) {
                    colorVar = localVariableNameGet();
                }
                else {
                    throw new UnexpectedTokenException(t, error);
                }
                break;

            case 567:
                // Clause 567 takes an optional 604 and then the optional 528 or 61. Unlike the
                // colours, it also accepts a numeric literal, which is kept as a token.
                if ((t = tm.getToken()).getToknum() == 604) {
                    t = tm.getToken();
                }
                if (t.getToknum() == 528
                        || t.getToknum() == 61) {
                    t = tm.getToken();
                }
                if (t.getToknum() == 10009) {
                    screenLineVar = localVariableNameGet();
                }
                else if (Token.isNumLit(t)) {
                    screenLineToken = t;
                }
                else {
                    throw new ExpectedFoundException(t, error, 
                    		"literal");
                }
                break;

            // These four token numbers all fill the same column fields.
            case 334:
            case 338:
            case 642:
            case 643:
                if ((t = tm.getToken()).getToknum() == 604) {
                    t = tm.getToken();
                }
                if (t.getToknum() == 528
                        || t.getToknum() == 61) {
                    t = tm.getToken();
                }
                if (t.getToknum() == 10009) {
                    screenColumnVar = localVariableNameGet();
                }
                else if (Token.isNumLit(t)) {
                    screenColumnToken = t;
                }
                else {
                    throw new UnexpectedTokenException(t, error);
                }
                break;
                
            case 497:
                if ((t = tm.getToken()).getToknum() == 528
                        || t.getToknum() == 61) {
                    t = tm.getToken();
                }
                if (t.getToknum() == 10009) {
                    colorForeVar = localVariableNameGet();
                }
                else {
                    throw new UnexpectedTokenException(t, error);
                }
                break;

            case 707:
                // absolute screen line or column
                if ((t = tm.getToken()).getToknum() == 567) {
                    if ((t = tm.getToken()).getToknum() == 604) {
                        t = tm.getToken();
                    }
                    if (t.getToknum() == 528
                            || t.getToknum() == 61) {
                        t = tm.getToken();
                    }
                    if (t.getToknum() == 10009) {
                        screenAbsLineVar = localVariableNameGet();
                    }
                    else {
                        throw new UnexpectedTokenException(t, error);
                    }
                }
                else if (t.getToknum() == 338
                	|| t.getToknum() == 334
                	|| t.getToknum() == 643
                	|| t.getToknum() == 642) {
                    if ((t = tm.getToken()).getToknum() == 604) {
                        t = tm.getToken();
                    }
                    if (t.getToknum() == 528
                            || t.getToknum() == 61) {
                        t = tm.getToken();
                    }
                    if (t.getToknum() == 10009) {
                        screenAbsColumnVar = localVariableNameGet();
                    }
                    else {
                        throw new UnexpectedTokenException(t, error);
                    }
                }
                else {
                    throw new UnexpectedTokenException(t, error);
                }
                break;

            case 641:
                // popup menu
                if ((t = tm.getToken()).getToknum() == 582) {
                    if ((t = tm.getToken()).getToknum() == 528
                            || t.getToknum() == 61) {
                        t = tm.getToken();
                    }
                    if (t.getToknum() == 10009) {
                        popupMenuVar = localVariableNameGet();
                    }
                    else {
                        throw new UnexpectedTokenException(t, error);
                    }
                }
                else {
                    throw new UnexpectedTokenException(t, error);
                }
                break;

            case 568:
                if ((t = tm.getToken()).getToknum() == 528
                        || t.getToknum() == 61) {
                    t = tm.getToken();
                }
                if (t.getToknum() == 10009) {
                    linesVar = localVariableNameGet();
                }
                else {
                    throw new ExpectedFoundException(t, error, 
                    		"literal");
                }
                break; 
                
            case 730:
                if ((t = tm.getToken()).getToknum() == 528
                        || t.getToknum() == 61) {
                    t = tm.getToken();
                }
                if (t.getToknum() == 10009) {
                    sizeVar = localVariableNameGet();
                }
                else {
                    throw new UnexpectedTokenException(t, error);
                }
                break;
                
            case 744:
                if ((t = tm.getToken()).getToknum() == 528
                        || t.getToknum() == 61) {
                    t = tm.getToken();
                }
                if (t.getToknum() == 10009) {
                    statusVar = localVariableNameGet();
                }
                else {
                    throw new UnexpectedTokenException(t, error);
                }
                break;
                
            case 755:
                // Clause 755 is rejected at once with error 11 in a window inquiry.
                throw new GeneralErrorException(11,
                        4, t, t.getWord(), error);
            case 773:
                if ((t = tm.getToken()).getToknum() == 528
                        || t.getToknum() == 61) {
                    t = tm.getToken();
                }
                if (t.getToknum() == 10009) {
                    titleVar = localVariableNameGet();
                }
                else {
                    throw new ExpectedFoundException(t, error,
                    		"literal");
                }
                break;
            case 810:
                if ((t = tm.getToken()).getToknum() == 528
                        || t.getToknum() == 61) {
                    t = tm.getToken();
                }
                if (t.getToknum() == 10009) {
                    visibleVar = localVariableNameGet();
                }
                else {
                    throw new UnexpectedTokenException(t, error);
                }
                break;
            default:
            	// These four clauses have no token number of their own, so they are matched by
            	// their text, ignoring case.
            	if (t.getWord().equalsIgnoreCase("HINT")) {
                    if ((t = tm.getToken()).getToknum() == 528
                            || t.getToknum() == 61) {
                        t = tm.getToken();
                    }
                    if (t.getToknum() == 10009) {
                        hintVar = localVariableNameGet();
                    }
                    else {
                        throw new UnexpectedTokenException(t, error);
                    }
                    break;
            	}
            	if (t.getWord().equalsIgnoreCase("LAYOUT")) {
                    if ((t = tm.getToken()).getToknum() == 528
                            || t.getToknum() == 61) {
                        t = tm.getToken();
                    }
                    if (t.getToknum() == 10009) {
                        layoutVar = localVariableNameGet();
                    }
                    else {
                        throw new UnexpectedTokenException(t, error);
                    }
                    break;
            	}
            	// PLACEHOLDER fills hintVar, the field HINT also uses. Whichever of the two comes
            	// last is kept, and either way getCode emits getToolTipText.
            	if (t.getWord().equalsIgnoreCase("PLACEHOLDER")) {
                    if ((t = tm.getToken()).getToknum() == 528
                            || t.getToknum() == 61) {
                        t = tm.getToken();
                    }
                    if (t.getToknum() == 10009) {
                        hintVar = localVariableNameGet();
                    }
                    else {
                        throw new UnexpectedTokenException(t, error);
                    }
                    break;
            	}    
            	if (t.getWord().equalsIgnoreCase("MASS-UPDATE")) {
                    if ((t = tm.getToken()).getToknum() == 528
                            || t.getToknum() == 61) {
                        t = tm.getToken();
                    }
                    if (t.getToknum() == 10009) {
                        massUpdateVar = localVariableNameGet();
                    }
                    else {
                        throw new UnexpectedTokenException(t, error);
                    }
                    break;
            	}  
            	// Other window properties are looked up in GUIControl.windowPropertyNames by the
            	// exact word. They are stored under that word for getWindowProperty.
            	if (GUIControl.windowPropertyNames.contains(t.getWord())) {
            		String key = t.getWord();
                    if ((t = tm.getToken()).getToknum() == 528
                            || t.getToknum() == 61) {
                        t = tm.getToken();
                    }
                    if (t.getToknum() == 10009) {
                    	windowProperties.put(key, localVariableNameGet());
                    }
                    else {
                        throw new UnexpectedTokenException(t, error);
                    }
                    break;
            	}
                // Any other token ends the clause list and is put back, so the constructor's
                // nested-inquire check reads it.
                tm.ungetToken();
                loop = false;
                break;
            }
        }
    }

    /**
     * Returns an empty string for null, so getCode can print both the variable and literal forms
     * of a clause and only the set one shows.
     */
    private String printVariableName(VariableName var) {
        String s = "";
        if (var != null) {
            s = var.getCode();
        }
        return s;
    }

    /**
     * Parses a bean-reference clause into objVar. It needs a named handle, or a screen declaration
     * whose graphicControlType is 19, and a following object variable.
     */
    private void loadJavaBeanRef() 
    	throws GeneralErrorException, EndOfProgramException {
        if (name == null) {
            // With no name, the token just read is put back and read again only to report it as
            // unexpected.
            tm.ungetToken();
            throw new UnexpectedTokenException(tm.getToken(), error);
        }
        VariableDeclaration decl = name.getVarDecl();
        if (decl.isHandle()
                || decl instanceof VariableDeclarationScreen
                && ((VariableDeclarationScreen) decl).graphicControlType == 19) {
            Token t1 = tm.getToken();
            if (t1.getToknum() == 528 || t1.getToknum() == 61) {
                t1 = tm.getToken();
            }
            if (t1.getToknum() == 10009) {
                // The variable token is put back so getObject parses it. A null result gives error
                // 81, and an object whose type is not com.veltera.gui.server.CobolGUIJavaBean
                // gives error 75.
                tm.ungetToken();
                objVar = VariableName.getObject(tm, error, parent, pc);
                if (objVar == null) {
                    throw new GeneralErrorException(81,
                            4, t1, t1.getWord(), error);
                }
                else if (!objVar.getType().getName().equals(
                    		"com.veltera.gui.server.CobolGUIJavaBean")) {
                    throw new GeneralErrorException(75,
                            4, objVar.getNameToken(), objVar
                                    .getName(), error);
                }
            }
            else {
                throw new ExpectedFoundException(t1, error, 
                		"literal");
            }
        }
        else {
            throw new GeneralErrorException(75,
                    4, name.getNameToken(), name.getName(), error);
        }
    }

    /**
     * Tokens 10002 and 10017 are rendered through getCodeFltLiteral, which is given
     * tm.getDecimalPointIsComma(). Any other token is copied as its word, and null gives an empty
     * string.
     */
    private String printToken(Token t) {
        String s = "";
        if (t != null) {
            if (t.getToknum() == 10002
            	|| t.getToknum() == 10017) {
                s = t.getCodeFltLiteral(tm.getDecimalPointIsComma());
            }
            else {
                s = t.getWord();
            }
        }
        return s;
    }

    /**
     * Emits the single assignment objVar = CobolGUIJavaBean.getObjectRef(name); followed by eol.
     */
    private void getInquireObjCode(StringBuffer appoCode) {
        appoCode.append(objVar.getCode());
        appoCode.append("=");
        appoCode.append("CobolGUIJavaBean.getObjectRef(");
        appoCode.append(name.getCode());
        appoCode.append(");");
        appoCode.append(eol);
    }

    /**
     * Builds the statement as one expression: a prefix chosen by inquireType, one getter per
     * stored clause in a fixed order whatever the source order, then endInquire(). For example,
     * window handle W with status S and size variable C gives
     * inquireWindow(<W>,<S>).getColumns(<C>).endInquire();
     */
    public String getCode() {
        StringBuffer appoCode = new StringBuffer();
        appoCode.append(parent.getIndent());
        getCodeDebug(appoCode);
        if (objVar != null) {
            // A bean-reference clause replaces the whole statement. The assignment is returned at
            // once, and no other clause, nested inquire or getCodeDebugEnd output follows.
            getInquireObjCode(appoCode);
            return appoCode.toString();
        }
        // Inquire Control
        if (inquireType == HND_CONTROL || inquireType == HND_GENERIC) {
            // Control and generic handles both use inquireControl. 373 gets neither prefix here
            // and is handled further down.
            appoCode.append("ScrFactory.getGUIEnviroment().inquireControl");
        }
        // Inquire Window
        else if (inquireType == 814 || inquireType == HND_WINDOW) {
            appoCode.append("ScrFactory.getGUIEnviroment().inquireWindow");
        }
        if (name != null) {
            appoCode.append("(");
            if (guictl != null && guictl.sa != null) {
                // The second argument is true for control, 814 and window inquiries, and false
                // only for a generic handle.
                String nameCode = guictl.sa.getCodeName(name, inquireType == HND_CONTROL
                        || inquireType == 814 || inquireType == HND_WINDOW);
                appoCode.append(nameCode);
            }
            else {
                appoCode.append(name.getCode());
            }
            // The status variable becomes a second argument of the inquire call.
            if (statusVar != null) {
                appoCode.append(",");
                appoCode.append(statusVar.getCode());
            }
            appoCode.append(")");
        }
        else {
        	// Without a name, only 814 adds an argument list: inquireWindowStatus(status) when a
        	// status variable is set, otherwise inquireWindow().
        	if(inquireType == 814){
        		if (statusVar != null) {
        			appoCode.append("Status(");
        			appoCode.append(statusVar.getCode());
        		}
        		else{
        			appoCode.append("(");
        		}
       			appoCode.append(")");
        	}
        }
        // Inquire Handle
        if (inquireType == 373) {
            if (guictl != null && guictl.sa != null) {
                // The handle form guards the call. It inquires the control returned by getControl
                // for the getScreenAttributeLINEPOSITION value only when that control is not null.
                appoCode.append("if (ScrFactory.getGUIEnviroment().getControl(");
                appoCode.append(guictl.sa.getScreenAttributeLINEPOSITION());
                appoCode.append(") != null)" + eol);
                appoCode.append(parent.getIndent());
                appoCode.append("   ScrFactory.getGUIEnviroment().inquireControl(ScrFactory.getGUIEnviroment().getControl(");
                appoCode.append(guictl.sa.getScreenAttributeLINEPOSITION());
                appoCode.append("))");
                appoCode.append(guictl.getGraphicalScreenCodeTail(keyWord,
                        ".get", false, false, true));
            }
        }
        else if (guictl != null) {
            appoCode.append(guictl.getGraphicalScreenCodeTail(keyWord, ".get"));
        }
        // The relative line and column getters are left out of the handle form.
        if (inquireType != 373) {
            if (screenLineVar != null || screenLineToken != null) {
                appoCode.append(".getAtLine(");
                appoCode.append(printVariableName(screenLineVar));
                appoCode.append(printToken(screenLineToken));
                appoCode.append(")");
            }
            if (screenColumnVar != null || screenColumnToken != null) {
                appoCode.append(".getAtColumn(");
                appoCode.append(printVariableName(screenColumnVar));
                appoCode.append(printToken(screenColumnToken));
                appoCode.append(")");
            }
        }
        if (screenAbsLineVar != null) {
            appoCode.append(".getScreenLine(");
            appoCode.append(printVariableName(screenAbsLineVar));
            appoCode.append(")");
        }
        if (screenAbsColumnVar != null) {
            appoCode.append(".getScreenColumn(");
            appoCode.append(printVariableName(screenAbsColumnVar));
            appoCode.append(")");
        }
        if (sizeVar != null) {
            appoCode.append(".getColumns(");
            appoCode.append(printVariableName(sizeVar));
            appoCode.append(")");
        }
        if (linesVar != null) {
            appoCode.append(".getLines(");
            appoCode.append(printVariableName(linesVar));
            appoCode.append(")");
        }
        if (colorVar != null) {
            appoCode.append(".getColor(");
            appoCode.append(printVariableName(colorVar));
            appoCode.append(")");
        }
        if (colorBackVar != null) {
            appoCode.append(".getColorBackground(");
            appoCode.append(printVariableName(colorBackVar));
            appoCode.append(")");
        }
        if (colorForeVar != null) {
            appoCode.append(".getColorForeground(");
            appoCode.append(printVariableName(colorForeVar));
            appoCode.append(")");
        }
        if (classVar != null) {
            appoCode.append(".getClassType(");
            appoCode.append(printVariableName(classVar));
            appoCode.append(")");
        }
        if (titleVar != null) {
            appoCode.append(".getTitle(");
            appoCode.append(printVariableName(titleVar));
            appoCode.append(")");
        }
        if (hintVar != null) {
            appoCode.append(".getToolTipText(");
            appoCode.append(hintVar.getCode());
            appoCode.append(")");
        }  
        if (layoutVar != null) {
            appoCode.append(".getDockInfo(");
            appoCode.append(layoutVar.getCode());
            appoCode.append(")");
        }
        // One getWindowProperty call per stored property, with the key quoted as a string literal.
        for (String key : windowProperties.keySet()) {
        	appoCode.append(".getWindowProperty(\"" + key + "\", ");
        	appoCode.append(printVariableName((VariableName) windowProperties.get(key)));
        	appoCode.append(")");
        }
        if (visibleVar != null) {
            appoCode.append(".getVisible(");
            appoCode.append(printVariableName(visibleVar));
            appoCode.append(")");
        }
        if (popupMenuVar != null) {
            appoCode.append(".getPopupMenu(");
            appoCode.append(printVariableName(popupMenuVar));
            appoCode.append(")");
        }
        if (layoutManagerVar != null) {
            appoCode.append(".getLayoutManager(");
            appoCode.append(printVariableName(layoutManagerVar));
            appoCode.append(")");
        }
        if (massUpdateVar != null) {
            appoCode.append(".getMassUpdate(");
            appoCode.append(massUpdateVar.getCode());
            appoCode.append(")");
        }
        
        // endInquire closes the chain, so everything appended since the prefix forms one
        // statement.
        appoCode.append(".endInquire();" + eol);
        // inquire handle
        if (inquireType == 373
                && (guictl != null && guictl.sa != null)
                && classVar != null) {
            // When classVar is set, the handle form gets an else branch that calls
            // defaultInitialize on it, covering the case where getControl returned null.
            appoCode.append(parent.getIndent());
            appoCode.append("else" + eol);
            appoCode.append(printVariableName(classVar));
            appoCode.append(".defaultInitialize();" + eol);
        }
        // In case INQUIRE child....
        if (child.size() > 0) {
            // Nested inquires follow in parse order, each producing its own indented statement.
            for (ListIterator it = child.listIterator(0); it.hasNext();) {
                appoCode.append(((Inquire) it.next()).getCode());
            }
        }
        getCodeDebugEnd(appoCode);
        return appoCode.toString();
    }

    public void checkPerform() 
    	throws GeneralErrorException {
    }

    /**
     * Controlli associati alla definizione del controllo grafico.
     */
    public void loadInquireControl(GUIControl gcl) 
    	throws GeneralErrorException, EndOfProgramException {
        // Reads control clauses. 325 and 744 take a variable after an optional 528 or 61, and 608
        // reads a bean reference. Any other token goes to gcl.tokenIsAttrScreen, whose result
        // decides whether the loop goes on.
        Token t;
        boolean loop = true;
        while (loop && (t = tm.getToken()) != null) {
            switch (t.getToknum()) {
            case 325:
                if ((t = tm.getToken()).getToknum() == 528
                        || t.getToknum() == 61) {
                    t = tm.getToken();
                }
                if (t.getToknum() == 10009) {
                    classVar = localVariableNameGet();
                }
                else {
                    // Error 17 is raised on the token when no variable follows the class clause.
                    throw new GeneralErrorException(17,
                            4, t, t.getWord(), error);
                }
                break;

            case 744:
                if ((t = tm.getToken()).getToknum() == 528
                        || t.getToknum() == 61) {
                    t = tm.getToken();
                }
                if (t.getToknum() == 10009) {
                    statusVar = localVariableNameGet();
                }
                else {
                    throw new GeneralErrorException(17,
                            4, t, t.getWord(), error);
                }
                break;
            case 608:
                loadJavaBeanRef();
                break;
            default:
                // ungetToken runs after tokenIsAttrScreen whatever it returned. On false this puts
                // the current token back for the constructor's nested-inquire check.
                loop = gcl.tokenIsAttrScreen(t, tm);
                tm.ungetToken();
            }
        }
    }
}
