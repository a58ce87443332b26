/*
 * An ActionEvent carrying one TreeViewNode and a SELECTED, EXPANDED or COLLAPSED id. It starts as
 * NONE, and selected, expanded and collapsed each set the node and overwrite the inherited id in
 * one chained call.
 */
package com.veltera.gui.client.awt;

import java.awt.event.ActionEvent;

// the TreeView event class
public class TreeViewEvent extends ActionEvent {
    /**
     * Ids start at 2000, above AWTEvent.RESERVED_ID_MAX, so they do not clash with AWT's own event
     * ids.
     */
    public final static int FIRST = 2000;
    public final static int SELECTED = FIRST;
    public final static int EXPANDED = 2001;
    public final static int COLLAPSED = 2002;
    public final static int NONE = 2003;
    public final static int LAST = NONE;

    public final static int PROGRAM = 0;
    public final static int MOUSE = 1;
    public final static int KEYBOARD = 2;

    /**
     * Defaults to PROGRAM; only changedByMouse changes it, to MOUSE.
     */
    private int changedBy = PROGRAM;

    private TreeViewNode node;

    public TreeViewEvent(Object source) {
        super(source, NONE, "treeview");
    }

    public TreeViewEvent selected(TreeViewNode n) {
        node = n;
        id = SELECTED;
        return this;
    }

    public TreeViewEvent expanded(TreeViewNode n) {
        node = n;
        id = EXPANDED;
        return this;
    }

    public TreeViewEvent collapsed(TreeViewNode n) {
        node = n;
        id = COLLAPSED;
        return this;
    }

    public TreeViewNode getNode() {
        return node;
    }

    public void changedByMouse() {
        changedBy = MOUSE;
    }

    public boolean isSelected() {
        return id == SELECTED;
    }

    public boolean isExpanded() {
        return id == EXPANDED;
    }

    public boolean isCollapsed() {
        return id == COLLAPSED;
    }

    public String toString() {
        return paramString();
    }

    /**
     * Any id outside 2000 to 2003 is shown as unknown type.
     */
    public String paramString() {
        String typeStr;
        switch (id) {
            case SELECTED:   typeStr = "SELECTED";                break;
            case EXPANDED:   typeStr = "EXPANDED";             break;
            case COLLAPSED:  typeStr = "COLLAPSED";            break;
            case NONE:  typeStr = "NONE"; break;
            default:         typeStr = "unknown type";
        }
        return "TreeViewEvent " + typeStr + ",node=" + node;
    }
}
