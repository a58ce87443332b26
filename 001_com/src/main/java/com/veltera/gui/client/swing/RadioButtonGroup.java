package com.veltera.gui.client.swing;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Group of {@link RemoteRadioButton}s.
 */

public class RadioButtonGroup {
	/**
	 * Holds the RemoteRadioButton members of the group in order of addition.
	 */
	private Vector rbList=new Vector();
	RemoteRadioButton selectedRB=null;
/**
 * Retrieve the <code>RadioButton</code> that is currently selected in this
 * <code>RadioButtonGroup</code>.
 */
public RemoteRadioButton getSelectedRadioButton() {
	return selectedRB;
}
/**
 * Set the selected button and deselect the previously selected one.
 */
public void setSelectedRadioButton(RemoteRadioButton rb) {
	RemoteRadioButton old=this.selectedRB;
	this.selectedRB=rb;
	// The previous button is cleared only when it differs from the new one, so selecting the same
	// button again keeps it on.
	if (old!=null && old!=rb)
		old.setState(false);
}
public RemoteRadioButton getElementAt(int i)
{
	// An index out of range returns null instead of throwing.
	try {
		return (RemoteRadioButton)rbList.elementAt(i);
	}
	catch(Exception ex)
	{
		return null;
	}
}
public void addElement(RemoteRadioButton rb)
{
	rbList.addElement(rb);
}
public void removeElement(RemoteRadioButton rb)
{
	rbList.remove(rb);
}
/**
 * Return the number of <code>RemoteRadioButton</code>s defined in this
 * <code>RadioButtonGroup</code>.
 */
public int size()
{
	return rbList.size();
}

/**
 * Checks whether the group value type (alphabetic or numeric) of the given
 * <code>RemoteRadioButton</code> differs from the other buttons of this
 * <code>RadioButtonGroup</code> and changes the group value type where needed.
 * Returns the values returned by the changes, or null if none.
 */
public Vector checkGroupValueType(RemoteRadioButton rrb) {
	Vector /*Integer*/oldValues = null;
	Integer oldValue= null;
	//Check to see if the group value needs to be changed
	if (rbList!=null && size()>1)
	{
		boolean discovered=false;
		// The loop stops at the first alphabetic member when the given button is numeric;
		// otherwise it visits every member.
		for(Enumeration en=rbList.elements();!discovered && en.hasMoreElements();)
		{
			RemoteRadioButton rb=(RemoteRadioButton)en.nextElement();
			if (!rrb.hasGroupValueAlpha() && rb.hasGroupValueAlpha())
			{
				/* The given button is numeric while the group has an alphabetic
				value: change the type of the given button and stop. */
				if ((oldValue=rrb.changeGroupValueType(false))!=null) {
					if (oldValues == null) {
						oldValues = new Vector();
					}
					oldValues.add(oldValue);
				}
				discovered=true;
			}
			else
				if (rrb.hasGroupValueAlpha() && !rb.hasGroupValueAlpha())
				{
					/* The given button is alphabetic: change the type of each
					numeric button of the group. */
					if ((oldValue=rb.changeGroupValueType(false))!=null) {
						if (oldValues == null) {
							oldValues = new Vector();
						}
						oldValues.add(oldValue);
					}
				}
		}
	}
	// Null when no type change returned a value.
	return oldValues;
}

}
