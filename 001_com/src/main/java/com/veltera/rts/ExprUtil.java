/*
 * Compares values of mixed runtime types (String, ICobolVar, Number, BigInteger, BigDecimal and
 * CobolNum) through eq and cmp overloads chosen at compile time by argument type. eq accepts
 * nulls, while cmp has no null checks of its own. Many overloads only swap their arguments and
 * call the matching one, and the swapped cmp forms also negate the result. Double or Float
 * operands are compared as doubles, other Numbers through longValue, and comparisons involving
 * CobolNum convert the other side with CobolNum.noo.
 */
package com.veltera.rts;

import com.veltera.types.CobolNum;

import java.math.BigDecimal;
import java.math.BigInteger;

/** 
 * Utility class which mapping the runtime types using the Cobol arithmetic rules.
 */
public class ExprUtil {
	public final static boolean eq(String s1, String s2) {
		// Two nulls count as equal and exactly one null as unequal; the eq overloads below repeat
		// this nested pattern.
		return s1 != null ? s2 != null ? s1.equals(s2) : false : s2 == null;
	}

	public final static boolean eq(ICobolVar f1, String s2) {
		// An ICobolVar is compared by its toString text, so equality here is exact String equality
		// with that text.
		return f1 != null ? s2 != null ? f1.toString().equals(s2) : false : s2 == null;
	}

	public final static boolean eq(String s1, ICobolVar f2) {
		return eq(f2, s1);
	}

	public final static boolean eq(Number n1, Number n2) {
		// If either side is Double or Float both are compared as doubles, so Integer 2 equals
		// Double 2.0; otherwise longValue is compared, so Integer 7 equals Long 7.
		return n1 != null ? n2 != null ? n1 instanceof Double || n1 instanceof Float || n2
				instanceof Double || n2 instanceof Float ? n1.doubleValue() == n2.doubleValue()
				: n1.longValue() == n2.longValue() : false : n2 == null;
	}
	
	public final static boolean eq(Number n1, BigInteger n2) {
		return eq(n2, n1);
	}

	public final static boolean eq(Number n1, BigDecimal n2) { 
		return eq(n2, n1);
	}
	
	public final static boolean eq(BigDecimal n1, Number n2) {
		// BigDecimal.compareTo ignores scale, so new BigDecimal("1.0") is equal to the
		// Integer 1 here, just as cmp would return 0 for them.
		return n1 != null ? n2 != null ? n1.compareTo(new BigDecimal(n2.toString())) == 0
				: false : n2 == null;
	}	
	
	public final static boolean eq(BigDecimal n1, BigInteger n2) {
		return n1 != null ? n2 !=  null ? n1.compareTo(new BigDecimal(n2)) == 0 : false
				: n2 == null;
	}
	
	public final static boolean eq(BigDecimal n1, BigDecimal n2) {
		return n1 != null ? n2 !=  null ? n1.compareTo(n2) == 0 : false
				: n2 == null;
	}

	public final static boolean eq(BigInteger n1, Number n2) {
		// n2 goes through its toString text into a BigDecimal, so Double 5.0 becomes 5.0 and
		// compares equal to BigInteger 5.
		return n1 != null ? n2 != null ? new BigDecimal(n1).compareTo(new BigDecimal(n2.toString())) == 0
				: false : n2 == null;
	}

	public final static boolean eq(BigInteger n1, BigInteger n2) {
		return n1 != null ? n2 !=  null ? n1.equals(n2) : false
				: n2 == null;
	}

	public final static boolean eq(BigInteger n1, BigDecimal n2) {
		return eq(n2, n1);
	}
	
	public final static boolean eq(CobolNum n1, Number n2) {
		if (n1 != null) {
			if (n2 != null) {
				// Double and Float become CobolNum.noo(double), other Numbers
				// CobolNum.noo(longValue, 0), before compareTo.
				return n1.compareTo(n2 instanceof Double || n2 instanceof Float ? CobolNum
						.noo(n2.doubleValue()) : CobolNum.noo(n2.longValue(), 0)) == 0;
			} else
				return false;
		}
		return n2 == null;
	}

	public final static boolean eq(Number n1, CobolNum n2) {
		return eq(n2, n1);
	}

	public final static boolean eq(CobolNum n1, CobolNum n2) {
		return n1 != null ? n2 != null ? n1.compareTo(n2) == 0 : false
				: n2 == null;
	}

	public final static boolean eq(CobolNum n1, BigDecimal n2) {
		return n1 != null ? n2 != null ? n1.compareTo(CobolNum.noo(n2)) == 0 : false
				: n2 == null;
	}

	public final static boolean eq(BigDecimal n1, CobolNum n2) {
		return eq(n2, n1);
	}	

	public final static boolean eq(CobolNum n1, BigInteger n2) {
		return n1 != null ? n2 != null ? n1.compareTo(CobolNum.noo(n2)) == 0 : false
				: n2 == null;
	}

	public final static boolean eq(BigInteger n1, CobolNum n2) {
		return eq(n2, n1);
	}

	//	-- end of eq (equals) method --

	public final static int cmp(String s1, String s2) {
		// This returns String.compareTo's raw difference rather than only -1, 0 or 1; for example
		// cmp("a", "c") is -2.
		return s1.compareTo(s2);
	}

	public final static int cmp(ICobolVar f1, String s2) {
		return f1.toString().compareTo(s2);
	}

	public final static int cmp(String s1, ICobolVar f2) {
		// Negating the swapped comparison keeps the sign consistent with cmp(ICobolVar, String).
		return -cmp(f2, s1);
	}

	public final static int cmp(BigInteger n1, BigInteger n2) {
		return n1.compareTo(n2);
	}

	public final static int cmp(BigInteger n1, BigDecimal n2) {
		return CobolNum.noo(n1).compareTo(CobolNum.noo(n2));
	}

	public final static int cmp(BigInteger n1, Number n2) {
		// n2 is converted as in eq(CobolNum, Number): Double and Float through noo(double), other
		// Numbers through noo(long, 0).
		return CobolNum.noo(n1).compareTo(n2 instanceof Double || n2 instanceof Float ? 
				CobolNum.noo(n2.doubleValue()) : CobolNum.noo(n2.longValue(), 0));
	}

	public final static int cmp(BigInteger n1, CobolNum n2) {
		return CobolNum.noo(n1).compareTo(n2);
	}

	public final static int cmp(BigDecimal n1, BigInteger n2) {
		return -cmp(n2, n1);
	}

	public final static int cmp(BigDecimal n1, BigDecimal n2) {
		return n1.compareTo(n2);
	}

	public final static int cmp(BigDecimal n1, Number n2) {
		return CobolNum.noo(n1).compareTo(n2 instanceof Double || n2 instanceof Float ? 
				CobolNum.noo(n2.doubleValue()) : CobolNum.noo(n2.longValue(), 0));
	}

	public final static int cmp(BigDecimal n1, CobolNum n2) {
		return CobolNum.noo(n1).compareTo(n2);
	}

	public final static int cmp(Number n1, BigInteger n2) {
		return -cmp(n2, n1);
	}

	public final static int cmp(Number n1, BigDecimal n2) {
		return -cmp(n2, n1);
	}

	public final static int cmp(Number n1, Number n2) {
		if (n1 instanceof Double || n1 instanceof Float || n2 instanceof Double
				|| n2 instanceof Float) {
			// Only the sign of the difference is returned; if either value is NaN the difference
			// is NaN and the result is 0.
			double diff = n1.doubleValue() - n2.doubleValue();
			return diff > 0 ? 1 : diff < 0 ? -1 : 0;
		}
		// Without a floating side, values are compared through longValue, so Integer 3 against
		// Long 5 gives -1.
		long diff =  n1.longValue() - n2.longValue();
		return diff > 0L ? 1 : diff < 0L ? -1 : 0;
	}

	public final static int cmp(Number n1, CobolNum n2) {
		return (n1 instanceof Double || n1 instanceof Float ? CobolNum
				.noo(n1.doubleValue()) : CobolNum.noo(n1.longValue(), 0)).compareTo(n2);
	}

	public final static int cmp(CobolNum n1, BigInteger n2) {
		return -cmp(n2, n1);
	}

	public final static int cmp(CobolNum n1, BigDecimal n2) {
		return -cmp(n2, n1);
	}

	public final static int cmp(CobolNum n1, Number n2) {
		return -cmp(n2, n1);
	}

	public final static int cmp(CobolNum n1, CobolNum n2) {
		return n1.compareTo(n2);
	}

}
