package com.veltera.compiler;

/**
 * READ file [NEXT|PREVIOUS] [RECORD] [INTO item] [WITH [NO] LOCK] [KEY IS key]
 * [[NOT] AT END ... | [NOT] INVALID KEY ...] [END-READ]. A sequential read (NEXT/PREVIOUS, or a
 * file in sequential access) takes the AT END phrases; a keyed read the INVALID KEY ones.
 */
public class Read extends Verb implements CobolToken, ErrorsNumbers {
	private Select sel;
	private boolean previous;
	private boolean keyed;
	private boolean lock;
	private VariableName into;
	private VariableName key;
	private VariableDeclaration[] keyParts;
	private AtEnd atEnd;
	private InvalidKey invKey;

	public Read(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		Token t = tm.getToken();
		if (t.getToknum() != TOK_NAMEID || (sel = pc.getSelect(t.getWord())) == null)
			throw new GeneralErrorException(53, 4, t, t.getWord(), error);
		boolean next = false;
		t = tm.getToken();
		if (t.getToknum() == TOK_NEXT) {
			next = true;
			t = tm.getToken();
		} else if (t.getToknum() == TOK_PREVIOUS) {
			previous = true;
			t = tm.getToken();
		}
		if (t.getToknum() == TOK_RECORD)
			t = tm.getToken();
		if (t.getToknum() == TOK_INTO) {
			into = VariableName.get(tm, error, pc);
			t = tm.getToken();
		}
		if (t.getToknum() == TOK_WITH)
			t = tm.getToken();
		// LOCK MODE AUTOMATIC: a READ without NO LOCK locks the record
		lock = sel.getLockMode() == 290;
		if (t.getToknum() == TOK_NO) {
			lock = false;
			t = tm.getToken();
			if (t.getToknum() != TOK_LOCK)
				throw new ExpectedFoundException(t, error, "LOCK");
			t = tm.getToken();
		} else if (t.getToknum() == TOK_LOCK) {
			lock = true;
			t = tm.getToken();
		}
		if (t.getToknum() == TOK_KEY) {
			t = tm.getToken();
			if (t.getToknum() == TOK_IS)
				t = tm.getToken();
			if ((keyParts = Start.splitKey(sel, t)) == null) {
				tm.ungetToken();
				key = VariableName.get(tm, error, pc);
			}
			t = tm.getToken();
		}
		tm.ungetToken();
		// a keyed read: random or dynamic access without NEXT/PREVIOUS, of a keyed file
		keyed = !next && !previous && sel.accessMode != 719 && sel.organization != 719;
		if (keyed)
			invKey = new InvalidKey(keyWord, sel, parent, this, pc, tm, error);
		else {
			// AT END only when the phrase follows: [NOT] [AT] END
			t = tm.getToken();
			boolean not = t.getToknum() == TOK_NOT;
			if (not)
				t = tm.getToken();
			boolean phrase = t.getToknum() == TOK_AT || t.getToknum() == TOK_END;
			tm.ungetToken();
			if (not)
				tm.ungetToken();
			if (phrase)
				atEnd = new AtEnd(keyWord, sel, parent, this, pc, tm, error);
		}
		t = tm.getToken();
		if (t.getToknum() == TOK_END_READ)
			endStmt = true;
		else
			tm.ungetToken();
	}

	public void check() throws GeneralErrorException {
	}

	public Block[] getNestedBlocks() {
		if (atEnd != null)
			return nonNull(atEnd.getAtEndBlock(), atEnd.getNotAtEndBlock());
		if (invKey == null)
			return new Block[0];
		return nonNull(invKey.getInvalidBlock(), invKey.getNotInvalidBlock());
	}

	private static Block[] nonNull(Block a, Block b) {
		if (a != null && b != null)
			return new Block[] { a, b };
		if (a != null)
			return new Block[] { a };
		if (b != null)
			return new Block[] { b };
		return new Block[0];
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		String ind = parent.getIndent();
		boolean glDecl = pc.declInput != null || pc.declOutput != null || pc.declIO != null
				|| pc.declExtend != null;
		sb.append(ind);
		getCodeDebug(sb);
		sb.append("try {").append(eol).append(ind);
		sb.append(keyed ? invKey.getCodeBefore() : atEnd != null ? atEnd.getCodeBefore() : "");
		// RECORD VARYING DEPENDING ON: the item takes the length of the record read (as WRITE and
		// REWRITE take it, not for a relative file)
		FileDescriptor fd = sel.getFD();
		boolean depending = fd.getDepending() != null && sel.organization != 679;
		if (depending)
			sb.append(fd.getDepending().getCode()).append(".set(");
		sb.append(sel.getName());
		if (keyed) {
			sb.append(".readKey(");
			if (key != null || keyParts != null)
				sb.append(Start.keyCode(key, keyParts));
			else
				sb.append("null");
			sb.append(", ").append(lock).append(", null)");
		} else {
			sb.append(previous ? ".readPrev(" : ".readNext(").append(lock).append(", null)");
		}
		if (depending && fd.getDependingOffs() > 0)
			sb.append(" - ").append(fd.getDependingOffs());
		sb.append(depending ? ");" : ";");
		if (into != null) {
			sb.append(eol).append(ind).append(new VariableName(sel.getFD().getVirtualParent()).getNameCode())
					.append(".moveTo(").append(into.getCode()).append(");");
		}
		Use.putFileStatus(sb, sel, ind);
		sb.append(keyed ? invKey.getCode() : atEnd != null ? atEnd.getCode() : "");
		Use.putDeclaratives(sb, pc, sel, ind, pc.getDeclarative(sel) != null || glDecl);
		sb.append(eol);
		getCodeDebugEnd(sb);
		return sb.toString();
	}
}
