package com.veltera.issort;

import com.veltera.types.NumericVar;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * A condition in postfix form over a record: comparisons push their result, AND and OR combine
 * the two results on top. The comparisons read the record's memory each time evaluate() runs.
 */
class RpnEvaluator {

	enum Operator {
		EQ, NE, GT, LT, GE, LE;

		boolean test(int c) {
			switch (this) {
			case EQ:
				return c == 0;
			case NE:
				return c != 0;
			case GT:
				return c > 0;
			case LT:
				return c < 0;
			case GE:
				return c >= 0;
			default:
				return c <= 0;
			}
		}
	}

	/** One step: pops its operands from the stack and pushes its result; top is the stack size. */
	private interface Term {
		void eval(boolean[] stack, int[] top);
	}

	private final ArrayList<Term> terms;

	RpnEvaluator(int size, Object context) {
		terms = new ArrayList<Term>(size);
	}

	void addAnd() {
		terms.add((s, t) -> {
			boolean b = s[--t[0]];
			s[t[0] - 1] = s[t[0] - 1] && b;
		});
	}

	void addOr() {
		terms.add((s, t) -> {
			boolean b = s[--t[0]];
			s[t[0] - 1] = s[t[0] - 1] || b;
		});
	}

	private void add(BooleanSupplier test) {
		terms.add((s, t) -> s[t[0]++] = test.getAsBoolean());
	}

	private static int compare(byte[] a, int aoff, byte[] b, int boff, int len) {
		for (int i = 0; i < len; i++) {
			int c = (a[aoff + i] & 0xff) - (b[boff + i] & 0xff);
			if (c != 0)
				return c;
		}
		return 0;
	}

	/** Whether b (boff, blen) occurs in a (aoff, alen). */
	private static boolean contains(byte[] a, int aoff, int alen, byte[] b, int boff, int blen) {
		for (int i = 0; i + blen <= alen; i++)
			if (compare(a, aoff + i, b, boff, blen) == 0)
				return true;
		return false;
	}

	/** Compares len bytes of the record at off with the other bytes. */
	void addByteCompare(byte[] mem, int off, Operator op, byte[] other, int otherOff, int len) {
		add(() -> op.test(compare(mem, off, other, otherOff, len)));
	}

	/** Whether the searched bytes occur in the field: EQ when they do, NE when they don't. */
	void addSubstringFaster(byte[] mem, int off, int len, Operator op, byte[] search) {
		addSubstringSearch(mem, off, len, op, search, 0, search.length);
	}

	/** Whether the bytes (soff, slen) of search occur in the bytes (off, len) of mem. */
	void addSubstringSearch(byte[] mem, int off, int len, Operator op, byte[] search, int soff, int slen) {
		add(() -> op.test(contains(mem, off, len, search, soff, slen) ? 0 : 1));
	}

	void addVarCompare(NumericVar left, Operator op, NumericVar right) {
		add(() -> op.test(left.compare(right)));
	}

	void addVarIntCompare(NumericVar left, Operator op, long value) {
		add(() -> op.test(Long.compare(left.tolong(), value)));
	}

	boolean evaluate() {
		boolean[] stack = new boolean[terms.size() + 1];
		int[] top = { 0 };
		for (Term t : terms)
			t.eval(stack, top);
		return top[0] > 0 && stack[top[0] - 1];
	}
}
