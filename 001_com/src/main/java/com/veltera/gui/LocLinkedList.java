package com.veltera.gui;

import java.util.LinkedList;

/**
 * List of the sub windows and graphics a window holds, in the order they were made.
 */
public class LocLinkedList extends LinkedList<Object> {
	private static final long serialVersionUID = 1L;
}
