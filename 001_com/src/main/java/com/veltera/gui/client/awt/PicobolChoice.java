/*
 * A Choice that implements PicobolWidget and sends every event to its nearest
 * BorderedFrame.MyWindow, which reaches the Choice's own handling through asyncProcessEvent, with
 * key events blocked unless active-accept is set. It also guards item access and selection against
 * bad indexes and forces a font size of 12.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.ScreenUtility;
import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;

public class PicobolChoice 
	extends 
		Choice
	implements 
		PicobolWidget {
  
  private 	boolean activated,
  				selfAct,
				enableItemEvent; 
  BorderedFrame.MyWindow grandParent;
  private boolean notify;
  
  public PicobolChoice(int csize) {	
	  // The item from ScreenUtility.getAll goes in through super.add, so it does not touch
	  // enableItemEvent.
	  super.add(ScreenUtility.getAll('W', csize));
  }
  
	public void add(String item) {
	  // Adding to an empty choice arms a one-shot filter: processItemEvent then drops the next
	  // item event and passes later ones on.
	  if (getItemCount() == 0) {
		  enableItemEvent = false;
	  }
      super.add(item);
	}
  
	protected void processItemEvent(ItemEvent e) {
		if (!enableItemEvent) {
			enableItemEvent = true;
		}
		else {
		super.processItemEvent(e);
		}
	}

  public void addNotify() {
	  super.addNotify();
	  // remove the sizing item added by the constructor
	  if (!notify) {
		  notify = true;
		  try {
				  super.remove(0);
		  } catch (java.lang.IllegalArgumentException ex) {}
	  }
  }

  private BorderedFrame.MyWindow getGrandParent() {
  	if (grandParent == null) {
  		Container p = getParent();
  		while (!(p instanceof BorderedFrame.MyWindow)) {
  			if (p == null) {
  				break;
  			}
  			p = p.getParent();
  		}
  		grandParent = (BorderedFrame.MyWindow) p;
  	}
  	return grandParent;
  }
	public void asyncProcessEvent(AWTEvent evt) {
	  if (activated || (evt.getID() != KeyEvent.KEY_PRESSED &&
				evt.getID() != KeyEvent.KEY_RELEASED &&
				evt.getID() != KeyEvent.KEY_TYPED)) {
		  super.processEvent(evt);
	  }
	}
	  
	protected void processEvent(AWTEvent evt) {
		getGrandParent().processEvent(evt);
	}
	
	public void setActiveAccept(boolean b) {
		activated = b;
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
	
	public void setFont(Font font) {
		// The name and style are kept but the size is always 12.
		font = new Font(font.getName(), font.getStyle(), 12);
		super.setFont(font);
	}
	
	public void select(int pos) {
		// Positions at or past the item count are ignored; a negative one reaches Choice, whose
		// IllegalArgumentException is swallowed.
		if (super.getItemCount() > pos) {
			try {
				super.select(pos);
			}
			catch (IllegalArgumentException illargex) {
			}
		}
	}
	
	/**
	 * Gives null when the choice is empty or the index is out of range.
	 */
	public String getItem(int index) {
		String Return = null;
		if (super.getItemCount() > 0) {
			try {
				Return = super.getItem(index);
			}
			catch (ArrayIndexOutOfBoundsException arryOObEx) {
			}
		}
		return Return;
	}
	
	/**
	 * Replaces the item by removing it and inserting the new text at the same place; indexes
	 * outside the items do nothing.
	 */
	public void modifyItemAt(int idx, String text) {
	  if (idx >= 0 && idx < super.getItemCount()) {
	  	super.remove(idx);
	  	super.insert(text, idx);
	  }
	}
}
