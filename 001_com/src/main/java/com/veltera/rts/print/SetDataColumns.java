/*
 * Builds a print command that sets the data columns of the print context. The columns given are
 * cleaned to distinct values above 1 in ascending order. They are written to and read back from a
 * spool file as a count followed by the values, and a copy is put into the context when the
 * command is played.
 */
package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.TreeSet;

public class SetDataColumns extends PrintCommand {
  private int[] myCols;

  // keeps the distinct columns greater than 1, in ascending order
  private static int[] normalizeAndSort(int[] cols)
  {
    // Null or empty input yields null, and null is also returned when every value is 1 or less,
    // e.g. {0, 1}.
    if (cols == null || cols.length == 0)
      return null;

    TreeSet<Integer> set = new TreeSet<Integer>();
    for (int i : cols)
    {
      if (i > 1)
        set.add(i);
    }

    if (set.size() == 0)
    {
      return null;
    }
    else if (set.size() == 1)
    {
      return new int[] { set.iterator().next().intValue() };
    }

    int[] normalized = new int[set.size()];
    int ix = 0;
    for (Integer i : set)
      normalized[ix++] = i.intValue();

    return normalized;
  }

  public SetDataColumns(GuiFactory gf, int[] cols0, int[] cols1) {
    super(gf, 8);
    // If either list is null only the other list is used, so a null list adds no columns.
    if (cols0 == null || cols1 == null) {
      myCols = normalizeAndSort(cols0 == null ? cols1 : cols0);
    } else {
      // Both lists are joined before cleaning, e.g. {3, 1} and {5, 3} give {3, 1, 5, 3}, then {3,
      // 5}.
      int j = 0;
      myCols = new int[cols0.length + cols1.length];
      for (int i = 0; i < cols0.length; i++) {
        myCols[i] = cols0[i];
        j++;
      }
      for (int i = 0; i < cols1.length; i++) {
        myCols[j++] = cols1[i];
      }
      myCols = normalizeAndSort(myCols);
    }
  }

  public SetDataColumns(GuiFactory gf, RandomAccessFile raf) throws IOException {
    super(gf, 8);
    int l = raf.readInt();
    // A count of -1 is what toFile writes for null, so myCols then stays null; values are stored
    // as read, without normalizing.
    if (l >= 0) {
      myCols = new int[l];
      for (int i = 0; i < (l); i++) {
        myCols[i] = raf.readInt();
      }
    }
  }

  void toFile(RandomAccessFile raf) throws IOException {
    if (myCols != null) {
      raf.writeInt(myCols.length);
      for (int i = 0; i < myCols.length; i++) {
        raf.writeInt(myCols[i]);
      }
    } else {
      raf.writeInt(-1);
    }
  }

  public boolean testPrint(PrintContext pc, java.awt.Graphics2D g,
                           java.awt.print.PageFormat pf) {
    return (print(pc, g, pf));
  }

  public boolean print(PrintContext pc, java.awt.Graphics2D g,
                       java.awt.print.PageFormat pf) {
    pc.dataCols = getCols();
    return (true);
  }

  int[] getCols() {
    int[] ret = null;
    if (myCols != null) {
      // A fresh array is returned so the context's columns do not share storage with this command.
      ret = new int[myCols.length];
      System.arraycopy(myCols, 0, ret, 0, myCols.length);
    }
    return (ret);
  }

}
