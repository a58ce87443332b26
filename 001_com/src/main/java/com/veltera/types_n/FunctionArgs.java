/*
 * Collects the arguments of a function call into one ordered list of CobolNum values or CobolVar
 * variables, which nums() or vars() then return as arrays. Subscripted puts expand a table
 * reference level by level: a positive subscript pins that level, and any other value walks every
 * occurrence from 1 up, adding the elements in row-major order. Location-based puts find each
 * element by byte offset, using per-level strides and limits gathered from the parent chain.
 * Variables in a dynamic table fall back to the index-based expansion.
 */
package com.veltera.types_n;

import com.veltera.types.CobolNum;

import java.util.Vector;

public class FunctionArgs {
	
	/**
	 * Holds CobolNum and CobolVar entries in insertion order; nums() and vars() cast every entry,
	 * so reading a list that mixes both kinds throws ClassCastException.
	 */
	private Vector values;
	/**
	 * Set by put(CobolVar) and read only by toString to choose vars() over nums().
	 */
	private boolean alphanumeric;
	
	public FunctionArgs() {
		values = new Vector();
	}
	
	public FunctionArgs put(CobolVar value) {
		alphanumeric = true;
		values.addElement(value);
		return this;
	}
	
	public FunctionArgs put(CobolNum value) {
		values.addElement(value);
		return this;
	}

	/**
	 * Stores the variable's number rather than the variable itself.
	 */
	public FunctionArgs put(NumericVar value) {
		values.addElement(value.num());
		return this;
	}
	
	public FunctionArgs put(NumericVar value, int[] subscripts) {
		// The helper pre-increments level, so -1 starts it at level 0; the fresh indexes array is
		// overwritten level by level.
		put(value, subscripts, new int[subscripts.length], -1);
		return this;
	}
	
	public FunctionArgs put(CobolVar value, int[] subscripts) {
		put(value, subscripts, new int[subscripts.length], -1);
		return this;
	}
	
	private final void put(NumericVar value, 
			int[] subscripts, int[] indexes, int level) {
		// Example: subscripts {2,0} with 3 occurrences at level 1 visit indexes {2,1}, {2,2} and
		// {2,3}, adding three elements.
		if (subscripts.length > (++level)) {
			if (subscripts[level] > 0) {
				indexes[level] = subscripts[level];
				put(value, subscripts, indexes, level);
			} else {
				int dim = value.getDimensions()[level];
				for (int i = 1; i <= dim; i++) {
					indexes[level] = i;
					put(value, subscripts, indexes, level);
				}
			}
		} else {
			// Elements of a dynamic table are fetched with intIAt, others with intIAtNoClone;
			// either way the element's number is wrapped by CobolNum.noo before storing.
			NumericVar v = value.isInDynamicTable() ? 
					(NumericVar)value.intIAt(indexes) : 
					(NumericVar)value.intIAtNoClone(indexes);
			values.addElement(CobolNum.noo(v.num()));
		}
	}
	
	private final void put(CobolVar value, 
			int[] subscripts, int[] indexes, int level) {
		if (subscripts.length > (++level)) {
			if (subscripts[level] > 0) {
				indexes[level] = subscripts[level];
				put(value, subscripts, indexes, level);
			} else {
				int dim = value.getDimensions()[level];
				for (int i = 1; i <= dim; i++) {
					indexes[level] = i;
					put(value, subscripts, indexes, level);
				}
			}
		} else {
			CobolVar v = value.intIAt(indexes);
			values.addElement(v);
		}
	}
	
	public FunctionArgs put(CobolVar value, int location, int[] subscripts) {
		if (value.isInDynamicTable()) {
			put(value, subscripts);
		} else {
			int[] indexes = new int[subscripts.length];
			int[] limits = new int[subscripts.length];
			int[] lengths = new int[subscripts.length];
			int done = subscripts.length;
			CobolVar p = value;
			// Walks up the parent chain, filling limits and lengths from the last level to the
			// first; an ancestor counts only if its parent has fewer dimensions than the
			// levels still to fill. An OCCURS DEPENDING ON count replaces the declared dimension.
			while (done > 0) {
				int[] dims = p.getDimensions();
				CobolVar par = p.getParent();
				int parentRank = 0;
				if (par != null) {
					int[] d = par.getDimensions();
					if (d != null)
						parentRank = d.length;
				}
				// Example: two subscripts on a field whose parent has one dimension. The field
				// fills level 1 because 1 < 2, then the parent fills level 0 because its own
				// parent has rank 0.
				if (parentRank < done) {
					lengths[done - 1] = p.getLen();
					if (p.getDependingOn() != null) {
						limits[done - 1] = p.getDependingOn().toint();
					} else {
						limits[done - 1] = dims[done - 1];
					}
					done--;
				}
				// Ancestors whose parent already has as many dimensions as the remaining levels
				// are skipped without filling anything.
				p = par;
			}
			put(value, location, limits, lengths, subscripts, 
					indexes, -1);
		}
		return this;
	}
	
	/**
	 * Same parent-chain walk as the CobolVar overload, for numeric fields.
	 */
	public FunctionArgs put(NumericVar value, int location, int[] subscripts) {
		if (value.isInDynamicTable()) {
			put(value, subscripts);
		} else {
			int[] indexes = new int[subscripts.length];
			int[] limits = new int[subscripts.length];
			int[] lengths = new int[subscripts.length];
			int done = subscripts.length;
			CobolVar p = value;
			while (done > 0) {
				int[] dims = p.getDimensions();
				CobolVar par = p.getParent();
				int parentRank = 0;
				if (par != null) {
					int[] d = par.getDimensions();
					if (d != null)
						parentRank = d.length;
				}
				if (parentRank < done) {
					lengths[done - 1] = p.getLen();
					if (p.getDependingOn() != null) {
						limits[done - 1] = p.getDependingOn().toint();
					} else {
						limits[done - 1] = dims[done - 1];
					}
					done--;
				}
				p = par;
			}
			put(value, location, limits, lengths, subscripts, 
					indexes, -1);
		}
		return this;
	}
	
	private final void put(NumericVar value, int location, 
			int[] limits, int[] lengths, int[] subscripts, int[] indexes, int level) {
		if (subscripts.length > (++level)) {
			if (subscripts[level] > 0) {
				indexes[level] = subscripts[level];
				put(value, location, limits, lengths, subscripts, indexes, level);
			} else {
				// Bounds the expansion by limits, so a DEPENDING ON count caps the loop instead of
				// the declared size.
				int dim = limits[level];
				for (int i = 1; i <= dim; i++) {
					indexes[level] = i;
					put(value, location, limits, lengths, subscripts, indexes, level);
				}
			}
		} else {
			// offset of the element: base location plus each level's stride
			int pos = location;
			for (int z = 0; z < indexes.length; z++) {
				// Example: location 10, lengths {20,4}, indexes {2,3} give 10 + 20*1 + 4*2 = 38.
				pos += lengths[z] * (indexes[z] - 1);
			}
			values.addElement(CobolNum.noo(value.offs(pos).num()));
		}
	}
	
	private final void put(CobolVar value, int location, 
			int[] limits, int[] lengths, int[] subscripts, int[] indexes, int level) {
		if (subscripts.length > (++level)) {
			if (subscripts[level] > 0) {
				indexes[level] = subscripts[level];
				put(value, location, limits, lengths, subscripts, indexes, level);
			} else {
				int dim = limits[level];
				for (int i = 1; i <= dim; i++) {
					indexes[level] = i;
					put(value, location, limits, lengths, subscripts, indexes, level);
				}
			}
		} else {
			// offset of the element: base location plus each level's stride
			int pos = location;
			for (int z = 0; z < indexes.length; z++) {
				pos += lengths[z] * (indexes[z] - 1);
			}
			// Appends the element read at that offset through intOffs.
			values.addElement(value.intOffs(pos));
		}
	}

	public CobolNum[] nums() {
		CobolNum[] nums = new CobolNum[values.size()];
		// Filling from the end gives the same order as the list.
		for (int i = values.size() - 1; i >= 0; i--) {
			nums[i] = (CobolNum)values.elementAt(i);
		}
		return nums;
	}
	
	public CobolVar[] vars() {
		CobolVar[] vars = new CobolVar[values.size()];
		for (int i = values.size() - 1; i >= 0; i--) {
			vars[i] = (CobolVar)values.elementAt(i);
		}
		return vars;
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append('[');
		Object[] args;
		// Only non-subscripted CobolVar puts switch the output to variables.
		if (alphanumeric) {
			args = vars();
		} else {
			args = nums();
		}
		for (int i = 0; i < args.length; i++) {
			buf.append(args[i].toString());
			buf.append(' ');
		}
		buf.append(']');
		return buf.toString();
	}
}
