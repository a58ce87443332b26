package com.veltera.compiler;

import com.veltera.interfaces.compiler.IDataSection;

import java.util.Vector;

/**
 * A data description entry (level 01-49, 66, 77, 78, 88) with its subordinate entries. The
 * parsing constructor reads the entry and, for a group, the entries below it. getCode writes the
 * Java fields that hold the item at run time: a group or level 01 item owns its memory, a
 * subordinate item is a view on its parent at its offset.
 */
public class VariableDeclaration implements CobolToken, ErrorsNumbers {
	/* usages */
	static final int USAGE_DISPLAY = 0;
	static final int USAGE_BINARY = 1;
	static final int USAGE_PACKED = 2;
	static final int USAGE_NATIVE = 3;
	static final int USAGE_INDEX = 4;
	static final int USAGE_POINTER = 5;
	static final int USAGE_OBJECT = 6;
	static final int USAGE_FLOAT = 7;
	static final int USAGE_DOUBLE = 8;
	static final int USAGE_COMPX = 9;
	static final int USAGE_NATIONAL = 10;
	static final int USAGE_HANDLE = 11;

	private static int fillerCount;

	Pcc pc;
	TokenManager tm;
	Errors error;
	Token name;
	int level;
	VariableDeclaration parent;
	VariableDeclarationList children = new VariableDeclarationList();
	VariableDeclaration redefines;
	/** The first and last items a level 66 RENAMES (renamesThru null for one item). */
	private VariableDeclaration renames, renamesThru;
	int physicLen;
	private int offset;
	/** digits of a numeric item (integer + decimals) */
	private int digits;
	/** decimal digits (P scaling counts as negative) */
	private int decimals;
	private int pNumber;
	private boolean signed, signLeading, signSeparate;
	int usage = USAGE_DISPLAY;
	private String usageString;
	private String picture;
	boolean isEdited;
	private boolean numeric, alphabetic, picG, pic1, isGroup;
	boolean isNational;
	/** set by Function and InlineInvoke: the result is numeric */
	boolean isUsageNumeric;
	boolean isFactory;
	boolean noCobolClassPfx;
	/** VALUE clause (first literal); for level 88 all values are in values. */
	Token value;
	private Vector values = new Vector();
	int occursMin, occursMax;
	int dimension;
	int dyDimension;
	private VariableName dependingOn;
	/** The picture string as read. */
	private Token pictureToken;
	/** FALSE IS value of a level 88. */
	private Token falseValue;
	private VariableNameList indexes;
	private boolean justified, blankWhenZero, anyLength;
	boolean isFiller;
	private boolean global, external, used, local, typedef, dynamic, property;
	private boolean esqlIndicator, initializedWithFiller, autoIdentifiedBy, usageTokenSet;
	private Token usageToken;
	private boolean externalForm;
	/** IDENTIFIED BY name of an item of an external form */
	private Token identifiedBy;
	private boolean fdVirtualParent, accessedByAddress, isCountVar;
	private int counter;
	private int prog;
	private String className;
	/** The kind a USAGE HANDLE OF names (WINDOW, FONT ...), in capitals; null for none. */
	private String handleOf;
	private IDataSection parentSection;
	private int modifier;
	private int inlineUidCount;
	int inlineUid;
	/** Level 78 constant value. */
	private Token constValue;
	Object efdType;

	/** Reads one data description entry and its subordinates (report items). */
	public VariableDeclaration(Pcc pc, TokenManager tm, Errors error, VariableDeclaration parent)
			throws GeneralErrorException, EndOfProgramException {
		this(pc, tm, error, parent, 0, null);
	}

	/** The record named after a file (FD), parent of the records of the file. */
	public VariableDeclaration(Pcc pc, Token name, TokenManager tm) {
		this.pc = pc;
		this.tm = tm;
		this.name = name;
		this.level = 0;
		this.isGroup = true;
		children = new VariableDeclarationList();
	}

	protected VariableDeclaration(TokenManager tm) {
		this.tm = tm;
	}

	/** An item built by the compiler itself (special registers, literals, DECLARE). */
	private VariableDeclaration(Pcc pc, TokenManager tm, Token name, int level) {
		this.pc = pc;
		this.tm = tm;
		this.error = pc != null ? pc.error : null;
		this.name = name;
		this.level = level;
	}

	/**
	 * Reads one data description entry, starting at its level number, and the entries
	 * subordinate to it.
	 */
	public VariableDeclaration(Pcc pc, TokenManager tm, Errors error, VariableDeclaration parent,
			int anesting, IDataSection section) throws GeneralErrorException, EndOfProgramException {
		this.pc = pc;
		this.tm = tm;
		this.error = error;
		this.parent = parent;
		this.parentSection = section;
		Token t = tm.getToken();
		level = t.longValue();
		t = tm.getToken();
		if (t.getToknum() == TOK_FILLER) {
			isFiller = true;
			name = new Token(TOK_NAMEID, "FILLER", t.getFLN(), t.getOffset(), t.getFileName());
			name.setFileIndex(t.getFileIndex());
		} else if (t.getToknum() == TOK_NAMEID) {
			name = t;
		} else {
			// no name: an implicit FILLER
			isFiller = true;
			name = new Token(TOK_NAMEID, "FILLER", t.getFLN(), t.getOffset(), t.getFileName());
			name.setFileIndex(t.getFileIndex());
			tm.ungetToken();
		}
		if (level == 88) {
			parseCondition();
			return;
		}
		if (level == 78) {
			t = tm.getToken();
			if (t.getToknum() != TOK_VALUE)
				throw new ExpectedFoundException(t, error, "VALUE");
			t = tm.getToken();
			if (t.getToknum() == TOK_IS)
				t = tm.getToken();
			constValue = value = t;
			setValueFromConst();
			expectDot();
			tm.addConstVar(this);
			return;
		}
		if (level == 66) {
			// RENAMES a [THRU b]: a view of the record from a to b, placed by calcOffset
			t = tm.getToken();
			if (!t.getWord().equalsIgnoreCase("RENAMES"))
				throw new ExpectedFoundException(t, error, "RENAMES");
			renames = findRenamed(tm.getToken());
			t = tm.getToken();
			if (t.getToknum() == TOK_THRU || t.getToknum() == TOK_THROUGH) {
				renamesThru = findRenamed(tm.getToken());
				isGroup = true;
			} else {
				tm.ungetToken();
				copyAttributes(renames);
			}
			expectDot();
			return;
		}
		if ((level < 1 || level > 49) && level != 77)
			throw new GeneralErrorException(20, 4, t, String.valueOf(level), error);
		parseClauses();
		// a group's USAGE is its items' (a group's within it too), an item of its own usage keeps it
		if (parent != null && parent.usage != USAGE_DISPLAY && usage == USAGE_DISPLAY
				&& (picture != null || subordinateFollows())) {
			usage = parent.usage;
			usageString = parent.usageString;
		}
		if (picture == null && (usage == USAGE_DISPLAY || subordinateFollows()) && !isObjectReference()) {
			isGroup = true;
			readChildren(anesting);
		} else if (picture == null) {
			setDefaultLength();
		} else {
			picture = expandRepeats(picture);
			setPicture(picture);
			// BLANK WHEN ZERO makes an unsigned number numeric-edited: PicNumEdit blanks a zero
			// value; a signed one stays a number (its sign has no edit picture), blanked by PicDisplay
			if (blankWhenZero && numeric && usage == USAGE_DISPLAY && !signed)
				isEdited = true;
			// VALUE "  1.50" of a numeric-edited item is the number it shows, as VALUE 1.5
			if (numeric && isEdited && value != null && value.getToknum() == TOK_LITERAL && !value.isAll())
				value = editedValue(value);
		}
		// an elementary item with OCCURS/REDEFINES may still have 88 levels
		if (!isGroup)
			readConditions();
		if (isGroup)
			computeGroupLength();
		if (section != null && parent == null && level != 66)
			setParentSection(section);
	}

	/** The number an edited literal shows (its digits, point and sign), or the literal when it has no digit. */
	private Token editedValue(Token lit) {
		String w = unquote(lit.getWord());
		StringBuilder n = new StringBuilder();
		char point = tm.getDecimalPoint();
		for (int i = 0; i < w.length(); i++) {
			char c = w.charAt(i);
			if (Character.isDigit(c) || c == point && n.indexOf(String.valueOf(point)) < 0)
				n.append(c);
		}
		if (n.toString().replace(String.valueOf(point), "").isEmpty())
			return lit;
		String u = w.toUpperCase();
		if (u.indexOf('-') >= 0 || u.contains("CR") || u.contains("DB"))
			n.insert(0, '-');
		return new Token(TOK_INT_LITERAL, n.toString(), lit.getFLN(), lit.getOffset(), lit.getFileName());
	}

	private void expectDot() throws GeneralErrorException, EndOfProgramException {
		Token t = tm.getToken();
		if (t.getToknum() != TOK_DOT) {
			error.print(188, 3, t, "'.'");
			tm.ungetToken();
		}
	}

	private void parseClauses() throws GeneralErrorException, EndOfProgramException {
		Token t;
		while ((t = tm.getToken()).getToknum() != TOK_DOT) {
			switch (t.getToknum()) {
			case TOK_REDEFINES:
				Token rn = tm.getToken();
				redefines = findRedefined(rn);
				if (redefines == null)
					throw new GeneralErrorException(35, 4, rn, rn.getWord(), error);
				break;
			case TOK_PIC:
			case TOK_PICTURE:
				t = tm.getToken();
				if (t.getToknum() == TOK_IS)
					t = tm.getToken();
				picture = t.getWord();
				pictureToken = t;
				break;
			case TOK_USAGE:
				t = tm.getToken();
				if (t.getToknum() != TOK_IS)
					tm.ungetToken();
				break;
			case TOK_DISPLAY:
				usageToken = t;
				usage = USAGE_DISPLAY;
				usageString = "DISPLAY";
				break;
			case TOK_COMP:
			case TOK_COMPUTATIONAL:
			case TOK_BINARY:
			case TOK_COMP_4:
			case TOK_COMPUTATIONAL_4:
				usage = USAGE_BINARY;
				usageString = t.getWord().toUpperCase();
				break;
			case TOK_COMP_3:
			case TOK_COMPUTATIONAL_3:
			case TOK_PACKED_DECIMAL:
				usage = USAGE_PACKED;
				usageString = t.getWord().toUpperCase();
				break;
			case TOK_COMP_5:
			case TOK_COMPUTATIONAL_5:
				usage = USAGE_NATIVE;
				usageString = t.getWord().toUpperCase();
				break;
			case TOK_COMP_X:
			case TOK_COMPUTATIONAL_X:
				usage = USAGE_COMPX;
				usageString = t.getWord().toUpperCase();
				break;
			case TOK_COMP_1:
			case TOK_COMPUTATIONAL_1:
			case TOK_FLOAT:
				usage = USAGE_FLOAT;
				usageString = t.getWord().toUpperCase();
				break;
			case TOK_COMP_2:
			case TOK_COMPUTATIONAL_2:
			case TOK_DOUBLE:
				usage = USAGE_DOUBLE;
				usageString = t.getWord().toUpperCase();
				break;
			case TOK_INDEX:
				usage = USAGE_INDEX;
				usageString = "INDEX";
				break;
			case TOK_POINTER:
				usageToken = t;
				usage = USAGE_POINTER;
				usageString = "POINTER";
				break;
			case TOK_HANDLE:
				usageToken = t;
				usage = USAGE_HANDLE;
				usageString = "HANDLE";
				t = tm.getToken();
				if (t.getToknum() != TOK_OF && t.getToknum() != TOK_DOT
						&& t.getToknum() != TOK_NAMEID)
					tm.ungetToken();
				else if (t.getToknum() == TOK_DOT)
					tm.ungetToken();
				else if (t.getToknum() == TOK_OF)
					handleOf = tm.getToken().getWord().toUpperCase();
				break;
			case TOK_OBJECT:
				t = tm.getToken();
				if (t.getToknum() == TOK_REFERENCE) {
					usage = USAGE_OBJECT;
					usageString = "OBJECT REFERENCE";
					t = tm.getToken();
					if (t.getToknum() == TOK_NAMEID || t.getToknum() == TOK_LITERAL)
						className = t.getToknum() == TOK_LITERAL ? unquote(t.getWord()) : repositoryClass(t.getWord());
					else
						tm.ungetToken();
				} else
					tm.ungetToken();
				break;
			case TOK_NATIONAL:
				usage = USAGE_NATIONAL;
				usageString = "NATIONAL";
				break;
			case TOK_VALUE:
			case TOK_VALUES:
				t = tm.getToken();
				if (t.getToknum() == TOK_IS || t.getToknum() == TOK_ARE)
					t = tm.getToken();
				if (t.getToknum() == TOK_ALL) {
					t = tm.getToken();
					t.setAll(true);
				}
				value = t;
				break;
			case TOK_OCCURS:
				parseOccurs();
				break;
			case TOK_SIGN:
				t = tm.getToken();
				if (t.getToknum() == TOK_IS)
					t = tm.getToken();
				// falls into LEADING/TRAILING
				tm.ungetToken();
				break;
			case TOK_LEADING:
				signLeading = true;
				break;
			case TOK_TRAILING:
				signLeading = false;
				break;
			case TOK_SEPARATE:
				signSeparate = true;
				t = tm.getToken();
				if (t.getToknum() != TOK_CHARACTER)
					tm.ungetToken();
				break;
			case TOK_JUST:
			case TOK_JUSTIFIED:
				justified = true;
				t = tm.getToken();
				if (t.getToknum() != TOK_RIGHT)
					tm.ungetToken();
				break;
			case TOK_BLANK:
				blankWhenZero = true;
				t = tm.getToken();
				if (t.getToknum() == TOK_WHEN)
					t = tm.getToken();
				break;
			case TOK_GLOBAL:
				global = true;
				break;
			case TOK_EXTERNAL:
				external = true;
				break;
			case TOK_IS:
				break;
			case TOK_TYPEDEF:
				typedef = true;
				pc.putTypedefVar(name.getWord(), this);
				break;
			case TOK_IDENTIFIED:
				t = tm.getToken();
				if (t.getToknum() != TOK_BY)
					tm.ungetToken();
				identifiedBy = tm.getToken();
				break;
			case TOK_SYNC:
			case TOK_SYNCHRONIZED:
				t = tm.getToken();
				if (t.getToknum() != TOK_LEFT && t.getToknum() != TOK_RIGHT)
					tm.ungetToken();
				break;
			default:
				if (t.getWord().equalsIgnoreCase("EXTERNAL-FORM")) {
					externalForm = true;
					break;
				}
				throw new UnexpectedTokenException(t, error);
			}
		}
	}

	private void parseOccurs() throws GeneralErrorException, EndOfProgramException {
		Token t = tm.getToken();
		occursMax = occursMin = t.longValue();
		t = tm.getToken();
		if (t.getToknum() == TOK_TO) {
			occursMax = tm.getToken().longValue();
			t = tm.getToken();
		}
		if (t.getToknum() == TOK_TIMES)
			t = tm.getToken();
		dimension = 1;
		while (true) {
			if (t.getToknum() == TOK_DEPENDING) {
				t = tm.getToken();
				if (t.getToknum() != TOK_ON)
					tm.ungetToken();
				dependingOn = VariableName.get(tm, error);
			} else if (t.getToknum() == TOK_ASCENDING || t.getToknum() == TOK_DESCENDING) {
				t = tm.getToken();
				if (t.getToknum() != TOK_KEY)
					tm.ungetToken();
				t = tm.getToken();
				if (t.getToknum() != TOK_IS)
					tm.ungetToken();
				while ((t = tm.getToken()).getToknum() == TOK_NAMEID) {
				}
				tm.ungetToken();
			} else if (t.getToknum() == TOK_INDEXED) {
				t = tm.getToken();
				if (t.getToknum() != TOK_BY)
					tm.ungetToken();
				if (indexes == null)
					indexes = new VariableNameList();
				while ((t = tm.getToken()).getToknum() == TOK_NAMEID) {
					VariableDeclaration ix = getPicDefaultNum(pc, tm, t, false);
					ix.usage = USAGE_INDEX;
					ix.level = 77;
					ix.value = new Token(TOK_INT_LITERAL, "1", t.getFLN(), t.getOffset(), t.getFileName());
					VariableName vn = new VariableName(t);
					vn.setVarDecl(ix);
					indexes.addItem(vn);
				}
				tm.ungetToken();
			} else {
				tm.ungetToken();
				return;
			}
			t = tm.getToken();
		}
	}

	private VariableDeclaration findRedefined(Token rn) {
		VariableDeclarationList l = null;
		if (parent != null)
			l = parent.children;
		else if (parentSection != null && parentSection.getVariableDeclarationList() != null)
			l = (VariableDeclarationList) parentSection.getVariableDeclarationList();
		if (l == null)
			return null;
		VariableDeclaration found = null;
		for (int i = 0; i < l.getItemNum(); i++) {
			VariableDeclaration v = l.elementAt(i);
			if (v.getName().equalsIgnoreCase(rn.getWord()))
				found = v;
		}
		return found;
	}

	/** An item of the record a level 66 follows. */
	private VariableDeclaration findRenamed(Token rn) throws GeneralErrorException {
		VariableDeclaration vd = parent != null ? parent.searchChild(rn.getWord(), null) : null;
		if (vd == null)
			throw new GeneralErrorException(35, 4, rn, rn.getWord(), error);
		return vd;
	}

	private void readChildren(int anesting) throws GeneralErrorException, EndOfProgramException {
		children = new VariableDeclarationList();
		Token t;
		while (Token.isIntLit(t = tm.getToken())) {
			int lv = t.longValue();
			// a level 66 belongs to the record (level 01), after all its items
			if (lv == 88 || lv == 66 && level == 1 || lv == 78 || (lv > level && lv <= 49)) {
				tm.ungetToken();
				VariableDeclaration vd = new VariableDeclaration(pc, tm, error, this, anesting + 1,
						parentSection);
				if (vd.level == 78)
					continue;
				children.addItem(vd);
			} else {
				break;
			}
		}
		tm.ungetToken();
	}

	/** True when the next entry is subordinate to this one: this one is a group. */
	private boolean subordinateFollows() throws GeneralErrorException, EndOfProgramException {
		Token t = tm.getToken();
		tm.ungetToken();
		return Token.isIntLit(t) && t.longValue() > level && t.longValue() <= 49 && level != 77;
	}

	private void readConditions() throws GeneralErrorException, EndOfProgramException {
		Token t;
		while (Token.isIntLit(t = tm.getToken()) && t.longValue() == 88) {
			tm.ungetToken();
			if (children == null)
				children = new VariableDeclarationList();
			children.addItem(new VariableDeclaration(pc, tm, error, this, 0, parentSection));
		}
		tm.ungetToken();
	}

	/** VALUE[S] lit [THRU lit] ... of a level 88. */
	private void parseCondition() throws GeneralErrorException, EndOfProgramException {
		Token t = tm.getToken();
		if (t.getToknum() != TOK_VALUE && t.getToknum() != TOK_VALUES)
			throw new ExpectedFoundException(t, error, "VALUE");
		t = tm.getToken();
		if (t.getToknum() == TOK_IS || t.getToknum() == TOK_ARE)
			t = tm.getToken();
		while (t.getToknum() != TOK_DOT) {
			if (t.getToknum() == TOK_THRU || t.getToknum() == TOK_THROUGH) {
				Token to = tm.getToken();
				Token[] range = (Token[]) values.lastElement();
				range[1] = to;
			} else if (t.getToknum() == TOK_WHEN || t.getToknum() == TOK_TO
					|| t.getWord().equalsIgnoreCase("SET")) {
				// WHEN SET TO before FALSE: keywords, no values
			} else if (t.getToknum() == TOK_FALSE) {
				falseValue = tm.getToken();
				if (falseValue.getToknum() == TOK_IS)
					falseValue = tm.getToken();
			} else {
				values.add(new Token[] { t, null });
				if (value == null)
					value = t;
			}
			t = tm.getToken();
		}
	}

	private void setValueFromConst() {
		if (value.getToknum() == TOK_LITERAL) {
			picture = "X(" + Math.max(1, unquote(value.getWord()).length()) + ")";
			setPicture(picture);
		} else {
			String w = value.getWord();
			int dot = w.indexOf('.');
			int dec = dot < 0 ? 0 : w.length() - dot - 1;
			int len = w.replace(".", "").replace("-", "").replace("+", "").length();
			numeric = true;
			digits = Math.max(1, len);
			decimals = dec;
			signed = w.startsWith("-");
			physicLen = digits;
		}
	}

	/** The class a REPOSITORY entry named word stands for, else word itself. */
	private String repositoryClass(String word) {
		Repository r = pc != null ? pc.getRepository() != null ? pc.getRepository() : pc.getRoot().getRepository() : null;
		for (int i = 0; r != null && i < r.getAllClasses().getItemNum(); i++)
			if (word.equalsIgnoreCase(r.getAllClasses().elementAt(i).getName()))
				return r.getAllClasses().elementAt(i).getClassName();
		return word;
	}

	static String unquote(String s) {
		if (s != null && s.length() >= 2 && (s.charAt(0) == '"' || s.charAt(0) == '\''))
			return s.substring(1, s.length() - 1);
		return s;
	}

	private void setDefaultLength() {
		switch (usage) {
		case USAGE_INDEX:
		case USAGE_POINTER:
		case USAGE_OBJECT:
		case USAGE_HANDLE:
		case USAGE_FLOAT:
			physicLen = 4;
			digits = 9;
			// a handle or a pointer is a number: the id of its object among the run unit's handles
			numeric = usage == USAGE_INDEX || usage == USAGE_FLOAT || usage == USAGE_HANDLE
					|| usage == USAGE_POINTER;
			signed = true;
			break;
		case USAGE_DOUBLE:
			physicLen = 8;
			digits = 18;
			numeric = true;
			signed = true;
			break;
		default:
			physicLen = 1;
		}
	}

	/**
	 * The picture with each repeat count checked: a level 78 constant in parentheses gives its
	 * value; a count that is no number, or parentheses after nothing, are reported.
	 */
	private String expandRepeats(String pic) throws GeneralErrorException {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < pic.length()) {
			char c = pic.charAt(i);
			if (c != '(') {
				sb.append(c);
				i++;
				continue;
			}
			int j = pic.indexOf(')', i);
			if (j < 0 || sb.length() == 0)
				throw new GeneralErrorException(30, 4, pictureToken, pic, error);
			String n = pic.substring(i + 1, j).trim();
			if (!n.matches("[0-9]+")) {
				Token k = tm != null ? tm.getConstVar(n, false) : null;
				if (k == null || !k.getWord().trim().matches("[0-9]+"))
					throw new GeneralErrorException(30, 4, pictureToken, pic, error);
				n = k.getWord().trim();
			}
			sb.append('(').append(n).append(')');
			i = j + 1;
		}
		return sb.toString();
	}

	/** Works out size and class of an item from its picture string. */
	void setPicture(String pic) {
		picture = pic;
		StringBuffer exp = new StringBuffer();
		String p = pic.toUpperCase();
		for (int i = 0; i < p.length(); i++) {
			char c = p.charAt(i);
			if (c == '(') {
				int j = p.indexOf(')', i);
				int n = Integer.parseInt(p.substring(i + 1, j).trim());
				char prev = exp.charAt(exp.length() - 1);
				for (int k = 1; k < n; k++)
					exp.append(prev);
				i = j;
			} else {
				exp.append(c);
			}
		}
		String e = exp.toString();
		int nines = 0, afterV = 0, ps = 0, len = 0;
		boolean seenV = false, x = false, a = false, n = false, g = false, one = false, edit = false;
		SpecialNames sn = getSpecialNames();
		for (int i = 0; i < e.length(); i++) {
			char c = e.charAt(i);
			if (sn != null && c == Character.toUpperCase(sn.getCurrency())) {
				// the CURRENCY SIGN's symbol stands as $ does; its text may be longer
				if (e.indexOf(c) == i)
					len += sn.getCurrencySign().length() - 1;
				c = '$';
			}
			switch (c) {
			case '9':
				nines++;
				if (seenV)
					afterV++;
				len++;
				break;
			case 'S':
				signed = true;
				break;
			case 'V':
				seenV = true;
				break;
			case 'P':
				ps++;
				if (nines == 0)
					seenV = true; // P before the digits: the point stands before it, as in VPP9
				if (seenV)
					afterV++;
				break;
			case 'X':
				x = true;
				len++;
				break;
			case 'A':
				a = true;
				len++;
				break;
			case 'N':
				n = true;
				len += 2;
				break;
			case 'G':
				g = true;
				len += 2;
				break;
			case '1':
				one = true;
				len++;
				break;
			case '.':
			case ',':
				if (c == ',' && tm != null && isComma(tm))
					seenV = true;
				else if (c == '.' && (tm == null || !isComma(tm)))
					seenV = true;
				edit = true;
				len++;
				break;
			case 'Z':
			case '*':
			case '+':
			case '-':
			case '$':
				edit = true;
				nines++;
				if (seenV)
					afterV++;
				len++;
				break;
			case 'B':
			case '0':
			case '/':
				edit = true;
				len++;
				break;
			case 'C':
			case 'D':
				// CR / DB
				edit = true;
				len++;
				break;
			case 'R':
				len++;
				break;
			default:
				len++;
			}
		}
		if (x && !a && !edit && nines == 0 && usage == USAGE_COMPX) {
			// PIC X(n) COMP-X: an unsigned binary number of n bytes
			numeric = true;
			isEdited = false;
			signed = false;
			decimals = 0;
			digits = (int) Math.ceil(len * 8 * Math.log10(2));
			physicLen = len;
			return;
		}
		if (x || (a && (nines > 0 || edit))) {
			numeric = false;
			alphabetic = false;
			isEdited = edit || e.indexOf('B') >= 0 && nines > 0;
		} else if (a) {
			alphabetic = true;
		} else if (n) {
			isNational = true;
		} else if (g) {
			picG = true;
		} else if (one) {
			pic1 = true;
		} else {
			numeric = true;
			isEdited = edit;
			digits = nines;
			decimals = afterV;
			pNumber = ps;
			if (ps > 0 && !seenV)
				decimals = -ps;
		}
		if (numeric && !isEdited) {
			switch (usage) {
			case USAGE_BINARY:
			case USAGE_NATIVE:
				physicLen = binaryLen(digits);
				break;
			case USAGE_PACKED:
				physicLen = digits / 2 + 1;
				break;
			case USAGE_COMPX:
				physicLen = (int) Math.ceil(nines / 2.0);
				break;
			case USAGE_FLOAT:
				physicLen = 4;
				break;
			case USAGE_DOUBLE:
				physicLen = 8;
				break;
			default:
				physicLen = len + (signed && signSeparate ? 1 : 0);
			}
		} else {
			physicLen = len;
		}
	}

	/** True under DECIMAL-POINT IS COMMA. */
	private static boolean isComma(TokenManager tm) {
		return "true".equals(String.valueOf(tm.getDecimalPointIsComma()));
	}

	/** Bytes of a binary item holding the given number of digits. */
	static int binaryLen(int digits) {
		if (digits <= 4)
			return 2;
		if (digits <= 9)
			return 4;
		return 8;
	}

	private void computeGroupLength() {
		int len = 0;
		if (children != null) {
			int off = 0;
			for (int i = 0; i < children.getItemNum(); i++) {
				VariableDeclaration c = children.elementAt(i);
				if (c.level == 88 || c.level == 66)
					continue;
				if (c.redefines != null) {
					c.offset = c.redefines.offset;
					int end = c.offset + c.totalLen();
					if (end > len)
						len = end;
					continue;
				}
				c.offset = off;
				off += c.totalLen();
				if (off > len)
					len = off;
			}
		}
		physicLen = len;
	}

	/** Length of the item with all its occurrences. */
	int totalLen() {
		return occursMax > 0 ? physicLen * occursMax : physicLen;
	}

	/** Sets the offset of the item in its record and of its subordinates, returns the end. */
	public int calcOffset(Pcc pc, int start) {
		if (redefines == null || parent == null)
			offset = start;
		if (children != null) {
			int off = offset;
			for (int i = 0; i < children.getItemNum(); i++) {
				VariableDeclaration c = children.elementAt(i);
				if (c.level == 66) {
					VariableDeclaration last = c.renamesThru != null ? c.renamesThru : c.renames;
					c.offset = c.renames.offset;
					c.physicLen = last.offset + last.totalLen() - c.offset;
					continue;
				}
				if (c.level == 88)
					continue;
				if (c.redefines != null) {
					c.offset = c.redefines.offset;
					c.calcOffset(pc, c.offset);
					continue;
				}
				c.calcOffset(pc, off);
				off += c.totalLen();
			}
			if (isGroup)
				physicLen = Math.max(physicLen, off - offset);
		}
		return offset + totalLen();
	}

	public int calcOffset(CobolProgram p, int start) {
		return calcOffset((Pcc) p, start);
	}

	public int calcOffset(CobolMethod p, int start) {
		return calcOffset((Pcc) p, start);
	}

	/* ---------- factory methods for items the compiler declares itself ---------- */

	/**
	 * An elementary item: len bytes at offset in parent (or its own memory), numeric when
	 * digits are given, with the usage named by usageToken (DISPLAY when null).
	 */
	public static VariableDeclaration get(Pcc pc, TokenManager tm, Token name, int len,
			int offset, int digits, int decimals, boolean numeric, boolean signed,
			boolean signLeading, boolean signSeparate, boolean isGroup, Token usageToken,
			String usageName, Token value, VariableDeclaration parent) {
		VariableDeclaration vd = new VariableDeclaration(pc, tm, name, parent == null ? 1 : 5);
		vd.physicLen = len;
		vd.offset = offset;
		vd.digits = digits;
		vd.decimals = decimals;
		vd.numeric = numeric;
		vd.signed = signed;
		vd.signLeading = signLeading;
		vd.signSeparate = signSeparate;
		vd.isGroup = isGroup;
		vd.value = value;
		if (usageToken != null) {
			vd.usageToken = usageToken;
			vd.usageString = usageName != null ? usageName.toUpperCase() : usageToken.getWord();
			String u = usageToken.getWord().toUpperCase();
			if (u.equals("BINARY") || u.startsWith("COMP") && !u.equals("COMP-3")
					&& !u.equals("COMPUTATIONAL-3"))
				vd.usage = USAGE_BINARY;
			else if (u.equals("COMP-3") || u.equals("COMPUTATIONAL-3") || u.equals("PACKED-DECIMAL"))
				vd.usage = USAGE_PACKED;
		}
		if (parent != null) {
			vd.parent = parent;
			parent.addChild(vd);
		}
		return vd;
	}

	/** An item declared like another (DECLARE ... AS / SAME AS). */
	public static VariableDeclaration get(Pcc pc, TokenManager tm, Token name,
			VariableDeclaration like) {
		VariableDeclaration vd = new VariableDeclaration(pc, tm, name, 77);
		vd.copyAttributes(like);
		return vd;
	}

	private void copyAttributes(VariableDeclaration like) {
		physicLen = like.physicLen;
		digits = like.digits;
		decimals = like.decimals;
		numeric = like.numeric;
		signed = like.signed;
		signLeading = like.signLeading;
		signSeparate = like.signSeparate;
		usage = like.usage;
		usageString = like.usageString;
		picture = like.picture;
		isEdited = like.isEdited;
		alphabetic = like.alphabetic;
		isNational = like.isNational;
		className = like.className;
		isGroup = like.isGroup;
	}

	/** A signed (or not) 18 digit binary item, as RETURN-CODE. */
	public static VariableDeclaration getPicDefaultNum(Pcc pc, TokenManager tm, Token name,
			boolean signed) {
		VariableDeclaration vd = new VariableDeclaration(pc, tm, name, 77);
		vd.usage = USAGE_BINARY;
		vd.usageString = "BINARY";
		vd.numeric = true;
		vd.digits = 18;
		vd.signed = signed;
		vd.physicLen = 8;
		vd.value = new Token(TOK_INT_LITERAL, "0", 0, 0, tm.getFileName());
		return vd;
	}

	public static VariableDeclaration getPicX(Pcc pc, TokenManager tm, Token name, int len,
			VariableDeclaration parent) {
		VariableDeclaration vd = new VariableDeclaration(pc, tm, name, parent == null ? 77 : 5);
		vd.picture = "X(" + len + ")";
		vd.physicLen = len;
		if (parent != null) {
			vd.parent = parent;
			parent.addChild(vd);
		}
		return vd;
	}

	public static VariableDeclaration getObject(Pcc pc, Token name, TokenManager tm,
			String className, boolean isFactory) {
		VariableDeclaration vd = new VariableDeclaration(pc, tm, name, 77);
		vd.usage = USAGE_OBJECT;
		vd.usageString = "OBJECT REFERENCE";
		vd.className = className;
		vd.isFactory = isFactory;
		vd.physicLen = 4;
		return vd;
	}

	/** A compiler constant (level 78) from the configuration. */
	public static VariableDeclaration getConstant(Pcc pc, TokenManager tm, String name,
			String value) {
		Token n = new Token(TOK_NAMEID, name, 0, 0, tm.getFileName());
		VariableDeclaration vd = new VariableDeclaration(pc, tm, n, 78);
		boolean num = value.length() > 0;
		for (int i = 0; i < value.length() && num; i++) {
			char c = value.charAt(i);
			num = Character.isDigit(c) || (c == '.' && i > 0) || (i == 0 && (c == '-' || c == '+'));
		}
		vd.constValue = vd.value = num ? new Token(TOK_INT_LITERAL, value, 0, 0, tm.getFileName())
				: new Token(TOK_LITERAL, "\"" + value + "\"", 0, 0, tm.getFileName());
		vd.setValueFromConst();
		return vd;
	}

	/**
	 * The item holding the state of a switch (1 on, 0 off), named after its mnemonic, with its
	 * ON and OFF condition names as level 88 items.
	 */
	public static VariableDeclaration getSwitchVar(Pcc pc, String mnemonic, String condOn,
			String condOff, boolean isGlobal, TokenManager tm, Errors error) {
		Token n = new Token(TOK_NAMEID, mnemonic != null ? mnemonic : "SWITCH$"
				+ (fillerCount++), 0, 0, tm.getFileName());
		VariableDeclaration vd = new VariableDeclaration(pc, tm, n, 77);
		vd.error = error;
		vd.numeric = true;
		vd.digits = 1;
		vd.physicLen = 1;
		vd.global = isGlobal;
		vd.children = new VariableDeclarationList();
		String[] names = { condOn, condOff };
		for (int i = 0; i < 2; i++) {
			if (names[i] == null)
				continue;
			Token cn = new Token(TOK_NAMEID, names[i], 0, 0, tm.getFileName());
			VariableDeclaration c = new VariableDeclaration(pc, tm, cn, 88);
			Token v = new Token(TOK_INT_LITERAL, i == 0 ? "1" : "0", 0, 0, tm.getFileName());
			c.value = v;
			c.values.add(new Token[] { v, null });
			vd.addChild(c);
		}
		return vd;
	}

	/** The TALLY special register. */
	public static VariableDeclaration getTallyRegistryDecl(Pcc pc, TokenManager tm) {
		Token n = new Token(TOK_NAMEID, "TALLY", 0, 0, tm.getFileName());
		VariableDeclaration vd = new VariableDeclaration(pc, tm, n, 77);
		vd.usage = USAGE_BINARY;
		vd.usageString = "BINARY";
		vd.numeric = true;
		vd.digits = 5;
		vd.physicLen = 4;
		return vd;
	}

	/** A level 01 group named name, to which records are added (report groups). */
	public static VariableDeclaration getGroup01(Pcc pc, TokenManager tm, Token name) {
		VariableDeclaration vd = new VariableDeclaration(pc, tm, name, 1);
		vd.isGroup = true;
		vd.children = new VariableDeclarationList();
		return vd;
	}

	/* ---------- code ---------- */

	/** The Java declarations of the item and of its subordinates. */
	public String getCode(StringBuffer init) {
		StringBuffer sb = new StringBuffer();
		// a DECLAREd item is a local of its Java type, its value the default DECLARE gave it
		if (local && className != null) {
			String v = value == null ? null : value.getToknum() == TOK_INT_LITERAL ? "0"
					: value.getToknum() == TOK_NULL ? "null" : "false";
			sb.append(className).append(' ').append(getUnivoqueName()).append(" = ")
					.append(v != null ? v : "boolean".equals(className) ? "false"
							: className.indexOf('.') < 0 && !className.endsWith("]") ? "0" : "null")
					.append(';').append(eol);
			return sb.toString();
		}
		getCode(!local, null, sb, local, false, init);
		return sb.toString();
	}

	/** The declarations of the item on the memory memCode (the record area of a file). */
	public String getCode(String memCode, StringBuffer init) {
		StringBuffer sb = new StringBuffer();
		getCode(true, memCode, sb, false, false);
		return sb.toString();
	}

	/**
	 * Appends the field declarations. withModifiers adds "public"; memCode, when given, is the
	 * memory of the item instead of a new one; asLocal writes them as local variables.
	 */
	public String getCode(boolean withModifiers, String memCode, StringBuffer sb, boolean asLocal,
			boolean isStatic) {
		return getCode(withModifiers, memCode, sb, asLocal, isStatic, null);
	}

	/**
	 * As above; init, when given, receives the statements run once all the fields exist (the
	 * OCCURS DEPENDING ON object of a table).
	 */
	public String getCode(boolean withModifiers, String memCode, StringBuffer sb, boolean asLocal,
			boolean isStatic, StringBuffer init) {
		if (level == 88 || level == 78 || typedef)
			return "";
		sb.append("   ");
		if (!asLocal) {
			if (withModifiers)
				sb.append("public ");
			if (isStatic || (pc != null && pc.isFactory() && !(pc instanceof CobolMethod)))
				sb.append("static ");
		}
		sb.append(getTypeName());
		sb.append(' ');
		sb.append(getUnivoqueName());
		sb.append(" = ");
		sb.append("Factory.");
		sb.append(getFactoryMethod());
		sb.append("(");
		fillArguments(sb, memCode);
		sb.append(");");
		sb.append(eol);
		if (init != null && dependingOn != null && dependingOn.getVarDecl() != null)
			init.append("      ").append(getUnivoqueName()).append(".setDepending(")
					.append(dependingOn.getCode()).append(");").append(eol);
		if (indexes != null) {
			for (VariableName ix = indexes.getFirst(); ix != null; ix = indexes.getNext())
				ix.getVarDecl().getCode(withModifiers, null, sb, asLocal, isStatic, init);
		}
		if (children != null) {
			for (int i = 0; i < children.getItemNum(); i++)
				children.elementAt(i).getCode(withModifiers, null, sb, asLocal, isStatic, init);
		}
		return sb.toString();
	}

	/**
	 * The Factory call creating the item. With out given, args holds the arguments already
	 * (see fillArguments) and the call is appended to out; else the whole call goes to args.
	 */
	public void getFactoryInvoke(StringBuffer args, StringBuffer out) {
		if (out == null) {
			StringBuffer a = new StringBuffer();
			fillArguments(a, true);
			args.append("Factory.").append(getFactoryMethod()).append("(").append(a).append(")");
		} else {
			out.append("Factory.").append(getFactoryMethod()).append("(").append(args).append(")");
		}
	}

	private String getFactoryMethod() {
		if (isObjectReference() || isHandle() || isPointer())
			return "getVarObject";
		if (isGroup || !numeric) {
			if (isNational)
				return "getVarNational";
			if (pic1)
				return "getVarBoolean";
			if (isEdited)
				return "getVarAlphaEdit";
			if (anyLength)
				return "getVarXAnyLength";
			return "getVarAlphanum";
		}
		if (isEdited)
			return "getVarNumEdit";
		switch (usage) {
		case USAGE_BINARY:
		case USAGE_INDEX:
			return "getVarBinary";
		case USAGE_NATIVE:
			return "getVarNativeBinary";
		case USAGE_PACKED:
			return "getVarPackedAcu";
		case USAGE_COMPX:
			return "getVarCompX";
		case USAGE_FLOAT:
			return "getVarFloat";
		case USAGE_DOUBLE:
			return "getVarDouble";
		default:
			return "getVarDisplayAcu";
		}
	}

	/**
	 * The arguments of the Factory call: memory (or parent item) and offset, length, redefines
	 * flag, initial value, occurrences, occurrence sizes, COBOL name, has-parent flag, then
	 * digits, scale and sign for numeric items. With fromPicture false only the part after the
	 * length is written (the caller gives memory, offset and length).
	 */
	public void fillArguments(StringBuffer sb, boolean fromPicture) {
		if (fromPicture)
			fillArguments(sb, (String) null);
		else
			fillTail(sb, true);
	}

	private void fillArguments(StringBuffer sb, String memCode) {
		VariableDeclaration owner = getMemoryOwner();
		if (memCode != null) {
			sb.append(memCode).append(", 0");
		} else if (owner == null && external) {
			// one memory for each EXTERNAL name in the run unit, as FileDescriptor's external records
			sb.append("Factory.getSharedMem(\"").append(getName()).append("\", ").append(totalLen())
					.append("), 0");
		} else if (owner == null) {
			sb.append("Factory.getMem(").append(totalLen()).append("), 0");
		} else {
			// the runtime counts a child's offset from the start of its record
			VariableDeclaration rec = owner;
			while (rec.getMemoryOwner() != null)
				rec = rec.getMemoryOwner();
			sb.append(owner.getUnivoqueName()).append(", ").append(offset - rec.offset);
		}
		sb.append(", ").append(physicLen);
		fillTail(sb, owner != null && memCode == null);
	}

	private void fillTail(StringBuffer sb, boolean hasParent) {
		sb.append(", ").append(external);
		sb.append(", ");
		// VALUE NULL of a pointer or a handle is its unset value 0, which its memory starts with
		if (value != null && level != 88 && redefines == null
				&& !(value.isNull() && (isHandle() || isPointer()))) {
			// a PIC 1 item takes bits: ZERO is a 0 for each, another literal its characters
			sb.append(pic1 && value.getBitLen() == 0 ? "Factory.getBooleanLiteral(" + Token.javaString(
					value.getToknum() == TOK_ZERO ? "0".repeat(physicLen) : value.getPlain()) + ")"
					: tm.getCodeLiteral(value));
		} else {
			sb.append("null");
		}
		sb.append(", ");
		getOccursCode(sb);
		sb.append(", \"").append(isFiller ? "FILLER" : name.getWord().toUpperCase()).append("\"");
		sb.append(", ").append(getDecPointCommaCode());
		if (isObjectReference() || isHandle() || isPointer()) {
			sb.append(", 0, 0, false, false, false");
		} else if (numeric && !isGroup) {
			if (isEdited) {
				sb.append(", \"").append(picture).append("\", ").append(blankWhenZero);
				SpecialNames sn = getSpecialNames();
				if (sn != null && (sn.getCurrency() != '$' || !sn.getCurrencySign().equals("$")))
					sb.append(", ").append(Token.javaString(sn.getCurrencySign())).append(", '")
							.append(sn.getCurrency()).append("'");
				else if (pc != null && pc.getOptions() != null && pc.getOptions().getOption("-sdcs") != null
						&& !pc.isSdcsIgnored())
					sb.append(", String.valueOf(").append(Pcc.CS_FLAG_NAME).append("), '$'");
			} else {
				sb.append(", ").append(digits).append(", ").append(decimals).append(", ").append(signed);
				sb.append(", ").append(signSeparate).append(", ").append(signLeading);
				if (blankWhenZero && usage == USAGE_DISPLAY)
					sb.append(", true");
			}
		} else {
			if (isEdited)
				sb.append(", \"").append(picture).append("\"");
			else if (!pic1)
				sb.append(", ").append(justified);
		}
	}

	/**
	 * The SPECIAL-NAMES paragraph of the program, else of the program containing it (of a method,
	 * its FACTORY or OBJECT, their CLASS-ID), or null.
	 */
	private SpecialNames getSpecialNames() {
		for (Pcc p = pc; p != null; p = p instanceof CobolMethod || p instanceof CobolClass ? p.parent
				: p.getEnclosingProgram()) {
			EnvironmentDivision e = p.getEnvironmentDivision();
			ConfigurationSection cs = e != null ? e.getConfigurationSection() : null;
			if (cs != null && cs.getSpecialNames() != null)
				return cs.getSpecialNames();
		}
		return null;
	}

	/** DECIMAL-POINT IS COMMA of the program, or the runtime's flag with -sddp. */
	private String getDecPointCommaCode() {
		if (pc != null && pc.getOptions() != null && pc.getOptions().getOption("-sddp") != null)
			return Pcc.DPC_FLAG_NAME;
		return tm != null ? tm.getDecimalPointIsComma() : "false";
	}

	/**
	 * "null, null" or, for an item in tables, the size in bytes of an element of each table
	 * then the number of elements of each, outermost first.
	 */
	private void getOccursCode(StringBuffer sb) {
		Vector dims = new Vector();
		Vector steps = new Vector();
		for (VariableDeclaration v = this; v != null; v = v.parent) {
			if (v.occursMax > 0) {
				dims.add(0, Integer.valueOf(v.occursMax));
				steps.add(0, Integer.valueOf(v.physicLen));
			}
		}
		if (dims.isEmpty()) {
			sb.append("null, null");
			return;
		}
		sb.append("new int[] {");
		for (int i = 0; i < steps.size(); i++)
			sb.append(i > 0 ? ", " : "").append(steps.elementAt(i));
		sb.append("}, new int[] {");
		for (int i = 0; i < dims.size(); i++)
			sb.append(i > 0 ? ", " : "").append(dims.elementAt(i));
		sb.append("}");
	}

	/** The item whose memory this item is a view of; null for an item owning its memory. */
	private VariableDeclaration getMemoryOwner() {
		if (parent != null && parent.level > 0)
			return parent;
		if (parent != null && parent.fdVirtualParent)
			return parent;
		if (redefines != null)
			return redefines;
		return null;
	}

	/** Appends the start of a call allocating memory for the item; the caller adds "len)". */
	public void memFunc(StringBuffer sb) {
		sb.append("Factory.getMem(");
	}

	/* ---------- queries ---------- */

	public boolean isVar(VariableName vn) {
		if (!getName().equalsIgnoreCase(vn.getName()))
			return false;
		VariableDeclaration p = parent;
		for (VariableName of = vn.getOf(); of != null; of = of.getOf()) {
			while (p != null && !p.getName().equalsIgnoreCase(of.getName()))
				p = p.parent;
			if (p == null)
				return false;
			p = p.parent;
		}
		return true;
	}

	public boolean checkDimension(int subscripts) {
		int d = 0;
		for (VariableDeclaration v = this; v != null; v = v.parent)
			if (v.occursMax > 0)
				d++;
		return d == subscripts || (isObjectReference() && subscripts == 0);
	}

	public String getName() {
		return name != null ? name.getWord().toUpperCase() : null;
	}

	public Token getNameToken() {
		return name;
	}

	public String getUnivoqueName() {
		String n;
		if (isFiller) {
			if (inlineUid == 0)
				inlineUid = ++fillerCount;
			n = "FILLER$" + inlineUid;
		} else {
			n = getName().replace('-', '_');
			if (Character.isDigit(n.charAt(0)))
				n = CobolProgram.NUM_PREFIX + n;
		}
		if (prog > 0)
			n = n + "$" + prog;
		return n;
	}

	public String getDeclUnivoqueName() {
		return getUnivoqueName();
	}

	public String getQualUnivoqueName() {
		return getUnivoqueName();
	}

	public String getTypeName() {
		// a pointer is the ObjectVar CBL_ALLOC_MEM and ALLOCATE give their memory
		if (isObjectReference() || isHandle() || isPointer())
			return "ObjectVar";
		// the type getFactoryMethod's call gives, whose atEdit, subN and subBit the code calls
		if (numeric && !isEdited && !isGroup)
			return "NumericVar";
		if (numeric && !isGroup)
			return "PicNumEdit";
		if (isNational)
			return "PicN";
		if (pic1)
			return "Pic1";
		if (!isGroup && !numeric && !isEdited && !isNational)
			return "PicX";
		return "CobolVar";
	}

	public MyClass getType() throws ClassNotFoundException {
		if (className != null)
			return MyClass.getInstance(className, pc);
		if (isObjectReference()) // an untyped one holds any object
			return MyClass.getInstance(Object.class);
		try {
			// as a METHOD's USING or RETURNING item these stay CobolVar, which any item or literal fits
			String t = getTypeName();
			if (t.equals("PicNumEdit") || t.equals("PicN") || t.equals("Pic1"))
				t = "CobolVar";
			return MyClass.getInstance(Class.forName(Pcc.TYPES_PACKAGE + "." + t));
		} catch (ClassNotFoundException e) {
			return MyClass.getInstance(Object.class);
		}
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String s) {
		className = s;
		usage = USAGE_OBJECT;
	}

	public String getValue(boolean plain) {
		if (value == null)
			return null;
		return plain ? unquote(value.getWord()) : value.getWord();
	}

	public Token getValueToken() {
		return value;
	}

	public void setValueToken(Token t) {
		value = t;
	}

	/** The values of a level 88: pairs {from, thru-or-null}. */
	/** The WHEN SET TO FALSE value of a level 88, or null. */
	public Token getFalseValue() {
		return falseValue;
	}

	public Vector getConditionValues() {
		return values;
	}

	public VariableDeclarationList getChildren() {
		return children;
	}

	public boolean hasRealChildren() {
		if (children == null)
			return false;
		for (int i = 0; i < children.getItemNum(); i++)
			if (children.elementAt(i).level != 88)
				return true;
		return false;
	}

	public void addChild(VariableDeclaration vd) {
		if (children == null)
			children = new VariableDeclarationList();
		children.addItem(vd);
		vd.parent = this;
	}

	public VariableDeclaration searchChild(String n, VariableDeclaration from) {
		VariableDeclaration root = from != null ? from : this;
		if (root.children == null)
			return null;
		for (int i = 0; i < root.children.getItemNum(); i++) {
			VariableDeclaration c = root.children.elementAt(i);
			if (n.equalsIgnoreCase(c.getName()))
				return c;
			VariableDeclaration r = searchChild(n, c);
			if (r != null)
				return r;
		}
		return null;
	}

	public VariableDeclaration getParent() {
		return parent;
	}

	public int getLevel() {
		return level;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int o) {
		offset = o;
	}

	public int getPhysicLen() {
		return physicLen;
	}

	public void setPhisicLen(int l) {
		physicLen = l;
	}

	public int globalLen() {
		return totalLen();
	}

	/** The shortest length of a record with OCCURS DEPENDING ON. */
	public int getMinLen(int start) {
		if (children == null)
			return occursMax > 0 && dependingOn != null ? physicLen * occursMin : totalLen();
		int len = 0;
		for (int i = 0; i < children.getItemNum(); i++) {
			VariableDeclaration c = children.elementAt(i);
			if (c.level != 88 && c.redefines == null)
				len += c.getMinLen(0);
		}
		return occursMax > 0 ? len * (dependingOn != null ? occursMin : occursMax) : len;
	}

	/** Number of digits of a numeric item, or its length. */
	public int getLogicLen() {
		return numeric ? digits : physicLen;
	}

	public int getMaxDigits() {
		return digits;
	}

	public int getDecimals() {
		return decimals;
	}

	public int getPNumber() {
		return pNumber;
	}

	public int getOccurs() {
		return occursMax;
	}

	public int getDimension() {
		return dimension;
	}

	public int getDyDimension() {
		return dyDimension;
	}

	public void setCountIn(VariableName vn) {
		dependingOn = vn;
	}

	/** The prefix reaching the item from code outside its class (none here). */
	public String getCobolClassPrefix() {
		return "";
	}

	public VariableName getCountIn() {
		return dependingOn;
	}

	public VariableName getRecDepending() {
		return dependingOn;
	}

	public VariableNameList getAllIndexes() {
		return indexes;
	}

	public VariableName getCapacity() {
		return null;
	}

	public VariableDeclaration getRedefinesVar() {
		return redefines;
	}

	public void setRedefines(VariableDeclaration vd) {
		redefines = vd;
		if (vd != null) {
			offset = vd.offset;
		}
	}

	public String getUsageString() {
		return usageString;
	}

	public int getModifier() {
		return modifier;
	}

	public void setModifier(int m) {
		modifier = m;
	}

	public IDataSection getParentSection() {
		if (parentSection == null && parent != null)
			return parent.getParentSection();
		return parentSection;
	}

	public void setParentSection(IDataSection s) {
		parentSection = s;
	}

	public void setParentSection(FileDescriptor fd) {
		parentSection = fd;
	}

	/** The control type of a HANDLE OF control item (GUIControl's ids: 3 push button ...), 0 for none. */
	public int getControlHandle() {
		Integer id = handleOf != null ? GUIControl.controlIds.get(handleOf) : null;
		return id != null ? id.intValue() : 0;
	}

	public boolean isNumeric() {
		return numeric && !isGroup;
	}

	public boolean isEdited() {
		return isEdited;
	}

	public boolean isInteger() {
		return numeric && !isEdited && decimals <= 0;
	}

	public boolean isSigned() {
		return signed;
	}

	public boolean isX() {
		return !numeric && !isGroup && !isNational && !alphabetic && !isEdited
				&& !isObjectReference();
	}

	public boolean is9Display() {
		return numeric && !isEdited && usage == USAGE_DISPLAY;
	}

	/** True for items that are not plain COBOL data (functions, method calls). */
	boolean notElementary() {
		return false;
	}

	/** True when comparisons of the item cannot use the plain string shortcut. */
	boolean isNotXOptimizable(boolean withHandleOnElementary) {
		return !isX() || isNational || occursMax > 0;
	}

	public boolean isUsageDisplay() {
		return usage == USAGE_DISPLAY && !isObjectReference();
	}

	public boolean isBinary() {
		return usage == USAGE_BINARY || usage == USAGE_NATIVE || usage == USAGE_COMPX
				|| usage == USAGE_INDEX;
	}

	public boolean isAlphabetic() {
		return alphabetic;
	}

	public boolean isNational() {
		return isNational || usage == USAGE_NATIONAL;
	}

	public boolean isGroupUsageNational() {
		return isGroup && usage == USAGE_NATIONAL;
	}

	public boolean isPicG() {
		return picG;
	}

	public boolean isPic1() {
		return pic1;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public boolean isObjectReference() {
		return usage == USAGE_OBJECT;
	}

	public boolean isPrimitive() {
		return false;
	}

	public boolean isHandle() {
		return usage == USAGE_HANDLE;
	}

	public boolean isGenericHandle() {
		return usage == USAGE_HANDLE;
	}

	public boolean isControlHandle() {
		return usage == USAGE_HANDLE && getControlHandle() > 0;
	}

	public boolean isWindowHandle() {
		return usage == USAGE_HANDLE && "WINDOW".equals(handleOf);
	}

	public boolean isSubWindowHandle() {
		return usage == USAGE_HANDLE && ("SUB-WINDOW".equals(handleOf) || "SUBWINDOW".equals(handleOf));
	}

	public boolean isFontHandle() {
		return false;
	}

	public boolean isAnyLength() {
		return anyLength;
	}

	public boolean isWithAnyLength() {
		if (anyLength)
			return true;
		if (children != null)
			for (int i = 0; i < children.getItemNum(); i++)
				if (children.elementAt(i).isWithAnyLength())
					return true;
		return false;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public boolean isInDynamic() {
		for (VariableDeclaration v = parent; v != null; v = v.parent)
			if (v.dynamic)
				return true;
		return false;
	}

	public boolean hasVariableOffset() {
		for (VariableDeclaration v = parent; v != null; v = v.parent) {
			if (v.children != null)
				for (int i = 0; i < v.children.getItemNum(); i++) {
					VariableDeclaration c = v.children.elementAt(i);
					if (c.dependingOn != null && c.offset < offset)
						return true;
				}
		}
		return false;
	}

	public boolean isConstant() {
		return level == 78;
	}

	public boolean isFiller() {
		return isFiller;
	}

	public boolean isGlobal() {
		if (global)
			return true;
		return parent != null && parent.isGlobal();
	}

	public void setGlobal() {
		global = true;
	}

	public void setExternal(boolean b) {
		external = b;
	}

	public boolean isExternal() {
		return external;
	}

	public boolean isTypedef() {
		return typedef;
	}

	public boolean isProperty() {
		return property;
	}

	public boolean isFactory() {
		return isFactory;
	}

	public void setLocal() {
		local = true;
	}

	public boolean isLocal() {
		return local;
	}

	/** A DECLAREd item of a Java type: a Java variable of that type. */
	boolean isJavaLocal() {
		return local && className != null;
	}

	public void setUsed() {
		used = true;
		if (parent != null && !parent.used)
			parent.setUsed();
	}

	public boolean isUsed() {
		return used;
	}

	public void setAccessedByAddress() {
		accessedByAddress = true;
	}

	public void setFdVirtualParent(boolean b) {
		fdVirtualParent = b;
	}

	public void setIsCountVar(boolean b) {
		isCountVar = b;
	}

	public void setProg(int p) {
		prog = p;
	}

	public void incrCounter() {
		counter++;
	}

	/** Checks done once all data is read: DEPENDING ON objects must exist. */
	public void checkPost(Pcc pc) throws GeneralErrorException {
		if (dependingOn != null)
			dependingOn.check(pc);
	}

	/**
	 * With -wu, warns about items of the source never referenced; not about those the compiler
	 * declares (of no line).
	 */
	public void checkUsed() {
		if (counter == 0 && !used && !isFiller && level > 0 && level != 88 && error != null
				&& name.getFLN() > 0)
			error.print(58, 2, name, name.getWord());
	}

	/* DECLARE helpers: clause readers for local items */

	public void occurs(Token t) throws GeneralErrorException, EndOfProgramException {
		parseOccurs();
	}

	public void justified(Token t) {
		justified = true;
	}

	public void blank(Token t) {
		blankWhenZero = true;
	}

	/* EFD (external file description) directives: not handled by this compiler */

	public EfdParser getEfdExtraInfo() {
		return null;
	}

	public EfdWhen getEfdWhen() {
		return null;
	}

	public void checkEfd(FileDescriptor fd, FileDescriptor fd2, VariableDeclaration vd,
			Object o) {
	}

	public boolean containsEfcNoHidden(Select sel, VariableDeclarationList l,
			VariableDeclaration[] v) {
		return false;
	}

	public void fillVectorEfcFilters(Vector v) {
	}

	public void getEfcFieldCode(String table, VariableDeclaration[] kf, StringBuffer sb,
			String eol, String tb, String s, Integer n, int i, VariableDeclarationList l,
			Select sel) {
	}

	public void getEfcFieldFilter(StringBuffer sb, String s1, String s2) {
	}

	public boolean getEfcKeyCode(StringBuffer sb, String s, boolean b) {
		return false;
	}

	public void getEfdFieldCode(VariableDeclaration[] kf, StringBuffer sb, String s1,
			String s2, VariableDeclarationList l, Select sel) {
	}

	public boolean getEfdKeyCode(StringBuffer sb, String s, VariableDeclaration[] v,
			StringList sl) {
		return false;
	}

	public VariableDeclaration searchEfdAlias(String n, VariableDeclaration from) {
		return null;
	}

	public static void resetCounters() {
		fillerCount = 0;
	}

	protected void setNumeric(boolean b) {
		numeric = b;
		if (b) {
			isGroup = false;
			if (digits == 0)
				digits = 18;
		}
	}

	protected void setNational(boolean b) {
		isNational = b;
	}

	/** A copy of the item under another name, at the given level, for pc. */
	public VariableDeclaration cloneVarDecl(String newName, Pcc pc, int lev) {
		Token n = new Token(TOK_NAMEID, newName, name.getFLN(), name.getOffset(), name.getFileName());
		VariableDeclaration vd = new VariableDeclaration(pc, tm, n, lev);
		vd.copyAttributes(this);
		vd.value = value;
		vd.occursMax = occursMax;
		vd.occursMin = occursMin;
		vd.dimension = dimension;
		if (children != null) {
			vd.children = new VariableDeclarationList();
			for (int i = 0; i < children.getItemNum(); i++) {
				VariableDeclaration c = children.elementAt(i)
						.cloneVarDecl(children.elementAt(i).name.getWord(), pc, children.elementAt(i).level);
				c.offset = children.elementAt(i).offset;
				vd.addChild(c);
			}
		}
		return vd;
	}

	/** An alphanumeric item whose length follows its content (XML-TEXT ...). */
	public static VariableDeclaration getPicAnyLength(Pcc pc, TokenManager tm, Token name,
			VariableDeclaration parent, boolean national) {
		VariableDeclaration vd = new VariableDeclaration(pc, tm, name, parent == null ? 77 : 5);
		vd.anyLength = true;
		vd.isNational = national;
		vd.physicLen = 0;
		if (parent != null)
			parent.addChild(vd);
		return vd;
	}

	/** The byte new record memory is filled with: a space, or zero for EXTERNAL items. */
	public static byte getDefaultByte(OptionList opts, boolean isExternal, boolean numeric) {
		if (isExternal || numeric)
			return 0;
		return (byte) ' ';
	}

	public boolean containsRenames() {
		if (children == null)
			return false;
		for (int i = 0; i < children.getItemNum(); i++)
			if (children.elementAt(i).level == 66 || children.elementAt(i).containsRenames())
				return true;
		return false;
	}

	public int getHandleType() {
		return isHandle() ? 1 : 0;
	}

	/** The number of occurrences of the table holding the item (0 outside tables). */
	public int getOccursAll() {
		for (VariableDeclaration v = this; v != null; v = v.parent)
			if (v.occursMax > 0)
				return v.occursMax;
		return 0;
	}

	public VariableDeclaration getRedefines() {
		return redefines;
	}

	public Token getUsageToken() {
		return usageToken;
	}

	public boolean haveOccursClause() {
		return occursMax > 0;
	}

	/** A group declared IS EXTERNAL-FORM (a CGI form). */
	public boolean isExternalForm() {
		return externalForm;
	}

	public boolean isJustified() {
		return justified;
	}

	public boolean isLob() {
		return false;
	}

	/** A group of two level-49 items, a length and its text: an SQL VARCHAR. */
	public boolean isVarChar() {
		if (!isGroup || children == null || children.getItemNum() != 2)
			return false;
		VariableDeclaration len = children.elementAt(0), txt = children.elementAt(1);
		return len.level == 49 && txt.level == 49 && len.isInteger() && txt.isX();
	}

	public boolean isVarying() {
		return false;
	}

	public boolean isMenuHandle() {
		return false;
	}

	public boolean isPointer() {
		return usage == USAGE_POINTER;
	}

	public boolean isValidThreadHandle() {
		return isHandle();
	}

	public void setAutoIdentifiedBy() {
		autoIdentifiedBy = true;
	}

	public void setEsqlIndicator() {
		esqlIndicator = true;
	}

	public void setInitializedWithFiller() {
		initializedWithFiller = true;
	}

	/** Marks the item and everything below it as used. */
	public void setUsedAll() {
		setUsedAll(true, true);
	}

	public void setUsedAll(boolean children, boolean redefined) {
		setUsed();
		if (children && this.children != null)
			for (int i = 0; i < this.children.getItemNum(); i++)
				this.children.elementAt(i).setUsedAll(true, redefined);
		if (redefined && redefines != null)
			redefines.setUsed();
	}

	public String toString() {
		return getName();
	}
}
