/*
 * Holds timing data for one profiled paragraph, named by program and method, and orders paragraphs
 * by accumulated time.
 */
package com.veltera.profiler;

public class Paragraph implements Comparable<Paragraph> {
	final String progName;
	final String methName;
	long accum;
	long start;
	int count;
	
	protected Paragraph(String prog, String meth) {
		this.progName = prog;
		this.methName = meth;
	}
	
	public int compareTo(Paragraph other) {
		long diff = other.accum - this.accum;
		// Yields the sign of other.accum minus this.accum, which puts larger accum first; for
		// example, this=5 and other=9 gives 1.
		return (int)(((-diff)>>>63) | (diff>>63));
	}

	public String toString(){
		return progName+":"+methName+" s="+start+",a="+accum+",c="+count;
	}
}
