package com.veltera.rts;

import java.util.HashMap;

/**
 * The programs loaded in a thread of a run unit, by call name.
 */
public class CallManager extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
