/*
 * Parses one method of a class from the token stream, checks it against its class and supertypes,
 * and writes the Java code for its data and procedure. start makes the method the token manager's
 * current Pcc and runs _start, which reads the header, then the environment, data, optional screen
 * and procedure divisions, and then the closing marker. The header fills methodSignature and
 * methodSignatureRet, which are passed to DataDivision and copied into the MethodProcedure's USING
 * and RETURNING items. doCheck then validates the parsed method and its overriding, and doCode
 * emits data declarations followed by procedure code. Names such as the unique id, local data
 * class and field all come from externName plus a number taken once from the parent, and lookups
 * of selects, special names, records and typedefs fall back from this method to its parent.
 */
package com.veltera.compiler;

import com.veltera.interfaces.compiler.ICobolMethod;
import com.veltera.interfaces.compiler.IDataSection;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A method nested in a parent Pcc; start fills the parsed state below, and doCheck and doCode read
 * it afterwards.
 */
public class CobolMethod extends Pcc implements ICobolMethod 
{	
	
	/**
	 * Combined with getUniqueId to name the method's data field, e.g. data$foo$3.
	 */
	static final String localDataPrefix = "data$";
	/**
	 * Combined with getUniqueId to name the method's data class, e.g. class$foo$3.
	 */
	static final String localClassPrefix = "class$";
	static final String $This$ = "$This$";
	/**
	 * Taken from parent.getNewProgClass on the first getUniqueId call and then kept, so all
	 * generated names of this method share one suffix; 0 means not yet taken.
	 */
	private int progMethod;
	
	private EnvironmentDivision environment;
	private Token methodId;
	private String externName;
	private boolean override;
	private Invoke  superInvoke;
	/**
	 * Holds java.lang.reflect.Modifier bits: 1 public, 2 private, 4 protected. getModifiers
	 * returns it and getVisDescr turns it into a keyword.
	 */
	private int visibility = 1;

	private Token firstToken;
	private Token lastToken;
	private String doc;
	private boolean isSet;
	private boolean isGet;
	private boolean isDefault;
	private boolean isStatic;

	/**
	 * Parameters from the parenthesised list in the header, null when the header has none; passed
	 * to DataDivision and copied in order into the procedure's USING list.
	 */
	private LinkageSection methodSignature;
	private VariableDeclaration methodSignatureRet;

	/**
	 * Being a set, the same code string added twice is kept once; toString joins the entries with
	 * no separator in the set's iteration order, which need not be the order they were added.
	 */
	private final HashSet finallyCode = new HashSet() {
		public String toString() {
			StringBuffer buff = new StringBuffer();
			for (Iterator it = iterator(); it.hasNext(); ) {
				buff.append(it.next().toString());
			}
			return buff.toString();
		}
	};

	/**
	 * After the parent is set, each fixed variable made by createFixedVars is loaded into this
	 * method's scope, so it can be resolved before any parsing.
	 */
	public CobolMethod(Pcc parent){
		super(parent);
		this.parent = parent;
		createFixedVars(false, this);
		for (VariableDeclaration decl = fixedVars.getFirst();
			decl != null;decl = fixedVars.getNext()) {
			loadVariable(decl);
		}
	}

	public boolean isDefault() {
		return isDefault;
	}

	public boolean isStatic() {
		return isStatic;
	}

	/** A method's data stay fields of its class$, which its method and code name (-big splits a program's). */
	boolean getSplitFlag(){
		return false;
	}

	public Token getFirstToken() {
		return firstToken;
	}

	public Token getLastToken() {
		return lastToken;
	}

	/**
	 * The pop in finally keeps the token manager's Pcc stack balanced even when _start throws.
	 */
	boolean start(){
		tm.pushCurrentPcc(this);
		try {			
			return _start();
		} finally {
			tm.popCurrentPcc();
		}
	}

	/**
	 * Each division is read in its own try block. A failure clears the result, skips ahead to a
	 * token kind that can still follow, and parsing then goes on. Each skip list drops the kinds
	 * already passed, so recovery never moves backwards; only an end of input or an error escaping
	 * these blocks stops early.
	 */
	private boolean _start() {

		boolean exitCode = true;
		Token t;

		try{
			try {
				methodId();
			}catch (GeneralErrorException g) {
				exitCode = false;
				tm.skipTill(new int[] {
					460,
					388,
					707,
					653,
					424,
				});
			}
			try {
				// This optional header is token 460 followed by 412 and a period. A missing period
				// is error 188 at severity 3, and the token is pushed back. When the header is
				// absent, the token is pushed back and EnvironmentDivision is still built from it.
				if ((t = tm.getToken()).getToknum() == 460) {
					if ((t = tm.getToken()).getToknum() != 412) {
						throw new UnexpectedTokenException(t, error);
					}
					if (tm.getToken().getToknum() != 10006) {
						error.print(188, 3, t, "'.'");
						tm.ungetToken();
					}
				}else {
					tm.ungetToken();
				}
				environment = new EnvironmentDivision(this,tm,error,t);
			}catch (GeneralErrorException g) {
				exitCode = false;
				tm.skipTill(new int[] {
					388,
					707,
					653,
					424,
				});
			}
			try {
				if ((t = tm.getToken()).getToknum() == 388) {
					if ((t = tm.getToken()).getToknum() != 412) {
						throw new UnexpectedTokenException(t, error);
					}
					if (tm.getToken().getToknum() != 10006) {
						error.print(188, 3, t, "'.'");
						tm.ungetToken();
					}
				}else {
					tm.ungetToken();
				}
				// The header's parameter and return declarations are passed in with the data
				// division's own tokens.
				data = new DataDivision(this,tm,error,t, methodSignature, methodSignatureRet);
			}catch (GeneralErrorException g) {
				exitCode = false;
				tm.skipTill(new int[] {
					707,
					653,
					424,
				});
			}
			try {
				// These checks run only once both divisions exist. A failure here clears the
				// result but skips no tokens.
				checkPost();
				if (gEnvironment != null) {
					gEnvironment.check(this);
				}
				if (environment != null) {
					environment.check(this);
				}
				if (data != null) {
					data.check();
				}
			}catch (GeneralErrorException g) {
				exitCode = false;
			}

			// Token 707 is read as a screen section only when a data division was built. Its
			// variables are then loaded and given offsets.
			if ((t = tm.getToken()).getToknum() == 707) {
				if (data != null) {
					try {
						data.scanScreenSection(t);
						loadVariablesScreenSec();
					}catch (GeneralErrorException g) {
						exitCode = false;
						tm.skipTill(new int[] {
							653,
							424,
						});
					}
				}
			} else {
				tm.ungetToken();
			}

			t = tm.getToken();
			if(t.getToknum() == 653){
				try {
					// Header parameters become USING items in declaration order and the header
					// return item becomes RETURNING, so the two flags passed in tell whether the
					// header gave a signature.
					procedure = new MethodProcedure(this, tm, error, getVisDescr(), t, methodSignature != null, methodSignatureRet != null);
					if (methodSignature != null) {
			        	for (VariableDeclaration decl = methodSignature.vars.getFirst();
					 		decl != null;
							decl = methodSignature.vars.getNext()) {
			        		procedure.using.addItem(new VariableName(decl));
			        	}
			        	if (methodSignatureRet != null) {
			        		procedure.returning = new VariableName(methodSignatureRet);
			        	}
			        }
			        // Runs after USING is complete, because the varargs markers collected in the
			        // header belong to those items.
			        if (data != null && data.linkSec != null) {
			        	data.linkSec.checkVarargsItems();
			        }
				}catch (GeneralErrorException g) {
					exitCode = false;
				}
			}else{
				tm.ungetToken();
			}
		
			checkUsed();

			// The closing marker is 424 then 585, optionally with a name. An identifier must equal
			// the method id's word and a 10001 literal must equal externName, else error 83 at
			// severity 3; any other token is pushed back. lastToken ends on the period when one
			// follows, otherwise on the 585 token.
			if((t = tm.getToken()).getToknum() == 424){
				if((t = tm.getToken()).getToknum() == 585){
					Token tName = tm.getToken();

					if(tName.getToknum() == 10009){
						if(methodId == null || !methodId.getWord().equals(tName.getWord())){
							error.print(83,3,tName,tName.getWord()	);
						}
					}else if(tName.getToknum() == 10001){
						if(externName == null || !externName.equals(tName.getCode())){
							error.print(83,3,tName,tName.getWord());
						}
					}else{
						tm.ungetToken();
					}
					Token tDot;
					if((tDot = tm.getToken()).getToknum() != 10006){
						error.print(188,3,t,"'.'");
						tm.ungetToken();
					}else{
						t = tDot;
					}
					lastToken = t;
				}else{
					// A missing or wrong closing marker is error 31 at severity 4 and makes the
					// result false.
					exitCode = false;
					error.print(31,4,t,"END METHOD./" 
												+t.getWord());
				}
			}else{
				exitCode = false;
				error.print(31,4,t,"END METHOD./" 
											+t.getWord());
			}

		}catch(EndOfProgramException eof){
			error.print(12,4,tm.getLineNumber(),0,(String)null,(String)null, tm.getFileName());
			return false;
		}catch(GeneralErrorException g){
			error.print(11,4,tm.getLineNumber(),0,g.toString(),(String)null, tm.getFileName());
			return false;
		}

		return exitCode;
	}

	/**
	 * Reads the header: an optional division header, paragraph token 586, then either a property
	 * form or a name with an optional parameter list and visibility, optional 397 or STATIC,
	 * optional OVERRIDE, and a period.
	 */
	private void methodId() throws GeneralErrorException, 
							   	   EndOfProgramException {

		Token t;
		// Recorded before any header is skipped, so getFirstToken points at the very start of the
		// method.
		firstToken = t = tm.getToken();
		boolean isInterfaceMethod = getRoot().isInterface();

		// optional division header before the METHOD-ID paragraph
		Token firstProgToken;
		// When the first token is 524 or 523, it must be followed by 412 and a period, and the
		// paragraph token is the next one. Otherwise the first token is itself checked as the
		// paragraph token.
		if (t.getToknum() != 524 &&
			t.getToknum() != 523) {
			firstProgToken = firstToken;
		} else {
			if ((t = tm.getToken()).getToknum() != 412) {
				throw new UnexpectedTokenException(t,error);
			}
			if (tm.getToken().getToknum() != 10006) {
				error.print(188, 3, t, "'.'");
				tm.ungetToken();
			}
			firstProgToken = tm.getToken();
		}

		if(firstProgToken.getToknum() == 586){
			if (tm.getToken().getToknum() != 10006) {
				error.print(188, 3, t, "'.'");
				tm.ungetToken();
			}
			doc = firstProgToken.doc;

			t = tm.getToken();

			// Token 721 or the word GET selects the property form. isGet is tested only when isSet
			// is false, so the two are never both true.
			isSet = (t.getToknum() == 721);
			isGet = !isSet && t.getWord().equals("GET");
			
			if (isSet || isGet) {
				Token tProperty;
				if ((tProperty=tm.getToken()).getToknum() == 659)
				 {
					if ((tProperty=tm.getToken()).getToknum() != 10009) {
						throw new GeneralErrorException(17, 4, tProperty, tProperty.getWord(), error);
					}
					// The property word gets a set or get prefix, e.g. AMOUNT under GET becomes
					// getAMOUNT. Its code must pass isValidMethodName or error 83 is thrown, and
					// property methods are forced public.
					tProperty.setWord((isSet ? "set" : "get") + tProperty.getWord());
					externName = Pcc.isValidMethodName(tProperty.getCode());
					if (externName == null) {
						throw new GeneralErrorException(83, 4, tProperty, tProperty.getCode(), error);
					}
					methodId = tProperty;
					t = tm.getToken();
				} else {
					throw new ExpectedFoundException(tProperty, error, "PROPERTY");
				}
				visibility = 1;
			} else {
				// An identifier, an optional 280 and an optional 10001 literal may follow. A
				// literal's code becomes externName, and without an identifier a copy of the
				// literal is the method id. Without a literal an identifier is required, its code
				// is used, and the extra token is pushed back.
				if(t.getToknum() == 10009){	
					methodId = t;
					t = tm.getToken();
				}
				if(t.getToknum() == 280){
					t = tm.getToken();
				}
				if(t.getToknum() == 10001){
					if (methodId == null) {
						methodId = new Token(t);
					}
					externName = Pcc.isValidMethodName(t.getCode()); 
					if (externName == null) { 
						throw new GeneralErrorException(83, 4, t, t.getCode(), error);
					}
				}else{
					if (methodId == null) {
						throw new UnexpectedTokenException(t,error);
					}
					externName = Pcc.isValidMethodName(methodId.getCode()); 
					if (externName == null) {
						throw new GeneralErrorException(83, 4, methodId, methodId.getCode(), error);
					}
					tm.ungetToken();
				}
				Token tOpenPar;
				// Token 40 opens the parameter list. Each identifier starts one parameter read by
				// loadParam, which is added to the list and to scope; a filled minusTokens slot
				// marks it as varargs. The list must close with 41, and a following 696 reads a
				// single return parameter.
				if ((tOpenPar = tm.getToken()).getToknum() == 40) {
					LinkageSection paramSec = new LinkageSection();
					paramSec.init(this, tm, error);
					t = tm.getToken();
					while (t.getToknum() == 10009) {
						Token[] minusTokens = new Token[1];
						VariableDeclaration varDecl = loadParam(t, minusTokens);
						paramSec.vars.addItem(varDecl);
						loadVariable(varDecl);
						if (minusTokens[0] != null) {
							paramSec.varargsItems.put(varDecl, minusTokens[0]);
						}
						t = tm.getToken();
					}
					if (t.getToknum() != 41) {
						throw new ExpectedFoundException(t, error, ")");
					}
					methodSignature = paramSec;
					if ((t = tm.getToken()).getToknum() == 696) {
						VariableDeclaration varDecl = loadParam(tm.getToken(), new Token[1]);
						loadVariable(varDecl);
						methodSignatureRet = varDecl;
					} else {
						tm.ungetToken();
					}
				} else {
					tm.ungetToken();
				}

				t = tm.getToken();

				// 547 may precede the visibility token. 651 gives 2 (private) and 661 gives 4
				// (protected), both refused with error 246 in an interface; 850 gives 1. Without
				// any of them the current value stays.
				if(t.getToknum()== 547){
					t = tm.getToken();
				}
				if(t.getToknum() == 651){
					if (isInterfaceMethod) { 
						throw new GeneralErrorException(246, 4, t, t.getWord(), error);
					} else {
						visibility = 2;
					}
					t = tm.getToken();
				}else if(t.getToknum() == 661){
					if (isInterfaceMethod) { 
						throw new GeneralErrorException(246, 4, t, t.getWord(), error);
					} else {
						visibility = 4;
					}
					t = tm.getToken();
				}else if(t.getToknum() == 850){
					visibility = 1;
					t = tm.getToken();
				}
			}

			// An interface may declare neither an unnamed method nor a constructor.
			if (isInterfaceMethod && (isUnnamed() || isConstructor())) { 
				throw new GeneralErrorException(83, 4, methodId, methodId.getCode(), error);
			}

			// 397 is allowed only in an interface's instance part and sets isDefault; the word
			// STATIC is allowed only in an interface's factory part. At most one of the two is
			// read.
			if (t.getToknum() == 397) {
				if (!isInterfaceMethod || parent.isFactory()) {
					throw new UnexpectedTokenException(t,error);
				}
				isDefault = true;
				t = tm.getToken();
			} else if (t.getWord().equals("STATIC")) {
				if (!isInterfaceMethod || !parent.isFactory()) {
					throw new UnexpectedTokenException(t,error);
				}
				t = tm.getToken();
				isStatic = true;
			}

			// Stored for doCheck, which checks it against the methods actually found in
			// supertypes.
			if (t.getToknum() == 628) {
				override = true;
			} else {
				tm.ungetToken();
			}

			if ((t = tm.getToken()).getToknum() != 10006) {
				error.print(188,3,t,"'.'");
				tm.ungetToken();
			}

			// In an interface's factory part every method must be STATIC, else error 247.
			if (parent.isFactory() && isInterfaceMethod && !isStatic) {
				throw new GeneralErrorException(247, 4, methodId, null, error);
			}

		} else {
			throw new UnexpectedTokenException(t,error);
		}
	}

	private VariableDeclaration loadParam(Token t, Token[] minusTokenPtr) throws GeneralErrorException, EndOfProgramException {
		return Declare.loadParam(tm, error, this, parent, t, minusTokenPtr);
	}

	public boolean isConstructor() {
		return "new".equals(externName); 
	}

	/**
	 * Constructors report the class name instead of new.
	 */
	public String getMethodName() {
		if ("new".equals(externName)) return parent.getClassName();
		return externName; 
	}

	public void loadProgVariable(VariableDeclaration var) {
		loadVariable(var);
	}
	
	/**
	 * Each screen variable is loaded into scope and its offset is computed from 0.
	 */
	protected void loadVariablesScreenSec()throws GeneralErrorException{
		if(data != null&&data.screenSec != null){
			for(VariableDeclaration vd = data.screenSec.vars.getFirst();
				vd != null;
				vd = data.screenSec.vars.getNext())
			{
				loadVariable(vd);
				vd.calcOffset(this, 0);
			}
		}
	}

	public boolean isVarArgs() {
		return procedure != null && procedure.usingVarargs != null;
	}

	/**
	 * Blocks and the screen section are checked first. A procedure is then required (error 73),
	 * and a constructor may not have RETURNING (error 79). The supertypes list gets the
	 * superclass, or Object when there is none or it cannot be found, plus each implemented
	 * interface and all of its super-interfaces.
	 */
	protected void doCheck()throws GeneralErrorException{
	 	for(Block b = allBlocks.getFirst();b != null;b = allBlocks.getNext()){
	 		b.check();
	 	}
	 	if(data != null&&data.screenSec != null){
	 		data.screenSec.check();
	 	}
	 	if(procedure == null){
	 		throw new GeneralErrorException(	73,
	 										4,
	 										0,
	 										0,
	 										methodId.getWord(),
	 										tm.getFileName(),
	 										null,
	 										error);
	 	}
	 	if (isConstructor() && procedure.returning != null) {
	 		throw new GeneralErrorException(79, 4, 0, 0, methodId.getWord(), tm.getFileName(), null, error);
	 	}
		ArrayList list = new ArrayList();
		if (parent.getInheritsClass() != null) {
			try {
				list.add(MyClass.getInstance(parent.getInheritsClass(), this));
			} catch (ClassNotFoundException e) {
				list.add(MyClass.getInstance(Object.class));
			}
		} else {
			list.add(MyClass.getInstance(Object.class));
		}
		if (parent.getImplementsClass() != null) {
			String[] interfaces = parent.getImplementsClass();
			for (int i = 0; i < interfaces.length; i++) {
				try {
					MyClass interfaze = MyClass.getInstance(interfaces[i], this);
					list.add(interfaze);
					getInterfaces(interfaze, list);
				} catch (ClassNotFoundException cnfe) {
					// An interface that cannot be found is printed and left out, so the override
					// checks run without it.
					System.err.println(cnfe);
				}
			}
		}
		// An unnamed method may take no USING, RETURNING or RAISING; error 206 names the clause
		// found.
		if ("".equals(externName)) { 
			if (procedure.using != null && !procedure.using.isEmpty()) {
				throw new GeneralErrorException(206, 4, methodId, "USING", error);
			}
			if (procedure.returning != null) {
				throw new GeneralErrorException(206, 4, methodId, "RETURNING", error);
			}
			if (procedure.raising != null) {
				throw new GeneralErrorException(206, 4, methodId, "RAISING", error);
			}
		} else if (!"new".equals(externName)) { 
			// A setter needs exactly one USING item (237) and no RETURNING (238); a getter needs
			// no USING (239) and a RETURNING (240). Each gets a copy of that item, named tmp
			// followed by externName, in the class's working storage.
			if (isSet) {
				if (getProcedureDivision().getUsing().getItemNum() != 1) {
					throw new GeneralErrorException(237, 4, methodId, "", error);
				}
				if (getProcedureDivision().getReturning() != null) {
					throw new GeneralErrorException(238, 4, methodId, "", error);
				}
				VariableDeclaration tmpProperty = getProcedureDivision().getUsing().getFirst().getVarDecl().cloneVarDecl("tmp" + externName, parent, 1);
				parent.getDataDivision().getWorkingStorageSection().getVariableDeclarationList().addItem(tmpProperty);
			} else if (isGet) {
				if (getProcedureDivision().getUsing().getItemNum() > 0) {
					throw new GeneralErrorException(239, 4, methodId, "", error);
				}
				if (getProcedureDivision().getReturning() == null) {
					throw new GeneralErrorException(240, 4, methodId, "", error);
				}
				VariableDeclaration tmpProperty = getProcedureDivision().getReturning().getVarDecl().cloneVarDecl("tmp" + externName, parent, 1);
				parent.getDataDivision().getWorkingStorageSection().getVariableDeclarationList().addItem(tmpProperty);
			}
			// Stays false unless some supertype declares a matching method; it is used for the
			// OVERRIDE check after the loop.
			boolean overridesMethod = false;
			for (Iterator it = list.iterator(); it.hasNext(); ) {
				MyClass interfaze = (MyClass) it.next();
				MyMethod[] methods = interfaze.getMethods(true);
				// Methods are scanned from the last one. A match needs an equal name, static-ness
				// equal to this method's factory status, and pairwise equal parameter types. j
				// reaches -1 only when all types matched, and the outer break then keeps i on the
				// match; otherwise i ends at -1.
				int i = methods.length - 1;
				while (i >= 0) {
					if (externName.equals(methods[i].getName()) &&
						Modifier.isStatic(methods[i].getModifiers()) ==
						isFactory()) {
						MyClass[] pars = methods[i].getParameterTypes();
						MyClass[] us = getParameterTypes();
						if (pars.length == us.length) {
							int j = pars.length - 1;
							while (j >= 0) {
								if (!pars[j].equals(us[j])) {
									break;
								}
								j--;
							}
							if (j < 0) {
								break;
							}
						}
					}
					i--;
				}
				if (i >= 0) {
					overridesMethod = true;
					// If the found method's return type accepts this method's return type, the
					// override is legal, and leaving out OVERRIDE only gives warning 161 at
					// severity 2. An incompatible return type is error 162.
					if (methods[i].getReturnType().isAssignableFrom(getReturnType())) {
						if (!override) {
							error.print(161, 2, methodId, "without OVERRIDE: " + externName);
						}
						continue;
					}
					throw new GeneralErrorException(162, 4, methodId, externName, error);
				}
			}
			// OVERRIDE with no matching method in any supertype is error 161 at severity 4.
			if (!overridesMethod && override) {
				throw new GeneralErrorException(161, 4, methodId, "that doesn't exist: " + externName, error);
			}
		}
	}
	/**
	 * Depth-first: each super-interface is added before its own super-interfaces, and an interface
	 * reached by two paths is added twice.
	 */
	private void getInterfaces(MyClass interfaze, ArrayList list) {
		MyClass[] interfaces = interfaze.getInterfaces();
		for (int i = 0; i < interfaces.length; i++) {
			list.add(interfaces[i]);
			getInterfaces(interfaces[i], list);
		}
	}
	
	/**
	 * Data code is built first so its text and inner-class count can be handed to the procedure's
	 * code generator together with the unique id and doc.
	 */
	protected void doCode(PrintWriter pred)throws GeneralErrorException{
		StringBuffer buff = new StringBuffer();
		int numInner = writeData(buff);
		pred.print(((MethodProcedure)procedure).getCode(
					  this,
					  buff.toString(), 
					  getUniqueId(),
					  doc,
					  numInner));
	}

	public MyClass getReturnType() {
		return procedure != null ? ((MethodProcedure)procedure).getReturnType() : null;
   	}
	public MyClass[] getParameterTypes() {
		return procedure != null ? ((MethodProcedure)procedure).getParameterTypes() : null;
	}

	/**
	 * Builds the method's data code into sbMethod while collecting declarations and initialisation
	 * in separate buffers, which writeDeclaration writes last. It returns the count of inner
	 * classes opened, or -1 when output is not split.
	 */
	private int writeData(StringBuffer sbMethod) throws GeneralErrorException {

		int numInner = -1;
		StringBuffer declaration = new StringBuffer();
		StringBuffer initialization = new StringBuffer();

		boolean debugger = parent.getOption("-d") != null;
		boolean debuggerExt = parent.getOption("-dx") != null;
		boolean splitFlag = getSplitFlag();
		String className = getLocalDataClass();

		// Split output opens inner_0 with a no-argument constructor before any data is written.
		if (splitFlag) {
			numInner = 0;
			sbMethod.append(eol + "   public class " + className + "inner_" + numInner);
            if(debugger)
                sbMethod.append(" implements VelteraDebugger");
            if(debuggerExt)
                sbMethod.append(", VelteraDebuggerExtension");
            sbMethod.append(" {" + eol);
			sbMethod.append("   public " + className + "inner_" + numInner + "() {}" + eol);
			numInner++;
		}

		for (VariableDeclaration varDecl = fixedVars.getFirst(); varDecl != null; varDecl = fixedVars.getNext()) {
			sbMethod.append(varDecl.getCode(initialization));
		}

		if (data != null) {
			if (splitFlag) {
				int lineNumber = 0;
				StringBuffer sbMethodTmp = new StringBuffer();
				StringBuffer sbStaticInit = new StringBuffer();
				sbMethodTmp.append(data.getCode(declaration, sbStaticInit, null));
				LineNumberReader lnReader = new LineNumberReader(new StringReader(sbMethodTmp.toString()));

				String strLine = null;
				try { strLine = lnReader.readLine(); }
				catch (IOException e) {}

				// start a new inner class every 30000 lines
				while(strLine != null) {
					if (lineNumber > 0 && (lineNumber % 30000) == 0) {
						sbMethod.append("   }" + eol); 
						sbMethod.append("   public class " + className + "inner_" + numInner);
						sbMethod.append(" extends " + className + "inner_" + (numInner - 1));
                        if(debugger)
                            sbMethod.append(" implements VelteraDebugger");
                        if(debuggerExt)
                            sbMethod.append(", VelteraDebuggerExtension");
                        sbMethod.append(" {" + eol);
						sbMethod.append("   public " + className + "inner_" + numInner + "() {}" + eol);
						numInner++;
					}
					sbMethod.append(strLine + eol);

					try { strLine = lnReader.readLine(); }
					catch(IOException e) {}
					lineNumber++;
				}

				// Static initialisation goes into the last inner class, just before it is closed.
				sbMethod.append(sbStaticInit.toString());
				sbMethod.append("   }" + eol);
			} else {
				sbMethod.append(data.getCode(declaration, null));
			}
			// LOCAL-STORAGE: a class as a program's _my_loc_stg_, its object made with the
			// method's data, which each call makes anew
			if (data.lsSec != null && !optionMS) {
				String ls = className + Pcc.LOCAL_STORAGE_CLASS_NAME;
				sbMethod.append(getLocalStorageClassCode("", ls, "LS"));
				sbMethod.append("   final " + ls + " " + Pcc.LOCAL_STORAGE_FIELD_NAME + " = new " + ls + "();" + eol);
			}
			// THREAD-LOCAL-STORAGE: a class likewise, an object of it for each thread, which the
			// method's calls in that thread share
			if (data.tlsSec != null && !optionMS) {
				String tls = className + Pcc.THREAD_LOCAL_STORAGE_CLASS_NAME;
				sbMethod.append(getLocalStorageClassCode("static ", tls, "TLS"));
				sbMethod.append("   static final ThreadLocal<" + tls + "> $my_thloc_stgs$ = ThreadLocal.withInitial("
						+ tls + "::new);" + eol);
				sbMethod.append("   final " + tls + " " + Pcc.THREAD_LOCAL_STORAGE_FIELD_NAME + " = $my_thloc_stgs$.get();" + eol);
			}
		}

		if (environment != null) {
			sbMethod.append(environment.getCode(declaration));
		}

		StringWriter sw = null;
		// Declarations and initialisation gathered above are written last, so they follow every
		// data and environment item; in split mode this may open further inner classes.
		PrintWriter decWriter = new PrintWriter(sw = new StringWriter());
		if (splitFlag) {
			numInner = writeDeclaration(decWriter, declaration, initialization, false, numInner, className + "inner_", debugger, debuggerExt);
		} else {
			writeDeclaration(decWriter, declaration, initialization, false, -1, null, debugger, debuggerExt);
		}

        sbMethod.append(sw.toString());
		return numInner;
	}
	
	protected void setSuperInvoke(Invoke superInvoke) {
		this.superInvoke = superInvoke;
	}
	protected Invoke getSuperInvoke() {
		return superInvoke;
	}
	
	/**
	 * Example: externName foo with 3 from the parent gives foo$3, so getParaPrefix is foo$3$$,
	 * getLocalDataClass is class$foo$3 and getVarPrefix is data$foo$3.
	 */
	String getUniqueId() {
		if (progMethod == 0) {
			progMethod = parent.getNewProgClass();
		}
		return externName + '$' + progMethod;
	}
	
	protected String getParaPrefix() {
		return getUniqueId() + "$$";
	}

	protected String getLocalDataClass() {
		return localClassPrefix + getUniqueId();
	}
	
	protected String getLocalDataName() {
		return localDataPrefix + getUniqueId();
	}

	protected String getVarPrefix() {
		return getLocalDataName() + ".";
	}

	protected boolean isFactory() {
		return parent.isFactory();
	}
	
	public String getClassName() {
		return parent.getClassName();
	}
	
	public String getFullClassName() {
		return parent.getFullClassName();
	}

	public String getInheritsClass() {
		return parent.getInheritsClass();
	}

	public String[] getImplementsClass() {
		return parent.getImplementsClass();
	}

	public boolean isThisClass(String fullClassName) {
		return parent.isThisClass(fullClassName);
	}

	public MyClass existsClass(String name) throws ClassNotFoundException {
		return parent.existsClass(name);
	}

	/**
	 * Factory methods add Modifier.STATIC, e.g. a private factory method gives 2 | 8 = 10.
	 */
	public int getModifiers() {
		int modifiers = visibility;
		if (isFactory()) {
			modifiers |= Modifier.STATIC;
		}
		return modifiers;
	}	

    public String toString() {
    	return getMethodName();
    }
	
	/**
	 * This method's own special names are looked up first, then the parent's.
	 */
	public SpecialNamesClass getSpecialNamesClass(String name) {
		SpecialNamesClass snc = super.getSpecialNamesClass(name);
		if (snc == null) {
			snc = parent.getSpecialNamesClass(name);
		}
		return snc;
	}

	/**
	 * Own selects come before the parent's in a new list. The result is null only when neither has
	 * selects.
	 */
	public SelectList getSelectList() {
		SelectList ret = null;
		if (environment != null) {
			SelectList sl = environment.getSelects();
			if (sl != null) {
				ret = new SelectList();
				ret.addList(sl);
			}
		}
		
		SelectList sl2 = parent.getSelectList();
		if (sl2 != null) {
			if (ret == null) {
				ret = new SelectList();
			}
			ret.addList(sl2);
		}
		return ret;
	}

	/**
	 * Looks for a select by file name among this method's own selects first, and falls back to the
	 * parent when none matches.
	 */
	public Select getSelect(String name) {
		SelectList sl;
		if (environment != null && (sl = environment.getSelects()) != null) {
			for (Select sel = sl.getFirst(); sel != null; sel = sl.getNext()) {
				if (name.equals(sel.fileName.getWord())) {
					return sel;
				}
			}
		}
		return parent.getSelect(name);
	}

	/**
	 * A record is looked up here first, then in the parent.
	 */
	public FileDescriptor getFdByRecord(VariableDeclaration recordName) {
		FileDescriptor ret = super.getFdByRecord(recordName);
		return ret == null ? parent.getFdByRecord(recordName) : ret;
	}

	/**
	 * Names are compared through getMethodName, so constructors of one class share a name. The
	 * signatures match only when the parameter type arrays have equal length and pairwise equal
	 * types.
	 */
	public boolean hasSameSignature(CobolMethod cobolMethod) {
		if (getMethodName().equals(cobolMethod.getMethodName())) {
			// same name, check the parm types
			MyClass[] pars1 = getParameterTypes(); 
			MyClass[] pars2 = cobolMethod.getParameterTypes();
			if (pars1.length == pars2.length) {
				for (int i = 0; i < pars2.length; i++) {
					if (!pars1[i].equals(pars2[i])) {				
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	boolean isUnnamed() {
		return "".equals(externName);
	}
	
	/**
	 * Example: externName add with two linkage items of type names int and String gives
	 * add(int,String). With no linkage items the result is just add.
	 */
	public String getMethodDesc() {
		StringBuffer sb = new StringBuffer();
		sb.append(externName); 
		DataDivision dataDiv;
		LinkageSection linkageSec;
		VariableDeclarationList varList;
		if ((dataDiv = getDataDivision()) != null && (linkageSec = dataDiv.getLinkageSection()) != null &&
			(varList = linkageSec.getVariableDeclarationList()).getItemNum() > 0
		) {
			sb.append("(");
			VariableDeclaration var = varList.getFirst();
			sb.append(var.getTypeName());
			for (var = varList.getNext(); var != null; var = varList.getNext()) {
				sb.append(",");
				sb.append(var.getTypeName());
			}
			sb.append(")");
		}
		return sb.toString();
	}

	public boolean isSet() {
    	return isSet;
    }

	public boolean isGet() {
    	return isGet;
    }

	/**
	 * Any value other than 2 or 4 is rendered as public.
	 */
	private String getVisDescr() {
		switch(visibility) {
		case 2:
			return "private";
		case 4:
			return "protected";
		}
        return "public";
	}

	boolean hasFinallyCode() {
		return finallyCode.size() > 0;
	}

	void addFinallyCode(String code) {
		finallyCode.add(code);
	}

	String getFinallyCode() {
		return finallyCode.toString();
	}
	
	/**
	 * Walks the working-storage, local-storage, thread-local-storage and linkage sections in that
	 * order, skipping absent ones. len[0] carries the running output length across all calls.
	 */
	void printConstants(PrintWriter pred, int[] len) {
		DataDivision dataDiv = getDataDivision();
		if (dataDiv != null) {
			IDataSection[] dataSecs = {
				dataDiv.getWorkingStorageSection(),
				dataDiv.getLocalStorageSection(),
				dataDiv.getThreadLocalStorageSection(),
				dataDiv.getLinkageSection()
			};
			for (int i = 0; i < dataSecs.length; i++) {
				if (dataSecs[i] != null) {
					VariableDeclarationList varList = (VariableDeclarationList) dataSecs[i].getVariableDeclarationList();
					for (VariableDeclaration varDecl = varList.getFirst(); varDecl != null; varDecl = varList.getNext()) {
						printConstants(varDecl, pred, len);
					}
				}
			}
		}
	}

	/**
	 * Writes a level-78 constant as name, comma, the value's characters in hex and a semicolon,
	 * and searches the children of any other item recursively. Example: X with value AB gives
	 * X,4142; a character below 16 is padded, e.g. a tab gives 09.
	 */
	static void printConstants(VariableDeclaration varDecl, PrintWriter pred, int[] len) {
		if (varDecl.getLevel() == 78) {
			StringBuffer sb = new StringBuffer();
			sb.append(varDecl.getName()).append(","); 
			String value = varDecl.getValue(false);
			// A value token of kind 10001 has its first and last characters dropped before
			// encoding.
			if (varDecl.getValueToken().getToknum() == 10001) {
				value = value.substring(1, value.length() - 1);
			}
			char[] arVal = value.toCharArray();
			for (int ar = 0; ar < arVal.length; ar++) {
				String s = Integer.toHexString(arVal[ar]);
				if (s.length() == 1) {
					sb.append("0");
				}
				sb.append(s);
			}
			sb.append(";");
			// split the output once the running length passes 65000 characters
			int numMore = len[0] + sb.length() - 65000;
			if (numMore > 0) {
				pred.print(sb.substring(0, sb.length() - numMore));
				pred.print("\").append(\"");
				pred.print(sb.substring(sb.length() - numMore));
				len[0] = numMore; 
			} else {
				pred.print(sb);
				len[0] += sb.length();
			}

		} else {
			VariableDeclarationList VarList = varDecl.getChildren();
			for (VariableDeclaration child = VarList.getFirst(); child != null; child = VarList.getNext()) {
				printConstants(child, pred, len);
			}
		}
	}
	
	/**
	 * A typedef is looked up here first, then in the parent. For a non-factory method, it is then
	 * looked up in the grandparent's factory part when that part is a factory.
	 */
	VariableDeclaration getTypedefVar(String var) {
		VariableDeclaration ret = super.getTypedefVar(var);
		if (ret == null) {
			ret = parent.getTypedefVar(var);
			if (ret == null && !isFactory()) {
				CobolClass factoryPart = parent.parent.getFactoryPart();
				if (factoryPart != null && factoryPart.isFactory()) {
					ret = factoryPart.getTypedefVar(var);
				}
			}
		}
		return ret;
	}

}
