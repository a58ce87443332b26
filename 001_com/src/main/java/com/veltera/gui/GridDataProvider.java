/*
 * Declares what an exporter can ask of grid data: counts of heading and body rows and columns,
 * sizes, per-cell text, colors and fonts, column alignment and dividers.
 */
package com.veltera.gui;

import java.awt.Color;
import java.awt.Font;

public interface GridDataProvider {
	/**
	 * Codes returned by getColumnDataType to classify a column's values; this interface defines
	 * only these three.
	 */
	public static final int UNKNOWN_DATATYPE=0,NOT_NUMERIC_DATATYPE=1,NUMERIC_DATATYPE=2;
	int getColumnDataType(int colId);
	int getHeadingColumnCount();
	int getHeadingRowCount();
	int getColumnCount();
	int getColumnWidth(int colId);
    int getRowCount();
    int getRowHeight(int rowId);

    Color[] getCellColor(int rowId, int colId);
    Font getCellFont(int rowIndex, int columnIndex);
    int getColumnAlignment(int columnIndex);
	String getCellData(int rowId, int colId);

	int getColumnDivider(int colId);
	int getRowsDivider();
	Color getDividerColor(int rowIndex, int columnIndex);
	
}
