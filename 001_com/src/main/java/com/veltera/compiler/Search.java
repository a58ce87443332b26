package com.veltera.compiler;

import java.util.Vector;

/**
 * SEARCH table [VARYING identifier] [AT END statements] {WHEN condition statements} ...
 * [END-SEARCH], and SEARCH ALL table [AT END ...] WHEN condition statements. The table index
 * (its first INDEXED BY name) walks the table from its current value (from 1 for SEARCH ALL)
 * until a WHEN holds or the table ends.
 */
public class Search extends Verb implements CobolToken, ErrorsNumbers {
	private boolean all;
	private VariableName table;
	private VariableName varying;
	private Block atEnd;
	private Vector conditions = new Vector();
	private Vector blocks = new Vector();
	private NextSentence ns;
	private VariableName index;
	private String label;

	public Search(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		label = "search$" + getUniqueId();
		Token t = tm.getToken();
		if (t.getToknum() == TOK_ALL)
			all = true;
		else
			tm.ungetToken();
		table = VariableName.get(tm, error, pc, false);
		if (table == null)
			throw new ExpectedFoundException(tm.getToken(), error, "table");
		t = tm.getToken();
		if (t.getToknum() == TOK_VARYING && !all) {
			varying = VariableName.get(tm, error, pc);
			t = tm.getToken();
		}
		if (t.getToknum() == TOK_AT)
			t = tm.getToken();
		if (t.getToknum() == TOK_END) {
			atEnd = new Block(parent, parent.parent, this, pc, tm, error, parent.nesting + 1);
			t = tm.getToken();
		}
		while (t.getToknum() == TOK_WHEN) {
			conditions.add(new Condition(keyWord, parent, pc, tm, error));
			t = tm.getToken();
			if (t.getToknum() == TOK_NEXT) {
				Token s = tm.getToken();
				if (s.getToknum() != TOK_SENTENCE)
					throw new ExpectedFoundException(s, error, "SENTENCE");
				ns = new NextSentence(t, parent, pc, tm, error);
				blocks.add(null);
			} else {
				tm.ungetToken();
				blocks.add(new Block(parent, parent.parent, this, pc, tm, error,
						parent.nesting + 1));
			}
			t = tm.getToken();
			if (all)
				break;
		}
		if (conditions.isEmpty())
			throw new ExpectedFoundException(t, error, "WHEN");
		if (t.getToknum() == TOK_END_SEARCH)
			endStmt = true;
		else
			tm.ungetToken();
	}

	public void check() throws GeneralErrorException {
		table.check(pc, false, false, GetVarOpts.NO_OPTS);
		VariableNameList ix = table.getVarDecl().getAllIndexes();
		if (ix == null || ix.getItemNum() == 0) {
			if (varying == null)
				throw new GeneralErrorException(41, 4, table.getNameToken(), table.getName(), error);
			index = varying;
		} else {
			index = ix.getFirst();
		}
		for (int i = 0; i < conditions.size(); i++)
			((Condition) conditions.elementAt(i)).check();
		if (atEnd != null)
			atEnd.check();
		for (int i = 0; i < blocks.size(); i++)
			if (blocks.elementAt(i) != null)
				((Block) blocks.elementAt(i)).check();
	}

	public NextSentence getNextSentence() {
		return ns;
	}

	public Block[] getNestedBlocks() {
		Vector v = new Vector();
		if (atEnd != null)
			v.add(atEnd);
		for (int i = 0; i < blocks.size(); i++)
			if (blocks.elementAt(i) != null)
				v.add(blocks.elementAt(i));
		return (Block[]) v.toArray(new Block[v.size()]);
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		String ind = parent.getIndent();
		String ix = index.getCode();
		VariableDeclaration vd = table.getVarDecl();
		String size = vd.getCountIn() != null ? vd.getCountIn().getCode() + ".toint()"
				: String.valueOf(vd.getOccurs());
		sb.append(ind);
		getCodeDebug(sb);
		if (all)
			sb.append("Factory.getNumLiteral(1L, 1, 0, false).moveTo(").append(ix).append(");")
					.append(eol).append(ind);
		sb.append(label).append(": for (;;) {").append(eol);
		sb.append(ind).append("   if (").append(ix).append(".toint() < 1 || ").append(ix)
				.append(".toint() > ").append(size).append(") {");
		if (atEnd != null)
			sb.append(atEnd.getCode());
		sb.append(" break ").append(label).append("; }").append(eol);
		for (int i = 0; i < conditions.size(); i++) {
			Block whenBlock = (Block) blocks.elementAt(i);
			sb.append(ind).append("   if (").append(((Condition) conditions.elementAt(i)).getCode())
					.append(") {");
			if (whenBlock != null)
				sb.append(whenBlock.getCode());
			else if (ns != null)
				sb.append(ns.getCode());
			sb.append(" break ").append(label).append("; }").append(eol);
		}
		sb.append(ind).append("   ").append(ix).append(".set(").append(ix)
				.append(".num().add(CobolNum.noo(1L, 0)), false, false);").append(eol);
		if (varying != null && varying != index)
			sb.append(ind).append("   ").append(varying.getCode()).append(".set(")
					.append(varying.getCode()).append(".num().add(CobolNum.noo(1L, 0)), false, false);")
					.append(eol);
		sb.append(ind).append("}").append(eol);
		getCodeDebugEnd(sb);
		return sb.toString();
	}
}
