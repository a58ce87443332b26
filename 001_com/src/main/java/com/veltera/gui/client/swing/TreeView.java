/*
 * Displays a tree of TreeViewNode objects, drawing each node with its own colors and icon and
 * highlighting the filter text in HTML, and reports selection, editing, expansion and key events
 * to TreeViewListeners. Selection requests from add/remove/set go through changeVirtualSelection
 * and setSelectionPaths(paths, force). In single-selection mode these only store selectingPath and
 * fire valueWillChange, and the real selection changes when selectPaths is called. The text-field
 * editor exists only after setEditable(true), and focus, key and focusable settings are forwarded
 * to it from then on. Under the Windows look and feel a flat UI can replace the installed one.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.swing.treetable.JTreeTable;
import com.veltera.gui.client.swing.treetable.TreeTableCellRenderer;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TreeView extends TreeTableCellRenderer {
	/**
	 * Reused for every row. When the label is not opaque and showBackground is false, both
	 * background getters return null so nothing is filled behind the text. In a tree table the
	 * icon side depends on the node's getImgTrailing.
	 */
	private class MyTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {
		/**
		 * Set by setPaintGradient to the opposite of the gradient flag.
		 */
		private boolean showBackground;
		/**
		 * Kept in step by setTreeTable; true while the tree is inside a JTreeTable.
		 */
		private boolean isInTreeTable;

		/**
		 * Starts from the default label setup, then replaces the text with highlighted HTML,
		 * applies the node's colors when the row is unselected, and sets the column-0 icon.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, 
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			TreeViewNode node = (TreeViewNode)value;

			if(node != null && node.getRoot() instanceof Filterable) {
				// The current match node starts its occurrence count at 0 so that one occurrence
				// can equal currMatchNodeIdx. Other nodes start at Integer.MIN_VALUE, so all their
				// occurrences use the first color pair. For example, with currMatchNodeIdx 1 and
				// text "abab" filtered by "ab", the first "ab" gets the first pair and the second
				// gets the second pair.
				String str = getTextWithHighlight(node.toString(), 
						node == currMatchNode ? 0 : Integer.MIN_VALUE,
						((Filterable)node.getRoot()).getFilterString(), 
						((Filterable)node.getRoot()).isFilterCaseSensitive());
				// Null means empty text, an empty filter or no match, so the plain text set by
				// super stays.
				if(str != null) setText(str);
			}
			
			// Reset on every call because the same label paints every row; a previous node's
			// background would otherwise leave it opaque.
			setOpaque(false);
			// Selected rows keep the selection colors set by super; node colors apply only to
			// unselected rows.
			if (!sel) {
				if (node.getForeground() != null) {
					setForeground(node.getForeground());
				}

				if (node.getBackground() != null) {
					setOpaque(true);
					setBackground(node.getBackground());
				}
			}

			ImageIcon ico = node.getIcon(0);
			setIcon(ico);
			// The same icon is used when the tree is disabled.
			setDisabledIcon(ico);

			if (isInTreeTable) {
				// A nonzero trailing flag puts the text to the left of the icon.
				if (node.getImgTrailing(0) != 0) {
					setHorizontalTextPosition(SwingConstants.LEFT);
				}
				else {
					setHorizontalTextPosition(SwingConstants.RIGHT);
				}

			}

			doLayout();

			return this;
		}

		@Override public Color getBackgroundNonSelectionColor() {
			// Returning null makes the default painting skip the fill for unselected rows, leaving
			// whatever is painted behind the tree visible.
			return isOpaque() || showBackground ? super.getBackgroundNonSelectionColor() : null;
		}

		@Override public Color getBackground() {
			return isOpaque() || showBackground ? super.getBackground() : null;
		}
	}
	/**
	 * Text-field editor whose width follows its text as max(MIN_SIZE, text width + TEXT_PAD). For
	 * example, text 43 px wide gives 48, and empty text gives 20.
	 */
	private class MyTreeCellEditor extends DefaultCellEditor implements DocumentListener {
		private JTextField textField;
		private FontMetrics fm;
		/**
		 * Cleared by exitEditor around stopEditing, so a programmatic exit skips listener events
		 * and does not write the text back to the node.
		 */
		private boolean fireEvents = true;
		private final int MIN_SIZE = 20;
		private final int TEXT_PAD = 5;
		/**
		 * Line height of the current font, used as the field's preferred height.
		 */
		private int height;

		public MyTreeCellEditor(JTextField field) {
			super(field);
			textField = field;
			// Also fills fm and height, which the document callbacks and
			// getTreeCellEditorComponent need before any text arrives.
			setFont(TreeView.this.getFont());
			textField.getDocument().addDocumentListener(this);
			// Only a permanent focus loss ends editing, through the tree's stopEditing; a
			// temporary one keeps the edit open.
			textField.addFocusListener(new FocusAdapter() {

				@Override public void focusLost(FocusEvent e) {
					if(!e.isTemporary()) {
						TreeView.this.stopEditing();
					}    			
				}

			});
		}

		/**
		 * Attribute changes do not change the text width, so no resize is needed.
		 */
		public void changedUpdate(DocumentEvent e) {}

		public void setFont(Font f) {
			textField.setFont(f);
			fm = textField.getFontMetrics(f);
			height = fm.getHeight();
		}

		/**
		 * Resizes the field as the user types, keeping its current height.
		 */
		public void insertUpdate(DocumentEvent e) {
			int n = (fm.stringWidth(textField.getText()) + TEXT_PAD); 
			int w = Math.max(MIN_SIZE, n);
			textField.setSize(new Dimension(w, textField.getHeight()));
		}

		public void removeUpdate(DocumentEvent e) {
			int n = (fm.stringWidth(textField.getText()) + TEXT_PAD); 
			int w = Math.max(MIN_SIZE, n);
			textField.setSize(new Dimension(w, textField.getHeight()));
		}

		void setFireEvents(boolean b) {fireEvents = b;}

		public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, 
				boolean expanded, boolean leaf, int row) {
			// Sizes the field from the node text at edit start; selectAll lets the first keystroke
			// replace the old text.
			int n = (fm.stringWidth(value.toString()) + TEXT_PAD); 
			int w = Math.max(MIN_SIZE, n);
			textField.setPreferredSize(new Dimension(w, height));		
			textField.selectAll();
			return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
		}

		@Override public void cancelCellEditing() {
			// Listeners hear of the cancel before super ends editing and notifies the tree.
			fireCancelEditing();
			super.cancelCellEditing();
		}

		@Override public boolean stopCellEditing() {
			// With events off, the default behaviour ends editing normally.
			if(!fireEvents) {
				return super.stopCellEditing();
			}
			TreePath path = getEditingPath();

			// The event carries the node's old column-0 text, because the edited value is written
			// into the node only after this call. The method returns false without calling super,
			// so this editor itself fires no editingStopped.
			fireStopEditing(path);
			TreeViewNode lastPathComponent = (TreeViewNode) path.getLastPathComponent();
			if(lastPathComponent != null) lastPathComponent.setText(0, getCellEditorValue().toString());
			return false;
		}

		@Override public boolean isCellEditable(EventObject e) {
			// Mouse events never start editing; any other event, including null, which fails
			// instanceof, allows it.
			if(e instanceof MouseEvent) return false;
			return true;
		}

	}
	/**
	 * -1 until the first event; processEvent sets 1 on a mouse press and 2 on a key press, before
	 * the tree handles the event.
	 */
	private short changeSelectionCause = -1;
	private final MyTreeCellRenderer renderer;
	private Vector<TreeViewListener> treeViewListeners = new Vector<TreeViewListener>();
	private MyTreeCellEditor editor;
	private String toolTipText;
	/**
	 * Set by setSelectionPaths in single-selection mode; cleared by selectPaths and
	 * clearSelection.
	 */
	private TreePath[] selectingPath;
	/**
	 * Path under the last mouse press; null when the press was outside all rows.
	 */
	private TreePath lastMouseSelectedPath;
	/**
	 * Scratch model used only to work out the result of add/remove requests. It shares the real
	 * model's row mapper, and setSelectionMode keeps its mode in step.
	 */
	private DefaultTreeSelectionModel virtualModel;
	/**
	 * flat is the requested style, effective only under the Windows look and feel. showRootHandles
	 * is the caller's value, restored when flat is turned off.
	 */
	private boolean flat, showRootHandles;
	private FlatStyleUI fsui;
	/**
	 * True only while processEvent runs, including the default dispatch, so listeners can tell
	 * changes made during user input.
	 */
	private boolean processingEvent;
	/**
	 * Extra row height as a percentage of the font height; see updateRowHeight.
	 */
	private int vpadding = 20;
	private Color 
		matchingTextColorBackground = new Color(0xffffd732),
		matchingTextColorForeground = new Color(0xff323232),
		matchingTextColor2Background = new Color(0xff00ff00),
		matchingTextColor2Foreground = new Color(0xff323232);
	/**
	 * Set together by setCurrentMatch; the renderer matches the node by identity and the index per
	 * occurrence.
	 */
	private TreeViewNode currMatchNode;
	private int currMatchNodeIdx;

	public TreeView(IsTreeViewModel model, GradientManager gm) {
		// The editor stays null until setEditable(true).
		super(model, null);
		renderer = new MyTreeCellRenderer();
		this.setCellRenderer(renderer);
		setCellEditor(null);
		// A non-null tooltip registers the tree with the tooltip manager so
		// getToolTipText(MouseEvent) is asked, while the toolTipText field stays null.
		super.setToolTipText("");
		virtualModel = new DefaultTreeSelectionModel();
		// Sharing the row mapper lets the scratch model resolve rows the same way as the real one.
		virtualModel.setRowMapper(getSelectionModel().getRowMapper());      
		setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION); // Default selection mode
	}

	/**
	 * With gradient painting on, the renderer and the tree stop filling their background so the
	 * gradient shows through.
	 */
	void setPaintGradient(boolean pg) {
		renderer.showBackground = !pg;
		setOpaque(!pg);
	}    

	/**
	 * Paths whose selection has been requested but not yet applied.
	 * 
	 * @return Paths whose selection is pending.
	 */
	public TreePath[] getSelectingPaths() {return selectingPath;}

	/**
	 * Overrides <code>clearSelection</code> of <code>JTree</code>.
	 *
	 * @see JTree#clearSelection()
	 */
	@Override public void clearSelection() {
		super.clearSelection();
		// In a tree table this class's setLeadSelectionPath ignores calls, so the lead is cleared
		// through super.
		if(getTreeTable() != null) {
			super.setLeadSelectionPath(null);
		}

		selectingPath = null;
	}

	/**
	 * Overrides <code>setEditable</code> of <code>JTree</code>.
	 *
	 * @see javax.swing.JTree#setEditable(boolean)
	 */
	@Override public void setEditable(boolean editable) {
		super.setEditable(editable);
		// Creates the editor only once; later calls only toggle editability. With
		// invokesStopCellEditing set, an interrupted edit is stopped, and so reported, rather than
		// cancelled.
		if(editable && editor == null) {
			JTextField field = new JTextField();
			editor = new MyTreeCellEditor(field);
			this.setCellEditor(editor);

			setInvokesStopCellEditing(true);
		}
	}

	/**
	 * Overrides <code>addFocusListener</code> of <code>JTree</code>.
	 * 
	 * @see java.awt.Component#addFocusListener(java.awt.event.FocusListener) 
	 */
	@Override public void addFocusListener(FocusListener listener) {
		// Listeners added before the editor exists are not attached to its field.
		super.addFocusListener(listener);
		if(editor != null) {
			editor.textField.addFocusListener(listener);
		}
	}

	/**
	 * Overrides <code>removeFocusListener</code> of <code>JTree</code>.
	 * 
	 * @see java.awt.Component#removeFocusListener(java.awt.event.FocusListener)
	 */
	@Override public void removeFocusListener(FocusListener listener) {
		super.removeFocusListener(listener);
		if(editor != null) {
			editor.textField.removeFocusListener(listener);
		}
	}

	/**
	 * Overrides <code>addKeyListener</code> of <code>JTree</code>.
	 * 
	 * @see java.awt.Component#addKeyListener(java.awt.event.KeyListener)
	 */
	@Override public void addKeyListener(KeyListener l) {
		super.addKeyListener(l);
		if(editor != null) {
			editor.textField.addKeyListener(l);
		}
	}

	/**
	 * Overrides <code>removeKeyListener</code> of <code>JTree</code>.
	 * 
	 * @see java.awt.Component#removeKeyListener(java.awt.event.KeyListener)
	 */
	@Override public void removeKeyListener(KeyListener l) {
		super.removeKeyListener(l);
		if(editor != null) {
			editor.textField.removeKeyListener(l);
		}
	}


	/**
	 * Overrides <code>setFocusable</code> of <code>JTree</code>.
	 * 
	 * @see javax.swing.JComponent#setFocusable(boolean)
	 */
	@Override public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		if(editor != null) {
			editor.textField.setFocusable(focusable);
		}
	}


	/**
	 * Adds a <code>TreeViewListener</code> listener to this TreeView.
	 */
	public void addTreeViewListener(TreeViewListener elt) {treeViewListeners.addElement(elt);}

	/**
	 * Removes a <code>TreeViewListener</code> listener from this TreeView.
	 */
	public void removeTreeViewListener(TreeViewListener elt) {treeViewListeners.remove(elt);}
	
	/**
	 * Overrides <code>scrollPathToVisible</code> of <code>JTree</code>.
	 * 
	 * @see javax.swing.JTree#scrollPathToVisible(javax.swing.tree.TreePath)
	 */
	public void scrollPathToVisible(TreePath path) {
		// scrollRectToVisible is overridden to do nothing, so scrolling calls super directly.
		// makeVisible expands the ancestors first, so the path has bounds; null bounds leave the
		// view unchanged.
		if(path != null) {
			makeVisible(path);
			Rectangle r = getPathBounds(path);      
			if(r != null) {
				super.scrollRectToVisible(r);
				if (accessibleContext != null) {
					((AccessibleJTree)accessibleContext).fireVisibleDataPropertyChange();
				}
			}	
		}
	}


	// Scrolling is done explicitly through superScrollRectToVisible.
	@Override public void scrollRectToVisible(Rectangle rect) {
	}

	/**
	 * Lets other classes scroll even though this class's scrollRectToVisible does nothing.
	 */
	void superScrollRectToVisible(Rectangle rect) {
		super.scrollRectToVisible(rect);
	}

	/**
	 * Overrides <code>addSelectionInterval</code> of <code>JTree</code>.
	 * 
	 * @see javax.swing.JTree#addSelectionInterval(int, int)
	 */
	public void addSelectionInterval(int index0, int index1) {
		// Every add and remove variant ends in changeVirtualSelection.
		addSelectionPaths(getPathBetweenRows(index0, index1));
	}

	/**
	 * Overrides <code>addSelectionPath</code> of <code>JTree</code>.
	 * 
	 * @see javax.swing.JTree#addSelectionPath(javax.swing.tree.TreePath)
	 */
	public void addSelectionPath(TreePath path) {
		addSelectionPaths(new TreePath[] {path});
	}

	/**
	 * Overrides <code>addSelectionPaths</code> of <code>JTree</code>.
	 * 
	 * @see javax.swing.JTree#addSelectionPaths(javax.swing.tree.TreePath[])
	 */
	public void addSelectionPaths(TreePath[] paths) {
		changeVirtualSelection(paths, true);
	}

	/**
	 * Overrides <code>removeSelectionInterval</code> of <code>JTree</code>.
	 * 
	 * @see javax.swing.JTree#removeSelectionInterval(int, int)
	 */
	public void removeSelectionInterval(int index0, int index1) {
		removeSelectionPaths(getPathBetweenRows(index0, index1));
	}


	/**
	 * Overrides <code>removeSelectionPath</code> of <code>JTree</code>.
	 * 
	 * @see javax.swing.JTree#removeSelectionPath(javax.swing.tree.TreePath)
	 */
	public void removeSelectionPath(TreePath path) {
		removeSelectionPaths(new TreePath[] {path});
	}

	/**
	 * Overrides <code>removeSelectionPaths</code> of <code>JTree</code>.
	 * 
	 * @see javax.swing.JTree#removeSelectionPaths(javax.swing.tree.TreePath[])
	 */
	public void removeSelectionPaths(TreePath[] paths) {
		changeVirtualSelection(paths, false);
	}

	private void changeVirtualSelection(TreePath[] paths, boolean added) {
		// The scratch model is first set to the real selection. For example, in multiple mode with
		// A and B selected, removing A leaves B, which is applied and reported. Removing both
		// gives an empty result, which clears the selection and reports an empty array. In single
		// mode an empty result reaches setSelectionPaths, which ignores it.
		TreePath[] current = getSelectionPaths();

		if(current != null) virtualModel.setSelectionPaths(current);
		else virtualModel.clearSelection();

		if(added) virtualModel.addSelectionPaths(paths);
		else virtualModel.removeSelectionPaths(paths);

		// The virtual model computes the union or difference without touching the real selection;
		// a non-empty result then goes through setSelectionPaths so that the same vetoing and
		// listener events apply as for a direct selection; an empty one clears a multiple
		// selection and tells the listeners (a single one changes only through valueWillChange).
		TreePath[] result = virtualModel.getSelectionPaths();
		// While editing, an empty result also goes to setSelectionPaths, which returns at once.
		if((result == null || result.length == 0) && current != null && !isEditing()
				&& getSelectionModel().getSelectionMode() != TreeSelectionModel.SINGLE_TREE_SELECTION) {
			clearSelection();
			fireMultipleSelectionChanged(new TreePath[0]);
		}
		else setSelectionPaths(result, false);
	}

	/**
	 * Overrides <code>setSelectionInterval</code> of <code>JTree</code>.
	 * 
	 * @see javax.swing.JTree#setSelectionInterval(int, int)
	 */
	public void setSelectionInterval(int index0, int index1) {
		setSelectionPaths(getPathBetweenRows(index0, index1), false);
	}

	/**
	 * Overrides <code>setSelectionPath</code> of <code>JTree</code>.
	 * 
	 * @see javax.swing.JTree#setSelectionPath(javax.swing.tree.TreePath)
	 */
	public void setSelectionPath(TreePath path) {
		setSelectionPaths(new TreePath[] {path}, false);
	}

	/**
	 * Overrides <code>setSelectionPaths</code> of <code>JTree</code>.
	 * 
	 * @see javax.swing.JTree#setSelectionPaths(javax.swing.tree.TreePath[])
	 */
	public void setSelectionPaths(TreePath[] paths) {
		setSelectionPaths(paths, false);
	}

	void setSelectionPaths(TreePath[] paths, boolean force) {
		// Requests are ignored while editing and when paths is null or empty.
		if(isEditing()) return;
		if ( paths == null || paths.length == 0 ) {
			return;
		}

		// In single mode the real selection is untouched. The first path is offered to listeners
		// through valueWillChange only when it differs from the current one, or when force is set.
		if(getSelectionModel().getSelectionMode() == TreeSelectionModel.SINGLE_TREE_SELECTION) {
			TreePath[] selection = getSelectionPaths();
			if(force || selection == null || selection.length != 1 || 
					!selection[0].equals(paths[0])) {
				selectingPath = paths;
				fireValueWillChange(paths[0]);
			}

		}
		else {
			TreePath[] selection = getSelectionPaths();
			boolean send = false;

			// Paths are compared position by position, so the same set in a different order counts
			// as a change. For example, [A,B] against [B,A] sets send.
			if(selection != null && selection.length == paths.length) {
				for(int i = 0; i < selection.length; i++) {
					if(!selection[i].equals(paths[i])) {
						send = true;
						break;
					}
				}
			}
			else send = true;

			if(send) {
				super.setSelectionPaths(paths);
				fireMultipleSelectionChanged(paths);
			}
		}
	}

	public void selectPaths(TreePath[] paths) {
		selectPaths(paths, true);
	}

	/**
	 * Applies the selection directly, without vetoing or events, and drops any pending request.
	 * paths[0] must exist when in a tree table or scrolling.
	 */
	public void selectPaths(TreePath[] paths, boolean scroll) {
		super.setSelectionPaths(paths);
		TreeTableView tt = (TreeTableView) getTreeTable();
		// Goes through super because this class's setLeadSelectionPath ignores calls in a tree
		// table.
		if(tt != null) super.setLeadSelectionPath(paths[0]);
		selectingPath = null;
		if(scroll) {
			if(tt != null) {
				// In a tree table the table scrolls to the column-0 cell of the row.
				int row = getRowForPath(paths[0]);
				Rectangle b = tt.getCellRect(row, 0, true);
				if(b != null) tt.scrollRectToVisible(b);
			}
			else {
				Rectangle b = getPathBounds(paths[0]);
				if(b != null) {
					// Narrowing the rectangle to the left edge makes only vertical scrolling
					// happen.
					b.x = 0;
					b.width = 1;
					super.scrollRectToVisible(b);
				}
			}
		}

	}

	/**
	 * Overrides <code>setBackground</code> of <code>JTree</code>.
	 * 
	 * @see java.awt.Component#setBackground(java.awt.Color)
	 */
	public void setBackground(Color bg) {
		super.setBackground(bg);
		// renderer is null if the superclass constructor calls this before the field is assigned.
		if(renderer != null) renderer.setBackgroundNonSelectionColor(bg);
	}
	
	/**
	 * Overrides <code>setForeground</code> of <code>JTree</code>.
	 * 
	 * @see java.awt.Component#setForeground(java.awt.Color)
	 */
	public void setForeground(Color fg) {
		super.setForeground(fg);
		if(renderer != null) renderer.setTextNonSelectionColor(fg);
	}

	/**
	 * Overrides <code>setFont</code> of <code>JTree</code>.
	 * 
	 * @see java.awt.Component#setFont(java.awt.Font)
	 */
	public void setFont(Font font) {
		// Passes the font to the renderer and editor, then recomputes the row height.
		super.setFont(font);
		if(renderer != null) renderer.setFont(font);
		if(editor != null) editor.setFont(font);
		updateRowHeight();
	}
	
	protected void updateRowHeight() {
		if (getModel() != null) {
			// For example, font height 15 with vpadding 20 gives round(15 × 1.2) + 1 = 19.
			setRowHeight(Math.round(
					getFontMetrics(getFont()).getHeight() * ((100.0f + vpadding) / 100)) + 1);
		}
	}

	/**
	 * Returns the change selection cause of the tree this.
	 * 
	 * @return the change selection cause of the tree
	 */
	public short getChangeSelectionCause() {return changeSelectionCause;}

	/**
	 * Sets the change selection cause of the tree to the given value.
	 * 
	 * @param changeSelectionCause - the cause.
	 */
	public void setChangeSelectionCause(short changeSelectionCause) {
		this.changeSelectionCause = changeSelectionCause;
	}

	/**
	 * Overrides <code>setToolTipText</code> of <code>JTree</code>.
	 * 
	 * @see javax.swing.JComponent#setToolTipText(java.lang.String)
	 */
	public void setToolTipText(String toolTipText) {
		super.setToolTipText(toolTipText);
		// Kept as a fallback for getToolTipText(MouseEvent).
		this.toolTipText = toolTipText;
	}

	/**
	 * Overrides <code>getToolTipText</code> of <code>JTree</code>.
	 * 
	 * @see javax.swing.JComponent#getToolTipText(java.awt.event.MouseEvent)
	 */
	public String getToolTipText(MouseEvent event) {
		// Order of choice: the node's column-0 hint, then the fixed tooltip, then the node text
		// when the row extends past the parent's width. For example, with parent width 200 and a
		// row at x 150 of width 80, 230 > 200 gives the text. Outside any row only the fixed
		// tooltip, or null, is returned.
		TreePath tp = getPathForLocation(event.getX(), event.getY());
		if (tp != null) {
			TreeViewNode gd = (TreeViewNode)tp.getLastPathComponent();
			String hint;
			if ((hint = gd.getHint(0)) != null) {
				return hint;
			}
			if (toolTipText != null) {
				return toolTipText;
			}
			if (getParent() != null) {
				Rectangle visibleRect = getPathBounds(tp);
				Dimension d = getParent().getSize();
				if (visibleRect.x + visibleRect.width > d.width)
					return gd.getText(0);
			}
		}
		else if (toolTipText != null) {
			return toolTipText;
		}
		return null;
	}

	/**
	 * Overrides <code>requestFocus</code> of <code>JTree</code>.
	 * 
	 * @see java.awt.Component#requestFocus()
	 */
	public void requestFocus() {
		// While editing, focus goes to the editor's text field.
		if(isEditing()) editor.textField.requestFocus();
		else super.requestFocus();
	}

	/**
	 * Overrides <code>requestFocusInWindow</code> of <code>JTree</code>.
	 * 
	 * @see javax.swing.JComponent#requestFocusInWindow()
	 */
	public boolean requestFocusInWindow() {
		if(isEditing()) return editor.textField.requestFocusInWindow();
		else return super.requestFocusInWindow();
	}

	/**
	 * Does nothing; editing is started through <code>editPath</code>.
	 */
	public void startEditingAtPath(TreePath path) {}

	/**
	 * Only notifies listeners; editing itself starts through editPath.
	 */
	public void actionEntry(TreePath path) {
		fireStartEditing();
	}

	/**
	 * Edits programmatically the specified path.
	 * 
	 * @param path - The path to edit.
	 */
	public void editPath(TreePath path) {
		if(editor != null) {
			// super is needed because this class's startEditingAtPath does nothing.
			super.startEditingAtPath(path);
			repaint();
		}
	}

	/**
	 * Exit this entry.
	 */
	public void exitEditor() {
		if(editor != null) {
			// With events off, stopCellEditing uses the default path, so editing ends without
			// listener events or writing to the node; events are switched back on afterwards.
			editor.setFireEvents(false);
			super.stopEditing();
			editor.setFireEvents(true);
		}
	}

	/**
	 * Null until setEditable(true) has created the editor.
	 */
	Component getEditorComponent() {
		if(editor != null) return editor.textField;
		return null;
	}

	public void setLeadSelectionPath(TreePath path) {
		// Ignored in a tree table; code that must set the lead there calls super.
		if(getTreeTable() == null) super.setLeadSelectionPath(path);
	}

	/**
	 * Overrides <code>processEvent</code> of <code>JTree</code>.
	 * 
	 * @see java.awt.Component#processEvent(java.awt.AWTEvent)
	 */
	protected void processEvent(AWTEvent e) {
		// The cause is recorded before super handles the event, so selection changes made during
		// that handling can read it; finally resets the flag even on the early return.
		processingEvent = true;
		try {
			switch(e.getID()) {
			case MouseEvent.MOUSE_PRESSED: {
				MouseEvent me = (MouseEvent)e;
				lastMouseSelectedPath = getPathForLocation(me.getX(), me.getY());
				changeSelectionCause = 1;
				
				break;
			}
			case KeyEvent.KEY_PRESSED: {
				KeyEvent ke = (KeyEvent)e;
				changeSelectionCause = 2;
				if(ke.getKeyCode() == KeyEvent.VK_RIGHT) {
					TreeViewNode gd = (TreeViewNode)getLastSelectedPathComponent();
					if(gd != null && gd.isLeaf()) {
						// The event is consumed by the listeners, not passed to the tree
						fireRightArrowPressedOnLeaf(getLeadSelectionPath(), ke);
						return;
					}
				}
				else if(ke.getKeyChar() == '*' && ke.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD
						&& ke.getModifiersEx() == 0) {
					TreeViewNode gd = (TreeViewNode)getLastSelectedPathComponent();
					if(gd != null && !gd.isLeaf()) {
						Enumeration<TreePath> paths = getPathsToExpand(gd);
						if(paths.hasMoreElements()) {
							fireExpandAllEvent(paths);
						}
					}
				}
				break;
			}
			}
			super.processEvent(e);
		}
		finally {
			processingEvent = false;
		}
	}
	
	/**
	 * Depth-first, parent before children. A node is included when it has children and is
	 * collapsed; leaves never are. For example, collapsed A with collapsed child B (which has
	 * children) and leaf C gives [A, A/B].
	 */
	public Enumeration<TreePath> getPathsToExpand(TreeViewNode node) {
		Vector<TreePath> paths = new Vector<TreePath>();
		getPathsToExpand(node, paths);
		return paths.elements();
	}
	
	private void getPathsToExpand(TreeViewNode node, Vector<TreePath> paths) {
		int count = node.getChildCount();
		if(count > 0) {
			TreePath tp = new TreePath(node.getPath());
			if(!isExpanded(tp)) {
				paths.addElement(tp);
			}
			for(int i = 0; i < count; i++) {
				getPathsToExpand((TreeViewNode)node.getChildAt(i), paths);
			}
		}
	}
	
	public boolean isProcessingEvent() {
		return processingEvent;
	}

	/**
	 * Expanded paths are gathered before the model reload so listeners get the state from before
	 * the sort.
	 */
	void tableSorted() {
		List<Enumeration<TreePath>> ep = new ArrayList<Enumeration<TreePath>>();
		getExpandedPaths(ep);
		IsTreeViewModel model = (IsTreeViewModel) getModel();
		model.reload();
		TreeViewEvent tve = new TreeViewEvent(this, ep);
		for(TreeViewListener tvl : treeViewListeners) {
			tvl.tableSorted(tve);
		}
	}

	/**
	 * Event with no text.
	 */
	private void fireCancelEditing() {
		TreeViewEvent tve = new TreeViewEvent(this, (String)null);
		for(TreeViewListener tvl : treeViewListeners) {
			tvl.cancelEditing(tve);
		}
	}

	private void fireStopEditing(TreePath tp) {
		// Carries the node's current column-0 text, which is still the text from before the edit.
		TreeViewEvent tve = new TreeViewEvent(this, 
				((TreeViewNode)tp.getLastPathComponent()).getText(0));
		for(TreeViewListener tvl : treeViewListeners) {
			tvl.stopEditing(tve);
		}
	}

	private void fireMultipleSelectionChanged(TreePath[] paths) {
		TreeViewEvent tve = new TreeViewEvent(this, paths);
		for(TreeViewListener tvl : treeViewListeners) {
			tvl.multipleSelectionChanged(tve);
		}
	}

	/**
	 * Carries only the first requested path.
	 */
	private void fireValueWillChange(TreePath tp) {
		TreeViewEvent tve = new TreeViewEvent(this, new TreePath[] {tp});
		for(TreeViewListener tvl : treeViewListeners) {
			tvl.valueWillChange(tve);
		}
	}

	private void fireStartEditing() {
		TreeViewEvent tve = new TreeViewEvent(this, (String)null);
		for(TreeViewListener tvl : treeViewListeners) {
			tvl.startEditing(tve);
		}
	}
	
	private void fireExpandAllEvent(Enumeration<TreePath> paths) {
		List<Enumeration<TreePath>> ep = new ArrayList<Enumeration<TreePath>>();
		ep.add(paths);
		TreeViewEvent tve = new TreeViewEvent(this, ep);
		for(TreeViewListener tvl : treeViewListeners) {
			tvl.expandAll(tve);
		}
	}
	
	/**
	 * Event carries the lead path and the key event.
	 */
	private void fireRightArrowPressedOnLeaf(TreePath tp, KeyEvent event) {
		TreeViewEvent tve = new TreeViewEvent(this, tp , event);
		for(TreeViewListener tvl : treeViewListeners) {
			tvl.rightArrowPressedOnLeaf(tve);
		}
	}

	/**
	 * Selection colors are stored in the renderer only.
	 */
	public void setSelectionBackground(Color c) {renderer.setBackgroundSelectionColor(c);}

	public Color getSelectionBackground() {return renderer.getBackgroundSelectionColor();}

	public void setSelectionForeground(Color c) {renderer.setTextSelectionColor(c);}

	public Color getSelectionForeground() {return renderer.getTextSelectionColor();}

	/**
	 * Recursively searches for all expanded paths under <code>parent</code>,
	 * placing each found expanded path in <code>expanded</code>.  This
	 * does not add <code>expandPath</code> itself to <code>expanded</code>.
	 */
	protected void getAllExpandedPaths(TreePath parent, TreePath expandPath, Vector<TreePath> expanded) {
		// Stops at a collapsed path, so nodes below it are never visited. expandPath is skipped by
		// identity, so an equal but distinct path is added.
		if(!isExpanded(parent)) {
			return;
		}

		if(parent != expandPath) {
			expanded.add(parent);

		}

		// Expanded, visit all the children of the path.
		TreeNode node = (TreeNode)parent.getLastPathComponent();
		if(node != null && node.getChildCount() > 0) {
			Enumeration enumeration = node.children();
			while(enumeration.hasMoreElements()) {
				TreeNode tn = (TreeNode)enumeration.nextElement();

				TreePath nextPath = parent.pathByAddingChild(tn);

				getAllExpandedPaths(nextPath, expandPath, expanded);
			}
		}
	}

	protected void setExpandedPaths(Vector<TreePath> paths) {
		Iterator<TreePath> pathIterator = paths.iterator();
		while(pathIterator.hasNext()) {
			TreePath treePath = pathIterator.next();
			// JTree's expandPath also expands the ancestors; paths are applied in iteration order.
			if(!isExpanded(treePath)) expandPath(treePath);
		}
	}

	/**
	 * Only the root's direct children are checked; each expanded one adds one enumeration of its
	 * expanded descendants.
	 */
	private void getExpandedPaths(List<Enumeration<TreePath>> v) {
		TreeModel tm = getModel();
		if (tm != null) {
			TreeViewNode root = (TreeViewNode)tm.getRoot();
			int expandedRows = root.getChildCount();
			for (int i = 0; i < expandedRows; i++) {
				TreeViewNode vn = (TreeViewNode)root.getChildAt(i);
				TreePath tp = new TreePath(vn.getPath());
				if (isExpanded(tp))
					v.add(getExpandedDescendants(tp));
			}
		}
	}

	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {

		// Sets the tree's background for the table row: the table's selection color, or the node's
		// own background, or the table's background.
		if (isSelected) 
			setBackground(table.getSelectionBackground());
		else {
			Color bg;
			TreePath path = getPathForRow(row);
			if (path == null || (bg = ((TreeViewNode)path.getLastPathComponent()).getBackground()) == null) 
				setBackground(table.getBackground());
			else
				setBackground(bg);
		}

		// Records which row the table is painting.
		this.visibleRow = row;

		return this;
	}

	public void setSelectionMode(int value) {
		// Keeps the scratch model in step so add/remove results follow the same mode.
		getSelectionModel().setSelectionMode(value);
		virtualModel.setSelectionMode(value);
	}
	
	public TreePath getLastMouseSelectedPath() {
		return lastMouseSelectedPath;
	}
	
	private static boolean isWindowsLaf() {
		return "com.sun.java.swing.plaf.windows.WindowsLookAndFeel".equals(UIManager.getLookAndFeel().getClass().getName());
	}

	public boolean isFlat() {
		// Flat style is effective only under the Windows look and feel.
		return flat && isWindowsLaf();
	}

	public void setFlat(boolean flat) {
		// Only a change does anything. Under another look and feel only the flag is stored.
		if(this.flat != flat) {
			this.flat = flat;

			if(isWindowsLaf()) {
				if(this.flat) {
					if(fsui == null) fsui = new FlatStyleUI("chevron_down2.png", "chevron_right2.png");
					// Flat forces root handles on; turning it off restores the caller's value.
					super.setShowsRootHandles(true);
				}
				else super.setShowsRootHandles(showRootHandles);
				Color sb = renderer.getBackgroundSelectionColor();
				Color sf = renderer.getTextSelectionColor();
				Color nsb = renderer.getBackgroundNonSelectionColor();
				Color nsf = renderer.getTextNonSelectionColor();
				// updateUI goes through setUI below and can reinstate look-and-feel colors in the
				// renderer, so the four colors are saved before and put back after.
				super.updateUI();
				renderer.setBackgroundSelectionColor(sb);
				renderer.setTextSelectionColor(sf);
				renderer.setBackgroundNonSelectionColor(nsb);
				renderer.setTextNonSelectionColor(nsf);
			}
		}
	}

	public void setUI(TreeUI ui) {
		// The flat UI replaces any UI being installed while flat is effective and it exists.
		super.setUI(isFlat() && fsui != null ? fsui : ui);
	}

	public void setShowsRootHandles(boolean newValue) {
		// Always remembered; while flat, applied only when flat is turned off.
		showRootHandles = newValue;
		if(!isFlat()) {
			super.setShowsRootHandles(newValue);
		}
	}

	public boolean isLocationInExpandControl(TreePath path, int mouseX, int mouseY) {
		// Delegates to the flat UI when flat is effective; otherwise false.
		if(isFlat()) {
			return fsui.isLocationInExpandControl(path, mouseX, mouseY);
		}
		else {
			return false;
		}
	}

	@Override
	public void setTreeTable(JTreeTable treeTable) {
		super.setTreeTable(treeTable);
		// Lets the renderer choose the text side by the trailing-image flag.
		renderer.isInTreeTable = treeTable != null;
	}

	public int getVPadding() {return vpadding;}
	
	public void setVPadding(int vpadding) {
		// Row height is recomputed only on a change.
		if(this.vpadding != vpadding) {
			this.vpadding = vpadding;
			updateRowHeight();
		}
	}

	@Override
	public Rectangle getVisibleRect() {
		// Inside a tree table the table's visible area is returned instead of the tree's.
		return getTreeTable() != null ? getTreeTable().getVisibleRect() : super.getVisibleRect();
	}
	
	/**
	 * Builds "#rrggbb" with two lowercase hex digits per channel; for example, Color(10, 200, 255)
	 * gives "#0ac8ff".
	 */
	private static String getRgbString(Color c) {
		String str = "#";
		String hex = Integer.toHexString(c.getRed());
		if(hex.length() == 1) str += "0";
		str += hex;
		hex = Integer.toHexString(c.getGreen());
		if(hex.length() == 1) str += "0";
		str += hex;
		hex = Integer.toHexString(c.getBlue());
		if(hex.length() == 1) str += "0";
		str += hex;
		return str;
	}

	/**
	 * Wraps each non-overlapping occurrence of the filter in a colored span. Matching uses
	 * lowercase copies when case-insensitive, but text is cut from the original so its case is
	 * kept. Each occurrence increments matchNodeIdx, and the one equal to currMatchNodeIdx gets
	 * the second color pair. For example, "Abcab" with filter "ab" gives spans around "Ab" and
	 * "ab". Returns null when there is no match or empty input.
	 */
	String getTextWithHighlight(String text, int matchNodeIdx, String filterText, boolean caseSensitive) {
		if(text == null || text.length() == 0 || filterText == null || filterText.length() == 0) return null;
		String textCmp = caseSensitive ? text : text.toLowerCase();
		String filterTextCmp = caseSensitive ? filterText : filterText.toLowerCase();
		int len = filterText.length();
		int pos1 = 0;
		int pos = textCmp.indexOf(filterTextCmp);
		if(pos >= 0) {
			String end2 = null;
			StringBuffer sb = new StringBuffer();
			// Text already starting with "<html>" is not wrapped a second time.
			if(!textCmp.startsWith("<html>")) {
				sb.append("<html>");
				end2 = "</html>";
			}
			while(pos >= 0) {
				sb.append(text.substring(pos1, pos));
				Color bg, fg;
				if(matchNodeIdx == currMatchNodeIdx) {
					bg = matchingTextColor2Background;
					fg = matchingTextColor2Foreground;
				}
				else {
					bg = matchingTextColorBackground;
					fg = matchingTextColorForeground;
				}
				sb.append("<span bgcolor=" + getRgbString(bg) + " color=" + getRgbString(fg) + ">");
				sb.append(text.substring(pos, pos + len));
				sb.append("</span>");
				pos1 = pos + len;
				// The search resumes after the match, so overlapping matches are not counted; for
				// example, "aaa" with filter "aa" has one.
				pos = textCmp.indexOf(filterTextCmp, pos1);
				matchNodeIdx++;
			}
			// Adds any text after the last match.
			if(pos1 < textCmp.length()) sb.append(text.substring(pos1));
			if(end2 != null) sb.append(end2);
			return sb.toString();
		}
		else return null;
	}

	public Color getMatchingTextColorBackground() {
		return matchingTextColorBackground;
	}

	public void setMatchingTextColorBackground(Color matchingColorBackground) {
		this.matchingTextColorBackground = matchingColorBackground;
	}

	public Color getMatchingTextColorForeground() {
		return matchingTextColorForeground;
	}

	public void setMatchingTextColorForeground(Color matchingTextColorForeground) {
		this.matchingTextColorForeground = matchingTextColorForeground;
	}

	public Color getMatchingTextColor2Background() {
		return matchingTextColor2Background;
	}

	public void setMatchingTextColor2Background(Color matchingTextColor2Background) {
		this.matchingTextColor2Background = matchingTextColor2Background;
	}

	public Color getMatchingTextColor2Foreground() {
		return matchingTextColor2Foreground;
	}

	public void setMatchingTextColor2Foreground(Color matchingTextColor2Foreground) {
		this.matchingTextColor2Foreground = matchingTextColor2Foreground;
	}

	void setCurrentMatch(TreeViewNode match, int idx) {
		// The renderer uses these on the next repaint.
		this.currMatchNode = match;
		this.currMatchNodeIdx = idx;
	}

	TreeViewNode getCurrentMatchNode() {
		return currMatchNode;
	}

	int getCurrentMatchNodeIndex() {
		return currMatchNodeIdx;
	}
	

	/**
	 * Created by setDragComponent; null when dragging is off.
	 */
	private java.awt.dnd.DragGestureRecognizer dragRecognizer;

	/** With a control, a drag of the tree goes to it (its DRAG-MODE); null: no drag. */
	public void setDragComponent(java.awt.dnd.DragGestureListener l) {
		// Any previous recognizer is detached from the tree first, so only one listener receives
		// drags. A new one offers copy only.
		if (dragRecognizer != null) {
			dragRecognizer.setComponent(null);
			dragRecognizer = null;
		}
		if (l != null) {
			dragRecognizer = java.awt.dnd.DragSource.getDefaultDragSource()
				.createDefaultDragGestureRecognizer(this, java.awt.dnd.DnDConstants.ACTION_COPY, l);
		}
	}

	/** The row under the point of a drop, the closest one when none is there. */
	public int getDropRow(java.awt.Point p) {
		// JTree returns -1 when the tree has no rows.
		return getClosestRowForLocation(p.x, p.y);
	}

	/**
	 * The tree itself is the drag-and-drop component.
	 */
	public javax.swing.JComponent getDragDropComponent() {
		return this;
	}
}
