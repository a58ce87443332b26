/*
 * Date entry widget that holds active-accept and self-act flags and sends value changes and
 * calendar-button presses through the inherited date-entry listener. When self-act is off and a
 * listener is present, the listener sees a new value or popup request first and can refuse it by
 * throwing DateEntryVetoException. Otherwise the popup opens directly. Mouse release and click on
 * the calendar button are only offered to the out-accept listener.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.util.Date;

public class PicobolDateEntry extends DateEntry implements PicobolWidget{

	private static final long serialVersionUID = 1L;
	private boolean activated;
	private boolean selfAct;

	public PicobolDateEntry(int style, String pattern) {
		super(style, pattern);
	}

	public void setActiveAccept(boolean b) {
		activated = b;
	}

	public void asyncProcessEvent(AWTEvent evt) {
	}

	public boolean getActiveAccept() {
		return activated;
	}

	public void setSelfAct(boolean b) {
		selfAct = b;
	}

	public boolean getSelfAct() {
		return selfAct;
	}

	/**
	 * Returns true only when the listener vetoes by throwing. An equal date, self-act being set,
	 * or no listener all give false without the listener being called.
	 */
	protected boolean handleSetValue(Date newDate) {
		if (oldDate != null && oldDate.equals(newDate))
			return false;
		if (getSelfAct() || deListener == null) {
			return false;
		}
		try {
			deListener.stateWillChange(new DateEntryEvent(this, newDate));
		} catch (DateEntryVetoException me) {
			return true; // change vetoed
		}
		return false;
	}

	/**
	 * With self-act off and a listener present, the popup is not opened here: the listener is
	 * asked first, and an action event is fired only if it does not veto. Otherwise the popup
	 * opens directly. Nothing happens while the date chooser is disabled.
	 */
	protected void handleCalendarButtonMousePressed() {
		if (getDateChooser().isEnabled()) {
			if (!getSelfAct() && deListener != null) {
				try {
					deListener.popupWillBecameVisible(new DateEntryEvent(
							this));
					fireActionPerformedEvent();
				} catch (DateEntryVetoException e) {
					// popup vetoed
				}
			} else {
				showPopup();
			}
		}

	}

	protected void handleCalendarButtonMouseReleased(MouseEvent e) {
		if (oaListener != null
				&& oaListener.bufferedOutAcceptEvent(new OutAcceptEvent(e)))
			return;

	}

	protected void handleCalendarButtonMouseClicked(MouseEvent e) {
		if (oaListener != null
				&& oaListener.bufferedOutAcceptEvent(new OutAcceptEvent(e)))
			return;
	}


}
