package com.veltera.report;

import com.veltera.rts.CobValue;
import com.veltera.rts.ICobolVar;

import java.math.BigDecimal;

/**
 * An item of a report group: its LINE and COLUMN, and what it prints: its VALUE, a SOURCE, or a
 * SUM counter (fed by the detail items or groups that hold the summed values, given back to zero
 * after it is printed, or on the break of its RESET control).
 */
public class ReportVariable {
	final int level;
	/** the item in the line */
	CobValue data;
	ReportGroup parent;
	CobValue source;
	ICobolVar memory;
	ICobolVar reset;
	int line;
	private int column;
	private boolean groupIndicate;
	private boolean indicate = true;
	private CobValue[] sum;
	private ReportGroup[] upon;
	private BigDecimal counter = BigDecimal.ZERO;
	/** the counters this item's value is added to when it is printed */
	private java.util.Vector<ReportVariable> toSum = new java.util.Vector<ReportVariable>();
	private byte[] value;
	private Object pending;
	/** a RESET phrase was given: the counter is not given back to zero when it is printed */
	private boolean resetClause;

	/** an entry that holds no item of its own, only a LINE for the items under it */
	public ReportVariable(int level) {
		this(level, null);
	}

	public ReportVariable(int level, ICobolVar data) {
		this.level = level;
		this.data = data;
		// the VALUE as the item was declared: the groups' items may share the record area
		if (data != null)
			value = data.ieval().getBytes().clone();
	}

	public ReportVariable setSource(CobValue source) {
		this.source = source;
		return this;
	}

	public ReportVariable setLine(int line) {
		this.line = line;
		return this;
	}

	/** the line and the record area that holds it */
	public ReportVariable setLine(int line, ICobolVar memory) {
		this.line = line;
		this.memory = memory;
		return this;
	}

	public ReportVariable setColumn(int column) {
		this.column = column;
		return this;
	}

	public ReportVariable setGroupIndicate() {
		groupIndicate = true;
		return this;
	}

	public ReportVariable setSum(CobValue[] sum, ReportGroup[] upon) {
		this.sum = sum;
		this.upon = upon;
		return this;
	}

	/** RESET ON a control (given back to zero at its break), or ON FINAL (null: never) */
	public ReportVariable setReset(ICobolVar reset) {
		this.reset = reset;
		resetClause = true;
		return this;
	}

	CobValue[] getSum() {
		return sum;
	}

	ReportGroup[] getUpon() {
		return upon;
	}

	void setToSum(ReportVariable sVar) {
		toSum.add(sVar);
	}

	void addToSum(BigDecimal v) {
		counter = counter.add(v);
	}

	void resetSum() {
		counter = BigDecimal.ZERO;
	}

	/** a control break: a GROUP INDICATE item prints again */
	void ctrlBreak() {
		indicate = true;
	}

	void init() {
		counter = BigDecimal.ZERO;
		indicate = true;
		// the line starts blank; the items put their values in it when it is printed
		if (memory != null) {
			byte[] blanks = new byte[memory.length()];
			java.util.Arrays.fill(blanks, (byte) ' ');
			memory.set(blanks);
		}
	}

	/** takes the value to print, and adds it to the counters it feeds */
	void evalBefore() {
		pending = null;
		if (data == null)
			return;
		if (sum != null) {
			pending = counter;
			if (!resetClause) {
				counter = BigDecimal.ZERO;
			}
		} else if (source != null) {
			pending = source.ieval();
		} else {
			pending = value;
		}
		if (pending instanceof BigDecimal || pending instanceof ICobolVar) {
			BigDecimal v = pending instanceof BigDecimal ? (BigDecimal) pending
					: new BigDecimal(Double.toString(((ICobolVar) pending).todouble()));
			for (ReportVariable s : toSum) {
				s.addToSum(v);
			}
		}
	}

	/** puts the value taken in the line (a GROUP INDICATE item only in the first printed after a break or page) */
	void evalAfter() {
		if (groupIndicate && !indicate) {
			pending = null;
		}
		indicate = false;
		if (pending instanceof BigDecimal) {
			data.ieval().set(((BigDecimal) pending).doubleValue());
		} else if (pending instanceof ICobolVar) {
			((ICobolVar) pending).moveTo(data.ieval());
		} else if (pending instanceof byte[]) {
			data.ieval().set((byte[]) pending);
		}
		pending = null;
	}

	void eval() {
		evalBefore();
		evalAfter();
	}
}
