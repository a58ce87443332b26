package com.veltera.compiler;

import java.util.Vector;

/*
 * INITIATE report-name ...:
 * each report starts on its file, its LINE-COUNTER, PAGE-COUNTER and PRINT-SWITCH set.
 */
public class Initiate extends Verb implements CobolToken, ErrorsNumbers {
	private Vector<ReportDescriptor> reports = new Vector<ReportDescriptor>();

	public Initiate(Token keyWord, Block parent, Pcc pcc, TokenManager tm,
			Errors error) throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pcc, tm, error);
		reports = readReports(keyWord, pc, tm, error);
	}

	/** The report names after the verb: at least one, each an RD of the program. */
	static Vector<ReportDescriptor> readReports(Token keyWord, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		Vector<ReportDescriptor> v = new Vector<ReportDescriptor>();
		Token tk;
		while ((tk = tm.getToken()).getToknum() == TOK_NAMEID) {
			ReportDescriptor rd = pc.getReport(tk);
			if (rd == null)
				throw new GeneralErrorException(181, ERROR, tk, tk.getWord(), error);
			v.add(rd);
		}
		tm.ungetToken();
		if (v.size() == 0)
			throw new GeneralErrorException(ERR_17, ERROR, keyWord, keyWord.getWord(), error);
		return v;
	}

	public void check() throws GeneralErrorException {
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		sb.append(parent.getIndent());
		getCodeDebug(sb);
		for (ReportDescriptor rd : reports) {
			Select sel = rd.getFileDescriptor().getSelect();
			if (rd != reports.firstElement())
				sb.append(parent.getIndent());
			sb.append(rd.getName());
			sb.append(".initiate(");
			sb.append(sel.getName());
			sb.append(",");
			if (sel.getOpSysNameVar() != null)
				sb.append(sel.getOpSysNameVar().getCode());
			else
				sb.append(tm.getCodeLiteral(sel.getOpSysName()));
			sb.append(",");
			sb.append(rd.getLineCountVariable().getUnivoqueName());
			sb.append(",");
			sb.append(rd.getPageCountVariable().getUnivoqueName());
			sb.append(",");
			sb.append(rd.getPrintSwitchVariable().getUnivoqueName());
			sb.append(");");
			sb.append(eol);
		}
		getCodeDebugEnd(sb);
		return sb.toString();
	}
}
