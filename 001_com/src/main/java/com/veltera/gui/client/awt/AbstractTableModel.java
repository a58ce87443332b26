/*
 * Passes table-model notifications on to a GridJTable and its GridViewS: most fire methods
 * invalidate the table, clear the grid's cached images by setting them to null, redo layout or the
 * vertical scroll, and repaint. Every fire method reads the parent table, so setTable must be
 * called first. getValueAt always returns null here.
 */
package com.veltera.gui.client.awt;

public class AbstractTableModel {
	
	GridJTable parent=null;
	
	public void setTable(GridJTable g) {
		parent=g;
	}
	
	public void fireTableDataChanged() {
		GridViewS gvs=parent.getGrid();
		parent.invalidate(true);
		gvs.mainsrcpanel.doLayout();
		gvs.computeVScroll();
		gvs.setBim(null);
		gvs.setMarginIm(null);
		gvs.getJTable().repaint();
	}
	
	public void fireTableStructureChanged() {
		GridViewS gvs=parent.getGrid();
		parent.invalidate(true);
		gvs.computeVScroll();
		gvs.setBim(null);
		gvs.setMarginIm(null);
		gvs.setHeaderIm(null);
		gvs.setRedraw(true);
		gvs.mainsrcpanel.doLayout();
		gvs.getJTable().repaint();
	}

	public void fireTableRowsInserted(int s, int e) {
		GridViewS gvs=parent.getGrid();
		// Appends exactly one row object, whatever s and e are; when prop_MASS_UPDATE is nonzero,
		// the relayout and repaint are skipped.
		GridViewRow rowObj = new GridViewRow(gvs, gvs.getMarginFlag());
		gvs.rowObjects.addElement(rowObj);
		if (gvs.prop_MASS_UPDATE == 0) {
			parent.invalidate(true);
			gvs.mainsrcpanel.doLayout();
			gvs.computeVScroll();
			gvs.setBim(null);
			gvs.setMarginIm(null);
			gvs.getJTable().repaint();
		}
	}
	
	public void fireTableRowsDeleted(int s, int e) {
		parent.invalidate(true);
	}
	
	public void fireTableRowsUpdated(int s, int e) {
		GridViewS gvs=parent.getGrid();
		parent.invalidate(true);
		// Shifts s past the heading rows before indexing rowObjects, and e is ignored.
		s += gvs.getNumColHeadings();
		GridViewRow row = (GridViewRow)gvs.rowObjects.elementAt(s);
		row.setContentsIndex(s);
		row.invalidate(true);
		gvs.setRedraw(true);	
		gvs.getJTable().repaint();
	}

	public void fireTableCellUpdated(int s, int e) {
		GridViewS gvs=parent.getGrid();
		GridViewRow row = null;

		// s becomes an index into rowObjects past the heading rows; e is never read.
		s += gvs.getNumColHeadings();
		
		parent.invalidate(true);
		row = (GridViewRow)gvs.rowObjects.elementAt(s);
		row.setContentsIndex(s);
		row.invalidate(true);
		gvs.setRedraw(true);	
		gvs.getJTable().repaint();
	}


	public Object getValueAt(int i, int j) {
		return null;
	}
}
