/*
 * Holds a graph pen style, width and colour, built once into a GraphPen that print puts in the
 * context. toFile writes the style, the width as a double and the colour as an ARGB int, in the
 * order the reading constructor expects.
 */
package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;

import java.awt.Color;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SetGraphPen extends PrintCommand {
  private int style;
  private double width;
  private Color color;

  private GraphPen pen;

  public SetGraphPen(GuiFactory gf, int _style, double _width, Color _color) {
    super(gf, 6);
    style = _style;
    width = _width;
    // Black replaces a null colour so getRGB in toFile has a value to read.
    color = _color != null ? _color : new Color(0, 0, 0);
    pen = new GraphPen(style, width, _color);
  }

  public SetGraphPen(GuiFactory gf, RandomAccessFile raf) throws IOException {
    super(gf, 6);
    style = raf.readInt();
    width = raf.readDouble();
    // Reading with hasalpha true restores the alpha written by getRGB.
    color = new Color(raf.readInt(), true);
    pen = new GraphPen(style, width, color);
  }

  void toFile(RandomAccessFile raf) throws IOException {
    raf.writeInt(style);
    raf.writeDouble(width);
    raf.writeInt(color.getRGB());
  }

  @Override
  public boolean testPrint(PrintContext pc, java.awt.Graphics2D g, java.awt.print.PageFormat pf) {
    return print(pc, g, pf);
  }

  @Override
  public boolean print(PrintContext pc, java.awt.Graphics2D g, java.awt.print.PageFormat pf) {
    pc.graphPen = pen;
    return true;
  }

}
