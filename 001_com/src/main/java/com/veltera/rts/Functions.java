package com.veltera.rts;

import com.veltera.types.CobolNum;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.Pic1;
import com.veltera.types.PicN;
import com.veltera.types.PicX;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * The intrinsic FUNCTIONs as compiler/Function.java writes them: Functions.name(arguments) with
 * items (CobolVar) or values of expressions (CobolNum), the expression forms followed by the
 * DECIMAL-POINT IS COMMA flag. Numeric results are NumericVar, the others PicX.
 */
public class Functions {

	private static final MathContext MC = new MathContext(34, RoundingMode.HALF_EVEN);
	private static Random random = new Random();

	/** Java charset names of the IBM coded character set ids (XML PARSE / GENERATE ENCODING). */
	public static final Map<Integer, String> CCSIDs = new HashMap<Integer, String>();

	static {
		CCSIDs.put(37, "Cp037");
		CCSIDs.put(273, "Cp273");
		CCSIDs.put(277, "Cp277");
		CCSIDs.put(278, "Cp278");
		CCSIDs.put(280, "Cp280");
		CCSIDs.put(284, "Cp284");
		CCSIDs.put(285, "Cp285");
		CCSIDs.put(297, "Cp297");
		CCSIDs.put(437, "Cp437");
		CCSIDs.put(500, "Cp500");
		CCSIDs.put(819, "ISO-8859-1");
		CCSIDs.put(850, "Cp850");
		CCSIDs.put(1047, "Cp1047");
		CCSIDs.put(1140, "Cp1140");
		CCSIDs.put(1141, "Cp1141");
		CCSIDs.put(1144, "Cp1144");
		CCSIDs.put(1145, "Cp1145");
		CCSIDs.put(1146, "Cp1146");
		CCSIDs.put(1147, "Cp1147");
		CCSIDs.put(1148, "Cp1148");
		CCSIDs.put(1200, "UTF-16BE");
		CCSIDs.put(1202, "UTF-16LE");
		CCSIDs.put(1208, "UTF-8");
		CCSIDs.put(1252, "Cp1252");
		CCSIDs.put(5348, "Cp1252");
	}

	private static byte[] bytes(String s) {
		return s.getBytes(Charset.forName(CobolVar.encoding));
	}

	private static String string(byte[] b) {
		return new String(b, Charset.forName(CobolVar.encoding));
	}

	// ---- arguments and results --------------------------------------------------------------

	private static CobolNum num(Object o) {
		if (o instanceof CobolNum)
			return (CobolNum) o;
		if (o instanceof NumericVar)
			return ((NumericVar) o).num();
		return CobolNum.noo(((CobolVar) o).tolong(), 0);
	}

	private static BigDecimal bd(Object o) {
		return num(o).bigCobDecValue().toBigDecimal();
	}

	private static String str(Object o) {
		return o instanceof CobolNum ? ((CobolNum) o).bigCobDecValue().toString() : o.toString();
	}

	private static NumericVar result(BigDecimal v) {
		return NumericVar.literal(v.stripTrailingZeros().toPlainString(), false);
	}

	private static NumericVar result(double d) {
		return result(Double.isNaN(d) || Double.isInfinite(d) ? BigDecimal.ZERO : new BigDecimal(d, MC));
	}

	private static NumericVar result(long l) {
		return NumericVar.literal(l, false);
	}

	private static PicX result(String s) {
		return PicX.literal(s);
	}

	private static BigDecimal[] bds(Object[] a) {
		BigDecimal[] r = new BigDecimal[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = bd(a[i]);
		return r;
	}

	// ---- alphanumeric ----------------------------------------------------------------------

	public static PicX upperCase(Object a) {
		return result(str(a).toUpperCase());
	}

	public static PicX upperCase(Object a, boolean dpc) {
		return upperCase(a);
	}

	public static PicX lowerCase(Object a) {
		return result(str(a).toLowerCase());
	}

	public static PicX lowerCase(Object a, boolean dpc) {
		return lowerCase(a);
	}

	/** TRIM: leading and trailing spaces removed (one space is left of an all-space value). */
	public static PicX trim(Object a) {
		String s = str(a).trim();
		return result(s.isEmpty() ? " " : s);
	}

	public static PicX trim(Object a, boolean dpc) {
		return trim(a);
	}

	public static PicX trimr(Object a) {
		String s = str(a).replaceAll(" +$", "");
		return result(s.isEmpty() ? " " : s);
	}

	public static PicX trimr(Object a, boolean dpc) {
		return trimr(a);
	}

	public static PicX triml(Object a) {
		String s = str(a).replaceAll("^ +", "");
		return result(s.isEmpty() ? " " : s);
	}

	public static PicX triml(Object a, boolean dpc) {
		return triml(a);
	}

	public static PicX reverse(Object a) {
		return result(new StringBuilder(str(a)).reverse().toString());
	}

	public static PicX reverse(Object a, boolean dpc) {
		return reverse(a);
	}

	/** The character of ordinal position n (1 is the first of the character set). */
	public static PicX chr(Object n) {
		byte[] b = {(byte) (num(n).longValue() - 1)};
		return result(string(b));
	}

	public static PicX chr(Object n, boolean dpc) {
		return chr(n);
	}

	public static NumericVar ord(Object a) {
		byte[] b = bytes(str(a));
		return result(b.length == 0 ? 1 : (b[0] & 0xFF) + 1);
	}

	public static NumericVar ord(Object a, boolean dpc) {
		return ord(a);
	}

	/** LENGTH: characters of an item (of a national one too), digits of a number. */
	public static NumericVar length(Object a) {
		if (a instanceof CobolVar)
			return result(((CobolVar) a).getLength());
		return result(str(a).length());
	}

	public static NumericVar length(Object a, boolean dpc) {
		return length(a);
	}

	/** LENGTH under -cm. */
	public static NumericVar lengthComp_5(Object a) {
		return length(a);
	}

	public static NumericVar lengthComp_5(Object a, boolean dpc) {
		return length(a);
	}

	public static NumericVar byteLength(Object a) {
		if (a instanceof CobolVar)
			return result(((CobolVar) a).getLen());
		return result(str(a).length());
	}

	public static NumericVar byteLength(Object a, boolean dpc) {
		return byteLength(a);
	}

	/** The hexadecimal digits of the bytes of a. */
	public static PicX hexOf(Object a) {
		byte[] b = a instanceof CobolVar ? ((CobolVar) a).getBytes() : bytes(str(a));
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x & 0xFF));
		return result(sb.toString());
	}

	public static PicX hexOf(Object a, boolean dpc) {
		return hexOf(a);
	}

	public static PicX hexToChar(Object a) {
		String h = str(a).trim();
		byte[] b = new byte[h.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		return result(string(b));
	}

	public static PicX hexToChar(Object a, boolean dpc) {
		return hexToChar(a);
	}

	/** The bits of the bytes of a, as '0' and '1'. */
	public static PicX bitOf(Object a) {
		byte[] b = a instanceof CobolVar ? ((CobolVar) a).getBytes() : bytes(str(a));
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			for (int i = 7; i >= 0; i--)
				sb.append((x >> i & 1) == 1 ? '1' : '0');
		return result(sb.toString());
	}

	public static PicX bitOf(Object a, boolean dpc) {
		return bitOf(a);
	}

	public static PicX bitToChar(Object a) {
		String bits = str(a).trim();
		byte[] b = new byte[bits.length() / 8];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(bits.substring(8 * i, 8 * i + 8), 2);
		return result(string(b));
	}

	public static PicX bitToChar(Object a, boolean dpc) {
		return bitToChar(a);
	}

	/** DISPLAY-OF: the characters of a national item as alphanumeric. */
	public static PicX displayOf(Object a) {
		return result(str(a));
	}

	/** NATIONAL-OF: the characters of a as a national item. */
	public static PicN nationalOf(Object a) {
		String s = str(a);
		PicN n = new PicN(new byte[s.length() * 2], 0, s.length() * 2, null, null, "$literal$", false, false);
		n.set(s);
		return n;
	}

	// ---- NUMVAL ----------------------------------------------------------------------------

	/** The number in text a (spaces, sign before or after, CR/DB, the point), 0 if none. */
	private static BigDecimal numval(String s, boolean dpc, String currency) {
		s = s.trim().toUpperCase();
		boolean neg = false;
		if (s.endsWith("CR") || s.endsWith("DB")) {
			neg = true;
			s = s.substring(0, s.length() - 2).trim();
		}
		if (currency != null)
			s = s.replace(currency, "");
		s = s.replace(" ", "");
		if (s.startsWith("-") || s.endsWith("-"))
			neg = true;
		s = s.replace("-", "").replace("+", "");
		s = dpc ? s.replace(".", "").replace(',', '.') : s.replace(",", "");
		if (s.isEmpty())
			return BigDecimal.ZERO;
		try {
			BigDecimal v = new BigDecimal(s);
			return neg ? v.negate() : v;
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	public static NumericVar numVal(Object a) {
		return result(numval(str(a), false, null));
	}

	public static NumericVar numVal(Object a, boolean dpc) {
		return result(numval(str(a), dpc, null));
	}

	public static NumericVar numValC(Object a) {
		return result(numval(str(a), false, "$"));
	}

	public static NumericVar numValC(Object a, boolean dpc) {
		return result(numval(str(a), dpc, "$"));
	}

	public static NumericVar numValC(Object a, Object currency, boolean dpc) {
		return result(numval(str(a), dpc, str(currency).trim()));
	}

	public static NumericVar numValF(Object a) {
		return numValF(a, false);
	}

	public static NumericVar numValF(Object a, boolean dpc) {
		String s = str(a).trim().replace(" ", "");
		try {
			return result(new BigDecimal(dpc ? s.replace(',', '.') : s));
		} catch (NumberFormatException e) {
			return result(0);
		}
	}

	/** 0 when a is a valid NUMVAL argument, else the position of the first wrong character. */
	private static int testNumval(String s, boolean dpc, boolean floating) {
		String t = s.trim();
		if (t.isEmpty())
			return s.length() + 1;
		String re = floating ? "[+-]?\\d*[.,]?\\d*(E[+-]?\\d+)?"
				: "[+-]?\\s*\\$?\\s*\\d*[.,]?\\d*\\s*([+-]|CR|DB)?";
		if (t.toUpperCase().matches(re) && t.matches(".*\\d.*"))
			return 0;
		for (int i = 0; i < s.length(); i++)
			if (!s.substring(0, i + 1).trim().isEmpty()
					&& !s.substring(0, i + 1).trim().toUpperCase().matches("[+-]?\\s*\\$?\\s*\\d*[.,]?\\d*.?"))
				return i + 1;
		return s.length() + 1;
	}

	public static NumericVar testNumVal(Object a) {
		return result(testNumval(str(a), false, false));
	}

	public static NumericVar testNumVal(Object a, boolean dpc) {
		return result(testNumval(str(a), dpc, false));
	}

	public static NumericVar testNumValC(Object a) {
		return testNumVal(a);
	}

	public static NumericVar testNumValC(Object a, boolean dpc) {
		return testNumVal(a, dpc);
	}

	public static NumericVar testNumValF(Object a) {
		return result(testNumval(str(a), false, true));
	}

	public static NumericVar testNumValF(Object a, boolean dpc) {
		return result(testNumval(str(a), dpc, true));
	}

	// ---- arithmetic ------------------------------------------------------------------------

	public static NumericVar abs(Object a) {
		return result(bd(a).abs());
	}

	public static NumericVar abs(Object a, boolean dpc) {
		return abs(a);
	}

	/** INTEGER: the greatest integer not above a. */
	public static NumericVar integer(Object a) {
		return result(bd(a).setScale(0, RoundingMode.FLOOR));
	}

	public static NumericVar integer(Object a, boolean dpc) {
		return integer(a);
	}

	public static NumericVar integerPart(Object a) {
		return result(bd(a).setScale(0, RoundingMode.DOWN));
	}

	public static NumericVar integerPart(Object a, boolean dpc) {
		return integerPart(a);
	}

	public static NumericVar fractionPart(Object a) {
		BigDecimal v = bd(a);
		return result(v.subtract(v.setScale(0, RoundingMode.DOWN)));
	}

	public static NumericVar fractionPart(Object a, boolean dpc) {
		return fractionPart(a);
	}

	public static NumericVar sign(Object a) {
		return result(bd(a).signum());
	}

	public static NumericVar sign(Object a, boolean dpc) {
		return sign(a);
	}

	/** MOD: a - b * INTEGER(a / b). */
	public static NumericVar mod(Object a, Object b) {
		BigDecimal x = bd(a), y = bd(b);
		return result(x.subtract(y.multiply(x.divide(y, MC).setScale(0, RoundingMode.FLOOR))));
	}

	public static NumericVar mod(Object a, Object b, boolean dpc) {
		return mod(a, b);
	}

	/** REM: a - b * INTEGER-PART(a / b). */
	public static NumericVar rem(Object a, Object b) {
		BigDecimal x = bd(a), y = bd(b);
		return result(x.subtract(y.multiply(x.divide(y, MC).setScale(0, RoundingMode.DOWN))));
	}

	public static NumericVar rem(Object a, Object b, boolean dpc) {
		return rem(a, b);
	}

	public static NumericVar factorial(Object a) {
		BigInteger r = BigInteger.ONE;
		for (long i = 2; i <= num(a).longValue(); i++)
			r = r.multiply(BigInteger.valueOf(i));
		return result(new BigDecimal(r));
	}

	public static NumericVar factorial(Object a, boolean dpc) {
		return factorial(a);
	}

	public static NumericVar sqrt(Object a) {
		return result(bd(a).sqrt(MC));
	}

	public static NumericVar sqrt(Object a, boolean dpc) {
		return sqrt(a);
	}

	public static NumericVar exp(Object a) {
		return result(Math.exp(num(a).doubleValue()));
	}

	public static NumericVar exp(Object a, boolean dpc) {
		return exp(a);
	}

	public static NumericVar exp10(Object a) {
		return result(Math.pow(10, num(a).doubleValue()));
	}

	public static NumericVar exp10(Object a, boolean dpc) {
		return exp10(a);
	}

	public static NumericVar log(Object a) {
		return result(Math.log(num(a).doubleValue()));
	}

	public static NumericVar log(Object a, boolean dpc) {
		return log(a);
	}

	public static NumericVar log10(Object a) {
		return result(Math.log10(num(a).doubleValue()));
	}

	public static NumericVar log10(Object a, boolean dpc) {
		return log10(a);
	}

	public static NumericVar sin(Object a) {
		return result(Math.sin(num(a).doubleValue()));
	}

	public static NumericVar sin(Object a, boolean dpc) {
		return sin(a);
	}

	public static NumericVar cos(Object a) {
		return result(Math.cos(num(a).doubleValue()));
	}

	public static NumericVar cos(Object a, boolean dpc) {
		return cos(a);
	}

	public static NumericVar tan(Object a) {
		return result(Math.tan(num(a).doubleValue()));
	}

	public static NumericVar tan(Object a, boolean dpc) {
		return tan(a);
	}

	public static NumericVar asin(Object a) {
		return result(Math.asin(num(a).doubleValue()));
	}

	public static NumericVar asin(Object a, boolean dpc) {
		return asin(a);
	}

	public static NumericVar acos(Object a) {
		return result(Math.acos(num(a).doubleValue()));
	}

	public static NumericVar acos(Object a, boolean dpc) {
		return acos(a);
	}

	public static NumericVar atan(Object a) {
		return result(Math.atan(num(a).doubleValue()));
	}

	public static NumericVar atan(Object a, boolean dpc) {
		return atan(a);
	}

	public static NumericVar pi() {
		return result(new BigDecimal("3.1415926535897932384626433832795029"));
	}

	public static NumericVar pi(boolean dpc) {
		return pi();
	}

	public static NumericVar e() {
		return result(new BigDecimal("2.7182818284590452353602874713526625"));
	}

	public static NumericVar e(boolean dpc) {
		return e();
	}

	/** RANDOM: the next value in [0, 1); a seed restarts the sequence. */
	public static synchronized NumericVar random() {
		return result(random.nextDouble());
	}

	public static synchronized NumericVar random(boolean dpc) {
		return random();
	}

	public static synchronized NumericVar random(Object seed) {
		random = new Random(num(seed).longValue());
		return random();
	}

	public static synchronized NumericVar random(Object seed, boolean dpc) {
		return random(seed);
	}

	/** ANNUITY: rate / (1 - (1 + rate) ** -periods), 1 / periods for a zero rate. */
	public static NumericVar annuity(Object rate, Object periods) {
		double r = num(rate).doubleValue(), n = num(periods).doubleValue();
		return result(r == 0 ? 1 / n : r / (1 - Math.pow(1 + r, -n)));
	}

	public static NumericVar annuity(Object rate, Object periods, boolean dpc) {
		return annuity(rate, periods);
	}

	// ---- functions of a list of arguments --------------------------------------------------

	public static NumericVar max(NumericVar[] a) {
		return result(bds(a)[ordMax(bds(a)) - 1]);
	}

	public static NumericVar max(CobolNum[] a, boolean dpc) {
		return result(bds(a)[ordMax(bds(a)) - 1]);
	}

	/** MAX of alphanumeric items: the greatest one. */
	public static CobolVar max(CobolVar[] a) {
		if (a instanceof NumericVar[])
			return max((NumericVar[]) a);
		int m = 0;
		for (int i = 1; i < a.length; i++)
			if (a[i].compareTo(a[m]) > 0)
				m = i;
		return a[m];
	}

	public static NumericVar min(NumericVar[] a) {
		return result(bds(a)[ordMin(bds(a)) - 1]);
	}

	public static NumericVar min(CobolNum[] a, boolean dpc) {
		return result(bds(a)[ordMin(bds(a)) - 1]);
	}

	public static CobolVar min(CobolVar[] a) {
		if (a instanceof NumericVar[])
			return min((NumericVar[]) a);
		int m = 0;
		for (int i = 1; i < a.length; i++)
			if (a[i].compareTo(a[m]) < 0)
				m = i;
		return a[m];
	}

	private static int ordMax(BigDecimal[] v) {
		int m = 0;
		for (int i = 1; i < v.length; i++)
			if (v[i].compareTo(v[m]) > 0)
				m = i;
		return m + 1;
	}

	private static int ordMin(BigDecimal[] v) {
		int m = 0;
		for (int i = 1; i < v.length; i++)
			if (v[i].compareTo(v[m]) < 0)
				m = i;
		return m + 1;
	}

	public static NumericVar ordMax(NumericVar[] a) {
		return result(ordMax(bds(a)));
	}

	public static NumericVar ordMax(CobolNum[] a, boolean dpc) {
		return result(ordMax(bds(a)));
	}

	public static NumericVar ordMax(CobolVar[] a) {
		if (a instanceof NumericVar[])
			return ordMax((NumericVar[]) a);
		return result(Arrays.asList(a).indexOf(max(a)) + 1);
	}

	public static NumericVar ordMin(NumericVar[] a) {
		return result(ordMin(bds(a)));
	}

	public static NumericVar ordMin(CobolNum[] a, boolean dpc) {
		return result(ordMin(bds(a)));
	}

	public static NumericVar ordMin(CobolVar[] a) {
		if (a instanceof NumericVar[])
			return ordMin((NumericVar[]) a);
		return result(Arrays.asList(a).indexOf(min(a)) + 1);
	}

	private static BigDecimal sum(BigDecimal[] v) {
		BigDecimal s = BigDecimal.ZERO;
		for (BigDecimal x : v)
			s = s.add(x);
		return s;
	}

	public static NumericVar sum(Object[] a) {
		return result(sum(bds(a)));
	}

	public static NumericVar sum(Object[] a, boolean dpc) {
		return sum(a);
	}

	private static BigDecimal mean(BigDecimal[] v) {
		return sum(v).divide(BigDecimal.valueOf(v.length), MC);
	}

	public static NumericVar mean(Object[] a) {
		return result(mean(bds(a)));
	}

	public static NumericVar mean(Object[] a, boolean dpc) {
		return mean(a);
	}

	public static NumericVar median(Object[] a) {
		BigDecimal[] v = bds(a);
		Arrays.sort(v);
		int n = v.length;
		return result(n % 2 == 1 ? v[n / 2] : v[n / 2 - 1].add(v[n / 2]).divide(BigDecimal.valueOf(2), MC));
	}

	public static NumericVar median(Object[] a, boolean dpc) {
		return median(a);
	}

	public static NumericVar range(Object[] a) {
		BigDecimal[] v = bds(a);
		return result(v[ordMax(v) - 1].subtract(v[ordMin(v) - 1]));
	}

	public static NumericVar range(Object[] a, boolean dpc) {
		return range(a);
	}

	public static NumericVar midrange(Object[] a) {
		BigDecimal[] v = bds(a);
		return result(v[ordMax(v) - 1].add(v[ordMin(v) - 1]).divide(BigDecimal.valueOf(2), MC));
	}

	public static NumericVar midrange(Object[] a, boolean dpc) {
		return midrange(a);
	}

	private static BigDecimal variance(BigDecimal[] v) {
		BigDecimal m = mean(v), s = BigDecimal.ZERO;
		for (BigDecimal x : v)
			s = s.add(x.subtract(m).pow(2));
		return s.divide(BigDecimal.valueOf(v.length), MC);
	}

	public static NumericVar variance(Object[] a) {
		return result(variance(bds(a)));
	}

	public static NumericVar variance(Object[] a, boolean dpc) {
		return variance(a);
	}

	public static NumericVar standardDeviation(Object[] a) {
		return result(variance(bds(a)).sqrt(MC));
	}

	public static NumericVar standardDeviation(Object[] a, boolean dpc) {
		return standardDeviation(a);
	}

	/** PRESENT-VALUE: the first argument is the rate, the others the amounts at each period. */
	public static NumericVar presentValue(Object[] a) {
		BigDecimal[] v = bds(a);
		double r = v[0].doubleValue(), s = 0;
		for (int i = 1; i < v.length; i++)
			s += v[i].doubleValue() / Math.pow(1 + r, i);
		return result(s);
	}

	public static NumericVar presentValue(Object[] a, boolean dpc) {
		return presentValue(a);
	}

	// ---- dates ------------------------------------------------------------------------------

	/** Day 1 is January 1st, 1601. */
	private static long dayNumber(int y, int m, int d) {
		GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.setGregorianChange(new java.util.Date(Long.MIN_VALUE));
		c.clear();
		c.set(y, m - 1, d);
		GregorianCalendar base = (GregorianCalendar) c.clone();
		base.clear();
		base.set(1601, 0, 1);
		return (c.getTimeInMillis() - base.getTimeInMillis()) / 86400000L + 1;
	}

	private static GregorianCalendar dateOfDay(long n) {
		GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.setGregorianChange(new java.util.Date(Long.MIN_VALUE));
		c.clear();
		c.set(1601, 0, 1);
		c.add(Calendar.DAY_OF_MONTH, (int) (n - 1));
		return c;
	}

	public static NumericVar integerOfDate(Object a) {
		long v = num(a).longValue();
		return result(dayNumber((int) (v / 10000), (int) (v / 100 % 100), (int) (v % 100)));
	}

	public static NumericVar integerOfDate(Object a, boolean dpc) {
		return integerOfDate(a);
	}

	public static NumericVar dateOfInteger(Object a) {
		GregorianCalendar c = dateOfDay(num(a).longValue());
		return result(c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100L
				+ c.get(Calendar.DAY_OF_MONTH));
	}

	public static NumericVar dateOfInteger(Object a, boolean dpc) {
		return dateOfInteger(a);
	}

	/** INTEGER-OF-DAY of YYYYDDD. */
	public static NumericVar integerOfDay(Object a) {
		long v = num(a).longValue();
		return result(dayNumber((int) (v / 1000), 1, 1) + v % 1000 - 1);
	}

	public static NumericVar integerOfDay(Object a, boolean dpc) {
		return integerOfDay(a);
	}

	public static NumericVar dayOfInteger(Object a) {
		GregorianCalendar c = dateOfDay(num(a).longValue());
		return result(c.get(Calendar.YEAR) * 1000L + c.get(Calendar.DAY_OF_YEAR));
	}

	public static NumericVar dayOfInteger(Object a, boolean dpc) {
		return dayOfInteger(a);
	}

	/** The 4-digit year of a 2-digit one in the 100 years ending window years after now. */
	private static long year4(long yy, long window) {
		int now = Calendar.getInstance().get(Calendar.YEAR);
		long max = now + window;
		return max - ((max - yy) % 100 + 100) % 100;
	}

	public static NumericVar yearToYyyy(Object a) {
		return result(year4(num(a).longValue(), 50));
	}

	public static NumericVar yearToYyyy(Object a, Object window) {
		return result(year4(num(a).longValue(), num(window).longValue()));
	}

	public static NumericVar yearToYyyy(Object a, boolean dpc) {
		return yearToYyyy(a);
	}

	public static NumericVar yearToYyyy(Object a, Object window, boolean dpc) {
		return yearToYyyy(a, window);
	}

	public static NumericVar dateToYyyyMmDd(Object a) {
		return dateToYyyyMmDd(a, NumericVar.literal(50, false));
	}

	public static NumericVar dateToYyyyMmDd(Object a, Object window) {
		long v = num(a).longValue();
		return result(year4(v / 10000, num(window).longValue()) * 10000 + v % 10000);
	}

	public static NumericVar dateToYyyyMmDd(Object a, boolean dpc) {
		return dateToYyyyMmDd(a);
	}

	public static NumericVar dateToYyyyMmDd(Object a, Object window, boolean dpc) {
		return dateToYyyyMmDd(a, window);
	}

	public static NumericVar dayToYyyyDdd(Object a) {
		return dayToYyyyDdd(a, NumericVar.literal(50, false));
	}

	public static NumericVar dayToYyyyDdd(Object a, Object window) {
		long v = num(a).longValue();
		return result(year4(v / 1000, num(window).longValue()) * 1000 + v % 1000);
	}

	public static NumericVar dayToYyyyDdd(Object a, boolean dpc) {
		return dayToYyyyDdd(a);
	}

	public static NumericVar dayToYyyyDdd(Object a, Object window, boolean dpc) {
		return dayToYyyyDdd(a, window);
	}

	/** CURRENT-DATE: YYYYMMDDhhmmsscc and the offset from UTC, +hhmm or -hhmm. */
	public static PicX currentDate() {
		Calendar c = Calendar.getInstance();
		int off = (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 60000;
		return result(String.format("%04d%02d%02d%02d%02d%02d%02d%c%02d%02d", c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND) / 10,
				off < 0 ? '-' : '+', Math.abs(off) / 60, Math.abs(off) % 60));
	}

	public static PicX currentDate(boolean dpc) {
		return currentDate();
	}

	// ---- bases -----------------------------------------------------------------------------

	private static NumericVar toDec(Object a, int radix) {
		try {
			return result(new BigDecimal(new BigInteger(str(a).trim(), radix)));
		} catch (NumberFormatException e) {
			return result(0);
		}
	}

	private static PicX fromDec(Object a, int radix) {
		return result(num(a).bigCobDecValue().toBigDecimal().toBigInteger().toString(radix).toUpperCase());
	}

	public static NumericVar hex2Dec(Object a) {
		return toDec(a, 16);
	}

	public static NumericVar hex2Dec(Object a, boolean dpc) {
		return toDec(a, 16);
	}

	public static PicX dec2Hex(Object a) {
		return fromDec(a, 16);
	}

	public static PicX dec2Hex(Object a, boolean dpc) {
		return fromDec(a, 16);
	}

	public static NumericVar oct2Dec(Object a) {
		return toDec(a, 8);
	}

	public static NumericVar oct2Dec(Object a, boolean dpc) {
		return toDec(a, 8);
	}

	public static PicX dec2Oct(Object a) {
		return fromDec(a, 8);
	}

	public static PicX dec2Oct(Object a, boolean dpc) {
		return fromDec(a, 8);
	}

	public static NumericVar bin2Dec(Object a) {
		return toDec(a, 2);
	}

	public static NumericVar bin2Dec(Object a, boolean dpc) {
		return toDec(a, 2);
	}

	public static PicX dec2Bin(Object a) {
		return fromDec(a, 2);
	}

	public static PicX dec2Bin(Object a, boolean dpc) {
		return fromDec(a, 2);
	}

	/** COMPILED-INFO: the class of the program or object o (of a factory, o is the class) as Factory.info tells it. */
	public static PicX compiledInfo(Object o) {
		try {
			return result(o instanceof Class ? Factory.info((Class) o) : Factory.info(o.getClass(), o));
		} catch (Exception e) {
			throw new VelteraRuntimeException(e);
		}
	}

	/** USE ... GIVING (-cv): the file status of the I/O error, for the GIVING item. */
	public static PicX vsUseGiving(String status) {
		return result(status);
	}

	/** INTEGER-OF-BOOLEAN: the number the bits of a boolean (PIC 1) item show. */
	public static NumericVar integerOfBoolean(Object a, boolean dpc) {
		return result(new Pic1(str(a)).tolong());
	}

	/** BOOLEAN-OF-INTEGER: n as a boolean (PIC 1) value of len bits. */
	public static Pic1 booleanOfInteger(Object n, Object len) {
		return new Pic1(num(n).longValue(), (int) num(len).longValue());
	}

	/** NUMVAL-C with the currency sign given as a character. */
	public static NumericVar numValC(Object a, boolean dpc, char currency) {
		return numValC(a, String.valueOf(currency), dpc);
	}
}
