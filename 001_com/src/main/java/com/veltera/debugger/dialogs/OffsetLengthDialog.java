/*
 * Input dialog whose first field, the variable name, is an editable combo box filled from the
 * shared "varname" recorder; the second field is left to the superclass. A value read from the
 * combo is pushed back to the front of the recorder. Showing the dialog marks that recorder as the
 * last instance, so names added while it is open are counted.
 */
package com.veltera.debugger.dialogs;

import com.veltera.debugger.GraphUtilities;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

public class OffsetLengthDialog extends InputDialog {
	private NamesRecorder nRec;
	
	public OffsetLengthDialog(JFrame parent, String title, String[] initialValues) {
		super(parent, title, new String[] {"Variable name:", "Method/Program:"}, null, initialValues, new int[] {20, 20}, false, false);
	}
	
	protected JComponent createAndInitValueCmp(int idx, int maxSize, String initialValue) {
		if (idx > 0) {
			return super.createAndInitValueCmp(idx, maxSize, initialValue); 
		}
		JComboBox combo = new JComboBox();
		Component comp = combo.getEditor().getEditorComponent();
		if (comp instanceof JTextComponent) {
			comp.addMouseListener(new GraphUtilities.TextFieldDefaultPopup((JTextComponent)comp));
		}
		combo.setEditable(true);
		
		// nRec is set here on the first call for index 0. getValue depends on that call having
		// happened, and setVisible passes null to setLastInstance before it has.
		if (nRec == null) {
			nRec = NamesRecorder.getInstance("varname");
		}
		// The initial value is moved to the front of the recorder before the list is copied, so it
		// appears first and can then be selected.
		if (initialValue != null) {
			nRec.removeAndInsert(initialValue);
		}
		for (Iterator<String> it = nRec.names(); it.hasNext(); ) {
			combo.addItem(it.next());
		}
		if (initialValue != null) {
			combo.setSelectedItem(initialValue);
		}
		return combo;
	}
	
	protected String getValue(int idx, JComponent comp) {
		if (idx > 0) {
			return super.getValue(idx, comp); 
		}
		// Reads the editor item rather than the selected item, so text that was typed but never
		// committed to the list is still used.
		Object val = ((JComboBox)comp).getEditor().getItem();
		if (val != null) {
			nRec.removeAndInsert(val.toString());
			return val.toString();
		}
		return null;
	}
	
	public void setVisible(boolean v) {
		if (v) {
			NamesRecorder.setLastInstance(nRec);
		}
		super.setVisible(v);
	}
}
