/*
 * A GridViewS that implements PicobolWidget and routes its events to the nearest
 * BorderedFrame.MyWindow, or to its own handling when there is none. Grid events that come back
 * through asyncProcessEvent are passed to sendRet, and key events are then handled only while
 * active-accept is set.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.event.KeyEvent;

public class PicobolGrid extends GridViewS
        implements PicobolWidget
{
	private boolean activated,
	selfAct;

	public PicobolGrid(RemoteGrid prittyOne, boolean newOpt)
	{
		super(prittyOne, newOpt);
	}

	public boolean getActiveAccept()
	{
		return activated;
	}

	public boolean getSelfAct()
	{
		return selfAct;
	}

	public void setActiveAccept(boolean b)
	{
		activated = b;
		// The flag is also passed on to GridViewS, so the grid's own state stays in step with this
		// field.
		super.setActiveAccept(b);
	}

	public void setSelfAct(boolean b)
	{
		selfAct = b;
	}

	private BorderedFrame.MyWindow grandParent;

	/**
	 * The ancestor is cached once found; with no such ancestor the parents are searched again on
	 * each call.
	 */
	private BorderedFrame.MyWindow getGrandParent()
	{
		if (grandParent == null)
		{
			Container p = getParent();
			while (!(p instanceof BorderedFrame.MyWindow))
			{
				if (p == null)
				{
					break;
				}
				p = p.getParent();
			}
			grandParent = (BorderedFrame.MyWindow)p;
		}
		return grandParent;
	}

	protected void processEvent(AWTEvent evt)
	{
		if (getGrandParent() == null)
		{
			super.processEvent(evt);
		} else
		{
			grandParent.processEvent(evt);
		}
	}

	public void asyncProcessEvent(AWTEvent evt)
	{
		if (evt instanceof GridViewEvent)
		{
			// A GridViewEvent goes to sendRet first and then, if the filter below allows, also
			// through normal processing.
			sendRet((GridViewEvent)evt);
		}
		if (activated || (evt.getID() != KeyEvent.KEY_PRESSED &&
			evt.getID() != KeyEvent.KEY_RELEASED &&
			evt.getID() != KeyEvent.KEY_TYPED))
		{
			super.processEvent(evt);
		}
	}

	//Debug keyboard event
	private void debug(AWTEvent evt)
	{
		if (!(evt instanceof KeyEvent))
		{
			return;
		}
		KeyEvent ke = (KeyEvent)evt;
		switch (evt.getID())
		{
			case KeyEvent.KEY_TYPED:
				System.out.print("KEY_TYPED");
				break;
			case KeyEvent.KEY_PRESSED:
				System.out.print("KEY_PRESSED");
				break;
			case KeyEvent.KEY_RELEASED:
				System.out.print("KEY_RELEASED");
				break;
		}
		System.out.println("; keyChar = '" + ke.getKeyChar() + "', activated = " + activated);
	}
}
