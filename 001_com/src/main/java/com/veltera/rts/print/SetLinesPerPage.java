/*
 * Sets how many lines fit on a page and derives the vertical step between lines from the page
 * height and the current font.
 */
package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;

import java.io.IOException;
import java.io.RandomAccessFile;

public class SetLinesPerPage extends PrintCommand {
  private int lines;

  public SetLinesPerPage(GuiFactory gf, int l) {
    super(gf, 13);
    lines = l;
  }

  public SetLinesPerPage(GuiFactory gf, RandomAccessFile raf) throws IOException {
    super(gf, 13);
    lines = raf.readInt();
  }

  void toFile(RandomAccessFile raf) throws IOException {
    raf.writeInt(lines);
  }

  public boolean testPrint(PrintContext pc, java.awt.Graphics2D g,
                           java.awt.print.PageFormat pf) {
    return (print(pc, g, pf));
  }

  public boolean print(PrintContext pc, java.awt.Graphics2D g,
                       java.awt.print.PageFormat pf) {
    pc.lines = lines;
    // space measures with pc.font and pc.frc, which SetFont fills in.
    space(pc, pf);
    return (true);
  }

  /** the context's lines spaced over pf's height (SetOrientation, SpoolPrinter.applyFormat: again as the page is turned or laid again) */
  static void space(PrintContext pc, java.awt.print.PageFormat pf) {
    java.awt.font.TextLayout tl = new java.awt.font.TextLayout("0", pc.font, pc.frc);
    float ascent = tl.getAscent() + tl.getDescent() + tl.getLeading();
    // The step spreads the remaining height over lines - 1 gaps so the last line's bottom reaches
    // the page bottom; e.g. height 720, line height 12 and 60 lines give 708 / 59 = 12.
    pc.advancing = (float)((pf.getImageableHeight() - ascent) / (pc.lines - 1));
  }
}
