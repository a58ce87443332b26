/*
 * Switches the context's page orientation, building a fresh PageFormat on the same paper and
 * re-spacing lines for its new height.
 */
package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;

import java.io.IOException;
import java.io.RandomAccessFile;

public class SetOrientation extends PrintCommand {

  private int or;

  public SetOrientation(GuiFactory gf, int o) {
    super(gf, 19);
    or = o;
  }

  public SetOrientation(GuiFactory gf, RandomAccessFile raf) throws IOException
  {
    super(gf, 19);
    or = raf.readInt();
  }

  void toFile(RandomAccessFile raf) throws IOException {
    raf.writeInt(or);
  }

  public boolean testPrint(PrintContext pc, java.awt.Graphics2D g,
                           java.awt.print.PageFormat pf) {
    return (print(pc, g, pf));
  }

  public boolean print(PrintContext pc, java.awt.Graphics2D g,
                       java.awt.print.PageFormat pf) {
    // Repeating the current orientation does nothing, so the format and line step are rebuilt only
    // on a change.
    if (pc.orientation != or) {
      pc.orientation = or;
      java.awt.print.PageFormat pf1 = new java.awt.print.PageFormat();
      // Codes 2 and 4 map to landscape and reverse landscape; any other code, such as 1, gives
      // portrait.
      switch (pc.orientation) {
      case 2:
        pf1.setOrientation(java.awt.print.PageFormat.LANDSCAPE);
        break;
      case 4:
        pf1.setOrientation(java.awt.print.PageFormat.REVERSE_LANDSCAPE);
        break;
      default:
        pf1.setOrientation(java.awt.print.PageFormat.PORTRAIT);
        break;
      }
      pf1.setPaper(pf.getPaper());
      pc.pf = pf1;
      // Re-spacing uses pf1 because the imageable height differs once the page is turned; with 0
      // or 1 lines it is skipped.
      if (pc.lines > 1)
        SetLinesPerPage.space(pc, pf1);
    }
    return (true);
  }

}
