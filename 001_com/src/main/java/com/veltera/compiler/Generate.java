package com.veltera.compiler;

/*
 * GENERATE detail-name / GENERATE report-name:
 * a detail group is printed, with the control breaks, headings and footings it brings; a report
 * name runs the breaks and sums of its detail without printing it.
 */
public class Generate extends Verb implements CobolToken, ErrorsNumbers {
	private ReportDescriptor rd;
	private ReportGroup detail;

	public Generate(Token keyWord, Block parent, Pcc pcc, TokenManager tm,
			Errors error) throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pcc, tm, error);
		Token tk = tm.getToken();
		if (tk.getToknum() != TOK_NAMEID)
			throw new GeneralErrorException(ERR_17, ERROR, keyWord, keyWord.getWord(), error);
		rd = pc.getReport(tk);
		if (rd == null) {
			detail = pc.getDetail(tk);
			if (detail == null)
				throw new GeneralErrorException(181, ERROR, tk, tk.getWord(), error);
			rd = detail.getReport();
		}
	}

	public void check() throws GeneralErrorException {
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		sb.append(parent.getIndent());
		getCodeDebug(sb);
		sb.append(rd.getName());
		sb.append(".generate(");
		if (detail != null)
			sb.append(detail.getUnivoqueName());
		sb.append(");");
		sb.append(eol);
		getCodeDebugEnd(sb);
		return sb.toString();
	}
}
