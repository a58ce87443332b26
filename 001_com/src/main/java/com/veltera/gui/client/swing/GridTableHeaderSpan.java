package com.veltera.gui.client.swing;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Table header that switches to GridTableHeaderSpanUI when the grid has row or column spans, so
 * heading cells can cover several rows or columns.
 */
public class GridTableHeaderSpan extends JTableHeader{
	private static final String uiClassID = "GridTableHeaderSpanUI";

	protected List columnGroups   = new ArrayList();

	private GridViewS gvs;

	public GridTableHeaderSpan(TableColumnModel tableColumns, GridViewS gvs) {
		super(tableColumns);
		this.gvs = gvs;
	}

	/**
	 * Set the UI used to render this component.
	 * Uses the span UI when the grid has row/column spans.
	 */
	public void updateUI() {
		// The span check is made only when the UI is set, so a change in spans takes effect after
		// updateUI is called again.
		if(haveRowsColsSpan()){
			setUI(new GridTableHeaderSpanUI());
		}
		else {
			super.updateUI();
		}
	}

	/**
	 * Return true if it's necessary to paint the columns with span 
	 * @return true if it's necessary to paint the columns with span 
	 * @see GridViewS#intersectSpan(int,int)
	 * @see GridViewS#getRowsColsSpan(int,int)
	 */
	public boolean haveRowsColsSpan() {
		// Without a grid view, no spans are painted.
		return gvs!=null && gvs.haveRowsColsSpan();
	}

	/**
	 * Return the point contains two integer values: x = colspan, y = rowspan
	 * @param columnIndex column index
	 * @param rowIndex row index
	 * @return colspan and rowspan in a point
	 * @see GridViewS#getRowsColsSpan(int, int)
	 */
	public Point getRowsColsSpan(int columnIndex,int rowIndex) {
		return gvs.getRowsColsSpan(columnIndex,rowIndex);
	}

	public GridViewS getGVS() {
		return gvs;
	}
}
