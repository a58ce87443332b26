/*
 * Describes a grid for export cell by cell: column types, widths and heading counts, row heights,
 * and per-cell colors, font, spans, alignment, text and divider color.
 */
package com.veltera.gui.export;

import java.awt.Color;
import java.awt.Font;

public interface GridDataProvider extends ExportDataProvider {
//Data type	
	public static final int UNKNOWN_DATATYPE = 0;
	/**
	 * Codes returned by getColumnDataType.
	 */
	public static final int NOT_NUMERIC_DATATYPE = 1;
	public static final int NUMERIC_DATATYPE = 2;
	public static final int DATA_DATATYPE = 3;
	
//Start By Column
	public int getColumnDataType(int column);
	public String getColumnDateFormat(int column);
	public int getHeadingColumnCount();
	public int getHeadingRowCount();
	public int getColumnCount();
	public int getColumnWidth(int column);	
//start by row	
 	public int getRowCount() ;	
	public int getRowHeight(int row);
	
	//0 - foreground color 1 - backgound color
	public Color[] getCellColor(int row,int column);
	public Font getCellFont(int row,int column);
	public int getCellColumnSpan(int row,int column);
	public int getCellRowSpan(int row,int column);
	public int getCellAlignment(int row,int column);
	public String getCellData(int row,int column);
	
	//return 0 = transparent, 1 = solid, 2=dashed
	public int getColumnDivider(int column);
	/**
	 * All rows share one divider style, while each column has its own.
	 */
	public int getRowsDivider();
	/**
	 * Divider color is asked per cell, unlike the row divider style.
	 */
	public Color getDividerColor(int row,int column);
	
	
}
