package com.veltera.compiler;

import java.util.Vector;

/**
 * The REPORT SECTION: the RD entries and their report groups.
 */
public class ReportSection extends DataSection {
	private Vector reports = new Vector();

	@Override
	void readEntries() throws GeneralErrorException, EndOfProgramException {
		Token t;
		while ((t = tm.getToken()).getToknum() == TOK_RD) {
			reports.add(new ReportDescriptor(this, t, pc, tm, error));
		}
		tm.ungetToken();
	}

	public void check() throws GeneralErrorException {
		for (int i = 0; i < reports.size(); i++)
			((ReportDescriptor) reports.elementAt(i)).check();
	}

	public ReportDescriptor getReport(Token name) {
		for (int i = 0; i < reports.size(); i++) {
			ReportDescriptor rd = (ReportDescriptor) reports.elementAt(i);
			if (rd.getTokenName().getWord().equalsIgnoreCase(name.getWord()))
				return rd;
		}
		return null;
	}

	public ReportGroup getDetail(Token name) throws GeneralErrorException {
		for (int i = 0; i < reports.size(); i++) {
			ReportGroup rg = ((ReportDescriptor) reports.elementAt(i)).getReportGroup(name);
			if (rg != null)
				return ((ReportDescriptor) reports.elementAt(i)).getDetail(name);
		}
		return null;
	}

	public ReportGroup getReportGroup(Token name) {
		for (int i = 0; i < reports.size(); i++) {
			ReportGroup rg = ((ReportDescriptor) reports.elementAt(i)).getReportGroup(name);
			if (rg != null)
				return rg;
		}
		return null;
	}

	public String getCode(StringBuffer init) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < reports.size(); i++)
			sb.append(((ReportDescriptor) reports.elementAt(i)).getCode(init));
		return sb.toString();
	}
}
