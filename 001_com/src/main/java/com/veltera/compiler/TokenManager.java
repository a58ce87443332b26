package com.veltera.compiler;

import com.veltera.compiler.custpreproc.LinePreProcessor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the program text of the preprocessors into tokens and hands them to the parser, which
 * can step back (ungetToken) and mark a place to come back to. COPY statements are done here:
 * the copy file is found through the preprocessor and read in place of the statement, with its
 * REPLACING done on the text. The names of level-78 constants are replaced by their values. The
 * literals the generated code uses are collected here and declared as fields of the class.
 */
public class TokenManager implements CobolToken, ErrorsNumbers {

	/** A place in the token stream to come back to. */
	public class Marker {
		int pos;

		/** Takes the tokens read since the marker was set out of the stream. */
		public void removeUntilHere() {
			int n = TokenManager.this.pos - pos;
			for (int i = 0; i < n; i++) {
				tokens.remove(pos);
			}
			TokenManager.this.pos = pos;
		}
	}

	/** The reserved words by name, from the TOK_ names of CobolToken. */
	private static final Hashtable<String, Integer> keywords = new Hashtable<String, Integer>();
	static {
		for (Field f : CobolToken.class.getFields()) {
			if (f.getType() != int.class) {
				continue;
			}
			try {
				int n = f.getInt(null);
				if (f.getName().startsWith("TOK_") && n >= TOK_FIRST_KEYWORD && n <= TOK_LAST_KEYWORD) {
					keywords.put(f.getName().substring(4).replace('_', '-'), Integer.valueOf(n));
				}
			} catch (IllegalAccessException e) {
				throw new InternalErrorException(e.toString());
			}
		}
	}

	/** Reads the tokens of one file. */
	private class Scanner {
		final PreProcessor pp;
		List<PreProcessor.Line> lines;
		/** The lines as they were before a REPLACE statement changed them. */
		final List<PreProcessor.Line> original;
		int line;
		int col;
		Token last;
		Token beforeLast;
		/** Inside EXEC ... END-EXEC commas and semicolons are tokens of the embedded language. */
		boolean execMode;
		/** A directive's own words are read also where a >>IF has turned the lines off. */
		boolean ownWords;

		Scanner(PreProcessor pp, List<PreProcessor.Line> lines) {
			this.pp = pp;
			this.lines = lines;
			this.original = lines;
		}

		/** The next token of the file, or null at its end. */
		Token next() {
			while (line < lines.size()) {
				PreProcessor.Line l = lines.get(line);
				String s = l.text;
				if (col == 0) {
					String d = s.trim();
					if (l.directive || d.startsWith(">>")) {
						line++;
						directive(this, l, l.directive ? d : d.substring(2));
						continue;
					}
					if (!ownWords && (!isActive() || l.debugging && !debuggingMode)) {
						line++;
						continue;
					}
				}
				while (col < s.length() && s.charAt(col) == ' ') {
					col++;
				}
				if (col >= s.length()) {
					line++;
					col = 0;
					continue;
				}
				Token t = scan(l, s);
				beforeLast = last;
				last = t;
				if (t.getToknum() == TOK_EXEC || t.getToknum() == TOK_EXECUTE) {
					execMode = true;
				} else if (t.getToknum() == TOK_END_EXEC) {
					execMode = false;
				}
				return t;
			}
			return null;
		}

		private Token make(int num, String word, PreProcessor.Line l, int start) {
			Token t = new Token(num, word, l.number, start, pp.getFileName());
			t.setFileIndex(pp.fileIndex);
			return t;
		}

		private Token scan(PreProcessor.Line l, String s) {
			int start = col;
			char c = s.charAt(col);
			// the optional word IS after PIC or PICTURE is a word, not the picture
			if (isPicture() && !(last.getToknum() != TOK_IS && s.regionMatches(true, col, "IS", 0, 2)
					&& (col + 2 >= s.length() || s.charAt(col + 2) == ' '))) {
				int e = col;
				while (e < s.length() && s.charAt(e) != ' ') {
					e++;
				}
				// a period, comma or semicolon that ends the entry is not part of the picture
				int pe = e;
				if (pe - 1 > col && ".,;".indexOf(s.charAt(pe - 1)) >= 0) {
					pe--;
				}
				col = pe;
				return make(TOK_PICTURE_STRING, s.substring(start, pe), l, start);
			}
			if (c == '"' || c == '\'') {
				return literal(l, s, start, start);
			}
			if ((c == 'X' || c == 'x' || c == 'N' || c == 'n' || c == 'Z' || c == 'z' || c == 'B' || c == 'b'
					|| c == 'G' || c == 'g' || c == 'H' || c == 'h') && col + 1 < s.length()
					&& (s.charAt(col + 1) == '"' || s.charAt(col + 1) == '\'')) {
				return literal(l, s, start, start + 1);
			}
			if (c == '.' && (col + 1 >= s.length() || s.charAt(col + 1) == ' ')) {
				col++;
				return make(TOK_DOT, ".", l, start);
			}
			if (c == ',' || c == ';') {
				if (execMode) {
					col++;
					return make(c, String.valueOf(c), l, start);
				}
				if (!(c == ',' && getDecimalPointIsCommaFlag() && col + 1 < s.length()
						&& Character.isDigit(s.charAt(col + 1)) && (!afterOperand()
						|| col == 0 || Character.isWhitespace(s.charAt(col - 1)) || last != null
						&& last.getToknum() == TOK_INT_LITERAL && last.getFLN() == l.number
						&& last.getOffset() + last.getWord().length() == col))) {
					col++;
					return make(TOK_SEPARATOR, String.valueOf(c), l, start);
				}
			}
			if (c == '=' && col + 1 < s.length() && s.charAt(col + 1) == '=') {
				col += 2;
				return make('=', "==", l, start);
			}
			if (c == '*' && col + 1 < s.length() && s.charAt(col + 1) == '*') {
				col += 2;
				return make(TOK_POWER, "**", l, start);
			}
			if ((c == '+' || c == '-') && col + 1 < s.length() && (Character.isDigit(s.charAt(col + 1))
					|| s.charAt(col + 1) == getDecimalPoint()) && !afterOperand()) {
				col++;
				Token n = number(l, s, start);
				if (n != null) {
					n.setWord(c == '-' ? "-" + n.getWord() : n.getWord());
					n.setOffset(start);
					n.setToknum(TOK_NUM_LITERAL);
					return n;
				}
				col = start;
			}
			if (Character.isDigit(c)
					|| (c == getDecimalPoint() && col + 1 < s.length() && Character.isDigit(s.charAt(col + 1)))) {
				Token n = number(l, s, start);
				if (n != null) {
					return n;
				}
			}
			if (isWordChar(c) && c != '-') {
				int e = col;
				while (e < s.length() && isWordChar(s.charAt(e))) {
					e++;
				}
				// a word does not end with a hyphen
				while (e - 1 > col && s.charAt(e - 1) == '-') {
					e--;
				}
				String w = s.substring(col, e);
				col = e;
				Token t = make(TOK_NAMEID, w.toUpperCase(), l, start);
				t.originalWord = w;
				return figurative(t);
			}
			col++;
			return make(c, String.valueOf(c), l, start);
		}

		/**
		 * The token of a word: a reserved word gets its number. ZERO, ZEROS and ZEROES are the
		 * word ZERO; SPACE, QUOTE, HIGH-VALUE and LOW-VALUE (and their plurals) are one-character
		 * literals and NULL a literal with the null flag, each marked figurative.
		 */
		private Token figurative(Token t) {
			String w = t.getWord();
			if (w.equals("ZERO") || w.equals("ZEROS") || w.equals("ZEROES")) {
				t.setToknum(TOK_ZERO);
				t.setFigurativeChar('0');
			} else if (w.equals("SPACE") || w.equals("SPACES")) {
				t.setToknum(TOK_LITERAL);
				t.setFigurativeChar(' ');
			} else if (w.equals("QUOTE") || w.equals("QUOTES")) {
				t.setToknum(TOK_LITERAL);
				t.setFigurativeChar('"');
			} else if (w.equals("HIGH-VALUE") || w.equals("HIGH-VALUES")) {
				t.setToknum(TOK_LITERAL);
				t.setFigurativeChar(highValue & 0xFF);
			} else if (w.equals("LOW-VALUE") || w.equals("LOW-VALUES")) {
				t.setToknum(TOK_LITERAL);
				t.setFigurativeChar(lowValue & 0xFF);
			} else if (w.equals("NULL") || w.equals("NULLS")) {
				t.setToknum(TOK_LITERAL);
				t.setNullFlag();
			} else {
				Integer k = keywords.get(w);
				if (k != null) {
					t.setToknum(k.intValue());
				}
			}
			return t;
		}

		/** True after PIC, PICTURE, PIC IS and PICTURE IS. */
		private boolean isPicture() {
			if (last == null) {
				return false;
			}
			int n = last.getToknum();
			if (n == TOK_PIC || n == TOK_PICTURE) {
				return true;
			}
			return n == TOK_IS && beforeLast != null
					&& (beforeLast.getToknum() == TOK_PIC || beforeLast.getToknum() == TOK_PICTURE);
		}

		/** True when the token before could end an operand, so a sign there is an operator. */
		private boolean afterOperand() {
			if (last == null) {
				return false;
			}
			int n = last.getToknum();
			return n == TOK_NAMEID || n == TOK_INT_LITERAL || n == TOK_NUM_LITERAL || n == TOK_LITERAL
					|| n == ')';
		}

		/** A numeric literal, or null when the characters make a word (as 1ST-NAME). */
		private Token number(PreProcessor.Line l, String s, int start) {
			int e = col;
			boolean dec = false;
			char point = getDecimalPoint();
			while (e < s.length()) {
				char ch = s.charAt(e);
				if (Character.isDigit(ch)) {
					e++;
				} else if (ch == point && !dec && e + 1 < s.length() && Character.isDigit(s.charAt(e + 1))) {
					dec = true;
					e++;
				} else {
					break;
				}
			}
			// an exponent: 1.5E+3
			if (dec && e + 1 < s.length() && (s.charAt(e) == 'E' || s.charAt(e) == 'e')) {
				int x = e + 1;
				if (x < s.length() && (s.charAt(x) == '+' || s.charAt(x) == '-')) {
					x++;
				}
				if (x < s.length() && Character.isDigit(s.charAt(x))) {
					while (x < s.length() && Character.isDigit(s.charAt(x))) {
						x++;
					}
					e = x;
				}
			}
			// no digit read: no number
			if (e == col || e < s.length() && isWordChar(s.charAt(e))) {
				return null;
			}
			String w = s.substring(col, e);
			col = e;
			Token t = make(dec ? TOK_NUM_LITERAL : TOK_INT_LITERAL, w.replace(',', '.'), l, start);
			if (dec) {
				int p = w.indexOf(point);
				int x = w.toUpperCase().indexOf('E');
				t.setDecimals((x < 0 ? w.length() : x) - p - 1);
			}
			return t;
		}

		/**
		 * An alphanumeric literal; a quote written twice stands for one. A literal left open at
		 * the end of the line goes on in the continuation line, after its first quote.
		 */
		private Token literal(PreProcessor.Line l, String s, int start, int q) {
			PreProcessor.Line first = l;
			char quote = s.charAt(q);
			StringBuilder sb = new StringBuilder(s.substring(start, q + 1));
			int i = q + 1;
			while (true) {
				if (i >= s.length()) {
					// continued in the next line?
					if (line + 1 < lines.size() && lines.get(line + 1).continuation) {
						String pad = s.length() < 72 - l.column && pp.getFormat() == LinePreProcessor.ANSI_FIXED
								? spaces(65 - s.length()) : "";
						sb.append(pad);
						line++;
						l = lines.get(line);
						s = l.text;
						int k = s.indexOf(quote);
						i = k < 0 ? s.length() : k + 1;
						continue;
					}
					error.print(16, CORRECTED, l.number, i, sb.toString(), null, pp.getFileName());
					sb.append(quote);
					break;
				}
				char ch = s.charAt(i);
				if (ch == quote) {
					if (i + 1 < s.length() && s.charAt(i + 1) == quote) {
						sb.append(quote).append(quote);
						i += 2;
						continue;
					}
					sb.append(quote);
					i++;
					break;
				}
				sb.append(ch);
				i++;
			}
			col = i;
			Token t = make(TOK_LITERAL, sb.toString(), first, start);
			char p = Character.toUpperCase(q > start ? sb.charAt(0) : ' ');
			if (p == 'X' || p == 'H') {
				t.setHexdecimal(true);
			} else if (p == 'N' || p == 'G') {
				t.setNational(true);
			} else if (p == 'B') {
				// a boolean literal is numeric: B"101" has three bits
				t.setToknum(TOK_INT_LITERAL);
				t.setBitLen(sb.length() - 3);
			}
			return t;
		}
	}

	/**
	 * A directive line: >>IF condition, >>ELSE and >>END-IF choose the lines that are compiled
	 * (the condition is a PreCondition, over the constants), >>DEFINE name [AS] value defines a
	 * constant; any other directive ($ELK, $DOC ...) is kept under its first word for the parser,
	 * which takes it with delExtraInfo.
	 */
	private void directive(Scanner sc, PreProcessor.Line l, String text) {
		ArrayList<PreProcessor.Line> ls = new ArrayList<PreProcessor.Line>();
		ls.add(new PreProcessor.Line(text, l.number, l.column, false, false));
		Scanner ds = new Scanner(sc.pp, ls);
		ds.ownWords = true;
		Vector<Token> toks = new Vector<Token>();
		for (Token t = ds.next(); t != null; t = ds.next()) {
			toks.add(t);
		}
		if (toks.isEmpty()) {
			return;
		}
		Token key = toks.remove(0);
		String k = key.getWord().toUpperCase();
		if (k.equals("IF")) {
			boolean on = false;
			if (isActive()) {
				TokenList cond = new TokenList();
				for (Token t : toks) {
					cond.addItem(t);
				}
				PreCondition pc = new PreCondition(pp, cond, getCurrentPcc());
				int e = pc.parse();
				if (e != 0) {
					error.print(e, ERROR, key, text.trim());
				} else {
					on = pc.evaluate();
				}
			}
			conditions.push(new boolean[] { isActive() && on, isActive() });
		} else if (k.equals("ELSE")) {
			if (conditions.isEmpty()) {
				error.print(244, ERROR, key, text.trim());
			} else {
				boolean[] c = conditions.peek();
				c[0] = c[1] && !c[0];
			}
		} else if (k.equals("END-IF")) {
			if (conditions.isEmpty()) {
				error.print(244, ERROR, key, text.trim());
			} else {
				conditions.pop();
			}
		} else if (!isActive()) {
			return;
		} else if (k.equals("DEFINE")) {
			if (toks.isEmpty()) {
				error.print(244, ERROR, key, text.trim());
				return;
			}
			Token name = toks.remove(0);
			if (!toks.isEmpty() && toks.get(0).getToknum() == TOK_AS) {
				toks.remove(0);
			}
			Token value = toks.isEmpty() ? new Token(TOK_INT_LITERAL, "1", key.getFLN(), key.getOffset(),
					key.getFileName()) : toks.get(0);
			pp.putConstant(name.getWord(), value);
		} else {
			extraInfo.put(k, toks);
		}
	}

	/** True unless a >>IF has turned the lines off. */
	private boolean isActive() {
		return conditions.isEmpty() || conditions.peek()[0];
	}

	private static String spaces(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(' ');
		}
		return sb.toString();
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '$' || c == '#' || c == '@';
	}

	public final PreProcessor pp;
	private final OptionList options;
	private final Errors error;

	/** When true, every literal is declared as a field, also those the code could write inline. */
	public boolean declareAllLit;
	/** When true, literals joined with '&' are one ConcatToken. */
	public boolean findConcat;
	/** Set when only the syntax is checked: no code is generated. */
	public boolean syntaxChecking;
	public boolean debugExt;
	public boolean debuggingMode;
	public boolean optionMs;
	/** While true, the names the parser reads get the prefix of the item being declared. */
	public boolean addVariableNamePrefix;

	/** Every token read so far, separators included; pos is the next one to give. */
	private final ArrayList<Token> tokens = new ArrayList<Token>();
	private int pos;
	private final Stack<Scanner> scanners = new Stack<Scanner>();
	private final Stack<Pcc> pccs = new Stack<Pcc>();

	private final Vector<CopyBookDesc> copyFiles = new Vector<CopyBookDesc>();
	private final Vector<String> copyFileNames = new Vector<String>();
	private final Vector<File> copyResources = new Vector<File>();
	private final Hashtable<String, Vector<Token>> extraInfo = new Hashtable<String, Vector<Token>>();
	/** The pairs of the REPLACE statement in force, or null. */
	private List<String[]> replaceText;
	/** The >>IF directives open: whether their lines are compiled, whether the enclosing ones are. */
	private final Stack<boolean[]> conditions = new Stack<boolean[]>();

	/** The literals declared as fields: their Java code and the name of the field. */
	private final Map<String, String> literals = new LinkedHashMap<String, String>();
	/** How many of the literals have been declared. */
	private int declaredLiterals;

	private boolean decimalPointIsComma;
	private String envName = "ENVIRONMENT-NAME";
	private String envValue = "ENVIRONMENT-VALUE";
	private byte lowValue = 0;
	private byte highValue = (byte) 0xFF;

	public TokenManager(PreProcessor pp, OptionList options, Errors error) {
		this.pp = pp;
		this.options = options;
		this.error = error;
		scanners.push(new Scanner(pp, pp.lines));
		optionMs = options.getOption("-jjms") != null;
		debuggingMode = options.getOption("-cv") != null;
	}

	/** The next token, separators skipped. */
	public Token getToken() throws GeneralErrorException, EndOfProgramException {
		return getToken(false);
	}

	/**
	 * The next token; with sep true a separator is a token too. A fault in the text is printed
	 * where it is found and the scanning goes on, so the GeneralErrorException callers are ready
	 * for does not come from here.
	 */
	public Token getToken(boolean sep) throws GeneralErrorException, EndOfProgramException {
		return token(sep);
	}

	private Token token(boolean sep) throws EndOfProgramException {
		while (true) {
			Token t = next();
			if (t == null) {
				throw new EndOfProgramException();
			}
			if (sep || t.getToknum() != TOK_SEPARATOR) {
				if (t.getToknum() == TOK_ALL) {
					t = all(t);
				}
				if (findConcat && t.getToknum() == TOK_LITERAL && !(t instanceof ConcatToken)) {
					t = concat(t);
				}
				return t;
			}
		}
	}

	/**
	 * ALL and the literal or figurative constant after it are one token, the literal marked
	 * ALL; an ALL before anything else (SEARCH ALL, a subscript ALL ...) stays a word.
	 */
	private Token all(Token all) {
		int at = pos - 1;
		Token n = next();
		while (n != null && n.getToknum() == TOK_SEPARATOR) {
			n = next();
		}
		if (n != null && (n.getToknum() == TOK_LITERAL || n.getToknum() == TOK_INT_LITERAL
				|| n.getToknum() == TOK_NUM_LITERAL || n.getToknum() == TOK_ZERO)) {
			n.setAll(true);
			tokens.remove(at);
			pos--;
			return n;
		}
		pos = at + 1;
		return all;
	}

	/**
	 * A literal followed by '&' and other literals or items, joined into one ConcatToken that
	 * takes the place of its pieces in the stream.
	 */
	private Token concat(Token first) throws EndOfProgramException {
		int start = pos - 1;
		Token amp = next();
		if (amp == null || amp.getToknum() != '&') {
			if (amp != null) {
				pos--;
			}
			return first;
		}
		ConcatToken ct = new ConcatToken(first, this);
		while (amp != null && amp.getToknum() == '&') {
			Token n = next();
			if (n == null) {
				throw new EndOfProgramException();
			}
			if (n.getToknum() == TOK_NAMEID) {
				pos--;
				try {
					ct.addItem(VariableName.get(this, error, getCurrentPcc()));
				} catch (GeneralErrorException e) {
					// already reported
				}
			} else {
				ct.addItem(n);
			}
			amp = next();
		}
		if (amp != null) {
			pos--;
		}
		for (int i = pos - 1; i >= start; i--) {
			tokens.remove(i);
		}
		tokens.add(start, ct);
		pos = start + 1;
		return ct;
	}

	/** The next token, separators included; null at the end of the source. */
	public Token getAllToken() {
		return next();
	}

	private Token next() {
		if (pos >= tokens.size() && !read()) {
			return null;
		}
		return tokens.get(pos++);
	}

	/** Goes back over the last token given (and the separators before it). */
	public void ungetToken() {
		if (pos > 0) {
			pos--;
		}
		while (pos > 0 && tokens.get(pos).getToknum() == TOK_SEPARATOR) {
			pos--;
		}
	}

	/**
	 * Takes the token given last out of the stream and gives the next one; so an attribute word
	 * read twice is not seen again when the parser steps back.
	 */
	public Token remgetToken(Token t) throws EndOfProgramException {
		int i = pos - 1;
		while (i >= 0 && tokens.get(i) != t) {
			i--;
		}
		if (i >= 0) {
			tokens.remove(i);
			pos--;
		}
		return token(false);
	}

	/** Reads on to the next period; the period is read too. */
	public void skipToDot() throws EndOfProgramException {
		while (token(false).getToknum() != TOK_DOT) {
		}
	}

	/** Reads on to one of the tokens; that token is given back to be read again. */
	public void skipTill(int[] toknums) throws EndOfProgramException {
		while (true) {
			int n = token(false).getToknum();
			for (int k : toknums) {
				if (k == n) {
					ungetToken();
					return;
				}
			}
		}
	}

	public Marker getMarker() {
		Marker m = new Marker();
		m.pos = pos;
		return m;
	}

	/** Sets the marker at the current place. */
	public void setMarker(Marker m) {
		m.pos = pos;
	}

	/** Goes back to the place of the marker. */
	public void rewindToMarker(Marker m) {
		pos = m.pos;
	}

	/** The marker is not needed any more. */
	public void removeToMarker(Marker m) {
	}

	/**
	 * Puts the tokens of a text in the stream after the given token, as if the source held them
	 * there (the defaults of GUI controls, say).
	 */
	public void putTokens(String text, Token at) {
		PreProcessor.Line l = new PreProcessor.Line(text, at.getFLN(), 0, false, false);
		ArrayList<PreProcessor.Line> ls = new ArrayList<PreProcessor.Line>();
		ls.add(l);
		Scanner sc = new Scanner(pp, ls);
		ArrayList<Token> add = new ArrayList<Token>();
		for (Token t = sc.next(); t != null; t = sc.next()) {
			t.setFLN(at.getFLN());
			t.setFileIndex(at.getFileIndex());
			add.add(t);
		}
		tokens.addAll(pos, add);
	}

	/** Reads the next token of the source into the stream; false at the end. */
	private boolean read() {
		while (!scanners.isEmpty()) {
			Scanner sc = scanners.peek();
			Token t = sc.next();
			if (t == null) {
				if (scanners.size() == 1) {
					return false;
				}
				scanners.pop();
				continue;
			}
			if (t.getToknum() == TOK_COPY) {
				copy(sc, t);
				continue;
			}
			if (t.getToknum() == TOK_NAMEID && t.getWord().equals("REPLACE") && replaceStatement(sc, t)) {
				continue;
			}
			if (t.getToknum() == TOK_NAMEID) {
				Token v = pp.getConstVar(t.getWord());
				if (v != null) {
					Token c = new Token(v);
					c.setFLN(t.getFLN());
					c.setOffset(t.getOffset());
					c.setFileIndex(t.getFileIndex());
					c.constName = t;
					t = c;
				}
			}
			tokens.add(t);
			return true;
		}
		return false;
	}

	/**
	 * COPY name [OF|IN library] [SUPPRESS] [REPLACING a BY b ...]. The copy file is read in
	 * place of the statement.
	 */
	private void copy(Scanner sc, Token copyTk) {
		Token name = sc.next();
		if (name == null) {
			error.print(12, ERROR, copyTk, copyTk.getWord());
			return;
		}
		// a name is looked for as written, then in upper and in lower case
		String fn = name.getToknum() == TOK_LITERAL ? name.getPlain() : name.getOriginalWord();
		Token t = sc.next();
		if (t != null && (t.getToknum() == TOK_OF || t.getToknum() == TOK_IN)) {
			Token lib = sc.next();
			if (lib != null) {
				String d = lib.getToknum() == TOK_LITERAL ? lib.getPlain() : lib.getOriginalWord();
				fn = d + File.separator + fn;
			}
			t = sc.next();
		}
		boolean suppress = t != null && t.getToknum() == TOK_SUPPRESS;
		if (suppress) {
			t = sc.next();
		}
		List<String[]> replacing = new ArrayList<String[]>();
		if (t != null && t.getToknum() == TOK_REPLACING) {
			t = pairs(sc, sc.next(), copyTk, replacing);
		}
		if (t == null || t.getToknum() != TOK_DOT) {
			error.print(188, CORRECTED, t != null ? t : copyTk, "'.'");
		}
		PreProcessor cp = null;
		String[] names = name.getToknum() == TOK_LITERAL ? new String[] { fn }
				: new String[] { fn, fn.toUpperCase(), fn.toLowerCase() };
		for (int i = 0; i < names.length && cp == null; i++) {
			try {
				cp = sc.pp.openCopy(names[i], copyTk.getFLN());
			} catch (IOException e) {
				cp = null;
			}
		}
		if (cp == null) {
			error.print(10, ERROR, name.getFLN(), name.getOffset(), fn, null, sc.pp.getFileName());
			return;
		}
		copyFileNames.addElement(fn);
		copyFiles.addElement(new CopyBookDesc(cp.getFileName(), sc.pp.getFileName(), copyTk.getFLN(),
				sc.pp.fileIndex, cp.fileIndex));
		List<PreProcessor.Line> lines = cp.lines;
		if (!replacing.isEmpty()) {
			lines = replace(lines, replacing);
		}
		if (replaceText != null) {
			lines = replace(lines, replaceText);
		}
		List<String[]> all = new ArrayList<String[]>(replacing);
		if (replaceText != null) {
			all.addAll(replaceText);
		}
		if (!suppress) {
			cp.listCopy(sc.pp.fileIndex, copyTk.getFLN(), all);
		}
		scanners.push(new Scanner(cp, lines));
	}

	/**
	 * Reads the operands "a BY b ..." of REPLACING or REPLACE up to the period; gives the token
	 * that ends them.
	 */
	private Token pairs(Scanner sc, Token t, Token kw, List<String[]> replacing) {
		while (t != null && t.getToknum() != TOK_DOT) {
			String from = operand(sc, t);
			t = sc.next();
			if (t == null || t.getToknum() != TOK_BY) {
				error.print(31, ERROR, t != null ? t : kw, "expected BY found " + (t != null ? t.getWord() : ""));
				break;
			}
			t = sc.next();
			String to = operand(sc, t);
			replacing.add(new String[] { from, to });
			t = sc.next();
			while (t != null && t.getToknum() == TOK_SEPARATOR) {
				t = sc.next();
			}
		}
		return t;
	}

	/**
	 * REPLACE a BY b ... changes the text that follows it, copy files included, until the next
	 * REPLACE; REPLACE OFF ends it. A REPLACE statement is read as written, the one before it not
	 * done on it. False, with nothing read, when the word does not start a REPLACE statement.
	 */
	private boolean replaceStatement(Scanner sc, Token kw) {
		int line = sc.line;
		int col = sc.col;
		Token last = sc.last;
		Token beforeLast = sc.beforeLast;
		Token t = sc.next();
		sc.line = line;
		sc.col = col;
		sc.last = last;
		sc.beforeLast = beforeLast;
		if (t == null || !("==".equals(t.getWord()) || t.getToknum() == TOK_OFF)) {
			return false;
		}
		if (sc.lines.get(line) != sc.original.get(line)) {
			// the same REPLACE word in the line as written
			Pattern w = patterns(java.util.Collections.singletonList(new String[] { "REPLACE", "" })).get(0);
			Matcher m = w.matcher(sc.lines.get(line).text.substring(0, kw.getOffset()));
			int n = 0;
			while (m.find()) {
				n++;
			}
			m = w.matcher(sc.original.get(line).text);
			for (int i = 0; i <= n && m.find(); i++) {
				sc.col = m.end();
			}
			List<PreProcessor.Line> ls = new ArrayList<PreProcessor.Line>(sc.lines.subList(0, line));
			ls.addAll(sc.original.subList(line, sc.original.size()));
			sc.lines = ls;
		}
		t = sc.next();
		List<String[]> pairs = new ArrayList<String[]>();
		if (t != null && t.getToknum() == TOK_OFF) {
			t = sc.next();
		} else {
			t = pairs(sc, t, kw, pairs);
		}
		if (t == null || t.getToknum() != TOK_DOT) {
			error.print(188, CORRECTED, t != null ? t : kw, "'.'");
		}
		replaceText = pairs.isEmpty() ? null : pairs;
		// from the end of the statement on, in its own line too
		int from = Math.min(sc.line + 1, sc.original.size());
		List<PreProcessor.Line> ls = new ArrayList<PreProcessor.Line>(sc.lines.subList(0, from));
		List<PreProcessor.Line> rest = sc.original.subList(from, sc.original.size());
		if (replaceText != null) {
			if (sc.line < ls.size()) {
				PreProcessor.Line l = ls.get(sc.line);
				String after = l.text.substring(Math.min(sc.col, l.text.length()));
				ls.set(sc.line, new PreProcessor.Line(l.text.substring(0, l.text.length() - after.length())
						+ replaceIn(after, patterns(replaceText), replaceText), l.number, l.column,
						l.continuation, l.debugging, l.directive));
			}
			rest = replace(rest, replaceText);
		}
		ls.addAll(rest);
		sc.lines = ls;
		return true;
	}

	/** The text of a REPLACING operand: ==pseudo text== or one word or literal. */
	private String operand(Scanner sc, Token t) {
		if (t == null) {
			return "";
		}
		if (!"==".equals(t.getWord())) {
			return t.getWord();
		}
		// the pseudo-text is taken as written, up to the closing ==, over the lines it takes
		StringBuilder text = new StringBuilder();
		while (sc.line < sc.lines.size()) {
			String l = sc.lines.get(sc.line).text;
			int end = l.indexOf("==", sc.col);
			text.append(' ').append(l.substring(Math.min(sc.col, l.length()), end < 0 ? l.length() : end));
			if (end >= 0) {
				sc.col = end + 2;
				break;
			}
			sc.line++;
			sc.col = 0;
		}
		return text.toString().trim();
	}

	/**
	 * Does the REPLACING of a COPY on the text of the copy file. A text that starts and ends with
	 * a word character matches whole words only, so ==WS-A== does not change WS-AB; a text such
	 * as ==:TAG:== also matches inside a word. Case is not significant.
	 */
	private static List<PreProcessor.Line> replace(List<PreProcessor.Line> lines, List<String[]> replacing) {
		List<Pattern> pats = patterns(replacing);
		List<PreProcessor.Line> out = new ArrayList<PreProcessor.Line>();
		for (PreProcessor.Line l : lines) {
			String s = replaceIn(l.text, pats, replacing);
			out.add(s == l.text ? l
					: new PreProcessor.Line(s, l.number, l.column, l.continuation, l.debugging, l.directive));
		}
		return out;
	}

	/** The patterns of the texts to replace, in the order of the pairs. */
	static List<Pattern> patterns(List<String[]> replacing) {
		List<Pattern> pats = new ArrayList<Pattern>();
		for (String[] r : replacing) {
			String from = r[0];
			StringBuilder re = new StringBuilder();
			if (from.length() > 0 && isWordChar(from.charAt(0))) {
				re.append("(?<![A-Za-z0-9_$#@-])");
			}
			String[] parts = from.split("\\s+");
			for (int i = 0; i < parts.length; i++) {
				if (i > 0) {
					re.append("\\s+");
				}
				re.append(Pattern.quote(parts[i]));
			}
			if (from.length() > 0 && isWordChar(from.charAt(from.length() - 1))) {
				re.append("(?![A-Za-z0-9_$#@-])");
			}
			pats.add(Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE));
		}
		return pats;
	}

	/** A line with the pairs replaced; the same string when nothing matches. */
	static String replaceIn(String s, List<Pattern> pats, List<String[]> replacing) {
		String r = s;
		for (int i = 0; i < pats.size(); i++) {
			Matcher m = pats.get(i).matcher(r);
			StringBuffer sb = new StringBuffer();
			boolean found = false;
			while (m.find()) {
				// a literal is one text word: the text inside it is not matched
				if (!PreProcessor.inLiteral(r, m.start()) && !PreProcessor.inLiteral(r, m.end())) {
					m.appendReplacement(sb, Matcher.quoteReplacement(replacing.get(i)[1]));
					found = true;
				}
			}
			if (found) {
				m.appendTail(sb);
				r = sb.toString();
			}
		}
		return r;
	}

	/** The tokens of an extra-information directive of the source (as ELK), or null. */
	public TokenList delExtraInfo(String key) {
		Vector<Token> v = extraInfo.remove(key);
		if (v == null) {
			return null;
		}
		TokenList l = new TokenList();
		for (Token t : v) {
			l.addItem(t);
		}
		return l;
	}

	public void addConstVar(VariableDeclaration vd) {
		Token v = vd.getValueToken();
		if (v != null) {
			pp.putConstant(vd.getName(), v);
		}
	}

	/** A constant of the configuration (compiler.const.*). */
	public void addConstant(VariableDeclaration vd) {
		addConstVar(vd);
	}

	/** The value of a level-78 constant, or null. */
	public Token getConstVar(String name, boolean any) {
		return pp.getConstant(name, null);
	}

	public boolean isNotReservedWord(String word) {
		return !keywords.containsKey(word.toUpperCase())
				&& !java.util.Arrays.asList(GuiWords.guiWords).contains(word.toUpperCase());
	}

	/**
	 * The Java code of a literal. Unless declareAllLit is set, a literal the code can write
	 * inline is written so; the others are declared as fields of the class and named here.
	 */
	public String getCodeLiteral(Token t) {
		if (!declareAllLit) {
			String s = t.getCodeLiteralOptmz();
			if (s != null && t.getToknum() == TOK_LITERAL && !t.isNational()) {
				return "Factory.getStrLiteral(" + s + ")";
			}
		}
		return getCodeLiteralMethod(t);
	}

	/** The field that holds a literal, declared with the others at the end of the class. */
	public String getCodeLiteralMethod(Token t) {
		String code = literalFactory(t);
		String name = literals.get(code);
		if (name == null) {
			name = "$lit" + literals.size() + "$";
			literals.put(code, name);
		}
		return name;
	}

	/**
	 * The Factory call that makes a literal: ALL literals and the figurative constants (SPACES,
	 * QUOTES, HIGH-VALUES, LOW-VALUES, ZEROS) are repeated over the item they meet; SPACE is one
	 * space, as the runtime's literal classes have it.
	 */
	private String literalFactory(Token t) {
		int n = t.getToknum();
		String dpc = decimalPointIsComma ? "true" : "false";
		if (n == TOK_ZERO) {
			return "Factory.getFigurativeZero(" + dpc + ")";
		}
		if (t.getBitLen() > 0) {
			// B"1010": its bits, as a PIC 1 item holds them
			return "Factory.getBooleanLiteral(" + Token.javaString(t.getWord().substring(2, 2 + t.getBitLen())) + ")";
		}
		if (n == TOK_INT_LITERAL || n == TOK_NUM_LITERAL) {
			// a number of its digits as written (010 keeps its leading zero)
			return t.isAll() ? "Factory.getAllNumLiteral(" + t.getNumLiteralArgs(decimalPointIsComma) + ")"
					: "Factory.getNumLiteral(" + Token.javaString(t.getCode()) + ", " + dpc + ")";
		}
		if (t.isFigurative()) {
			int c = t.getFigurativeChar();
			if (c == ' ') {
				return t.getWord().equalsIgnoreCase("SPACE") && !t.isAll() ? "Factory.getFigurativeSpace()"
						: "Factory.getFigurativeAllSpace()";
			}
			if (c == '"') {
				return "Factory.getFigurativeQuote()";
			}
			return c == 0 ? "Factory.getAllLiteral(new byte[1])"
					: "Factory.getAllLiteral(new byte[] { (byte) " + c + " })";
		}
		String v = Token.javaString(t.getPlain());
		if (t.isNational()) {
			return (t.isAll() ? "Factory.getAllLiteralN(" : "Factory.getStrLiteralN(") + v + ")";
		}
		return (t.isAll() ? "Factory.getAllLiteral(" : "Factory.getStrLiteral(") + v + ")";
	}

	/**
	 * The declarations of the literals used so far and not declared yet: those of the data
	 * division are declared with the data items, those the procedure code adds at the end.
	 * Under -big they wait for declareLiterals, which puts them where every split class sees them.
	 */
	public String declareAllLiterals(boolean forMonitor) {
		if (!forMonitor && options.getOption("-big") != null) {
			return "";
		}
		return declareLiterals(null, false, new int[1], forMonitor);
	}

	/**
	 * As declareAllLiterals; with split they go to the class's constants class (className_CONST,
	 * which the program extends), every Pcc.MAX_CONSTANTS of them opening the next
	 * className_CONST_n it extends; counter[0] gets the last n.
	 */
	public String declareLiterals(String className, boolean split, int[] counter, boolean forMonitor) {
		StringBuilder sb = new StringBuilder();
		int i = 0, n = 0, last = 0;
		// an INTERFACE-ID's fields are public: private is not allowed there
		boolean open = split || getCurrentPcc() != null && getCurrentPcc().getRoot().isInterface();
		for (Map.Entry<String, String> e : literals.entrySet()) {
			if (i++ < declaredLiterals) {
				continue;
			}
			if (split && n > 0 && n % Pcc.MAX_CONSTANTS == 0) {
				sb.append('}').append(eol).append("class ").append(className).append("_CONST_").append(last)
						.append(" extends ").append(className).append("_CONST_").append(++last).append(" {")
						.append(eol);
			}
			n++;
			String f = e.getKey();
			String type = f.contains("NumLiteral") || f.startsWith("Factory.getFigurativeZero") ? "NumericVar"
					: f.startsWith("Factory.getStrLiteralN") || f.startsWith("Factory.getAllLiteralN") ? "PicN"
					: f.startsWith("Factory.getBooleanLiteral") ? "Pic1" : "PicX";
			sb.append(open ? "   static final " : "   private static final ").append(type).append(' ')
					.append(e.getValue()).append(" = ").append(e.getKey()).append(';').append(eol);
		}
		declaredLiterals = literals.size();
		if (counter != null && counter.length > 0) {
			counter[0] = last;
		}
		return sb.toString();
	}

	/** The declarations of the resources copied into the class (COPY RESOURCE). */
	public String declareResources(boolean forMonitor) {
		return "";
	}

	/**
	 * The source line of a token as a comment of the generated code, so the Java source shows
	 * which COBOL statement it comes from.
	 */
	public String getCommentCode(Token t, String indent) {
		if (t == null) {
			return "";
		}
		Vector all = pp.getAllPreProcessors();
		int fi = t.getFileIndex();
		String line = fi >= 0 && fi < all.size() ? ((PreProcessor) all.get(fi)).getSourceLine(t.getFLN()) : null;
		if (line == null) {
			return "";
		}
		return indent + "/**" + eol + line.replace("*/", "* /") + eol + indent + " */" + eol;
	}

	public Vector getAllPreProcessors() {
		return pp.getAllPreProcessors();
	}

	public Vector getCopyFileNames() {
		return copyFileNames;
	}

	public Vector getCopyFiles() {
		return copyFiles;
	}

	public List<File> getCopyResources() {
		return copyResources;
	}

	/** The names of the files of a remote compilation, or null for a local one. */
	public Vector getSvrFileNames() {
		return null;
	}

	public char getDecimalPoint() {
		return decimalPointIsComma ? ',' : '.';
	}

	private boolean getDecimalPointIsCommaFlag() {
		return decimalPointIsComma;
	}

	/** "true" or "false", as the generated code passes it to the runtime. */
	public String getDecimalPointIsComma() {
		return decimalPointIsComma ? "true" : "false";
	}

	/** DECIMAL-POINT IS COMMA. */
	public void setDecimalPointIsComma() {
		decimalPointIsComma = true;
	}

	public String getEnvName() {
		return envName;
	}

	public void setEnvName(String s) {
		envName = s;
	}

	public String getEnvValue() {
		return envValue;
	}

	public void setEnvValue(String s) {
		envValue = s;
	}

	/** The LOW-VALUE and HIGH-VALUE of the program's alphabet. */
	public void setLowHighValues(byte low, byte high) {
		lowValue = low;
		highValue = high;
	}

	/** The name of the file the token read last comes from. */
	public String getFileName() {
		Token t = pos > 0 && pos <= tokens.size() ? tokens.get(pos - 1) : null;
		return t != null ? t.getFileName() : pp.getFileName();
	}

	/** The line of the token read last. */
	public int getLineNumber() {
		Token t = pos > 0 && pos <= tokens.size() ? tokens.get(pos - 1) : null;
		return t != null ? t.getFLN() : 0;
	}

	public int getFormat() {
		return pp.getFormat();
	}

	public OptionList getOptionList() {
		return options;
	}

	/** The RM/COBOL compatibility of screens (-cms). */
	public boolean isRmCompFlag() {
		return options.getOption("-cms") != null;
	}

	/** True when the exceptions of a called program go on to the caller. */
	public boolean isPropagate() {
		return options.getOption("-coe") == null;
	}

	/** The program or method being parsed, for the parts that need it. */
	public void pushCurrentPcc(Pcc pcc) {
		pccs.push(pcc);
	}

	public void popCurrentPcc() {
		if (!pccs.isEmpty()) {
			pccs.pop();
		}
	}

	Pcc getCurrentPcc() {
		return pccs.isEmpty() ? null : pccs.peek();
	}
}
