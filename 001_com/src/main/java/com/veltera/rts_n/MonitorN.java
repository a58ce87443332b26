package com.veltera.rts_n;

import com.veltera.rts.INumericVar;
import com.veltera.rts.Monitor;
import com.veltera.types_n.NumericVar;

/**
 * A runtime thread (Monitor) started by a routine of the second memory model: id is its
 * handle item.
 */
public abstract class MonitorN extends Monitor {
	public MonitorN(NumericVar id, Monitor parent) {
		super((INumericVar) id, parent);
	}
}
