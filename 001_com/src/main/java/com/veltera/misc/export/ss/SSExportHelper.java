package com.veltera.misc.export.ss;

import java.awt.Color;
import java.io.IOException;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * The workbook an export writes into: its sheets, formats and the styling that differs by file
 * kind (a subclass per kind).
 */
public abstract class SSExportHelper {
  private Workbook workbook;

  protected abstract Workbook createWorkbook();

  public abstract void setBorderedCellStyleAttrs(CellStyle style, boolean top, boolean bottom, boolean left, boolean right, int borderWidth, Color color);

  public abstract void setFontColor(Font font, Color color);

  public abstract int getSheetColorCount();

  public abstract int computeAnchorX(int index, int offset);

  public abstract int computeAnchorY(int index, int offset);

  public abstract void flushRows(Sheet sheet);

  public abstract int getMaxRowsPerSheet();

  public abstract void addMergedRegion(Sheet sheet, int row1, int row2, int col1, int col2);

  public abstract void write(String filename) throws IOException;

  public abstract void setBackgroundAttrs(CellStyle style, Color backgroundColor);

  public abstract Color getBackgroundColor(CellStyle style);

  public Workbook getWorkbook() {
    if (workbook == null) {
      workbook = createWorkbook();
    }
    return workbook;
  }

  public Sheet createSheet(String sheetName) {
    return getWorkbook().createSheet(sheetName);
  }

  public Sheet getSheetAt(int index) {
    return getWorkbook().getSheetAt(index);
  }

  public int getSheetCount() {
    return getWorkbook().getNumberOfSheets();
  }

  /** The index of a data format such as "0.00" or "dd/mm/yyyy", added to the workbook if new. */
  public short getFormat(String format) {
    return getWorkbook().createDataFormat().getFormat(format);
  }

  public void dispose() {
    workbook = null;
  }
}
