/*
 * Callbacks TreeView calls before expanding, collapsing or changing the selection; throwing
 * TreeViewVetoException cancels the change, and doubleClick cannot veto.
 */
package com.veltera.gui.client.awt;

public interface TreeViewListener {
    public void doubleClick(TreeViewEvent tve);
    public void willExpand(TreeViewEvent tve) throws TreeViewVetoException;
    public void willCollapse(TreeViewEvent tve) throws TreeViewVetoException;
    public void selChange(TreeViewEvent tve) throws TreeViewVetoException;
}
