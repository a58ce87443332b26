/*
 * Turns a keystroke definition such as "edit=page-up k1" into a runtime configuration entry, where
 * the last word names the key and the words before it are options for that key. set rewrites the
 * options into runtime syntax and maps the key code to a veltera.key.* name. It then stores the
 * pair through Config.setValue under the lowercased name and returns "name=options". call is the
 * entry for programs: it passes its first argument to set and can copy the result into a second
 * variable.
 */
package com.veltera.lib;

import com.veltera.rts.Config;
import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;

import java.util.StringTokenizer;

public class C$KEYSTROKE implements VelteraCall
{
  /**
   * Only a non-empty argument list does any work. param[1] receives the "name=options" text only
   * when it is an ICobolVar, and the zero numeric literal is returned in every case.
   */
  public Object call(Object[] param) {
    if (param != null && param.length > 0) {
      String result = C$KEYSTROKE.set(param[0].toString().trim());
      if (param.length > 1 && param[1] instanceof ICobolVar) {
        ((ICobolVar) param[1]).set(result);
      }
    }
    return Factory.getNumLiteral(0L, 1, 0, false);
  }

  public void finalize() {}

  public void perform(int id, int line) {}

  /**
   * Needs at least two words separated by whitespace. With one word or none, nothing is configured
   * and "" is returned.
   */
  public static String set(String keys) {
    StringBuffer sb = new StringBuffer();
    // Only the first '=' loses its surrounding whitespace, so "edit = page-up k1" becomes the two
    // tokens "edit=page-up" and "k1". Spaces around any later '=' still split that word.
    String keys2 = keys.replaceFirst("\\s*=\\s*", "=");
    StringTokenizer key = new StringTokenizer(keys2.toString().trim());
    int len = key.countTokens();
    // len becomes the number of option words. The final token is read after the loop as the key.
    len--;
    if (len > 0) {
      for (int i = 0; i < len; i++) {
        String k = key.nextToken();
        // Prefixes are matched without regard to case, but the value is copied from the original
        // token, so its case is kept. A prefix with no value adds nothing but the separating
        // space.
        if (k.toLowerCase().startsWith("hot-key=")) {
          if (k.length() > 8) {
            sb.append("hotkey=");
            sb.append(k.substring(8));
          }
        } else if (k.toLowerCase().startsWith("terminate=")) {
          if (k.length() > 10) {
            sb.append("termination=");
            sb.append(k.substring(10));
          }
        } else if (k.toLowerCase().startsWith("edit=")) {
          if (k.length() > 5) {
            sb.append("edit=");
            // Edit values are lowercased, and four hyphenated names are replaced. Any other value
            // passes through lowercased, so "EDIT=Home" gives "edit=home".
            String editType = k.substring(5).toLowerCase();
            if (editType.equals("page-up")) {
              editType = "pageup";
            } else if (editType.equals("page-down")) {
              editType = "pagedown";
            } else if (editType.equals("erase-field")) {
              editType = "clear";
            } else if (editType.equals("erase-to-end")) {
              editType = "cl2end";
            }
            sb.append(editType);
          }
        } else {
          // Unrecognised option words are copied unchanged.
          sb.append(k);
        }
        // Every option word, even one that added nothing, is followed by a space, so the stored
        // value ends with a blank.
        sb.append(" ");
      }
      String k = key.nextToken();
      try {
        // A decimal key code is normalised: 8, 9, 13 and 27 become the text codes handled below,
        // and any other integer is rewritten by Integer, so "0127" becomes "127". Text that is not
        // a number keeps its original form.
        int ki = Integer.parseInt(k);
        switch (ki) {
        case 8: // backspace
          k = "ZB";
          break;
        case 9: // tab
          k = "^I";
          break;
        case 13: // enter
          k = "^M";
          break;
        case 27: // escape
          k = "^[";
          break;
        default:
          k = "" + ki;
          break;
        }
      } catch (NumberFormatException nfe) {
      }

      final StringBuffer keyName = new StringBuffer();
      // Each recognised code appends a name and breaks out of this labelled block. A plain break
      // only leaves the switch, so control falls to the unknown name below. Only the first two
      // characters are examined, so "k1x" still maps to f1. Codes shorter than two characters,
      // such as the number 5, are always unknown.
      key_name: {
        if (k.length() > 1) {
          switch (k.charAt(0)) {
          case 'Z':
            switch (k.charAt(1)) {
            case 'B':
              keyName.append("veltera.key.backspace");
              break key_name;
            }
            break;

          case 'A':
            switch (k.charAt(1)) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
              keyName.append("veltera.key.*").append(k.charAt(1));
              break key_name;
            }
            break;

          case 'S':
            switch (k.charAt(1)) {
            case '0':
              keyName.append("veltera.key.^*f10");
              break key_name;
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
              keyName.append("veltera.key.^*f").append(k.charAt(1));
              break key_name;
            }
            break;

          case 'U':
            switch (k.charAt(1)) {
            case '0':
              keyName.append("veltera.key.^*f12");
              break key_name;
            case '1':
              keyName.append("veltera.key.f11");
              break key_name;
            case '2':
              keyName.append("veltera.key.f12");
              break key_name;
            case '3':
              keyName.append("veltera.key.^f11");
              break key_name;
            case '4':
              keyName.append("veltera.key.^f12");
              break key_name;
            case '5':
              keyName.append("veltera.key.*f11");
              break key_name;
            case '6':
              keyName.append("veltera.key.*f12");
              break key_name;
            case '7':
              keyName.append("veltera.key.@f11");
              break key_name;
            case '8':
              keyName.append("veltera.key.@f12");
              break key_name;
            case '9':
              keyName.append("veltera.key.^*f11");
              break key_name;
            }
            break;

          case 'k':
            switch (k.charAt(1)) {
            case '0':
              keyName.append("veltera.key.f10");
              break key_name;
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
              keyName.append("veltera.key.f").append(k.charAt(1));
              break key_name;
            case 'A':
              keyName.append("veltera.key.insert");
              break key_name;
            case 'L':
              keyName.append("veltera.key.*delete");
              break key_name;
            case 'P':
              keyName.append("veltera.key.pageup");
              break key_name;
            case 'N':
              keyName.append("veltera.key.pagedown");
              break key_name;
            case 'h':
              keyName.append("veltera.key.home");
              break key_name;
            case 'E':
              keyName.append("veltera.key.*end");
              break key_name;
            case 'B':
              keyName.append("veltera.key.^tab");
              break key_name;
            case 'r':
              keyName.append("veltera.key.right");
              break key_name;
            case 'l':
              keyName.append("veltera.key.left");
              break key_name;
            case 'u':
              keyName.append("veltera.key.up");
              break key_name;
            case 'd':
              keyName.append("veltera.key.down");
              break key_name;
            }
            break;

          case 'K':
            switch (k.charAt(1)) {
            case '0':
              keyName.append("veltera.key.^f10");
              break key_name;
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
              keyName.append("veltera.key.^f").append(k.charAt(1));
              break key_name;
            case 'I':
              keyName.append("veltera.key.insert");
              break key_name;
            case 'X':
              keyName.append("veltera.key.delete");
              break key_name;
            case 'E':
              keyName.append("veltera.key.end");
              break key_name;
            case 'T':
              keyName.append("veltera.key.*pageup");
              break key_name;
            case 'C':
              keyName.append("veltera.key.*home");
              break key_name;
            case 'B':
              keyName.append("veltera.key.*pagedown");
              break key_name;
            case 'r':
              keyName.append("veltera.key.*right");
              break key_name;
            case 'l':
              keyName.append("veltera.key.*left");
              break key_name;
            case 'u':
              keyName.append("veltera.key.*up");
              break key_name;
            case 'd':
              keyName.append("veltera.key.*down");
              break key_name;
            case '?':
              keyName.append("veltera.key.help");
              break key_name;
            }
            break;

          case '1':
            // Matches any code that starts with 127, including the parsed number 127.
            if (k.startsWith("127")) {
              keyName.append("veltera.key.delete");
              break key_name;
            }
            break;

          case 'M':
            switch (k.charAt(1)) {
            case 'v':
              keyName.append("veltera.key.mmov");
              break key_name;
            case '1':
              keyName.append("veltera.key.mldc");
              break key_name;
            case 'l':
              keyName.append("veltera.key.mldw");
              break key_name;
            case 'L':
              keyName.append("veltera.key.mlup");
              break key_name;
            case '2':
              keyName.append("veltera.key.mmdc");
              break key_name;
            case 'm':
              keyName.append("veltera.key.mmdw");
              break key_name;
            case 'M':
              keyName.append("veltera.key.mmup");
              break key_name;
            case '3':
              keyName.append("veltera.key.mrdc");
              break key_name;
            case 'r':
              keyName.append("veltera.key.mrdw");
              break key_name;
            case 'R':
              keyName.append("veltera.key.mrup");
              break key_name;
            }
            break;

          case '^':
            switch (k.charAt(1)) {
            case 'H':
              keyName.append("veltera.key.backspace");
              break key_name;
            case 'M':
              keyName.append("veltera.key.enter");
              break key_name;
            case '[':
              keyName.append("veltera.key.escape");
              break key_name;
            case 'I':
              keyName.append("veltera.key.tab");
              break key_name;
            default:
              // Any other uppercase letter after ^ becomes a *-prefixed name, so "^A" gives
              // veltera.key.*A. Lowercase letters and other symbols end up unknown.
              char ch = k.charAt(1);
              if (ch >= 'A' && ch <= 'Z') {
                keyName.append("veltera.key.*").append(ch);
                break key_name;
              }
            }
            break;

          case 'C':
            switch (k.charAt(1)) {
            case '0':
              keyName.append("veltera.key.*f10");
              break key_name;
            case '1':
              keyName.append("veltera.key.*f1");
              break key_name;
            case '2':
              keyName.append("veltera.key.*f2");
              break key_name;
            case '3':
              keyName.append("veltera.key.*f3");
              break key_name;
            case '4':
              keyName.append("veltera.key.*f4");
              break key_name;
            case '5':
              keyName.append("veltera.key.*f5");
              break key_name;
            case '6':
              keyName.append("veltera.key.*f6");
              break key_name;
            case '7':
              keyName.append("veltera.key.*f7");
              break key_name;
            case '8':
              keyName.append("veltera.key.*f8");
              break key_name;
            case '9':
              keyName.append("veltera.key.*f9");
              break key_name;
            }
            break;

          case 'a':
            switch (k.charAt(1)) {
            case '0':
              keyName.append("veltera.key.@f10");
              break key_name;
            case '1':
              keyName.append("veltera.key.@f1");
              break key_name;
            case '2':
              keyName.append("veltera.key.@f2");
              break key_name;
            case '3':
              keyName.append("veltera.key.@f3");
              break key_name;
            case '4':
              keyName.append("veltera.key.@f4");
              break key_name;
            case '5':
              keyName.append("veltera.key.@f5");
              break key_name;
            case '6':
              keyName.append("veltera.key.@f6");
              break key_name;
            case '7':
              keyName.append("veltera.key.@f7");
              break key_name;
            case '8':
              keyName.append("veltera.key.@f8");
              break key_name;
            case '9':
              keyName.append("veltera.key.@f9");
              break key_name;
            }
            break;
          }
        }
        // Reached only when no case above matched. The raw code is kept in the name, so "xy" gives
        // veltera.key.unknown_xy.
        keyName.append("veltera.key.unknown_").append(k);
      }
      // The configuration key is lowercased, so "^A" is stored under veltera.key.*a, while the
      // returned text keeps the original case. For example, "edit=page-up k1" stores "edit=pageup
      // " under veltera.key.f1.
      Config.setValue(keyName.toString().toLowerCase(), sb.toString(), true);
      // For the example above this returns "veltera.key.f1=edit=pageup ".
      return keyName.append("=").append(sb.toString()).toString();
    }
    // Reached when the text has fewer than two words, and nothing is stored in Config.
    return "";
  }
}
