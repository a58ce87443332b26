package com.veltera.compiler;

import com.veltera.compiler.phases.Phases;
import com.veltera.interfaces.compiler.ClassFileFinder;
import com.veltera.interfaces.compiler.FileFinder;
import com.veltera.interfaces.compiler.IPcc;
import com.veltera.interfaces.compiler.IPccExtension6;
import com.veltera.rts.Config;
import java.io.File;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

public class Pcc implements CobolToken, ErrorsNumbers, IPccExtension6 {
	
	/**
	 * Sentinel cached for classes that could not be found or compiled. It is never returned by
	 * getReferencedPccs.
	 */
	static final Pcc CLASS_NOT_FOUND = new Pcc();
	
	protected static char hyphenRepl = '_'; 
	protected Map<String, Pcc> referencedPccs;
	private Vector<CobolProgram> thePrograms = new Vector<>();
	private Map<String, VariableDeclarationList> allVariables = new HashMap<>();
	private Stack<Map<String, VariableDeclaration>> localVariables = new Stack<>();
	private Map<String, VariableDeclaration> typedefVariables = new HashMap<>();
	protected String className = "";
	private Stack<Block> blocks = new Stack<>();
	private final Phases phases;
	protected IdentificationDivision gIdentification;
	protected BlockList allBlocks = new BlockList();
	protected Vector statementLines = new Vector();
	protected Vector paragraphNames = new Vector();
	protected Vector variableTargetGoto;
	protected TokenManager tm;
	protected OptionList options;
	private boolean assumeFirstOcc;
	protected Errors error;
	protected Pcc parent = null;
	protected String outDir;
	private boolean hasObjectReferences;
	boolean optionMS;
	
    void addBlock(Block a)
    {
        allBlocks.addItem(a);
        blocks.push(a);
    }

    /**
     * The local-variable scope is popped together with the block that opened it, so pushes and
     * pops must stay paired.
     */
    void popBlock()
    {
        if (((Block)blocks.pop()).hasLocalVariables)
            popLocalVariables();
    }

    Block getCurrentBlock()
    {
        return((Block)blocks.peek());
    }

    /**
     * Unlike getCurrentBlock, this is safe to call when no block is open.
     */
    Block getCurrentBlockIfExists()
    {
        if(blocks.isEmpty())
            return(null);
        return((Block)blocks.peek());
    }

    public void addLine(StatementDesc thesStatementDesc)
    {
        statementLines.addElement(thesStatementDesc);
    }

    public void addParagraph(ParagraphDesc theParagraphDesc)
    {
        paragraphNames.addElement(theParagraphDesc);
    }
    
    /**
     * The list is created on first use, so it stays null when there is no GOTO with a variable
     * target.
     */
    public void addVariableTargetGoto(Goto tgtGoto) {
    	if(variableTargetGoto == null)
    		variableTargetGoto = new Vector();
    	variableTargetGoto.add(tgtGoto);
    }

	public Map<String, VariableDeclarationList> getAllVariables() {
		return allVariables;
	}

	@Override
	public Map<String, VariableDeclaration> getTypedefVariables() {
		return typedefVariables;
	}

	void putTypedefVar(String name, VariableDeclaration vd) 
	{
		typedefVariables.put(name, vd);
	}

	VariableDeclaration getTypedefVar(String name) 
	{
		return(typedefVariables.get(name));
	}

	final VariableDeclaration getAny(VariableName vn, boolean checkSubscripts) throws GeneralErrorException {
		return this.getAny(vn, checkSubscripts, false);
	}

	final VariableDeclaration getAny(VariableName vn, boolean checkSubscripts, boolean nodie) throws GeneralErrorException {
		return this.getAny(vn, checkSubscripts, nodie, false,  GetVarOpts.NO_OPTS);
	}
	
	/**
	 * Lookup order is: the innermost local scope, then this unit's own names, then the enclosing
	 * program (global items only, never fatal), then the parent, then an inline property. Every
	 * successful lookup bumps the item's usage counter.
	 */
	VariableDeclaration getAny(VariableName vn, boolean checkSubscripts, boolean nodie, boolean noInner, GetVarOpts svopts) throws GeneralErrorException 
	{
		VariableDeclaration vd = null;      
		if(!localVariables.isEmpty() && (vd = localVariables.peek().get(vn.getName())) != null)
		{
			return vd;
		}
        
        VariableDeclarationList vdl = (VariableDeclarationList)allVariables.get(vn.getName());
		if(vdl == null) 
		{
			if(getEnclosingProgram() != null) 
			{
				vd = getEnclosingProgram().getAny(vn, checkSubscripts, true, true, svopts);
			}
			if(vd == null  && parent != null) {
				vd = parent.getAny(vn, checkSubscripts, true, false, svopts);
			}
			if(vd == null && (this instanceof CobolMethod || this instanceof CobolProgram)) {
				SetGetProperty sgp = checkPropertyName(vn, getRoot().getRepository(), svopts.propType);
				if(sgp != null) {
					vd = new InlineSetGetProperty(sgp, svopts.v, this, vn.getNameToken(), tm);
				}
			}
			if(vd != null) 
			{
				return vd;
			} 
			else if(nodie) 
			{
				return null;
			}
			throw new UndefinedException(vn.getNameToken(),error,vn.getName());
		}
		else
        {
			// Only items with level above 0 are candidates. With noInner, non-global items are
			// skipped so that an enclosing program exposes only its GLOBAL data. Two or more
			// matches make the reference ambiguous.
			int matchCount = 0;
			for(VariableDeclaration cur = vdl.getFirst(); cur != null; cur = vdl.getNext()) {    
				if(cur.level > 0) { 
					if(cur.isVar(vn)) {
						if(noInner && !cur.isGlobal()) {
							continue;
						}
                        if((cur instanceof CapacityVar) && svopts.propType == 1 && !svopts.capacityAllowed) {
                        	throw new GeneralErrorException(319, 4, vn.getNameToken(), vn.getNameToken().getWord(), error);
                        }
                        vd = cur;
                        matchCount++;
                    }
				}
			}

			if(matchCount > 1) {
				throw new AmbiguousException(vn.getNameToken(),error,vn.getName());
			} 
			else if(matchCount == 0) {
				vd = null;
			}
		}

		if(vd == null  && parent != null) {
			vd = parent.getAny(vn, checkSubscripts, true, false, svopts);
		}

		if(vd == null && (this instanceof CobolMethod || this instanceof CobolProgram)) {
			SetGetProperty sgp = checkPropertyName(vn, getRoot().getRepository(), svopts.propType);
			if(sgp != null) {
				vd = new InlineSetGetProperty(sgp, svopts.v, this, vn.getNameToken(), tm);
			}
		}
		
		if(vd != null && checkSubscripts && !vn.isRecordPosition())
		{
			int mysubscripts = vn.getDimension();
			if(!vd.checkDimension(mysubscripts))
			{
				// With assumeFirstOcc, missing trailing subscripts are filled with 1 and a warning
				// is printed. For example, a two-dimensional item referenced with one subscript
				// gets "1" appended. Too many subscripts is still error 41.
				if(assumeFirstOcc && !vd.isObjectReference())
				{
					int missingSubscripts = vd.dimension+vd.getDyDimension() - mysubscripts;
					if(missingSubscripts > 0) {
						SubscriptList sl = vn.getIndexes();
						if(sl == null)
							sl = new SubscriptList();
						for(int i=0; i<missingSubscripts; i++) {
							sl.addItem(Subscript.get("1"));
						}
						vn.setIndexes(sl);
						error.print(299, 3, vn.getNameToken(), vn.getNameToken().getWord());
					} else {
						throw new GeneralErrorException(41, 4, vn.getNameToken(), vn.getNameToken().getWord(), error);
					}
				}
				else
				{
					throw new GeneralErrorException(41, 4, vn.getNameToken(), vn.getNameToken().getWord(), error);
				}
			}
		}
		
		if(vd != null) vd.incrCounter();
		return vd;
	}

	/**
	 * A property needs an OF qualifier. The name is mapped through the repository's property list
	 * when it is listed there, then hyphens become underscores and it is upper-cased. For example,
	 * "max-size" becomes "MAX_SIZE", looked up as field MAX_SIZE or getMAX_SIZE/setMAX_SIZE.
	 */
	private SetGetProperty checkPropertyName(VariableName vn, Repository repository, int propType) throws GeneralErrorException {
		if (repository == null) {
			return null;
		}
		VariableName of = vn.getOf();
		if (of == null) {
			return null;
		}
		VariableDeclarationList classNames = repository.getAllProperties();
		VariableDeclaration vd = null;
		for (vd = classNames.getFirst(); vd != null; vd = classNames.getNext()) {
			if (vd.getName().equals(vn.getName())) {
				break;
			}
		}
		String className = null;
		if (vd == null) {
			className = vn.getName();
		} else {
			className = vd.getClassName();
		}
		String propName = className.replace('-', '_').toUpperCase();

		// In a chain "A OF B OF C", the qualifier "B OF C" is resolved first as a read property,
		// and its type is then searched for A.
		if (of.getOf() != null) {
			SetGetProperty property = checkPropertyName(of, repository, 0);
			if (property != null) {
				return getProperty(of, property, propName, propType);
			}
		} else {
			return getProperty(of, null, propName, propType);
		}
		return null;
	}

	/**
	 * propType 0 asks for a getter, 1 for a setter, and 2 for both. A field with the name wins
	 * over accessors. When the qualifier is a factory item, only static members are accepted. Any
	 * reflection failure yields null rather than an error.
	 */
	private SetGetProperty getProperty(VariableName vn, SetGetProperty property, String propName, int propType) throws GeneralErrorException  {
		MyClass type = null;
		boolean scanStatic = false;
		MyClass self = null;
		if(property != null) {
			type = property.getType();
		} else {
			Pcc pccmethod = null;
			// For a method, the type of SELF and SUPER comes from the Pcc two parent levels up.
			if(this instanceof CobolMethod) {
				pccmethod = this.parent.parent;
			} else {
				pccmethod = this;
			}
			if(vn.getName().equals("SELF")) {
				self = MyClass.getInstance(pccmethod, 0);
				type = self;
				vn.isSelf = true;
			} else if(vn.getName().equals("SUPER")) {
				self = MyClass.getInstance(pccmethod, 0);
				type = self.getSuperclass();
				vn.isSuper = true;
			} else {
				VariableDeclaration vd = getAny(vn, false, true, false, GetVarOpts.NO_OPTS);
				if(vd == null) {
					return null;
				} else {
					if(vd.getClassName() == null) {
						return null;
					}
					try {
						type = vd.getType();
					} catch(ClassNotFoundException ex) {
						throw new MissingClassException(vd.getTypeName(), vn.getNameToken(), error);
					}
					scanStatic = vd.isFactory();					
					vn.varDecl = vd;
					vd.setUsed();
				}
			}
		}
		
		if(type != null)  {
			try {
				MyField optionalField = null;
				try {
					// A failed field lookup just means "no field", so the accessor search follows.
					optionalField = type.getField(propName, false);
				} catch(Exception ex) {					
				}
				if(optionalField != null && (Modifier.isStatic(optionalField.getModifiers()) || !scanStatic)) {
					return new SetGetProperty(vn, self, optionalField.getType(), propName, propType, true, property);
				} else {					
					SetGetProperty sgpr = null;
					SetGetProperty sgpw = null;
					if(propType == 0 || propType == 2) {
						String getPropName = "get"+propName;
						for(MyMethod method : type.getMethods(false)) {
							if(!method.getName().equals(getPropName)) continue;
							if(!(Modifier.isStatic(method.getModifiers()) || !scanStatic)) continue;
							// A getter must return a value and take no arguments. A setter must be
							// void and take exactly one argument.
							if("void".equals(method.getReturnType().getName())) continue;
							if(method.getParameterTypes().length != 0) continue;
							sgpr = new SetGetProperty(vn, self, method.getReturnType(), propName, 0, false, property);
							break;
						}
					}
					if(propType == 1 || propType == 2) {
						String setPropName = "set" + propName;
						for(MyMethod method : type.getMethods(false)) {
							if(!method.getName().equals(setPropName)) continue;
							if(!(Modifier.isStatic(method.getModifiers()) || !scanStatic)) continue;
							if(!"void".equals(method.getReturnType().getName())) continue;
							if(method.getParameterTypes().length != 1) continue;
							sgpw = new SetGetProperty(vn, self, method.getParameterTypes()[0], propName, 1, false, property);
							break;
						}
					}
					if(propType == 0) {
						return sgpr;
					} else if(propType == 1) {
						return sgpw;
					}
					// For propType 2 the getter is preferred when both exist and is retagged as 2.
					// Otherwise whichever one exists is returned.
					if(sgpr != null && sgpw != null) {
						sgpr.setPropType(propType);
						return sgpr;
					} else if (sgpr == null) {
						return sgpw;
					} else {
						return sgpr;
					}
				}
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public String getDecimalPointIsComma() {
		return tm.getDecimalPointIsComma();
	}

	void debugAllVars()
    {
        Iterator it = allVariables.values().iterator();
        while(it.hasNext())
        {
            VariableDeclarationList vdl = (VariableDeclarationList) it.next();
            VariableDeclaration vd = vdl.getFirst();
            while(vd != null)
            {
                System.out.println(vd.getUnivoqueName());
                vd = vdl.getNext();
            }
        }
    }

	public VariableDeclaration getVar(VariableName vn) throws GeneralErrorException {
		return getVar(vn, true);
	}
	
	/**
	 * Object references are rejected here. Use getAny to accept them.
	 */
	public VariableDeclaration getVar(VariableName vn, boolean checkSubscript) throws GeneralErrorException {
		VariableDeclaration vd = getAny(vn, checkSubscript, false);
		if(vd != null && vd.isObjectReference()) {
			throw new GeneralErrorException(75, 4, vn.getNameToken(), vn.getNameToken().getWord(), error);
		}
		return vd;
	}
	
    /**
     * Each property "<prefix>compiler.const.<name>" becomes a compiler constant. Its name is
     * upper-cased with underscores turned into hyphens, so "…compiler.const.max_len" defines
     * MAX-LEN. A key equal to the bare prefix is ignored.
     */
    private void loadConstants() {
		final Properties realProp = Config.getRawProperties();
		String prefix = Config.getPrefix()+"compiler.const.";
        final int l= prefix.length();
        Enumeration en=realProp.propertyNames();
        while(en.hasMoreElements()) {
            final String k=(String)en.nextElement();
            if (! k.startsWith(prefix)) continue;
            if (k.length() > l) {
                final String v=(String)realProp.get(k);
                final String c=k.substring(l).toUpperCase(Locale.US).
                                        replace('_','-');
                VariableDeclaration vdd=VariableDeclaration.getConstant(this,tm,
                                                                     c,v);
                tm.addConstant(vdd);
            }
        }
    }

	/**
	 * Program-level variables are always registered in the outermost Pcc of the parent chain.
	 */
	public void loadProgVariable(VariableDeclaration vd) {
		if(this.parent != null) {
			this.parent.loadProgVariable(vd);
		} else {
			this.loadVariable(vd);
		}
	}
	
	/**
	 * Typedefs are kept only in typedefVariables and never become addressable names. Children,
	 * index names and the capacity item are registered recursively.
	 */
	public void loadVariable(VariableDeclaration vd) {	
		if(vd.isTypedef()) {
			return;
		}
		VariableDeclarationList alllist;
		String vn = vd.getName();
		if(vn != null) {
			if((alllist = (VariableDeclarationList) allVariables.get(vn)) == null) {
				alllist = new VariableDeclarationList();
				alllist.addItem(vd);
				allVariables.put(vn,alllist);
			} else {
				// Same-named items get an ordinal through setProg. With optionMS a non-filler
				// takes the next value of the per-source-file counter of its file's preprocessor,
				// but only when an earlier item of that name comes from the same file.
				if(!vd.isFiller() && optionMS) {
					int fileIndex = vd.getNameToken().getFileIndex();					
					VariableDeclaration vdd = null;
					for(vdd = alllist.getFirst(); vdd != null; vdd = alllist.getNext()) {
						if(vdd.getNameToken().getFileIndex() == fileIndex) {
							Vector v = getTokenManager().getAllPreProcessors();
							PreProcessor pp = (PreProcessor) v.elementAt(fileIndex);
							int p = ++pp.vardeclProg;
							vd.setProg(p);
							break;
						}
					}
				} else {
					vd.setProg(alllist.getItemNum());
				}
				alllist.addItem(vd);
			}
		}				
		if((alllist = vd.getChildren()) != null) {
			VariableDeclaration  tvd = alllist.getFirst();
			while(tvd != null) {
				loadVariable(tvd);
				tvd = alllist.getNext();
			}
		}
		VariableNameList vnl;
		if((vnl = vd.getAllIndexes()) != null) {
			VariableName vname = vnl.getFirst();
			while(vname != null) {
				loadVariable(vname.getVarDecl());
				vname = vnl.getNext();
			}
		}
		if(vd.getCapacity() != null) loadVariable(vd.getCapacity().getVarDecl());
		// The flag is sticky: once an object reference is loaded it stays true.
		hasObjectReferences |= vd.isObjectReference();
	}

	public boolean hasObjectReferences() {
		return hasObjectReferences;
	}

	public void setHasObjectReferences(boolean hasObjectReferences) {
		this.hasObjectReferences = hasObjectReferences;
	}

	protected void checkPost() throws GeneralErrorException {
		Iterator it = allVariables.values().iterator();
		while(it.hasNext()) {
			VariableDeclarationList vdl = (VariableDeclarationList) it.next();
			VariableDeclaration vd = vdl.getFirst();
			while(vd != null) {
				vd.checkPost(this);
				vd = vdl.getNext();
			}
		}
	}

	/**
	 * Unused-item warnings are produced only with -wu.
	 */
	protected void checkUsed() {
		if(getOption("-wu") == null) return;
		Iterator it = allVariables.values().iterator();
		while(it.hasNext()) {
			VariableDeclarationList vdl = (VariableDeclarationList) it.next();
			VariableDeclaration vd = vdl.getFirst();
			while(vd != null) {
				vd.checkUsed();
				vd = vdl.getNext();
			}
		}
	}


	/**
	 * Hyphens are replaced by hyphenRepl, then the whole name must be a Java identifier. For
	 * example, "MY-METHOD" becomes "MY_METHOD" and "1ABC" gives null.
	 */
	public static String isValidMethodName(String mname) {
		char mn[] = mname.toCharArray();
		for(int i=0; i<mn.length; i++) {
			switch(mn[i]) {
				case '-': mn[i] = hyphenRepl; break;
			}
			if(i == 0) {
				if(!Character.isJavaIdentifierStart(mn[i])) {
					return(null);
				}
			}
			else if(!Character.isJavaIdentifierPart(mn[i])) {
				return(null);
			}
		}
		return(new String(mn));
	}

	@Override
	public boolean hasNested() {
		// True when there is more than one program, or the single program contains programs.
		return thePrograms.size() > 1 || (thePrograms.size()  == 1 && thePrograms.elementAt(0).getCobolPrograms().size() > 0);
	}

	/**
	 * Returns the name with hyphens replaced, or null if it is not a valid Java type name. Dots
	 * are allowed for package qualification. After the first '[' only "[]" pairs may follow up to
	 * the end. For example, "a.b-c[][]" becomes "a.b_c[][]".
	 */
	public static String isValidClassName(String cname) {
		char cn[] = cname.toCharArray();
		for(int i=0; i<cn.length; i++) {
			switch(cn[i]) {
				// The hyphen is replaced, then the character is checked like any other.
				case '-': cn[i] = hyphenRepl; // fall through
				default:
					if(i == 0) {
						if(!Character.isJavaIdentifierStart(cn[i])) {
							return(null);
						}
					}
					else if(!Character.isJavaIdentifierPart(cn[i])) {
						return(null);
					}
					break;
				case '.': break;
				case '[':
					while(i+1 < cn.length) {
						if(cn[i++] != '[' || cn[i++] != ']')
							return null;
					}
					if(i != cn.length)
						return null;
					break;
			}
		}
		return(new String(cn));
	}

	public boolean velteRaClass() {
		return(gIdentification != null && gIdentification.getClassId() != null);
	}


	/**
	 * Accepts both the descriptor form "[[Lpkg.Cls;" and the source form "pkg.Cls[][]", strips the
	 * array part and compares the base name with this class.
	 */
	public boolean isThisClass(String cname) {
		int distart = cname.indexOf('[');
		if(distart == 0) {
			int di = 0;
			while(di < cname.length() && cname.charAt(di) == '[')
				di++;
			if(cname.charAt(di) != 'L')
				return(false);
			cname = cname.substring(di+1, cname.length()-1);
		} else if(distart > 0) {
			// array
			int di = cname.length()-1;
			while(di > distart) {
				if(cname.charAt(di--) != ']')
					return(false);
				if(cname.charAt(di--) != '[')
					return(false);
			}
			cname = cname.substring(0,distart);
		}
		return(cname == null ? false : (cname.equals(getFullClassName())));
	}

	@Override
	public Errors getErrors() {
		return error;
	}
	
	@Override
	public Vector getCopyFilesNames() {
		return tm.getCopyFileNames();
	}

	/**
	 * Counts array dimensions. "[[Lx;" gives 2 leading brackets. "x[][]" gives (4 - 1 + 1) / 2 = 2
	 * bracket pairs.
	 */
	private static int getDimensions(String cname) {
		int distart = cname.indexOf('[');
		if(distart == 0) {
			int di = 0;
			while(di < cname.length() && cname.charAt(di) == '[') di++;
			return di;
		} else if(distart > 0) {
			int di = cname.length()-1;			
			return (di - distart + 1)/2;
		}
		return 0;
	}
	
	public MyClass existsClass(String cname) throws ClassNotFoundException {
		return existsClass(cname, false);
	}
	
	public MyClass existsClass(String cname, boolean skipKW) throws ClassNotFoundException {
		if (!skipKW) {
			if("this".equals(cname) || isThisClass(cname)) {
				return MyClass.getInstance(this, getDimensions(cname));
			}	else if("super".equals(cname)) {
				return MyClass.getInstance(this, 0).getSuperclass();
			} else if("byte".equals(cname)) {
				return MyClass.getInstance(byte.class);
			} else if("char".equals(cname)) {
				return MyClass.getInstance(char.class);
			} else if("short".equals(cname)) {
				return MyClass.getInstance(short.class);
			} else if("int".equals(cname)) {
				return MyClass.getInstance(int.class);
			} else if("long".equals(cname)) {
				return MyClass.getInstance(long.class);
			} else if("float".equals(cname)) {
				return MyClass.getInstance(float.class);
			} else if("double".equals(cname)) {
				return MyClass.getInstance(double.class);
			} else if("boolean".equals(cname)) {
				return MyClass.getInstance(boolean.class);
			} else if("void".equals(cname)) {
				return MyClass.getInstance(void.class);
			}
		}
		// Source-form arrays are turned into JVM descriptors. For example, "int[][]" becomes "[[I"
		// and "java.lang.String[]" becomes "[Ljava.lang.String;". A generic type forces distart to
		// 0, which skips this conversion.
		String newCname = cname;
		int distart = MyClass.getGenericTypeStartIndex(cname) >= 0 
				    ? 0 
				    : cname.indexOf('[');
		String simple = null;
		if(distart > 0) {
			simple = cname.substring(0, distart);
			int len = cname.length();
			int di = distart;
			int dcount = 0;
			while(di < len) {
				if(cname.charAt(di++) != '[' || cname.charAt(di++) != ']')
					throw new ClassNotFoundException(cname);
				dcount++;
			}
			if(di != len)
				throw new ClassNotFoundException(cname);
			if("byte".equals(simple))
				newCname = "B";
			else if("char".equals(simple))
				newCname = "C";
			else if("short".equals(simple))
				newCname = "S";
			else if("int".equals(simple))
				newCname = "I";
			else if("long".equals(simple))
				newCname = "J";
			else if("float".equals(simple))
				newCname = "F";
			else if("double".equals(simple))
				newCname = "D";
			else if("boolean".equals(simple))
				newCname = "Z";
			else if("void".equals(simple))
				newCname = "V";
			else
				newCname = "L" + simple + ";";
			for(int i=0; i<dcount; i++) {
				newCname = "[" + newCname;
			}
		}
		if(newCname.equals(getFullClassName()))
			return MyClass.getInstance(this, 0);
		else {
			MyClass mc = MyClass.getInstance(newCname, this);
			return mc;
		}
	}

	@Override
	public IPcc[] getReferencedPccs() {
		List list = new ArrayList();
		Iterator iterator = referencedPccs.values().iterator();
		while(iterator.hasNext()) {
			Pcc pcc = (Pcc) iterator.next();
			if (pcc != this && pcc != CLASS_NOT_FOUND) list.add(pcc);
		}
		return (IPcc[]) list.toArray(new IPcc[list.size()]);
	}

	/**
	 * Results are cached on the root Pcc, including failures as CLASS_NOT_FOUND, so a missing
	 * class is searched only once. The option -noarcc disables the search.
	 */
	Pcc getReferencedPcc(String name) {
		if (getOption("-noarcc") != null) return CLASS_NOT_FOUND;
		Pcc root = getRoot();
		Map referencedPccs = root.referencedPccs;
		Pcc referenced = (Pcc) referencedPccs.get(name);
		if (referenced == null) {
			String ext = "";
			String fileName = getSourceFileName();
			int extidx = fileName.lastIndexOf('.');
			if (extidx >= 0 && extidx < fileName.length()) {
				ext = fileName.substring(extidx);
			}
			// The class is looked up as a source file with this source's extension. For example,
			// "a.b.C" compiled from "x.cbl" is searched as "a/b/C.cbl".
			String classFileName = name.replace('.', '/') + ext;
			
			FileFinder ff = getFileFinder();
			File file = null;
			if (ff instanceof ClassFileFinder) {
				file = ((ClassFileFinder) ff).findClassFile(classFileName);
			} else {
				file = ff.findFile(classFileName);
			}
			if (file != null) {
				Errors e = new Errors(options.getOption("-xmsgfmt="));
				// The options are cloned so the extra options for the nested compilation do not
				// leak into this one.
				OptionList options = (OptionList) this.options.clone();
				options.addOption("#ef");
				options.addOption("#eo=");
				options.addOption("#lf");
				options.addOption("#lo=");
				try {
					referenced = run(file.getPath(), outDir, options, phases, e, null, false, ff, tm.pp.getReaderProvider(), referencedPccs, true, false);
				} catch (ErrorInCompilationException ex) {
					// A failed compilation stores null here, which is then replaced by
					// CLASS_NOT_FOUND below.
					referencedPccs.put(name, referenced);
				}
			}
			if (referenced == null) {
				referenced = CLASS_NOT_FOUND;
				referencedPccs.put(name, referenced);
			}
		}
		return referenced;
	}

	/**
	 * Escapes '"' and '\' for a Java string literal: a"b becomes a\"b. Null gives an empty string.
	 */
	public static String escapeString(String s) {
		if(s==null)
			return("");
		StringBuffer sb = new StringBuffer();
		char cs[] = s.toCharArray();
		for(int i=0; i<cs.length; i++) {
			if(cs[i] == '"' || cs[i] == '\\')
				sb.append('\\');
			sb.append(cs[i]);
		}
		return(sb.toString());
	}

	public String getOption(String optname) {
		return(options.getOption(optname));
	}
	
	public void addOption(String optname) {
		options.addOption(optname);
	}
	
	protected String getParaPrefix() {
		return("");
	}

}
