/*
 * Entry field that offers the PicobolWidget flags and passes active-accept straight to its inner
 * text component. That component must itself be a PicobolWidget, or the casts throw
 * ClassCastException. Self-act is not stored: setting it does nothing and reading it always gives
 * false.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;

/**************************************************************************************************************************
 * This class is the same as com.veltera.gui.client.swing.EntryField but implements the com.veltera.gui.client.PicobolWidget
 *
 */
public class PicobolEntryField extends EntryField implements PicobolWidget {

    public PicobolEntryField(GuiFactoryImpl factory, boolean isPassword) {
        super(factory, isPassword);
    }

    public PicobolEntryField(GuiFactoryImpl factory) {
        super(factory);
    }

    public PicobolEntryField(GuiFactoryImpl factory, String text, int columns, int fixedLength) {
        super(factory, text, columns, fixedLength);
    }

    public PicobolEntryField(GuiFactoryImpl factory, int columns, String text, char format) {
		super(factory, columns, text, format);
	}

	public PicobolEntryField(GuiFactoryImpl factory, char format) {
		super(factory, format);
	}

	/**
	 * Nothing is kept here. The inner text component holds the flag, so getActiveAccept reads the
	 * same value back from it.
	 */
	public void setActiveAccept(boolean value) {
        ((PicobolWidget)textComponent).setActiveAccept(value);
    }

	public void asyncProcessEvent(AWTEvent se) {
	}

	public boolean getActiveAccept() {
        return ((PicobolWidget)textComponent).getActiveAccept();
    }

	public void setSelfAct(boolean _selfAct) {
	}

	public boolean getSelfAct() {
		return false;
	}

}
