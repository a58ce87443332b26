/*
 * Turns a keyboard configuration command into a runtime key property, stores it with
 * `Config.setValue`, and can copy the resulting `"name=value"` text to a caller variable. `call`
 * trims the first argument, passes it to `set` and returns numeric zero in every case. In `set`,
 * every token except the last is an action, with some renamed, and the last token is the key.
 * Numeric keys 13, 9, 27 and 8 become codes first. Two-character codes are then mapped by their
 * first two characters to `veltera.key` names.
 */
package com.veltera.lib_n;

import com.veltera.rts.Config;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;

import java.util.StringTokenizer;

public class C$KEYSTROKE
	implements VelteraCall
{
	/**
	 * Set the keyboard configuration from args
	 * @param args  an Object array
	 *              args[0] configuration command;
	 *              args[1] configuration variable where to store the result
	 */
	public Object call(Object[] args) {
		 // With no arguments nothing is configured and zero is returned.
		 if(args == null || args.length <= 0 ) {
		    return Factory.getNumLiteral(0L,1,0,false);
		 }
		 String str = set(args[0].toString().trim());
		 // The result is written only when a second argument is an `ICobolVar`. It is "" when the
		 // command had fewer than two tokens.
		 if(args.length > 1 && args[1] instanceof ICobolVar) {
		    ((ICobolVar)args[1]).set(str);
		 }
	     return Factory.getNumLiteral(0L,1,0,false);
	}

	/**
	 * Set the keyboard configuration from input str
	 * @param str String containing the keyboard command
	 * @return  String containing the keyboard configuration
	 */
	public static String set(String str) {
		StringBuffer sb = new StringBuffer();
		// Only the first "=" has its surrounding spaces removed, e.g. `"Hot-key = PROG K1"`
		// becomes `"Hot-key=PROG K1"`.
		str = str.replaceFirst("\\s*=\\s*","=");
		StringTokenizer st = new StringTokenizer(str.toString().trim());
		// `numTok` counts the action tokens only. A command with one token or none returns "" and
		// changes no configuration.
		int numTok = st.countTokens() - 1;
		if(numTok > 0) {
			String tmp;
			for(int i=0; i < numTok; i++) {
				tmp = st.nextToken();
				// Prefixes match in any case, and the text after them keeps its case. A bare
				// prefix such as `"hot-key="` adds nothing but the following space.
				if(tmp.toLowerCase().startsWith("hot-key=")) {
					if(tmp.length() > 8) {
						sb.append("hotkey=");
						sb.append(tmp.substring(8));
					}
				} else if (tmp.toLowerCase().startsWith("terminate=")) {
					if(tmp.length() > 10) {
						sb.append("termination=");
						sb.append(tmp.substring(10));
					}
				} else if (tmp.toLowerCase().startsWith("edit=")) {
					if(tmp.length() > 5) {
						sb.append("edit=");
						// Edit values are lowercased; four names are shortened and any other value
						// is passed on as is.
						String tmp2 = tmp.substring(5).toLowerCase();
						if(tmp2.equals("page-up"))
							tmp2 = "pageup";
						else if(tmp2.equals("page-down"))
							tmp2 = "pagedown";
						else if(tmp2.equals("erase-field"))
							tmp2 = "clear";
						else if(tmp2.equals("erase-to-end"))
							tmp2 = "cl2end";
						sb.append(tmp2);
					}
				} else {
					// Tokens with no known prefix are copied unchanged.
					sb.append(tmp);
				}
				// Every action is followed by a space, so the value ends with one, e.g.
				// `"hotkey=PROG "`.
				sb.append(" ");
			}
		    // The last token is the key to configure.
		    tmp = st.nextToken();
			try {
				// A numeric key is re-read through `int`, so `"0013"` becomes `"^M"` and `"0127"`
				// becomes `"127"`. A one-digit result such as `"7"` falls to the unknown name.
				int x = Integer.parseInt(tmp);
				switch (x) {
				case 13:
					tmp="^M";
					break;
				case 9:
					tmp="^I";
					break;
				case 27:
					tmp="^[";
					break;
				case 8:
					tmp="ZB";
					break;
				default:
					tmp=""+x;
				}
			} catch (NumberFormatException e) {
				// already a (string) key
			}
			// Codes are read by their first two characters, so a one-character key, and any
			// unlisted pair, maps to "veltera.key.unknown_" plus the key.
			if(tmp.length() > 1) {
				// Only the first two characters are read, so `"C12"` maps like `"C1"` to
				// `"veltera.key.*f1"`.
				switch (tmp.charAt(0)) {
				case '1':
					// Under '1', only codes starting "127" have a name; `"12"` gives
					// `"veltera.key.unknown_12"`.
					if (tmp.startsWith("127"))
						str = "veltera.key.delete";
					else
						str = "veltera.key.unknown_" + tmp;
					break;
				case 'A':
					// 'A' with a digit maps to `"*"` plus that digit.
					switch (tmp.charAt(1)) {
					case '0':
						str="veltera.key.*0";
						break;
					case '1':
						str="veltera.key.*1";
						break;
					case '2':
						str="veltera.key.*2";
						break;
					case '3':
						str="veltera.key.*3";
						break;
					case '4':
						str="veltera.key.*4";
						break;
					case '5':
						str="veltera.key.*5";
						break;
					case '6':
						str="veltera.key.*6";
						break;
					case '7':
						str="veltera.key.*7";
						break;
					case '8':
						str="veltera.key.*8";
						break;
					case '9':
						str="veltera.key.*9";
						break;
					default:
						str="veltera.key.unknown_"+tmp;
					}
					break;
				case 'C':
					// 'C' with 1 to 9 maps to `*f1` to `*f9`; C0 maps to `*f10`.
					switch (tmp.charAt(1)) {
					case '0':
						str="veltera.key.*f10";
						break;
					case '1':
						str="veltera.key.*f1";
						break;
					case '2':
						str="veltera.key.*f2";
						break;
					case '3':
						str="veltera.key.*f3";
						break;
					case '4':
						str="veltera.key.*f4";
						break;
					case '5':
						str="veltera.key.*f5";
						break;
					case '6':
						str="veltera.key.*f6";
						break;
					case '7':
						str="veltera.key.*f7";
						break;
					case '8':
						str="veltera.key.*f8";
						break;
					case '9':
						str="veltera.key.*f9";
						break;
					default:
						str="veltera.key.unknown_"+tmp;
					}
					break;
				case 'K':
					// 'K' with a digit maps to `^f1` to `^f9`, or `^f10` for K0; the listed
					// letters map to the listed names.
					switch (tmp.charAt(1)) {
					case '0':
						str="veltera.key.^f10";
						break;
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
					case '8':
					case '9':
						str="veltera.key.^f"+tmp.charAt(1);
						break;
					case '?':
						str="veltera.key.help";
						break;
					case 'B':
						str="veltera.key.*pagedown";
						break;
					case 'C':
						str="veltera.key.*home";
						break;
					case 'E':
						str="veltera.key.end";
						break;
					case 'I':
						str="veltera.key.insert";
						break;
					case 'T':
						str="veltera.key.*pageup";
						break;
					case 'X':
						str="veltera.key.delete";
						break;
					case 'd':
						str="veltera.key.*down";
						break;
					case 'l':
						str="veltera.key.*left";
						break;
					case 'r':
						str="veltera.key.*right";
						break;
					case 'u':
						str="veltera.key.*up";
						break;
					default:
						str="veltera.key.unknown_"+tmp;
					}
					break;
				case 'M':
					// The second character picks one of the listed mouse names; any other is
					// unknown.
					switch (tmp.charAt(1)) {
					case '1':
						str="veltera.key.mldc";
						break;
					case '2':
						str="veltera.key.mmdc";
						break;
					case '3':
						str="veltera.key.mrdc";
						break;
					case 'L':
						str="veltera.key.mlup";
						break;
					case 'M':
						str="veltera.key.mmup";
						break;
					case 'R':
						str="veltera.key.mrup";
						break;
					case 'l':
						str="veltera.key.mldw";
						break;
					case 'm':
						str="veltera.key.mmdw";
						break;
					case 'r':
						str="veltera.key.mrdw";
						break;
					case 'v':
						str="veltera.key.mmov";
						break;
					default:
						str="veltera.key.unknown_"+tmp;
					}
					break;
				case 'S':
					// 'S' with a digit maps to `^*f1` to `^*f9`, or `^*f10` for S0.
					switch (tmp.charAt(1)) {
					case '0':
						str="veltera.key.^*f10";
						break;
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
					case '8':
					case '9':
						str="veltera.key.^*f"+tmp.charAt(1);
						break;
					default:
						str="veltera.key.unknown_"+tmp;
					}
					break;
				case 'U':
					// 'U' with a digit selects one of the listed F11 and F12 names.
					switch (tmp.charAt(1)) {
					case '0':
						str="veltera.key.^*f12";
						break;
					case '1':
						str="veltera.key.f11";
						break;
					case '2':
						str="veltera.key.f12";
						break;
					case '3':
						str="veltera.key.^f11";
						break;
					case '4':
						str="veltera.key.^f12";
						break;
					case '5':
						str="veltera.key.*f11";
						break;
					case '6':
						str="veltera.key.*f12";
						break;
					case '7':
						str="veltera.key.@f11";
						break;
					case '8':
						str="veltera.key.@f12";
						break;
					case '9':
						str="veltera.key.^*f11";
						break;
					default:
						str="veltera.key.unknown_"+tmp;
					}
					break;
				case 'Z':
					// Only "ZB" has a name; it is also what the numeric key 8 becomes.
					switch (tmp.charAt(1)) {
					case 'B':
						str="veltera.key.backspace";
						break;
					default:
						str="veltera.key.unknown_"+tmp;
					}
					break;
				case '^':
					switch (tmp.charAt(1)) {
					case 'H':
						str="veltera.key.backspace";
						break;
					case 'I':
						str="veltera.key.tab";
						break;
					case 'M':
						str="veltera.key.enter";
						break;
					case '[':
						str="veltera.key.escape";
						break;
					default:
						// Any ^A to ^Z that is not H, I, M or [ maps to "veltera.key.*" plus the
						// letter, for example "^C" gives "veltera.key.*C".
						if(tmp.charAt(1) >= 'A' && tmp.charAt(1) <= 'Z') {
							str = "veltera.key.*" + tmp.charAt(1);
							break;
						}
						str="veltera.key.unknown_"+tmp;
						break;
					}
					break;
				case 'a':
					// 'a' with a digit maps to `@f1` to `@f9`, or `@f10` for a0.
					switch (tmp.charAt(1)) {
					case '0':
						str="veltera.key.@f10";
						break;
					case '1':
						str="veltera.key.@f1";
						break;
					case '2':
						str="veltera.key.@f2";
						break;
					case '3':
						str="veltera.key.@f3";
						break;
					case '4':
						str="veltera.key.@f4";
						break;
					case '5':
						str="veltera.key.@f5";
						break;
					case '6':
						str="veltera.key.@f6";
						break;
					case '7':
						str="veltera.key.@f7";
						break;
					case '8':
						str="veltera.key.@f8";
						break;
					case '9':
						str="veltera.key.@f9";
						break;
					default:
						str="veltera.key.unknown_"+tmp;
					}
					break;
				case 'k':
					// 'k' with a digit maps to `f1` to `f9`, or `f10` for k0; the listed letters
					// map to the listed names.
					switch (tmp.charAt(1)) {
					case '0':
						str="veltera.key.f10";
						break;
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
					case '8':
					case '9':
						str="veltera.key.f"+tmp.charAt(1);
						break;
					case 'A':
						str="veltera.key.insert";
						break;
					case 'B':
						str="veltera.key.^tab";
						break;
					case 'E':
						str="veltera.key.*end";
						break;
					case 'L':
						str="veltera.key.*delete";
						break;
					case 'N':
						str="veltera.key.pagedown";
						break;
					case 'P':
						str="veltera.key.pageup";
						break;
					case 'd':
						str="veltera.key.down";
						break;
					case 'h':
						str="veltera.key.home";
						break;
					case 'l':
						str="veltera.key.left";
						break;
					case 'r':
						str="veltera.key.right";
						break;
					case 'u':
						str="veltera.key.up";
						break;
					default:
						str="veltera.key.unknown_"+tmp;
					}
					break;
				default:
					str="veltera.key.unknown_"+tmp;
				}
			} else {
				str="veltera.key.unknown_"+tmp;
			}
			// The property name is lowercased, while the returned string keeps the original case,
			// such as "veltera.key.*C=...".
			Config.setValue(str.toLowerCase(),sb.toString(),true);
			return str+"="+sb.toString();
		} else
			return "";
	}
    public void finalize()
    { }
	public void perform(int startPar, int endPar) { }
}
