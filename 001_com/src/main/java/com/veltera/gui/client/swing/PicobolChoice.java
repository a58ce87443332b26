/*
 * ComboBox subclass that filters events and focus requests using the PicobolWidget flags. An
 * optional OutAcceptListener may consume any event first. Key events are then dropped unless
 * active-accept or self-act is on, and a focus-lost event whose opposite component is this box
 * itself is ignored. When the popup opens with active-accept on, the item matching the current
 * text is selected again. Focus requests are skipped while hasFocusEditor returns true.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class PicobolChoice extends ComboBox implements PicobolWidget {
	private static final long serialVersionUID = 1L;
	private boolean activated;
	private boolean selfAct;

	public PicobolChoice(boolean editable, boolean caseSensitive) {
		super(editable, caseSensitive);
		addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				if (activated) {
					// Selects again only if the current text matches an item and some item is
					// already selected; for example, text matching item 2 while item 0 is selected
					// selects item 2.
					int beforeIndex = itemToIndex(getText());
					if (beforeIndex >= 0 && getSelectedIndex() >= 0) {
						select(beforeIndex);
					}
				}
			}
		});
	}

	protected void processEvent(AWTEvent event) {
		if (oaListener != null && oaListener.bufferedOutAcceptEvent(new OutAcceptEvent(event))) {
			return;
		}
		if (!activated
				&& !selfAct
				&& (event.getID() == KeyEvent.KEY_TYPED
						|| event.getID() == KeyEvent.KEY_RELEASED || event
						.getID() == KeyEvent.KEY_PRESSED)) {
			return;
		}
		if (event instanceof FocusEvent && ((FocusEvent) event).getID() == FocusEvent.FOCUS_LOST
				&& ((FocusEvent) event).getOppositeComponent() == this) {
			return;
		}
		super.processEvent(event);
	}

	public void setActiveAccept(boolean active) {
		activated = active;
	}

	public void asyncProcessEvent(AWTEvent e) {
	}

	public boolean getActiveAccept() {
		return activated;
	}

	public void setSelfAct(boolean selfAct) {
		this.selfAct = selfAct;
	}

	public boolean getSelfAct() {
		return selfAct;
	}

	public void requestFocus() {
		if (!hasFocusEditor()) {
			super.requestFocus();
		}
	}

	public boolean requestFocusInWindow() {
		if (!hasFocusEditor()) {
			return super.requestFocusInWindow();
		}
		return false;
	}

	public void hidePopup() {
		super.hidePopup();
	}

	/**
	 * Only one listener is held, so this replaces any earlier one.
	 */
	public void addOutAcceptListener(OutAcceptListener oaListener) {
		this.oaListener = oaListener;
	}
}
