/*
 * Header UI for the grid that paints column headings either as one cell per column or, when the
 * grid has row/column spans, as a stack of heading rows for each column. The span cells are sized
 * by the grid's span data. paint walks the columns left to right, adding their widths to x, and in
 * span mode walks the heading rows top to bottom, adding row height times line height to y.
 * getPreferredSize sums the preferred column widths and takes its height from the heading count
 * plus a shown filter row.
 */
package com.veltera.gui.client.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GridTableHeaderSpanUI extends BasicTableHeaderUI {
	protected GridTableHeaderSpan getHeader() {
		// The cast requires the UI to be installed on a GridTableHeaderSpan.
		return (GridTableHeaderSpan)header;
	}  

	public void paint(Graphics g, JComponent c) {
		Rectangle clip = g.getClipBounds();

		if (header.getColumnModel().getColumnCount() <= 0) {
			return;
		}

		GridViewS gridView = getHeader().getGVS();

		int column      = 0;
		int rowRenderer = 0;
		Dimension size = header.getSize();           
		Rectangle cellRect = new Rectangle(0, 0,
				size.width, size.height);
		if(getHeader().haveRowsColsSpan()){
			TableCellRenderer renderer = null;
			TableColumn aColumn;
			TableColumn old_aColumn = null;
			Point point;
			int count_header = gridView.getNumColHeadings();
			int colspan = 0;
			int icol = 0;
			int col_pos = 0;
			int row_pos = 0;
			int rowspan = 0;
			int column_width = 0;
			int row_save = 0;

			boolean isspan = false;
			boolean exetipe = true;
			Enumeration en = header.getColumnModel().getColumns();

			while (en.hasMoreElements()) { 
				row_pos = 0;
				aColumn = (TableColumn)en.nextElement();
				// The model index is mapped through the grid's own model so span lookups use the
				// grid's column numbering.
				icol = gridView.getJTable().getMyModel().convertColumnIndexToModel(aColumn.getModelIndex());
				exetipe = true;
				int icount=0;
				while (icount < count_header) {
					isspan = false;
					point = getHeader().getRowsColsSpan(icol,icount);
					// A cell with no span data is skipped (advancing y one row) when it lies
					// inside another cell's span. Otherwise it is painted as 1x1, and only the
					// first such cell in a column is flagged as a span.
					if(point == null){
						Rectangle spanCellRect = gridView.intersectSpan(icol,icount);
						if(spanCellRect!=null){
							icount++;
							row_pos += (int)
							((gridView.getRowHeightData()+gridView.getRowHeightDividers())*gridView.getRowHeadingLineHeight()); 
							continue;
						}else if(exetipe){
							exetipe = false;
							isspan = true;
						}
						point = new Point(1,1);
					}
					// Spans below 1 are raised to 1, so the row loop always advances.
					if(point.x < 1) point.x =1; 
					if(point.y < 1) point.y =1;
					paintCellSpan(g, aColumn.getHeaderRenderer(), rowRenderer, icount, col_pos, row_pos, gridView,point.x,point.y,isspan);
					icount+=point.y;
					// Example: row height 18, divider 1 and line height 1.0 with rowspan 2 move y
					// down by 38.
					row_pos += (int)(point.y* (gridView.getRowHeightData() + gridView.getRowHeightDividers())*gridView.getRowHeadingLineHeight());
				}
				col_pos += aColumn.getWidth();
				++rowRenderer;
			}

		}
		else{
			Enumeration enumeration = header.getColumnModel().getColumns();
			while (enumeration.hasMoreElements()) {
				cellRect.height = size.height;
				cellRect.y      = 0;
				TableColumn aColumn = (TableColumn)enumeration.nextElement();
				cellRect.width = aColumn.getWidth();
				// Without spans, only columns that meet the clip rectangle are painted.
				if (cellRect.intersects(clip)) {
					paintCell(g, aColumn.getHeaderRenderer(), cellRect, rowRenderer);
				}
				cellRect.x += cellRect.width;
				++rowRenderer;
			}
		}
	}

	private void paintCellSpan(Graphics g, TableCellRenderer cellRenderer, int column, int i, int x,
			int y, GridViewS grid, int colspan, int rowspan, boolean isSpan)
	{
		// Only GridCellHeadRenderer renderers are painted; the component keeps its own size, and
		// only its position is set.
		if (cellRenderer != null && cellRenderer instanceof GridCellHeadRenderer) {
			int nrighe = ((GridCellHeadRenderer)cellRenderer).getNumeroRigheHeader();
			Component cell = null;
			cell = ((GridCellHeadRenderer)cellRenderer).intgetTableCellRendererComponent(header.getTable(),
					"", false, false, i, column, rowspan,colspan, isSpan);    

			Rectangle rect = cell.getBounds();
			rect.x = x;
			rect.y = y;
			rendererPane.paintComponent(g, cell, header, rect.x, rect.y,
					rect.width, rect.height, true);
		}
	}     
	private void paintCell(Graphics g, TableCellRenderer cellRenderer, Rectangle cellRect,
			int column) 
	{
		// A column without its own renderer falls back to the header's default, with row -1
		// marking a header cell.
		if (cellRenderer == null) {
			cellRenderer = getHeader().getDefaultRenderer();
		}
		Component component = cellRenderer.
		getTableCellRendererComponent( header.getTable(),
				"", false, false,
				-1, column);
		rendererPane.paintComponent(g, component, header, cellRect.x, cellRect.y,
				cellRect.width, cellRect.height, true);    
	}

	private int getHeaderHeight() {
		int height = 0;
		GridViewS gridView = getHeader().getGVS();

		boolean isFilter = false;
		if(gridView.getShowFilterType3()>=0 && gridView.getFilterPanel() == 1){
			isFilter = true;
		}
		// Example: 2 headings with the filter row shown, 18+1 per row and line height 1.0 give
		// 3*19=57, minus 1 is 56.
		height =(int)((gridView.getNumColHeadings()+ ((isFilter)?1:0)) * (gridView.getRowHeightData()+gridView.getRowHeightDividers())*gridView.getRowHeadingLineHeight());
		height--;  
		return height;      
	}

	/** 
	 * Return the preferred size of the passed in <code>JComponent</code>.
	 * The preferred height is computed from the number of heading rows
	 * (plus the filter row, if shown) of the grid.
	 * The preferred width is based on the preferred width of the columns in
	 * the header.  Returns 0 for the preferred width if there are no components
	 * in the columnModel.
	 */
	public Dimension getPreferredSize(JComponent c)
	{            
		int width = 0;
		Enumeration enumeration = header.getColumnModel().getColumns();
		while (enumeration.hasMoreElements()) {
			TableColumn aColumn = (TableColumn)enumeration.nextElement();
			width += aColumn.getPreferredWidth();
		}
		return createHeaderSize(width);
	}    

	private Dimension createHeaderSize(int width) {
		TableColumnModel columnModel = header.getColumnModel();

		// Adds one column margin per column to the summed widths.
		width += columnModel.getColumnMargin() * columnModel.getColumnCount();

		if (width > Integer.MAX_VALUE) {
			width = Integer.MAX_VALUE;
		}

		return new Dimension(width, getHeaderHeight());
	}
}
