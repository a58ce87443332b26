package com.veltera.report;

import com.veltera.rts.CobValue;
import com.veltera.rts.ICobolVar;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Vector;

/**
 * A report group (TYPE RH, PH, CH, DE, CF, PF, RF) of a ReportWriter: its items in order, its
 * LINE and NEXT GROUP, the control it belongs to, and the SUM counters it feeds each time it
 * is generated.
 */
public class ReportGroup {
	ICobolVar control;
	int nextGroup;
	private int groupLine;
	private final Vector<ReportVariable> vars = new Vector<ReportVariable>();
	/** SUM counters fed by this group: the counter item and the value added to it */
	private final Vector<Object[]> sums = new Vector<Object[]>();
	/** USE BEFORE REPORTING of the group: its section, run before the group prints */
	private Runnable use;

	void setGroupLine(int groupLine) {
		this.groupLine = groupLine;
	}

	int getGroupLine() {
		return groupLine;
	}

	void setNextGroup(int nextGroup) {
		this.nextGroup = nextGroup;
	}

	void setControl(ICobolVar control) {
		this.control = control;
	}

	void addVar(ReportVariable var) {
		vars.add(var);
	}

	Iterator<ReportVariable> iterator() {
		return vars.iterator();
	}

	/** INITIATE: the items keep their VALUE to print it again on every line. */
	void init() {
		for (ReportVariable var : vars) {
			var.init();
		}
	}

	/** SUM src UPON this group: src is added to the counter of sVar each time it is generated. */
	void setSum(ReportVariable sVar, CobValue src) {
		sums.add(new Object[] { sVar, src });
	}

	void evalSums() {
		for (Object[] s : sums) {
			((ReportVariable) s[0]).addToSum(new BigDecimal(Double.toString(((CobValue) s[1]).ieval().todouble())));
		}
	}

	public void setUse(Runnable use) {
		this.use = use;
	}

	void declaratives() {
		if (use != null) {
			use.run();
		}
	}
}
