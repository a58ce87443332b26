/*
 * Receives export progress as row indexes through worked, and completion through done.
 */
package com.veltera.gui;

public interface GridExportMonitor {
	void worked(int rowInex);
	void done();
}
