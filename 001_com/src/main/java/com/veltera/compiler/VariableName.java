package com.veltera.compiler;

import com.veltera.interfaces.compiler.IVariableName;

/**
 * A reference to a data item in the procedure division: name [OF|IN qualifier ...]
 * [(subscripts)] [(offset:length)]. The get methods read the reference from the token manager;
 * those given a Pcc also bind it to its declaration.
 */
public class VariableName implements CobolToken, ErrorsNumbers, IVariableName {
	Token name;
	private VariableName of;
	private SubscriptList indexes;
	private SubValueList subValues;
	VariableDeclaration varDecl;
	boolean rounded;
	boolean isSelf;
	boolean isSuper;
	/** 0 get, 1 set, 2 both when the name turns out to be an object property. */
	private int propType;
	/** set for a reference standing for Java code */
	private String code;

	public VariableName(Token name) {
		this.name = name;
	}

	/** A reference standing for Java code (a literal used as an item). */
	public VariableName(String code) {
		this.name = new Token(TOK_NAMEID, code, 0, 0, "");
		this.code = code;
	}

	/** The reference stands for Java code (LINAGE-COUNTER: the file's counter). */
	void setCode(String code) {
		this.code = code;
	}

	/** A reference bound to vd. */
	public VariableName(VariableDeclaration vd) {
		this.name = vd.getNameToken();
		this.varDecl = vd;
	}

	/**
	 * Reads a table item subscripted with ALL in any place, as in FUNCTION SUM(T(ALL)) or
	 * SUM(T(2 ALL)); null (nothing read) when the next item is not one.
	 */
	public static VariableName getTableItemWithAll(TokenManager tm, Errors error, Pcc pc)
			throws GeneralErrorException, EndOfProgramException {
		TokenManager.Marker m = tm.getMarker();
		Token t = tm.getToken();
		boolean all = false;
		// ALL before a number is read as one token with it (ALL 3)
		if (t.getToknum() == TOK_NAMEID && tm.getToken().getToknum() == '(')
			for (int depth = 1; depth > 0 && !all;) {
				Token a = tm.getToken();
				if (a.getToknum() == TOK_DOT)
					break;
				depth += a.getToknum() == '(' ? 1 : a.getToknum() == ')' ? -1 : 0;
				all = depth == 1 && (a.getToknum() == TOK_ALL
						|| a.isAll() && a.getToknum() == TOK_INT_LITERAL);
			}
		tm.rewindToMarker(m);
		if (!all)
			return null;
		tm.getToken();
		tm.getToken();
		VariableName vn = new VariableName(t);
		SubscriptList sl = new SubscriptList();
		while (true) {
			boolean read = Subscript.getWithAll(sl, tm, error, pc);
			Token c = tm.getToken();
			if (c.getToknum() == ')')
				break;
			if (!read)
				throw new ExpectedFoundException(c, error, ")");
			tm.ungetToken();
		}
		vn.indexes = sl;
		vn.varDecl = pc.getAny(vn, true, false, false, GetVarOpts.NO_OPTS);
		return vn;
	}

	/** Reads a data-name reference without binding it; null when the next token is no name. */
	public static VariableName get(TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		return read(tm, error, null);
	}

	public static VariableName get(TokenManager tm, Errors error, Pcc pc)
			throws GeneralErrorException, EndOfProgramException {
		return get(tm, error, pc, GetVarOpts.NO_OPTS);
	}

	/** Reads and binds a data-name; checkSubscripts false lets a table appear unsubscripted. */
	public static VariableName get(TokenManager tm, Errors error, Pcc pc, boolean checkSubscripts)
			throws GeneralErrorException, EndOfProgramException {
		VariableName vn = read(tm, error, pc);
		if (vn != null && pc != null)
			vn.varDecl = pc.getAny(vn, checkSubscripts, false, false, GetVarOpts.NO_OPTS);
		return vn;
	}

	/** Reads and binds a data-name (object references are refused). */
	public static VariableName get(TokenManager tm, Errors error, Pcc pc, GetVarOpts opts)
			throws GeneralErrorException, EndOfProgramException {
		VariableName vn = read(tm, error, pc);
		if (vn != null && pc != null) {
			vn.propType = opts.propType;
			vn.varDecl = pc.getAny(vn, true, false, false, opts);
			if (vn.varDecl != null && vn.varDecl.isObjectReference())
				throw new GeneralErrorException(75, 4, vn.name, vn.name.getWord(), error);
		}
		return vn;
	}

	public static VariableName get(TokenManager tm, Errors error, Block b, Pcc pc,
			boolean checkSubscripts, boolean allowAll, boolean allowObject, boolean bind)
			throws GeneralErrorException, EndOfProgramException {
		return get(tm, error, b, pc, checkSubscripts, allowAll, allowObject, bind,
				GetVarOpts.NO_OPTS);
	}

	public static VariableName get(TokenManager tm, Errors error, Block b, Pcc pc,
			boolean checkSubscripts, boolean allowAll, boolean allowObject, boolean bind,
			GetVarOpts opts) throws GeneralErrorException, EndOfProgramException {
		VariableName vn = read(tm, error, pc);
		if (vn != null && pc != null) {
			vn.propType = opts.propType;
			vn.varDecl = pc.getAny(vn, checkSubscripts, !bind, false, opts);
			if (!allowObject && vn.varDecl != null && vn.varDecl.isObjectReference())
				throw new GeneralErrorException(75, 4, vn.name, vn.name.getWord(), error);
		}
		return vn;
	}

	/** Reads and binds a data-name that may also be an object reference. */
	public static VariableName getAny(TokenManager tm, Errors error, Pcc pc)
			throws GeneralErrorException, EndOfProgramException {
		return getAny(tm, error, null, pc, GetVarOpts.NO_OPTS);
	}

	public static VariableName getAny(TokenManager tm, Errors error, Block b, Pcc pc)
			throws GeneralErrorException, EndOfProgramException {
		return getAny(tm, error, b, pc, GetVarOpts.NO_OPTS);
	}

	public static VariableName getAny(TokenManager tm, Errors error, Block b, Pcc pc,
			GetVarOpts opts) throws GeneralErrorException, EndOfProgramException {
		VariableName vn = read(tm, error, pc);
		if (vn != null && pc != null) {
			vn.propType = opts.propType;
			vn.varDecl = pc.getAny(vn, true, false, false, opts);
			vn = getInlineInvoke(vn, tm, error, b, pc);
		}
		return vn;
	}

	/** item::"method"(arguments) read after item: an inline invocation, read as its result. */
	private static VariableName getInlineInvoke(VariableName vn, TokenManager tm, Errors error,
			Block b, Pcc pc) throws GeneralErrorException, EndOfProgramException {
		Token t;
		while ((t = tm.getToken()).getToknum() == ':') {
			if (tm.getToken().getToknum() != ':') {
				tm.ungetToken();
				break;
			}
			vn = new VariableName(new InlineInvoke(vn, b, pc, t, tm, error));
		}
		tm.ungetToken();
		return vn;
	}

	/** A USING item of the procedure division header (bound, no subscripts allowed). */
	public static VariableName getAnyUsing(TokenManager tm, Errors error, Block b, Pcc pc)
			throws GeneralErrorException, EndOfProgramException {
		VariableName vn = read(tm, error, pc);
		if (vn != null && pc != null)
			vn.varDecl = pc.getAny(vn, false, false, false, GetVarOpts.NO_OPTS);
		return vn;
	}

	/** An object reference (or a class name); bound only when pc is given. */
	public static VariableName getObject(TokenManager tm, Errors error, Block b, Pcc pc)
			throws GeneralErrorException, EndOfProgramException {
		VariableName vn = read(tm, error, pc);
		if (vn != null && pc != null) {
			vn.varDecl = pc.getAny(vn, true, true, false, GetVarOpts.NO_OPTS);
		}
		return vn;
	}

	private static VariableName read(TokenManager tm, Errors error, Pcc pc)
			throws GeneralErrorException, EndOfProgramException {
		Token t = tm.getToken();
		if (t.getToknum() != TOK_NAMEID) {
			tm.ungetToken();
			return null;
		}
		VariableName vn = new VariableName(t);
		VariableName last = vn;
		// qualifiers
		while (true) {
			t = tm.getToken();
			if (t.getToknum() == TOK_OF || t.getToknum() == TOK_IN) {
				Token q = tm.getToken();
				if (q.getToknum() != TOK_NAMEID)
					throw new ExpectedFoundException(q, error, "data-name");
				last.of = new VariableName(q);
				last = last.of;
			} else {
				tm.ungetToken();
				break;
			}
		}
		// subscripts and reference modification
		while (true) {
			t = tm.getToken();
			if (t.getToknum() != '(') {
				tm.ungetToken();
				break;
			}
			SubscriptList sl = new SubscriptList();
			boolean refMod = false;
			while (true) {
				Subscript s = Subscript.get(tm, error, pc);
				if (s != null)
					sl.addItem(s);
				t = tm.getToken();
				if (t.getToknum() == ':') {
					refMod = true;
					continue;
				}
				if (t.getToknum() == ')')
					break;
				if (s == null)
					throw new ExpectedFoundException(t, error, ")");
				tm.ungetToken();
			}
			if (refMod) {
				SubValueList svl = new SubValueList();
				for (Subscript s = sl.getFirst(); s != null; s = sl.getNext())
					svl.addItem(s);
				vn.subValues = svl;
			} else {
				vn.indexes = sl;
			}
		}
		return vn;
	}

	/** Binds the reference to its declaration. */
	public void check(Pcc pc) throws GeneralErrorException {
		if (varDecl == null)
			varDecl = pc.getAny(this, true, false, false, GetVarOpts.NO_OPTS);
	}

	public void check(Pcc pc, boolean checkSubscripts, boolean nodie, GetVarOpts opts)
			throws GeneralErrorException {
		if (varDecl == null)
			varDecl = pc.getAny(this, checkSubscripts, nodie, false, opts);
	}

	public void check() throws GeneralErrorException {
	}

	public void checkObject(Pcc pc) throws GeneralErrorException {
		if (varDecl == null)
			varDecl = pc.getAny(this, false, true, false, GetVarOpts.NO_OPTS);
	}

	public boolean isDeclared(Pcc pc) {
		try {
			return pc.getAny(this, false, true, false, GetVarOpts.NO_OPTS) != null;
		} catch (GeneralErrorException e) {
			// ambiguous: it is declared
			return true;
		}
	}

	public void associateToVarDeclAny(Pcc pc, boolean checkSubscripts, boolean nodie,
			GetVarOpts opts) throws GeneralErrorException {
		varDecl = pc.getAny(this, checkSubscripts, nodie, false, opts);
	}

	/** A group item with OCCURS DEPENDING ON cannot be a variable-length receiver here. */
	public static void checkDynGroup(VariableName vn, boolean allowed, Errors error)
			throws GeneralErrorException {
		VariableDeclaration vd = vn.getVarDecl();
		if (vd != null && vd.isDynamic() && !allowed)
			throw new GeneralErrorException(319, 4, vn.name, vn.name.getWord(), error);
	}

	public void setPropTypeGet() {
		propType = 0;
	}

	public void setPropTypeSet() {
		propType = 1;
	}

	public void checkPropTypeSetGet() {
		propType = 2;
	}

	public boolean isSetGetProperty() {
		return varDecl instanceof InlineSetGetProperty;
	}

	/* ---------- code ---------- */

	/** The Java expression of the item. */
	public String getCode() {
		return getCode(false, false, false, false);
	}

	public String getCode(boolean noClone) {
		return getCode(noClone, false, false, false);
	}

	/** The item, or its name alone without withIndexes (h(y, x) of a control: its cell). */
	public String getCode(boolean noClone, boolean withIndexes) {
		return withIndexes ? getCode(noClone, false, false, false) : getNameCode();
	}

	public String getCode(boolean noClone, boolean noSub, boolean noIndexCheck) {
		return getCode(noClone, noSub, noIndexCheck, false);
	}

	public String getCode(boolean noClone, boolean noSub, boolean noIndexCheck, boolean bigInt) {
		StringBuffer sb = new StringBuffer();
		sb.append(getNameCode());
		if (indexes != null && indexes.getItemNum() > 0) {
			// an OBJECT REFERENCE of a table is one ObjectVar, as other items; a Java array takes brackets
			boolean obj = varDecl != null && varDecl.isObjectReference()
					&& !varDecl.checkDimension(indexes.getItemNum());
			sb.append(indexes.getCode(obj, obj && varDecl.getOccurs() > 0,
					varDecl != null && varDecl.isEdited() && varDecl.isNumeric(), noIndexCheck));
		}
		if (!noSub && subValues != null) {
			sb.append(subValues.getCode(varDecl != null && varDecl.isNational(),
					varDecl != null && varDecl.isPic1()));
		}
		return sb.toString();
	}

	/** The Java name of the item, without subscripts. */
	public String getNameCode() {
		if (code != null)
			return code;
		if (varDecl != null) {
			// a LOCAL-STORAGE item stands in the instance of its class for the call, as in Initialize
			if (varDecl.getParentSection() instanceof LocalStorageSection && varDecl.pc != null
					&& !varDecl.pc.optionMS)
				return Pcc.LOCAL_STORAGE_FIELD_NAME + "." + varDecl.getUnivoqueName();
			// a THREAD-LOCAL-STORAGE item (or a THREAD-LOCAL file's record) in the thread's instance,
			// by its name alone in that instance's own code (a THREAD-LOCAL file's RELATIVE KEY)
			if ((varDecl.getParentSection() instanceof ThreadLocalStorageSection
					|| varDecl.getParentSection() instanceof FileDescriptor
							&& ((FileDescriptor) varDecl.getParentSection()).threadLocal)
					&& varDecl.pc != null && !varDecl.pc.optionMS && !varDecl.noCobolClassPfx)
				return Pcc.THREAD_LOCAL_STORAGE_FIELD_NAME + "." + varDecl.getUnivoqueName();
			// -d: a DECLAREd item is a field of its block's inline object
			if (varDecl.isLocal() && !varDecl.isFiller() && varDecl.inlineUid > 0)
				return Declare.INLINE_OBJECT_PFX + varDecl.inlineUid + "." + varDecl.getUnivoqueName();
			return varDecl.getUnivoqueName();
		}
		return name.getWord().toUpperCase().replace('-', '_');
	}

	public String getNameIde() {
		return getNameCode();
	}

	/** The condition of a level 88: the parent item compared with each value or range. */
	public String getCode88() {
		VariableDeclaration cond = varDecl;
		VariableDeclaration item = cond.getParent();
		StringBuffer sb = new StringBuffer();
		String var = new VariableName(item).getNameCode();
		if (indexes != null && indexes.getItemNum() > 0)
			var += indexes.getCode(false, false, false);
		java.util.Vector vals = cond.getConditionValues();
		// an alphanumeric item compares in the PROGRAM COLLATING SEQUENCE, as an IF does
		Alphabet al = item.isNumeric() || cond.pc == null ? null : cond.pc.getProgramCollatingSeq();
		String alphabetArg = al != null ? "," + al.getDeclUnivoqueName() : "";
		sb.append("(");
		for (int i = 0; i < vals.size(); i++) {
			Token[] r = (Token[]) vals.elementAt(i);
			if (i > 0)
				sb.append(" || ");
			if (r[1] == null) {
				sb.append(var).append(".compareTo(").append(cond.tm.getCodeLiteral(r[0]))
						.append(alphabetArg).append(") == 0");
			} else {
				sb.append("(").append(var).append(".compareTo(")
						.append(cond.tm.getCodeLiteral(r[0])).append(alphabetArg).append(") >= 0 && ").append(var)
						.append(".compareTo(").append(cond.tm.getCodeLiteral(r[1]))
						.append(alphabetArg).append(") <= 0)");
			}
		}
		if (vals.isEmpty())
			sb.append("false");
		sb.append(")");
		return sb.toString();
	}

	/** Appends the offset (0 based) of a reference modification. */
	public void getCodeOffset(StringBuffer sb, int add) {
		if (subValues == null) {
			sb.append(add);
			return;
		}
		sb.append("(").append(subValues.getOffset()).append(")-1");
		if (add != 0)
			sb.append("+").append(add);
	}

	public String getSubstringOffs() {
		return subValues != null ? subValues.getOffset() : "1";
	}

	/** Appends the length of a reference modification; false when it runs to the end. */
	public boolean getSubstringLen(StringBuffer sb, int add) {
		if (subValues == null)
			return false;
		String len = subValues.getLen();
		if (len.length() == 0)
			return false;
		sb.append(len);
		if (add != 0)
			sb.append("+").append(add);
		return true;
	}

	/* ---------- accessors ---------- */

	/** The name, in capitals; the code itself for a reference standing for Java code. */
	public String getName() {
		return code != null ? code : name.getWord().toUpperCase();
	}

	public Token getNameToken() {
		return name;
	}

	public VariableName getOf() {
		return of;
	}

	public void setOf(VariableName vn) {
		of = vn;
	}

	public SubscriptList getIndexes() {
		return indexes;
	}

	public void setIndexes(SubscriptList sl) {
		indexes = sl;
	}

	public boolean hasIndexes() {
		return indexes != null && indexes.getItemNum() > 0;
	}

	public int getDimension() {
		return indexes == null ? 0 : indexes.getItemNum();
	}

	public SubValueList getSubValueList() {
		return subValues;
	}

	public boolean hasSubValue() {
		return subValues != null;
	}

	public boolean hasVariableIndex() {
		if (indexes == null)
			return false;
		for (int i = 0; i < indexes.getItemNum(); i++)
			if (!((Subscript) indexes.elementAtObject(i)).isLiteral())
				return true;
		return false;
	}

	public boolean isVariableLength() {
		return subValues != null && subValues.isVarLen();
	}

	public int getVariableLength() {
		return varDecl != null ? varDecl.getPhysicLen() : 0;
	}

	public VariableDeclaration getVarDecl() {
		return varDecl;
	}

	public void setVarDecl(VariableDeclaration vd) {
		varDecl = vd;
	}

	public MyClass getType() {
		try {
			return varDecl != null ? varDecl.getType() : MyClass.getInstance(Object.class);
		} catch (ClassNotFoundException e) {
			return MyClass.getInstance(Object.class);
		}
	}

	public boolean isNumeric() {
		return varDecl != null && varDecl.isNumeric() && subValues == null;
	}

	public boolean isNumericVar() {
		return varDecl != null && varDecl.isNumeric() && !varDecl.isEdited() && subValues == null
				&& !varDecl.isPrimitive();
	}

	public boolean isEdited() {
		return varDecl != null && varDecl.isEdited();
	}

	public boolean isInteger() {
		return varDecl != null && varDecl.isInteger();
	}

	public boolean isObjectReference() {
		return varDecl != null && varDecl.isObjectReference();
	}

	public boolean isPrimitive() {
		return varDecl != null && varDecl.isPrimitive();
	}

	public boolean isUsageDisplay() {
		return varDecl != null && varDecl.isUsageDisplay();
	}

	public boolean isVariableLengthGroup() {
		return varDecl != null && varDecl.hasVariableOffset();
	}

	public boolean isDeclaredInLinkage() {
		return varDecl != null && varDecl.getParentSection() instanceof LinkageSection;
	}

	public boolean isRecordPosition() {
		return false;
	}

	public boolean isFactory() {
		return varDecl != null && varDecl.isFactory();
	}

	public boolean isSelf() {
		return isSelf;
	}

	public boolean isSuper() {
		return isSuper;
	}

	public boolean isFunction() {
		return false;
	}

	public boolean isMethod() {
		return false;
	}

	public boolean isLambdaExpression() {
		return false;
	}

	/** An alphanumeric item the comparison code may handle as a plain string. */
	public boolean isNotXOptimizable(boolean b) {
		return varDecl == null || !varDecl.isX() || subValues != null || b;
	}

	public String toString() {
		return getName();
	}
}
