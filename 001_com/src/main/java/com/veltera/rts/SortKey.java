package com.veltera.rts;

/** The keys of a SORT or MERGE, in order of significance. */
public class SortKey {
	public SortKeyItem[] keyArray = new SortKeyItem[0];
}
