package com.veltera.misc.export;

/**
 * Screen pixels (96 a inch) to the units of a spreadsheet: row heights in points, column widths
 * in 1/256 of a character of the default font (7 pixels wide).
 */
public class UnitConverter {
  public static float pixel2ExcelHeightPoints(int pixels) {
    return pixels * 72f / 96f;
  }

  public static int pixel2ExcelWidthUnits(int pixels) {
    return Math.min(255 * 256, Math.round(pixels * 256f / 7f));
  }
}
