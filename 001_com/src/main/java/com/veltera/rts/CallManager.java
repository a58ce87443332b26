package com.veltera.rts;

import java.util.HashMap;

/**
 * The programs loaded in a thread of a run unit, by call name.
 */
public class CallManager extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	private java.util.List<java.sql.ResultSet> results;

	/**
	 * The result sets that the called programs return (cursors opened WITH RETURN) are kept
	 * from now on.
	 */
	public void registerResultSets() {
		results = new java.util.ArrayList<java.sql.ResultSet>();
	}

	/** The result sets kept since registerResultSets. */
	public java.sql.ResultSet[] getResults() {
		return results == null ? new java.sql.ResultSet[0] : results.toArray(new java.sql.ResultSet[results.size()]);
	}
}
