package com.veltera.types;

/**
 * Reads a numeric edited picture for PicNumEdit: for each position of the item it tells the
 * fixed character written there (getByte, 0 for a digit position), where the decimal point,
 * the sign and the currency sign stand, and how many integer and decimal digits it shows.
 */
public class PictureAnalyzer {

	/** Alphanumeric edited items keep the value without the insertion characters. */
	public static boolean storeValueWithoutEdit = false;

	private final char[] picture;
	private final byte[] bytes;
	private final boolean decPointComma;
	private final char currencyChar;
	/** The text written for the currency sign. */
	public final String currencySign;
	public final byte[] currencySignBytes;

	private int intLen, decLen;
	private int decimalPointPosition = -1;
	private int signPosition = -1;
	private int sign = -1;
	private boolean signOnHead;
	private int ccStart = -1, ccEnd = -1;
	private int replacementPosition;
	private byte replacementByte = ' ';
	private boolean hasNine, hasZ, hasStar;
	private int pCount;
	private boolean pOnLeft;

	/** "9(3)V9(2)" as "999V99". */
	public static String expandParenthesis(String pic) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pic.length(); i++) {
			char c = pic.charAt(i);
			if (c == '(' && sb.length() > 0) {
				int close = pic.indexOf(')', i);
				int n = Integer.parseInt(pic.substring(i + 1, close).trim());
				char prev = sb.charAt(sb.length() - 1);
				for (int k = 1; k < n; k++)
					sb.append(prev);
				i = close;
			} else
				sb.append(c);
		}
		return sb.toString();
	}

	public PictureAnalyzer(String pic, boolean decPointComma, String currencySign, char currencyChar) {
		this.decPointComma = decPointComma;
		this.currencyChar = currencyChar;
		this.currencySign = currencySign == null ? String.valueOf(currencyChar) : currencySign;
		currencySignBytes = CobolVar.getBytes(this.currencySign);
		String p = expandParenthesis(pic);
		String up = p.toUpperCase();
		char pointChar = decPointComma ? ',' : '.';
		char commaChar = decPointComma ? '.' : ',';
		StringBuilder pos = new StringBuilder();
		StringBuilder fixed = new StringBuilder();
		boolean afterPoint = false, digitSeen = false;
		int nSign = 0, nCurr = 0;
		char signChar = 0;
		for (int i = 0; i < up.length(); i++) {
			char c = up.charAt(i);
			char orig = p.charAt(i);
			if (c == 'V') {
				afterPoint = true;
				continue;
			}
			if (c == 'P') {
				pCount++;
				pOnLeft = !digitSeen;
				continue;
			}
			int at = pos.length();
			if (c == 'C' && i + 1 < up.length() && up.charAt(i + 1) == 'R'
					|| c == 'D' && i + 1 < up.length() && up.charAt(i + 1) == 'B') {
				sign = c == 'C' ? 2 : 3;
				signPosition = at;
				pos.append(orig).append(p.charAt(i + 1));
				fixed.append((char) 0).append((char) 0);
				i++;
				continue;
			}
			if (orig == currencyChar && c != '9' && c != 'Z') {
				if (nCurr++ == 0) {
					ccStart = ccEnd = at;
					pos.append(orig);
					fixed.append((char) 0);
				} else {
					// a floating currency sign: written at its last position, before the digits
					ccStart = ccEnd = at;
					pos.append(orig);
					fixed.append((char) 0);
					count(afterPoint);
					replacementPosition = at + 1;
				}
				continue;
			}
			switch (c) {
			case '9':
				hasNine = true;
				digitSeen = true;
				count(afterPoint);
				fixed.append((char) 0);
				break;
			case 'Z':
			case '*':
				if (c == 'Z')
					hasZ = true;
				else
					hasStar = true;
				replacementByte = (byte) (c == '*' ? '*' : ' ');
				digitSeen = true;
				count(afterPoint);
				fixed.append((char) 0);
				if (!afterPoint)
					replacementPosition = at + 1;
				break;
			case '+':
			case '-':
				sign = c == '+' ? 0 : 1;
				if (nSign++ == 0 || signChar != c) {
					signChar = c;
					signPosition = at;
					signOnHead = !digitSeen;
					fixed.append((char) 0);
				} else {
					// a floating sign: written at its last position, before the digits
					signPosition = at;
					count(afterPoint);
					fixed.append((char) 0);
					replacementPosition = at + 1;
				}
				break;
			case 'B':
				fixed.append(' ');
				break;
			default:
				if (c == pointChar) {
					afterPoint = true;
					decimalPointPosition = at;
					fixed.append(pointChar);
				} else if (c == commaChar || c == '/' || c == '0') {
					fixed.append(c);
				} else {
					fixed.append(orig);
				}
			}
			pos.append(orig);
		}
		picture = pos.toString().toCharArray();
		bytes = CobolVar.getBytes(fixed.toString());
	}

	private void count(boolean afterPoint) {
		if (afterPoint)
			decLen++;
		else
			intLen++;
	}

	/** The fixed character at position i, 0 for a digit, sign or currency position. */
	public byte getByte(int i) {
		return i >= 0 && i < bytes.length ? bytes[i] : 0;
	}

	public int length() {
		return bytes.length;
	}

	public char[] getPicture() {
		return picture;
	}

	public int getIntLen() {
		return intLen;
	}

	public int getDecLen() {
		return decLen;
	}

	public int getTotLen() {
		return intLen + decLen;
	}

	public int getDecimalPointPosition() {
		return decimalPointPosition;
	}

	public int getSignPosition() {
		return signPosition;
	}

	public boolean getSigned() {
		return sign >= 0;
	}

	public boolean getFoundSign() {
		return sign >= 0;
	}

	/** 0 '+', 1 '-', 2 CR, 3 DB. */
	public int getSign() {
		return sign;
	}

	public boolean getSignOnHead() {
		return signOnHead;
	}

	public boolean getFoundCurrencyChar() {
		return ccStart >= 0;
	}

	public char getCurrencyChar() {
		return ccStart >= 0 ? currencyChar : ' ';
	}

	public int getCCStart() {
		return ccStart;
	}

	public int getCCEnd() {
		return ccEnd;
	}

	/** Positions before this one show the replacement byte until a digit is written there. */
	public int getReplacementPosition() {
		return replacementPosition;
	}

	public byte getReplacementByte() {
		return replacementByte;
	}

	/** All the digit positions are Z: a zero value shows as spaces. */
	public boolean isBlankWhenZero() {
		return hasZ && !hasNine && !hasStar;
	}

	public boolean isStarWhenZero() {
		return hasStar && !hasNine;
	}

	public boolean getFoundP() {
		return pCount > 0;
	}

	public boolean getPOnLeft() {
		return pOnLeft;
	}

	/** 10 to the count of P positions. */
	public CobolNum getPNum() {
		return CobolNum.noo(pCount > 18 ? 0 : CobolNum.fact[pCount], 0);
	}
}
