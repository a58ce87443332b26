/*
 * Date chooser built on JDateChooser with a spinner editor that starts with no date and ignores
 * its own action events. Package code reaches the popup and calendar through accessors and runs
 * the inherited action on demand through intActionPerformed.
 */
package com.veltera.gui.client.swing;

import com.toedter.calendar.JCalendar;
import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.event.ActionEvent;

import javax.swing.JPopupMenu;

/**
 * 
 * Package widget class: implement a date entry component.
 */
class MyDateEntry extends JDateChooser {
	private static final long serialVersionUID = 1L;

    static public final String rcsid = "$Id: DateEntry.java 13950 2012-05-30 09:11:00Z devuser_100 $";
	public MyDateEntry(JSpinnerDateEditor editor) {
		super(editor);
		setDate(null);
	}

	JPopupMenu getPopup() {
		return popup;
	}

	public void actionPerformed(ActionEvent e) {
		// Override to discard the action
	}

	void intActionPerformed() {
		super.actionPerformed(null);
	}

	public JCalendar getJCalendar() {
		return jcalendar;
	}
}
