package com.veltera.compiler;

/**
 * START file [KEY relation key] [[NOT] INVALID KEY ...] [END-START]: positions the file on the
 * first record whose key is in the relation with the key item (the record key when none is
 * given). Relations: 0 =, 1 >, 2 >=, 3 <, 4 <=; the file classes take them as 5 to 9 (the
 * index engine's modes: 0 and 1 are first and last).
 */
public class Start extends Verb implements CobolToken, ErrorsNumbers {
	private Select sel;
	private int relation;
	private VariableName key;
	private VariableDeclaration[] keyParts;
	private InvalidKey invKey;

	public Start(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		Token t = tm.getToken();
		if (t.getToknum() != TOK_NAMEID || (sel = pc.getSelect(t.getWord())) == null)
			throw new GeneralErrorException(53, 4, t, t.getWord(), error);
		t = tm.getToken();
		if (t.getToknum() == TOK_KEY) {
			t = tm.getToken();
			if (t.getToknum() == TOK_IS)
				t = tm.getToken();
			boolean not = false;
			if (t.getToknum() == TOK_NOT) {
				not = true;
				t = tm.getToken();
			}
			if (t.getToknum() == '=' || t.getToknum() == TOK_EQUAL) {
				relation = 0;
			} else if (t.getToknum() == '>' || t.getToknum() == TOK_GREATER) {
				relation = not ? 4 : 1;
			} else if (t.getToknum() == '<' || t.getToknum() == TOK_LESS) {
				relation = not ? 2 : 3;
			} else {
				throw new UnexpectedTokenException(t, error);
			}
			t = tm.getToken();
			if (t.getToknum() == TOK_THAN || t.getToknum() == TOK_TO)
				t = tm.getToken();
			if (t.getToknum() == TOK_OR) {
				// OR EQUAL [TO]
				tm.getToken();
				relation = relation == 1 ? 2 : 4;
				t = tm.getToken();
				if (t.getToknum() == TOK_TO)
					t = tm.getToken();
			} else if (t.getToknum() == '=' && (relation == 1 || relation == 3)) {
				relation = relation == 1 ? 2 : 4;
				t = tm.getToken();
			}
			if ((keyParts = splitKey(sel, t)) == null) {
				tm.ungetToken();
				key = VariableName.get(tm, error, pc);
			}
		} else {
			tm.ungetToken();
		}
		invKey = new InvalidKey(keyWord, sel, parent, this, pc, tm, error);
		t = tm.getToken();
		if (t.getToknum() == TOK_END_START)
			endStmt = true;
		else
			tm.ungetToken();
	}

	public void check() throws GeneralErrorException {
	}

	/** The parts of the split key (KEY IS name = parts in the SELECT) that t names, else null. */
	static VariableDeclaration[] splitKey(Select sel, Token t) {
		VariableDeclaration[] p = t.getToknum() == TOK_NAMEID ? sel.getKeyByName(t.getWord()) : null;
		return p != null && (p.length > 1 || !p[0].getName().equalsIgnoreCase(t.getWord())) ? p : null;
	}

	/** The items of a key given by its item or by a split key's parts, as a CobolVar array. */
	static String keyCode(VariableName key, VariableDeclaration[] parts) {
		if (key != null)
			return "new CobolVar[] {" + key.getCode() + "}";
		StringBuffer sb = new StringBuffer("new CobolVar[] {");
		for (int i = 0; i < parts.length; i++)
			sb.append(i > 0 ? ", " : "").append(new VariableName(parts[i]).getNameCode());
		return sb.append("}").toString();
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		String ind = parent.getIndent();
		boolean glDecl = pc.declInput != null || pc.declOutput != null || pc.declIO != null
				|| pc.declExtend != null;
		sb.append(ind);
		getCodeDebug(sb);
		sb.append("try {").append(eol).append(ind);
		sb.append(invKey.getCodeBefore());
		sb.append(sel.getName()).append(".start(");
		sb.append(key != null || keyParts != null ? keyCode(key, keyParts) : "null");
		sb.append(", ").append(relation + 5).append(", 0);");
		Use.putFileStatus(sb, sel, ind);
		sb.append(invKey.getCode());
		Use.putDeclaratives(sb, pc, sel, ind, pc.getDeclarative(sel) != null || glDecl);
		sb.append(eol);
		getCodeDebugEnd(sb);
		return sb.toString();
	}
}
