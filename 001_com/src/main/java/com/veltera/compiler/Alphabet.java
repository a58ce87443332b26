package com.veltera.compiler;

/**
 * An ALPHABET of the SPECIAL-NAMES paragraph: ALPHABET name IS STANDARD-1 | STANDARD-2 | NATIVE |
 * literal [THRU|ALSO literal] ... It gives each byte a weight for comparisons and SORT.
 */
public class Alphabet implements CobolToken, ErrorsNumbers {
	private Token name;
	/** weight of each byte value */
	private int[] weight = new int[256];
	private int low;
	private int high = 255;

	/** Reads "name IS ..." after the ALPHABET word. */
	public Alphabet(Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		name = tm.getToken();
		if (name.getToknum() != TOK_NAMEID)
			throw new GeneralErrorException(17, ERROR, name, name.getWord(), error);
		Token t = tm.getToken();
		if (t.getToknum() == TOK_IS)
			t = tm.getToken();
		for (int i = 0; i < 256; i++)
			weight[i] = i;
		if (t.getToknum() == TOK_STANDARD_1 || t.getToknum() == TOK_STANDARD_2
				|| t.getToknum() == TOK_NATIVE) {
			return;
		}
		// the listed characters come first, in order; the others follow in native order
		boolean[] listed = new boolean[256];
		int w = 0;
		int last = -1;
		while (t.getToknum() == TOK_LITERAL || t.getToknum() == TOK_INT_LITERAL
				|| t.getToknum() == TOK_ALSO || t.getToknum() == TOK_THRU
				|| t.getToknum() == TOK_THROUGH) {
			if (t.getToknum() == TOK_THRU || t.getToknum() == TOK_THROUGH) {
				int to = charOf(tm.getToken());
				int step = to < last ? -1 : 1; // "Z" THRU "A" runs down
				for (int c = last + step; last >= 0 && c != to + step; c += step) {
					if (!listed[c]) {
						listed[c] = true;
						weight[c] = w++;
					}
				}
			} else if (t.getToknum() == TOK_ALSO) {
				int c = charOf(tm.getToken());
				if (last >= 0 && !listed[c]) {
					listed[c] = true;
					weight[c] = weight[last];
				}
			} else {
				String s = t.getToknum() == TOK_INT_LITERAL ? null : t.getPlain();
				if (s == null) {
					int c = t.longValue() - 1;
					if (!listed[c]) {
						if (w == 0) // the first character is LOW-VALUE
							low = c;
						listed[c] = true;
						weight[c] = w++;
					}
					last = c;
				} else {
					for (int i = 0; i < s.length(); i++) {
						int c = s.charAt(i) & 0xff;
						if (!listed[c]) {
							if (w == 0)
								low = c;
							listed[c] = true;
							weight[c] = w++;
						}
						last = c;
					}
				}
			}
			t = tm.getToken();
		}
		tm.ungetToken();
		for (int c = 0; c < 256; c++) {
			if (!listed[c])
				weight[c] = w++;
		}
		for (int c = 0; c < 256; c++)
			if (weight[c] == w - 1)
				high = c;
	}

	private static int charOf(Token t) {
		if (t.getToknum() == TOK_INT_LITERAL)
			return t.longValue() - 1;
		String s = t.getPlain();
		return s.length() > 0 ? s.charAt(0) & 0xff : 0;
	}

	public Token getName() {
		return name;
	}

	/** The character with the lowest weight (LOW-VALUE under this alphabet). */
	public byte getLowValue() {
		return (byte) low;
	}

	/** The character with the highest weight (HIGH-VALUE under this alphabet). */
	public byte getHighValue() {
		return (byte) high;
	}

	public String getDeclUnivoqueName() {
		return "alph$" + name.getCode().replace('-', '_');
	}

	public String getDeclUnivoqueNameBytes() {
		return getDeclUnivoqueName() + "$b";
	}

	/** The weights as a Java int array. */
	public String getCode() {
		StringBuffer sb = new StringBuffer("{");
		for (int i = 0; i < 256; i++)
			sb.append(i > 0 ? "," : "").append(weight[i]);
		return sb.append("}").toString();
	}

	/** The weight of each byte as a Java byte array (ALSO gives two bytes one weight). */
	public String getCodeBytes() {
		StringBuffer sb = new StringBuffer("{");
		for (int i = 0; i < 256; i++)
			sb.append(i > 0 ? "," : "").append((byte) weight[i]);
		return sb.append("}").toString();
	}
}
