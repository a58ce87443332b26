/*
 * Keeps a list of radio buttons and records which one is selected. Selecting a new button turns
 * the previous one off.
 */
package com.veltera.gui.client.awt;

import java.util.LinkedList;

public class RadioButtonGroup
{
	private LinkedList rbList;

	RemoteRadioButton selectedRB;
	public RadioButtonGroup() {
		rbList = new LinkedList();
		selectedRB = null;
	}

	public RemoteRadioButton getSelectedRadioButton() {
		return selectedRB;
	}

	/**
	 * Clears the previous choice unless it is the same button. Passing null turns off the current
	 * button and leaves none selected.
	 */
	public void setSelectedRadioButton(RemoteRadioButton rb) {
		RemoteRadioButton oldChoice = selectedRB;
		selectedRB = rb;
		if (oldChoice != null && oldChoice != rb) {
			oldChoice.setState(false);
		}
	}

	/**
	 * Returns null instead of throwing when the index is outside the list.
	 */
	public RemoteRadioButton getElementAt(int idx) {
		try {
			return (RemoteRadioButton)rbList.get(idx);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Duplicates are not checked, so a button added twice is listed twice, and removeElement takes
	 * out only its first occurrence.
	 */
	public void addElement(RemoteRadioButton rr) {
		rbList.add(rr);
	}

	public void removeElement(RemoteRadioButton rr) {
		rbList.remove(rr);
	}

	public int size() {
		return rbList.size();
	}
}
