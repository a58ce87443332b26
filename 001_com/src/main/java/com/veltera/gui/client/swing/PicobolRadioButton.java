/*
 * Radio button that filters its own events by the active-accept and self-act flags. Each event
 * first goes to an out-accept listener, which can consume it.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;

public class PicobolRadioButton extends RadioButton implements PicobolWidget {	
	private boolean activated;
	private OutAcceptListener oaListener;
	private boolean selfAct;
	
	/**
	 * Always reports zero margins, whatever margin has been set.
	 */
	public Insets getMargin() {		
		return new Insets(0,0,0,0);		
	}	
	@Override
    protected void processEvent(AWTEvent e) {		
		if (oaListener!=null && oaListener.bufferedOutAcceptEvent(new OutAcceptEvent(e)))
			return ;
		// An item event that arrives while neither flag is set is not passed on. The selection is
		// flipped back instead, which undoes the user's toggle. Other events pass unless they are
		// key presses made while not active.
		if(e instanceof ItemEvent){ 
			if(activated || selfAct){				
				super.processEvent(e);			
			}
			else{
				setSelected(!isSelected()); // revert the toggled state
			}
		}
		else{
			if(activated ||e.getID()!=KeyEvent.KEY_PRESSED)
				super.processEvent(e); 
						
		}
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
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void addOutAcceptListener(OutAcceptListener listener){
		oaListener = listener;
	}

	
}
