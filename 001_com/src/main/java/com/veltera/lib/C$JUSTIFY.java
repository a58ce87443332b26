/*
 * Realigns the text held in a COBOL variable within its own length and writes the result back into
 * the same variable. Leading and trailing spaces are removed, and the same number of blanks is
 * added again on the right, on the left or on both sides. An optional second argument chooses the
 * side by its first letter.
 */
package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;
import com.veltera.types.PicAlphaEdit;
import com.veltera.types.PicAlphaEditN;
import com.veltera.types.PicN;
import com.veltera.types.PicNumEdit;

public class C$JUSTIFY implements VelteraCall
{
  private final static int RIGHT  = 0;
  private final static int LEFT   = 1;
  private final static int CENTER = 2;

  /**
   * Removes only space characters, not tabs. An empty or all-blank string gives "".
   */
  private static String myTrim(String text) {
    int start, end, len;

    len = text.length();
    start = 0;
    while (start < len && text.charAt(start) == ' ')
      start++;
    if (start < len) {
      end = len - 1;
      while (end >= 0 && text.charAt(end) == ' ')
        end--;

      return text.substring(start, end + 1);
    }
    return "";
  }

  private static void addBlanks(StringBuffer sb, int numblanks) {
    while (numblanks > 0) {
      sb.append(' ');
      numblanks--;
    }
  }
    
  public Object call(Object[] param) {
    int align;
    // With no arguments nothing is changed. A missing second argument means right alignment, and
    // an empty or unrecognised direction means left.
    if (param != null && param.length >= 1) {
      if (param.length >= 2) {
        String dir = param[1].toString().trim().toUpperCase();
        switch (dir.length() > 0 ? dir.charAt(0) : 'l') {
        case 'l':
        case 'L':
          align = LEFT;
          break;
        case 'r':
        case 'R':
          align = RIGHT;
          break;
        case 'c':
        case 'C':
          align = CENTER;
          break;
        default:
          align = LEFT;
        }
      } else
        align = RIGHT;

      String ind = param[0].toString();
      String s = myTrim(ind);
      StringBuffer sb = new StringBuffer(ind.length());

      // This is the number of blanks removed. For "  AB " (length 5) it is 3, and CENTER puts 3/2
      // = 1 blank before the text and the other 2 after, so the length is kept.
      final int extracters = ind.length() - s.length();

      switch (align) {
      case RIGHT:
        addBlanks(sb, extracters);
        sb.append(s);
        break;

      case LEFT:
        sb.append(s);
        addBlanks(sb, extracters);
        break;

      case CENTER:
        addBlanks(sb, extracters / 2);
        sb.append(s);
        addBlanks(sb, extracters - (extracters / 2));
        break;
      }
      String sVal = sb.toString();
      // Edited picture types are written through sub(1) or subN(1). Any other first argument must
      // be a CobolVar, or the cast throws.
      if (param[0] instanceof PicAlphaEditN) {
        ((PicN) param[0]).subN(1).set(sVal);
      } else if (param[0] instanceof PicNumEdit || 
               param[0] instanceof PicAlphaEdit) {
        ((CobolVar) param[0]).sub(1).set(sVal);
      } else {
        ((CobolVar) param[0]).set(sVal);
      }
    }
    return Factory.getNumLiteral(0L, 1, 0, false);
  }

  public void finalize() {
  }

  public void    perform(int id, int line) {}

}
