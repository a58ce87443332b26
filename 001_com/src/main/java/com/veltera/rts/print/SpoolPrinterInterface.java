/*
 * Declares the operations a spool printer offers: page and font setup, margins, colours, graph
 * pens and brushes, data and page columns, printer and media selection, copies, duplex, collation,
 * job naming, text and byte output, and closing. Every method declares IOException, so a failure
 * can surface from any call. Without an override, executeCommands answers null and sendCommands
 * does nothing.
 */
package com.veltera.rts.print;

import java.awt.Point;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.print.attribute.Size2DSyntax;

public interface SpoolPrinterInterface {

  boolean setup() throws IOException;

  double[] setup(double d, double d1, double d2, double d3) throws IOException;

  void setFont(Map attrs) throws IOException;

  void setFont(int fontHandle) throws IOException;

  Point getPageLayout(Hashtable table) throws IOException;

  void setMargins(double d, double d1, double d2, double d3, int i) throws IOException;

  double[] getMargins(int i) throws IOException;

  /**
   * Colours are passed as four separate ints in r, g, b, a order, here and in the graph pen and
   * brush setters.
   */
  void setColor(int r, int g, int b, int a) throws IOException;

  void setBackground(int r, int g, int b, int a) throws IOException;

  void setLinesPerPage(int lpp) throws IOException;

  void printBitmap(int bmHandle, double d, double d1,
                   int w, double h, double sc, int transp) throws IOException;

  void drawGraph(int type, double x, double y, double w, double h,
                 int dataId, String font) throws IOException;

  /**
   * setGraphPen and setGraphPenPt take the same parameters: a style, a width and an r, g, b, a
   * colour.
   */
  void setGraphPen(int style, double width, int r, int g, int b, int a) throws IOException;
  void setGraphPenPt(int style, double width, int r, int g, int b, int a) throws IOException;

  void setGraphBrush(int style, int r, int g, int b, int a) throws IOException;

  void setBoxShade(int c, int l, int r, int h) throws IOException;

  void setDataColumns(int[] dataCols) throws IOException;

  void setPageColumn(boolean b, double start, double end, double paging, int unit,
                     int lang, char decPoint, boolean thousSep) throws IOException;

  void clearPageColumn() throws IOException;

  void setCursor(double x, double y, double[] margTop, double[] margBottom, int width, int cpi, byte headerFooter) throws IOException;

  int getNoPrinters() throws IOException;

  int getCurrPrinter() throws IOException;

  boolean setPrinter(String val) throws IOException;

  /**
   * A printer can be set by name or by index, and the per-printer getters below all take the index
   * form.
   */
  boolean setPrinter(int val) throws IOException;

  void setOrientation(int val) throws IOException;

  int getOrientation() throws IOException;

  void setQuality(int val) throws IOException;

  int getQuality() throws IOException;

  void setJobName(String user, String name) throws IOException;

  int getPrinterNumber(String printerId) throws IOException;

  String getPrinterName(int index) throws IOException;

  String getPrinterURI(int index) throws IOException;

  boolean isPrinterDefault(int index) throws IOException;

  int getColorSupport(int index) throws IOException;

  int getCurrOrientation() throws IOException;

  int getCurrCopies() throws IOException;

  void setCurrCopies(int val) throws IOException;

  boolean hasDuplexPrinting() throws IOException;

  void setDuplexPrinting(int val) throws IOException;

  int getDuplexPrinting() throws IOException;

  String getJobName() throws IOException;

  boolean setMediaSize(int val) throws IOException;

  /**
   * A custom media size is given as a float width and length plus an int units code.
   */
  boolean setCustomMediaSize(float width, float length, int units) throws IOException;

  int getCurrMediaSize() throws IOException;

  Size2DSyntax getCurrMediaSize2D() throws IOException;

  boolean isServerSide() throws IOException;

  void setAttribute(String attr, String val) throws IOException;

  boolean hasPrinted() throws IOException;

  void cancelJob() throws IOException;

  boolean setMediaTray(int val) throws IOException;

  int getMediaTray() throws IOException;

  int[][] getMedia4Printer(String printName) throws IOException;

  void updatePrinters() throws IOException;

  void setChromaticity(int val) throws IOException;

  int getChromaticity() throws IOException;

  void setCollate(int val) throws IOException;

  int getCollate() throws IOException;

  void reset() throws IOException;

  int[] getCurrPrinterCapabilities() throws IOException;

  /**
   * Fonts are described as Hashtable entries both going in and coming back.
   */
  Hashtable getFontMetrics(Hashtable font) throws IOException;

  void setPitch(char pitchType, float pitchSize) throws IOException;

  void setDefaultUnits(int val) throws IOException;

  void newPage() throws IOException;

  void textOut(byte[] buffer, int offset, int length) throws IOException;

  void printAt(String format, float xPos, float yPos,
               float width, boolean dbcs, char pitch, byte headerFooterType, boolean isSelected) throws IOException;

  void setPreview(boolean previewMode) throws IOException;

  void setPDF(boolean pdf) throws IOException;

  void setHeaderFooter(String rightText, String leftText, int pageNumber) throws IOException;

  void setReportName(String name) throws IOException;

  void close() throws IOException;

  /**
   * The result is an IOException object, separate from the declared throw, so a caller can receive
   * one without it being thrown.
   */
  IOException printAndClose() throws IOException;

  void flush() throws IOException;

  /**
   * The write overloads take chars, bytes or an int, with whole-array and offset-and-length forms
   * for the arrays; writeBytes repeats the byte array forms under another name.
   */
  void write(char[] buf) throws java.io.IOException;

  void write(char[] buf, int off, int len) throws java.io.IOException;

  void writeBytes(byte[] bytes) throws IOException;

  void writeBytes(byte[] b, int off, int len) throws IOException;

  void write(int val) throws java.io.IOException;

  void write(byte[] b) throws java.io.IOException;

  void write(byte [] b, int off, int len) throws java.io.IOException;

  void write(byte b) throws java.io.IOException;

  /**
   * Without an override this answers null, so callers must allow a null response.
   */
  default RemotePrintResponse executeCommands(RemotePrintCommand commands[]) throws IOException {
    return null;
  }

  /**
   * The default drops the commands without any effect.
   */
  default void sendCommands(RemotePrintCommand cmds[]) throws IOException {
  }
}
