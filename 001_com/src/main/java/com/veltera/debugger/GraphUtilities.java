package com.veltera.debugger;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Small helpers the debugger's windows share.
 */
public abstract class GraphUtilities {

	/** The popup of a text field: cut, copy, paste and select all, on the right button. */
	public static class TextFieldDefaultPopup extends MouseAdapter {
		private final JTextComponent field;

		public TextFieldDefaultPopup(JTextComponent field) {
			this.field = field;
		}

		public void mousePressed(MouseEvent e) {
			show(e);
		}

		public void mouseReleased(MouseEvent e) {
			show(e);
		}

		private void show(MouseEvent e) {
			if (!e.isPopupTrigger())
				return;
			JPopupMenu menu = new JPopupMenu();
			JMenuItem cut = new JMenuItem("Cut");
			cut.addActionListener(a -> field.cut());
			cut.setEnabled(field.isEditable() && field.getSelectedText() != null);
			JMenuItem copy = new JMenuItem("Copy");
			copy.addActionListener(a -> field.copy());
			copy.setEnabled(field.getSelectedText() != null);
			JMenuItem paste = new JMenuItem("Paste");
			paste.addActionListener(a -> field.paste());
			paste.setEnabled(field.isEditable());
			JMenuItem all = new JMenuItem("Select All");
			all.addActionListener(a -> field.selectAll());
			menu.add(cut);
			menu.add(copy);
			menu.add(paste);
			menu.addSeparator();
			menu.add(all);
			menu.show(field, e.getX(), e.getY());
		}
	}

	/** The component gets the focus when its window is shown. */
	public static void setFirstFocusedComponent(final JComponent component) {
		component.addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && component.isShowing()) {
					component.removeHierarchyListener(this);
					SwingUtilities.invokeLater(() -> component.requestFocusInWindow());
				}
			}
		});
	}
}
