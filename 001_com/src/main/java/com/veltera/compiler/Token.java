package com.veltera.compiler;

import com.veltera.interfaces.compiler.IToken;

import java.util.Hashtable;

/**
 * One token of the source: its number (a reserved word's number, or one of the literal, name and
 * punctuation numbers of CobolToken), its text and where it stands (file, line, column).
 * An alphanumeric literal keeps its quotes in the word: 'AB' or "AB".
 */
public class Token implements CobolToken, IToken, Cloneable {

	private int toknum;
	private String word;
	private int fln;
	private int offset;
	private String fileName;
	private int fileIndex;

	private boolean all;
	private boolean national;
	private boolean resource;
	private boolean figurative;
	private boolean hexdecimal;
	private boolean isDouble;
	private boolean nullFlag;
	private int nativeSize;
	private int decimals;
	private int bitLen;
	private int figurativeChar = -1;

	/** The documentation comment written before the token, if any. */
	String doc;
	/** The word as the source writes it, when it differs from word (which is upper case). */
	String originalWord;
	/** The name of the level-78 constant this token stands for, if it does. */
	Token constName;

	public Token(int toknum, String word, int fln, int offset, String fileName) {
		this.toknum = toknum;
		this.word = word;
		this.fln = fln;
		this.offset = offset;
		this.fileName = fileName;
	}

	/** A punctuation token, such as '(' or ':'; the word is the character itself. */
	public Token(int toknum, int fln, int offset, String fileName) {
		this(toknum, String.valueOf((char) toknum), fln, offset, fileName);
	}

	public Token(Token t) {
		this(t.toknum, t.word, t.fln, t.offset, t.fileName);
		fileIndex = t.fileIndex;
		all = t.all;
		national = t.national;
		resource = t.resource;
		figurative = t.figurative;
		hexdecimal = t.hexdecimal;
		isDouble = t.isDouble;
		nullFlag = t.nullFlag;
		nativeSize = t.nativeSize;
		decimals = t.decimals;
		bitLen = t.bitLen;
		figurativeChar = t.figurativeChar;
		doc = t.doc;
		constName = t.constName;
		originalWord = t.originalWord;
	}

	public int getToknum() { return toknum; }

	void setToknum(int toknum) { this.toknum = toknum; }

	public String getWord() { return word; }

	public void setWord(String word) {
		this.word = word;
		originalWord = null;
	}

	/** The word with the case the source gives it. */
	public String getOriginalWord() {
		return originalWord != null ? originalWord : word;
	}

	/** The line number in the file the token comes from. */
	public int getFLN() { return fln; }

	public void setFLN(int fln) { this.fln = fln; }

	public int getOffset() { return offset; }

	public void setOffset(int offset) { this.offset = offset; }

	public String getFileName() { return fileName; }

	/** 0 for the main source, then one number for each copy file, in the order they are read. */
	public int getFileIndex() { return fileIndex; }

	public void setFileIndex(int fileIndex) { this.fileIndex = fileIndex; }

	public Token assign(Token t) {
		toknum = t.toknum;
		word = t.word;
		return this;
	}

	/** Joins a sign to the numeric literal that follows it: "-" and "5" give "-5". */
	public Token combine(char sign, Token t) {
		Token r = new Token(t);
		r.fln = fln;
		r.offset = offset;
		r.word = (sign == '-' ? "-" : "") + t.word;
		return r;
	}

	/** The length of the value of a literal, in characters. */
	int getLength() {
		if (toknum == TOK_LITERAL) {
			return getPlain().length();
		}
		return word.length();
	}

	public boolean isLineRepl() { return false; }

	public void setAll(boolean isAll) { all = isAll; }

	public boolean isAll() { return all; }

	void setNational(boolean isNational) { national = isNational; }

	public boolean isNational() { return national; }

	void setResource(boolean isResource) { resource = isResource; }

	public boolean isResource() { return resource; }

	void setFigurative(boolean isFigurative) { figurative = isFigurative; }

	public boolean isFigurative() { return figurative; }

	void setHexdecimal(boolean isHexdecimal) { hexdecimal = isHexdecimal; }

	public boolean isHexdecimal() { return hexdecimal; }

	/** Marks a figurative constant and gives the character it stands for. */
	void setFigurativeChar(int c) {
		figurative = true;
		figurativeChar = c;
	}

	public int getFigurativeChar() { return figurative ? figurativeChar : -1; }

	public boolean isFigurativeZero() { return figurative && figurativeChar == '0'; }

	public boolean isFigurativeSpace() { return figurative && figurativeChar == ' '; }

	public boolean isFigurativeQuote() { return figurative && figurativeChar == '"'; }

	public boolean isFigurativeHighValue() { return figurative && figurativeChar == 0xFF; }

	void setDouble(boolean isDouble) { this.isDouble = isDouble; }

	boolean isDouble() { return isDouble; }

	void setNativeSize(int nativeSize) { this.nativeSize = nativeSize; }

	int getNativeSize() { return nativeSize; }

	/** Registers the word of a reserved-word token in a table of keywords by name. */
	public void putKeyword(Hashtable keywords) {
		keywords.put(word.toUpperCase(), Integer.valueOf(toknum));
	}

	/** A numeric literal of value zero, or the figurative ZERO. */
	public boolean isZero() {
		if (isFigurativeZero() || toknum == TOK_ZERO) {
			return true;
		}
		if (toknum == TOK_INT_LITERAL || toknum == TOK_NUM_LITERAL) {
			for (int i = 0; i < word.length(); i++) {
				char c = word.charAt(i);
				if (c >= '1' && c <= '9') {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public int getRealLength() { return getLength(); }

	/**
	 * The text the generated code is made of: the value of an alphanumeric literal (without its
	 * quotes, the callers put them where they need them), a number as Java writes it, a name as
	 * it is written.
	 */
	public String getCode() {
		switch (toknum) {
		case TOK_LITERAL:
			return getPlain();
		case TOK_INT_LITERAL:
		case TOK_NUM_LITERAL:
			return plainNumber();
		default:
			return word;
		}
	}

	/**
	 * The literal written inline when that is possible, or null when the token manager must give
	 * it through a declared field. Its callers join texts (DISPLAY), so a number is its text as
	 * written (010, -7, 1.50; as a Java number 010 was octal).
	 */
	public String getCodeLiteralOptmz() {
		if (all || figurative || nullFlag) {
			return null;
		}
		switch (toknum) {
		case TOK_LITERAL:
			return javaString(getPlain());
		case TOK_INT_LITERAL:
		case TOK_NUM_LITERAL:
			return javaString(word);
		default:
			return null;
		}
	}

	/** The value of a literal without quotes or hexadecimal form; any other token's word. */
	public String getPlain() {
		if (toknum == TOK_LITERAL && nullFlag) {
			return "";
		}
		if (toknum == TOK_LITERAL && figurative) {
			return String.valueOf((char) figurativeChar);
		}
		if (toknum != TOK_LITERAL || word.length() < 2) {
			return word;
		}
		String w = word;
		int start = 0;
		char first = w.charAt(0);
		if (first != '"' && first != '\'') {
			// prefixed literal: X"41", N"AB", B"101", Z"AB"
			start = 1;
		}
		char q = w.charAt(start);
		if (q != '"' && q != '\'' || w.charAt(w.length() - 1) != q) {
			return w;
		}
		String body = w.substring(start + 1, w.length() - 1);
		body = body.replace("" + q + q, "" + q);
		if (hexdecimal) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i + 1 < body.length(); i += 2) {
				sb.append((char) Integer.parseInt(body.substring(i, i + 2), 16));
			}
			return sb.toString();
		}
		return body;
	}

	public String getLitArg(boolean isMovable) {
		return toknum == TOK_LITERAL ? javaString(getPlain()) : getCode();
	}

	/** The Factory call that builds this literal as a runtime item. */
	public String getLiteralFactory(String argJavaType, boolean isMethod, boolean usePool) {
		switch (toknum) {
		case TOK_INT_LITERAL:
		case TOK_NUM_LITERAL:
			return "Factory.getNumLiteral(" + getNumLiteralArgs(false) + ")";
		default:
			String v = javaString(getPlain());
			return usePool ? "Str.get(" + v + ")" : "Factory.getStrLiteral(" + v + ")";
		}
	}

	/** A numeric literal as a Java float, for the positions and sizes of screens. */
	String getCodeFltLiteral(String decimalPointIsComma) {
		return plainNumber() + "f";
	}

	/**
	 * The arguments of Factory.getNumLiteral for a numeric literal: the digits as a long, the
	 * number of digits as written (010 is three), the decimals and whether the decimal point is a
	 * comma.
	 */
	String getNumLiteralArgs(boolean decimalPointIsComma) {
		String n = plainNumber();
		boolean neg = n.startsWith("-");
		if (neg) {
			n = n.substring(1);
		}
		int dot = n.indexOf('.');
		int dec = dot < 0 ? 0 : n.length() - dot - 1;
		String digits = dot < 0 ? n : n.substring(0, dot) + n.substring(dot + 1);
		int count = Math.max(1, digits.length());
		digits = digits.replaceFirst("^0+(?=.)", "");
		return (neg ? "-" : "") + digits + "L, " + count + ", " + dec + ", " + decimalPointIsComma;
	}

	/** A numeric literal with a point as decimal separator and no plus sign. */
	private String plainNumber() {
		String n = word.replace(',', '.');
		if (n.startsWith("+")) {
			n = n.substring(1);
		}
		return n;
	}

	public String getAsLong() {
		return plainNumber().replaceFirst("^(-?)0+(?=\\d)", "$1") + "L";
	}

	public String getAsInt() {
		String n = plainNumber();
		int dot = n.indexOf('.');
		if (dot >= 0) {
			n = n.substring(0, dot);
		}
		n = n.replaceFirst("^(-?)0+(?=\\d)", "$1");
		return n;
	}

	public int longValue() {
		try {
			return Integer.parseInt(getAsInt());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A COBOL word: a reserved word or a name. */
	public boolean isWord() {
		return toknum == TOK_NAMEID || (toknum >= TOK_FIRST_KEYWORD && toknum <= TOK_LAST_KEYWORD);
	}

	boolean isSeparator() { return toknum == TOK_SEPARATOR; }

	/** LENGTH OF written before an item. */
	boolean isLength() { return toknum == TOK_LENGTH; }

	int length() { return getLength(); }

	void setDecimals(int dec) { decimals = dec; }

	int getDecimals() { return decimals; }

	/** An ALL literal of one hexadecimal character, such as ALL X"00". */
	void setHexAll(char h) {
		all = true;
		hexdecimal = true;
		word = "\"" + Integer.toHexString(0x100 | h).substring(1) + "\"";
	}

	/** NULL as a literal. */
	void setNullFlag() { nullFlag = true; }

	void setNull(char b) {
		nullFlag = true;
		figurativeChar = b;
	}

	/** Turns the token into the numeric literal 0, as ZERO. */
	void setZero() {
		toknum = TOK_INT_LITERAL;
		word = "0";
		nullFlag = false;
		setFigurativeChar('0');
	}

	/** Turns the token into the numeric literal 0 with no figurative meaning. */
	void setNumZero() {
		toknum = TOK_INT_LITERAL;
		word = "0";
		nullFlag = false;
		figurative = false;
	}

	boolean isNull() { return nullFlag; }

	public int getBitLen() { return bitLen; }

	public void setBitLen(int bitLen) { this.bitLen = bitLen; }

	/** The token turned back into its name: a constant used where a name is expected. */
	public Token constToUsername() {
		return constName != null ? constName : this;
	}

	/** A level-78 constant replaced by its value. */
	public boolean isConst() {
		return constName != null;
	}

	public static boolean isIntLit(Token t) {
		return t != null && t.getToknum() == TOK_INT_LITERAL;
	}

	public static boolean isNumLit(Token t) {
		return t != null && (t.getToknum() == TOK_INT_LITERAL || t.getToknum() == TOK_NUM_LITERAL);
	}

	public static boolean isZero(Token t) {
		return t != null && t.isZero();
	}

	/** The byte a character has in the runtime's encoding. */
	public static int getEncByte(char c) {
		return (byte) c;
	}

	/** A Java string literal of the given text. */
	static String javaString(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 32 || c > 126) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}

	public Object clone() {
		return new Token(this);
	}

	public String toString() {
		return word;
	}
}
