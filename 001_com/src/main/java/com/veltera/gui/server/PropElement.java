package com.veltera.gui.server;

import com.veltera.rts.ICobolVar;

/**
 * A property of a control kept until the control is displayed: when it was given (its operation
 * time: 0 in the declaration, 1 in DISPLAY, 2 in MODIFY), the property (its name or id) and its
 * value (an item, a text or several texts), with the LENGTH and GIVING items of a MODIFY.
 */
public class PropElement {

	private final int opTim;
	private final Object record;
	private final Object value;
	private final boolean lookUpJumpTable;
	private final Object jumpTable;
	private final Object routineBase;
	private ICobolVar propLength;
	private ICobolVar propGiving;
	private ICobolVar resultHandle;

	public PropElement(int opTim, Object record, Object value, boolean lookUpJumpTable,
			Object jumpTable, Object routineBase) {
		this.opTim = opTim;
		this.record = record;
		this.value = value;
		this.lookUpJumpTable = lookUpJumpTable;
		this.jumpTable = jumpTable;
		this.routineBase = routineBase;
	}

	public PropElement(ICobolVar propLength, ICobolVar propGiving, ICobolVar resultHandle,
			int opTim, Object record, Object value, boolean lookUpJumpTable, Object jumpTable,
			Object routineBase) {
		this(opTim, record, value, lookUpJumpTable, jumpTable, routineBase);
		this.propLength = propLength;
		this.propGiving = propGiving;
		this.resultHandle = resultHandle;
	}

	public int getOpTim() {
		return opTim;
	}

	/** The property: its name or its id. */
	public Object getRecord() {
		return record;
	}

	/** The value: an item, a String or a String[]. */
	public Object getValue() {
		return value;
	}
}
