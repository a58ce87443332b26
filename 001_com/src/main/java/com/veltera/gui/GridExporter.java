/*
 * Contract for exporting a GridDataProvider's grid to the file named by setOutputFile; export
 * declares Exception, so callers must handle any failure it reports.
 */
package com.veltera.gui;

public interface GridExporter {
	static String rcsid="$Id: GridExporter.java 21892 2016-05-10 14:35:01Z dev_user $";
	public void setOutputFile(String fileName);
	public String getOutputFile();
	public void setGridDataProvider(GridDataProvider gridDataProvider);
	public GridDataProvider getGridDataProvider();
	public void export() throws Exception;
	public void setMonitor(GridExportMonitor monitor, int row_batch);
}
