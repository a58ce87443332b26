/*
 * Collects the arguments of a function call, in order, into one list that callers read back as
 * numbers with nums() or as variables with vars(). A subscripted table item is expanded here into
 * one argument per selected element. A subscript above zero fixes that dimension, and any other
 * value walks occurrences 1 to the limit. Static tables reach each element by a byte offset worked
 * out from element lengths. Tables marked dynamic are reached by their position vector instead.
 */
package com.veltera.types;

import java.util.Vector;

public class FunctionArgs {
	/**
	 * Arguments in the order they were added; for an expanded table, the last dimension varies
	 * fastest.
	 */
	private Vector values;
	/**
	 * Set once any CobolVar is added, and never cleared; toString uses it to choose between vars()
	 * and nums().
	 */
	private boolean alphanumeric;

	public FunctionArgs() {
		values = new Vector();
	}

	public FunctionArgs put(CobolVar var) {
		alphanumeric = true;
		values.addElement(var);
		return this;
	}

	public FunctionArgs put(CobolNum num) {
		values.addElement(num);
		return this;
	}

	public FunctionArgs put(NumericVar var) {
		values.addElement(var.num());
		return this;
	}

	/**
	 * For example, ind {0, 2} takes element 2 of the inner dimension for every occurrence of the
	 * outer one.
	 */
	public FunctionArgs put(NumericVar var, int off, int[] ind) {
		if (var.isInDynamicTable()) {
			put(var, ind);
			return this;
		}
		int[] indexes = new int[ind.length]; // tmp indexes
		int[] maxInd = new int[ind.length]; // max index per dimension
		int[] offsetDist = new int[ind.length]; // offset distance
		CobolVar cv = var;
		// Walks up the parent chain from the element and fills dimensions from the innermost
		// outward; i drops only at levels whose parent has fewer dimensions than the levels still
		// to fill, so each level that adds one is counted once.
		for (int i = ind.length; i > 0;) {
			CobolVar cg = cv.getParent();
			int[] d = cv.getDimensions();
			int[] pd = cg != null && (pd = cg.getDimensions()) != null ? pd
					: null;
			// A level counts only when it adds a dimension. Its length becomes the stride for that
			// dimension. Its DEPENDING ON value, if present, caps the walk in place of the
			// declared size.
			if ((pd != null ? pd.length : 0) < i) {
				offsetDist[i - 1] = cv.getLen();
				if (cv.getDependingOn() != null) {
					maxInd[i - 1] = cv.getDependingOn().toint();
				} else {
					maxInd[i - 1] = d[i - 1];
				}
				i--;
			}
			cv = cg;
		}

		put(var, off, maxInd, offsetDist, ind, indexes, -1);
		return this;
	}

	/**
	 * Dynamic tables skip the offset math: positions go straight to intIAt, and bounds come from
	 * getDimensions with no DEPENDING ON limit.
	 */
	public FunctionArgs put(NumericVar var, int[] ind) {
		put(var, ind, new int[ind.length], -1);
		return this;
	}

	public FunctionArgs put(CobolVar var, int off, int[] ind) {
		if (var.isInDynamicTable()) {
			put(var, ind);
			return this;
		}
		int[] indexes = new int[ind.length]; // tmp indexes
		int[] maxInd = new int[ind.length]; // max index per dimension
		int[] offsetDist = new int[ind.length]; // offset distance
		CobolVar cv = var;
		for (int i = ind.length; i > 0;) {
			CobolVar cg = cv.getParent();
			int[] d = cv.getDimensions();
			int[] pd = cg != null && (pd = cg.getDimensions()) != null ? pd
					: null;
			if ((pd != null ? pd.length : 0) < i) {
				offsetDist[i - 1] = cv.getLen();
				if (cv.getDependingOn() != null) {
					maxInd[i - 1] = cv.getDependingOn().toint();
				} else {
					maxInd[i - 1] = d[i - 1];
				}
				i--;
			}
			cv = cg;
		}
		put(var, off, maxInd, offsetDist, ind, indexes, -1);
		return this;
	}

	public FunctionArgs put(CobolVar var, int[] ind) {
		put(var, ind, new int[ind.length], -1);
		return this;
	}

	/**
	 * p starts at -1, so the first ++p selects dimension 0. pos is one array shared by the whole
	 * recursion and is overwritten per branch, so each leaf reads it at once.
	 */
	private final void put(NumericVar var, int[] ind, int[] pos, int p) {
		if (ind.length > ++p) {
			if (ind[p] > 0) {
				pos[p] = ind[p];
				put(var, ind, pos, p);
			} else {
				for (int i = 1, max = var.getDimensions()[p]; i <= max; i++) {
					pos[p]= i;
					put(var, ind, pos, p);
				}
			}
		} else {
			CobolNum cn = var.isInDynamicTable() ? ((NumericVar)var
					.intIAt(pos)).num() : ((NumericVar)var
							.intIAtNoClone(pos)).num();
			values.addElement(CobolNum.noo(cn));
		}
	}

	private final void put(NumericVar var, int off, int[] maxInd,
			int[] offsetDist, int[] ind, int[] pos, int p) {
		if (ind.length > ++p) {
			if (ind[p] > 0) {
				pos[p] = ind[p];
				put(var, off, maxInd, offsetDist, ind, pos, p);
			}
			else for (int i = 1, max = maxInd[p]; i <= max; i++) {
				pos[p]= i;
				put(var, off, maxInd, offsetDist, ind, pos, p);
			}
		} else {
			// With offsetDist {10, 2} and pos {2, 3}, off grows by 10*1 + 2*2 = 14.
			for (int i = 0; i < pos.length; i++) {
				off += offsetDist[i] * (pos[i] - 1);
			}
			// off is this call's own copy, so adding the strides here does not change the base
			// offset used by sibling leaves.
			CobolNum cn = var.offs(off).num();
			values.addElement(CobolNum.noo(cn));
		}
	}

	private final void put(CobolVar var, int off, int[] maxInd, int[] offsetDist,
			int[] ind, int[] pos, int p) {
		if (ind.length > ++p) {
			if (ind[p] > 0) {
				pos[p] = ind[p];
				put(var, off, maxInd, offsetDist, ind, pos, p);
			}
			else for (int i = 1, max = maxInd[p]; i <= max; i++) {
				pos[p]= i;
				put(var, off, maxInd, offsetDist, ind, pos, p);
			}
		} else {
			for (int i = 0; i < pos.length; i++) {
				off += offsetDist[i] * (pos[i] - 1);
			}
			CobolVar cv = var.intOffs(off);
			values.addElement(cv);
		}
	}

	private final void put(CobolVar var, int[] ind, int[] pos, int p) {
		if (ind.length > ++p) {
			if (ind[p] > 0) {
				pos[p] = ind[p];
				put(var, ind, pos, p);
			}
			else for (int i = 1, max = var.getDimensions()[p]; i <= max; i++) {
				pos[p]= i;
				put(var, ind, pos, p);
			}
		} else {
			CobolVar cv = var.intIAt(pos);
			values.addElement(cv);
		}
	}

	/**
	 * Every stored argument must be a CobolNum for this cast to succeed; vars() likewise needs
	 * every one to be a CobolVar.
	 */
	public CobolNum[] nums() {
		CobolNum[] ret = new CobolNum[values.size()];
		for (int i = values.size() - 1; i >= 0; i--) {
			ret[i] = (CobolNum) values.elementAt(i);
		}
		return ret;
	}

	public CobolVar[] vars() {
		CobolVar[] ret = new CobolVar[values.size()];
		for (int i = values.size() - 1; i >= 0; i--) {
			ret[i] = (CobolVar) values.elementAt(i);
		}
		return ret;
	}

	public String toString() {
		StringBuffer ret = new StringBuffer("[");
		// The flag picks the view, so a list that mixes numbers with any CobolVar is printed
		// through vars().
		Object[] o = alphanumeric ? (Object[]) vars() : nums();
		for (int i = 0; i < o.length; i++) {
			ret.append(o[i].toString()).append(' ');
		}
		ret.append(']');
		return ret.toString();
	}
}
