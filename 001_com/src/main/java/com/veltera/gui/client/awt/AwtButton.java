/*
 * Wraps one AWT widget (a Button, a Checkbox, a radio-style Checkbox or a PictureButton) in a
 * Container, so the widget's kind can change at run time while callers keep the same object.
 * setType, which the constructors and setImage also use, removes the current widget, builds the
 * new one and passes it through cloneButton. cloneButton copies colours, font, enabled state,
 * check state, visibility, the action command and every listener recorded in the Vectors. Each
 * inner class sends the AWT events it receives up to the enclosing BorderedFrame.MyWindow, and its
 * asyncProcessEvent filters them before the widget's own handling.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.client.PicobolWidget;
import com.veltera.preview.PictureButton;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The AwtButton class hides different components:
 * 
 * Button, Checkbox and Radiobutton (or a picture button when a bitmap is used)
 *  
 */
public class AwtButton extends Container	{
	// -----------------------------------------------------------------------------------------------
	// constants
	public static final int TYPE_BUTTON		= 0;
	public static final int TYPE_CHECKBOX	= 1;
	public static final int TYPE_RADIO		= 2;

	// -----------------------------------------------------------------------------------------------
	// member variables
	private int								type;
	private boolean							hasBitmap;

	private GenericButton					component;

	private Color							background;
	private Color							foreground;
	private Font							font;
	/**
	 * These Vectors mirror the listeners added to the inner widget, so that cloneButton can
	 * register them again on a replacement; each one is created on its first add and stays null
	 * until then.
	 */
	private Vector							mouseListeners;
	private Vector							keyListeners;
	private Vector							focusListeners;
	private Vector							actionListeners;
	private Vector							itemListeners;
	/**
	 * Kept so that a replacement widget gets the same command; getActionCommand prefers this value
	 * over the widget's own.
	 */
	private String							actionCommand;
	
	//only properly initialized for bitmap button
	private Image							img;

	// -----------------------------------------------------------------------------------------------
	// construction & initialisation
	public AwtButton(int type, boolean hasBitmap)	{
		// One row with any number of columns: the single child fills the container, whose insets
		// are always zero.
		setLayout(new GridLayout(1,0));
		setType(type, hasBitmap);
	}
	
	public AwtButton(int type, Image img) {
		// With a null img, a bitmap widget is built first, then setImage's null branch rebuilds it
		// as the plain widget for the type.
		this(type,true);
		setImage(img);	
	}

	// -----------------------------------------------------------------------------------------------
	// the new component retrieves the current values and listeners of the previous one
	private GenericButton cloneButton(GenericButton oldBtn, GenericButton newBtn)
	{
		// On the first setType there is no old widget, so the new one keeps its defaults.
		if (oldBtn == null)
			return newBtn;

		// Colours and font are taken from the old widget, not from the stored fields; the label is
		// not copied and must be set again after a type change.
		newBtn.setBackground(oldBtn.getBackground());
		newBtn.setForeground(oldBtn.getForeground());
		newBtn.setFont(oldBtn.getFont());
		newBtn.setEnabled(oldBtn.isEnabled());

		if (focusListeners != null)	{
			Enumeration e = focusListeners.elements();
			while(e.hasMoreElements())
				newBtn.addFocusListener((FocusListener) e.nextElement());
		}

		if (keyListeners != null)	{
			Enumeration e = keyListeners.elements();
			while(e.hasMoreElements())
				newBtn.addKeyListener((KeyListener) e.nextElement());
		}

		if (mouseListeners != null) {
			Enumeration e = mouseListeners.elements();
			while(e.hasMoreElements())
				newBtn.addMouseListener((MouseListener) e.nextElement());
		}

		if (actionListeners != null) {
			Enumeration e = actionListeners.elements();
			while(e.hasMoreElements())
				newBtn.addActionListener((ActionListener) e.nextElement());
		}

		if (itemListeners != null) {
			Enumeration e = itemListeners.elements();
			while(e.hasMoreElements())
				newBtn.addItemListener((ItemListener) e.nextElement());
		}
		if (actionCommand != null)
			newBtn.setActionCommand(actionCommand);
		// A plain button's getState always returns false, so going from a ticked checkbox to a
		// button and back leaves the box unticked.
		newBtn.setState(oldBtn.getState());
		newBtn.setVisible(oldBtn.isVisible());
		return newBtn;
	}

	public void setType(int t, boolean bmp) {
		type = t;
		hasBitmap = bmp;
		if (component != null)
			super.remove((Component)component);

		// Types other than 1 and 2 fall to the default and become a push button. A bitmap checkbox
		// and a bitmap radio both get the two-state picture button (bistate true), while the
		// bitmap push button is single-state.
		switch(type) {
		case TYPE_CHECKBOX	:
			if (hasBitmap)	{
				component = cloneButton(component,  new MyPictureButton(null, true, true));
			}
			else {
				component = cloneButton(component,  new MyCheckbox());
			}
			break;

		case TYPE_RADIO		:
			if (hasBitmap)	{
				component = cloneButton(component,  new MyPictureButton(null, true, true));
			}
			else {
				component = cloneButton(component,  new MyRadioButton());
			}
			break;

		case TYPE_BUTTON	:
		default				:			
			if (hasBitmap)	{
				component = cloneButton(component,  new MyPictureButton(null, true));
			}
			else {
				component = cloneButton(component,  new MyButton());
			}
			break;
		}

		// doLayout sizes the new child to the container straight away.
		super.add((Component)component);
		super.doLayout();
	}

	public Image getImage() {
		return img;
	}
	
	public void setImage(Image im) {
		img = im;
		// A non-null image forces the picture variant before updateImage; the cast holds because
		// setType builds a MyPictureButton whenever the bitmap flag is set.
		if (im != null) {
			// if the button had no image, as a result of replacing the image
			// the button component must be replaced too.
			if (!hasBitmap) setType(type,true);
			
			((MyPictureButton)component).updateImage(im);
			
		} else if (hasBitmap) {
			setType(type,false);	// found a "null" image
		}
		doLayout();
	}

	public void setBackground(Color c)	{
		background = c;
		// While component is still null, the colour is applied to the container itself.
		if (component != null) {
			component.setBackground(c);
		} else {
			super.setBackground(c);
		}
	}

	/**
	 * Returns the last colour given to setBackground when there is one, rather than asking the
	 * widget.
	 */
	public Color getBackground()	{
		if (background != null)
			return background;
		return super.getBackground();
	}

	public void setForeground(Color c)	{
		foreground = c;
		if (component != null) {
			component.setForeground(c);
		} else {
			super.setForeground(c);
		}
	}

	public Color getForeground()	{
		if (foreground != null)
			return foreground;
		return super.getForeground();
	}

	/**
	 * Enabled state is not stored here; it lives on the widget, and cloneButton copies it.
	 */
	public void setEnabled(boolean v) {
		if (component != null) {
			component.setEnabled(v);
		} else {
			super.setEnabled(v);
		}
	}

	public boolean	isEnabled()	{
		if (component != null) {
			return component.isEnabled();
		} else {
			return super.isEnabled();
		}
	}

	public void setFont(Font f) {
		font = f;
		if (component != null) {
			component.setFont(f);
		} else {
			super.setFont(f);
		}
	}

	public Font getFont()	{
		if (font != null)
			return font;
		return super.getFont();
	}

	/**
	 * These label and state calls need component to be set, which is true once construction ends;
	 * a picture button ignores labels and a push button ignores state.
	 */
	public void setLabel(String lbl) {
		component.setLabel(lbl);
	}

	public String	getLabel() {
		return component.getLabel();
	}

	public void setState(boolean s)	{
		component.setState(s);
	}

	public boolean	getState()	{
		return component.getState();
	}

	public void requestFocus()	{
		if (component != null) {
			component.requestFocus();
		}
	}

	public void setActionCommand(String s) {
		actionCommand = s;
		component.setActionCommand(s);
	}

	/**
	 * Both checkbox kinds and the picture button return null for their own command, so without a
	 * stored value the result can be null.
	 */
	public String getActionCommand() {
		if (actionCommand != null)
			return actionCommand;

		return component.getActionCommand();
	}
	
	// event handling functions

	public void addMouseListener(MouseListener l) {
		// Listeners added while there is no widget go on the container and are not carried over by
		// cloneButton.
		if (component != null) {
			if (mouseListeners == null) {
				mouseListeners = new Vector();
			}
			mouseListeners.addElement(l);
			component.addMouseListener(l);			
		} else {
			super.addMouseListener(l);
		}
	}

	public void removeMouseListener(MouseListener l) {
		if (component != null) {
			if (mouseListeners != null)
				mouseListeners.removeElement(l);
			component.removeMouseListener(l);
		} else {
			super.removeMouseListener(l);
		}
	}

	public void addKeyListener(KeyListener l) {
		if (component != null) {
			if (keyListeners == null)
				keyListeners = new Vector();

			keyListeners.addElement(l);
			component.addKeyListener(l);			
		} else {
			super.addKeyListener(l);
		}
	}

	public void removeKeyListener(KeyListener l) {
		if (component != null) {
			if (keyListeners != null)
				keyListeners.removeElement(l);
			component.removeKeyListener(l);
		} else {
			super.removeKeyListener(l);
		}
	}

	public void addFocusListener(FocusListener l) {
		if (component != null) {
			if (focusListeners == null)
				focusListeners = new Vector();

			focusListeners.addElement(l);
			component.addFocusListener(l);			
		} else {
			super.addFocusListener(l);
		}
	}

	public void removeFocusListener(FocusListener l) {
		if (component != null) {
			if (focusListeners != null)
				focusListeners.removeElement(l);
			component.removeFocusListener(l);
		} else {
			super.removeFocusListener(l);
		}
	}

	/**
	 * The listener is kept in the Vector even when the current widget ignores it (checkboxes drop
	 * action listeners), so a later switch to a button registers it.
	 */
	public void addActionListener(ActionListener l) {
		if (actionListeners == null)
			actionListeners = new Vector();

		actionListeners.addElement(l);
		component.addActionListener(l);
	}

	public void removeActionListener(ActionListener l) {
		if (actionListeners != null)
			actionListeners.removeElement(l);
		component.removeActionListener(l);
	}

	/**
	 * A push button ignores item listeners, but the Vector keeps them for a later switch to
	 * checkbox or radio.
	 */
	public void addItemListener(ItemListener l) {
		if (itemListeners == null)
			itemListeners = new Vector();

		itemListeners.addElement(l);
		component.addItemListener(l);
	}

	public void removeItemListener(ItemListener l) {
		if (itemListeners != null)
			itemListeners.removeElement(l);
		component.removeItemListener(l);
	}

	public java.awt.Insets getInsets() {
		return new Insets(0,0,0,0);
	}

	
	// some genericAPI
	private interface GenericButton extends PicobolWidget {
		void setLabel(String lbl);
		String getLabel();

		void setState(boolean state);
		boolean getState();

		void addActionListener(ActionListener l);
		void removeActionListener(ActionListener l);

		void addItemListener(ItemListener l);
		void removeItemListener(ItemListener l);

		void setActionCommand(String cmd);
		String getActionCommand();
	}

	// ---------------------------------------------------------------------
	// The real component
	// Button, Checkbox, Radiobutton

	private static class MyButton extends Button implements GenericButton {
		private int keyStatus;
		private ActionEvent spaceEvent;
		private boolean activated;
		private boolean selfAct;
		/**
		 * Caches the nearest BorderedFrame.MyWindow ancestor; a lookup that finds none is not
		 * cached and is tried again on the next call.
		 */
		private BorderedFrame.MyWindow grandParent;
		public MyButton() { super(); }
		public MyButton(String n) { super(n); }

		private BorderedFrame.MyWindow getGrandParent() {
			if (grandParent == null) {
				Container p = getParent();
				while (!(p instanceof BorderedFrame.MyWindow) && p != null) {
					p = p.getParent();
				}
				grandParent = (BorderedFrame.MyWindow)p;
			}
			return grandParent;
		}
		
		public void asyncProcessEvent(AWTEvent e) {
			// Key events are dropped unless setActiveAccept(true) was called; once accepted, they
			// fall through to default, reset keyStatus and reach Button's own handling.
			switch (e.getID()) {
				case KeyEvent.KEY_TYPED:
				case KeyEvent.KEY_PRESSED:
				case KeyEvent.KEY_RELEASED:
					if (!activated) break;
				default:
					keyStatus = 0;
					super.processEvent(e);
					break;
				case ActionEvent.ACTION_PERFORMED:
					if (activated || selfAct) {
						if (keyStatus == KeyEvent.KEY_TYPED) {
							keyStatus = ActionEvent.ACTION_PERFORMED;
							spaceEvent = (ActionEvent) e;
						} else {
							keyStatus = 0;
							super.processEvent(e);
						}
					} else {
						keyStatus = 0;
						super.processEvent(e);
					}
					break;
			}
			return;
		}
	
		/**
		 * Every event AWT sends to this button goes to the enclosing MyWindow instead, so the
		 * button must sit inside a BorderedFrame.MyWindow.
		 */
		protected void processEvent(AWTEvent e)	{
			getGrandParent().processEvent(e);
		}
		
		public void setActiveAccept(boolean b) { activated = b;	}	
		public boolean getActiveAccept() { return activated; }
		
		public void setSelfAct(boolean b) { selfAct = b; }	
		public boolean getSelfAct() { return selfAct; }
		
		public void addItemListener(ItemListener l) { }
		public void removeItemListener(ItemListener l) { }
		
		public void setState(boolean s)	{ }		
		public boolean getState()	{
			return false;
		}
	}

	private static class MyCheckbox extends Checkbox implements GenericButton {
		private boolean activated;
		private boolean selfAct;
		private BorderedFrame.MyWindow grandParent;
		private BorderedFrame.MyWindow getGrandParent() {
			if (grandParent == null) {
				Container p = getParent();
				while (!(p instanceof BorderedFrame.MyWindow) && p != null) {
					p = p.getParent();
				}
				grandParent = (BorderedFrame.MyWindow)p;
			}
			return grandParent;
		}
		
		public void asyncProcessEvent(AWTEvent e) {
			// When neither activated nor selfAct is set, an item event flips the state through
			// setState and returns, so item listeners never receive it.
			if (e instanceof ItemEvent) {
				if (! activated && !selfAct) {	//Toggle the state
					setState(!getState());
					return;
				} 
				super.processEvent(e);
			} else {
				// && binds tighter than ||: events that are not key events always pass, and key
				// events pass only when activated.
				if (activated || e.getID() != KeyEvent.KEY_PRESSED &&
					e.getID() != KeyEvent.KEY_RELEASED &&
					e.getID() != KeyEvent.KEY_TYPED) { 
					super.processEvent(e);
				} 
			}
			return;
		}

		protected void processEvent(AWTEvent e)	{
			getGrandParent().processEvent(e);
		}
		
		public MyCheckbox() { super(); }
		public MyCheckbox(String n) { super(n); }

		public void setActiveAccept(boolean b) { activated = b;	}	
		public boolean getActiveAccept() { return activated; }

		public void setSelfAct(boolean b) { selfAct = b; }	
		public boolean getSelfAct() { return selfAct; }
		
		public void addActionListener(ActionListener l) {	}
		public void removeActionListener(ActionListener l) { }
		public void setActionCommand(String cmd) { }
		public String getActionCommand() { return null;	}
	}

	/**
	 * Draws as a radio button through its own single-member CheckboxGroup, so it is never grouped
	 * with another AwtButton.
	 */
	private static class MyRadioButton extends MyCheckbox	{
		private CheckboxGroup cbg;

		public MyRadioButton() {
			super();
			cbg = new CheckboxGroup();
			setCheckboxGroup(cbg);
		}

		public void setState(boolean state)	{
			// Inside a group, Checkbox.setState(false) leaves the selected box ticked; clearing
			// the group's selection first lets false take effect.
			cbg.setSelectedCheckbox(null);
			super.setState(state);
		}
	}

	/**
	 * The bitmap variant used for all three types; it ignores labels and reports a null action
	 * command.
	 */
	private static class MyPictureButton 
						extends PictureButton 
						implements GenericButton {
		private boolean activated;
		private boolean selfAct;
		private BorderedFrame.MyWindow grandParent;
		
		public MyPictureButton(Image image) {
			super(image,null,false,false);
		}
		public MyPictureButton(Image image, Rectangle imagePortion) {
			super(image,imagePortion,false,false);
		}
		public MyPictureButton(Image image, Rectangle imagePortion,
						  boolean flat) {
			super(image,imagePortion,flat,false);			
		}
		public MyPictureButton(Image image, boolean flat) {
			super(image,null,flat,false);			
		}
		public MyPictureButton(Image image, boolean flat, boolean bistate) {
			super(image,null,flat,bistate);			
		}
		public MyPictureButton(Image img, Rectangle imagePortion,
							   boolean flat, boolean bistate) {
			super(img,imagePortion,flat,bistate);
		}
		
		public void setActiveAccept(boolean b) { activated = b;	}	
		public boolean getActiveAccept() { return activated; }
		
		public void setSelfAct(boolean b) { selfAct = b; }	
		public boolean getSelfAct() { return selfAct; }

		private BorderedFrame.MyWindow getGrandParent() {
			if (grandParent == null) {
				Container p = getParent();
				while (!(p instanceof BorderedFrame.MyWindow) && p != null) {
					p = p.getParent();
				}
				grandParent = (BorderedFrame.MyWindow)p;
			}
			return grandParent;
		}
		public void processEvent(AWTEvent e) {
			getGrandParent().processEvent(e);
		}
		/**
		 * Action events pass when activated or selfAct is set, key events pass only when
		 * activated, and every other event passes.
		 */
		public void asyncProcessEvent(AWTEvent e) {
			if (e instanceof ActionEvent) {
				if (activated || selfAct)	super.processEvent(e);
			} else {
				if (activated || e.getID() != KeyEvent.KEY_PRESSED &&
					e.getID() != KeyEvent.KEY_RELEASED &&
					e.getID() != KeyEvent.KEY_TYPED) { 
					super.processEvent(e);
				}
			}
			return;
		}
		
		public void setLabel(String lbl) { } 
		public String getLabel() { return null;	} 
		public String getActionCommand() { return null;	}	
	}
	
	/**
	 * The returned widget is replaced each time setType runs.
	 */
	PicobolWidget getComponent() {
		return component;
	}
	
	@Override
	public void setVisible(boolean v) {
		// Laying out on show sizes the child to the container's current bounds.
		super.setVisible(v);
		if (v) doLayout();
	}
}
