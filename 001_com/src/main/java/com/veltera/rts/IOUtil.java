package com.veltera.rts;

/**
 * Helpers of the file handlers: the comma separated numbers the file server exchanges (record
 * sizes, key descriptions), and comparing byte ranges.
 */
public class IOUtil {

	/** The numbers of "n,n,...": blanks around them are skipped, a NUL ends the text. */
	public static int[] csv2Int(byte[] csv) {
		String s = new String(csv);
		int nul = s.indexOf('\0');
		if (nul >= 0)
			s = s.substring(0, nul);
		s = s.trim();
		if (s.length() == 0)
			return new int[0];
		String[] parts = s.split(",");
		int[] rv = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			rv[i] = Integer.parseInt(parts[i].trim());
		return rv;
	}

	/** "n,n,...": each number with the digits of its width, zeros in front. */
	public static byte[] int2Csv(int[] values, int[] widths) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(',');
			String v = Integer.toString(Math.abs(values[i]));
			int w = i < widths.length ? widths[i] : 0;
			if (values[i] < 0)
				sb.append('-');
			for (int n = v.length() + (values[i] < 0 ? 1 : 0); n < w; n++)
				sb.append('0');
			sb.append(v);
		}
		return sb.toString().getBytes();
	}

	/** Whether len bytes of a at aoff equal those of b at boff. */
	public static boolean equals(byte[] a, int aoff, byte[] b, int boff, int len) {
		for (int i = 0; i < len; i++)
			if (a[aoff + i] != b[boff + i])
				return false;
		return true;
	}
}
