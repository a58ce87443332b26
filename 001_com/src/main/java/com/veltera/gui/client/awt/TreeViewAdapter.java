/*
 * Implements every TreeViewListener callback as an empty method, so subclasses override only what
 * they need and never veto by default.
 */
package com.veltera.gui.client.awt;

// empty adapter for TreeViewListener
public class TreeViewAdapter implements TreeViewListener {
    public void doubleClick(TreeViewEvent tve) {
    }
    public void willExpand(TreeViewEvent tve) throws TreeViewVetoException {
    }
    public void willCollapse(TreeViewEvent tve) throws TreeViewVetoException {
    }
    public void selChange(TreeViewEvent tve) throws TreeViewVetoException {
    }
}
