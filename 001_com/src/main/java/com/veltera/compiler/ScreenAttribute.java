/*
 * Parses the attribute phrases of a screen statement or screen-section entry from a TokenManager
 * stream. Each phrase is recorded as a flag, literal token, variable name, expression or grouped
 * line/column term, and later turned into Java source text made of chained method calls. A
 * constructor fixes the kind (K_SCREEN to K_DESTROY) and the option-driven defaults;
 * loadScreenAttribute or tokenIsAttrScreen then feed tokens to allTokenIsAttrScreen, which handles
 * one attribute per switch pass, and most of its branches end with the token after their attribute
 * already read. check() validates expressions and resolves procedure labels, storing the paragraph
 * numbers that getGraphicalScreenAttributeCode and its helpers print later, so those numbers stay
 * -1 unless check has run first. The code builders share kw, tm, pc and the indexX/indexY pair
 * that printVariableName uses to subscript names, and each builder writes the keyword it is given
 * back into the kw field.
 */
package com.veltera.compiler;

import com.veltera.interfaces.compiler.IGroupAttributes;
import com.veltera.interfaces.compiler.IScreenAttributeExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds the parsed state of one attribute list. Cloneable lets getClone take a field-by-field copy
 * and then give it fresh line/column vectors, a fresh title and fresh property lists.
 */
public class ScreenAttribute implements CobolToken, ControlsType, ErrorsNumbers, IScreenAttributeExtension, Cloneable {

    /**
     * Holds up to two titles, in arrayTitle slots 0 and 1, each with a position token and a
     * top/bottom token that intprintTitlePosition turns into one number. titlenumber counts
     * setTitle calls and picks the slot the position setters write: with no title yet they write
     * slot 0, after one title slot 1, and after two or more titles they do nothing.
     */
    private class TitleAttribute {
        int titlenumber = 0;
        /**
         * Each slot holds a literal Token or a VariableName; null means no title, and
         * intprintTitle skips null slots.
         */
        Object[] arrayTitle = new Object[2];
        Token[] titlePositionTB = new Token[2];
        Token[] titlePosition = new Token[2];
        
        public TitleAttribute() {
            super();
            arrayTitle[0] = null;
            arrayTitle[1] = null;
            // Token 777 with word TOP is the "not set" default: intprintTitlePosition adds the
            // top/bottom offset only for a token other than 777.
            titlePositionTB[0] = new Token(777,"TOP",0,0,"");
            titlePositionTB[1] = new Token(777,"TOP",0,0,"");
            // Default position token 320 with word CENTERED, which intprintTitlePosition counts as
            // 2 and hasTitleAttribute matches against the word CENTERED.
            titlePosition[0] = new Token(320,"CENTERED",0,0,"");
            titlePosition[1] = new Token(320,"CENTERED",0,0,"");
        }
        /**
         * Emits the code for both titles with the outer indexX/indexY temporarily set to ix and
         * iy, so printVariableName subscripts a title variable with that pair. The old pair is
         * restored afterwards so later attribute output uses its own indexes.
         */
        public void printTitle(String gerund, StringBuffer tmp, int ix, int iy) {
            int ix0 = getIndexX();
            int iy0 = getIndexY();

            setIndexXY(ix, iy);
            
            intprintTitle(gerund,tmp, 0);
            intprintTitle(gerund,tmp, 1);

            setIndexXY(ix0, iy0);
        }
        /**
         * Appends gerund + Title( with the literal's code from the token manager or the variable's
         * printed code, then the closing parenthesis. Only a filled slot produces output.
         */
        private void intprintTitle(String gerund, StringBuffer tmp, int i) {
            if (arrayTitle[i]!=null){
                tmp.append(gerund + "Title(");
                if ((arrayTitle[i]) instanceof Token) {
                    tmp.append(tm.getCodeLiteral((Token)(arrayTitle[i])));
                } else if ((arrayTitle[i]) instanceof VariableName) {
                    tmp.append(printVariableName((VariableName)(arrayTitle[i])));
                }
                tmp.append(")");
                // The position call follows only for a non-GUI control and only outside INQUIRE
                // and MODIFY statements.
                if (!isguicontrol && kind!=K_INQUIRE && kind!=K_MODIFY) {
                    intprintTitlePosition(gerund, tmp, i);
                }
            }
        }
        /**
         * Encodes the title position as one number. The start is 3 when the top/bottom token is
         * 309 (any other non-777 token adds nothing), then 1 is added for position 559, 2 for 320,
         * 3 for 702, or 2 when the position slot is null; an unlisted position token adds 0.
         * Example: the defaults TOP and CENTERED give 0 + 2 = 2, while top/bottom 309 with
         * position 702 gives 3 + 3 = 6.
         */
        private void intprintTitlePosition(String gerund, StringBuffer tmp, int i) {
            int tmp1 = 0;
            tmp.append(gerund + "TitlePosition(");
            if (titlePositionTB[i]!=null && titlePositionTB[i].getToknum()!=777) {
                if (titlePositionTB[i].getToknum()==309) {
                    tmp1 = 3;
                }
            }
            if (titlePosition[i]!=null) {
                if (titlePosition[i].getToknum()==559) {
                    tmp1++;
                } else if (titlePosition[i].getToknum()==320) {
                    tmp1+=2;
                } else if (titlePosition[i].getToknum()==702) {
                    tmp1+=3;
                } 
            } else {
                tmp1+=2;
            }
            tmp.append(tmp1 + ")");
        }
        /**
         * Writes the slot picked by titlenumber; with titlenumber 2 or more the token is dropped.
         */
        public void setTitlePosition(Token tok) {
            if (titlenumber<=1) {
                titlePosition[titlenumber] = tok;
            }
        }
        public void setTitlePositionTB(Token tok) {
            if (titlenumber<=1) {
                titlePositionTB[titlenumber] = tok;
            }
        }
        /**
         * Stores into the first empty slot. A third title is dropped, yet titlenumber still grows,
         * which also stops any later position setter since those require titlenumber <= 1.
         */
        public void setTitle(Object obj) {
            if (arrayTitle[0]==null) {
                arrayTitle[0] = obj;
            } else if (arrayTitle[1]==null) {
                arrayTitle[1] = obj;
            }
            titlenumber++;
        }

        /**
         * Only slot 0 is tested, so a title is reported only when the first slot is filled.
         */
        public boolean  haveTitle() {
            return (arrayTitle[0]!=null);
        }

        /**
         * i must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
         */
        public boolean  isTokenTitle(int i) {
            return (arrayTitle[i]!=null && (arrayTitle[i] instanceof Token));
        }
    }
    
    /**
     * One term of a LINE, COLUMN, CLINE or CCOLUMN phrase. name ("Line" or "Column") is spliced
     * into generated method names. signAttr, when set, makes the term an offset added or
     * subtracted rather than an absolute place. getCode tests attr, vAttr and exprAttr in that
     * order, so only the first non-null value is printed.
     */
    public class GroupAttributes implements IGroupAttributes {
        String name = null;
        Token signAttr = null;
        Token attr = null;
        VariableName vAttr = null;
        Expression exprAttr = null;
        /**
         * Option tag; the value "-ci" makes getCode append CI to the offset method name.
         */
        String opt = null;
        public GroupAttributes(String name, Token signAttr, Token attr,
                               VariableName vAttr, Expression exprAttr) {
            super();
            this.name = name;
            this.signAttr = signAttr;
            this.attr = attr;
            this.vAttr = vAttr;
            this.exprAttr = exprAttr;
            this.opt = null;
        }

        /**
         * Creates an empty term that msLocate later fills with a variable or an expression.
         */
        public GroupAttributes(String name) {
            super();
            this.name = name;
            this.signAttr = null;
            this.attr = null;
            this.vAttr = null;
            this.exprAttr = null;
            this.opt = null;
        }

        public Token getSignAttr() {
            return signAttr;
        }

        public void setSignAttr(Token signAttr) {
            this.signAttr = signAttr;
        }

        public Token getAttr() {
            return attr;
        }

        public void setAttr(Token attr) {
            this.attr = attr;
        }

        public VariableName getVAttr() {
            return vAttr;
        }
        public void setVAttr(VariableName vAttr) {
            this.vAttr = vAttr;
        }
        public Expression getExprAttr() {
            return exprAttr;
        }
        public void setExprAttr(Expression exprAttr) {
            this.exprAttr = exprAttr;
        }
        /**
         * Default form: an absolute term prints as meth+At<name>(...), and long expressions are
         * not wrapped in ECV.
         */
        public String getCode(String meth) {
            return getCode(meth, false);
        }

        public String getCode(String meth, boolean creating) {
        	return getCode(meth, creating, false);
        }
        
        /**
         * Builds one call. With a sign the method is .add<name> for sign token 43 or 639 (639 is
         * the PLUS token built in the LINE/COLUMN branches) and .sub<name> for any other sign,
         * with CI appended for the -ci option. Without a sign it is meth + At<name>. Example: name
         * Column, sign PLUS, attr token "1" and opt -ci give .addColumnCI( followed by the
         * literal's float text and a closing parenthesis.
         */
        public String getCode(String meth, boolean creating, boolean useEcv) {
            StringBuffer tmp = new StringBuffer();
            String tmps = null;
            
            if (signAttr!=null) {
                String tmp1 = ".sub"+name;
                if (signAttr.getToknum()==43 || signAttr.getToknum()==639) {
                    tmp1 = ".add"+name;
                }
                if (opt!=null && opt.equals("-ci")) {
                    tmp1 = tmp1 + "CI";
                }
                tmps = tmp1+"(";
            } else if (!creating) {
                tmps = meth + "At"+name+"(";
            } 

            // No method name is chosen when creating is true and the term is unsigned, so absolute
            // terms print nothing in that mode. Likewise, when none of the three values is set,
            // nothing is appended even though a name was chosen.
            if (tmps!=null) {
                if (attr != null) { 
                    tmp.append(tmps+attr.getCodeFltLiteral(tm.getDecimalPointIsComma())+")");
                } else if (vAttr != null) {
                    tmp.append(tmps+printVariableName(vAttr)+")");
                } else if (exprAttr != null) {
                	Expression.ExprItem[] exp = exprAttr.getExpressionItems();
                	// When useEcv is on, an expression with more than two items is wrapped in an
                	// ECV built from a callback that returns NumericVar.literal(expression,
                	// decimal-point flag). The value is therefore computed each time the callback
                	// runs rather than once at this point. Shorter expressions, and any expression
                	// when useEcv is off, print the expression's floatValue().
                	if (useEcv && exp != null && exp.length > 2) {
                		tmp.append(tmps+"new ECV(");
                		// sqljOpt selects an anonymous Evaluator class instead of a lambda; the
                		// extra closing brace added further down closes that class body.
                		if (sqljOpt) {
                			tmp.append("new com.veltera.gui.server.Evaluator() { public com.veltera.rts.ICobolVar eval() {");
                		} else {
                			tmp.append("() -> {");
                		}
                		tmp.append(" return NumericVar.literal(");
                		tmp.append(exprAttr.getCode()+","+tm.getDecimalPointIsComma()+")");
                		tmp.append("; }");
    					if (sqljOpt) {
    						tmp.append("}");
                		}
                		tmp.append("))");   	
                	} else {
                		tmp.append(tmps+exprAttr.getCode()+".floatValue())");
                	}
                }
            }
            return tmp.toString();
        }
        public void setOpt(String opt) {
            this.opt = opt;
        }

        public String getName() {
            return name;
        }
    }
    
    /**
     * Copies this object with Object.clone, which is shallow, so every field not reset below is
     * shared with the source: flags, parsed variables, expressions and the propGivings map. The
     * copy gets the given Pcc, TokenManager and Errors, no keyword, the default IS/IN token 547,
     * empty position vectors, cleared erase flags and a fresh title.
     */
    public ScreenAttribute getClone(Pcc pcc, TokenManager tm, Errors error) {
        ScreenAttribute obj = null;
        try {
			obj = (ScreenAttribute) clone();
		} catch (CloneNotSupportedException e) {

		}
        obj.pc = pcc;
        obj.kw = null;
        obj.error = error;
        obj.toknumValueIS_IN = 547;
        obj.vectLINE = new Vector();
        obj.vectCLINE = new Vector();
        obj.vectCOLUMN = new Vector();
        obj.vectCCOLUMN = new Vector();
        obj.tm = tm;
        obj.attrERASE_SCREEN = false;
        obj.attrERASE_EOL    = false;
        obj.attrERASE_EOS    = false;
        obj.title = new TitleAttribute();
        // -wd2 is re-read from the new Pcc, while sqljOpt, being final, keeps the value of the
        // source object.
        obj.guiWd2UnsupportedLog = pcc.getOption("-wd2") != null;
        obj.globalProps = new ArrayList();
        // controlStyles and globalProps are copied into new lists, so adding to the clone's lists
        // leaves the source's lists unchanged; the elements themselves are the same objects.
        obj.controlStyles = new ArrayList(controlStyles);
        if (!globalProps.isEmpty()) {
        	// globalProps holds name/value pairs, so the index advances twice per pass, once for
        	// the name and once for the value.
        	for (int i = 0; i < globalProps.size();) {
        		String prop = (String) globalProps.get(i++);
        		Object objGlob = globalProps.get(i++);
        		obj.globalProps.add(prop);
        		obj.globalProps.add(objGlob);
        	}
        }
        return obj;
    }

    /**
     * Every other constructor ends here. Default flags come from options read through tm's option
     * list. For DISPLAY, -vh sets one. For ACCEPT, -vu, -va and -vh preset UPDATE, AUTO and
     * HIGHLIGHT, and any of them sets one. Later parsing can still change these, for example token
     * 757 clears AUTO. -wd2 and -sqlj are read from pc instead.
     */
    public ScreenAttribute(Token kw, Block par,
                           VariableDeclarationScreen parVds, Pcc pc,
                           TokenManager     tm, Errors pw, int toknumValueIS_IN, short kind)
            throws GeneralErrorException, EndOfProgramException {
        this.kw = kw;
        this.par = par;
        this.parVds = parVds;
        this.pc = pc;
        this.error = pw;
        this.toknumValueIS_IN = toknumValueIS_IN;
        vectLINE = new Vector();
        vectCLINE = new Vector();
        vectCOLUMN = new Vector();
        vectCCOLUMN = new Vector();
        this.tm = tm;
        this.kind = kind;
        
        if (kind == K_DISPLAY) {
            one = (this.tm.getOptionList().getOption("-vh")!=null);
        } else if (kind == K_ACCEPT) {
            attrUPDATE      = (this.tm.getOptionList().getOption("-vu")!=null);
            attrAUTO        = (this.tm.getOptionList().getOption("-va")!=null);
            attrHIGHLIGHT   = (this.tm.getOptionList().getOption("-vh")!=null);

            // one true means the statement needs the screen. allTokenIsAttrScreen and msLocate
            // also set it, and getHeaderType reads it to choose a label header.
            one = (attrUPDATE || attrAUTO || attrHIGHLIGHT);
        }

        title = new TitleAttribute();
        guiWd2UnsupportedLog = this.pc.getOption("-wd2") != null;
        sqljOpt = (this.pc.getOption("-sqlj")!=null);
    } // ScreenAttribute

    public ScreenAttribute(Token kw, Block par,
                           VariableDeclarationScreen parVds, Pcc pc,
                           TokenManager     tm, Errors pw, short kind)
            throws GeneralErrorException, EndOfProgramException {
        // Uses 547 as the token number accepted as the optional IS/IN filler before attribute
        // values.
        this (kw, par, parVds, pc, tm, pw, 547, kind);
    } // ScreenAttribute

    public ScreenAttribute(Pcc pc, VariableDeclarationScreen pv, TokenManager tm,
                           Errors er, short kind)
            throws GeneralErrorException, EndOfProgramException {
        // Used by callers without a statement keyword or enclosing block. A null kw changes
        // several parse rules, since the -ci offsets and the unit suffix checks compare kw against
        // 409.
        this(null, null, pv, pc, tm, er, kind);
    } // ScreenAttribute

    public ScreenAttribute(Pcc pc,
                           VariableDeclarationScreen pv, TokenManager tm, Errors er,
                           int toknumValueIS_IN, boolean occurslevel1,
                           boolean occurslevel2,  short kind)
            throws GeneralErrorException, EndOfProgramException {
        // occurslevel1 and occurslevel2 each add one required dimension in checkDimension.
        this(pc, pv, tm, er, kind);
        this.toknumValueIS_IN = toknumValueIS_IN;
        this.occurslevel1 = occurslevel1;
        this.occurslevel2 = occurslevel2;
        title = new TitleAttribute();
    } // ScreenAttribute

    public VariableName getObjectRef() {
        return vObject;
    }

    public int getIndexX() {
        return indexX;
    }

    public int getIndexY() {
        return indexY;
    }

    /**
     * The pair drives printVariableName: a value above 0 appends subscripts to a dimensioned name,
     * while -1, the default, appends none.
     */
    public void setIndexXY(int indexX, int indexY) {
        this.indexX = indexX;
        this.indexY = indexY;
    }
    
    /**
     * Reads tokens until one is not an attribute or the stream ends. tokenIsAttrScreen returns
     * with the token after the attribute already read, and ungetToken puts it back. Each pass
     * therefore starts with a fresh getToken, and the first non-attribute token is left unread for
     * the caller. dis and loc are passed through unchanged.
     */
    public void loadScreenAttribute(TokenManager t, Token kw, int dis, boolean loc) throws GeneralErrorException,EndOfProgramException {
        boolean gotok = true;
        Token spareTok;
        tm = t;
        while (gotok) {
            spareTok = tm.getToken();
            if (spareTok!=null) {
                gotok = tokenIsAttrScreen(spareTok, tm, kw, dis,loc);
                tm.ungetToken();
            } else {
                gotok = false;
            }
        }
    }

    /** 
     * return the flag one
     * 
     * @return the flag one.
     */
    public boolean getOne() {
    	return one;
    }
    
    /**
     * Produces the Java text for a variable reference as used inside attribute code, and
     * optionally registers it as a screen parameter.
     */
    public String printVariableName(VariableName var) {
        // Registration is switched off while the text is built, so only this outermost text is
        // registered below, and only if the flag was on at entry. The saved value is restored
        // before the registration step reads it.
        boolean oldRegisterScreenAttrs = pc.registerScreenAttrs;
        pc.registerScreenAttrs = false;
        StringBuffer sb = new StringBuffer();
        if (var!=null) {
	        // An inline invocation is printed without its end-of-line so that it can sit inside an
	        // argument list.
	        if (var.getVarDecl() instanceof InlineInvoke) {
	            ((InlineInvoke)var.getVarDecl()).getInvoke().setPrintEOL(false);
	        }
	        sb.append(var.getCode());
	        // Subscripts come from indexX/indexY only for a dimensioned declaration whose
	        // reference carries no explicit indexes. Example: indexX 3, indexY 2 and dimension 2
	        // append .at (new int[] {3, 2}); with dimension 1 only {3} is written, and indexY is
	        // dropped.
	        if (indexX>0) {
	            int dd = var.getVarDecl().getDimension();
	            if (dd>0) {
	            	if (var.getIndexes() == null) {
	            	    sb.append(".at (new int[] {"+indexX);
		                if (indexY>0 && dd>=2) sb.append(", "+indexY);
		                sb.append("})");
	            	} 
	            }
	        }
	        // For screen-section entries the value is wrapped in an ECV callback when it has to be
	        // evaluated at runtime. That covers a linkage item that is subscripted, dimensioned or
	        // has a sub value, a variable index, a function or method, and a dimensioned item in
	        // dynamic storage. Any other reference is just cast to CobValue.
	        if (kind == ScreenAttribute.K_SCREEN) {
	        	int dimension = var.getDimension();
	            if ((((indexX > 0 || dimension > 0 || var.hasSubValue()) 
	            						&& var.isDeclaredInLinkage()) || var.hasVariableIndex() ||
	            		var.isFunction() || var.isMethod()) ||
	            		(dimension > 0 && var.getVarDecl().isInDynamic())) {
		        	if (sqljOpt) {
	                    sb.insert(0, "new ECV(new com.veltera.gui.server.Evaluator() { public com.veltera.rts.ICobolVar eval() { return ");
	        		} else {
	        			sb.insert(0, "new ECV(() -> { return ");
	        		}
	            	sb.append("; }");
	        		if (sqljOpt) {
	        			sb.append("}");
	            	}
	            	sb.append(")");
	        	} else 	sb.insert(0, "(CobValue)"); 
	        }
        }
        pc.registerScreenAttrs = oldRegisterScreenAttrs;
        VariableDeclaration varDecl;
        // With registration on, a non-screen variable is replaced by params.getValue(name). The
        // same text reuses the name already stored in pc.screenVars. A new text gets a name from
        // pc.newScreenName with the prefix CV, or, for a plain VariableDeclaration (not a
        // subclass), with its unique declaration name.
        if (oldRegisterScreenAttrs && !((varDecl = var.getVarDecl()) instanceof VariableDeclarationScreen)) {
        	String key = sb.toString();
        	String varDeclName = pc.screenVars.get(key);
        	if (varDeclName == null) {
        		String prefix = "CV";
        		if (varDecl != null && varDecl.getClass() == VariableDeclaration.class) {
        			prefix = varDecl.getDeclUnivoqueName();
        		}
        		varDeclName = pc.newScreenName(prefix);
				pc.screenVars.put(key, varDeclName);        		
        	}
        	sb = new StringBuffer("params.getValue(\"" + varDeclName + "\")");
        }
        return (sb.toString());
    }

    /**
     * Validates the subscript count of a variable used as an attribute value. An unknown
     * declaration raises UndefinedException at once. Screen declarations, control handles of type
     * 10, 12, 21 or 25, and RECORD-POSITION are not checked further.
     */
    public void checkDimension(VariableName vn)
    throws GeneralErrorException, EndOfProgramException {
        VariableDeclaration vd = vn.getVarDecl();
        if (vd == null)
            throw new UndefinedException(vn.getNameToken(), error, vn.getNameToken().getWord());
        if (vd instanceof VariableDeclarationScreen) return;
        
        if (vd.isControlHandle()) {
            int ctrlHdl = vd.getControlHandle();
            if (ctrlHdl==10 || ctrlHdl==12 ||
                ctrlHdl==21 || ctrlHdl==25 
                ) return;
        }
        if (vd.getName().equals("RECORD-POSITION")) return;
        
        // dd counts the enclosing OCCURS levels given to the constructor, 0 to 2. With 0, the
        // reference's own subscript count must fit the declaration. Otherwise the error-41 test
        // applies only when the declaration has at least dd dimensions, rejects dd subscripts, and
        // the reference either has no indexes or a count different from the declaration's
        // dimension.
        int dd = 0;
        try {
            if (occurslevel1) dd++;
            if (occurslevel2) dd++;
            if (dd==0) {
                if (!vd.checkDimension(vn.getDimension())) {
                    throw new GeneralErrorException(41, 4,
                            vn.getNameToken(), vn.getNameToken().getWord(),error);
                }
            } else if (vd.getDimension()>=dd &&
                    !vd.checkDimension(dd) && (vn.getIndexes()==null || vd.getDimension()!=vn.getDimension())) {
                throw new GeneralErrorException(41, 4,
                        vn.getNameToken(), vn.getNameToken().getWord(),error);
            }
        } catch (GeneralErrorException e) {
        }
    }
    
    private VariableName localVariableNameGet() throws GeneralErrorException,EndOfProgramException {
    	
     return localVariableNameGet(false, true);
    }
    
    /**
     * Reads a variable name starting at the current token, which is pushed back first so that
     * VariableName.get sees the whole name.
     */
    private VariableName localVariableNameGet(boolean canBeTable, boolean checkNonNumeric) throws GeneralErrorException,EndOfProgramException {
        tm.ungetToken();
        // Names are looked up outside the screen declaration unless this is a screen-section entry
        // with a parent declaration. Only in that case are the found declarations recorded in
        // parVds.attrVariables.
        boolean outsideScreenDecl = parVds==null || kind != K_SCREEN; 
        VariableName gv;
        // Control type 23 allows dynamic groups when parsing SCREEN, INQUIRE or MODIFY attributes.
        GetVarOpts opts = gct==23 && (kind == K_SCREEN || kind == K_INQUIRE || kind == K_MODIFY) ?
        		GetVarOpts.DYN_GRP_ALLOW : GetVarOpts.NO_OPTS;
        gv = VariableName.get(tm, error, null, pc, false,true,checkNonNumeric,outsideScreenDecl, opts);
        // canBeTable skips checkDimension. The FROM, TO and USING table forms rely on this and run
        // their own one-dimension test afterwards.
        if (gv!=null && !canBeTable) checkDimension(gv);
        
        if (!outsideScreenDecl && gv!=null && gv.varDecl!=null) {
            parVds.attrVariables.addItem(gv.varDecl);
        }
        return gv;
    }

    /**
     * Each parse step advances with this call: it passes the token just handled and gets back the
     * next one to test.
     */
    private Token remgetToken(Token remToken) throws GeneralErrorException,EndOfProgramException 
                             {
        return tm.remgetToken(remToken);
    }
    
    public boolean tokenIsAttrScreen(Token t, TokenManager tm, Token kw, int dis)
        throws GeneralErrorException,EndOfProgramException {
        return tokenIsAttrScreen(t, tm, kw, dis, false);
    }
    
    /**
     * Parses with multiAttr on; loadScreenAttribute goes through this entry.
     */
    public boolean tokenIsAttrScreen(Token t, TokenManager tm, Token kw, int dis, boolean loc)
    throws GeneralErrorException,EndOfProgramException {
       return allTokenIsAttrScreen(t, tm, kw, dis, true, loc);
    }

    /**
     * Parses a line value and a column value followed by token 41, the same token loadIndexes
     * stops at, and adds them as unsigned Line and Column terms without clearing the vectors.
     * getVarOrExpr is called with report false, so a missing value comes back as null and the
     * error is raised at the next token. Success marks the statement and the program as using the
     * screen.
     */
    public void msLocate() throws GeneralErrorException,EndOfProgramException {
        GroupAttributes ga = new GroupAttributes("Line");
        Token t = tm.getToken();
        Object obj = getVarOrExpr(t, -1, false);
        if (obj != null) {
            if (obj instanceof Expression) {
                Expression e = (Expression)obj;
                ga.setExprAttr(e);
            } else {
                VariableName vn = (VariableName) obj;
                ga.setVAttr(vn);
            }
            vectLINE.add(ga);
            ga = new GroupAttributes("Column");
            t = tm.getToken();
            obj = getVarOrExpr(t, -1, false);
            if (obj != null) {
                if (obj instanceof Expression) {
                    Expression e = (Expression)obj;
                    ga.setExprAttr(e);
                } else {
                    VariableName vn = (VariableName) obj;
                    ga.setVAttr(vn);
                }
                vectCOLUMN.add(ga);
                
                t = tm.getToken();
                // The closing token must follow the column value; anything else raises
                // UnexpectedTokenException.
                if (t.getToknum()!=41) {
                    throw new UnexpectedTokenException(t, error);
                }
                
    
                one = true;
                pc.useScreen     = true;
            } else {
                t = tm.getToken();
                throw new UnexpectedTokenException(t, error);
            }
        } else {
            t = tm.getToken();
            throw new UnexpectedTokenException(t, error);
        }
    }
    
    /**
     * Variant without the extra -ci offsets.
     */
    public boolean allTokenIsAttrScreen(Token t, TokenManager tm, Token kw, int dis, boolean multiAttr)
        throws GeneralErrorException,EndOfProgramException {
        return allTokenIsAttrScreen(t, tm, kw, dis, multiAttr, false);
    }
    
    /**
     * Tries to parse attributes starting at t and returns false when t begins none. With multiAttr
     * the loop continues after tokens that set more (598, 625/815 and the erase-line rewind);
     * otherwise a single pass is made. dis is passed to getVarOrExpr as the control type, and 100
     * means only the compatible subset is allowed. allowCi enables the extra -ci offsets.
     */
    public boolean allTokenIsAttrScreen(Token t, TokenManager tm, Token kw, int dis, boolean multiAttr, boolean allowCi)
        throws GeneralErrorException,EndOfProgramException {

        boolean isAttr = true;
        boolean procOk = false; 
        boolean with   = false;
        boolean more   = true;
        Object obj = null;

        // needScreen 1 means the parsed attribute uses the screen. Several branches set it to 0,
        // and the end of the method sets pc.useScreen and one only when it is still 1.
        int needScreen = 1;
        boolean notAttr = false;
        // With dis 100, many branches throw error 15 instead of parsing their attribute.
        boolean onlycomp = dis==100;
        // lastToken is the first token of the latest attribute; the MODIFY/INQUIRE check at the
        // end tests it. The property branches set it to null to skip that check.
        Token lastToken = null;

        this.tm = tm;

        while (more) {
            more = false;
            lastToken = t;

            switch (t.getToknum()) {
                // Token 260 sets attrNOADVANCING only after 598; in DISPLAY it also means no
                // screen is needed.
                case 260:
                    if (with) {
                        attrNOADVANCING = true;
                    }
                    t = remgetToken(t);
                    if (kind == K_DISPLAY) {
                        needScreen = 0;
                    }
                    break;
                // Tokens 261, 299 and 474 are refused in compatible-only parsing and under keyword
                // 591; otherwise they fall into the 470 branch.
                case 261:
                case 299:
                case 474:
                    if (onlycomp || kw!=null && kw.getToknum()==591) {
                        throw new GeneralErrorException(15, 4, t, t.getWord(),error);
                    }
                case 470:
                    // AFTER/BEFORE/EVENT/EXCEPTION procedure, optionally with a THRU paragraph
                    if (t.getToknum()!=470 && kw!=null) {
                        // With a statement keyword present, only 470 is parsed here, and the other
                        // three tokens are not attributes. After 598, the token read past it is
                        // pushed back.
                        isAttr = false;
                        more = false;
                        if (with) tm.ungetToken();
                    } else {
                        // The form is: the procedure token, optional 653, optional IS/IN filler,
                        // then either zero, which sets the matching *ProcedureNull flag, or a
                        // paragraph name. The name may be followed by 770 or 769 and a second name
                        // that ends the range. Anything else leaves procOk false and raises error
                        // 15. Example: 470 followed by zero sets eventProcedureNull and stores no
                        // labels.
                        Token procTok = t;
                        t = remgetToken(t);
                        if (t.getToknum()==653) {
                            t = remgetToken(t);
                        }
                        if (t.getToknum()==toknumValueIS_IN) {
                            t = remgetToken(t);
                        }
                        if (Token.isZero(t)) {
                            procOk = true;
                            t = remgetToken(t);
                            if (procTok.getToknum()==261) {
                                afterProcedureNull = true;
                            } else if (procTok.getToknum()==299) {
                                beforeProcedureNull = true;
                            } else if (procTok.getToknum()==470) {
                                eventProcedureNull = true;
                            } else if (procTok.getToknum()==474) {
                                exceptionProcedureNull = true;
                            }
                        } else if (t.getToknum()==10009) {
                            procOk = true;
                            tm.ungetToken();
                            LabelName label = LabelName.get(null, tm, error, pc);
                            if (label != null) {
                                label.removeTokens();
                            }
                            // Each procedure token fills its own pair of label fields. The end
                            // label is reset to null so that a range parsed earlier does not
                            // remain.
                            switch (procTok.getToknum()) {
                            case 261:
                                attrAFTER_p1 = label;
                                attrAFTER_p2 = null;
                                break;
                            case 299:
                                attrBEFORE_p1 = label;
                                attrBEFORE_p2 = null;
                                break;
                            case 470:
                                attrEVENT_p1 = label;
                                attrEVENT_p2 = null;
                                break;
                            case 474:
                                attrEXCEPTION_p1 = label;
                                attrEXCEPTION_p2 = null;
                                break;
                            default:
                                break;
                            }
                            t = tm.getToken();
                            if (t.getToknum()==770 || t.getToknum()==769) {
                                // procOk turns false again until the end-label name is found, so
                                // 770 or 769 without a name raises error 15.
                                procOk = false;
                                t = remgetToken(t);
                                if (t.getToknum()==10009) {
                                    procOk = true;
                                    tm.ungetToken();
                                    LabelName thruLabel = LabelName.get(null, tm, error, pc);
                                    thruLabel.removeTokens();
                                    switch (procTok.getToknum()) {
                                    case 261:
                                        attrAFTER_p2 = thruLabel;
                                        break;
                                    case 299:
                                        attrBEFORE_p2 = thruLabel;
                                        break;
                                    case 470:
                                        attrEVENT_p2 = thruLabel;
                                        break;
                                    case 474:
                                        attrEXCEPTION_p2 = thruLabel;
                                        break;
                                    default:
                                        break;
                                    }
                                    t = tm.getToken();
                                }
                            }
                        }
                        if (!procOk) {
                            throw new GeneralErrorException(15, 4, t, t.getWord(),error);
                        }
                    }
                    break;
                // Token 264 is only a lead-in and is consumed first; when it is not followed by
                // 849, nothing is recorded.
                case 264:
                case 849:
                    if (t.getToknum()==264) {
                        t = remgetToken(t);
                    }
                    // Token 849 marks the statement as not needing the screen. After an optional
                    // 500 it takes a thread form: LAST, ANY, or a variable, each optionally with
                    // 765.
                    if (t.getToknum()==849) {
                        needScreen = 0;
                        t = remgetToken(t);
                        // After 500, LAST or ANY must be followed by 765. Otherwise 765 is
                        // optional before a thread variable, which is stored in vThread and ends
                        // the branch. A missing name, or a missing 765 after LAST/ANY, raises
                        // UnexpectedTokenException.
                        if (t.getToknum()==500) {
                            Token threadTok = remgetToken(t);
                            if (threadTok.getToknum()==556) {
                                threadTok = remgetToken(threadTok);
                                attrLAST = true;
                            } else if (threadTok.getToknum()==275) {
                                threadTok = remgetToken(threadTok);
                                attrANY = true;
                            }
                            if (!attrLAST && !attrANY) {
                                if (threadTok.getToknum()==765) {
                                    threadTok = remgetToken(threadTok);
                                }
                                if (threadTok.getToknum()==10009) {
                                    vThread = localVariableNameGet();
                                    t = remgetToken(threadTok);
                                    break;
                                }
                                throw new UnexpectedTokenException(threadTok, error);
                            }
                            if (threadTok.getToknum()!=765) {
                                throw new UnexpectedTokenException(threadTok, error);
                            }
                            t = remgetToken(threadTok);
                        }
                    }
                    break;
                // The AT value is a variable (vAt) or an integer literal (attrAT), optionally
                // followed by 637 or 638, which set atInPixel.
                case 284:
                {
                    t = remgetToken(t);
                    if (t.getToknum()==10009) {
                        vAt = localVariableNameGet();
                        t = remgetToken(t);
                    } else if (Token.isIntLit(t)) {
                        attrAT = t;
                        t = remgetToken(t);
                    }
                    if (t.getToknum()==637 || t.getToknum()==638) {
                        t = remgetToken(t);
                        atInPixel = true;
                    }
                    // A 318/319 after the value sets atInCell, unless the token after it is 730,
                    // 514 or 813. In that case the stream is rewound to the marker, atInCell stays
                    // unset and the loop ends.
                    if (t.getToknum()!=318 && t.getToknum()!=319) {
                        break;
                    }
                    TokenManager.Marker marker = tm.getMarker();
                    tm.setMarker(marker);
                    t = tm.getToken();
                    if (t.getToknum()!=730 && t.getToknum()!=514 && t.getToknum()!=813) {
                        if (t.getToknum()!=318 && t.getToknum()!=319) {
                            t = remgetToken(t);
                            atInCell = true;
                            break;
                        }
                        tm.removeToMarker(marker);
                        atInCell = true;
                        break;
                    }
                    tm.rewindToMarker(marker);
                    more = false;
                    break;
                }
                // Tokens 286, 289 and 291 set AUTO; token 757 clears it again.
                case 286:
                case 289:
                case 291:
                    if (onlycomp) {
                        throw new GeneralErrorException(15, 4,
                                                            t, t.getWord(), error);
                    }
                    attrAUTO = true;
                    t = remgetToken(t);
                    break;
                // Both background holders are cleared first, so the last BACKGROUND phrase wins.
                case 292:
                case 293:
                	exprBackgroundColor = null;
                	vBackground = null;
                    t = remgetToken(t);
                    // RGB: the value, a literal or an item, is the colour as red, green, blue
                    if (t.getWord().equalsIgnoreCase("RGB")) {
                    	attrBACK_RGB = true;
                    	t = remgetToken(t);
                    }
                    // The filler before the value may be the IS/IN token or token 61.
                    if (t.getToknum()==toknumValueIS_IN || t.getToknum()==61 ) {
                        t = remgetToken(t);
                    }
                    
                    if (kind == K_INQUIRE) {  // only variable names for INQUIRE
                    	vBackground = getVar(t);
                    } else {
                    	obj = getVarOrExpr(t);
                    	if (obj instanceof Expression) {
                    		exprBackgroundColor = (Expression) obj;
                    	} else {
                    		vBackground = (VariableName) obj;
                    	}
                    }
                    // getVarOrExpr leaves the token after the value unread, so this reads it as
                    // the next candidate.
                    t = tm.getToken();
                    break;
                case 294:
                    attrBACKHIGHT = true;
                    t = remgetToken(t);
                    break;
                case 295:
                    attrBACKLOW = true;
                    t = remgetToken(t);
                    break;
                case 296:
                    attrBACKSTD = true;
                    t = remgetToken(t);
                    break;
                // BEEP and BELL are ignored after 598 but still consumed; either one prints as
                // Beep(true).
                case 298:
                    if (!with) {
                        attrBEEP = true;
                    }
                    t = remgetToken(t);
                    break;
                case 300:
                    if (!with) {
                        attrBELL = true;
                    }
                    t = remgetToken(t);
                    break;
                // Erase forms. The branch first checks whether this really is an attribute. When
                // the next token is 812 and there is no statement keyword, or when it is a
                // figurative zero, the token is pushed back and the call reports no attribute.
                case 304:
                case 466:
                {
                    Token eraseTok = t;
                    t = tm.getToken();
                    if (t.getToknum()==812 && kw==null) {
                        tm.ungetToken();
                        more = false;
                        isAttr = false;
                        break;
                    }
                    tm.ungetToken();
                    t = tm.getToken();
                    if (t.isFigurativeZero()) {
                        tm.ungetToken();
                        more = false;
                        isAttr = false;
                        break;
                    }
                    tm.ungetToken();
                    // The erase token is consumed here. 461 gives EOL, 463 EOS and 707 the whole
                    // screen. Any other token also gives the whole screen but is left unconsumed
                    // as the next candidate. 775 or 424 lead to the longer form below.
                    t = remgetToken(eraseTok);
                    if (t.getToknum()!=775 && t.getToknum()!=424) {
                        if (t.getToknum()==461) {
                            attrERASE_EOL = true;
                            t = remgetToken(t);
                            break;
                        }
                        // 567 here, outside compatible-only parsing. Under the RM compatibility
                        // flag, a following numeric token (10002 or 10017) means erase the screen
                        // and position at that line: the stream is rewound and t is set back to
                        // the 567 token, which the next loop pass, when multiAttr is on, parses in
                        // the LINE branch. Any other following token means erase to end of line.
                        if (t.getToknum()==567 && !onlycomp) {
                            if (tm.isRmCompFlag()) {
                                Token lineTok = t;
                                TokenManager.Marker marker = tm.getMarker();
                                tm.setMarker(marker);
                                if ((t = tm.getToken()) != null) {
                                    if (t.getToknum()!=10002 && t.getToknum()!=10017) {
                                        attrERASE_EOL = true;
                                        tm.removeToMarker(marker);
                                    } else {
                                        if (tm.isRmCompFlag()) {
                                            attrERASE_SCREEN = true;
                                        }
                                        more = true;
                                        tm.rewindToMarker(marker);
                                        t = lineTok;
                                    }
                                }
                                break;
                            }
                            // Without the RM flag, 567 here means erase to end of line. The token
                            // after it is read and pushed back together with 567, which is then
                            // re-read and consumed.
                            if ((t = tm.getToken()) != null) {
                                tm.ungetToken();
                                tm.ungetToken();
                                Token lineTok = tm.getToken();
                                attrERASE_EOL = true;
                                t = remgetToken(lineTok);
                            }
                            break;
                        }
                        if (t.getToknum()==463) {
                            attrERASE_EOS = true;
                            t = remgetToken(t);
                            break;
                        }
                        if (t.getToknum()==707) {
                            attrERASE_SCREEN = true;
                            t = remgetToken(t);
                            needScreen = 1;
                            break;
                        }
                        attrERASE_SCREEN = true;
                        break;
                    }
                    // Long form: optional 775, then 424, optional 611, then 567 for EOL or 707 for
                    // EOS. Anything else raises error 15 at the token found.
                    if (t.getToknum()==775) {
                        t = remgetToken(t);
                    }
                    if (t.getToknum()==424) {
                        Token endTok = remgetToken(t);
                        if (endTok.getToknum()==611) {
                            endTok = remgetToken(endTok);
                        }
                        if (endTok.getToknum()==567) {
                            t = remgetToken(endTok);
                            attrERASE_EOL = true;
                            break;
                        }
                        if (endTok.getToknum()==707) {
                            t = remgetToken(endTok);
                            attrERASE_EOS = true;
                            break;
                        }
                        throw new GeneralErrorException(15, 4, endTok, endTok.getWord(),error);
                    }
                    throw new GeneralErrorException(15, 4, t, t.getWord(),error);
                }
                case 305:
                case 306:
                    attrBLINK = true;
                    t = remgetToken(t);
                    break;
                case 308:
                case 516:
                case 517:
                    attrHIGHLIGHT = true;
                    t = remgetToken(t);
                    break;
                // Column terms: 317 fills the CCOLUMN vector and the ccolumn unit flags, and 334,
                // 338, 642 and 643 fill COLUMN and the column flags.
                case 317:
                case 334:
                case 338:
                case 642:
                case 643:
                {
                    Token t1 = t; // original token (COLUMN, CCOLUMN)
                    // CCOLUMN is written as COLUMN (getLINEPOSAttributeCode)
                    GroupAttributes ga = new GroupAttributes("Column");
                    GroupAttributes ga1 = null;
                    t = remgetToken(t);
                    // Optional 604 and IS/IN filler, then an optional sign 639, 43 or 45 that
                    // makes the term an offset. Under -wd2 a signed term also logs warning 179.
                    if (t.getToknum()==604) t = remgetToken(t);
                    if (t.getToknum()==toknumValueIS_IN) t = remgetToken(t);
                    if (t.getToknum()==639 || t.getToknum()==43 || t.getToknum()==45) {
                        ga.setSignAttr(t);
                        if (guiWd2UnsupportedLog) {
                        	error.print(179, 2, t1, t.getWord()+t1.getWord().toUpperCase()+" attribute");
                        }
                        t = remgetToken(t);
                    }
                    
                    // The value is read with report false and dis as the control type. A void
                    // expression, or a word that is a style or property of control type dis,
                    // therefore gives null. A literal token 10001 is not read as a value here.
                    if (t!=null && t.getToknum()!=10001) {
                    	obj = getVarOrExpr(t, dis, false);
                    }
                    if (obj != null) {
                        if (obj instanceof Expression) {
                            Expression e = (Expression)obj;
                            ga.setExprAttr(e);
                        } else {
                            VariableName vn = (VariableName)obj;
                            ga.setVAttr(vn);
                        }
                        // With allowCi, keyword 409 or 256 and the -ci option, a second term, +1
                        // tagged -ci, is queued after the value; getCode prints it as
                        // .addColumnCI. Example: COLUMN 10 under these conditions leaves the terms
                        // [10, +1 CI].
                        if ( allowCi && kw!=null &&
                        	 (kw.getToknum()==409 || kw.getToknum()==256) && pc.getOption("-ci")!=null) {
                            ga1 = new GroupAttributes("Column");
                            ga1.setOpt("-ci");
                            Token tan = new Token(10002,"1",0,0,"");
                            ga1.setAttr(tan);
                            tan = new Token(639,"PLUS",0,0,"");
                            ga1.setSignAttr(tan);
                        }
                    } else {
                        // With no value the term becomes the offset +1 (PLUS and the digit 1), and
                        // the token is pushed back to be parsed as the next attribute.
                        Token tan = new Token(10002,"1",0,0,"");
                        ga.setAttr(tan);
                        tan = new Token(639,"PLUS",0,0,"");
                        ga.setSignAttr(tan);
                        tm.ungetToken();
                    }
                    t = tm.getToken();
                    // Unit suffixes are skipped under keyword 409. Otherwise 637/638 set the pixel
                    // flag and 318/319 the cell flag of the column kind chosen by t1.
                    if (kw==null || kw.getToknum()!=409) {
                        if (t.getToknum()==637 || t.getToknum()==638) {
                            t = remgetToken(t);
                            if (t1.getToknum()==317) {
                                ccolumnInPixel = true;
                            } else {
                                columnInPixel = true;
                            }
                        }
                        if (t.getToknum()==318 || t.getToknum()==319) {
                            t = remgetToken(t);
                            if (t1.getToknum()==317) {
                                ccolumnInCell = true;
                            } else {
                                columnInCell = true;
                            }
                        }
                    }

                    // An absolute term clears its vector before it is added, while offsets
                    // accumulate. COLUMN 5 then COLUMN + 2 leaves [5, +2], but COLUMN + 2 then
                    // COLUMN 5 leaves [5].
                    if (ga.getSignAttr()==null) {
                        if (t1.getToknum()==317) {
                            vectCCOLUMN.removeAllElements();
                        } else {
                            vectCOLUMN.removeAllElements();
                        }
                    }
                    
                    if (t1.getToknum()==317) {
                        vectCCOLUMN.add(ga);
                        if (ga1!=null) {
                            vectCCOLUMN.add(ga1);
                        }
                    } else {
                        vectCOLUMN.add(ga);
                        if (ga1!=null) {
                            vectCOLUMN.add(ga1);
                        }
                    }
                    break;
                }
                // Alignment: 559 sets left, 702 right and 320 centered. Each sets its own flag, so
                // several can be set, and each then prints its own Style call.
                case 320:
                case 559:
                case 702:
                    if (onlycomp) throw new GeneralErrorException(15, 4, t, t.getWord(),error);
                    if (t.getToknum()==559) {
                        attrJUSTLEFT = true;
                    } else if (t.getToknum()==702) {
                        attrJUSTRIGHT = true;
                    } else if (t.getToknum()==320) {
                        attrJUSTCENTERED = true;
                    } else {
                        throw new UnexpectedTokenException(t, error);
                    }
                    t = remgetToken(t);
                    break;
                // Same parse as the column branch; 567 fills vectLINE and the line unit flags, and
                // 329 fills vectCLINE and the cline flags.
                case 329:
                case 567:
                {
                    Token t1 = t; // original token (LINE, CLINE)
                    // CLINE is written as LINE (getLINEPOSAttributeCode)
                    GroupAttributes ga = new GroupAttributes("Line");
                    GroupAttributes ga1 = null;
                    t = remgetToken(t);
                    if (t.getToknum()==604) t = remgetToken(t);
                    if (t.getToknum()==toknumValueIS_IN) t = remgetToken(t);
                    if (t.getToknum()==639 || t.getToknum()==43 || t.getToknum()==45) {
                        ga.setSignAttr(t);
                        if (guiWd2UnsupportedLog) {
                        	error.print(179, 2, t1, t.getWord()+t1.getWord().toUpperCase()+" attribute");
                        }
                        // As in the COLUMN branch, the sign token is removed from the stream
                        // before the next token is read.
                        t = remgetToken(t);
                    }
                    
                    if (t!=null && t.getToknum()!=10001) {
                    	obj = getVarOrExpr(t, dis, false);
                    }
                    if (obj != null) {
                        if (obj instanceof Expression) {
                            Expression e = (Expression)obj;
                            ga.setExprAttr(e);
                        } else {
                            VariableName vn = (VariableName)obj;
                            ga.setVAttr(vn);
                        }
                        if (allowCi && 
                        	(kw!=null && (kw.getToknum()==409 || kw.getToknum()==256)) &&
                            pc.getOption("-ci")!=null) {
                            ga1 = new GroupAttributes("Line");
                            ga1.setOpt("-ci");
                            Token tan = new Token(10002,"1",0,0,"");
                            ga1.setAttr(tan);
                            tan = new Token(639,"PLUS",0,0,"");
                            ga1.setSignAttr(tan);
                        }
                    } else {
                        Token tan = new Token(10002,"1",0,0,"");
                        ga.setAttr(tan);
                        tan = new Token(639,"PLUS",0,0,"");
                        ga.setSignAttr(tan);
                        tm.ungetToken();
                    }
                    t = tm.getToken();
                    if (kw==null || kw.getToknum()!=409) {
                        if (t.getToknum()==637 || t.getToknum()==638) {
                            t = remgetToken(t);
                            if (t1.getToknum()==567) {
                                lineInPixel = true;
                            } else {
                                clineInPixel = true;
                            }
                        }
                        if (t.getToknum()==318 || t.getToknum()==319) {
                            t = remgetToken(t);
                            if (t1.getToknum()==567) {
                                lineInCell = true;
                            } else {
                                clineInCell = true;
                            }
                        }
                    }
                    // As for columns, an absolute LINE or CLINE term clears its vector before
                    // being added, and offsets accumulate after it.
                    if (ga.getSignAttr()==null) {
                        if (t1.getToknum()==567) {
                            vectLINE.removeAllElements();
                        } else {
                            vectCLINE.removeAllElements();
                        }
                    }

                    if (t1.getToknum()==567) {
                        vectLINE.add(ga);
                        if (ga1!=null) {
                            vectLINE.add(ga1);
                        }
                    } else {
                        vectCLINE.add(ga);
                        if (ga1!=null) {
                            vectCLINE.add(ga1);
                        }
                    }
                    break;
                }
                // 568 sets the LINES holders and flags, 330 the CLINES ones. A pixel unit may come
                // before or after the value and a cell unit only after it; units are not parsed
                // after the value under keyword 409. INQUIRE accepts only a variable.
                case 330:
                case 568:
                {
                    Token spareTok = t;
                    t = remgetToken(t);
                    if (t.getToknum()==toknumValueIS_IN || t.getToknum()==61 ) {
                        t = remgetToken(t);
                    }
                    
                    if ( (kw == null || kw.getToknum() != 409) &&
                    		(t.getToknum()==637 || t.getToknum()==638)) {
                        t = remgetToken(t);
                        if (spareTok.getToknum()==568) {
                            linesInPixel = true;
                        } else {
                            clinesInPixel = true;
                        }
                    }
                    
					if (kind == K_INQUIRE) {  // only variable names for INQUIRE
						obj = getVar(t);
					} else {
						obj = getVarOrExpr(t);
					}

                    // Both holders of the chosen kind are cleared before one is set, so the last
                    // phrase wins.
                    if (spareTok.getToknum()==568) {
                        exprLines = null;
                        vLines = null;
	                    if (obj instanceof Expression) {
	                        exprLines = (Expression)obj;
	                    } else {
	                        vLines = (VariableName)obj;
	                    }
                    } else {
                        exprClines = null;
                        vClines = null;
	                    if (obj instanceof Expression) {
	                        exprClines = (Expression)obj;
	                    } else {
	                        vClines = (VariableName)obj;
	                    }
                    }
                    t = tm.getToken();
                    // can be pixels or cells/chars as in LINES <expr|numvar> CELLS
                    if (kw!=null && kw.getToknum()==409) {
                        break;
                    }
                    if (t.getToknum()==637 || t.getToknum()==638) {
                        t = remgetToken(t);
                        if (spareTok.getToknum()==568) {
                            linesInPixel = true;
                        } else {
                            clinesInPixel = true;
                        }
                    }
                    if (t.getToknum()!=318 && t.getToknum()!=319) {
                        break;
                    }
                    t = remgetToken(t);
                    if (spareTok.getToknum()==568) {
                        linesInCell = true;
                    } else {
                        clinesInCell = true;
                    }
                    break;
                }
                case 336:
                case 337:
                    vColor = null;
                    exprColor = null;
                    t = remgetToken(t);
                    if (t.getToknum()==toknumValueIS_IN || t.getToknum()==61 ) {
                        t = remgetToken(t);
                    }
                    
					if (kind == K_INQUIRE) {  // only variable names for INQUIRE
						vColor = getVar(t);
					} else {
						obj = getVarOrExpr(t);
						if (obj instanceof Expression) {
							exprColor = (Expression) obj;
						} else {
							vColor = (VariableName) obj;
						}
					}

                    t = tm.getToken();
                    break;
                // CONTROL value. After the optional filler, which keyword 256 refuses, a variable
                // goes to vControl and a literal 10001 goes to attrCONTROL. Any other token is
                // pushed back and the call reports no attribute.
                case 373:
                {
                    Token next = tm.getToken();
                    if (next.getToknum()==toknumValueIS_IN || next.getToknum()==61) {
                        if (kw != null && kw.getToknum()==256) {
                            throw new UnexpectedTokenException(next, error);
                        }
                        remgetToken(next);
                    }
                    tm.ungetToken();
                    TokenManager.Marker marker = tm.getMarker();
                    tm.setMarker(marker);
                    t = tm.getToken();
                    if (t.getToknum()==10009) {
                        vControl = localVariableNameGet();
                        tm.removeToMarker(marker);
                        t = tm.getToken();
                        break;
                    }
                    if (t.getToknum()==10001) {
                        attrCONTROL = t;
                        tm.removeToMarker(marker);
                        t = tm.getToken();
                        break;
                    }
                    isAttr = false;
                    tm.ungetToken();
                    break;
                }
                // 384 sets CSIZE and 730 sets SIZE; size() consumes the whole phrase including
                // units.
                case 384:
                case 730:
                    size(t,kw);
                    break;
                case 386:
                {
                	// The CURSOR value is a variable or an integer literal; anything else raises
                	// ExpectedFoundException asking for a literal.
                	Token curTok = remgetToken(t);
                    if (curTok.getToknum()==10009) {
                        vCursor = localVariableNameGet();
                        t = remgetToken(curTok);
                    } else if (Token.isIntLit(curTok)) {
                        attrCURSOR = curTok;
                        t = remgetToken(curTok);
                    } else {
                    	throw new ExpectedFoundException(curTok, error, "literal");
                    }
                    break;
                }
                case 397:
                    t = remgetToken(t);
                    if (t.getToknum()==toknumValueIS_IN || t.getToknum()==61 ) {
                        t = remgetToken(t);
                    }
                    // A variable or a literal (10001, 10002 or 10017) becomes the default value.
                    // Any other token sets attrUPDATE instead and is left as the next candidate.
                    if (t.getToknum()==10009) {
                        vDefault = localVariableNameGet();
                        t = remgetToken(t);
                    } else if (t.getToknum()==10001 || t.getToknum()==10002 || t.getToknum()==10017) {
                        attrDEFAULT = t;
                        t = remgetToken(t);
                    } else {
                        attrUPDATE = true;
                    }
                    break;
                // Token 417 sets NOECHO only after 598, while 599, 612 and 712 set it on their
                // own.
                case 417:
                    if (with) {
                        attrNOECHO = true;
                    }
                    t = remgetToken(t);
                    break;
                case 421:
                case 689:
                    attrREQUIRED = true;
                    t = remgetToken(t);
                    break;
                // ENABLED: attrENABLED starts true and a variable goes to vEnabled. Outside
                // keyword 538, token 782 or a positive integer sets it true and records in
                // thereisTokenEnabled that a value was written, while 482 or 0 sets it false; a
                // negative integer or any other token raises error 15. Under 538 only a variable
                // is accepted. Integer.parseInt throws NumberFormatException for a literal beyond
                // int range.
                case 422:
                {
                    vEnabled = null;
                    attrENABLED = true;
                    Token valTok = remgetToken(t);
                    if (valTok.getToknum()==toknumValueIS_IN || valTok.getToknum()==61) {
                        valTok = remgetToken(valTok);
                    }
                    if (valTok.getToknum()==10009) {
                        vEnabled = localVariableNameGet();
                    } else if (isNotInquireCmd(kw) && valTok.getToknum()==782) {
                        attrENABLED = true;
                        thereisTokenEnabled = true;
                    } else if (isNotInquireCmd(kw) && valTok.getToknum()==482) {
                        attrENABLED = false;
                    } else {
                        if (!isNotInquireCmd(kw) || !Token.isIntLit(valTok)) {
                            throw new GeneralErrorException(15, 4, valTok, valTok.getWord(),error);
                        }
                        int value = Integer.parseInt(valTok.getWord());
                        if (value == 0) {
                            attrENABLED = false;
                        } else {
                            if (value < 1) {
                                throw new GeneralErrorException(15, 4, valTok, valTok.getWord(),error);
                            }
                            attrENABLED = true;
                            thereisTokenEnabled = true;
                        }
                    }
                    t = remgetToken(valTok);
                    break;
                }
                // FONT is refused under keyword 538, and its value must be a variable, else error
                // 17.
                case 494:
                {
                    if (kw != null && kw.getToknum() == 538) {
                        throw new GeneralErrorException(15, 4, 
                                                            t, t.getWord(),error);
                    }
                    Token spareTok = remgetToken(t);
                    if (spareTok.getToknum()==toknumValueIS_IN || spareTok.getToknum()==61 ) {
                        spareTok = remgetToken(spareTok);
                    }
                    if (spareTok.getToknum()==10009) {
                        vFont = localVariableNameGet();
                    } else {
                    	throw new GeneralErrorException(17, 4, spareTok, 
								spareTok.getWord(),error);
                    }
                    t = remgetToken(spareTok);
                    break;
                }
                case 497:
                case 498:
                	exprForegroundColor = null;
                	vForeground = null;
                    t = remgetToken(t);
                    if (t.getWord().equalsIgnoreCase("RGB")) {
                    	attrFORE_RGB = true;
                    	t = remgetToken(t);
                    }
                    if (t.getToknum()==toknumValueIS_IN || t.getToknum()==61) {
                        t = remgetToken(t);
                    }
                    
					if (kind == K_INQUIRE) {  // only variable names for INQUIRE
						vForeground = getVar(t);
					} else {
						obj = getVarOrExpr(t);
						if (obj instanceof Expression) {
							exprForegroundColor = (Expression) obj;
						} else {
							vForeground = (VariableName) obj;
						}
					}

                    t = tm.getToken();
                    break;
                // FROM: 593 selects the table form, where the variable must have an OCCURS clause
                // and at most one dimension (error 11). Otherwise the value is a variable, or a
                // literal 10001, 10002 or 10017 stored in from. Any other token raises error 15.
                case 500:
                {
                    if (onlycomp) throw new GeneralErrorException(15, 4, t, t.getWord(),error);
                    Token spareTok = remgetToken(t);
                    if (spareTok.getToknum() == 593) {
                        attrFROM_MULTIPLE = spareTok;
                        spareTok = remgetToken(spareTok);
                    }
                    if (spareTok.getToknum()==10009) {
                    	// In the table form the variable is read without checkDimension; the
                    	// OCCURS and one-dimension test follows instead.
                    	vFrom = localVariableNameGet(attrFROM_MULTIPLE != null, true);   
                    	if (attrFROM_MULTIPLE != null && 
                    			(!vFrom.getVarDecl().haveOccursClause() ||
                    					vFrom.getVarDecl().getDimension() > 1)) {
                    		throw new GeneralErrorException(11, 4, spareTok,
                    				"Must be one-dimensional table: "+spareTok.getWord(),error);
                    	}
                    	t = remgetToken(spareTok);
                    	break;
                    }
                    if (spareTok.getToknum()!=10001 && spareTok.getToknum()!=10002 && spareTok.getToknum()!=10017) {
                    	throw new GeneralErrorException(15, 4, spareTok, spareTok.getWord(),error);
                    }
                    from = spareTok;
                    t = remgetToken(spareTok);
                    break;
                }
                case 501:
                case 561:
                    attrFULL = true;
                    t = remgetToken(t);
                    break;
                case 508:
                    t = remgetToken(t);
                    break;
                // HANDLE accepts 528 as well as the IS/IN filler, and only a variable as value,
                // else error 17.
                case 512:
                {
                    Token spareTok = remgetToken(t);
                    if (spareTok.getToknum()==toknumValueIS_IN || spareTok.getToknum()==528) {
                        spareTok = remgetToken(spareTok);
                    }
                    if (spareTok.getToknum()==10009) {
                        vHandle = localVariableNameGet();
                        t = remgetToken(spareTok);
                        break;
                    }
                    throw new GeneralErrorException(17, 4, spareTok, spareTok.getWord(),error);
                }
                // HELP-ID takes a variable, read through getVar for INQUIRE so that it must be
                // numeric, or, outside keyword 538, an integer literal.
                case 515:
                {
                    if (onlycomp) {
                        throw new GeneralErrorException(15, 4, 
                                                            t, t.getWord(),error);
                    }
                    Token spareTok = remgetToken(t);
                    if (spareTok.getToknum()==toknumValueIS_IN || spareTok.getToknum()==61 ) {
                        spareTok = remgetToken(spareTok);
                    }
                    if (spareTok.getToknum()==10009) {
                        // INQUIRE's item must be numeric (else error 49), as for LINE
                        vHelpId = kind == K_INQUIRE ? getVar(spareTok) : localVariableNameGet();
                    } else if (isNotInquireCmd(kw) && Token.isIntLit(spareTok)) {
                        attrHELPID = spareTok;
                    } else {
                    	throw new ExpectedFoundException(spareTok, error, "literal");
                    }
                    t = remgetToken(spareTok);
                    break;
                }
                // ID is refused in compatible-only parsing and under keyword 591. For INQUIRE the
                // variable is read with getVar, as for HELP-ID.
                case 523:
                case 524:
                {
                    if (onlycomp) throw new GeneralErrorException(15, 4, t, t.getWord(),error);
                    if (kw != null && kw.getToknum() == 591) {
                        throw new GeneralErrorException(15, 4, t, t.getWord(),error);
                    }
                    Token spareTok = remgetToken(t);
                    if (spareTok.getToknum()==toknumValueIS_IN || spareTok.getToknum()==61 ) {
                        spareTok = remgetToken(spareTok);
                    }
                    if (spareTok.getToknum()==10009) {
                        vId = kind == K_INQUIRE ? getVar(spareTok) : localVariableNameGet();
                    } else if (Token.isIntLit(spareTok)) {
                        attrID = spareTok;
                    } else {
                    	throw new ExpectedFoundException(spareTok, error, "literal");
                    }
                    t = remgetToken(spareTok);
                    break;
                }
                // Tokens 549 and 550 are consumed and mark the statement as not needing the
                // screen.
                case 549:
                case 550:
                    t = remgetToken(t);
                    needScreen = 0;
                    break;
                case 575:
                case 577:
                    attrLOWLIGHT = true;
                    t = remgetToken(t);
                    break;
                case 576:
                    attrLOWER = true;
                    t = remgetToken(t);
                    break;
                // 641 must be followed by 582. The menu value is a variable, or zero, which sets
                // popupMenuNull and later prints as a null menu; anything else raises error 17.
                case 582:
                case 641:
                {
                    if (t.getToknum() == 641) {
                    	t = remgetToken(t);
                    	if (t.getToknum() != 582) {
                    		throw new ExpectedFoundException(t, error, "'MENU'");
                    	}
                    }
                    Token spareTok = remgetToken(t);
                    if (spareTok.getToknum()==toknumValueIS_IN || spareTok.getToknum()==61 ) {
                        spareTok = remgetToken(spareTok);
                    }
                    if (spareTok.getToknum()==10009) {
                        vMenu = localVariableNameGet();
                    } else if (Token.isZero(spareTok)) {
                        popupMenuNull = true;
                    } else {
                    	throw new GeneralErrorException(17, 4, spareTok, 
                										spareTok.getWord(),error);
                    }
                    t = remgetToken(spareTok);
                    break;
                }
                // 598 consumes nothing itself. with and more make the next pass read a fresh token
                // when multiAttr is on, and change how several later tokens are taken.
                case 598:
                    with = true;
                    more = true;
                    if (kind == K_DISPLAY) {
                        needScreen = 0;
                    }
                    break;
                case 599:
                case 612:
                case 712:
                    attrNOECHO = true;
                    t = remgetToken(t);
                    break;
                case 607:
                case 825:
                    attrZEROFILL = true;
                    t = remgetToken(t);
                    break;
                // The object variable is read with VariableName.getAny and must be declared with
                // the CobolGUIJavaBean type name (error 75). A non-name raises error 17.
                case 608:
                {
                    if (onlycomp) {
                        throw new GeneralErrorException(15, 4, 
                                                            t, t.getWord(),error);
                    }
                    Token spareTok = remgetToken(t);
                    if (spareTok.getToknum() == 528) {
                        spareTok = remgetToken(spareTok);
                    }
                    if (spareTok.getToknum()==10009) { 
                    		tm.ungetToken(); 
                    		vObject = VariableName.getAny(tm,error,pc);
                    		if (vObject.getVarDecl().getTypeName().equals("com.veltera.gui.server.CobolGUIJavaBean")) {
                                t = remgetToken(spareTok); 
                    		} else {
                    			throw new GeneralErrorException(75, 4, spareTok, spareTok.getWord(),error);
                    		}
                    } else {
                    	throw new GeneralErrorException(17, 4, spareTok, 
								spareTok.getWord(),error);
                    }
                    
                    break;
                }
                // 625 and 815 are skipped, mark no screen use and ask for another pass.
                case 625:
                case 815:
                    t = remgetToken(t);
                    more = true;
                    needScreen = 0;
                    break;
                // PROMPT: after 323 a literal character is required; otherwise a literal is
                // optional. attrPROMPT_CH later prints the literal word's second character.
                case 658:
                    attrPROMPT = true;
                    t = remgetToken(t);
                    if (t.getToknum()==323) {
                        t = remgetToken(t);
                        if (t.getToknum()==toknumValueIS_IN || t.getToknum()==61) {
                            t = remgetToken(t);
                        }
                        if (t.getToknum()==10001) {
                            attrPROMPT_CH = t;
                            t = remgetToken(t);
                        } else {
                        	throw new ExpectedFoundException(t, error, "literal");
                        }
                    } else {
                        if (t.getToknum()==toknumValueIS_IN || t.getToknum()==61) {
                            t = remgetToken(t);
                        }
                        if (t.getToknum()==10001) {
                            attrPROMPT_CH = t;
                            t = remgetToken(t);
                        }
                    }
                    break;
                // 661 is valid only when followed by 730, which is then parsed as SIZE; anything
                // else raises error 15.
                case 661:
                    if (onlycomp) throw new GeneralErrorException(15, 4, t, t.getWord(),error);
                    t = remgetToken(t);
                    if (t.getToknum()==730) {
                        size(t,kw);
                        break;
                    }
                    throw new GeneralErrorException(15, 4, t, t.getWord(),error);
                case 697:
                case 698:
                case 699:
                    attrREVERSE = true;
                    t = remgetToken(t);
                    break;
                // SAME is recorded and warning 19 is printed.
                case 706:
                    attrSAME = true;
                    t = remgetToken(t);
                    error.print(19, 2, t, "SAME");
                    break;
                // SCROLL sets withNoScroll after 598. 794 selects up and 414 down, and 312 makes
                // the amount mandatory. The amount is a variable or an integer literal, and a
                // trailing 567 or 568 is skipped.
                case 708:
                {
                    if (with) {
                        withNoScroll = true;
                    }
                    t = remgetToken(t);
                    if (t.getToknum()==794) {
                        attrSCROLLUP = true;
                        t = remgetToken(t);
                    } else if (t.getToknum()==414) {
                        attrSCROLLDOWN = true;
                        t = remgetToken(t);
                    }
                    boolean byAmount = false;
                    if (t.getToknum()==312) {
                        byAmount = true;
                        t = remgetToken(t);
                    }
                    if (t.getToknum()==10009) {
                        vScroll = localVariableNameGet();
                        t = remgetToken(t);
                    } else if (Token.isIntLit(t)) {
                        attrSCROLL = t;
                        t = remgetToken(t);
                    } else if (byAmount) {
                        throw new UnexpectedTokenException(t, error);
                    }
                    if (t.getToknum()==567 || t.getToknum()==568) {
                        t = remgetToken(t);
                    }
                    break;
                }
                case 741:
                    attrSTANDARD = true;
                    t = remgetToken(t);
                    break;
                // STYLE is refused in compatible-only parsing, and INQUIRE takes only a variable.
                case 747:
                    if (onlycomp) throw new GeneralErrorException(15, 4, t, t.getWord(),error);
                    exprStyle = null;
                    vStyle = null;
                    t = remgetToken(t);
                    if (t.getToknum()==toknumValueIS_IN || t.getToknum()==61 ) {
                        t = remgetToken(t);
                    }
					if (kind == K_INQUIRE) {  // only variable names for INQUIRE
						vStyle = getVar(t);
					} else {
						obj = getVarOrExpr(t);
						if (obj instanceof Expression) {
							exprStyle = (Expression) obj;
						} else {
							vStyle = (VariableName) obj;
						}
					}
                    t = tm.getToken();
                    break;
                case 757:
                    attrAUTO = false;
                    t = remgetToken(t);
                    break;
                // TITLE: each occurrence fills the next title slot, and literals are refused under
                // keyword 538.
                case 773:
                {
                    Token spareTok = remgetToken(t);
                    if (spareTok.getToknum()==toknumValueIS_IN || spareTok.getToknum()==61 ) {
                        spareTok = remgetToken(spareTok);
                    }
                    if (spareTok.getToknum()==10009) {
                        title.setTitle(localVariableNameGet());
                    } else if (isNotInquireCmd(kw) && spareTok.getToknum()==10001) {
                        title.setTitle(spareTok);
                    } else {
                    	throw new ExpectedFoundException(spareTok, error, "literal");
                    }
                    t = remgetToken(spareTok);
                    break;
                }
                // TO takes only a variable. With 593 it must be a table with an OCCURS clause and
                // one dimension (error 11).
                case 775:
                {
                    if (onlycomp) throw new GeneralErrorException(15, 4, t, t.getWord(),error);
                    Token spareTok = remgetToken(t);
                    if (spareTok.getToknum() == 593) {
                        attrTO_MULTIPLE = spareTok;
                        spareTok = remgetToken(spareTok);
                    }
                    if (spareTok.getToknum()==10009) {
                    	vTo = localVariableNameGet(attrTO_MULTIPLE != null, true);   
                    	if (attrTO_MULTIPLE != null && 
                    			(!vTo.getVarDecl().haveOccursClause() ||
                    					vTo.getVarDecl().getDimension() > 1)) {
                    		throw new GeneralErrorException(11, 4, spareTok,
                    				"Must be one-dimensional table: "+spareTok.getWord(),error);
                    	}
                    	t = remgetToken(spareTok);
                    	break;
                    }
                    throw new GeneralErrorException(15, 4, spareTok, spareTok.getWord(),error);
                }
                case 784:
                case 785:
                    attrUNDERLINE = true;
                    t = remgetToken(t);
                    break;
                // 795 is an attribute only in ACCEPT, where it sets UPDATE unless 598 preceded it;
                // elsewhere the call reports no attribute.
                case 795:
                    if (kind == K_ACCEPT) {
                        if (!with) attrUPDATE = true;
                        t = remgetToken(t);
                    } else {
                        isAttr = false;
                        more = false;
                        if (with) tm.ungetToken();
                    }
                    break;
                // UPON takes a variable, read without the numeric check, optionally followed by a
                // subscript list that loadIndexes stores in indexes. 383 is accepted and skipped;
                // anything else is unexpected.
                case 797:
                {
                    Token spareTok = remgetToken(t);
                    if (spareTok.getToknum()==10009) {
                        Token nameTok = spareTok;
                        uponVar = localVariableNameGet(false, false);
                        t = remgetToken(spareTok);
                        TokenManager.Marker marker = tm.getMarker();
                        tm.setMarker(marker);
                        // Token 40 opens the subscript list. The marker lets the tokens read for
                        // it be removed once loadIndexes returns at token 41.
                        if (t != null && (t.getToknum() == 40)) {
                            t = this.loadIndexes(nameTok, tm, error, pc);
                            marker.removeUntilHere();
                            if (t != null && (t.getToknum() == 41)) {
                                t = tm.getToken();
                            }
                        }
                        // A subscripted screen declaration is allowed only for graphic control
                        // types 10, 12, 22 and 25; others raise error 55.
                        int controlType;
                        if (uponVar.hasIndexes() && uponVar.getVarDecl() instanceof VariableDeclarationScreen &&
                                (controlType = ((VariableDeclarationScreen) uponVar.getVarDecl()).getGraphicControlType()) != 12
                                && controlType != 10 && controlType != 25 && controlType != 22) {
                            throw new GeneralErrorException(55, 4, uponVar.getNameToken(), 
                            		uponVar.getName(), error);
                        }
                        break;
                    }
                    if (spareTok.getToknum()==383) {
                        t = remgetToken(spareTok);
                        break;
                    }
                    throw new UnexpectedTokenException(spareTok, error);
                }
                case 798:
                    attrUPPER = true;
                    t = remgetToken(t);
                    break;
        		// 804 is refused in compatible-only parsing and under keyword 538, and is then
        		// handled like 805/806.
        		case 804 :
                    if (onlycomp) {
                        throw new GeneralErrorException(15, 4, 
                                                            t, t.getWord(),error);
                    }
                    if (kw != null && kw.getToknum() == 538) {
                        throw new GeneralErrorException(15, 4, 
                                                            t, t.getWord(),error);
                    }
                case 805 :
        		case 806 : {
                    if (onlycomp) {
                        throw new GeneralErrorException(15, 4, 
                                                            t, t.getWord(),error);
                    }
                    // USING: optional filler (IS/IN, 61 or 528), then an optional table mode 593
                    // or 758 kept in attrUSING_MULTIPLE, then a variable, with the one-dimension
                    // test in table mode. Outside keyword 538 a literal is also accepted and
                    // stored in from, the same field FROM literals use. A length clause with a
                    // variable or numeric literal may follow.
                    Token spareTok = remgetToken(t);
                    if (spareTok.getToknum() == toknumValueIS_IN || spareTok.getToknum() == 61 || spareTok.getToknum() == 528) {
                        spareTok = remgetToken(spareTok);
                    } 
                    if (spareTok.getToknum() == 593 || spareTok.getToknum() == 758) {
                        this.attrUSING_MULTIPLE = spareTok;
                        spareTok = remgetToken(spareTok);
                    }
                    if (spareTok.getToknum()==10009) {
                    	this.vUsing = localVariableNameGet(attrUSING_MULTIPLE != null, true);   
                    	if (attrUSING_MULTIPLE != null && 
                    			(!vUsing.getVarDecl().haveOccursClause() ||
                    					vUsing.getVarDecl().getDimension() > 1)) {
                    		throw new GeneralErrorException(11, 4, spareTok,
                    				"Must be one-dimensional table: "+spareTok.getWord(),error);
                    	}
                    	t = remgetToken(spareTok);
                    } else if (isNotInquireCmd(kw) && (spareTok.getToknum()== 10001 || spareTok.getToknum() == 10002  || spareTok.getToknum() == 10017)) {
                    	if (kw != null && kw.getToknum() == 538) {
                            throw new GeneralErrorException(30, 4,
                            		spareTok, spareTok.getWord(),error);
                    	}
                    	this.from = spareTok;
                    	t = remgetToken(spareTok);
                    } else {
                    	throw new GeneralErrorException(15, 4, 
                    			spareTok, spareTok.getWord(),error);
                    }
                    if (t.isLength()) {
                       Token precedLength = remgetToken(t);
                       if (precedLength.getToknum() == toknumValueIS_IN || precedLength.getToknum() == 61) {
                           precedLength = remgetToken(precedLength);
                       }
                       if (precedLength.getToknum()==10009) {
                           lengthPropVar = localVariableNameGet();
                       } else if (Token.isNumLit(precedLength)) {
                           lengthPropToken = precedLength;
                       } else {
                       	throw new ExpectedFoundException(precedLength, error, "literal");
                       }
                       t = remgetToken(precedLength);
                    }
                    break;
                }
                // VISIBLE follows the same rules as ENABLED, except that thereisTokenVisible is
                // reset at the start of each VISIBLE phrase.
                case 810:
                {
                    vVisible = null;
                    attrVISIBLE = true;
                    thereisTokenVisible = false;
                    Token valTok = remgetToken(t);
                    if (valTok.getToknum()==toknumValueIS_IN || valTok.getToknum()==61) {
                        valTok = remgetToken(valTok);
                    }
                    if (valTok.getToknum()==10009) {
                        vVisible = localVariableNameGet();
                    } else if (isNotInquireCmd(kw) && valTok.getToknum()==782) {
                        attrVISIBLE = true;
                        thereisTokenVisible = true;
                    } else if (isNotInquireCmd(kw) && valTok.getToknum()==482) {
                        attrVISIBLE = false;
                    } else {
                        if (!isNotInquireCmd(kw) || !Token.isIntLit(valTok)) {
                            throw new GeneralErrorException(15, 4, valTok, valTok.getWord(),error);
                        }
                        int value = Integer.parseInt(valTok.getWord());
                        if (value == 0) {
                            attrVISIBLE = false;
                        } else {
                            if (value < 1) {
                                throw new GeneralErrorException(15, 4, valTok, valTok.getWord(),error);
                            }
                            attrVISIBLE = true;
                            thereisTokenVisible = true;
                        }
                    }
                    t = remgetToken(valTok);
                    break;
                }
                // KEY is an attribute only when kw is null or is none of 256, 538 and 591. It then
                // takes a variable or a literal 10001.
                case 553:
                    if (kw == null || kw.getToknum() != 256 && kw.getToknum() != 538 && kw.getToknum() != 591) {
                        Token spareTok = remgetToken(t);
                        if (spareTok.getToknum()==toknumValueIS_IN || spareTok.getToknum()==61) {
                            spareTok = remgetToken(spareTok);
                        }
                        if (spareTok.getToknum()==10009) {
                            vKey = localVariableNameGet();
                        } else if (spareTok.getToknum()==10001) {
                            attrKEY = spareTok;
                        } else {
                            throw new ExpectedFoundException(spareTok, error, "literal");
                        }
                        t = remgetToken(spareTok);
                        break;
                    }
                    // otherwise handled like any other word
                default: 
                    // rmColor handles BACKGROUND or FOREGROUND followed by a colour name and
                    // consumes the whole phrase.
                    if (rmColor(t)) {
                        break;
                    } else if (!onlycomp && GUIControl.globalPropertyWords.contains(t.getWord())
                    	&& (!guiWd2UnsupportedLog || !GUIControl.globalUnsupportedWD2PropertiesWords.contains(t.getWord()))) {
                    	// A global property word, one listed in GUIControl.globalPropertyWords
                    	// and, under -wd2, not in its unsupported list, adds a name/value pair to
                    	// globalProps. A container property word also marks no screen use.
                    	Token prevToken = t;
                    	if (GUIControl.containerPropertyWords.contains(t.getWord())) {
                    		needScreen = 0;
                    	}
                    	globalProps.add(t.getWord());
                    	t = remgetToken(t);
                    	if (t.getToknum()==toknumValueIS_IN || t.getToknum()==61 ) {
                    		t = remgetToken(t);
                    	}                   			
                    	// Literal values (10001, 10002, 10017) are stored as tokens; any other
                    	// value is read as a variable or expression with non-numeric values
                    	// allowed.
                    	switch (t.getToknum()) {
                    	case 10001:
                    	case 10002:
                    	case 10017: {
                    		globalProps.add(t);
                    		break;
                    	}
                    	default: {
                            // For TAB-GROUP, SCROLL-GROUP and SPLIT-GROUP a name is read with
                            // VariableName.get's last four flags false, so its declaration may be
                            // missing here. check() and the code builder associate it with a
                            // declaration when getVarDecl() is still null.
                            if (prevToken.getWord() != null && (prevToken.getWord().equals("TAB-GROUP") ||
                            		prevToken.getWord().equals("SCROLL-GROUP") ||
                            		prevToken.getWord().equals("SPLIT-GROUP"))) {
                            	if (t.getToknum()==10009) {
                                    TokenManager.Marker marker1 = (tm).getMarker();
                                    (tm).setMarker(marker1);
	                    			tm.ungetToken();
                                    VariableName vo = VariableName.get(tm, error, null, pc, false,false,false,false);
	                    			globalProps.add(vo);
                    	    		tm.getToken();
                                    tm.removeToMarker(marker1);
                                    tm.ungetToken();
                                    break;
                            	}
                            }
                    		Object o = getVarOrExpr(t, -1, true, true, true);
                    		globalProps.add(o);                 					
                    	}
                    	}
                    	
                    	t = tm.getToken();
                        // Property branches skip the MODIFY/INQUIRE token check at the end of the
                        // method.
                        lastToken = null;
                    	break;
                    } else if (!onlycomp && (dis > 0 && dis < 100
                    		|| dis < 0 && (kind == K_MODIFY || kind == K_INQUIRE))
                    		&& t.getToknum() != TOK_LITERAL && (isGuiWord(t) || "NUMERIC".equalsIgnoreCase(t.getWord()))) {
                    	// a word of the control's kind: a property when a value follows
                    	// (MIN-VAL 1, ITEM-TO-ADD x), else a style (HORIZONTAL, NO-BOX, NUMERIC)
                    	String word = t.getWord().toUpperCase();
                    	// The value may follow an IS/IN filler or TOK_EQ. Literals, and a name
                    	// that is not itself a GUI word, give a property pair; a left parenthesis
                    	// opens a list ended by TOK_RPAR, with ',' tokens skipped. Anything else
                    	// makes the word a style and leaves v as the next candidate. Example:
                    	// DATA-COLUMNS (1, 11) stores the name and a list of two literal tokens,
                    	// which the builder prints as a String array.
                    	Token v = remgetToken(t);
                    	if (v.getToknum() == toknumValueIS_IN || v.getToknum() == TOK_EQ) {
                    		v = remgetToken(v);
                    	}
                    	if (v.getToknum() == TOK_LITERAL || v.getToknum() == TOK_INT_LITERAL || v.getToknum() == TOK_NUM_LITERAL) {
                    		globalProps.add(word);
                    		globalProps.add(v);
                    		t = tm.getToken();
                    	} else if (v.getToknum() == TOK_NAMEID && !isGuiWord(v)) {
                    		globalProps.add(word);
                    		globalProps.add(getVarOrExpr(v, -1, true, true, true));
                    		t = tm.getToken();
                    	} else if (v.getToknum() == TOK_LPAR) {
                    		// a list of values: DATA-COLUMNS (1, 11)
                    		List values = new ArrayList();
                    		while ((v = tm.getToken()).getToknum() != TOK_RPAR) {
                    			if (v.getToknum() == ',')
                    				continue;
                    			if (v.getToknum() == TOK_LITERAL || v.getToknum() == TOK_INT_LITERAL || v.getToknum() == TOK_NUM_LITERAL)
                    				values.add(v);
                    			else
                    				values.add(getVarOrExpr(v, -1, true, true, true));
                    		}
                    		globalProps.add(word);
                    		globalProps.add(values);
                    		t = tm.getToken();
                    	} else {
                    		controlStyles.add(word);
                    		t = v;
                    	}
                    	// MODIFY ... GIVING item: the item takes the answer to the property
                    	if (kind == K_MODIFY && t.getToknum() == TOK_GIVING && globalProps.size() > 0
                    			&& word.equals(globalProps.get(globalProps.size() - 2))
                    			&& !(globalProps.get(globalProps.size() - 1) instanceof List)) {
                    		// A MODIFY property with GIVING, taken only when the last pair was
                    		// just added for this word and its value is not a list. This reads the
                    		// item's first token, which localVariableNameGet pushes back and
                    		// re-reads. The item is keyed by the value object in the identity map,
                    		// and the builder passes it as a second argument.
                    		tm.getToken();
                    		propGivings.put(globalProps.get(globalProps.size() - 1), localVariableNameGet());
                    		t = tm.getToken();
                    	}
                    	lastToken = null;
                    	break;
                    }
                    // Not an attribute; notAttr skips the final MODIFY/INQUIRE check.
                    isAttr = false;
                    more   = false;
                    notAttr = true;
                    if (with) tm.ungetToken();
                    break;
            }
            // After 598, the following token is read for the next pass.
            if (multiAttr && with && more) {
                t = tm.getToken();
            }
            if (!multiAttr) {
                more = false;
            }
        }
        // A parse that stayed an attribute with needScreen still at 1 marks both the program and
        // this object as using the screen.
        if (isAttr && needScreen == 1) {
            pc.useScreen     = true;
            one = true;
        }

        // MODIFY and INQUIRE accept only the tokens listed in isAttributeModifyControl and
        // isAttributeInquireControl. The first token of the last attribute parsed is tested, and
        // error 15 is raised otherwise.
        if (!notAttr && !onlycomp && lastToken != null) {
        	if (kind == K_MODIFY && !isAttributeModifyControl(lastToken.getToknum())) { 
        		throw new GeneralErrorException(15, 4, 
        				lastToken, lastToken.getWord(),error);
        	}
        	if (kind == K_INQUIRE && !isAttributeInquireControl(lastToken.getToknum())) {	
        		throw new GeneralErrorException(15, 4,
        				lastToken, lastToken.getWord(),error);	
        	}
        }
        
        return isAttr;
    }
    
    /**
     * Handles BACKGROUND or FOREGROUND followed by an optional 547 and a colour name, and returns
     * true for those two words. The eight names are compared case-sensitively and map to 0 (BLACK)
     * through 7 (WHITE). Any other name prints warning 252 and sets no colour, and a token other
     * than 10009 after the word raises UnexpectedTokenException.
     */
    private boolean rmColor(Token tok) throws EndOfProgramException,GeneralErrorException {
    	boolean ret = false;
    	boolean isback = "BACKGROUND".equals(tok.getWord());
    	int i = -1;
    	if (isback || "FOREGROUND".equals(tok.getWord())) {
    		Token t1 = tm.getToken();
    		// Only the literal 547 is skipped here, not toknumValueIS_IN.
    		if (t1.getToknum() == 547) {
    			t1 = tm.getToken();
    		}
    		if (t1.getToknum() != 10009) {
    			throw new UnexpectedTokenException(t1, error);
    		}
    		if ("BLACK".equals(t1.getWord())) {
    			i = 0;
    		} else if ("BLUE".equals(t1.getWord())) {
    			i = 1;
    		} else if ("GREEN".equals(t1.getWord())) {
    			i = 2;
    		} else if ("CYAN".equals(t1.getWord())) {
    			i = 3;
    		} else if ("RED".equals(t1.getWord())) {
    			i = 4;
    		} else if ("MAGENTA".equals(t1.getWord())) {
    			i = 5;
    		} else if ("BROWN".equals(t1.getWord())) {
    			i = 6;
    		} else if ("WHITE".equals(t1.getWord())) {
    			i = 7;
    		} else {
    			error.print(252,2,t1,t1.getWord());
    		}
    		// The name token is rewritten in place as a 10002 token whose word is the index,
    		// pushed back and parsed as an expression, so the colour is stored as a numeric
    		// expression. Example: FOREGROUND RED turns RED into 4 and sets exprForegroundColor.
    		if (i >= 0) {
    			t1.setToknum(10002);
    			t1.setWord(""+i);
    			tm.ungetToken();
    			Expression e = new Expression(new int[] { 0 }, t1, par,pc,tm,error, false, false);
    			if (isback) {
    				exprBackgroundColor = e;
    			} else {
    				exprForegroundColor = e;
    			}
    		}
    		// Consumes the token after the colour so that the caller continues past it.
    		tm.getToken();
    		ret = true;
    	}
    	return ret;
    }

    /**
     * Parses SIZE (730) or CSIZE (any other token here, 384 from the switch) and their units:
     * pixels before or after the value, cells after it, and no units under keyword 409. INQUIRE
     * accepts only a variable. The value replaces both holders of its kind, so the last phrase
     * wins.
     */
    private void size(Token t,Token kw) throws GeneralErrorException,EndOfProgramException {

        Object obj;
        Token spareTok = t;
        t = remgetToken(t);
        if (t.getToknum()==toknumValueIS_IN || t.getToknum()==61 ) {
            t = remgetToken(t);
        }

        if ((kw==null || kw.getToknum()!=409) &&  
        	(t.getToknum()==637 || t.getToknum()==638)) {
            t = remgetToken(t);
            if ( spareTok.getToknum()==730 ){
                sizeInPixel = true;
            } else {
                csizeInPixel = true;
            }
        }

		if (kind == K_INQUIRE) {  // only variable names for INQUIRE
			obj = getVar(t);
		} else {
			obj = getVarOrExpr(t);
		}

        if (spareTok.getToknum()==730) {
            exprSize = null;
            vSize = null;
            if (obj instanceof Expression) {
                exprSize = (Expression) obj;
            } else {
                vSize = (VariableName) obj;
            }
        } else {
            exprCsize = null;
            vCsize = null;
            if (obj instanceof Expression) {
                exprCsize = (Expression) obj;
            } else {
                vCsize = (VariableName) obj;
            }
        }
        Token next = tm.getToken();
        if (kw==null || kw.getToknum()!=409) { 
	        if (next.getToknum()==637 || next.getToknum()==638) {
	            next = remgetToken(next);
	            if (spareTok.getToknum()==730) {
	                sizeInPixel = true;
	            } else {
	                csizeInPixel = true;
	            }
	        }
	        if (next.getToknum()==318 || next.getToknum()==319) {
	            remgetToken(next);
	            if (spareTok.getToknum()==730) {
	                sizeInCell = true;
	            } else {
	                csizeInCell = true;
	            }
	        }
        }
    }
    
    /**
     * Second pass after parsing. Every stored expression is checked, including those inside the
     * four position vectors, then procedure ranges and property variables are resolved. Errors
     * from Expression.check and associateToVarDeclAny propagate to the caller.
     */
    void check(Paragraph par) throws GeneralErrorException {
        GroupAttributes ga;
        if (exprColor != null) {
            exprColor.check();
        }
        if (exprBackgroundColor != null) {
            exprBackgroundColor.check();
        }
        if (exprForegroundColor != null) {
            exprForegroundColor.check();
        }
        if (exprStyle != null) {
            exprStyle.check();
        }
        if (exprLines != null) {
            exprLines.check();
        }
        if (exprClines != null) {
            exprClines.check();
        }
        if (exprSize != null) {
            exprSize.check();
        }
        if (exprCsize != null) {
            exprCsize.check();
        }

        // One loop covers both vectors: indexes below vectLINE.size() read vectLINE, and the rest
        // read vectCLINE shifted back. Example: 2 LINE terms and 1 CLINE term give i = 0 and 1
        // from vectLINE and i = 2 from vectCLINE element 0.
        for (int i=0; i < vectLINE.size() + vectCLINE.size(); i++) {
            ga = (GroupAttributes) (i < vectLINE.size() ? vectLINE.elementAt(i) : vectCLINE.elementAt(i - vectLINE.size()));
            if (ga.exprAttr != null) {
                ga.exprAttr.check();
            }
        }

        for (int i=0; i < vectCOLUMN.size() + vectCCOLUMN.size(); i++) {
            ga = (GroupAttributes) (i < vectCOLUMN.size() ? vectCOLUMN.elementAt(i) : vectCCOLUMN.elementAt(i - vectCOLUMN.size()));
            if (ga.exprAttr != null) {
                ga.exprAttr.check();
            }
        }
        checkPerform(par);
        // globalProps holds name/value pairs; only values that are variables without a declaration
        // are resolved here.
        if (!globalProps.isEmpty()) {
        	VariableName vo = null;
        	for (int i = 0; i < globalProps.size();) {
        		i++; // skip the property name
        		Object objGlob = globalProps.get(i++);
            	if (objGlob instanceof VariableName) {
            		vo = (VariableName) objGlob;
            		if (vo.getVarDecl() == null) {
            			vo.associateToVarDeclAny(pc, false, true, GetVarOpts.NO_OPTS);
            		}
            	}
        	}
        }
        // For control types 11 and 6, LINES and SIZE default to cell units when neither unit was
        // given.
        if (gct == 11 || gct == 6) {
        	if (!linesInCell && !linesInPixel) {
        		linesInCell = true;
        	}
        	if (!sizeInCell && !sizeInPixel) {
        		sizeInCell = true;
        	}
        }
    }
    
    /**
     * For each of the four procedures, the labels are bound to paragraph par and Perform.check
     * writes the start and end paragraph numbers into num. An empty range drops both labels, so no
     * procedure code is printed later; otherwise the numbers are kept for getProcedureObjectCode.
     * num is reused, each check overwriting it.
     */
    void checkPerform(Paragraph par) throws GeneralErrorException {
        int[] num = new int[2];
        if (attrEVENT_p1 != null) {
            attrEVENT_p1.setFoundIn(par);
            if (attrEVENT_p2 != null) {
                attrEVENT_p2.setFoundIn(par);
            }
            // Perform.check fills num[0] and num[1]; the flags passed are the same for all four
            // procedures.
            Perform.check(attrEVENT_p1, attrEVENT_p2, num, false, false, pc);
            // isEmpty is asked of the label's own method when it has one, else of pc.
            if (Perform.isEmpty(attrEVENT_p1.getMethod() != null?attrEVENT_p1.getMethod():pc, 
                    													num[0], num[1], false)) {
                attrEVENT_p1 = null;
                attrEVENT_p2 = null;
            } else {
                attrEVENT_p1Num = num[0];
                attrEVENT_p2Num = num[1];
            }
        }
        if (attrEXCEPTION_p1 != null) {
            attrEXCEPTION_p1.setFoundIn(par);
            if (attrEXCEPTION_p2 != null) {
                attrEXCEPTION_p2.setFoundIn(par);
            }
            Perform.check(attrEXCEPTION_p1, attrEXCEPTION_p2, num, false, false, pc);
            if (Perform.isEmpty(attrEXCEPTION_p1.getMethod() != null?attrEXCEPTION_p1.getMethod():pc, 
			                					num[0], num[1], false)) {
            	attrEXCEPTION_p1 = null;
            	attrEXCEPTION_p2 = null;
            } else {
                attrEXCEPTION_p1Num = num[0];
                attrEXCEPTION_p2Num = num[1];
            }
        }
        if (attrAFTER_p1 != null) {
            attrAFTER_p1.setFoundIn(par);
            if (attrAFTER_p2 != null) {
                attrAFTER_p2.setFoundIn(par);
            }
            Perform.check(attrAFTER_p1, attrAFTER_p2, num, false, false, pc);
            if (Perform.isEmpty(attrAFTER_p1.getMethod() != null?attrAFTER_p1.getMethod():pc, 
            								num[0], num[1], false)) {
                attrAFTER_p1 = null;
                attrAFTER_p2 = null;
            } else {
                attrAFTER_p1Num = num[0];
                attrAFTER_p2Num = num[1];
            }
        }
        if (attrBEFORE_p1 != null) {
            attrBEFORE_p1.setFoundIn(par);
            if (attrBEFORE_p2 != null) {
                attrBEFORE_p2.setFoundIn(par);
            }
            Perform.check(attrBEFORE_p1, attrBEFORE_p2, num, false, false, pc);
            if (Perform.isEmpty(attrBEFORE_p1.getMethod() != null?attrBEFORE_p1.getMethod():pc, 
										num[0], num[1], false)) {
            	attrBEFORE_p1 = null;
            	attrBEFORE_p2 = null;
            } else {
                attrBEFORE_p1Num = num[0];
                attrBEFORE_p2Num = num[1];
            }
        }
    }

    /**
     * Builds the position calls and stores kw. Precedence: a single unsigned literal LINE with a
     * single unsigned literal COLUMN gives one meth+Location(line, column); else a literal AT
     * gives LocationAt with its code quoted plus the pixel flag and its negation; else a variable
     * AT; else every COLUMN term, then every LINE term, through getCode. CCOLUMN and CLINE terms
     * are appended in every case.
     */
    public StringBuffer getLINEPOSAttributeCode(Token kw, String meth) {
    	StringBuffer tmp = new StringBuffer();
    	this.kw = kw;
        
        Token t = null;
        Token t1 = null;
        if (vectLINE.size() == 1 && vectCOLUMN.size() == 1 &&
        		((GroupAttributes) vectLINE.firstElement()).getSignAttr() == null &&
        		((GroupAttributes) (vectCOLUMN.firstElement())).getSignAttr() == null &&	
                (t = ((GroupAttributes) vectLINE.firstElement()).getAttr()) != null
            && 
                (t1 = ((GroupAttributes) (vectCOLUMN.firstElement())).getAttr()) != null) {
        	tmp.append(meth + "Location"+"("+
        			t.getCodeFltLiteral(tm.getDecimalPointIsComma())+", "+
        			t1.getCodeFltLiteral(tm.getDecimalPointIsComma())+")");
        } else if (attrAT!=null) {
        	tmp.append(meth + "LocationAt"+"(\"");
            tmp.append(attrAT.getCode());
            tmp.append("\",");
            tmp.append(atInPixel);
            tmp.append(",");
            tmp.append(!atInPixel);
            tmp.append(")");
        } else if (vAt!=null) {
            tmp.append(meth + "LocationAt"+"("+vAt.getCode());
            // Units are added only when one was given, and then the AT value is passed in its
            // string form.
            if  (atInPixel || atInCell) {
                tmp.append(".toString(), "+atInPixel+", "+atInCell);
            }
            tmp.append(")");
        } else {
            for (int i=0; i < vectCOLUMN.size(); i++) {
                // useEcv is on when there is no statement keyword, so long expressions are wrapped
                // as ECV callbacks.
                tmp.append(((GroupAttributes) vectCOLUMN.elementAt(i)).getCode(meth, false, this.kw==null));
            }
            
            for (int i=0; i < vectLINE.size(); i++) {
                tmp.append(((GroupAttributes) vectLINE.elementAt(i)).getCode(meth, false, this.kw==null));
            }
        }
        // CLINE and CCOL place the control as LINE and COL do
        for (int i=0; i < vectCCOLUMN.size(); i++) {
            tmp.append(((GroupAttributes) vectCCOLUMN.elementAt(i)).getCode(meth, false, this.kw==null));
        }
        for (int i=0; i < vectCLINE.size(); i++) {
            tmp.append(((GroupAttributes) vectCLINE.elementAt(i)).getCode(meth, false, this.kw==null));
        }
        
		return tmp;

    }

    /**
     * Builds the SIZE and LINES calls. CSIZE or CLINES values stand in only when the plain
     * attribute has neither a variable nor an expression. For keywords 591 and 538 each call gets
     * two unit flags: ", false, false" by default, ", false, true" for pixels and ", true, false"
     * for cells.
     */
    public StringBuffer getLINESSIZEAttributeCode(Token kw, String meth) {
    	StringBuffer tmp = new StringBuffer();
    	// CSIZE and CLINES size the control as SIZE and LINES do
    	VariableName vSize = this.vSize != null || this.exprSize != null ? this.vSize : vCsize;
    	Expression exprSize = this.vSize != null || this.exprSize != null ? this.exprSize : exprCsize;
    	VariableName vLines = this.vLines != null || this.exprLines != null ? this.vLines : vClines;
    	Expression exprLines = this.vLines != null || this.exprLines != null ? this.exprLines : exprClines;
    	String addsp = "";
    	String addll = "";
    	this.kw = kw;
        if (this.kw != null && (this.kw.getToknum() == 591 || this.kw.getToknum() == 538)) {
            if (vLines!=null || exprLines!=null) {
        		addll = ", false, false";
        		if (linesInPixel) {
        			addll = ", false, true";
        		} else 
	        	if (linesInCell) {
	        		addll = ", true, false";
	        	}
        	}
        	if (vSize!=null || exprSize!=null) {
        		addsp = ", false, false";
        		if (sizeInPixel) {
        			addsp = ", false, true";
        		} else 
	        	if (sizeInCell) {
	        		addsp = ", true, false";
	        	}
        	}
        }

        // Variables print as separate Sizes and Lines calls through printVariableName.
        if (vSize!=null) {
            tmp.append(meth + "Sizes" +"("+printVariableName(vSize)+addsp+")");
        }

        if (vLines!=null) {
            tmp.append(meth + "Lines" +"("+printVariableName(vLines)+addll+")");
        }

        if (this.kw!=null && (this.kw.getToknum()==591 || this.kw.getToknum()==538) ||
            (exprSize==null || exprLines==null)) {

        	if (exprSize!=null) {
        		tmp.append(meth + "Sizes" +"("+exprSize.getCode()+".floatValue()"+addsp+")");
        	}
        	if (exprLines!=null) {
        		tmp.append(meth + "Lines" +"("+exprLines.getCode()+".floatValue()"+addll+")");
        	}
        } else {
        	tmp.append(meth + "Size" +"("+exprLines.getCode()+".floatValue(), "+
                          exprSize.getCode()+".floatValue())");
        }

		return tmp;

    }
    

    /**
     * Shortcut for the full builder with line/position code on, posmeth equal to meth, and
     * ignoreline and idelinepos off.
     */
    public StringBuffer getGraphicalScreenAttributeCode(Token kw, String meth) {
    	StringBuffer tmp = new StringBuffer();
    	tmp.append(getGraphicalScreenAttributeCode(kw, meth, true));
    	return tmp;
    }

    public StringBuffer getGraphicalScreenAttributeCode(Token kw, String meth, boolean linePos) {
    	return getGraphicalScreenAttributeCode(kw,meth,meth,linePos);
    }
    public StringBuffer getGraphicalScreenAttributeCode(Token kw, String meth, String posmeth,
    		                                    boolean linePos) {
    	return getGraphicalScreenAttributeCode(kw,meth,posmeth,linePos, false);
    }
    public StringBuffer getGraphicalScreenAttributeCode(Token kw, String meth, String posmeth,
                                                        boolean linePos, boolean ignoreline) {
    	return getGraphicalScreenAttributeCode(kw, meth, posmeth, linePos, ignoreline, false);
    }
    /**
     * Emits the calls for every recorded attribute into one buffer, in a fixed order. meth
     * prefixes most calls; meth1 is meth, or .modify under keyword 591, and prefixes the visual
     * ones such as style, colours, menu, font, enabled, visible and properties. linePos adds size
     * and position code, idelinepos only the size code, and ignoreline, when linePos is off,
     * prints LINE and COLUMN offsets only.
     */
    public StringBuffer getGraphicalScreenAttributeCode(Token kw, String meth, String posmeth,
            								boolean linePos, boolean ignoreline, boolean idelinepos) {
        StringBuffer tmp = new StringBuffer();
		this.kw = kw;
        
        String meth1 = meth;
        if (this.kw != null && this.kw.getToknum() == 591) {
            meth1 = ".modify";
        }
        // A style variable prints through printVariableName; an expression prints its intValue().
        if (vStyle!=null) {
            tmp.append(meth1 + "StyleType"+"("+printVariableName(vStyle)+")");
        } else if (exprStyle!=null) {
            tmp.append(meth1 + "StyleType"+"("+exprStyle.getCode()+".intValue())");
        }

        // SCROLL prints the down flag and then the amount from vScroll, the literal, or null.
        if (attrSCROLLUP || attrSCROLLDOWN) {
            tmp.append(meth1 + "Scroll" + "(");
            tmp.append(attrSCROLLDOWN);
            
            tmp.append(", ");
            if (vScroll!=null) {
                tmp.append(vScroll.getCode());
            } else {
                if (attrSCROLL!=null)
                    tmp.append(tm.getCodeLiteral(attrSCROLL));
                else 
                    tmp.append("null");
            }
            tmp.append(")");            
        }
        
        if (attrJUSTLEFT) {
            tmp.append(meth1 + "Style"+"(\"LEFT\")");
        }
        
        if (attrUPPER) {
            tmp.append(meth + "Style"+"(\"UPPER\")");
        }
        
        if (attrLOWER) {
            tmp.append(meth + "Style"+"(\"LOWER\")");
        }
        
        if (attrJUSTRIGHT) {
            tmp.append(meth1 + "Style"+"(\"RIGHT\")");
        }
        
        if (attrJUSTCENTERED) {
            tmp.append(meth1 + "Style"+"(\"CENTERED\")");
        }
        
        if (vDefault!=null) {
            tmp.append(meth+"Default"+"("+vDefault.getCode()+")");
        } else if (attrDEFAULT!=null)  {
            tmp.append(meth+"Default"+"("+tm.getCodeLiteral(attrDEFAULT)+")");
        }

        // A menu or generic handle is printed inside extra parentheses, any other menu variable as
        // its plain code. Both use getCode, not printVariableName, so they are neither subscripted
        // nor registered.
        if (vMenu !=null) {
            if (vMenu.getVarDecl().isMenuHandle() || vMenu.getVarDecl().isGenericHandle()) {
            	tmp.append(meth1 + "Menu"+"((("+vMenu.getCode()+")))");
            } else {
            	tmp.append(meth1 + "Menu" +"("+vMenu.getCode()+")");
            }
        }
        
        if (popupMenuNull) {
            tmp.append(meth1 + "Menu((CobolGUIMenu)null)");
        }

        // The font variable goes through printVariableName in both forms; only handles get the
        // extra parentheses.
        if (vFont !=null) {
            if (vFont.getVarDecl().isFontHandle() || vFont.getVarDecl().isGenericHandle()) {
            	tmp.append(meth1 + "Font" +"((("+printVariableName(vFont)+")))");
            } else {
            	tmp.append(meth1 + "Font" +"("+printVariableName(vFont)+")");
            }
        }
        
        // Unit calls for LINES and SIZE are emitted here except under keywords 591 and 538, where
        // getLINESSIZEAttributeCode passes them as arguments instead. In this branch meth1 equals
        // meth, so the test amounts to meth being .set or .modify, ignoring case.
        if (this.kw==null || this.kw!=null && this.kw.getToknum()!=591 && this.kw.getToknum()!=538) {
            if (meth.equalsIgnoreCase(".set") || meth1.equalsIgnoreCase(".modify")) {
            	if (vLines!=null || exprLines!=null) {
            		if (linesInPixel) {
            			tmp.append(meth+"LinesInPixel(true)");
            		} else if (linesInCell) {
	            		tmp.append(meth+"LinesInCell(true)");
	            	}
            	}
            }
            
            if (meth.equalsIgnoreCase(".set") || meth1.equalsIgnoreCase(".modify")) {
            	if (vSize!=null || exprSize!=null) {
            		if (sizeInPixel) {
            			tmp.append(meth+"SizesInPixel(true)");
            		} else if (sizeInCell) {
	            		tmp.append(meth+"SizesInCell(true)");
	            	}
            	}
            }
        }

        if (linePos || idelinepos) { 
			tmp.append(getLINESSIZEAttributeCode(this.kw, meth1));
		}

        // canatc is false for the keyword words ACCEPT, DESTROY, INQUIRE and MODIFY, compared in
        // upper case. The cell-unit calls are then left out, and the pixel-unit ones are printed
        // with .set for MODIFY and left out for the other three.
        boolean canatc = true;
        if (this.kw != null) {
        	String tkw = this.kw.getWord().toUpperCase();
			if (tkw.equals("ACCEPT") ||
				tkw.equals("DESTROY") ||
				tkw.equals("INQUIRE") ||
				tkw.equals("MODIFY")) {
				canatc = false;
			}
        }    	

        // MODIFY ... LINE n PIXELS: the unit is set before the place it is of
        String atp = canatc ? meth : this.kw.getWord().equalsIgnoreCase("MODIFY") ? ".set" : null;
        if (columnInPixel && atp != null) {
            tmp.append(atp+"AtColumnInPixel(true)");
        }
        if (lineInPixel && atp != null) {
            tmp.append(atp+"AtLineInPixel(true)");
        }

        if (columnInCell && canatc) {
            tmp.append(meth+"AtColumnInCell(true)");
        }
        if (lineInCell && canatc) {
            tmp.append(meth+"AtLineInCell(true)");
        }
        // Under the RM compatibility flag, DISPLAY and ACCEPT clear the screen before the position
        // calls. The complementary test further down prints the clear after them in every other
        // case, so EraseScreen() appears at most once.
        if ((kind == K_DISPLAY || kind == K_ACCEPT) && tm.isRmCompFlag() && attrERASE_SCREEN) {
            tmp.append(meth+"EraseScreen()");
        }
        if (linePos) {
            tmp.append(getLINEPOSAttributeCode(this.kw, posmeth));
        } else if (ignoreline) {
            // getCode is called with creating true, so only signed terms print, and absolute LINE
            // and COLUMN values are left out here.
            for (int i=0; i < vectLINE.size(); i++) {
                tmp.append(((GroupAttributes) vectLINE.elementAt(i)).getCode(meth, true));
            }
            for (int i=0; i < vectCOLUMN.size(); i++) {
                tmp.append(((GroupAttributes) vectCOLUMN.elementAt(i)).getCode(meth, true));
            }
        }
        // Literal ID and HELP-ID values win over variables.
        if (attrID!=null) {
            tmp.append(meth+"Id"+"("+attrID.getCodeFltLiteral(tm.getDecimalPointIsComma())+")");
        } else if (vId!=null) {
            tmp.append(meth+"Id"+"("+printVariableName(vId)+")");
        }
        if (attrHELPID!=null) {
            tmp.append(meth+"HelpId"+"("+attrHELPID.getCodeFltLiteral(tm.getDecimalPointIsComma())+")");
        } else if (vHelpId!=null) {
            tmp.append(meth+"HelpId"+"("+printVariableName(vHelpId)+")");
        }
        printTitle(meth1, tmp);
        if (attrKEY!=null) {
            tmp.append(meth+"Key"+"("+tm.getCodeLiteral(attrKEY)+")");
        } else if (vKey!=null) {
            tmp.append(meth+"Key"+"("+printVariableName(vKey)+")");
        }
        if (vColor!=null ) {
            tmp.append(meth1+"Color"+"("+printVariableName(vColor)+")");
        } else if (exprColor!= null) {
            tmp.append(meth1+"Color"+"("+exprColor.getCode()+".intValue())");
        }
        // BACKGROUND RGB selects ColorBackRGB, otherwise ColorBackground; the variable wins over
        // the expression.
        if (vBackground != null || exprBackgroundColor != null) {
            tmp.append(meth1);
            if (attrBACK_RGB) {
            	tmp.append("ColorBackRGB (");
            } else {
            	tmp.append("ColorBackground(");
            }
            if (vBackground != null) 
            	tmp.append(printVariableName(vBackground));
            else 
            if (exprBackgroundColor != null) 
            	tmp.append(exprBackgroundColor.getCode()+".intValue()");
            tmp.append(")");
        }
        // FOREGROUND works likewise, with ColorForeRGB for the RGB form.
        if (vForeground != null || exprForegroundColor != null) {
            tmp.append(meth1);
            if (attrFORE_RGB) {
            	tmp.append("ColorForeRGB (");
            } else {
            	tmp.append("ColorForeground(");
            }
            if (vForeground != null) 
            	tmp.append(printVariableName(vForeground));
            else
            if (exprForegroundColor != null) 
            	tmp.append(exprForegroundColor.getCode()+".intValue()");
            tmp.append(")");
        }
        if (attrCONTROL!=null || vControl!=null ) {
            tmp.append(meth+"ControlString");
            // The -cr option selects the ControlStringCR method name.
            if (pc.getOption("-cr")!=null) {
                tmp.append("CR");
            }
            tmp.append("(");
            if (attrCONTROL!=null) {
                tmp.append(tm.getCodeLiteral(attrCONTROL)+")");
            } else if (vControl!=null) {
                tmp.append(printVariableName(vControl)+")");
            }
        }
        if (attrNOADVANCING) {
            tmp.append(meth+"Noadvancing"+"(true)");
        }
        if (attrNOECHO) {
            tmp.append(meth+"Noecho"+"(true)");
        }
        if (attrREQUIRED) {
            tmp.append(meth+"Required"+"(true)");
        }
        if (attrFULL) {
            tmp.append(meth+"Full"+"(true)");
        }
        if (attrZEROFILL) {
            tmp.append(meth+"ZeroFill"+"(true)");
        }
        if (attrUPDATE) {
            tmp.append(meth+"Update"+"(true)");
        }
        if (withNoScroll) {
			tmp.append(meth + "WithNoScroll(true)");
		}

        if (attrREVERSE) {
            tmp.append(meth+"Reverse"+"(true)");
        }
        if (attrBEEP || attrBELL) {
            tmp.append(meth+"Beep"+"(true)");
        }
        // Highlight comes through addAttrHIGH without force, so it is printed only when
        // attrHIGHLIGHT is set.
        tmp.append(addAttrHIGH(meth1,false));
        if (attrLOWLIGHT) {
            tmp.append(meth1+"Lowlight"+"(true)");
        }

        if (attrUNDERLINE) {
            tmp.append(meth1+"Underline"+"(true)");
        }
        
        if (attrBLINK) {
            tmp.append(meth1+"Blink"+"(true)");
        }

        if (attrSTANDARD) {
            tmp.append(meth1+"Standard"+"(true)");
        }

        if (attrBACKHIGHT) {
            tmp.append(meth1+"BackHigh"+"(true)");
        }

        if (attrBACKLOW) {
            tmp.append(meth1+"BackLow"+"(true)");
        }

        if (attrBACKSTD) {
            tmp.append(meth1+"BackStandard"+"(true)");
        }

        if (attrERASE_EOS) {
            tmp.append(meth+"EraseEos"+"()");
        }
        if (attrERASE_EOL) {
            tmp.append(meth+"EraseEol"+"()");
        }
        // The complement of the RM test above: EraseScreen() is printed here for every other kind,
        // or for any kind without the flag.
        if ((kind!=K_DISPLAY && kind!=K_ACCEPT || !tm.isRmCompFlag()) && attrERASE_SCREEN) {
            tmp.append(meth+"EraseScreen()");
        }
        
        if (attrAUTO) {
            // In MODIFY, AUTO is printed as a style rather than as a flag.
            tmp.append(meth+( kind == K_MODIFY ? "Style(\"AUTO\")" : "Auto(true)"));
        }
        // PromptChar takes the literal word's second character; for example, a word of three
        // characters gives its middle one. Without a character, screen entries and PROMPT print
        // Prompt(true).
        if (attrPROMPT_CH!=null) {
            tmp.append(meth+"PromptChar"+
                           "('"+ attrPROMPT_CH.getWord().charAt(1) + "')");
        } else if (kind == K_SCREEN || attrPROMPT) {
            tmp.append(meth+"Prompt(true)");
        }
        
        if (attrALL) {
            tmp.append(meth+"All(true)");
        }

        // Three states: a variable is printed as is; false prints Enabled(false) except in .get
        // code; true prints only when ENABLED was written with a value, not for the default.
        if (vEnabled!=null) {
            tmp.append(meth1+"Enabled("+printVariableName(vEnabled)+")");
        } else if (attrENABLED==false) {
        	if (!meth.equalsIgnoreCase(".get")) { 
        		tmp.append(meth1+"Enabled(false)");
        	}
        } else if (attrENABLED && thereisTokenEnabled && !meth.equalsIgnoreCase(".get")) {
            tmp.append(meth1+"Enabled(true)");
        }
        
        if (vVisible!=null) {
            tmp.append(meth1+"Visible("+printVariableName(vVisible)+")");
        } else if (attrVISIBLE==false) {
        	if (!meth.equalsIgnoreCase(".get")) { 
        		tmp.append(meth1+"Visible(false)");
        	}
        } else if (attrVISIBLE && thereisTokenVisible && !meth.equalsIgnoreCase(".get")) {
            tmp.append(meth1+"Visible(true)");
        }
        
        // A zero procedure and a named one print as separate calls, so both can appear for the
        // same attribute.
        if (afterProcedureNull || attrAFTER_p1!=null) {
        	if (afterProcedureNull) {
        		tmp.append(meth+"AfterProc(null, -1, -1)");
        	}
            if (attrAFTER_p1!=null) {
            	tmp.append(meth+"AfterProc(");
            	getProcedureObjectCode(attrAFTER_p1,attrAFTER_p2,attrAFTER_p1Num,attrAFTER_p2Num,false,tmp);
            	tmp.append(")");                
            }
        }

        // Not printed under keyword 409.
        if (vHandle != null && (this.kw==null || this.kw!=null && (this.kw.getToknum()!=409)) ) {
            // INQUIRE ... HANDLE IN item reads the handle
            tmp.append((kind == K_INQUIRE ? ".getHandle(" : ".setHandle(")+printVariableName(vHandle)+")");
        }
        
        // USING passes the table mode word in upper case, or NO_TABLE, and then the length value
        // when one was given.
        if (vUsing != null) { 
            tmp.append(meth1+"Using("+printVariableName(vUsing));
            if (attrUSING_MULTIPLE != null) {
        		tmp.append(" ," + "\"" + attrUSING_MULTIPLE.getWord().toUpperCase() + "\"");
        	} else {
        		tmp.append(" ," + "\"NO_TABLE\"");
        	}
            if (lengthPropVar!=null || lengthPropToken!=null) {
            	if (lengthPropVar!=null)
            		tmp.append(" ," + lengthPropVar.getCode());
            	else
            		tmp.append(" ," + tm.getCodeLiteral(lengthPropToken));
            }
            tmp.append(")");
        }
        // FROM prints the variable or, failing that, the literal in from, which a USING literal
        // also sets.
        if (vFrom != null || this.from != null) {
            tmp.append(meth+"From(");
            if (vFrom != null) {
            	tmp.append(printVariableName(vFrom));
            } else {
            	tmp.append(tm.getCodeLiteral(this.from));
            }
        	if (attrFROM_MULTIPLE != null) {
        		tmp.append(" ," + "\"" + attrFROM_MULTIPLE.getWord().toUpperCase() + "\"");
        	}       	
            tmp.append(")");
        }
        if (vTo != null) {
            tmp.append(meth+"To(");
        	tmp.append(printVariableName(vTo));
        	if (attrTO_MULTIPLE != null) {
        		tmp.append(" ," + "\"" + attrTO_MULTIPLE.getWord().toUpperCase() + "\"");
        	}
            tmp.append(")");
        }

        // BEFORE and EXCEPTION use meth, EVENT uses meth1, and only EVENT passes the status code
        // through getProcedureObjectCode.
        if (beforeProcedureNull || attrBEFORE_p1!=null) {
        	if (beforeProcedureNull) {
        		tmp.append(meth+"BeforeProc(null, -1, -1)");
        	}        	
            if (attrBEFORE_p1!=null) {
            	tmp.append(meth+"BeforeProc(");
            	getProcedureObjectCode(attrBEFORE_p1,attrBEFORE_p2,attrBEFORE_p1Num,attrBEFORE_p2Num,false,tmp);
            	tmp.append(")");                
            }
        }
        if (eventProcedureNull || attrEVENT_p1 != null) {
        	if (eventProcedureNull) {
        		tmp.append(meth1+"EventProc(null, -1, -1)");
        	}
            if (attrEVENT_p1 != null) {
            	tmp.append(meth1+"EventProc("); 
            	getProcedureObjectCode(attrEVENT_p1,attrEVENT_p2,attrEVENT_p1Num,attrEVENT_p2Num,true,tmp);
            	tmp.append(")"); 
            }
        }
        if (exceptionProcedureNull || attrEXCEPTION_p1!= null) {
        	if (exceptionProcedureNull) {
        		tmp.append(meth+"ExceptionProc(null, -1, -1)");
        	}
            if (attrEXCEPTION_p1 != null) {
            	tmp.append(meth+"ExceptionProc(");
            	getProcedureObjectCode(attrEXCEPTION_p1,attrEXCEPTION_p2,attrEXCEPTION_p1Num,attrEXCEPTION_p2Num,false,tmp);
            	tmp.append(")"); 
            }
        }

        if (hintVar!= null || hintToken!=null) {
            tmp.append(meth1+"ToolTipText"+"(");
            if (hintToken!=null) {
                tmp.append(tm.getCodeLiteral(hintToken));
            } else {
                tmp.append(hintVar.getCode());
            }
            tmp.append(")");
        }

        // Styles print as setStyle calls whatever meth is.
        for (int i = 0; i < controlStyles.size(); i++) {
        	tmp.append(".setStyle(\"" + controlStyles.get(i) + "\")");
        }
        // Each name/value pair prints as meth1+Prop(name, value[, giving item]). Lists become a
        // String array of String.valueOf items; literals print via getCodeLiteral. Variables
        // naming a screen declaration print through getCodeName's control form, other variables
        // through printVariableName, and expressions through Factory.getStrLiteral of their string
        // form.
        if (!globalProps.isEmpty()) {
        	String prop = null;
        	Token token = null;
        	VariableName vo = null;
        	for (int i = 0; i < globalProps.size();) {
        		prop = (String) globalProps.get(i++);
        		Object objGlob = globalProps.get(i++);
        		tmp.append(meth1+"Prop" + "(\"" + prop + "\", ");
        		if (objGlob instanceof List) {
        			tmp.append("new String[] {");
        			for (int j = 0; j < ((List) objGlob).size(); j++) {
        				Object o = ((List) objGlob).get(j);
        				tmp.append(j > 0 ? ", String.valueOf(" : "String.valueOf(");
        				tmp.append(o instanceof Token ? tm.getCodeLiteral((Token) o)
        						: o instanceof VariableName ? printVariableName((VariableName) o)
        						: ((Expression) o).getCode()).append(")");
        			}
        			tmp.append("}");
        		} else
        		if (objGlob instanceof Token) {
        			token = (Token) objGlob;
                	tmp.append(tm.getCodeLiteral(token));
        		} else
            	if (objGlob instanceof VariableName) {
            		vo = (VariableName) objGlob;
                    try {                    
	                    if (vo.getVarDecl() == null) {
	                    	vo.associateToVarDeclAny(pc, false, true, GetVarOpts.NO_OPTS);
                        }
                    } catch (GeneralErrorException e) {
                        // do nothing
                    }
                    if (vo.getVarDecl() != null && vo.getVarDecl() instanceof VariableDeclarationScreen) {
                        tmp.append(getCodeName(vo, true));
                    } else {
            		tmp.append(printVariableName(vo));
                    }
            	} else {
            		tmp.append("Factory.getStrLiteral(" + ((Expression) objGlob).getCode()+".toString()"+")");
            	}
        		// propGivings is an identity map, so the GIVING item is found only for the very
        		// value object stored with it.
        		if (propGivings.get(objGlob) != null)
        			tmp.append(", " + printVariableName(propGivings.get(objGlob)));
            	tmp.append(")");
        	}
        }
		return tmp;
    }
    
    /**
     * Writes the procedure arguments: the object owning the paragraphs, the start and end numbers
     * from checkPerform, and, for event procedures, the special-names status code. The owner is
     * class$<unique id>.this inside a CobolMethod, a new instance of the method's local data class
     * when the label belongs to a method, and <class name>.this otherwise.
     */
    private void getProcedureObjectCode(LabelName pLabelName, LabelName pThruLabel, int pStartLabelIndex, int pEndLabelIndex,
										boolean event, StringBuffer sb) {
        String methodName;
		StringBuffer innerBuff;
		if (pc.registerScreenAttrs) {
        	innerBuff = new StringBuffer();
        	innerBuff.append("new ProcedureObject(");
        } else {
        	innerBuff = sb;
        }
        if (pc instanceof CobolMethod) {
        	innerBuff.append("class$");
        	innerBuff.append(((CobolMethod)pc).getUniqueId());
        	innerBuff.append(".this");
        } else if (pLabelName.getMethod() != null) {
        	innerBuff.append("new ");
        	innerBuff.append(pLabelName.getMethod().getLocalDataClass());
        	innerBuff.append("()");
        } else {
        	innerBuff.append(pc.getClassName());
        	innerBuff.append(".this");
        }
        innerBuff.append(", ");
        innerBuff.append(pStartLabelIndex + ", ");
        innerBuff.append(pEndLabelIndex);
        if (event) {
        	innerBuff.append(", ");
        	innerBuff.append(pc.getCodeScreenEventStatusSpecialNames());
        }
        // With registration on, the arguments are wrapped in new ProcedureObject(...) and stored
        // in pc.screenProcs with the paragraph's Java name as value, joined as start_thru_end for
        // a range. Only params.getProcedure(name) goes into sb. Example: start paragraph A and end
        // paragraph B give the name A_thru_B.
        if (pc.registerScreenAttrs) {
        	innerBuff.append(")");
	    	methodName = pLabelName.getParagraph().getJavaName();
        	if (pThruLabel != null) {
    	    	methodName += "_thru_" + pThruLabel.getParagraph().getJavaName();
        	}
        	pc.screenProcs.put(innerBuff.toString(), methodName);
        	sb.append("params.getProcedure(\"" + methodName + "\")");
        }

    }

    /**
     * Indexed by the HEADER_TYPE_* constants below, so the order of the three names must match
     * them.
     */
    private static final String[] codeHeaderType = new String[] {
        "Control",
        "GUITerminalDisplay",
        "GUITerminalAcceptScreen",
    };

    final static int HEADER_TYPE_CONTROL = 0;
	final static int HEADER_TYPE_LABEL   = 1;
	final static int HEADER_TYPE_ENTRY_FIELD = 2;
    /**
     * Chooses the header class. Input fields (USING or TO variables) come first, then display
     * values (FROM, the using token, a literal first title) as labels. After that, without types,
     * ofs 0 with one set gives a label and anything else a control; with types, the result is an
     * entry field.
     */
    int getHeaderType(char types[], int ofs) {
        if (vUsing!=null || vTo!=null) {
            return HEADER_TYPE_ENTRY_FIELD;
        } else if (from!=null || vFrom!=null || using!=null ||
        		title.isTokenTitle(0)) {
            return HEADER_TYPE_LABEL;
        } else if (types==null) {
            return ofs==0&&one ? HEADER_TYPE_LABEL : HEADER_TYPE_CONTROL;
        } else { // types!=null;
            return HEADER_TYPE_ENTRY_FIELD;
        }
    }

    String getScreenAttributeCodeHeaderType(char types[], int ofs, boolean control) {
        if (control) {
            return codeHeaderType[HEADER_TYPE_CONTROL];
        } else {
            return codeHeaderType[getHeaderType(types, ofs)];
        }
    }
    
    String getScreenAttributeLINEPOSITION() {
        StringBuffer tmp = new StringBuffer();

        if (vectLINE.size()==0) {
            if (attrAT!=null) {
                tmp.append(tm.getCodeLiteral(attrAT));
            } else if (vAt!=null) {
                tmp.append(vAt.getCode());
            }
            if (attrAT==null && vAt==null) {
                tmp.append("-1,0F");
            } else {
	            if  (!atInPixel && !atInCell) {
	                tmp.append(".tofloat()");
	            } else {
	                tmp.append(".toString(), "+atInPixel+", "+atInCell);
	            }
	        }
        } else {
        	if (vectLINE.size()>0){
	            GroupAttributes attr = (GroupAttributes) vectLINE.firstElement();
	            if (attr.getAttr()!=null) {
	                tmp.append(attr.getAttr().getCodeFltLiteral(tm.getDecimalPointIsComma()));
	            } else if (attr.getVAttr()!=null) {
	                tmp.append(attr.getVAttr().getCode());
	                tmp.append(".tofloat()");
	            } else if (attr.getExprAttr()!=null) {
	                tmp.append(attr.getExprAttr().getCode());
	                tmp.append(".floatValue()");
	            } else {
	                tmp.append("0.0F");
	            }
	        } else {
	            tmp.append("-1.0F");
	        }
	
	        tmp.append(", ");
	
	        if (vectCOLUMN.size()>0) {
	            GroupAttributes attr = (GroupAttributes) vectCOLUMN.firstElement();
	            if (attr.getAttr()!=null) {
	                tmp.append(attr.getAttr().getCodeFltLiteral(tm.getDecimalPointIsComma()));
	            } else if (attr.getVAttr()!=null) {
	                tmp.append(attr.getVAttr().getCode());
	                tmp.append(".tofloat()");
	            } else if (attr.getExprAttr()!=null) {
	                tmp.append(attr.getExprAttr().getCode());
	                tmp.append(".floatValue()");
	            } else {
	                tmp.append("0.0F");
	            }
	        } else {
	            tmp.append("-1.0F");
	        }
	        
	        if (lineInPixel || columnInPixel || lineInCell || columnInCell) {
	        	tmp.append(", " + lineInPixel + ", " + columnInPixel + ", " + lineInCell + ", " + columnInCell);
	        }
        }
        return tmp.toString();
    }

    /**
     * After check(), a procedure whose range was empty has been dropped, so these methods report
     * only non-empty ranges.
     */
    public boolean hasProcedureAfter() {
        return  (attrAFTER_p1 != null);
    }

    public boolean hasProcedureBefore() {
        return  (attrBEFORE_p1 != null);
    }

    public boolean hasProcedureEvent() {
        return  (attrEVENT_p1 != null);
    }

    public boolean hasProcedureException() {
        return  (attrEXCEPTION_p1 != null);
    }

    /**
     * A numeric variable only: an expression or a void value raises error 17, and a non-numeric
     * one error 49.
     */
    private VariableName getVar(Token t) throws GeneralErrorException,EndOfProgramException {
        return (VariableName) getVarOrExpr(t, -1, true, false, false);
    }
    private Object getVarOrExpr(Token t) throws GeneralErrorException,EndOfProgramException {
        return getVarOrExpr(t, -1, true, false, true);
    }
    private Object getVarOrExpr(Token t, int controlType, boolean report) throws GeneralErrorException,EndOfProgramException {
        return getVarOrExpr(t, controlType, report, false, true);
    }
    /**
     * Reads one operand starting at t. With a control type other than 100, a name that is a style
     * or property of that control returns null before any token is consumed. Otherwise an
     * Expression is parsed from t; on a void value the stream is rewound to the marker and null
     * returned, unless report is set, which raises error 17.
     */
    private Object getVarOrExpr(Token t, int controlType, boolean report, boolean allowNonNumeric, boolean allowExpr) throws GeneralErrorException,EndOfProgramException {
    	if (controlType >= 0 && controlType != 100) {
        	String name = t.getWord().toUpperCase();
    		if (t.getToknum() == 10009 &&
    			(GUIControl.containsStyle(t, controlType, error, guiWd2UnsupportedLog) || GUIControl.containsProperty(t, name, controlType, error))) {
    			return null;
    		}
    	}
        Object ret = null;
        Token savTok;
        TokenManager.Marker mark = tm.getMarker();
        tm.setMarker(mark);
        tm.ungetToken();
        int []flag    = new int[] {0};
        Expression  e  = new Expression(flag, t, par, pc, tm, error,
                                        false, false);
        Token kw = e.keyWord;
        if (e.isVoid()) {
            if (report) {
                throw new GeneralErrorException(17, 4, kw, kw.getWord(), error);
            } else {
                tm.rewindToMarker(mark);
                return null;
            }
        }
        // When non-numeric values are not allowed, the only non-numeric value accepted is a null
        // token, which is rewritten to numeric zero; any other raises error 49.
        if (!allowNonNumeric && !e.isNumeric()) {
            savTok = e.getAsToken();
            if (savTok==null || !savTok.isNull()) {
                throw new GeneralErrorException(
                        49, 4,
                        kw, kw.getWord(),error);
            }
            savTok.setNumZero();
            e.setNumericType();
        }

        // A non-zero flag set by the Expression parse raises error 44.
        if (flag[0]!=0) {
            throw new GeneralErrorException(44,
                    				4, kw, kw.getWord(),error);
        }
        
        // Resets the stream so that the caller's next getToken reads past the value.
        tm.getToken();
        tm.removeToMarker(mark);
        tm.ungetToken();
        // A lone variable with no operator is returned as a VariableName and gets checkDimension.
        // Anything else is returned as an Expression when allowExpr is set, and raises error 17
        // otherwise.
        if (!e.hasOperator && e.firstVar!=null) {
            ret = e.firstVar;
        } else if (allowExpr) {
        	ret = e;
        } else {
            throw new GeneralErrorException(17, 4, kw, kw.getWord(), error);
        }
        if (!(ret instanceof Expression)) {
            checkDimension((VariableName)ret);
        }
        
        return ret;
    }
    
    /**
     * True unless the keyword is token 538; a null keyword also gives true.
     */
    private boolean isNotInquireCmd(Token kw) {
        return kw == null || kw.getToknum()!=538;
    }

    public boolean getAttrNOADVANCING() {
        return attrNOADVANCING;
    }

    public void setAttrNOADVANCING(boolean attrNOADVANCING) {
        this.attrNOADVANCING = attrNOADVANCING;
    }
    
	/**
	 * CSIZE and CLINES count too, matching the fallback in getLINESSIZEAttributeCode.
	 */
	public boolean haveSizeAttribute() {
		return (exprSize != null || vSize != null || exprCsize != null || vCsize != null);
	}
	
	public boolean haveLinesAttribute() {
		return (exprLines != null || vLines != null || exprClines != null || vClines != null);
	}

	/**
	 * Tokens of the position attributes; both lists below fall back on this one.
	 */
	private boolean isAttributeLocation(int toknum) {
		switch (toknum) {
		case 284:
		case 317:
		case 329:
		case 334:
		case 338:
		case 567:
		case 642:
		case 643:
			return true;
		}
		return false;
	}
	
	/**
	 * Attribute tokens allowed in MODIFY; any other first token of the last attribute fails the
	 * check at the end of allTokenIsAttrScreen with error 15.
	 */
	private boolean isAttributeModifyControl(int toknum) {
		switch (toknum) {
		case 289:
		case 291:
		case 292:
		case 293:
		case 294:
		case 295:
		case 296:
		case 308:
		case 330:
		case 336:
		case 337:
		case 384:
		case 422:
		case 470:
		case 494:
		case 497:
		case 498:
		case 515:
		case 516:
		case 517:
		case 568:
		case 575:
		case 577:
		case 582:
		case 641:
		case 730:
		case 741:
		case 747:
		case 773:
		case 805:
		case 810:
			return true;
		default:
			break;
		}
		return isAttributeLocation(toknum);
	}
	
	/**
	 * Attribute tokens allowed in INQUIRE, in addition to the position tokens.
	 */
	private boolean isAttributeInquireControl(int toknum) {
		switch (toknum) {
		case 292:
		case 293:
		case 325:
		case 334:
		case 336:
		case 337:
		case 338:
		case 422:
		case 497:
		case 498:
		case 512:
		case 515:
		case 523:
		case 567:
		case 568:
		case 582:
		case 641:
		case 642:
		case 643:
		case 730:
		case 747:
		case 755:
		case 773:
		case 805:
		case 810:
			return true;
		default:
			break;
		}
		return isAttributeLocation(toknum);
	}

    public void setTitle(Object obj) {
        title.setTitle(obj);
    }

    public boolean haveTitle() {
        return title.haveTitle();
    }
    
    public void setTitlePosition(Token tok) {
        title.setTitlePosition(tok);
    }
    
    public void setTitlePositionTB(Token tok) {
        title.setTitlePositionTB(tok);
    }

    /**
     * Uses the current indexX/indexY, so title variables are subscripted like the other attribute
     * values.
     */
    public void printTitle(String gerund, StringBuffer tmp) {
        title.printTitle(gerund, tmp, indexX, indexY);
    }

    public void setIsguicontrol(boolean isguicontrol) {
        this.isguicontrol = isguicontrol;
    }

	/**
	 * A literal cursor position wins over a variable; null is returned when neither was given.
	 */
	public String getAcceptCursor() { 
        if (attrCURSOR!=null) {
            return tm.getCodeLiteral(attrCURSOR);
        }
        if (vCursor!=null) {
            return vCursor.getCode();
        }
        return null;
    }

    public Object getFirstArrayTitle() {
        return title.arrayTitle[0];
    }

    
    /**
     * force prints Highlight(true) even when the attribute was not set.
     */
    public String addAttrHIGH(String meth,boolean force) {
        return (!attrHIGHLIGHT && !force)  ? "" :
                             meth+"Highlight(true)";
    } 

    public TokenManager getTm() { return tm; }
    public Pcc getPc() { return pc; }
    public int getToknumValueIS_IN() {return toknumValueIS_IN; }
    public Errors getError() { return error; }
    public Token getKw() { return kw; }
    public Block getPar() { return par; }
    public VariableName getUponVar() { return uponVar; }
	/**
	 * True for a screen declaration whose graphic control type is none of 10, 12, 21, 22 and 25.
	 */
	public boolean isUponVarScreenName() {
		int cont;
		return uponVar != null && uponVar.getVarDecl() instanceof VariableDeclarationScreen &&
	               			(cont = ((VariableDeclarationScreen)uponVar.getVarDecl()).getGraphicControlType()) != 12 
	               			&& cont != 21 && cont != 10 && cont != 22
	               			&& cont != 25;
	}
    public Token getAttrAT() { return attrAT; }
    public boolean getAtInCell() { return atInCell; }
    public boolean getAtInPixel() { return atInPixel; }
    public Vector getVectLINE() { return vectLINE; }
    public Vector getVectCLINE() { return vectCLINE; }
    public Vector getVectCOLUMN() { return vectCOLUMN; }
    public Vector getVectCCOLUMN() { return vectCCOLUMN; }
    public GroupAttributes getSaveCOLUMN() { return saveCOLUMN; }
    public Token getAttrID() { return attrID; }
    public Token getAttrHELPID() { return attrHELPID; }
    public boolean getAttrFORE_RGB() { return attrFORE_RGB; }
    public boolean getAttrBACK_RGB() { return attrBACK_RGB; }
    public Token getAttrKEY() { return attrKEY; }
    public boolean getAttrNOECHO() { return attrNOECHO; }
    public boolean getAttrAUTO() { return attrAUTO; }
    public boolean getAttrBEEP() { return attrBEEP; }
    public boolean getAttrBELL() { return attrBELL; }
    public boolean getAttrREVERSE() { return attrREVERSE; }
    public boolean getAttrPROMPT() { return attrPROMPT; }
    public Token getAttrPROMPT_CH() { return attrPROMPT_CH; }
    public Token getAttrDEFAULT() { return attrDEFAULT; }
    public boolean getAttrENABLED() { return attrENABLED; } 
    public boolean getThereisTokenEnabled() { return thereisTokenEnabled; } 
    public boolean getAttrVISIBLE() { return attrVISIBLE; } 
    public boolean getThereisTokenVisible() { return thereisTokenVisible; } 
    public boolean getAttrERASE_SCREEN() { return attrERASE_SCREEN; } 
    public boolean getAttrERASE_EOL() { return attrERASE_EOL; } 
    public void setAttrERASE_EOS(boolean eos) { attrERASE_EOS = eos; }
    public boolean getAttrERASE_EOS() { return attrERASE_EOS; } 
    public boolean getAttrCONVERT() { return attrCONVERT; } 
	public boolean getAttrUPDATE() { return attrUPDATE; } 
    public boolean getAttrUNDERLINE() { return attrUNDERLINE; } 
    public boolean getAttrBLINK() { return attrBLINK; } 
    public boolean getAttrSAME() { return attrSAME; } 
    public boolean getAttrHIGHLIGHT() { return attrHIGHLIGHT; } 
    public boolean getAttrLOWLIGHT() { return attrLOWLIGHT; } 
    public boolean getAttrSTANDARD() { return attrSTANDARD; } 
    public boolean getAttrBACKHIGHT() { return attrBACKHIGHT; } 
    public boolean getAttrBACKLOW() { return attrBACKLOW; } 
    public boolean getAttrBACKSTD() { return attrBACKSTD; } 
    public boolean getAttrSCROLLUP() { return attrSCROLLUP; } 
    public boolean getAttrSCROLLDOWN() { return attrSCROLLDOWN; } 
    public boolean getWithNoScroll() { return withNoScroll; } 
    public boolean getAttrJUSTLEFT() { return attrJUSTLEFT; } 
    public boolean getAttrJUSTRIGHT() { return attrJUSTRIGHT; } 
    public boolean getAttrJUSTCENTERED() { return attrJUSTCENTERED; } 
    public boolean getAttrUPPER() { return attrUPPER; } 
    public boolean getAttrLOWER() { return attrLOWER; } 
    public boolean getAttrREQUIRED() { return attrREQUIRED; } 
    public boolean getAttrFULL() { return attrFULL; } 
    public boolean getAttrZEROFILL() { return attrZEROFILL; } 
    public boolean getAttrLAST() { return attrLAST; } 
    public boolean getAttrANY() { return attrANY; } 
    public boolean getAttrALL() { return attrALL; } 
    public Token getAttrBEFORE() { return attrBEFORE; } 
    public Token getAttrCONTROL() { return attrCONTROL; } 
    public Token getAttrCURSOR() { return attrCURSOR; } 
    public Token getAttrSCROLL() { return attrSCROLL; } 
    public Token getAttrUSING_MULTIPLE() { return attrUSING_MULTIPLE; } 
    public Token getAttrFROM_MULTIPLE() { return attrFROM_MULTIPLE; }
    public Token getAttrTO_MULTIPLE() { return attrTO_MULTIPLE; }
    /**
     * The procedure getters return the label's name token, or null when no label is stored.
     */
    public Token getAttrAFTER_p1() { return attrAFTER_p1==null?null:attrAFTER_p1.getName(); }
    public Token getAttrBEFORE_p1() { return attrBEFORE_p1==null?null:attrBEFORE_p1.getName(); }
    public Token getAttrEVENT_p1() { return attrEVENT_p1==null?null:attrEVENT_p1.getName(); }
    public Token getAttrEXCEPTION_p1() { return attrEXCEPTION_p1==null?null:attrEXCEPTION_p1.getName(); }
    public Token getAttrAFTER_p2() { return attrAFTER_p2==null?null:attrAFTER_p2.getName(); }
    public Token getAttrBEFORE_p2() { return attrBEFORE_p2==null?null:attrBEFORE_p2.getName(); }
    public Token getAttrEVENT_p2() { return attrEVENT_p2==null?null:attrEVENT_p2.getName(); }
    public Token getAttrEXCEPTION_p2() { return attrEXCEPTION_p2==null?null:attrEXCEPTION_p2.getName(); }
    public int getAttrAFTER_p1Num() { return attrAFTER_p1Num; } 
    public int getAttrBEFORE_p1Num() { return attrBEFORE_p1Num; } 
    public int getAttrEVENT_p1Num() { return attrEVENT_p1Num; } 
    public int getAttrEXCEPTION_p1Num() { return attrEXCEPTION_p1Num; } 
    public int getAttrAFTER_p2Num() { return attrAFTER_p2Num; } 
    public int getAttrBEFORE_p2Num() { return attrBEFORE_p2Num; } 
    public int getAttrEVENT_p2Num() { return attrEVENT_p2Num; } 
    public int getAttrEXCEPTION_p2Num() { return attrEXCEPTION_p2Num; } 
    public boolean getEventProcedureNull() { return eventProcedureNull; } 
    public boolean getExceptionProcedureNull() { return exceptionProcedureNull; } 
    public boolean getAfterProcedureNull() { return afterProcedureNull; } 
    public boolean getBeforeProcedureNull() { return beforeProcedureNull; } 
    public boolean getLineInPixel() { return lineInPixel; } 
    public boolean getClineInPixel() { return clineInPixel; } 
    public boolean getColumnInPixel() { return columnInPixel; } 
    public boolean getCcolumnInPixel() { return ccolumnInPixel; } 
    public boolean getLineInCell() { return lineInCell; } 
    public boolean getClineInCell() { return clineInCell; } 
    public boolean getColumnInCell() { return columnInCell; } 
    public boolean getCcolumnInCell() { return ccolumnInCell; } 
    public boolean getLinesInPixel() { return linesInPixel; } 
    public boolean getClinesInPixel() { return clinesInPixel; } 
    public boolean getSizeInPixel() { return sizeInPixel; } 
    public boolean getCsizeInPixel() { return csizeInPixel; } 
    public boolean getLinesInCell() { return linesInCell; } 
    public boolean getClinesInCell() { return clinesInCell; } 
    public boolean getSizeInCell() { return sizeInCell; } 
    public boolean getCsizeInCell() { return csizeInCell; } 
    public VariableName getVAt() { return vAt; }
    public VariableName getVUsing() { return vUsing; }

    /** True for a screen entry that takes input (USING or TO). */
    boolean isScreenInput() { return vUsing != null || vTo != null; }
    public Token getUsing() { return using; }
    public VariableName getVFrom() { return vFrom; }
    public Token getFrom() { return from; }
    public VariableName getVTo() { return vTo; }
    public VariableName getVHandle() { return vHandle; }
    public VariableName getVObject() { return vObject; }
    public Expression getExprColor() { return exprColor; }
    public Expression getExprBackgroundColor() { return exprBackgroundColor; }
    public Expression getExprForegroundColor() { return exprForegroundColor; }
    public Expression getExprStyle() { return exprStyle; }
    public Expression getExprLines() { return exprLines; }
    public Expression getExprClines() { return exprClines; }
    public Expression getExprSize() { return exprSize; }
    public Expression getExprCsize() { return exprCsize; }
    public VariableName getVId() { return vId; }
    public VariableName getVHelpId() { return vHelpId; }
    public VariableName getVSize() { return vSize; }
    public VariableName getVCsize() { return vCsize; }
    public VariableName getVStyle() { return vStyle; }
    public VariableName getVLines() { return vLines; }
    public VariableName getVClines() { return vClines; }
    public VariableName getVKey() { return vKey; }
    public VariableName getVMenu() { return vMenu; }
    public VariableName getVFont() { return vFont; }
    public VariableName getVColor() { return vColor; }
    public VariableName getVEnabled() { return vEnabled; }
    public VariableName getVVisible() { return vVisible; }
    public VariableName getVProtectedSize() { return vProtectedSize; }
    public VariableName getVForeground() { return vForeground; }
    public VariableName getVBackground() { return vBackground; }
    public VariableName getVScroll() { return vScroll; }
    public VariableName getVDefault() { return vDefault; }
    public VariableName getVCursor() { return vCursor; }
    public VariableName getVControl() { return vControl; }
    public VariableName getVControlKey() { return vControlKey; }
    public VariableName getVBefore() { return vBefore; }
    public VariableName getVThread() { return vThread; }
    public boolean getPopupMenuNull() { return popupMenuNull; }
    public VariableName getLengthPropVar() { return lengthPropVar; }
    public Token getLengthPropToken() { return lengthPropToken; }
    public Token getHintToken() { return hintToken; }
    public VariableName getHintVar() { return hintVar; }
    public boolean getOccurslevel1() { return occurslevel1; } 
    public boolean getOccurslevel2() { return occurslevel2; } 
    public int getKind() { return kind; } 
    
    /**
     * Returns the first title as literal code or as the variable's declaration name. With no first
     * title it falls back to TitleAttribute's toString, which that class does not override.
     */
    public String getTitle() {
    	if (title.arrayTitle[0] != null) {
            if ((title.arrayTitle[0]) instanceof Token) {
            	return tm.getCodeLiteral((Token)(title.arrayTitle[0]));
            } else if ((title.arrayTitle[0]) instanceof VariableName) {
            	return ((VariableName)(title.arrayTitle[0])).getVarDecl().getName();
            }
    	}	

        return title.toString();
    }

    public boolean getIsguicontrol() { return isguicontrol; } 
    public boolean getGuiWd2UnsupportedLog() { return guiWd2UnsupportedLog; } 
    
    /**
     * Position values for callers that need them separately: two literal texts for a single
     * unsigned literal LINE and COLUMN, and the same LocationAt text twice for AT, where a
     * variable AT uses its declaration's getValue(false). Otherwise the LINE terms, then the
     * COLUMN terms, are returned as GroupAttributes objects. meth is a fixed prefix used only
     * inside the LocationAt texts.
     */
    public Vector getScreenPosition() {
    	Vector pos = new Vector();
        Token t = null;
        Token t1 = null;
        StringBuffer tmp = new StringBuffer();
        String meth = "dan";
        if (vectLINE.size() == 1 && vectCOLUMN.size() == 1 &&
                ((GroupAttributes) vectLINE.firstElement()).getSignAttr() == null &&
                ((GroupAttributes) (vectCOLUMN.firstElement())).getSignAttr() == null &&  
           (t = ((GroupAttributes) vectLINE.firstElement()).getAttr()) != null
            && 
           (t1 = ((GroupAttributes) (vectCOLUMN.firstElement())).getAttr()) != null) {
        	pos.add(t.getCodeFltLiteral(tm.getDecimalPointIsComma()));
        	pos.add(t1.getCodeFltLiteral(tm.getDecimalPointIsComma()));
        } else if (attrAT!=null) {
        	tmp.append(meth+"LocationAt"+"(\"");
            tmp.append(attrAT.getCode());
            tmp.append("\",");
            tmp.append(atInPixel);
            tmp.append(",");
            tmp.append(!atInPixel);
            tmp.append(")");
        	pos.add(tmp.toString());
        	pos.add(tmp.toString());
        } else if (vAt!=null) {
            tmp.append(meth+"LocationAt"+"("+vAt.getVarDecl().getValue(false));
            if  (!atInPixel && !atInCell) {
                tmp.append(".tofloat()");
            } else {
                tmp.append(".toString(), "+atInPixel+", "+atInCell);
            }
            tmp.append(")");
        	pos.add(tmp.toString());
        	pos.add(tmp.toString());
        } else {
            for (int i=0; i < vectLINE.size(); i++) {
                pos.add(((GroupAttributes) vectLINE.elementAt(i)));
            }
            
            for (int i=0; i < vectCOLUMN.size(); i++) {
                pos.add(((GroupAttributes) vectCOLUMN.elementAt(i)));
            }
        }
        return pos;
    }    
 
    /**
     * Title text for IDE use: a literal's word, prefixed with R when it is a resource; a
     * variable's IDE name; or an empty string.
     */
    public String getTitleIDE() {
        if (title.arrayTitle[0] != null) {
            if ((title.arrayTitle[0]) instanceof Token) {
            	Token titToken = ((Token)(title.arrayTitle[0]));
            	return titToken.isResource() ? "R" + titToken.getWord() : titToken.getWord();
            	
            } else if ((title.arrayTitle[0]) instanceof VariableName) {
            	return ((VariableName)(title.arrayTitle[0])).getNameIde();
            }
    	}	
        return "";
    }

    /**
     * Length of the first title: a literal's word length minus 2 (a word of 7 characters gives 5),
     * a variable's physical length, or 0 without a title.
     */
    public int getTitleIDELen() {
    	if (title.arrayTitle[0] != null) {
            if ((title.arrayTitle[0]) instanceof Token) {
            	return ((Token)(title.arrayTitle[0])).getWord().length() - 2;
            	
            } else if ((title.arrayTitle[0]) instanceof VariableName) {
            	return ((VariableName)(title.arrayTitle[0])).getVarDecl().getPhysicLen();
            }
    	}	
        return 0;
    }

    public ScreenAttribute.TitleAttribute getTitleAttribute() {
        return title;
    }
    
    /**
     * Compares the first position word, ignoring case; the default word is CENTERED.
     */
    public boolean hasTitleAttribute(String attribute) {
    	return  title.titlePosition[0].getWord().equalsIgnoreCase(attribute);
    }
    
    /**
     * Compares the first top/bottom word, ignoring case; the default word is TOP.
     */
    public boolean hasTitleAttributeTB(String attribute) {
    	return  title.titlePositionTB[0].getWord().equalsIgnoreCase(attribute);
    }
    
    public boolean hasAttrREQUIRED() {
    	return  attrREQUIRED;
    }

    /**
     * Reads subscripts up to token 41 into a new indexes list, replacing any earlier one, and
     * returns the 41 token. Reading goes through the tm field and errors through the errors
     * parameter; a missing subscript raises MalformedDataNameException at t.
     */
    public Token loadIndexes(Token t, TokenManager manager, Errors errors, Pcc pcc) throws GeneralErrorException, EndOfProgramException {
        Token closeTok;
        indexes = new SubscriptList();
        while ((closeTok = tm.getToken()).getToknum() != 41) {
            tm.ungetToken();
            Subscript subscr = Subscript.get(tm, errors, pcc);
            if (subscr == null) {
                throw new MalformedDataNameException(t,error);
            }
            indexes.addItem(subscr);
        }
        return closeTok;
    }
    
    public SubscriptList getIndexes() {
        return indexes;
    }

	/**
	 * Java text naming a GUI control used as a property value. For a non-screen declaration with
	 * subscripts, the control comes from the value's getId(), cast to BaseGUIWindow for window
	 * handles and to BaseGUIControl otherwise. When fully subscripted (count equals dimension plus
	 * dynamic dimension) or with UPON indexes, the full code is used; otherwise the code without
	 * indexes plus .atYX of the given subscripts. Example: a 2-dimension table with one subscript
	 * gives ((BaseGUIControl)(code.getId())).atYX(subscript).
	 */
	public String getCodeName(VariableName vo,boolean control) {
		String codeName = null;
		VariableDeclaration vd = vo.getVarDecl();
		if (vd!=null && control) {
			int ups = vo.getIndexes()!=null 
					? vo.getIndexes().getItemNum() : 0;
			int downs = indexes!=null ? indexes.getItemNum() : 0;
			if (!(vd instanceof VariableDeclarationScreen)) {
					if (ups > 0) {
						String clsBase = "";
						if (vd.isWindowHandle()) {
							clsBase = "BaseGUIWindow";
						} else {
							clsBase = "BaseGUIControl";
						}
						if (downs > 0 || ups == (vd.getDimension() + vd.getDyDimension())) {
							codeName = "((" + clsBase + ")(" + vo.getCode() +".getId()))";
						} else {
							codeName = "((" + clsBase + ")(" + vo.getCode(false, false) +".getId()))";
							StringBuffer tmp = new StringBuffer();
							vo.getIndexes().getCodeNum(tmp);
							codeName += ".atYX(" + tmp.toString() + ")";
						}
					}
					if (downs > 0) {
						StringBuffer tmp = new StringBuffer();
						indexes.getCodeNum(tmp);
						codeName += ".atYX(" + tmp.toString() + ")";
					}
			} else {	
				codeName = vo.getCode();
				if (downs > 0) {
					StringBuffer tmp = new StringBuffer();
					indexes.getCodeNum(tmp);
					codeName += ".atYX(" + tmp.toString() + ")";
				}
			}
		}
		// Without a declaration, or when control is false, the plain code is used.
		if (codeName == null) {
			codeName = vo.getCode();
		}
		return codeName;
	}
	
	public int getVectCOLUMNSize() {
		int res = 0;
		if (vectCOLUMN != null) {
			res = vectCOLUMN.size();
		}
		return res;
	}
	
	public int getVectLINESize() {
		int res = 0;
		if (vectLINE != null) {
			res = vectLINE.size();
		}
		return res;
	}

	/**
	 * Pairs become a map keyed by the upper-cased name, so a repeated name keeps its last value.
	 * The index moves twice per pass, once in the body and once in the loop header.
	 */
	public Map<String,Object> getGlobalProperties() {
		Map<String,Object> res = new HashMap<String, Object>();

		int max = globalProps.size();
		String prop = null;
		for (int i = 0; i < max; i++) {
			prop = (String) globalProps.get(i++);
			res.put(prop.toUpperCase(), globalProps.get(i));
		}
		return res;
	}
	
    /**
     * Token number of the optional IS/IN filler before values; getClone resets it to 547, and
     * rmColor tests 547 directly.
     */
    private int toknumValueIS_IN = 547;
    
    /**
     * Set by the UPON attribute.
     */
    VariableName uponVar = null;
    private Token attrAT;
    private boolean atInCell;
    private boolean atInPixel;
    /**
     * Ordered GroupAttributes terms. allTokenIsAttrScreen clears a vector before adding an
     * unsigned term, while msLocate adds without clearing.
     */
    private Vector vectLINE;
    private Vector vectCLINE;
    private Vector vectCOLUMN;
    private Vector vectCCOLUMN;
    private GroupAttributes saveCOLUMN = null;
    private Token attrID;
    private Token attrHELPID;
    private boolean attrFORE_RGB;
    private boolean attrBACK_RGB;
    private Token attrKEY;
    private boolean attrNOECHO;
    private boolean attrAUTO;
    private boolean attrBEEP;
    private boolean attrBELL;
    private boolean attrREVERSE;
    private boolean attrPROMPT;
    private Token attrPROMPT_CH;
    private Token attrDEFAULT;
    /**
     * True by default; only an explicit false value turns it off, and thereisTokenEnabled tells a
     * written true apart from the default.
     */
    private boolean attrENABLED = true;    
    private boolean thereisTokenEnabled;
    private boolean attrVISIBLE = true;    
    private boolean thereisTokenVisible;
    private boolean attrERASE_SCREEN;
    private boolean attrERASE_EOL;
    private boolean attrERASE_EOS;
    private boolean attrCONVERT;
    private boolean attrUPDATE;
    private boolean attrNOADVANCING;
    private boolean attrUNDERLINE;
    private boolean attrBLINK;
    private boolean attrSAME;
    private boolean attrHIGHLIGHT;
    private boolean attrLOWLIGHT;
    private boolean attrSTANDARD;
    private boolean attrBACKHIGHT;
    private boolean attrBACKLOW;
    private boolean attrBACKSTD;
    private boolean attrSCROLLUP;
    private boolean attrSCROLLDOWN;
    private boolean withNoScroll;
    private boolean attrJUSTLEFT;
    private boolean attrJUSTRIGHT;
    private boolean attrJUSTCENTERED;
    private boolean attrUPPER;
    private boolean attrLOWER;
    private boolean attrREQUIRED;
    private boolean attrFULL;
    private boolean attrZEROFILL;
    boolean attrLAST;
    boolean attrANY;
    boolean attrALL;
    private Token attrBEFORE;
    private Token attrCONTROL;
    private Token attrCURSOR;
    private Token attrSCROLL;
    private Token attrUSING_MULTIPLE;
    private Token attrFROM_MULTIPLE;
    private Token attrTO_MULTIPLE;
    LabelName attrAFTER_p1;
    LabelName attrBEFORE_p1;
    LabelName attrEVENT_p1;
    LabelName attrEXCEPTION_p1;
    private LabelName attrAFTER_p2;
    private LabelName attrBEFORE_p2;
    private LabelName attrEVENT_p2;
    private LabelName attrEXCEPTION_p2;
    /**
     * Paragraph numbers filled by checkPerform; they stay -1 until check runs.
     */
    private int attrAFTER_p1Num = -1;
    private int attrBEFORE_p1Num = -1;
    private int attrEVENT_p1Num = -1;
    private int attrEXCEPTION_p1Num = -1;
    private int attrAFTER_p2Num = -1;
    private int attrBEFORE_p2Num = -1;
    private int attrEVENT_p2Num = -1;
    private int attrEXCEPTION_p2Num = -1;

    
    private boolean eventProcedureNull;
    private boolean exceptionProcedureNull;
    private boolean afterProcedureNull;
    private boolean beforeProcedureNull;

    private boolean lineInPixel;
    private boolean clineInPixel;
    private boolean columnInPixel;  
    private boolean ccolumnInPixel;  
    
    private boolean lineInCell;
    private boolean clineInCell;
    private boolean columnInCell;  
    private boolean ccolumnInCell;  

    private boolean linesInPixel;
    private boolean clinesInPixel;
    private boolean sizeInPixel;
    private boolean csizeInPixel;    

    private boolean linesInCell;
    private boolean clinesInCell;
    private boolean sizeInCell;
    private boolean csizeInCell;

    private VariableName vAt = null;
    VariableName vUsing = null;
    private Token using;
    VariableName vFrom = null;
    private Token from;
    VariableName vTo = null;   
    VariableName vHandle = null;
    
    private VariableName vObject = null;
    
    /**
     * Alternating property name (String) and value (Token, VariableName, Expression or List).
     * Every writer adds both halves, and every reader steps by two.
     */
    private List globalProps = new ArrayList();
    /** The GIVING items of MODIFY properties, by the property's value. */
    private Map<Object, VariableName> propGivings = new java.util.IdentityHashMap<Object, VariableName>();
    /** The styles of a control named in its attributes (HORIZONTAL, NO-BOX ...). */
    private List controlStyles = new ArrayList();

    /**
     * Builds a list view of GuiWords.guiWords on each call and compares the upper-cased word.
     */
    private static boolean isGuiWord(Token t) {
        return java.util.Arrays.asList(GuiWords.guiWords).contains(t.getWord().toUpperCase());
    }
    
    private  Expression exprColor;
    private  Expression exprBackgroundColor;
    private  Expression exprForegroundColor;
    private  Expression exprStyle;
    Expression exprLines;
    private Expression exprClines;
    Expression exprSize;
    private Expression exprCsize;
    private VariableName vId;
    private VariableName vHelpId;
    VariableName vSize;
    private VariableName vCsize;
    private VariableName vStyle;
    VariableName vLines;
    private VariableName vClines;
    private VariableName vKey;
    private VariableName vMenu;
    private VariableName vFont;
    private VariableName vColor;
    private VariableName vEnabled;
    private VariableName vVisible;
    private VariableName vProtectedSize;
    private VariableName vForeground;
    private VariableName vBackground;
    private VariableName vScroll;
    private VariableName vDefault;
    private VariableName vCursor;
    private VariableName vControl;
    private VariableName vControlKey;
    private VariableName vBefore;
    VariableName vThread = null;
    private boolean popupMenuNull;
    /**
     * Set when a parsed attribute needs the screen, or by the -vh, -vu and -va presets; read by
     * getOne and getHeaderType.
     */
    private boolean one;

    private VariableName lengthPropVar = null;
    private Token lengthPropToken = null;
    private Token hintToken = null;
    private VariableName hintVar = null;

    /**
     * -1 means no subscripting in printVariableName; setIndexXY and TitleAttribute.printTitle
     * change the pair.
     */
    private int indexX = -1;
    private int indexY = -1;

    /**
     * Each adds one required dimension in checkDimension.
     */
    boolean occurslevel1;
    boolean occurslevel2;

	/**
	 * Statement keyword token; the code builders overwrite it with the keyword passed to them.
	 */
	private Token kw;
	Block par;
	VariableDeclarationScreen parVds;
	private TokenManager tm;
	private Errors error;
	private Pcc pc;
	/**
	 * Values of kind; parse and code rules differ by kind, for example INQUIRE accepts only
	 * variables for several values.
	 */
	public static final short K_SCREEN  = 1;
	public static final short K_ACCEPT  = 2;
	public static final short K_DISPLAY = 3;
	public static final short K_MODIFY  = 4;
	public static final short K_INQUIRE = 5;
	public static final short K_DESTROY = 6;

	private int kind;
	private TitleAttribute title;
    private boolean isguicontrol;
	/**
	 * Graphic control type, -1 by default: 23 allows dynamic groups in localVariableNameGet, and 6
	 * or 11 set default cell units in check().
	 */
	int gct=-1;
    boolean guiWd2UnsupportedLog;
    /**
     * Set from -sqlj; it chooses anonymous Evaluator classes over lambdas in the generated ECV
     * wrappers.
     */
    final boolean sqljOpt;
    
    /**
     * Subscripts read after the UPON variable; getCodeName appends them with .atYX.
     */
    private SubscriptList indexes;
}
