/*
 * Sets the page columns of the print context. Each new command copies the caller's previous column
 * array, then either replaces the entry matching the given start and unit or appends one, so a
 * chain of commands builds up a column table. The table is spooled as a count followed by each
 * column's own data, and print hands the context a copy of the array.
 */
package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;
import com.veltera.rts.HandlesManager;

import java.awt.Font;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SetPageColumns extends PrintCommand {

  private PageColumn[] myCols;

  // replaces the column with the same start and unit, or appends a new one
  public SetPageColumns(GuiFactory gf, HandlesManager hm,
                        PageColumn[] cols, boolean enabled, double start, double end,
                        double paging, Font font, int unit,
                        char decSep, boolean grouping) {
    super(gf, 9);
    // ix is the old count and pos the slot to fill; e.g. with two columns where index 1 has the
    // same start and unit, the result keeps length 2 and rebuilds slot 1, while no match gives
    // length 3 with the new column last.
    int ix = cols == null ? 0 : cols.length;
    int pos = ix;
    boolean inserted = false;
    for (int i = 0; i < ix; i++)
    {
      if (cols[i].getStart() == start && cols[i].getUnit() == unit)
      {
        inserted = true;
        pos = i;
        break;
      }
    }

    if (!inserted)
    {
      myCols = new PageColumn[ix + 1];
      for (int i = 0; i < ix; i++)
        myCols[i] = cols[i];
      myCols[ix] = new PageColumn(gf, hm, enabled,
                                 (float) start,
                                 (float) end,
                                 (float) paging, font, unit,
                                 decSep, grouping);
    }
    else
    {
      myCols = new PageColumn[ix];
      for (int i = 0; i < ix; i++)
        myCols[i] = cols[i];
      myCols[pos] = new PageColumn(gf, hm, enabled,
                                 (float) start,
                                 (float) end,
                                 (float) paging, font, unit,
                                 decSep, grouping);
    }
  }

  public SetPageColumns(GuiFactory gf)
  {
    super(gf, 9);
    // A null table is spooled as -1, read back as null, and hands the context null columns.
    myCols = null;
  }

  public SetPageColumns(GuiFactory gf, HandlesManager hm,
                        RandomAccessFile raf) throws IOException
  {
    super(gf, 9);
    int l = raf.readInt();
    if (l >= 0)
    {
      myCols = new PageColumn[l];
      for (int i = 0 ; i < myCols.length; i++)
        myCols[i] = new PageColumn(gf, hm, raf);
    }
  }

  void toFile(RandomAccessFile raf) throws IOException {
    if (myCols != null)
    {
      raf.writeInt(myCols.length);
      for (int i = 0; i < myCols.length ; i++)
        myCols[i].toFile(raf);
    }
    else
    {
      raf.writeInt(-1);
    }
  }

  public PageColumn get(int i)
  {
    // Out-of-range indexes return null rather than throwing.
    if (i >= 0 && i < myCols.length )
      return (myCols[i]);
    return (null);
  }

  public boolean testPrint(PrintContext pc, java.awt.Graphics2D g,
                           java.awt.print.PageFormat pf) {
    return (print(pc, g, pf));
  }

  public boolean print(PrintContext pc, java.awt.Graphics2D g,
                       java.awt.print.PageFormat pf) {
    pc.pgCols = getCols();
    return (true);
  }

  PageColumn[] getCols()
  {
    PageColumn[] ret = null;
    if (myCols != null)
    {
      // Only the array is copied; the PageColumn objects are shared with this command.
      ret = new PageColumn[myCols.length];
      System.arraycopy(myCols, 0, ret, 0, myCols.length);
    }
    return (ret);
  }

}
