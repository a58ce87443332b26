/*
 * List box that sets the active-accept flag on itself and on each button it returns. Self-act is
 * ignored and always reads false.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;

public class PicobolListBox extends ListBox implements PicobolWidget {
	private static final long serialVersionUID = 1L;

	public PicobolListBox(GuiFactoryImpl guiFactory, boolean ownure, boolean exceptFirstRow, boolean selectAll, boolean sorted,
			GradientManager man) {
		super(guiFactory, ownure, exceptFirstRow, selectAll, sorted, man);
	}

	@Override
    public boolean getSelfAct() {
        return false;
    }

    /**
     * If getButtons returns null, only the list box itself is updated. Each element of a non-null
     * array is dereferenced, so the array must not hold null entries.
     */
    public void setActiveAccept(boolean bool) {
        super.setActiveAccept(bool);
        PicobolWidget[] buttons;
        if((buttons = getButtons())!=null) {
            for (int i = 0; i < buttons.length; i++) {
                buttons[i].setActiveAccept(bool);
            }		
        }
    }

    public void asyncProcessEvent(AWTEvent se) {
    }

    public void setSelfAct(boolean _selfAct) {
    }

}
