/*
 * Records a program name, its debug flag and a count that instrumented code increments.
 */
package com.veltera.profiler;

public class Program {
	final String name;
	final boolean debug;
	public int count;
	
	protected Program(String name, boolean debug) {
		this.name = name;
		this.debug = debug;
	}
}
