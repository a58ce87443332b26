package com.veltera.compiler;

/**
 * A statement of the procedure division. Each verb parses itself in its constructor from the
 * token manager, is checked once the whole program is read (check) and then writes its Java code
 * (getCode), indented by the block that holds it.
 */
public abstract class Verb implements CobolToken, ErrorsNumbers {
	/** Shared by all verbs so generated names never repeat in one compilation. */
	private static int uniqueId;

	protected Token keyWord;
	protected Block parent;
	protected Pcc pc;
	protected TokenManager tm;
	protected Errors error;
	/** True when the statement was closed by its END-xxx word. */
	protected boolean endStmt;
	/** When false, ALL literals are not expanded by getCodeLiteral. */
	protected boolean allowAllLitGen = true;
	private int deferredMethodId;
	/** The DECLAREd local items visible where the statement stands. */
	protected java.util.Collection<VariableDeclaration> visibleLocalVars;

	protected Verb(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error) {
		this.keyWord = keyWord;
		this.parent = parent;
		this.pc = pc;
		this.tm = tm;
		this.error = error;
		java.util.Collection<VariableDeclaration> l = pc != null ? pc.getLocalVariables() : null;
		if (l != null && !l.isEmpty())
			visibleLocalVars = new java.util.ArrayList<VariableDeclaration>(l);
	}

	public abstract void check() throws GeneralErrorException;

	public abstract String getCode();

	public Token getKeyWord() {
		return keyWord;
	}

	public Block getParent() {
		return parent;
	}

	public boolean isEndStmt() {
		return endStmt;
	}

	/** The blocks this verb holds (IF/ELSE branches, ON EXCEPTION ...), in source order. */
	public Block[] getNestedBlocks() {
		return new Block[0];
	}

	public int getDeferredMethodId() {
		return deferredMethodId;
	}

	public void setDeferredMethodId(int id) {
		deferredMethodId = id;
	}

	/**
	 * With -d, records the statement line on the root program and writes the call that lets the
	 * debugger stop on it (Debugger.line, before the statement's code).
	 */
	protected void getCodeDebug(StringBuffer sb) {
		if (pc.getOption("-d") != null && keyWord != null && keyWord.getFLN() > 0) {
			Paragraph par = parent != null ? parent.getParent() : null;
			pc.getRoot().addLine(new StatementDesc(keyWord.getFileIndex(), keyWord.getFLN(),
					par != null ? par.getIdNumber() : 0, pc.inDeclaratives));
			sb.append("Debugger.line (").append(keyWord.getFLN()).append(", ")
					.append(keyWord.getFileIndex()).append(");").append(eol);
			if (parent != null)
				sb.append(parent.getIndent());
		}
	}

	protected void getCodeDebugEnd(StringBuffer sb) {
	}

	/** False for statements the extended debugger (-dx) does not stop on. */
	protected boolean isGenDebugExtCode() {
		return true;
	}

	protected String getCodeLiteral(Token t) {
		if (!allowAllLitGen && t.isAll()) {
			Token t1 = new Token(t.getToknum(), t.getWord(), t.getFLN(), t.getOffset(), t.getFileName());
			t1.setHexdecimal(t.isHexdecimal());
			return tm.getCodeLiteral(t1);
		}
		return tm.getCodeLiteral(t);
	}

	protected String getLocalVar(String name) {
		return getLocalVar(name, pc.capitalizeNames);
	}

	/** The Java name of a special register such as RETURN-CODE or SORT-RETURN. */
	public static String getLocalVar(String name, boolean capitalize) {
		String s = name.replace('-', '_');
		return capitalize ? s.toUpperCase() : s;
	}

	public static String getDebugItemLocalVar(String name, boolean optionMS, boolean capitalize) {
		return getLocalVar(name, capitalize);
	}

	public static String getReturnCode(boolean capitalize) {
		return getLocalVar("RETURN-CODE", capitalize);
	}

	/**
	 * Writes, through getCodeCorrEach, one operation per pair of subordinate items with the same
	 * name in the two groups (CORRESPONDING), each with the subscripts of its group. numeric
	 * restricts the pairs to numeric items.
	 */
	void getCodeCorresponding(StringBuffer out, VariableName from, VariableName to,
			boolean numeric) {
		getCodeCorresponding(out, from.getVarDecl(), from.getIndexes(), to.getVarDecl(),
				to.getIndexes(), numeric);
	}

	private void getCodeCorresponding(StringBuffer out, VariableDeclaration from,
			SubscriptList fromIx, VariableDeclaration to, SubscriptList toIx, boolean numeric) {
		VariableDeclarationList fl = from.getChildren();
		VariableDeclarationList tl = to.getChildren();
		if (fl == null || tl == null)
			return;
		for (int i = 0; i < fl.getItemNum(); i++) {
			VariableDeclaration f = fl.elementAt(i);
			if (f.isFiller() || f.getLevel() == 88 || f.getLevel() == 66
					|| f.getRedefinesVar() != null || f.getOccurs() > 0)
				continue;
			for (int j = 0; j < tl.getItemNum(); j++) {
				VariableDeclaration t = tl.elementAt(j);
				if (t.isFiller() || t.getLevel() == 88 || t.getRedefinesVar() != null
						|| t.getOccurs() > 0 || !f.getName().equals(t.getName()))
					continue;
				if (f.hasRealChildren() && t.hasRealChildren()) {
					getCodeCorresponding(out, f, fromIx, t, toIx, numeric);
				} else if (!f.hasRealChildren() && !t.hasRealChildren()
						&& (!numeric || f.isNumeric() && t.isNumeric())) {
					getCodeCorrEach(out, f.getUnivoqueName() + getCodeIndexes(fromIx, f), f,
							t.getUnivoqueName() + getCodeIndexes(toIx, t), t);
				}
			}
		}
	}

	/** The subscripts of a group given to item vd of it (.at (2 )), or "". */
	private static String getCodeIndexes(SubscriptList ix, VariableDeclaration vd) {
		return ix == null || ix.getItemNum() == 0 ? ""
				: ix.getCode(false, false, vd.isEdited() && vd.isNumeric());
	}

	/**
	 * One pair of a CORRESPONDING operation; the verbs with such a phrase write it, with what
	 * separates it from the next pair.
	 */
	void getCodeCorrEach(StringBuffer out, String fromString, VariableDeclaration fromDecl,
			String toString, VariableDeclaration toDecl) {
	}

	public static int getUniqueId() {
		return uniqueId++;
	}

	public static void resetCounters() {
		uniqueId = 0;
	}
}
