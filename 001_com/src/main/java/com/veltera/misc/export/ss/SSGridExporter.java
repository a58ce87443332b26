package com.veltera.misc.export.ss;

import com.veltera.gui.export.ExportDataProvider;
import com.veltera.gui.export.ExportMonitor;
import com.veltera.gui.export.Exporter;
import com.veltera.gui.export.GridDataProvider;
import com.veltera.misc.export.UnitConverter;

import java.awt.Color;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Exports the rows of a grid to a spreadsheet file: one cell per grid cell, numbers and dates
 * as such, spans as merged regions, the cell's font, colors and alignment as its style. The
 * file kind is the subclass's helper.
 */
public abstract class SSGridExporter implements Exporter {
  protected GridDataProvider provider;
  protected SSExportHelper helper;
  private String outputFile;
  private ExportMonitor monitor;
  private int percentThreshold;
  private final Map<String, Font> fonts = new HashMap<>();
  private final Map<String, CellStyle> styles = new HashMap<>();

  protected abstract SSExportHelper createExportHelper();

  /** Sets the style of the cell at r, c; format is its data format, or null. */
  public abstract void setCellStyleAttrs(CellStyle cellStyle, int r, int c, String format);

  public void setOutputFile(String filePath) {
    outputFile = filePath;
  }

  public String getOutputFile() {
    return outputFile;
  }

  public void setMonitor(ExportMonitor monitor, int percentThreshold) {
    this.monitor = monitor;
    this.percentThreshold = percentThreshold;
  }

  public void setDataProvider(ExportDataProvider dataProvider) {
    provider = (GridDataProvider) dataProvider;
  }

  public ExportDataProvider getDataProvider() {
    return provider;
  }

  /** The workbook font for a font and color, made once. */
  protected Font getFont(java.awt.Font font, Color color) {
    String key = font + "/" + color;
    Font f = fonts.get(key);
    if (f == null) {
      f = helper.getWorkbook().createFont();
      f.setFontName(font.getFamily());
      f.setFontHeightInPoints((short) font.getSize());
      f.setBold(font.isBold());
      f.setItalic(font.isItalic());
      if (color != null) {
        helper.setFontColor(f, color);
      }
      fonts.put(key, f);
    }
    return f;
  }

  public void export() throws Exception {
    helper = createExportHelper();
    fonts.clear();
    styles.clear();
    try {
      int rows = provider.getRowCount();
      int cols = provider.getColumnCount();
      int headRows = provider.getHeadingRowCount();
      int maxRows = helper.getMaxRowsPerSheet();
      Sheet sheet = null;
      int lastWorked = 0;
      for (int r = 0; r < rows; r++) {
        if (r % maxRows == 0) {
          if (sheet != null) {
            helper.flushRows(sheet);
          }
          sheet = helper.createSheet("Sheet" + (r / maxRows + 1));
          for (int c = 0; c < cols; c++) {
            sheet.setColumnWidth(c, UnitConverter.pixel2ExcelWidthUnits(provider.getColumnWidth(c)));
          }
        }
        Row row = sheet.createRow(r % maxRows);
        row.setHeightInPoints(UnitConverter.pixel2ExcelHeightPoints(provider.getRowHeight(r)));
        for (int c = 0; c < cols; c++) {
          String data = provider.getCellData(r, c);
          if (data == null) {
            continue;
          }
          Cell cell = row.createCell(c);
          String format = null;
          int type = r < headRows ? GridDataProvider.NOT_NUMERIC_DATATYPE : provider.getColumnDataType(c);
          String value = data.trim();
          if (type == GridDataProvider.NUMERIC_DATATYPE && value.length() > 0) {
            try {
              cell.setCellValue(Double.parseDouble(value));
              int dot = value.indexOf('.');
              format = dot < 0 ? "0" : "0." + "0".repeat(value.length() - dot - 1);
            } catch (NumberFormatException e) {
              cell.setCellValue(data);
            }
          } else if (type == GridDataProvider.DATA_DATATYPE && value.length() > 0
              && provider.getColumnDateFormat(c) != null) {
            format = provider.getColumnDateFormat(c);
            try {
              cell.setCellValue(new SimpleDateFormat(format).parse(value));
            } catch (ParseException e) {
              cell.setCellValue(data);
              format = null;
            }
          } else {
            cell.setCellValue(data);
          }
          cell.setCellStyle(getStyle(r, c, format));
          int rs = provider.getCellRowSpan(r, c);
          int cs = provider.getCellColumnSpan(r, c);
          if (rs > 1 || cs > 1) {
            helper.addMergedRegion(sheet, r % maxRows, r % maxRows + Math.max(rs, 1) - 1, c, c + Math.max(cs, 1) - 1);
          }
        }
        if (monitor != null && percentThreshold > 0) {
          int pc = (r + 1) * 100 / rows;
          if (pc - lastWorked >= percentThreshold) {
            monitor.worked(pc);
            lastWorked = pc;
          }
        }
      }
      if (sheet == null) {
        helper.createSheet("Sheet1");
      }
      helper.write(outputFile);
    } finally {
      helper.dispose();
      if (monitor != null) {
        monitor.done();
      }
    }
  }

  /** Cells that look alike share one style (a workbook holds a limited number). */
  private CellStyle getStyle(int r, int c, String format) {
    Color[] colors = provider.getCellColor(r, c);
    String key = provider.getCellFont(r, c) + "/" + colors[0] + "/" + colors[1] + "/" + provider.getCellAlignment(r, c)
        + "/" + provider.getColumnDivider(c) + "/" + provider.getRowsDivider() + "/" + provider.getDividerColor(r, c) + "/" + format;
    CellStyle style = styles.get(key);
    if (style == null) {
      style = helper.getWorkbook().createCellStyle();
      setCellStyleAttrs(style, r, c, format);
      styles.put(key, style);
    }
    return style;
  }
}
