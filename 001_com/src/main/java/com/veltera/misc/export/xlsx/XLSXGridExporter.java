/*
 * Builds each cell's XSSF style for grid export from the per-cell font, colors, alignment and
 * divider values of the inherited provider, using the XLSX helper created here for color caching
 * and border mapping.
 */
package com.veltera.misc.export.xlsx;

import com.veltera.misc.export.ss.SSExportHelper;
import com.veltera.misc.export.ss.SSGridExporter;

import java.awt.Color;
import java.awt.Font;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;

public class XLSXGridExporter extends SSGridExporter {

  @Override
  protected SSExportHelper createExportHelper() {
    return new XLSXExportHelper();
  }

  @Override
  public void setCellStyleAttrs(CellStyle cellStyle, int r, int c, String format) {
    VerticalAlignment vertAlign = VerticalAlignment.CENTER;
    HorizontalAlignment horzAlign = HorizontalAlignment.LEFT;

    XSSFCellStyle excelStyle = (XSSFCellStyle) cellStyle;
    // colors[0] becomes the fill and colors[1] the font color; the cast of helper below assumes
    // createExportHelper supplied the XLSX helper.
    Font font = provider.getCellFont(r, c);
    Color[] colors = provider.getCellColor(r, c);
    int alignment = provider.getCellAlignment(r, c);

    excelStyle.setFont(getFont(font, colors[1]));
    XLSXExportHelper xh = (XLSXExportHelper) helper;
    excelStyle.setFillForegroundColor(xh.getColor(colors[0].getRGB()));
    excelStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
    // Alignment 0 maps to center and 4 to right, and any other value keeps left; vertical
    // alignment is always center.
    switch (alignment) {
    case 0:
      horzAlign = HorizontalAlignment.CENTER;
      break;
    case 4:
      horzAlign = HorizontalAlignment.RIGHT;
      break;
    default:
      break;
    }
    excelStyle.setAlignment(horzAlign);
    excelStyle.setVerticalAlignment(vertAlign);

    // Only bottom and left borders are set, sized from the row divider and this column's divider,
    // both drawn in the one divider color.
    final XSSFColor dividerColor = xh.getColor(provider.getDividerColor(r, c).getRGB());
    excelStyle.setBorderBottom(xh.getBorder(provider.getRowsDivider()));
    excelStyle.setBottomBorderColor(dividerColor);

    excelStyle.setBorderLeft(xh.getBorder(provider.getColumnDivider(c)));
    excelStyle.setLeftBorderColor(dividerColor);

    excelStyle.setWrapText(true);

    // A null format leaves the style's existing data format unchanged.
    if (format != null) {
      excelStyle.setDataFormat(helper.getFormat(format));
    }
  }
}
