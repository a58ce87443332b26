package com.veltera.debugger.dialogs.treetable.model;

import com.veltera.debugger.GraphDebugger;
import com.veltera.gui.client.swing.treetable.AbstractTreeTableModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Base table model for the debugger views whose rows are held in a Vector,
 * such as the Breakpoint View, Monitor View and Thread View.
 */
public abstract class VectorModel extends AbstractTreeTableModel
{
	protected Vector vector;
	protected Map cache = new HashMap();
	protected Class[] columnTypes;
	protected String[] columnNames;
	protected boolean[] editableColumn;
	protected GraphDebugger graphDebug;

	/***************************************************************************
	 * Constructor
	 * 
	 * @param columnTypes type of column
	 * @param columnNames name of the column
	 * @param graphDebug instance of the debugger
	 **************************************************************************/
	public VectorModel(Class[] columnTypes, String[] columnNames,
		GraphDebugger graphDebug)
	{
		this(columnTypes, columnNames, new int[0], graphDebug);
	}

	/***************************************************************************
	 * Constructor
	 * 
	 * @param columnTypes type of column
	 * @param columnNames name of the column
	 * @param editableColumn index of editable column
	 * @param graphDebug instance of the debugger
	 **************************************************************************/
	public VectorModel(Class[] columnTypes, String[] columnNames,
		int editableColumn, GraphDebugger graphDebug)
	{
		this(columnTypes, columnNames, new int[] { editableColumn }, graphDebug);
	}

	/***************************************************************************
	 * Constructor
	 * 
	 * @param columnTypes type of column
	 * @param columnNames name of the column
	 * @param editableColumns list of the editables column number
	 * @param graphDebug instance of the debugger
	 **************************************************************************/
	public VectorModel(Class[] columnTypes,String[] columnNames,
		int[] editableColumns, GraphDebugger graphDebug) {
		// The root is an empty Vector whose elements are the rows; there is no deeper level.
		super(new Vector());
		vector = (Vector) getRoot();
		this.columnTypes = columnTypes;
		this.columnNames = columnNames;

		// The flags array is sized by the column types. An editable index outside that range
		// throws at construction.
		editableColumn = new boolean[columnTypes.length];
		for(int i=0;i<editableColumns.length;i++){
			editableColumn[editableColumns[i]] = true;
		}
		this.graphDebug = graphDebug;
	}

	public void setItems(Object[] arr)
	{
	    // Both the rows and the cached child arrays are dropped, so the next getChildren call
	    // rebuilds from the new items. A null array leaves the model empty.
	    vector.clear();
        cache.clear();
        if(arr != null){
    		for(int i=0;i<arr.length;i++){
    			vector.addElement(arr[i]);
    		}
        }
    }

	public boolean isCellEditable(Object node, int column) {
		// The root row is never editable, and no cell can be edited while the debugger is
		// processing.
		return (node != vector) && column < editableColumn.length
				&& editableColumn[column] && !graphDebug.isProcessing();
	}

	public Class getColumnClass(int col) {
    	if (col >= 0 && col < columnTypes.length)
    		return columnTypes[col];
    	return Object.class;
	}

    public int getChildCount(Object node) {
    	return getChildren(node).length;
	}

	/**
	 * The children are snapshotted once per node and then served from the cache until setItems
	 * clears it. Changes made directly to the vector are therefore not seen until then. Any node
	 * other than the root has no children.
	 */
	public Object[] getChildren(Object node){
    	Object [] children = (Object[]) cache.get(node);
        if (children == null) {
        	if (node == vector)
        		children = vector.toArray();
        	else
        		children = new Object[0];
        	cache.put(node, children);
    	}
        return children;
    }

	public Object getChild(Object node, int col){
    	// The col parameter is used as the child index; an index out of range throws.
    	return getChildren(node)[col];
    }

    public String getColumnName(int col) {
    	if (col >= 0 && col < columnNames.length)
    		return columnNames[col];
    	return null;
	}

    public int getColumnCount() {
        return columnNames.length;
    }

    public boolean isEmpty() {
        return vector.isEmpty();
    }

    public Object elementAt(int ndx) {
        return vector.elementAt(ndx);
    }

    public int size() {
        return vector.size();
    }

    public int indexOf(Object o) {
        return vector.indexOf(o);
    }

    public Object [] toArray() {
        return vector.toArray();
    }

    public Object [] toArray(Object [] a) {
        return vector.toArray(a);
    }

}
