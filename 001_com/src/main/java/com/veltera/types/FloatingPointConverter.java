package com.veltera.types;

import com.veltera.rts.Config;

/**
 * This class can be used to convert between float/double VALUE and
 * their IBM HFP representation.
 */
public class FloatingPointConverter {

	/**
	 * Read once at class load. Only "ibm_hfp" (any case) selects the HFP conversions, and any
	 * other value keeps standard IEEE 754 bit layouts.
	 */
	public static final boolean ibmhfp = "ibm_hfp".equalsIgnoreCase(
			Config.a(".floating_point_format", "ieee_754"));

	public static int floatToIntBits(float value){
		if (ibmhfp) return floatToIntBitsHFP(value);
		else return Float.floatToIntBits(value);
	}
	
	public static float intBitsToFloat(int bits){
		if (ibmhfp) return intBitsToFloatHFP(bits);
		else return Float.intBitsToFloat(bits);
		
	}
	
	public static long doubleToLongBits(double value){
		if (ibmhfp) return doubleToLongBitsHFP(value);
		else return Double.doubleToLongBits(value);
	}
	
	public static double longBitsToDouble(long bits){
		if (ibmhfp) return longBitsToDoubleHFP(bits);
		else return Double.longBitsToDouble(bits);
	}
	
	/**
	 * HFP layout: sign bit, a 7-bit exponent excess 64 in radix 16, and a 56-bit fraction. The
	 * shift by 3 drops the low fraction bits to fit IEEE's 52+1. Example: 0x4110000000000000 gives
	 * E=1026, and three normalizing shifts make E=1023, which is 1.0.
	 */
	private static double longBitsToDoubleHFP(long bits) {
		long S = (bits & 0x8000000000000000L);
		long E = (bits & 0x7F00000000000000L) >> 56;
		final long fraction = (bits & 0x00FFFFFFFFFFFFFFL);

		/* Convert sign */
		long result = S;

		/* Convert exponent */
		// Bias (power 2 representation) for IBM 64-bit = -64
		//             for IEEE floating-point double = -1023
		// The exponent is multiplied by 4 since IBM uses radix 16.

		E = ((E - 64) << 2) + 1023 - 1;
		/* Convert fraction */
		long F = fraction;
		// A zero fraction yields a signed zero whatever the exponent is.
		if (F == 0) return Double.longBitsToDouble(result);
		while ((F & 0x0080000000000000L) == 0) {
			F <<= 1;
			--E;
		}
		F >>= 3;
		// Exponents below IEEE range become subnormal, or zero past 56 extra shifts. Exponents
		// above the range become infinity.
		if (E <= 0) {
			// generates subnormal numbers
			F = (E >= -56) ? (F >> (-E + 1)) : 0;
			E = 0;
		} else if (E >= 2047) {
			// Overflow
			E = 2047;
			F = 0;
		} else {
			F = (F & 0x000FFFFFFFFFFFFFL);
		}

		/* Exponent result */
		result |= E << 52;
		/* Fractional result */
		result |= F;

		return Double.longBitsToDouble(result);
	}

	/**
	 * Example: 1.0 has E=1023, so E2=257, the fraction shifts right 3 to 0x10000000000000, and
	 * E=(257+3)/4=65, giving 0x4110000000000000.
	 */
	private static long doubleToLongBitsHFP(double value) {
		long iv = Double.doubleToLongBits(value);
		long S = iv & 0x8000000000000000L;
		if ((iv & 0x7FFFFFFFFFFFFFFFL) == 0) return S;
		long F = iv & 0x000FFFFFFFFFFFFFL;
		int E = (int) ((iv & 0x7FF0000000000000L) >> 52);

		// NaN and infinity both map to the largest HFP magnitude with the original sign.
		if (E == 0x7FF) return S | 0x7F00000000000000L | 0x00FFFFFFFFFFFFFFL;
		if (E > 0) F |= 0x0010000000000000L;
		// Subnormal input with an empty top nibble is pre-shifted one hex digit, so the normalize
		// loop can finish.
		if (E == 0 && (F & 0x00F0000000000000L) == 0){
			F <<= 4;
			E -=3;
		}
		final long E2;

		// Account for hex and IEEE offset
		E2 = E - 766;
		// hex exponent E2 must be a multiple of 4 to keep the IEEE
		// mantissa bits synchronized to the hex fraction.

		F <<= 3;
		F >>= (int) (-E2 & 0x03); // Shift bits off of the end

		E = (int) ((E2 + 3) * 0.25F);

		// Normalize
		while ((F & 0x00F0000000000000L) == 0) {
			F <<= 4;
			E -= 1;
		}
		// Check for underflow
		if (E < 0) return S;
		if (E > 127) throw new IllegalArgumentException("Number too large");

		return S | ((long) E << 56) | (F);
	}

	private static float intBitsToFloatHFP(int bits) {
		int S = (bits & 0x80000000);
		int E = (bits & 0x7F000000) >> 24;
		final int fraction = (bits & 0x00FFFFFF);

		/* Convert sign */
		int result = S;

		/* Convert exponent */
		// Bias (power 2 representation) for IBM 32-bit = -64
		//             for IEEE floating-point single = -127
		// The exponent is multiplied by 4 since IBM uses radix 16.

		E = ((E - 64) << 2) + 127 - 1;
		/* Convert fraction */
		int F = fraction;
		if (F == 0) return Float.intBitsToFloat(result);
		while ((F & 0x00800000) == 0) {
			F <<= 1;
			--E;
		}
		if (E <= 0) {
			// generates subnormal numbers
			F = (E >= -24) ? (F >> (-E + 1)) : 0;
			E = 0;
		} else if (E >= 255) {
			// Overflow
			E = 255;
			F = 0;
		} else {
			F = (F & 0x007FFFFF);
		}

		/* Exponent result */
		result |= E << 23;
		/* Fractional result */
		result |= F;

		return Float.intBitsToFloat(result);
	}

	/**
	 * Example: 1.0f is 0x3F800000, so E=127, E2=257, the fraction shifts right 3 to 0x100000, and
	 * E=65, giving 0x41100000. Zero keeps only its sign. NaN and infinity map to the maximum
	 * magnitude.
	 */
	private static int floatToIntBitsHFP(float value) {
		int iv = Float.floatToIntBits(value);
		int S = iv & 0x80000000;
		if ((iv & 0x7FFFFFFF) == 0) return S;
		int F = iv & 0x007FFFFF;
		int E = (iv & 0x7F800000) >> 23;

		if (E == 0xFF) return S | 0x7F000000 | 0x00FFFFFF;
		if (E > 0) F |= 0x00800000;
		if (E == 0 && (F & 0x00F00000) == 0){
			F <<= 4;
			E -=3;
		}
		final int E2;

		// Account for hex and IEEE offset
		E2 = E + 130;
		// hex exponent E2 must be a multiple of 4 to keep the IEEE
		// mantissa bits synchronized to the hex fraction.
		F >>= (-E2 & 0x03); // Shift bits off of the end

		E = (int) ((E2 + 3) * 0.25F);

		// Normalize
		while ((F & 0x00F00000) == 0) {
			F <<= 4;
			E -= 1;
		}

		return S | (E << 24) | (F);
	}
}
