package com.veltera.gui.client.swing.treetable;

import javax.swing.tree.TreeModel;

/**
 * TreeTableModel is the model of a tree table. It extends TreeModel
 * to add methods for getting information about the set of columns each
 * node in the TreeTableModel may have. Each column, like a column in
 * a TableModel, has a name and a type associated with it. Each node in
 * the TreeTableModel can return a value for each of the columns and
 * set that value if isCellEditable() returns true.
 *
 */
public interface TreeTableModel extends TreeModel {
	/**
	 * Returns the number of available columns.
	 * @return the number of available columns.
	 */
	public int getColumnCount();

	/**
	 * Returns the name for column number column.
	 * @param column the column index 
	 * @return the name for column given by column
	 */
	public String getColumnName(int column);
	
	/**
	 * Returns the type for column number column.
	 * @param column the column index
	 * @return the type for column given by column.
	 */
	public Class getColumnClass(int column);

	/**
	 * Returns the value to be displayed for node node, at column number column.
	 * @param node the row object
	 * @param column the column index
	 * @return the value to be displayed for node node, at column number column.
	 */
	public Object getValueAt(Object node, int column);

	/**
	 * Returns true if the value for node node, at column number column, can be edited.
	 * @param node the row object.
	 * @param column the column index.
	 * @return true if the value for node node, at column number column, can be edited.
	 */
	public boolean isCellEditable(Object node, int column);

	/**
	 * Sets the value for node node, at column number column.
	 * @param aValue the new value
	 * @param node the row object
	 * @param column the column index
	 */
	public void setValueAt(Object aValue, Object node, int column);
}
