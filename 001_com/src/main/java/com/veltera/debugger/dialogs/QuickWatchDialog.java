/*
 * Quick-watch dialog with three inputs: variable name (an editable combo), method/program and
 * property. A tree table shows the value that the debugger returns. Refresh hands a display
 * command to graphDebug and records lastCommand; the response later arrives through
 * commandExecuted, which rebuilds the table. Change value and Add monitor instead run a display
 * command straight through the invoker to prefill their follow-up dialogs. Every name used is
 * recorded in the "varname" NamesRecorder, which OffsetLengthDialog shares.
 */
package com.veltera.debugger.dialogs;

import com.veltera.debugger.DebugResponse;
import com.veltera.debugger.GraphDebugger;
import com.veltera.debugger.GraphUtilities;
import com.veltera.debugger.Settings;
import com.veltera.debugger.dialogs.treetable.model.VariableJTreeTable;
import com.veltera.debugger.dialogs.treetable.model.VariableModel;
import com.veltera.debugger.dialogs.treetable.model.VariableNode;
import com.veltera.debugger.dialogs.treetable.model.VariableTreeTableCellRenderer;
import com.veltera.debugger.tree.Tree;
import com.veltera.debugger.tree.TreeNode;
import com.veltera.gui.IsguiWorker;
import com.veltera.gui.client.swing.treetable.TreeTableModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeCellRenderer;

public class QuickWatchDialog extends DebugDialog {
	private static final long serialVersionUID = 123L;
	private GraphDebugger graphDebug;
	private GraphUtilities.ValueEditor valueEditor;
	
	private JButton refresh;
	private JButton addWatch;
	private JButton modifyValue;
	private JButton displayTree;
	private JButton close;
	private JComboBox variableName;
	private JTextField propertyName;
	private JTextField moduleName;
	private VariableJTreeTable variableTree;
	private JScrollPane variableScrollPane;
    private JCheckBox asHex;
	private VariableModel variableModel;
	/**
	 * Holds MONITOR, MODIFY_VALUE or REFRESH. commandExecuted reads it, and MONITOR has no case
	 * there, so its response is ignored.
	 */
	private int lastCommand;
	/**
	 * The last name sent by refresh. refreshCurrent displays it again after a value change or a
	 * hex toggle.
	 */
	private String currVarname;
	/**
	 * Set by displayTree and cleared only when updateTree runs.
	 */
	private boolean executingDisplayCommand;
	private boolean active;
	
	/**
	 * Five-column model. The root row is blanked by returning null unless showRootNode is set.
	 */
	private static class VariableModelExt extends VariableModel {
		private final boolean showRootNode;
		
		public VariableModelExt(VariableNode root, boolean showHex, boolean showRootNode) {
			super(root, showHex);
			this.showRootNode = showRootNode; 
		}

		protected Class[] getColumnTypes() {
			return new Class[] {
				TreeTableModel.class, String.class, String.class, String.class, String.class
			};
		}

		protected String[] getColumnNames() {
			return new String[] {
				"Name", "Offset", "Length", "Value", "Hex"
			};
		}

		public Object getValueAt(Object node, int column) {
			if (node == null || (node == root && !showRootNode)) {
				return null;
			}
			switch (column) {
			case 0:
				return ((VariableNode)node).getName();
			case 1:
				return String.valueOf(((VariableNode)node).getOffset());
			case 2:
				return String.valueOf(((VariableNode)node).getLength());
			case 3:
				return ((VariableNode)node).getTextValue();
			case 4:
				// showHexValues is inherited and toggled by the asHex checkbox; when it is off,
				// the column shows an empty string rather than null.
				return showHexValues ? ((VariableNode)node).getHexDump() : "";
			}
			return null;
		}
	}


	/**
	 * Uses the same key as OffsetLengthDialog, so a name entered in either dialog appears in both
	 * lists.
	 */
	private NamesRecorder nRec = NamesRecorder.getInstance("varname");
	
	/* values for lastCommand */
	
	/** Monitor command executed */
	private static final int MONITOR = 13;

	/** Modify value command executed */
	private static final int MODIFY_VALUE = 6;

	/** Refresh (display) command executed */
	private static final int REFRESH = 5;

	/**
	 * The constructor.
	 * 
	 * @param graphDebug
	 * @param parent
	 * @param title
	 */
	public QuickWatchDialog(GraphDebugger graphDebug,
			JFrame parent, String title) {
		super(parent, title, true);
		this.graphDebug = graphDebug;

		LMResize layout = new LMResize(10, 10, 5, 0);
		getContentPane().setLayout(layout);
		refresh = new JButton("Refresh");
		refresh.setMnemonic(KeyEvent.VK_R);
		refresh.addActionListener((e)->refresh());

		displayTree = new JButton("Show in Watched Variables");
		displayTree.setMnemonic(KeyEvent.VK_V);
		displayTree.addActionListener((e)->displayTree());

		modifyValue = new JButton("Change value");
		modifyValue.setMnemonic(KeyEvent.VK_H);
		modifyValue.addActionListener((e)->modifyValue());

		addWatch = new JButton("Add monitor");
		addWatch.setMnemonic(KeyEvent.VK_A);
		addWatch.addActionListener((e)->addMonitor());

		close = new JButton("Close");
		close.addActionListener((e)->closeDialog());
		close.setMnemonic(KeyEvent.VK_C);

		// Every button in the right column gets displayTree's preferred size. Refresh is placed so
		// that its right edge sits at x = 870, and each following button sits 10 px below the one
		// above it.
		Dimension d = layout.getPreferredSize(displayTree);
		refresh.setBounds(870 - d.width, 10, d.width, d.height);
		getContentPane().add(refresh, new LMResizeData(2));

		displayTree.setBounds(LMResize.getLeft(refresh), LMResize
				.getBottom(refresh)
				+ 10, d.width, d.height);
		getContentPane().add(displayTree, new LMResizeData(2));

		modifyValue.setBounds(LMResize.getLeft(refresh), LMResize
				.getBottom(displayTree)
				+ 10, d.width, d.height);
		getContentPane().add(modifyValue, new LMResizeData(2));

		addWatch.setBounds(LMResize.getLeft(refresh), LMResize
				.getBottom(modifyValue)
				+ 10, d.width, d.height);
		getContentPane().add(addWatch, new LMResizeData(2));

		close.setBounds(LMResize.getLeft(refresh), LMResize.getBottom(addWatch)
				+ 10, d.width, d.height);
		getContentPane().add(close, new LMResizeData(2));

		JLabel cmd = new JLabel("Variable name: ");
		d = layout.getPreferredSize(cmd);
		cmd.setBounds(10, 10, d.width, d.height);
		getContentPane().add(cmd);

		variableName = new JComboBox();
		Component comp = variableName.getEditor().getEditorComponent(); 
		if (comp instanceof JTextComponent) {
			comp.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(
					(JTextComponent)comp));
		}
		variableName.setEditable(true);

		JLabel label = new JLabel("Method/Program: ");
		d = layout.getPreferredSize(label);
		label.setBounds(LMResize.getLeft(cmd),
				LMResize.getBottom(cmd) + 20, d.width,
				d.height);
		getContentPane().add(label);

		moduleName = new JTextField();
		moduleName.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(
				moduleName));
		int tfPos = LMResize.getRight(label) + 5;
		moduleName.setBounds(tfPos, LMResize.getTop(label), LMResize
				.getLeft(refresh)
				- 10 - tfPos, moduleName.getPreferredSize().height);
		getContentPane().add(moduleName, new LMResizeData(1));

		// Placed after moduleName because its width is copied from moduleName's size, which is
		// only set once moduleName's setBounds has run.
		variableName.setBounds(LMResize.getLeft(moduleName), LMResize
				.getTop(cmd), moduleName.getSize().width, variableName
				.getPreferredSize().height);
		getContentPane().add(variableName, new LMResizeData(1));

		JLabel propLabel = new JLabel("Property: ");
		d = layout.getPreferredSize(propLabel);
		propLabel.setBounds(LMResize.getLeft(cmd), LMResize.getBottom(label)
				+ 15, d.width, d.height);
		getContentPane().add(propLabel);

		propertyName = new JTextField();
		propertyName.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(
				propertyName));
		propertyName.setBounds(LMResize.getLeft(moduleName), LMResize
				.getTop(propLabel), moduleName.getSize().width, propertyName
				.getPreferredSize().height);
		getContentPane().add(propertyName, new LMResizeData(1));
		
		asHex = new JCheckBox("Show Hex Values");
		asHex.setMnemonic(KeyEvent.VK_X);
		// The lambda reads variableModel at event time, so it reaches whichever model the latest
		// rebuild created.
		asHex.addActionListener((ae)->{
			variableModel.setShowHexValues(asHex.isSelected());
			refreshCurrent();
		});
		d = layout.getPreferredSize(asHex);
		asHex.setBounds(LMResize.getLeft(cmd) + 5, LMResize.getBottom(propLabel)
				+ 15, d.width, d.height);
		getContentPane().add(asHex);

		// Must come after asHex is created, because createVariableTree reads asHex.isSelected().
		variableTree = createVariableTree(new VariableNode("", null, "", null),
				false);
		variableScrollPane = new JScrollPane(variableTree);
		int left = LMResize.getLeft(cmd);

		// Width runs from the left margin to 10 px short of the button column; the height starts
		// at 400.
		variableScrollPane.setBounds(left, LMResize.getBottom(asHex) + 10, LMResize
				.getLeft(refresh)
				- 10 - left, 400);
		getContentPane().add(variableScrollPane, new LMResizeData(5));

		pack();
		setDefaultButton(refresh);
	}

	/**
	 * Hex is used only when no property is given and the global setting is on. As a result,
	 * executeDisplayCommand never combines -x with property.
	 */
	private boolean getHexFlag() {
		return propertyName.getText().length() == 0
				&& Settings.getHexOption();
	}
	
	/**
	 * 
	 * @return true while a display command requested by the user is pending.
	 */
	public boolean isExecutingDisplayCommand() {
		return executingDisplayCommand;
	}

	/**
	 * Each call builds a new model, renderer, table and value editor, and overwrites the
	 * variableModel and variableTree fields. The caller must put the returned table into the
	 * scroll pane's viewport. Each call also hands the editor's popup menu to graphDebug again.
	 */
	private VariableJTreeTable createVariableTree(VariableNode node,
			boolean visRoot) {
		variableModel = new VariableModelExt(node, asHex.isSelected(), visRoot);
		VariableTreeTableCellRenderer treeRenderer = new VariableTreeTableCellRenderer(
				variableModel);
		variableTree = new VariableJTreeTable(treeRenderer, variableModel);
		// The renderer and the table refer to each other, so the table is handed back to the
		// renderer once it exists.
		treeRenderer.setTreeTable(variableTree);

		variableTree.setRootVisible(visRoot);
		
		variableTree.getTreeTableCellRenderer().setShowsRootHandles(true);
		variableTree.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		variableTree.setRowSelectionAllowed(true);
		variableTree.setFillsViewportHeight(true);
		variableTree.setColumnSelectionAllowed(false);
		variableTree.getTableHeader().setReorderingAllowed(false);

		valueEditor = GraphUtilities.getValueEditor(variableTree);
		graphDebug.addPopupMenu(valueEditor.getTextFieldDefaultPopup().getPopupMenu());
		
		variableTree.setDefaultEditor(String.class, valueEditor);

		// Offset and length hold short numbers, so their columns are capped at 80 px.
		variableTree.getColumnModel().getColumn(1).setPreferredWidth(80);
		variableTree.getColumnModel().getColumn(1).setMaxWidth(80);
		variableTree.getColumnModel().getColumn(2).setPreferredWidth(80);
		variableTree.getColumnModel().getColumn(2).setMaxWidth(80);
		
		final JTree treeTableCellRenderer = variableTree
				.getTreeTableCellRenderer();
		
		treeTableCellRenderer
				.setCellRenderer(new DefaultTreeCellRenderer() {
					private static final long serialVersionUID = 1L;

					public Component getTreeCellRendererComponent(JTree tree,
							Object value, boolean sel, boolean expanded,
							boolean leaf, int row, boolean hasFocus) {
						super.getTreeCellRendererComponent(tree, value, sel,
								expanded, leaf, row, hasFocus);
						// Removes the default node icons, leaving text only.
						setIcon(null);
						this.doLayout();
						return this;
					}
				});

		// Copies the selected node's qualified name into the combo's editor, cut at the first
		// "::". For example, "x::y" becomes "x".
		treeTableCellRenderer.addTreeSelectionListener((e) -> {
			VariableNode nv = (VariableNode)treeTableCellRenderer
			.getLastSelectedPathComponent();
			if (nv != null) {
				String name = nv.getQualifiedName(); 
				int idx;
				if ((idx = name.indexOf("::")) >= 0) {
					name = name.substring(0, idx);
				}
				variableName.getEditor().setItem(name);
			}
		});

		return variableTree;
	}

	/**
	 * Monitor selected variable. A Monitor dialog box is opened where it is
	 * possible to set how put breakpoints on changing values of the variable.
	 */
	private void addMonitor() {
		// Does nothing unless a non-empty name has been typed.
		Object o = variableName.getEditor().getItem();
		String varName = null;
		if (o != null && (varName = o.toString()).length() > 0) {
			String prop = propertyName.getText();
			// Runs display synchronously only to learn the variable's type; type 12 turns hex off
			// for the monitor dialog.
			DebugResponse r = executeDisplayCommand(varName, prop);
			boolean showHexFlag = getHexFlag();
			if (r != null && r.getReturnCode() == 0) {
				if (r.getVarType() == 12) {
					showHexFlag = false;
				}
			}
			String method = null;
			if (moduleName.getText().length() > 0) {
				method = moduleName.getText();
			}
			String s = graphDebug.showMonitorDialog(varName, method, prop, true,
					showHexFlag);
			// MONITOR is recorded only if the monitor dialog returned a result, but the name is
			// recorded in any case.
			if (s != null) {
				lastCommand = MONITOR;
			}
			removeAndInsert(varName);
		}
	}

	/**
	 * Refresh the variable's value
	 */
	private void displayTree() {
		// The flag stays set until updateTree runs. If the name box is empty, refresh sends
		// nothing and the flag remains set.
		executingDisplayCommand = true;
		refresh();
	}

	/**
	 * Set the variable name to be displayed in the variableName combo box.
	 * 
	 * @param varName variable name
	 */
	public void setVariableName(String varName) {
		if (varName != null && varName.length() > 0) {
			// The name is trimmed; a null or empty name leaves the editor unchanged.
			variableName.getEditor().setItem(varName.trim());
		}
	}

	/**
	 * Set the module name so it can be displayed in some dialog boxes.
	 * 
	 * @param moduleName module name
	 */
	public void setModuleName(String moduleName) {
		if (moduleName != null && moduleName.length() > 0) {
			this.moduleName.setText(moduleName);
		}
	}

	/**
	 * This method reacts to the refresh and modify value commands
	 */
	public boolean commandExecuted(DebugResponse r) {
		// Only successful responses are handled. MODIFY_VALUE re-reads the current variable and
		// returns false; REFRESH rebuilds the tree and returns true. lastCommand is not reset, so
		// a later response repeats the same reaction.
		if (r.getReturnCode() == 0) {
			switch (lastCommand) {
			case MODIFY_VALUE:
				refreshCurrent();
				break;
			case REFRESH:
				updateTree(r);
				return true;
			}
		}
		return false;
	}

	/**
	 * Goes straight to the invoker instead of setTextCommand, and does not touch lastCommand.
	 * Failed or null responses leave the tree unchanged.
	 */
	private void refreshCurrent() {
		if (currVarname != null) {
			String cmd = getDisplayCommand(currVarname);
			DebugResponse r = graphDebug.getInvoker().processCommand(cmd);
			if (r != null && r.getReturnCode() == 0) {
				updateTree(r);
			}
		}
	}

	/**
	 * Build the variable tree from a debugger response
	 * 
	 * @param r
	 */
	private void updateTree(DebugResponse r) {
		executingDisplayCommand = false;
		Tree tree = r.getTree();
		VariableNode rootNode;
		boolean visRoot = false;
		if (tree != null) {
			rootNode = GraphUtilities.buildVariableNode(tree);
			TreeNode rn = tree.getRoot();
			int n = rn.getChildCount();
			// The root row is shown when it has several children, or one child with a different
			// name. A root "r" whose only child is also "r" stays hidden, so the child appears at
			// the top.
			if (n > 1 || (n == 1 && !rn.getVarName().equals(rn.getChildren()[0].getVarName()))) {
				visRoot = true;
			}
		} else {
			// Without a tree, a hidden root with a single child carrying the plain text value is
			// built.
			rootNode = new VariableNode(r.getVarName(), null, "", null);
			VariableNode node = new VariableNode(r.getVarName(), null, "",
					rootNode);
			node.setTextValue(r.getVarValue());
		}
		variableTree = createVariableTree(rootNode, visRoot);
		variableScrollPane.getViewport().setView(variableTree);
		// Layout and full expansion of the new tree are handed to an IsguiWorker instead of
		// running inline.
		new IsguiWorker(false, () -> {
			variableScrollPane.doLayout();
			GraphUtilities.expandNode(variableTree.getTreeTableCellRenderer(), 
					variableModel.getRootNode());
		}).start();
	}

	/**
	 * Builds "display [-x] name [property prop]" without the -c module part. Example: hex on, name
	 * V, no property gives "display -x V".
	 */
	private DebugResponse executeDisplayCommand(String varName, String prop) {
		String cmd = "display";
		if (getHexFlag()) {
			cmd += " -x";
		}
		cmd += " " + varName;
		if (prop.length() > 0) {
			cmd += " " + "property" + " " + prop;
		}
		return graphDebug.getInvoker().processCommand(cmd);
	}
	
	/**
	 * Change the selected variable's value.
	 * 
	 * A command is built which is sent to the debugger. As a result an AcceptVariable dialog box
	 * is opened so it is possible to specify a command which sets the selected variable's value.
	 */
	private void modifyValue() {
		Object o = variableName.getEditor().getItem();
		String varName = null;
		if (o != null && (varName = o.toString()).length() > 0) {
			String prop = propertyName.getText();
			String value = null;
			boolean showHexFlag = getHexFlag();
			DebugResponse r = executeDisplayCommand(varName, prop);
			if (r != null && r.getReturnCode() == 0) {
				if (r.getVarType() == 12) {
					// For type 12, keeps only the text before the first space of the trimmed
					// value, if it has one.
					value = r.getVarValue().trim();
					int sp = value.indexOf(' ');
					if (sp >= 0) {
						value = value.substring(0, sp);
					}
					showHexFlag = false;
				} else {
					value = r.getVarValue().replaceAll("\\s+$", ""); // strip trailing whitespace only
				}
			}
			String method = null;
			if (moduleName.getText().length() > 0) {
				method = moduleName.getText();
			}
			// method is null when the module box is empty.
			String command = graphDebug.showAcceptVariableDialog(varName, method,
					value, prop, showHexFlag);
			// Only a non-null command is sent. Otherwise the recorder's added-name count is zeroed
			// and its mark cleared, so later names in this session are no longer counted.
			if (command != null) {
				lastCommand = MODIFY_VALUE;
				graphDebug.setTextCommand(command);
			} else {
				NamesRecorder.removeLastInstance();
			}
			removeAndInsert(varName);
		}
	}

	/**
	 * Build the display command.
	 * 
	 * @param var variable name
	 * @return the created command to display the variable
	 */
	private String getDisplayCommand(String var) {
		// -tree appears only when no property is given. Example: module M and name V give "display
		// -tree -c M V"; adding property P gives "display -c M V property P".
		String prop = propertyName.getText();
		StringBuffer sb = new StringBuffer();
		sb.append("display");
		if (prop.length() == 0) {
			sb.append(" ");
			sb.append("-tree");
		}
		if (moduleName.getText().length() > 0) {
			sb.append(" ");
			sb.append("-c");
			sb.append(" ");
			sb.append(moduleName.getText());
		}
		sb.append(" ");
		sb.append(var);
		if (prop.length() > 0) {
			sb.append(" ");
			sb.append("property");
			sb.append(" ");
			sb.append(prop);
		}
		return sb.toString();
	}

	/**
	 * Refresh variable's value.
	 * A display command is sent to the debugger.
	 */
	private void refresh() {
		Object o = variableName.getEditor().getItem();
		String varName = null;
		if (o != null && (varName = o.toString()).length() > 0) {
			String command = getDisplayCommand(varName);
			// lastCommand is set before the command is handed to graphDebug, so that
			// commandExecuted sees REFRESH when this command's response comes back.
			lastCommand = REFRESH;
			graphDebug.setTextCommand(command);
			currVarname = varName;
			removeAndInsert(varName);
		}
	}
	
	private void removeAndInsert(String name) {
		// The typed text is saved first, because removeAllItems and addItem change the combo's
		// selection; setSelectedItem puts it back afterwards.
		Object item = variableName.getEditor().getItem();
		nRec.removeAndInsert(name);
		variableName.removeAllItems();
		for (Iterator<String> it = nRec.names(); it.hasNext(); ) {
			variableName.addItem(it.next());
		}
		variableName.setSelectedItem(item);
	}
	
	/**
	 * 
	 * @see com.veltera.debugger.dialogs.DebugDialog#isActive()
	 */
	public boolean isActive() {
		return active;
	}
	/**
	 * 
	 * @see com.veltera.debugger.dialogs.DebugDialog#closeDialog()
	 */
	public void closeDialog() {
		active = false;
		// Keeps the recorded names and only zeroes the count of names added while the dialog was
		// open.
		NamesRecorder.removeLastInstance();
		super.closeDialog();
	}

	/**
	 * 
	 * @see com.veltera.debugger.dialogs.DebugDialog#setVisible(boolean)
	 */
	public void setVisible(boolean b) {
		// On show, the recorder is marked so that names added are counted. The property is
		// cleared, which makes refresh use -tree. The table is replaced with an empty one. The
		// list is refilled only when the editor is empty, so a name set earlier through
		// setVariableName survives, and refresh displays that name right away.
		active = b;
		if (b) {
			NamesRecorder.setLastInstance(nRec);
			propertyName.setText("");
			variableTree.clearSelection();
			variableTree = createVariableTree(new VariableNode("", null, "", null),
					false);
			variableScrollPane.getViewport().setView(variableTree);
			variableScrollPane.doLayout();
			Object v;
			if ((v = variableName.getEditor().getItem()) == null 
					|| v.toString().length() == 0) {
				variableName.removeAllItems();
				for (Iterator<String> it = nRec.names(); it.hasNext(); ) {
					variableName.addItem(it.next());
				}
			}
			refresh();
		}
		super.setVisible(b);
	}
}
