/*
 * Holds a graph brush style and colour, built once into a GraphBrush that print puts in the
 * context, and spooled as the style followed by the colour's ARGB int.
 */
package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;

import java.awt.Color;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SetGraphBrush extends PrintCommand {
  private Color color;
  private int style;

  private GraphBrush brush;

  public SetGraphBrush(GuiFactory gf, int _style, Color _color) {
    super(gf, 7);
    style = _style;
    // A null colour is kept as opaque black so toFile has a colour to call getRGB on.
    color = _color != null ? _color : new Color(0, 0, 0);
    brush = new GraphBrush(style, _color);
  }

  public SetGraphBrush(GuiFactory gf, RandomAccessFile raf) throws IOException {
    super(gf, 7);
    style = raf.readInt();
    // The true flag keeps the alpha byte that getRGB wrote.
    color = new Color(raf.readInt(), true);
    brush = new GraphBrush(style, color);
  }

  void toFile(RandomAccessFile raf) throws IOException {
    raf.writeInt(style);
    raf.writeInt(color.getRGB());
  }

  @Override
  public boolean testPrint(PrintContext pc, java.awt.Graphics2D g, java.awt.print.PageFormat pf) {
    return print(pc, g, pf);
  }

  @Override
  public boolean print(PrintContext pc, java.awt.Graphics2D g, java.awt.print.PageFormat pf) {
    pc.graphBrush = brush;
    return true;
  }

}
