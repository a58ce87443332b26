package com.veltera.compiler;

/**
 * DELETE file [RECORD] [[NOT] INVALID KEY ...] [END-DELETE]: deletes the record last read (or,
 * in random access, the record with the current key). DELETE FILE file ...: removes the closed
 * files from the disk.
 */
public class Delete extends Verb implements CobolToken, ErrorsNumbers {
	private Select sel;
	private InvalidKey invKey;
	/** The files of DELETE FILE, else null. */
	private java.util.ArrayList<Select> files;

	public Delete(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		Token t = tm.getToken();
		if (t.getToknum() == TOK_FILE) {
			files = new java.util.ArrayList<Select>();
			while ((t = tm.getToken()).getToknum() == TOK_NAMEID && (sel = pc.getSelect(t.getWord())) != null)
				files.add(sel);
			if (files.isEmpty())
				throw new GeneralErrorException(53, ERROR, t, t.getWord(), error);
			if (t.getToknum() == TOK_END_DELETE)
				endStmt = true;
			else
				tm.ungetToken();
			return;
		}
		if (t.getToknum() != TOK_NAMEID || (sel = pc.getSelect(t.getWord())) == null)
			throw new GeneralErrorException(53, ERROR, t, t.getWord(), error);
		t = tm.getToken();
		if (t.getToknum() != TOK_RECORD)
			tm.ungetToken();
		invKey = new InvalidKey(keyWord, sel, parent, this, pc, tm, error);
		t = tm.getToken();
		if (t.getToknum() == TOK_END_DELETE)
			endStmt = true;
		else
			tm.ungetToken();
	}

	public void check() throws GeneralErrorException {
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		String ind = parent.getIndent();
		boolean glDecl = pc.declInput != null || pc.declOutput != null || pc.declIO != null
				|| pc.declExtend != null;
		sb.append(ind);
		getCodeDebug(sb);
		if (files != null) {
			for (Select f : files) {
				sb.append("try {").append(eol).append(ind);
				sb.append(f.getName()).append(".deleteFile(").append(f.getPathCode()).append(");");
				Use.putFileStatus(sb, f, ind);
				Use.putDeclaratives(sb, pc, f, ind, pc.getDeclarative(f) != null || glDecl);
				sb.append(eol).append(ind);
			}
			getCodeDebugEnd(sb);
			return sb.toString();
		}
		sb.append("try {").append(eol).append(ind);
		sb.append(invKey.getCodeBefore());
		sb.append(sel.getName()).append(".delete();");
		Use.putFileStatus(sb, sel, ind);
		sb.append(invKey.getCode());
		Use.putDeclaratives(sb, pc, sel, ind, pc.getDeclarative(sel) != null || glDecl);
		sb.append(eol);
		getCodeDebugEnd(sb);
		return sb.toString();
	}
}
