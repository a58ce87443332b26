/*
 * Holds a program with the start and end passed to its perform call, plus an optional event status
 * variable, and runs that range on demand.
 */
package com.veltera.gui.server;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraModule;

public class ProcedureObject {
	private VelteraModule prog;
	private int start, end;
	private ICobolVar eventStatus;
	private boolean in;
	
	public ProcedureObject (VelteraModule prog, int start, int end) {
		this.prog=prog;
		this.start=start;
		this.end=end;
	}
	public ProcedureObject (VelteraModule prog, int start, int end, ICobolVar eventStatus) {
		this.prog=prog;
		this.start=start;
		this.end=end;
		this.eventStatus=eventStatus;
	}
	// nested calls are ignored while the procedure is running
	public synchronized void perform() {
		// A same-thread call made while the range runs finds in set and returns; other threads
		// wait for the lock. finally clears in even if perform throws.
		if (!in) {
			in = true;
			try {
				prog.perform(start, end);
			} finally {
				in = false;
			}
		}
	}
	public ICobolVar getEventStatus() {
		return eventStatus;
	}

	public int getStart() {
		return start;
	}
	
	public int getEnd() {
		return end;
	}
	
	public Object getProgram() {
		return prog;
	}
	

}
