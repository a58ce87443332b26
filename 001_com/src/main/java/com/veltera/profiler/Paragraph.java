/*
 * Holds a paragraph's program name, raw name and display name, plus mutable start/accum/count
 * fields and debug/excluded flags; instances order by accum, largest first.
 */
package com.veltera.profiler;

public class Paragraph implements Comparable<Paragraph> {
	final String progName;
	final String parName;
	final String parDisplayName;
	long start;
	long accum;
	int count;
	int debug;
	boolean excluded; 
	
	protected Paragraph(final String progName,final String parName,final String parDisplayName) {
		this.progName = progName;
		this.parName = parName;
		this.parDisplayName = parDisplayName;
	}

	public int compareTo(Paragraph par) {
		long delta = par.accum - accum;
		// The sign of delta becomes -1, 0 or 1 without a branch, e.g. accum=5 and par.accum=9 give
		// delta=4, so the result is 1 and this sorts after par (descending order).
		return (int)((-delta >>> 63) | (delta >> 63));
	}
	
	public String toString() {
		return progName + ":" + parDisplayName + " s="+start+",a="+accum+",c="+count;
	}
}
