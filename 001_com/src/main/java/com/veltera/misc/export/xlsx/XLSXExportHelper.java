/*
 * Adapts the shared spreadsheet export helper to streaming .xlsx output through Apache POI's SXSSF
 * classes. Colors are cached per 24-bit RGB value as XSSFColor objects and reused by the border,
 * font and fill setters, and pixel border widths are mapped onto POI border styles. Merged regions
 * are not handed to POI: addMergedRegion records mergeCell XML in a per-sheet buffer that
 * createSheet allocates. write() then saves the workbook to a temporary file and copies its zip
 * entries into the target, splicing each buffer in after its sheet's </sheetData>. dispose clears
 * both the color cache and the merge buffers.
 */
package com.veltera.misc.export.xlsx;

import com.veltera.misc.export.UnitConverter;
import com.veltera.misc.export.ss.SSExportHelper;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.IndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;

public class XLSXExportHelper extends SSExportHelper {
  /**
   * Cache keyed by RGB with alpha stripped, so each distinct color is built once; its size is what
   * getSheetColorCount reports.
   */
  private final Map<Integer, XSSFColor> COLORS = new HashMap<>();
  private final IndexedColorMap COLOR_MAP = new DefaultIndexedColorMap();

  /**
   * One buffer per sheet in creation order, so the list index equals the workbook sheet index; a
   * buffer stays empty until the first merge on that sheet.
   */
  private List<StringBuilder> mergedCellsXml = new ArrayList<>();

  @Override
  public void setBorderedCellStyleAttrs(CellStyle style, boolean top, boolean bottom, boolean left, boolean right, int borderWidth, Color color) {
    // Only the sides passed as true get a border, and the other sides of the style are left as
    // they are; all chosen sides share one width-derived style and one color.
    XSSFCellStyle cellStyle = (XSSFCellStyle) style;
    final BorderStyle border = getBorder(borderWidth);
    final XSSFColor cellColor = getColor(color.getRGB());
    if (top) {
      cellStyle.setBorderTop(border);
      cellStyle.setTopBorderColor(cellColor);
    }
    if (bottom) {
      cellStyle.setBorderBottom(border);
      cellStyle.setBottomBorderColor(cellColor);
    }
    if (left) {
      cellStyle.setBorderLeft(border);
      cellStyle.setLeftBorderColor(cellColor);
    }
    if (right) {
      cellStyle.setBorderRight(border);
      cellStyle.setRightBorderColor(cellColor);
    }
  }

  @Override
  public void setFontColor(Font font, Color color) {
    XSSFFont xssFont = (XSSFFont) font;
    xssFont.setColor(getColor(color.getRGB()));
  }

  public XSSFColor getColor(int rgb) {
    // Alpha is dropped so colors that differ only in transparency share one cache entry; for
    // example 0x80FF8000 becomes 0xFF8000 and yields the bytes FF, 80, 00.
    rgb &= 0xFFFFFF;
    Integer rgbInt = Integer.valueOf(rgb);
    XSSFColor xssColor = COLORS.get(rgbInt);
    if (xssColor == null) {
      byte[] rgbBytes = new byte[3];
      rgbBytes[0] = (byte) ((rgb & 0xFF0000) >>> 16);
      rgbBytes[1] = (byte) ((rgb & 0xFF00) >>> 8);
      rgbBytes[2] = (byte) (rgb & 0xFF);
      xssColor = new XSSFColor(rgbBytes, COLOR_MAP);
      COLORS.put(rgbInt, xssColor);
    }
    return xssColor;
  }

  @Override
  public int getSheetColorCount() {
    return COLORS.size();
  }

  public BorderStyle getBorder(int pixelHeight) {
    // Zero or negative widths mean no border; otherwise the converted points pick the style: 4 or
    // more gives THICK, 2 or 3 gives MEDIUM, and below 2 gives THIN.
    if (pixelHeight > 0) {
      short points = (short) UnitConverter.pixel2ExcelHeightPoints(pixelHeight);
      return points >= 4? BorderStyle.THICK: points >= 2? BorderStyle.MEDIUM: BorderStyle.THIN;
    }
    return BorderStyle.NONE;
  }

  // 9525 EMU per pixel
  @Override
  public int computeAnchorX(int index, int offset) {
    return offset * 9525;
  }

  @Override
  public int computeAnchorY(int index, int offset) {
    return offset * 9525;
  }

  @Override
  protected Workbook createWorkbook() {
    // No template, a row window of -1 so rows stay in memory until flushRows is called,
    // uncompressed temp files, and a shared strings table.
    SXSSFWorkbook book = new SXSSFWorkbook(null, -1, false, true);
    return book;
  }

  @Override
  public void flushRows(Sheet sheet) {
    // Pushes the sheet's buffered rows out to SXSSF's temporary storage; an IOException is printed
    // and not rethrown.
    SXSSFSheet s = (SXSSFSheet) sheet;
    try {
      s.flushRows();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public int getMaxRowsPerSheet() {
    return 1048576; // max num of rows allowed in a sheet according to the Excel 2007+ standard
  }

  @Override
  public Sheet createSheet(String sheetName) {
    SXSSFSheet sheet = (SXSSFSheet) super.createSheet(sheetName);
    sheet.setRandomAccessWindowSize(-1); // let the window grow dynamically.
    // Adding the buffer here keeps mergedCellsXml aligned with sheet indexes, which
    // addMergedRegion and write both look up by index.
    mergedCellsXml.add(new StringBuilder());
    return sheet;
  }

  @Override
  public void addMergedRegion(Sheet sheet, int row1, int row2, int col1, int col2) {
    // Rows and columns arrive zero-based and become one-based A1 references; for example row1=0,
    // row2=1, col1=0, col2=2 gives ref="A1:C2".
    int sheetIdx = getWorkbook().getSheetIndex(sheet);
    StringBuilder mergedCellsBuf = mergedCellsXml.get(sheetIdx);
    // The opening tag is written only on a sheet's first merge; write() appends the closing tag.
    if (mergedCellsBuf.length() == 0) {
      mergedCellsBuf.append("<mergeCells>");
    }
    mergedCellsBuf.append("<mergeCell ref=\"")
        .append(getColRef(col1)).append(row1 + 1)
        .append(":")
        .append(getColRef(col2)).append(row2 + 1)
        .append("\"/>");
  }

  /**
   * Turns a zero-based column index into letters, base 26 with each digit offset from 'A'. For col
   * 27, 27 % 26 gives 'B' and col becomes 27 / 26 - 1 = 0, then 'A' is prefixed, giving "AB"; col
   * 25 gives "Z".
   */
  private static String getColRef(int col) {
    StringBuilder colRef = new StringBuilder();
    while (col >= 26) {
      colRef.insert(0, (char) (col % 26 + 65));
      col = (col / 26) - 1;
    }
    colRef.insert(0, (char) (col % 26 + 65));
    return colRef.toString();
  }

  @Override
  public void write(String filename) throws IOException {
    // flush all rows of the last sheet before persisting the file
    flushRows(getSheetAt(getSheetCount() - 1));

    // The temporary-file pass below runs only when at least one sheet has a merge.
    boolean mergedCellsPresent = false;
    for (StringBuilder mergeCellsBuf : mergedCellsXml) {
      if (mergeCellsBuf.length() > 0) {
        mergedCellsPresent = true;
        break;
      }
    }

    File outFile = null;
    FileOutputStream fileOut = null;

    // With merges, the workbook goes to a temp file first so its zip can be rewritten into
    // filename; without them it is written to filename directly.
    if (mergedCellsPresent) {
      outFile = File.createTempFile("tmp", ".xlsx");
      fileOut = new FileOutputStream(outFile);
    } else {
      fileOut = new FileOutputStream(filename);
    }
    Workbook book = getWorkbook();
    book.write(fileOut);
    fileOut.close();
    // close is followed by dispose, which in SXSSF removes the temporary files that back the
    // streamed rows.
    book.close();
    ((SXSSFWorkbook) book).dispose();

    if (mergedCellsPresent) {
      ZipFile zipfile = new ZipFile(outFile);
      fileOut = new FileOutputStream(filename);
      ZipOutputStream zos = new ZipOutputStream(fileOut);
      BufferedOutputStream bos = new BufferedOutputStream(zos);

      String mergedCellsToken = "</sheetData>";
      // Matches entry names such as sheet3.xml, and the number minus one indexes mergedCellsXml,
      // so sheet parts are taken to be numbered from 1 in sheet order.
      Pattern sheetPattern = Pattern.compile("sheet(\\d+)\\.xml$");
      for (Enumeration<?> entries = zipfile.entries(); entries.hasMoreElements();) {
        ZipEntry entry = (ZipEntry) entries.nextElement();
        if(entry.isDirectory()) {
          continue;
        }
        String fileName = new File(entry.getName()).getName();
        InputStream entryBIS = new BufferedInputStream(zipfile.getInputStream(entry));
        // Every file entry is copied under its own name; only the bytes of matching sheet entries
        // that have a merge buffer are altered.
        zos.putNextEntry(new ZipEntry(entry.getName()));
        Matcher matcher = sheetPattern.matcher(fileName);
        if (matcher.find()) {
          int sheetIdx = Integer.parseInt(matcher.group(1)) - 1;
          StringBuilder merdedCellsBuf = mergedCellsXml.get(sheetIdx);
          if (merdedCellsBuf.length() > 0) {
            final byte[] searchPattern = mergedCellsToken.getBytes();
            // The closing tag is appended to the stored buffer itself, so the buffer now holds the
            // complete mergeCells element.
            merdedCellsBuf.append("</mergeCells>");
            // Counts how many leading bytes of "</sheetData>" the stream has matched in a row; any
            // mismatching byte resets it to zero.
            int checkSearchPatternIdx = 0;
            int b = entryBIS.read();
            while (b >= 0) {
              bos.write(b);
              if (b == searchPattern[checkSearchPatternIdx]) {
                // The merge XML is written right after the final '>' of the token, so it lands
                // directly after sheetData in the sheet XML.
                if (checkSearchPatternIdx == searchPattern.length - 1) {
                  bos.write(merdedCellsBuf.toString().getBytes());
                } else {
                  checkSearchPatternIdx++;
                }
              } else {
                checkSearchPatternIdx = 0;
              }
              b = entryBIS.read();
            }
          } else {
            int b = entryBIS.read();
            while (b >= 0) {
              bos.write(b);
              b = entryBIS.read();
            }
          }
        } else {
          int b = entryBIS.read();
          while (b >= 0) {
            bos.write(b);
            b = entryBIS.read();
          }
        }
        bos.flush();
        zos.closeEntry();
        entryBIS.close();
      }
      // The temp file is only scheduled for deletion at JVM exit; zipfile still has it open at
      // this point.
      outFile.deleteOnExit();
      zipfile.close();
      // Closing bos also closes zos and the file stream beneath it, which finishes the zip.
      bos.close();
    }
  }

  @Override
  public void dispose() {
    super.dispose();
    COLORS.clear();
    mergedCellsXml.clear();
  }

  @Override
  public void setBackgroundAttrs(CellStyle style, Color backgroundColor) {
    // A solid fill pattern is what makes Excel show the fill foreground color as the cell
    // background.
    style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
    ((XSSFCellStyle) style).setFillForegroundColor(getColor(backgroundColor.getRGB()));
  }

  @Override
  public Color getBackgroundColor(CellStyle style) {
    // Returns null when the style has no fill foreground color; otherwise the three signed RGB
    // bytes become 0-255 ints.
    Color color = null;
    XSSFColor fillForegroundColorColor = ((XSSFCellStyle) style).getFillForegroundColorColor();
    if (fillForegroundColorColor != null) {
      final byte[] rgb = fillForegroundColorColor.getRGB();
      color = new Color(toInt(rgb[0]), toInt(rgb[1]), toInt(rgb[2]));
    }
    return color;
  }

  private int toInt(byte b) {
    // Maps a signed byte to 0-255, so -1 becomes 255 and -128 becomes 128.
    return b < 0? 256 + b: b;
  }
}
