/*
 * Menu bar that records on its RemoteMenu whether Alt was held for each key binding, then lets
 * normal binding processing run. The processEvent(KeyEvent) overload sends key events directly to
 * processKeyEvent.
 */
package com.veltera.gui.client.swing;

import java.awt.event.KeyEvent;

import javax.swing.JMenuBar;
import javax.swing.KeyStroke;

/**************************************************************************************************************************
 * This class takes the place of JMenuBar
 *
 */
public class PicobolMenuBar extends JMenuBar implements PicobolMenuElement {
	
	private static final long serialVersionUID = 1L;
	private RemoteMenu parent;
	
	public PicobolMenuBar(RemoteMenu parent){
		this.parent = parent;
	}

	public void processEvent(KeyEvent se) {
		super.processKeyEvent(se);
	}

    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
    	// The Alt flag is set only for a key press with Alt down while the menu is not using
    	// default Swing navigation. Every other binding call clears it.
    	if (e.getID() == KeyEvent.KEY_PRESSED && !parent.getNavigateSwingDefault() && (e.getModifiersEx() & KeyEvent.ALT_DOWN_MASK) == KeyEvent.ALT_DOWN_MASK) {
    		/*
    		 * Alt pressed per menu
    		 */
    		parent.setAltDownPressed(true);
    	} else {
    		parent.setAltDownPressed(false);
    	}
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	
}
