package com.veltera.debugger.dialogs.treetable.model;

import com.veltera.debugger.GraphDebugger;
import com.veltera.debugger.Watch;

/**
 * The table model for the Monitor View
 */
public class MonitorModel extends VectorModel
{
	/***************************************************************************
	 * Constructor
	 * 
	 * @param graphDebug The debugger instance
	 **************************************************************************/
	public MonitorModel(GraphDebugger graphDebug) {
		// Columns 0 and 2 are editable, so the checkbox and the value cell can both be edited.
		super(
			new Class[] { Boolean.class, String.class, String.class },
			new String[] { "", "Name", "Value" },
			new int[]{ 0, 2 },
			graphDebug);
	}

	/**
	 * Set the the watch as enabled, if the checkbox for the give watch order
	 * is set to false is goes in disabled state. If it is set to true it is
	 * enabled.
	 */
	public void setValueAt(Object value, Object node, int col) {
		// Only the checkbox column acts here; an edit to the Value column is accepted by the table
		// but changes nothing.
		if (node != vector && col == 0 && value instanceof Boolean && !graphDebug.isProcessing()) {
			Watch watch = (Watch) node;
			watch.setEnabled(((Boolean) value).booleanValue());
			graphDebug.setTextCommand(watch.getDebugCommand());
		}
	}

	public Object getValueAt(Object node, int col) {
		Object ret = null;
		if (node != vector) {
			Watch watch = (Watch)node;
			if(col == 0){
				ret = new Boolean(watch.isEnabled());
			} else if (col <= 2) {
				String s = watch.toString();
        		// The watch text is split at the first '='. For "X = 12  ", the name is "X" and
        		// the value is " 12", with only trailing blanks removed.
        		int i = s.indexOf('=');
        		String varName = null,varValue = null;
        		if(i >= 0){
        			varName = s.substring(0,i).trim();
        			varValue = "";
        			// A '=' at the end of the text leaves the value empty rather than reading past
        			// the end.
        			if(i < s.length()-1){
        				varValue = s.substring(i+1).replaceAll("\\s+$","");
        			}
        		}else{
        			// Text with no '=' is shown whole as the name, with an empty value.
        			varName = s;
        			varValue = "";
        		}
				ret = (col == 1) ? varName : varValue;
			}
		}
		return ret;
	}
}
