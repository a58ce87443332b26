/*
 * Presents a tree of VariableNode objects as a three-column tree table of name, text value and hex
 * dump. Child arrays are cached per node, and updateRoot merges a freshly read tree into the
 * existing nodes in place, so the displayed nodes stay the same objects. The merge drops or
 * replaces the cache entries it touches.
 */
package com.veltera.debugger.dialogs.treetable.model;

import com.veltera.gui.client.swing.treetable.AbstractTreeTableModel;
import com.veltera.gui.client.swing.treetable.TreeTableModel;

import java.util.HashMap;
import java.util.Map;

/**
 * The table model for the show variable dialog
 */
public class VariableModel extends AbstractTreeTableModel
{
	protected VariableNode rootNode;
	/**
	 * Maps a node to a snapshot array of its children. Keys match by VariableNode.equals, which
	 * compares path strings built from names and child indexes.
	 */
	private Map cache = new HashMap();
	private Class[] columnTypes;
	private String[] columnNames;
	protected boolean showHexValues;

	public VariableModel(VariableNode rootNode, boolean showHexValues) {
		super(rootNode);
		this.rootNode = (VariableNode)super.getRoot();
		// Column names and types are read once here from methods that subclasses may override.
		this.columnNames = getColumnNames();
		this.columnTypes = getColumnTypes();
    	this.showHexValues = showHexValues;
	}

	protected Class[] getColumnTypes(){
		return new Class[] { TreeTableModel.class, String.class, String.class };
	}

	/**
	 * Cell is editable only if it correspond to the tree
	 */
    public boolean isCellEditable(Object node, int column)
    {
        return column == 0;
    }

	protected String[] getColumnNames(){
		return new String[] { "Name", "Value", "Hex" };
	}

	public VariableNode getRootNode() {
		return rootNode;
	}

    public void updateRoot(VariableNode newNode){
    	updateNode(rootNode, newNode);
    }

	/**
	 * update the tree node pointed by oldNode using the informations
	 * contained in newNode
	 */
    public void updateNode(VariableNode oldNode, VariableNode newNode){
    	// setHexDump clears the text value, so setTextValue must come after it or the new text is
    	// lost.
    	oldNode.setName(newNode.getName());
    	oldNode.setHexDump(newNode.getHexDump());
    	oldNode.setTextValue(newNode.getTextValue());
    	oldNode.setHasChildren(newNode.hasChildren());
    	int oldSize = oldNode.getChildCount();
    	int newSize = newNode.getChildCount();
    	int minSize = Math.min(newSize, oldSize);
    	// Children present in both trees are merged pairwise by index, recursively.
    	for(int i=0;i<minSize;i++){
    		updateNode((VariableNode)oldNode.getChildAt(i),
    				(VariableNode)newNode.getChildAt(i));
    	}
    	cache.remove(oldNode);
    	// Child counts are still the originals here. For 5 old and 3 new children this gives -2,
    	// and children 3 and 4 are removed.
    	int newVars = newNode.getChildCount() - oldNode.getChildCount();
    	if(newVars != 0){
    		if(newVars > 0){
    			for(int i=minSize;i<newSize;i++){
    				// addChild also points the moved node's parent at oldNode.
    				oldNode.addChild((VariableNode)newNode.getChildAt(i));
    			}
    		}else{
    			for(int i=minSize;i<oldSize;i++){
    				// Each removal shifts later children left, so index minSize is removed every
    				// time.
    				VariableNode n = (VariableNode)oldNode.getChildAt(minSize);
    				oldNode.removeChildAt(minSize);
    				cache.remove(n);
    			}
    		}
    		// When counts are equal, the entry removed above is rebuilt lazily by getChildren.
    		cache.put(oldNode,oldNode.getChildren().toArray());
    	}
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
	 * The array is built once per node and reused until updateNode removes it.
	 */
	public Object[] getChildren(Object node){
    	Object [] children = (Object[]) cache.get(node);
        if (children == null) {
        	children = ((VariableNode)node).getChildren().toArray();
        	cache.put(node, children);
    	}
        return children;
    }

	public Object getChild(Object node, int col){
    	// Despite its name, col is the child index.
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

    public Object getValueAt(Object node, int col) {
        Object ret = null;
        // The root row has null in every column.
        if (node != null && node != rootNode) {
        	VariableNode n = (VariableNode)node;
            switch(col){
            case 0:
            	ret = n.getName();
            	break;
            case 1:
            	ret = n.getTextValue();
            	break;
            case 2:
            	// With hex values off, the column stays but shows an empty string.
            	ret = showHexValues ? n.getHexDump() : "";
            	break;
            };
        }
        return ret;
    }

	public boolean isShowHexValues() {
		return showHexValues;
	}

	public void setShowHexValues(boolean b) {
		// Only stores the flag; cells read it on their next getValueAt.
		this.showHexValues = b;
	}

}
