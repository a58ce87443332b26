/*
 * Shows the debugger's threads as rows, one ThreadObject each, and marks the current one by
 * comparing each thread's name with currThread, which callers keep up to date through
 * setCurrThread. Ticking a thread's checkbox does not change that mark; it only sends a "thread
 * <name>" text command to the debugger.
 */
package com.veltera.debugger.dialogs.treetable.model;

import com.veltera.debugger.GraphDebugger;
import com.veltera.debugger.ParagraphObject;
import com.veltera.debugger.ThreadObject;

/**
 * The table model for the Thread View
 */
public class ThreadModel extends VectorModel {
	/**
	 * Name of the current thread; starts as an empty string, so no row is checked until it is set.
	 */
	protected String currThread;

	/***************************************************************************
	 * Constructor
	 * 
	 * @param graphDebug The instance of the debugger
	 **************************************************************************/
	public ThreadModel(GraphDebugger graphDebug) {
		super(new Class[] { Boolean.class, String.class, String.class,
				String.class }, new String[] { "", "Name", "Paragraph",
				"Program" }, 0, graphDebug);
		currThread = "";
	}

	public void setValueAt(Object value, Object node, int col) {
		if (node != vector && col == 0 && value instanceof Boolean && !graphDebug.isProcessing())
		{
			ThreadObject thr = (ThreadObject) node;
			// Ticking the row that is already current sends nothing.
			if(!thr.getName().equals(currThread)){
				graphDebug.setTextCommand("thread " + thr.getName());
			}
		}
	}

	public String getCurrThread() {
		return currThread;
	}

	public void setCurrThread(String currThread) {
		this.currThread = currThread;
	}

	public Object getValueAt(Object node, int col) {
		Object ret = null;
		if (node != vector) {
			ThreadObject thr = (ThreadObject)node;
			switch (col) {
        	case 0:
        		// The box is checked only when this thread's name equals currThread.
        		ret = new Boolean(thr.getName().equals(currThread));
        		break;
        	case 1:
        		ret = thr.getName();
        		break;
        	case 2:{
        		ParagraphObject[] parStack = thr.getParStack();
        		if(parStack != null && parStack.length > 0){
        			// The last entry of the paragraph stack is shown; for a stack of three entries
        			// that is index 2. A null or empty stack leaves the cell null.
        			ret = parStack[parStack.length-1].getName();
				}
        	}break;
        	case 3:{
        		ParagraphObject[] parStack = thr.getParStack();
        		if(parStack != null && parStack.length > 0){
        			ret = parStack[parStack.length-1].getProgName();
        		}
        	}break;
			};
		}
		return ret;
	}
}
