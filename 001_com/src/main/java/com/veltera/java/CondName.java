package com.veltera.java;

import com.veltera.rts.ICobolVar;

/**
 * Handle a CondName object.
 *
 */
public class CondName {
	private final CobolVarHelper cvh;
	private final ICobolVar falseValue;
	private final ICobolVar[][] intervals;

	/**
	 * Class constructor. It allows to create a condition name object and it
	 * provides methods to
	 * <ul>
	 * <li>get data by its value;</li>
	 * <li>set data by its value.</li>
	 * </ul>
	 * 
	 * @param cvh
	 *            a {@link CobolVarHelper} object
	 * @param falseValue
	 *            the false value, or null
	 * @param intervals
	 *            the condition values
	 */

	public CondName(CobolVarHelper cvh, ICobolVar falseValue,
			ICobolVar[]... intervals) {
		this.cvh = cvh;
		this.falseValue = falseValue;
		this.intervals = intervals;
	}

	/**
	 * Returns true when the current value equals a one-element interval or lies inclusively
	 * between both bounds of a two-element interval; with no intervals it returns false.
	 */
	public boolean get() {
		ICobolVar var = cvh.get();
		boolean ret = false;
		for (ICobolVar[] interval : intervals) {
			if (interval.length == 1) {
				if (var.compare(interval[0]) == 0) {
					ret = true;
					break;
				}
			} else {
				// Both bounds are inclusive, so a value equal to either end matches.
				if (var.compare(interval[0]) >= 0
						&& var.compare(interval[1]) <= 0) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Setting true moves the first value of the first interval; this throws if no intervals were
	 * given.
	 */
	public void set(boolean value) {
		ICobolVar var = cvh.get();
		if (value) {
			var.setValue(intervals[0][0]);
		} else if (falseValue != null) { // NO MOVE IF FALSE VALUE NOT
											// PRESENT!
			var.setValue(falseValue);
		}
	}
}
