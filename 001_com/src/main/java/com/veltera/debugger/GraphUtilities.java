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
		private final JPopupMenu menu = new JPopupMenu();
		private final JMenuItem cut = new JMenuItem("Cut"), copy = new JMenuItem("Copy"),
				paste = new JMenuItem("Paste"), all = new JMenuItem("Select All");

		public TextFieldDefaultPopup(JTextComponent field) {
			this.field = field;
			cut.addActionListener(a -> field.cut());
			copy.addActionListener(a -> field.copy());
			paste.addActionListener(a -> field.paste());
			all.addActionListener(a -> field.selectAll());
			menu.add(cut);
			menu.add(copy);
			menu.add(paste);
			menu.addSeparator();
			menu.add(all);
		}

		public JPopupMenu getPopupMenu() {
			return menu;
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
			cut.setEnabled(field.isEditable() && field.getSelectedText() != null);
			copy.setEnabled(field.getSelectedText() != null);
			paste.setEnabled(field.isEditable());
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

	/** The editor of a value in a table of data items: a text field with its popup. */
	public static class ValueEditor extends javax.swing.DefaultCellEditor {
		private static final long serialVersionUID = 123L;
		private final TextFieldDefaultPopup popup;

		ValueEditor(javax.swing.JTextField field) {
			super(field);
			popup = new TextFieldDefaultPopup(field);
			field.addMouseListener(popup);
		}

		public TextFieldDefaultPopup getTextFieldDefaultPopup() {
			return popup;
		}
	}

	/** The editor of the values of a table, in the table's font. */
	public static ValueEditor getValueEditor(javax.swing.JTable table) {
		javax.swing.JTextField f = new javax.swing.JTextField();
		f.setFont(table.getFont());
		return new ValueEditor(f);
	}

	/** The nodes of the quick watch's table of a tree of data items (values in hexadecimal). */
	public static com.veltera.debugger.dialogs.treetable.model.VariableNode buildVariableNode(
			com.veltera.debugger.tree.Tree tree) {
		return node(tree.getRoot(), null);
	}

	private static com.veltera.debugger.dialogs.treetable.model.VariableNode node(
			com.veltera.debugger.tree.TreeNode t, com.veltera.debugger.dialogs.treetable.model.VariableNode parent) {
		com.veltera.debugger.dialogs.treetable.model.VariableNode n = new com.veltera.debugger.dialogs.treetable.model.VariableNode(
				t.getVarName(), null, t.getVarValue(), t.getVarOffset(), t.getVarLength(), parent);
		n.setHasChildren(t.getChildCount() > 0);
		for (com.veltera.debugger.tree.TreeNode c : t.getChildren())
			node(c, n);
		return n;
	}

	/** Expands the node and all the nodes under it. */
	public static void expandNode(javax.swing.JTree tree, com.veltera.debugger.dialogs.treetable.model.VariableNode node) {
		tree.expandPath(new javax.swing.tree.TreePath(node.getPath()));
		for (Object c : node.getChildren())
			expandNode(tree, (com.veltera.debugger.dialogs.treetable.model.VariableNode) c);
	}
}
