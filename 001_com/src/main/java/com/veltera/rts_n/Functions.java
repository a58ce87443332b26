package com.veltera.rts_n;

import com.veltera.types.CobolNum;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.Pic1;
import com.veltera.types_n.PicN;
import com.veltera.types_n.PicX;

import java.nio.charset.Charset;

/**
 * The intrinsic FUNCTIONs of code compiled for the second memory model (-xms): those of
 * com.veltera.rts.Functions, the arguments and results turned from and to the items of this
 * model. A numeric item is given as its value, another as a copy of its bytes (for LENGTH,
 * BYTE-LENGTH, HEX-OF and BIT-OF every item is).
 */
public class Functions {

	private Functions() {
	}

	/** The default model's functions. */
	private static class F extends com.veltera.rts.Functions {
	}

	/** An item as a copy of its bytes in an item of the default model. */
	private static Object bytes(Object o) {
		if (o instanceof CobolVar)
			return com.veltera.types.PicX.literal(new String(((CobolVar) o).getBytes(), Charset.forName(CobolVar.encoding)));
		return o;
	}

	/** The argument of LENGTH: a national item as its characters, as the default model counts them. */
	private static Object chars(Object o) {
		return o instanceof PicN ? com.veltera.rts.Factory.getStrLiteralN(o.toString()) : bytes(o);
	}

	/** An argument for the default model's functions: a numeric item as its value. */
	private static Object in(Object o) {
		if (o instanceof NumericVar)
			return ((NumericVar) o).num();
		return bytes(o);
	}

	/** Arrays of arguments: items of the default model (max, min ...), else values or bytes. */
	private static Object in(Object[] a) {
		Object[] r = a instanceof NumericVar[] ? new com.veltera.types.NumericVar[a.length]
				: a instanceof CobolVar[] ? new com.veltera.types.CobolVar[a.length] : new Object[a.length];
		for (int i = 0; i < a.length; i++) {
			Object o = in(a[i]);
			r[i] = o instanceof CobolNum && r instanceof com.veltera.types.CobolVar[]
					? com.veltera.types.NumericVar.literal(((CobolNum) o).bigCobDecValue().toBigDecimal().toPlainString(), false)
					: o;
		}
		return r;
	}

	private static NumericVar n(com.veltera.types.NumericVar r) {
		return NumericVar.literal(r.num().bigCobDecValue().toBigDecimal().toPlainString(), false);
	}

	private static PicX x(com.veltera.types.PicX r) {
		return PicX.literal(r.toString());
	}

	private static PicN nat(com.veltera.types.PicN r) {
		return Factory.getStrLiteralN(r.toString());
	}

	private static CobolVar v(com.veltera.types.CobolVar r) {
		return r instanceof com.veltera.types.NumericVar ? (CobolVar) n((com.veltera.types.NumericVar) r) : PicX.literal(r.toString());
	}

	public static PicX upperCase(Object a) {
		return x(F.upperCase(in(a)));
	}

	public static PicX upperCase(Object a, boolean dpc) {
		return x(F.upperCase(in(a), dpc));
	}

	public static PicX lowerCase(Object a) {
		return x(F.lowerCase(in(a)));
	}

	public static PicX lowerCase(Object a, boolean dpc) {
		return x(F.lowerCase(in(a), dpc));
	}

	public static PicX trim(Object a) {
		return x(F.trim(in(a)));
	}

	public static PicX trim(Object a, boolean dpc) {
		return x(F.trim(in(a), dpc));
	}

	public static PicX trimr(Object a) {
		return x(F.trimr(in(a)));
	}

	public static PicX trimr(Object a, boolean dpc) {
		return x(F.trimr(in(a), dpc));
	}

	public static PicX triml(Object a) {
		return x(F.triml(in(a)));
	}

	public static PicX triml(Object a, boolean dpc) {
		return x(F.triml(in(a), dpc));
	}

	public static PicX reverse(Object a) {
		return x(F.reverse(in(a)));
	}

	public static PicX reverse(Object a, boolean dpc) {
		return x(F.reverse(in(a), dpc));
	}

	public static PicX chr(Object n) {
		return x(F.chr(in(n)));
	}

	public static PicX chr(Object n, boolean dpc) {
		return x(F.chr(in(n), dpc));
	}

	public static NumericVar ord(Object a) {
		return n(F.ord(in(a)));
	}

	public static NumericVar ord(Object a, boolean dpc) {
		return n(F.ord(in(a), dpc));
	}

	public static NumericVar length(Object a) {
		return n(F.length(chars(a)));
	}

	public static NumericVar length(Object a, boolean dpc) {
		return n(F.length(chars(a), dpc));
	}

	public static NumericVar lengthComp_5(Object a) {
		return n(F.lengthComp_5(chars(a)));
	}

	public static NumericVar lengthComp_5(Object a, boolean dpc) {
		return n(F.lengthComp_5(chars(a), dpc));
	}

	public static NumericVar byteLength(Object a) {
		return n(F.byteLength(bytes(a)));
	}

	public static NumericVar byteLength(Object a, boolean dpc) {
		return n(F.byteLength(bytes(a), dpc));
	}

	public static PicX hexOf(Object a) {
		return x(F.hexOf(bytes(a)));
	}

	public static PicX hexOf(Object a, boolean dpc) {
		return x(F.hexOf(bytes(a), dpc));
	}

	public static PicX hexToChar(Object a) {
		return x(F.hexToChar(in(a)));
	}

	public static PicX hexToChar(Object a, boolean dpc) {
		return x(F.hexToChar(in(a), dpc));
	}

	public static PicX bitOf(Object a) {
		return x(F.bitOf(bytes(a)));
	}

	public static PicX bitOf(Object a, boolean dpc) {
		return x(F.bitOf(bytes(a), dpc));
	}

	public static PicX bitToChar(Object a) {
		return x(F.bitToChar(in(a)));
	}

	public static PicX bitToChar(Object a, boolean dpc) {
		return x(F.bitToChar(in(a), dpc));
	}

	public static PicX displayOf(Object a) {
		return x(F.displayOf(a instanceof PicN ? chars(a) : in(a)));
	}

	public static PicN nationalOf(Object a) {
		return nat(F.nationalOf(in(a)));
	}

	public static NumericVar numVal(Object a) {
		return n(F.numVal(in(a)));
	}

	public static NumericVar numVal(Object a, boolean dpc) {
		return n(F.numVal(in(a), dpc));
	}

	public static NumericVar numValC(Object a) {
		return n(F.numValC(in(a)));
	}

	public static NumericVar numValC(Object a, boolean dpc) {
		return n(F.numValC(in(a), dpc));
	}

	public static NumericVar numValC(Object a, Object currency, boolean dpc) {
		return n(F.numValC(in(a), in(currency), dpc));
	}

	public static NumericVar numValF(Object a) {
		return n(F.numValF(in(a)));
	}

	public static NumericVar numValF(Object a, boolean dpc) {
		return n(F.numValF(in(a), dpc));
	}

	public static NumericVar testNumVal(Object a) {
		return n(F.testNumVal(in(a)));
	}

	public static NumericVar testNumVal(Object a, boolean dpc) {
		return n(F.testNumVal(in(a), dpc));
	}

	public static NumericVar testNumValC(Object a) {
		return n(F.testNumValC(in(a)));
	}

	public static NumericVar testNumValC(Object a, boolean dpc) {
		return n(F.testNumValC(in(a), dpc));
	}

	public static NumericVar testNumValF(Object a) {
		return n(F.testNumValF(in(a)));
	}

	public static NumericVar testNumValF(Object a, boolean dpc) {
		return n(F.testNumValF(in(a), dpc));
	}

	public static NumericVar abs(Object a) {
		return n(F.abs(in(a)));
	}

	public static NumericVar abs(Object a, boolean dpc) {
		return n(F.abs(in(a), dpc));
	}

	public static NumericVar integer(Object a) {
		return n(F.integer(in(a)));
	}

	public static NumericVar integer(Object a, boolean dpc) {
		return n(F.integer(in(a), dpc));
	}

	public static NumericVar integerPart(Object a) {
		return n(F.integerPart(in(a)));
	}

	public static NumericVar integerPart(Object a, boolean dpc) {
		return n(F.integerPart(in(a), dpc));
	}

	public static NumericVar fractionPart(Object a) {
		return n(F.fractionPart(in(a)));
	}

	public static NumericVar fractionPart(Object a, boolean dpc) {
		return n(F.fractionPart(in(a), dpc));
	}

	public static NumericVar sign(Object a) {
		return n(F.sign(in(a)));
	}

	public static NumericVar sign(Object a, boolean dpc) {
		return n(F.sign(in(a), dpc));
	}

	public static NumericVar mod(Object a, Object b) {
		return n(F.mod(in(a), in(b)));
	}

	public static NumericVar mod(Object a, Object b, boolean dpc) {
		return n(F.mod(in(a), in(b), dpc));
	}

	public static NumericVar rem(Object a, Object b) {
		return n(F.rem(in(a), in(b)));
	}

	public static NumericVar rem(Object a, Object b, boolean dpc) {
		return n(F.rem(in(a), in(b), dpc));
	}

	public static NumericVar factorial(Object a) {
		return n(F.factorial(in(a)));
	}

	public static NumericVar factorial(Object a, boolean dpc) {
		return n(F.factorial(in(a), dpc));
	}

	public static NumericVar sqrt(Object a) {
		return n(F.sqrt(in(a)));
	}

	public static NumericVar sqrt(Object a, boolean dpc) {
		return n(F.sqrt(in(a), dpc));
	}

	public static NumericVar exp(Object a) {
		return n(F.exp(in(a)));
	}

	public static NumericVar exp(Object a, boolean dpc) {
		return n(F.exp(in(a), dpc));
	}

	public static NumericVar exp10(Object a) {
		return n(F.exp10(in(a)));
	}

	public static NumericVar exp10(Object a, boolean dpc) {
		return n(F.exp10(in(a), dpc));
	}

	public static NumericVar log(Object a) {
		return n(F.log(in(a)));
	}

	public static NumericVar log(Object a, boolean dpc) {
		return n(F.log(in(a), dpc));
	}

	public static NumericVar log10(Object a) {
		return n(F.log10(in(a)));
	}

	public static NumericVar log10(Object a, boolean dpc) {
		return n(F.log10(in(a), dpc));
	}

	public static NumericVar sin(Object a) {
		return n(F.sin(in(a)));
	}

	public static NumericVar sin(Object a, boolean dpc) {
		return n(F.sin(in(a), dpc));
	}

	public static NumericVar cos(Object a) {
		return n(F.cos(in(a)));
	}

	public static NumericVar cos(Object a, boolean dpc) {
		return n(F.cos(in(a), dpc));
	}

	public static NumericVar tan(Object a) {
		return n(F.tan(in(a)));
	}

	public static NumericVar tan(Object a, boolean dpc) {
		return n(F.tan(in(a), dpc));
	}

	public static NumericVar asin(Object a) {
		return n(F.asin(in(a)));
	}

	public static NumericVar asin(Object a, boolean dpc) {
		return n(F.asin(in(a), dpc));
	}

	public static NumericVar acos(Object a) {
		return n(F.acos(in(a)));
	}

	public static NumericVar acos(Object a, boolean dpc) {
		return n(F.acos(in(a), dpc));
	}

	public static NumericVar atan(Object a) {
		return n(F.atan(in(a)));
	}

	public static NumericVar atan(Object a, boolean dpc) {
		return n(F.atan(in(a), dpc));
	}

	public static NumericVar pi() {
		return n(F.pi());
	}

	public static NumericVar pi(boolean dpc) {
		return n(F.pi(dpc));
	}

	public static NumericVar e() {
		return n(F.e());
	}

	public static NumericVar e(boolean dpc) {
		return n(F.e(dpc));
	}

	public static NumericVar annuity(Object rate, Object periods) {
		return n(F.annuity(in(rate), in(periods)));
	}

	public static NumericVar annuity(Object rate, Object periods, boolean dpc) {
		return n(F.annuity(in(rate), in(periods), dpc));
	}

	public static NumericVar max(NumericVar[] a) {
		return n(F.max((com.veltera.types.NumericVar[]) in(a)));
	}

	public static NumericVar max(CobolNum[] a, boolean dpc) {
		return n(F.max(a, dpc));
	}

	public static CobolVar max(CobolVar[] a) {
		return v(F.max((com.veltera.types.CobolVar[]) in(a)));
	}

	public static NumericVar min(NumericVar[] a) {
		return n(F.min((com.veltera.types.NumericVar[]) in(a)));
	}

	public static NumericVar min(CobolNum[] a, boolean dpc) {
		return n(F.min(a, dpc));
	}

	public static CobolVar min(CobolVar[] a) {
		return v(F.min((com.veltera.types.CobolVar[]) in(a)));
	}

	public static NumericVar ordMax(NumericVar[] a) {
		return n(F.ordMax((com.veltera.types.NumericVar[]) in(a)));
	}

	public static NumericVar ordMax(CobolNum[] a, boolean dpc) {
		return n(F.ordMax(a, dpc));
	}

	public static NumericVar ordMax(CobolVar[] a) {
		return n(F.ordMax((com.veltera.types.CobolVar[]) in(a)));
	}

	public static NumericVar ordMin(NumericVar[] a) {
		return n(F.ordMin((com.veltera.types.NumericVar[]) in(a)));
	}

	public static NumericVar ordMin(CobolNum[] a, boolean dpc) {
		return n(F.ordMin(a, dpc));
	}

	public static NumericVar ordMin(CobolVar[] a) {
		return n(F.ordMin((com.veltera.types.CobolVar[]) in(a)));
	}

	public static NumericVar sum(Object[] a) {
		return n(F.sum((Object[]) in(a)));
	}

	public static NumericVar sum(Object[] a, boolean dpc) {
		return n(F.sum((Object[]) in(a), dpc));
	}

	public static NumericVar mean(Object[] a) {
		return n(F.mean((Object[]) in(a)));
	}

	public static NumericVar mean(Object[] a, boolean dpc) {
		return n(F.mean((Object[]) in(a), dpc));
	}

	public static NumericVar median(Object[] a) {
		return n(F.median((Object[]) in(a)));
	}

	public static NumericVar median(Object[] a, boolean dpc) {
		return n(F.median((Object[]) in(a), dpc));
	}

	public static NumericVar range(Object[] a) {
		return n(F.range((Object[]) in(a)));
	}

	public static NumericVar range(Object[] a, boolean dpc) {
		return n(F.range((Object[]) in(a), dpc));
	}

	public static NumericVar midrange(Object[] a) {
		return n(F.midrange((Object[]) in(a)));
	}

	public static NumericVar midrange(Object[] a, boolean dpc) {
		return n(F.midrange((Object[]) in(a), dpc));
	}

	public static NumericVar variance(Object[] a) {
		return n(F.variance((Object[]) in(a)));
	}

	public static NumericVar variance(Object[] a, boolean dpc) {
		return n(F.variance((Object[]) in(a), dpc));
	}

	public static NumericVar standardDeviation(Object[] a) {
		return n(F.standardDeviation((Object[]) in(a)));
	}

	public static NumericVar standardDeviation(Object[] a, boolean dpc) {
		return n(F.standardDeviation((Object[]) in(a), dpc));
	}

	public static NumericVar presentValue(Object[] a) {
		return n(F.presentValue((Object[]) in(a)));
	}

	public static NumericVar presentValue(Object[] a, boolean dpc) {
		return n(F.presentValue((Object[]) in(a), dpc));
	}

	public static NumericVar integerOfDate(Object a) {
		return n(F.integerOfDate(in(a)));
	}

	public static NumericVar integerOfDate(Object a, boolean dpc) {
		return n(F.integerOfDate(in(a), dpc));
	}

	public static NumericVar dateOfInteger(Object a) {
		return n(F.dateOfInteger(in(a)));
	}

	public static NumericVar dateOfInteger(Object a, boolean dpc) {
		return n(F.dateOfInteger(in(a), dpc));
	}

	public static NumericVar integerOfDay(Object a) {
		return n(F.integerOfDay(in(a)));
	}

	public static NumericVar integerOfDay(Object a, boolean dpc) {
		return n(F.integerOfDay(in(a), dpc));
	}

	public static NumericVar dayOfInteger(Object a) {
		return n(F.dayOfInteger(in(a)));
	}

	public static NumericVar dayOfInteger(Object a, boolean dpc) {
		return n(F.dayOfInteger(in(a), dpc));
	}

	public static NumericVar yearToYyyy(Object a) {
		return n(F.yearToYyyy(in(a)));
	}

	public static NumericVar yearToYyyy(Object a, Object window) {
		return n(F.yearToYyyy(in(a), in(window)));
	}

	public static NumericVar yearToYyyy(Object a, boolean dpc) {
		return n(F.yearToYyyy(in(a), dpc));
	}

	public static NumericVar yearToYyyy(Object a, Object window, boolean dpc) {
		return n(F.yearToYyyy(in(a), in(window), dpc));
	}

	public static NumericVar dateToYyyyMmDd(Object a) {
		return n(F.dateToYyyyMmDd(in(a)));
	}

	public static NumericVar dateToYyyyMmDd(Object a, Object window) {
		return n(F.dateToYyyyMmDd(in(a), in(window)));
	}

	public static NumericVar dateToYyyyMmDd(Object a, boolean dpc) {
		return n(F.dateToYyyyMmDd(in(a), dpc));
	}

	public static NumericVar dateToYyyyMmDd(Object a, Object window, boolean dpc) {
		return n(F.dateToYyyyMmDd(in(a), in(window), dpc));
	}

	public static NumericVar dayToYyyyDdd(Object a) {
		return n(F.dayToYyyyDdd(in(a)));
	}

	public static NumericVar dayToYyyyDdd(Object a, Object window) {
		return n(F.dayToYyyyDdd(in(a), in(window)));
	}

	public static NumericVar dayToYyyyDdd(Object a, boolean dpc) {
		return n(F.dayToYyyyDdd(in(a), dpc));
	}

	public static NumericVar dayToYyyyDdd(Object a, Object window, boolean dpc) {
		return n(F.dayToYyyyDdd(in(a), in(window), dpc));
	}

	public static PicX currentDate() {
		return x(F.currentDate());
	}

	public static PicX currentDate(boolean dpc) {
		return x(F.currentDate(dpc));
	}

	public static NumericVar hex2Dec(Object a) {
		return n(F.hex2Dec(in(a)));
	}

	public static NumericVar hex2Dec(Object a, boolean dpc) {
		return n(F.hex2Dec(in(a), dpc));
	}

	public static PicX dec2Hex(Object a) {
		return x(F.dec2Hex(in(a)));
	}

	public static PicX dec2Hex(Object a, boolean dpc) {
		return x(F.dec2Hex(in(a), dpc));
	}

	public static NumericVar oct2Dec(Object a) {
		return n(F.oct2Dec(in(a)));
	}

	public static NumericVar oct2Dec(Object a, boolean dpc) {
		return n(F.oct2Dec(in(a), dpc));
	}

	public static PicX dec2Oct(Object a) {
		return x(F.dec2Oct(in(a)));
	}

	public static PicX dec2Oct(Object a, boolean dpc) {
		return x(F.dec2Oct(in(a), dpc));
	}

	public static NumericVar bin2Dec(Object a) {
		return n(F.bin2Dec(in(a)));
	}

	public static NumericVar bin2Dec(Object a, boolean dpc) {
		return n(F.bin2Dec(in(a), dpc));
	}

	public static PicX dec2Bin(Object a) {
		return x(F.dec2Bin(in(a)));
	}

	public static PicX dec2Bin(Object a, boolean dpc) {
		return x(F.dec2Bin(in(a), dpc));
	}

	public static PicX compiledInfo(Object o) {
		return x(F.compiledInfo(o));
	}

	public static PicX vsUseGiving(String status) {
		return x(F.vsUseGiving(status));
	}

	public static NumericVar integerOfBoolean(Object a, boolean dpc) {
		return n(F.integerOfBoolean(a.toString(), dpc));
	}

	public static Pic1 booleanOfInteger(Object n, Object len) {
		return new Pic1(F.booleanOfInteger(in(n), in(len)).toString());
	}

	/** NUMVAL-C with the currency sign given as a character. */
	public static NumericVar numValC(Object a, boolean dpc, char currency) {
		return numValC(a, String.valueOf(currency), dpc);
	}
}
