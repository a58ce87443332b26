/*
 * Sets the current font for later print commands. In the spool file the font is kept only as the
 * int handle HandlesManager assigns, and it is looked up again from that handle when read.
 */
package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;
import com.veltera.rts.HandlesManager;

import java.awt.Font;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SetFont extends PrintCommand {

  private Font myFont;
  /**
   * Stays -1 when the font is null, and that -1 is what toFile writes.
   */
  private int myFontId = -1;

  public SetFont(GuiFactory gf, HandlesManager hm, Font font) {
    super(gf, 2);
    myFont = font;
    if (myFont != null) {
      myFontId = hm.getHandle(myFont);
    }
  }

  public SetFont(GuiFactory gf, HandlesManager hm, RandomAccessFile raf) throws IOException
  {
    super(gf, 2);
    myFontId = raf.readInt();
    myFont = (Font)hm.getObject(myFontId);
  }

  void toFile(RandomAccessFile raf) throws IOException {
    raf.writeInt(myFontId);
  }

  public boolean testPrint(PrintContext pc, java.awt.Graphics2D g,
                           java.awt.print.PageFormat pf) {
    return (print(pc, g, pf));
  }

  public boolean print(PrintContext pc, java.awt.Graphics2D g,
                       java.awt.print.PageFormat pf) {
    g.setFont(myFont);
    // Storing the font and its render context in pc lets SetLinesPerPage.space measure line
    // height.
    pc.font = myFont;
    pc.frc = g.getFontRenderContext();
    return (true);
  }

}
