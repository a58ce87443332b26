/*
 * Progress callback an Exporter reports to while exporting.
 */
package com.veltera.gui.export;

public interface ExportMonitor {
	public void worked(int work);
	public void done();
}
