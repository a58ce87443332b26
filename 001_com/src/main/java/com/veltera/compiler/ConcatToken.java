/*
 * Represents a concatenation of literal tokens and variable names as a single token, and emits it
 * as a Java string-concatenation expression. Items are added in order through addItem, with the
 * first one passed to a constructor; tokens flagged as resources are also gathered separately for
 * hasResources and getResources. Most inherited token queries and setters are overridden with
 * neutral results or no-ops.
 */
package com.veltera.compiler;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ConcatToken extends Token {

	/**
	 * Holds Token and VariableName objects mixed together in source order; getCode tells them
	 * apart with instanceof.
	 */
	private Vector items = new Vector();
	/**
	 * Only Token items whose isResource is true land here; VariableName items are never added.
	 */
	private Vector<Token> resources = new Vector<Token>();
	
	private final TokenManager tm;
	
	public ConcatToken(VariableName str, TokenManager tm) {
		// Type number 10001 with an empty word; the file, line and offset come from the variable's
		// name token, so the concatenation reports at its first item.
		super(10001,"",str.getNameToken().getFLN(),str.getNameToken().getOffset(),str.getNameToken().getFileName());
		this.tm = tm;
		addItem(str);
	}

	public ConcatToken(Token str, TokenManager tm) {
		super(10001,"",str.getFLN(),str.getOffset(),str.getFileName());
		this.tm = tm;
		addItem(str);
	}
	
	public void addItem(Token str) {
		items.addElement(str);
		if (str.isResource()) {
			resources.addElement(str);
		}
	}
	
	public void addItem(VariableName str) {
		items.addElement(str);
	}

	public boolean hasResources() {
		return !resources.isEmpty();
	}
	
	public Vector<Token> getResources() {
		return resources;
	}
	
	public Token assign(Token t) { return this; }

	public Token combine(char sign, Token t) { return this; }

	int getLength() { return 0; }

	public boolean isLineRepl() { return false; }

	public void setWord(String word) {}

	void setToknum(int toknum) {}
	
	public void setAll(boolean isAll) {}

	void setNational(boolean isNational) {}
	
	void setResource(boolean isResource) {}

	public boolean isAll() { return false; }

	public boolean isNational() { return false; }
	
	public boolean isResource() { return false; }

	void setFigurative(boolean isFigurative) {}

	public boolean isFigurative() { return false; }

	void setHexdecimal(boolean isHexdecimal) {}

	public boolean isHexdecimal() { return false; }

	public boolean isFigurativeZero() { return false; }

	public boolean isFigurativeSpace() { return false; }

	public boolean isFigurativeQuote() { return false; }

	public boolean isFigurativeHighValue() { return false; }

	void setDouble(boolean isDouble) {}

	boolean isDouble() { return false; }

	void setNativeSize(int nativeSize) {}

	int getNativeSize() { return 0; }

	public int getFigurativeChar() { return -1; }

	public void putKeyword (Hashtable keywords) {}

	public boolean isZero() { return false; }

	public int getRealLength() { return 0; }

	public String getCode() {
		// Starting from an empty literal makes the whole expression a Java String concatenation;
		// e.g. a literal X followed by a variable V yields "" + X' + V', where X' and V' are their
		// generated code.
		StringBuffer sb = new StringBuffer("\"\"");
		// The flag is saved here and restored after the loop, so the forced value applies only
		// while the items emit their code.
		boolean saveDeclareAllLit = tm.declareAllLit;
		if (!tm.debugExt && !tm.optionMs) {
			tm.declareAllLit = true;
		}
		for (Iterator it = items.iterator(); it.hasNext();) {
			sb.append(" + ");
			Object obj = it.next();
			if (obj instanceof Token) {
				Token tmp = (Token)obj;
				String s = tmp.getCodeLiteralOptmz();
				if (s != null) {
					sb.append(s);
				} else {
					// A null optimized literal means the token has no inline form, so the token
					// manager supplies an expression for it instead.
					sb.append(tm.getCodeLiteralMethod(tmp));
				}				
			} else {
				sb.append(((VariableName)obj).getCode());
			}
		}
		tm.declareAllLit = saveDeclareAllLit;
		return sb.toString();
	}

	public String getCodeLiteralOptmz() {
		return getCode();
	}

	public String getPlain() {
		return getCode();
	}

	public String getLitArg(boolean isMovable) {		
		return getCode();
	}

	public String getAsLong() { return null; }

	public String getAsInt() { return null; }

	public int longValue() { return 0; }

	public String getLiteralFactory(String argJavaType, boolean isMethod, boolean usePool) {
		// Wraps the concatenation in Str.get when pooling is requested, otherwise in
		// Factory.getStrLiteral; the other two arguments are ignored.
		return usePool ? "Str.get(" + getCode() + ")" : "Factory.getStrLiteral(" + getCode() + ")";
	}

	String getCodeFltLiteral(String methodName) { return "????"; }

	public boolean isWord() { return false; }

	boolean isSeparator() { return false; }

	boolean isLength() { return false; }

	int length() { return 0; }

	void setDecimals(int dec) {}

	int getDecimals() { return 0; }

	void setHexAll(char h) {}

	void setNullFlag() {}

	void setNull(char b) {}

	void setZero() {}

	void setNumZero() {}

	boolean isNull() { return false; }

	public int getBitLen() { return 0; }

	public void setBitLen(int bitLen) {}		
}
