/*
 * Parses a DECLARE of one or more local items and generates the Java code for it. The parsing
 * constructor reads the names and rejects any name that already resolves. It then parses one
 * clause that all the names share: either a type clause through loadParam, or a value from which
 * the type is inferred. Each item is kept in varList, with its initializing Set, or null, at the
 * same index in values. getCode writes the declarations and initial values either inline or, under
 * -d or -sns=, inside a generated inner class that is instantiated in place. Under -d the code
 * also opens a try block, which getEndBlockCode's text must close.
 */
package com.veltera.compiler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;


public class Declare extends Verb
                     implements CobolToken, ErrorsNumbers {

	/**
	 * The generated inner class and its instance are named by these prefixes plus one shared
	 * number, e.g. LocalVars$4 and locVars$4.
	 */
	static final String INLINE_CLASS_PFX  = "LocalVars$";
	static final String INLINE_OBJECT_PFX = "locVars$";
	/**
	 * Counter shared by every Declare; it numbers the inline classes and restarts after
	 * resetCounters.
	 */
	private static int declUniqueId;
	
	/**
	 * varList and values stay parallel: values.get(i) is the Set that initializes item i, or null
	 * when the item has none.
	 */
	private VariableDeclarationList varList = new VariableDeclarationList();
	private ArrayList<Set>          values  = new ArrayList<Set>();
	/** With -d or -sns=, the number of the inline class, given when the items are declared. */
	private int uid;

	/**
	 * Wraps an already parsed list with no initializers; one null per item keeps values aligned
	 * with varList.
	 */
	public Declare(Token tk, Block block, Pcc pcc, TokenManager tman,
			Errors err, VariableDeclarationList line)
	{
		super(tk, block, pcc, tman, err);
		this.varList = line;
		int num = line.getItemNum();
		for (int i=0; i<num; i++)
		{
			values.add(null);
		}
	}
	
	public Declare(Token tk, Block block, Pcc pcc, TokenManager tman,
			Errors err) throws GeneralErrorException, EndOfProgramException
	{
		super(tk, block, pcc, tman, err);
		Token tkName = tm.getToken();
		// At least one name of token kind 10009 must follow, else error 24; further names are read
		// while that kind repeats.
		if (tkName.getToknum() != 10009) 
		{
			throw new GeneralErrorException(24, 4, 
					tkName, tkName.getWord(), error);
		}
		checkAlreadyDefined();
		TokenList list = new TokenList();
		list.addItem(tkName);
	    while((tkName = tm.getToken()).getToknum() == 10009)
	    {
			checkAlreadyDefined();
	        list.addItem(tkName);
	    }
	    // Puts back the first non-name token so the clause parse starts on it.
	    tm.ungetToken();
	    tkName = list.getFirst();
		while(tkName != null)
		{
			// Marks the start of the shared clause; the rewind at the end of the loop re-reads it
			// for each further name, so two names before one type clause each get their own
			// VariableDeclaration and Set of that type.
			TokenManager.Marker marker = tm.getMarker();
			tm.setMarker(marker);
			Token nextToken = tm.getToken();
			VariableDeclaration vd = null;
			Set set = null;
			// "AS" type clause
			if(nextToken.getToknum() == 280)
			{
				tm.ungetToken();
			    inner:
			    {
			    	vd = loadParam(tman, err, pc, pc.parent, tkName);
			    	vd.error = error;
			    	nextToken = tman.getToken();
					// A value after the type makes a Set on the new item; otherwise the optional
					// clauses below are read.
					if (nextToken.getToknum() == 61)
					{
				        set = new Set(getKeyWord(), parent, pc, tm, error, new VariableName(vd));
					}
					else
					{
				        // Reads clauses until a token none of them handles; that token is put back
				        // and break inner leaves the block.
				        while(true) 
						{
							switch(nextToken.getToknum())
							{
								case 304:
									vd.blank(nextToken);
									break;
								case 549:
								case 550:
									vd.justified(nextToken);
									break;
								// Each table gets one dimension, counted as dynamic or fixed
								// according to vd.isDynamic.
								case 610:
									vd.occurs(nextToken);
									if (vd.isDynamic())
										vd.dyDimension = 1;
									else
										vd.dimension = 1;
									break;
								default:
								    tm.ungetToken();
								    break inner;
							}
							nextToken = tm.getToken();
						}
			        }
			    }
			}
			else if( nextToken.getToknum() == 61 )
			{
				// With no type, the item starts as java.lang.Object and is narrowed from the
				// value: FALSE or TRUE literals give boolean, a 10002 literal long, a 10017
				// literal double, a string literal java.lang.String; other kinds stay
				// java.lang.Object.
				vd = VariableDeclaration.getObject(pc, tkName, tm, "java.lang.Object", false );
				set = new Set(getKeyWord(), parent, pc, tm, error, new VariableName(vd));
				Token t = set.getTkValue();
				if (t != null)
				{
					switch (t.getToknum())
					{
					case 482:
					case 782:
						vd.setClassName("boolean");
						break;
					case 10001:
						vd.setClassName("java.lang.String");
						break;
					case 10002:
						vd.setClassName("long");
						break;
					case 10017:
						vd.setClassName("double");
						break;
					}
				}
				else
				{
					VariableName vn = set.getVnValue();
					if (vn != null)
					{
						// an item's class is of the memory model compiled for
						vd.setClassName(vn.getType().getName().replaceFirst("^com\\.veltera\\.types\\.",
								Pcc.TYPES_PACKAGE + "."));
					}
				}
				vd.setUsed();
			}
			else
			{
				throw new UnexpectedTokenException(nextToken, error);
			}
			vd.setModifier(0);
			
			// An object-reference item with no value gets a default value token at the DECLARE
			// token's position: FALSE for boolean, 0 for the numeric primitives and char,
			// otherwise a NULL token carrying the null flag.
			if ( set == null && vd.isObjectReference() )
			{
				int fln = tk.getFLN();
				int offset = tk.getOffset();
				String f = tk.getFileName();
				Token t;
				String cn = vd.getClassName();
				switch (cn)
				{
				case "boolean":
					t = new Token(482, "FALSE", fln, offset, f);
					vd.setValueToken(t);
					break;
				case "byte":
				case "short":
				case "int":
				case "long":
				case "char":
				case "float":
				case "double":
					t = new Token(10002, "0", fln, offset, f);
					vd.setValueToken(t);
					break;
				default:
					t = new Token(602, "NULL", fln, offset, f);
					t.setNullFlag();
					vd.setValueToken(t);
				}
			}
			
			vd.setLocal();
			this.varList.addItem(vd);
			this.values.add(set);
			// Registering the item in the enclosing block lets later statements resolve it by
			// name.
			parent.putLocalVariable(vd);
			tkName = list.getNext();
			// Breaks before rewinding, so the last pass leaves the clause's tokens consumed.
			if(tkName == null)
				break;
			tm.rewindToMarker(marker);
		}
		// the statements after read the items through the inline object, their code made as
		// they are read (an Expression's)
		if (pc.getOption("-d") != null || pc.getOption("-sns=") != null)
		{
			// One number per statement, shared by all its items, so statements parsed afterwards
			// already know which inline object holds each item.
			uid = ++declUniqueId;
			for (int i = 0; i < varList.getItemNum(); i++)
				varList.getAt(i).inlineUid = uid;
		}
	}

	/**
	 * Puts back the just-read name and tries to resolve it as any existing item; a hit raises
	 * AmbiguousException, while UndefinedException means the name is free.
	 */
	private void checkAlreadyDefined() 
	throws GeneralErrorException, EndOfProgramException
	{
		tm.ungetToken();
		// Lookup errors are suppressed only during the probe; finally restores the old flag even
		// when the lookup throws.
		boolean oldIgnoreErrors = error.ignoreErrors;
		VariableName vn = null;
		try
		{
			error.ignoreErrors = true;
			vn = VariableName.getAny(tm, error, parent, pc);
		}
		catch (UndefinedException ignore)
		{
		}
		finally
		{
			error.ignoreErrors = oldIgnoreErrors;
		}
		
		if (vn != null)
		{
			throw new AmbiguousException(vn.getNameToken(),
					error, vn.getName());
		}
	}
	
	/**
	 * Same as the overload below, for callers that do not need the varargs token.
	 */
	static VariableDeclaration loadParam(TokenManager tman, Errors err, Pcc pcc,
			Pcc parentPcc, Token nv)
	throws GeneralErrorException, EndOfProgramException
	{
		return loadParam(tman, err, pcc, parentPcc, nv, new Token[1]);
	}
	/**
	 * Reads AS and a type, returning a new item named by nv. Typedef types copy the typedef item.
	 * Class types may carry generic arguments in brackets. When a quoted class ending in ... is
	 * accepted as an array, the quoted token is stored in outSqClose[0].
	 */
	static VariableDeclaration loadParam(TokenManager tman, Errors err, Pcc pcc,
			Pcc parentPcc, Token nv, Token outSqClose[] )
	throws GeneralErrorException, EndOfProgramException
	{
		VariableDeclaration res;
		Token nextToken = tman.getToken();
		if(nextToken.getToknum() != 280)
		    throw new ExpectedFoundException(nextToken, err, "AS");
		nextToken = tman.getToken();
		String type = null;
		boolean isClass = false;
		if (nextToken.getToknum() == 10009)
		{
			// ACTIVE-CLASS maps to java.lang.Object and leaves isClass false, so no generic
			// arguments are read for it.
			if ("ACTIVE-CLASS".equals(nextToken.getWord()))
			{
				type = "java.lang.Object";
			}
			else
			{
				VariableDeclaration typedefVar = pcc.getTypedefVar(nextToken.getWord());
				if (typedefVar != null)
				{
					// A typedef with real children is rejected with error 320; otherwise the item
					// is built from the typedef.
					if (typedefVar.hasRealChildren())
						throw new GeneralErrorException(320, 4, typedefVar.getNameToken(), typedefVar.getName(), err);
					VariableDeclaration vd = VariableDeclaration.get(pcc, tman, nv, typedefVar);
					vd.setUsed();
					return vd;
				}
				// The name is put back so getObject can read it; it must resolve to a factory
				// item, whose class name becomes the type.
				tman.ungetToken();
				VariableName obj = VariableName.getObject(tman, err, null, parentPcc);
				if(obj == null || obj.getVarDecl() == null || !obj.getVarDecl().isFactory)
					throw new MissingClassException(nextToken.getWord(), nextToken, err);
									
				type = obj.getVarDecl().getClassName();
				isClass = true;
			}
		}
		else if (nextToken.getToknum() == 10001)
		{
		    type = nextToken.getWord();
		    // Strips the quote characters around the literal.
		    type = type.substring(1, type.length() - 1);
		    try
		    {
		    	parentPcc.existsClass(type);
		    }
		    catch (ClassNotFoundException x)
		    {
		    	boolean error = true;
				// Varargs fallback: "java.lang.String..." becomes "java.lang.String[]" when that
				// array class exists; otherwise MissingClassException.
				if (type.endsWith("..."))
				{
					String arrayType = type.substring(0, type.length() - 3) + "[]";
					try
					{
						parentPcc.existsClass(arrayType);
						type = arrayType;
						error = false;
						outSqClose[0] = nextToken;
					}
					catch (ClassNotFoundException ignore)
					{
					}
				}
				if (error)
					throw new MissingClassException(nextToken.getWord(), nextToken, err);
		    }
		    isClass = true;
		}
		else
			throw new UnexpectedTokenException(nextToken, err);
		// Generic arguments are read only when the type has none yet. Each argument is parsed by
		// getClassName until the close token that matches the opening one, 62 or 93.
		if (isClass && type.indexOf('<')<0)
		{
			nextToken = tman.getToken();
			boolean bracket = (nextToken.getToknum()==60);
			boolean sqClose = (nextToken.getToknum()==91);
			if (!bracket && !sqClose)
			{
				tman.ungetToken();
			}
			else
			{
				String gens = "<";
				int close = bracket ? 62 : 93;
				for (nextToken = tman.getToken(); nextToken.getToknum()!=close; 
						nextToken = tman.getToken()) 
				{
					if (gens.length()>1) gens += ",";
					String clName = getClassName(nextToken, tman, err, pcc);
					gens += clName;
				}
				gens += ">";
				// Arguments go before any array suffix: type "Foo[]" with argument Bar gives
				// "Foo<Bar>[]"; "java.util.List" with java.lang.String gives
				// "java.util.List<java.lang.String>".
				int i = type.indexOf('[');
				if (i>=0)
					type = type.substring(0,i) + gens + type.substring(i);
				else
					type += gens;
			}
		}
		res = VariableDeclaration.getObject(pcc, nv, 
				tman, type, false );
		res.setUsed();
		return res;
	}

	/**
	 * Climbs from block b and its verb v to the outermost verb. For each Try whose try block is
	 * the block at that level, it adds its catch class names, plus java.lang.Exception when it has
	 * a default handler. The set keeps first-seen order and drops duplicates.
	 */
	static void getThrows(Block b, Verb v, LinkedHashSet<String> thrw)
	{
		while (v!=null)
		{
			if ((v instanceof Try))
			{
				Try tryv = (Try)v;
				if (tryv.getTryBlock()==b)
				{
					Vector catchClasses = tryv.getCatchClasses();
					for (int i=0; i<catchClasses.size(); i++)
					{
						VariableName vn = (VariableName)catchClasses.elementAt(i);
						String cl = vn.getType().getName();
						thrw.add(cl);
					}
					if (tryv.hasDefaultException())
						thrw.add("java.lang.Exception");
				}
			}
			b = v.getParent();
			v = b.getParentVerb();
		}
	}
	
	/**
	 * Parses one generic argument, either a factory item's class or a quoted existing class, and
	 * appends its own bracketed arguments recursively, so nested generics like A<B<C>> are built
	 * bottom-up.
	 */
	private static String getClassName(Token nextToken, TokenManager tman, 
			Errors err, Pcc parentPcc) 
	throws GeneralErrorException, EndOfProgramException
	{
		String clName;
		if (nextToken.getToknum() == 10009)
		{
			tman.ungetToken();
			VariableName obj = VariableName.getObject(tman, err, null, parentPcc);
			if(obj == null || obj.getVarDecl() == null || !obj.getVarDecl().isFactory)
				throw new MissingClassException(nextToken.getWord(), nextToken, err);
								
			clName = obj.getVarDecl().getClassName();
		}
		else if (nextToken.getToknum() == 10001)
		{
			clName = nextToken.getWord();
		    clName = clName.substring(1, clName.length() - 1);
		    try
		    {
		    	parentPcc.existsClass(clName);
		    }
		    catch (ClassNotFoundException x)
		    {
				throw new MissingClassException(nextToken.getWord(), nextToken, err);
		    }
		}
		else
			throw new UnexpectedTokenException(nextToken, err);
		
		if (clName.indexOf('<')<0)
		{
			nextToken = tman.getToken();
			boolean bracket = (nextToken.getToknum()==60);
			boolean sqClose = (nextToken.getToknum()==91);
			if (!bracket && !sqClose)
			{
				tman.ungetToken();
			}
			else
			{
				String gens = "<";
				int close = bracket ? 62 : 93;
				for (nextToken = tman.getToken(); nextToken.getToknum()!=close; 
						nextToken = tman.getToken()) 
				{
					if (gens.length()>1) gens += ",";
					String clName2 = getClassName(nextToken, tman, err, parentPcc);
					gens += clName2;
				}
				gens += ">";
				int i = clName.indexOf('[');
				if (i>=0)
					clName = clName.substring(0,i) + gens + clName.substring(i);
				else
					clName += gens;
			}
		}
		
		return clName;
	}
	
	/**
	 * Puts the other statement's items and Sets at the front of this one's, keeping both lists
	 * aligned. It resets the other's item list and empties its values.
	 */
	void moveVarsBefore(Declare other)
	{
		VariableDeclarationList first = other.varList;
		VariableDeclarationList second= this.varList;
		this.varList = new VariableDeclarationList();
		for (VariableDeclaration var = first.getFirst(); var!=null; 
				var=first.getNext())
		{
			this.varList.addItem(var);
		}
		first.reset();
		for (VariableDeclaration var = second.getFirst(); var!=null; 
				var=second.getNext())
		{
			this.varList.addItem(var);
		}
		this.values.addAll(0, other.values);
		other.values.clear();
	}

    /**
     * Checks each initializing Set; items without one are skipped.
     */
    public void check() throws GeneralErrorException
    {
      for (Set s : values) {
        if (s!=null) {
          s.check();
        }
      }
    }

	public static void resetCounters() {
		declUniqueId = 0;
	}

	@Override
	protected boolean isGenDebugExtCode() {
		return false;
	}

	@Override
	public String getCode()
	{
		// A statement with no items produces no code.
		if (varList.getItemNum()==0)
			return "";
		StringBuffer buf = new StringBuffer();
		buf.append(parent.getIndent());
		getCodeDebug(buf);
		
	    StringBuffer decls = new StringBuffer();
	    int debug = (pc.getOption("-d")!=null) ? 1 : 0;
	    int noDsn = (pc.getOption("-sns=")!=null) ? 1 : 0;
        boolean oldDeclareAllLit = tm.declareAllLit;
	    // With -d on a split program, every literal is declared while these items are written; the
	    // old setting is restored afterwards.
	    if (debug!=0 && pc.getSplitFlag())
	    {
	        tm.declareAllLit = true;
	    }
	    StringBuffer vals = new StringBuffer();
		for (int i = 0; i<varList.getItemNum(); i++)
		{
			VariableDeclaration var = varList.getAt(i);
			// in their own inline class the items are plain names
			var.inlineUid = 0;
			decls.append(var.getCode(vals));
			Set s = values.get(i);
			if (s!=null)
			{
			    tm.addVariableNamePrefix = true;
				// When the value has a plain Java form, a direct assignment is written; otherwise
				// the Set's own code is used. Name prefixes are on only while the value is
				// generated.
				String v = var.getClassName() == null ? null : getJavaValue(s, var);
				vals.append(v == null ? s.getCode() : parent.getIndent() + var.getUnivoqueName() + " = " + v + ";" + eol);
			    tm.addVariableNamePrefix = false;
			}
		}
        tm.declareAllLit = oldDeclareAllLit;
		String ind = parent.getIndent();
		LinkedHashSet ids = null;
		String cname = null;
		String obj = null;
		if (debug==0 && noDsn==0)
		{
			append(buf, decls.append(vals), ind);
		}
		else
		{
			// Items built through the list constructor have no uid, so their number is drawn here.
			int num = uid > 0 ? uid : ++declUniqueId;
			cname = INLINE_CLASS_PFX + num;
			obj = INLINE_OBJECT_PFX + num;
			
			// Restores the inline number cleared above, so code written after this refers to the
			// items through the object.
			VariableDeclaration vd = varList.getFirst();
			while (vd!=null)
			{
				vd.inlineUid = num;
				vd = varList.getNext();
			}
			
			StringBuffer d = new StringBuffer();
			d.append("   private class " + cname + "{");
			d.append(eol);
			append(d, decls, "      ");
			d.append("      ");
			d.append(cname);
			d.append("(");
			
			ids = null;
			// Distinct inline numbers of the visible locals, in first-seen order: uids 3, 3, 5
			// give constructor parameters LocalVars$3 locVars$3,LocalVars$5 locVars$5. The call
			// below passes locVars$3,locVars$5 in the same order.
			if (visibleLocalVars!=null)
			{
				ids = new LinkedHashSet();
				for (VariableDeclaration vd2 : visibleLocalVars)
				{
					ids.add(vd2.inlineUid);
				}
			}
			if (ids!=null)
			{
				boolean first = true;
				Iterator iter = ids.iterator();
				while (iter.hasNext())
				{
					int id = ((Integer)iter.next()).intValue();
					if (!first) d.append(',');
					d.append(INLINE_CLASS_PFX + id);
					d.append(" ");
					d.append(INLINE_OBJECT_PFX + id);
					first = false;
				}
			}
			d.append(")");
			
			// The constructor declares the exceptions that enclosing try blocks catch, so
			// exceptions from the initializers can reach those handlers.
			LinkedHashSet thrw = new LinkedHashSet();
			getThrows(getParent(), getParent().getParentVerb(), thrw);
			if (!thrw.isEmpty())
			{
				Iterator iter = thrw.iterator();
				d.append(" throws "+iter.next());
				while (iter.hasNext())
				{
					d.append(", "); d.append(iter.next());
				}
			}
			
			d.append(" {");
			d.append(eol);
			append(d, vals, "         ");
			d.append("      }"); d.append(eol);
			d.append("   }"); d.append(eol);
			
			// The class text goes to the program's inline declaration code, outside the method
			// that creates the object.
			this.pc.addInlineDeclarationCode(d.toString());
			buf.append(ind);
			// under -sns= the statements after it may stand in the methods the paragraph is
			// split into: the object is a field of the program, which they all reach
			if (noDsn != 0)
				this.pc.addInlineDeclarationCode("   private " + cname + " " + obj + ";" + eol);
			else
			{
				buf.append(cname);
				buf.append(" ");
			}
			buf.append(obj);
			buf.append(" = new ");
			buf.append(cname);
			buf.append("(");
			if (ids!=null)
			{
				boolean first = true;
				Iterator iter = ids.iterator();
				while (iter.hasNext())
				{
					int id = ((Integer)iter.next()).intValue();
					if (!first) buf.append(',');
					buf.append(INLINE_OBJECT_PFX + id);
					first = false;
				}
				// The visible locals are consumed once the constructor call is written.
				visibleLocalVars = null;
			}
			buf.append(");");
			buf.append(eol);
		}
		
		// Under -d, the object is pushed onto $localVarsStack$ and a try block is opened. The
		// nesting count records the open block, which getEndBlockCode's finally closes by popping.
		if (debug != 0)
		{
			buf.append(ind);
			buf.append("$localVarsStack$.get().push("+obj+");");
			buf.append(eol);
			buf.append(ind);
			buf.append("try {");
			buf.append(eol);
			parent.getExceptName();
			parent.nesting++;
		}
		
		
		this.getCodeDebugEnd(buf);
		return buf.toString();
	}
	
	/** The Java value of a literal or item given to a local of Java type cl (null: none). */
	private String getJavaValue(Set s, VariableDeclaration var)
	{
		String cl = var.getClassName();
		Token t = s.getTkValue();
		String v = null;
		if (t != null)
		{
			switch (t.getToknum())
			{
			case 482:
			case 782:
				v = t.getToknum() == 482 ? "false" : "true";
				break;
			case 10001:
				v = tm.getCodeLiteral(t) + ".toString()";
				break;
			case 10002:
				v = t.getAsLong();
				break;
			case 10017:
				v = t.getWord().replace(',', '.');
				break;
			}
			// Primitive types get a cast, e.g. class long with literal 5 gives "(long) 5"; dotted
			// class names and boolean get none. Token kinds not listed leave v null.
			if (v != null && cl.indexOf('.') < 0 && !cl.equals("boolean"))
				v = "(" + cl + ") " + v;
		}
		else if (s.getVnValue() != null)
			v = s.getVnValue().isObjectReference() ? Invoke.objectCode(s.getVnValue(), new VariableName(var).getType())
					: s.getVnValue().getCode();
		return v;
	}
	
	/**
	 * Closes the try opened by getCode under -d: the finally pops the inline object even when the
	 * block throws.
	 */
	static String getEndBlockCode(String ind)
	{
		StringBuilder sb = new StringBuilder( ind );
		sb.append( "} finally {" );
		sb.append( eol );
		sb.append( ind );
		sb.append( "   " );
		sb.append( "$localVarsStack$" );
		sb.append( ".get().pop();" );
		sb.append( eol );
		sb.append( ind );
		sb.append( "}" );
		sb.append( eol );
		return sb.toString();
	}
	
	/**
	 * Copies each line of decls into buf with its indentation replaced by ind; the read from an
	 * in-memory string, so the ignored IOException is not expected.
	 */
	private void append(StringBuffer buf, StringBuffer decls, String ind)
	{
		BufferedReader rdr = new BufferedReader(new StringReader(decls.toString()));
		try
		{
			String line = rdr.readLine();
			while(line!=null)
			{
				buf.append(ind);
				buf.append(line.trim());
				buf.append(eol);
				
				line = rdr.readLine();
			}
			rdr.close();
		}
		catch (IOException ignoreMe) 
		{
		}
	}
	
	/**
	 * Returns the live list, so changes made through it affect this statement's code.
	 */
	public VariableDeclarationList getVars()
	{
		return varList;
	}
	
}
