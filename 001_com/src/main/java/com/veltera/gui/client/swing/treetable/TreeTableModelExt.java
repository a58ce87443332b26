package com.veltera.gui.client.swing.treetable;

/**
 * TreeTableModelExt allows to refresh the tree representation. 
 *
 */
public interface TreeTableModelExt extends TreeTableModel
{
	 /**
     * Notifies all listeners that have registered interest for
     * notification on this event type.
     * @param source the Object responsible for generating the event (typically the
     *               creator of the model object)  
     * @param path the path to the parent of the nodes that changed; use
     *             null to identify the root has changed.
     * @param childIndices the indices of the changed elements
     * @param children the changed elements
     */
    public void fireTreeStructureChanged(Object source, Object[] path,int[] childIndices, Object [] children);
}
