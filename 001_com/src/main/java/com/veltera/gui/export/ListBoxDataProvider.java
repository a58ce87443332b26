/*
 * Describes a list box for export: whole columns of text with per-column width, alignment and
 * divider, per-row height and colors, and one shared font and divider color.
 */
package com.veltera.gui.export;

import java.awt.Color;
import java.awt.Font;

public interface ListBoxDataProvider extends ExportDataProvider{
	public static final int ALIGN_NONE = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;
	public static final int ALIGN_LEFT = 3;
//Start By Column
	public int getColumnCount();
	public int getColumnWidth(int column);
	public int getRowCount() ;
	public int getRowHeight(int row);
	public Color getBackgroundColor(int row);
	public Color getForegroundColor(int row);
	public Font getFont();
	public int getColumnAlignment(int column);	
	/**
	 * Returns a column's values in one array, where GridDataProvider asks per cell.
	 */
	public String[] getCellData(int column);

	// return 0=transparent, 1=solid, 2=dash
	public int getColumnDivider(int column);
	public Color getDividerColor();
}
