/*
 * ExportUtilities instantiates an exporter by class name, sets file, provider and monitor, then
 * calls export.
 */
package com.veltera.gui.export;

public interface Exporter {
    public void setOutputFile(String filePath);
    public String getOutputFile();
    public void export() throws Exception;
    public void setMonitor(ExportMonitor monitor,int percentThreshold);
    public void setDataProvider(ExportDataProvider dataProvider);
    public ExportDataProvider getDataProvider();
}
