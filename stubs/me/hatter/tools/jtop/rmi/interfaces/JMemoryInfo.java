package me.hatter.tools.jtop.rmi.interfaces;

import java.io.Serializable;
import java.lang.management.MemoryUsage;

/**
 * Stand-in for the jtop library's memory information of a process (the library is not served
 * here): the heap and non-heap usage.
 */
public class JMemoryInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final MemoryUsage heap;
	private final MemoryUsage nonHeap;

	public JMemoryInfo(MemoryUsage heap, MemoryUsage nonHeap) {
		this.heap = heap;
		this.nonHeap = nonHeap;
	}

	public MemoryUsage getHeap() {
		return heap;
	}

	public MemoryUsage getNonHeap() {
		return nonHeap;
	}
}
