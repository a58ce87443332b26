/*
 * A mouse listener that opens a context menu on the platform popup trigger. Built with an invoker
 * and a RemoteMenu, it asks that menu to fire its popup events at a computed location. Built with
 * an EditableTextField, it creates on first use a standard undo, redo, cut, copy, paste, delete
 * and select-all menu that acts on the field, and it recomputes which items are enabled each time
 * the menu is requested.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.ScreenUtility;
import com.veltera.rts.Factory;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class PopupListener extends MouseAdapter {
	/**
	 * Created on first use by getDefaultPopup; the item fields below are assigned in the same pass
	 * and reused afterwards.
	 */
	private JPopupMenu defaultPopup;
	private JMenuItem undo;
	private JMenuItem redo;
	private JMenuItem cut;
	private JMenuItem copy;
	private JMenuItem paste;
	private JMenuItem delete;
	private JMenuItem selectAll;

	/**
	 * Set only by the first constructor, and textField only by the second, so a given instance
	 * follows just one of the two paths.
	 */
	private RemoteMenu popup;
	private BaseRemoteObject invoker;
	private EditableTextField textField;
	
	public PopupListener(BaseRemoteObject invoker, RemoteMenu popup) {
		super();
		this.popup = popup;
		this.invoker = invoker;
	}
	
	public PopupListener(EditableTextField textField) {
		super();
		this.textField = textField;
	}
	
	/**
	 * Both press and release are checked because some platforms report the popup trigger on press
	 * and others on release.
	 */
	public void mousePressed(MouseEvent e) {
		maybeShowPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
		maybeShowPopup(e);
	}

	public void maybeShowPopup(MouseEvent e) {
		maybeShowPopup(e, false);
	}

	/**
	 * Passing hack as true shows the menu even when the event is not a popup trigger.
	 */
	public void maybeShowPopup(MouseEvent e, boolean hack) {
		if (e.isPopupTrigger() || hack) {
			
			boolean enabled = true;
			// A disabled source component gets no menu of either kind.
			Component c = (Component)e.getSource();
			if(c != null) 
				enabled = c.isEnabled();
			if (!enabled) {
				return;
			}
			if (popup != null) {
				int x = e.getX();
				int y = e.getY();
				// A RemoteBaseGUIControl invoker supplies its own location for the event; any
				// other invoker uses the event's coordinates unchanged.
				if (invoker instanceof RemoteBaseGUIControl) {
					Point p = ((RemoteBaseGUIControl)invoker).getReferencedPopupLocation(e);
					x = (int)p.getX();
					y = (int)p.getY();
				}
				popup.firePopupMenuEvents(invoker, x, y);
			} else {
				// With no RemoteMenu, the default menu needs textField to be set, and only the
				// EditableTextField constructor sets it.
				getDefaultPopup().show((Component)e.getSource(), e.getX(), e.getY());
			}
		}
	}
	
	private JPopupMenu getDefaultPopup() {
		if(defaultPopup == null) {
			JPopupMenu popup = new JPopupMenu();
			
			undo = new JMenuItem(Factory.getSysMsg("undo"));
			undo.addActionListener(ev -> textField.undo());
			popup.add(undo);
			redo = new JMenuItem(Factory.getSysMsg("redo"));
			redo.addActionListener(ev -> textField.redo());
			popup.add(redo);
			popup.addSeparator();
			
			cut = new JMenuItem(Factory.getSysMsg("cut"));
			cut.addActionListener(ev -> textField.cut());
			popup.add(cut);
			copy = new JMenuItem(Factory.getSysMsg("copy"));
			copy.addActionListener(ev -> textField.copy());
			popup.add(copy);
			paste = new JMenuItem(Factory.getSysMsg("paste"));
			paste.addActionListener(ev -> textField.paste());
			popup.add(paste);
			delete = new JMenuItem(Factory.getSysMsg("delete"));
			delete.addActionListener(ev -> textField.replaceSelection(""));
			popup.add(delete);
			popup.addSeparator();
			
			selectAll = new JMenuItem(Factory.getSysMsg("selectall"));
			// Select all is queued with invokeLater, so it runs after the current action event has
			// been handled.
			selectAll.addActionListener(ev -> SwingUtilities.invokeLater(
					() -> textField.selectAll()));
			popup.add(selectAll);
			
			defaultPopup = popup;
		}

		// Item states are recomputed on every call. Example: editable text "abc" with nothing
		// selected enables select all (length 3) and disables cut, copy and delete.
		int length = textField.getText().length();
		boolean hasSelection = textField.hasSelection();
		boolean editable = textField.isEditable();
		undo.setEnabled(textField.canUndo() && editable);
		redo.setEnabled(textField.canRedo() && editable);
		cut.setEnabled(hasSelection && editable);
		copy.setEnabled(hasSelection);
		// Paste also needs ScreenUtility.canPaste to accept the field's class.
		paste.setEnabled(ScreenUtility.canPaste(textField.getClass()) && editable);
		delete.setEnabled(hasSelection && editable);
		selectAll.setEnabled(length > 0);

		return defaultPopup;
	}
	
	public boolean isDefaultPopupVisible() {
		return defaultPopup != null && defaultPopup.isVisible();
	}
	
	public JPopupMenu getPopupMenu() {
		// Returns the RemoteMenu's menuPopup when a menu was given; otherwise it returns the
		// default menu, which this call builds if needed and refreshes.
		return popup != null ? popup.menuPopup : getDefaultPopup();
	}
	

}
