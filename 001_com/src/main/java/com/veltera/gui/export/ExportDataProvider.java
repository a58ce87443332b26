/*
 * Marker interface typing the data an Exporter is given.
 */
package com.veltera.gui.export;

public interface ExportDataProvider {
}
