package com.veltera.compiler;

import java.util.Vector;

/*
 * TERMINATE report-name ...:
 * the last control footings, the final footing and the report footing are printed.
 */
public class Terminate extends Verb implements CobolToken, ErrorsNumbers {
	private Vector<ReportDescriptor> reports;

	public Terminate(Token keyWord, Block parent, Pcc pcc, TokenManager tm,
			Errors error) throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pcc, tm, error);
		reports = Initiate.readReports(keyWord, pc, tm, error);
	}

	public void check() throws GeneralErrorException {
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		sb.append(parent.getIndent());
		getCodeDebug(sb);
		for (ReportDescriptor rd : reports) {
			if (rd != reports.firstElement())
				sb.append(parent.getIndent());
			sb.append(rd.getName());
			sb.append(".terminate();");
			sb.append(eol);
		}
		getCodeDebugEnd(sb);
		return sb.toString();
	}
}
