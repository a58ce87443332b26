/*
 * A page break command with no payload: toFile writes nothing, so the reading constructor reads
 * nothing, and print returns false without touching the context, unlike the other setters here,
 * which return true.
 */
package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;

import java.awt.Font;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SetNewPage extends PrintCommand {
  private Font rigaFont;

  public SetNewPage(GuiFactory gf) {
    super(gf, 10);
  }

  public SetNewPage(GuiFactory gf, RandomAccessFile raf) throws IOException {
    this(gf);
  }

  void toFile(RandomAccessFile raf) throws IOException {

  }

  public boolean testPrint(PrintContext pc, java.awt.Graphics2D g,
                           java.awt.print.PageFormat pf) {
    return (print(pc, g, pf));
  }

  public boolean print(PrintContext pc, java.awt.Graphics2D g,
                       java.awt.print.PageFormat pf) {
    return (false);
  }
}
