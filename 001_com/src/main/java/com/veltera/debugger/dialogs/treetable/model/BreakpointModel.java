package com.veltera.debugger.dialogs.treetable.model;

import com.veltera.debugger.Breakpoint;
import com.veltera.debugger.GraphDebugger;

/**
 * The table model of the breakpoints listed in the debugger view
 */
public class BreakpointModel extends VectorModel 
{
	/***************************************************************************
	 * Constructor
	 * 
	 * @param graphDebug The instance of the debugger
	 **************************************************************************/
	public BreakpointModel(GraphDebugger graphDebug) {
		// Column 0 is the only editable column; it holds the enabled checkbox, and column 1 shows
		// the breakpoint's text.
		super(new Class[] { Boolean.class, String.class },
			new String[] { "", "Breakpoint" }, 0, graphDebug);
	}

	/**
	 * Set the value for the given element with column index
	 */
	public void setValueAt(Object value, Object node, int col) {
		// The root vector has no row of its own, and edits made while the debugger is processing
		// are ignored.
		if (node != vector && col == 0 && value instanceof Boolean
				&& !graphDebug.isProcessing()) {
			Breakpoint breakpoint = (Breakpoint) node;
			breakpoint.setEnabled(((Boolean) value).booleanValue());
			// The toggle is sent to the debugger as a command text; the local enabled flag is
			// changed first so the command reflects it.
			graphDebug.setTextCommand(breakpoint.getDebugCommand());
		}
	}

	/**
	 * Get the value for the given element and column
	 */
	public Object getValueAt(Object node, int col) {
		Object ret = null;
		if (node != null && node != vector) {
			Breakpoint bp = (Breakpoint) node;
			switch (col) {
				case 0:
					ret = new Boolean(bp.isEnabled());
					break;
				case 1:
					ret = bp.toString();
					break;
			}
		}
		return ret;
	}
}
