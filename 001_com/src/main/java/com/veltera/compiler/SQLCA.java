/*
 * Holds the data-item names that generated code uses for each SQLCA field: either the plain
 * uppercase names or names built from a prefix. The no-argument constructor picks the plain set,
 * and the three-flag constructor builds prefixed names when customSQLCA is true.
 */
package com.veltera.compiler;

class SQLCA {
	final String SQLCA;
	final String SQLCAID;
	final String SQLCABC;
	final String SQLCODE;
	final String SQLERRM;
	final String SQLERRML;
	final String SQLERRMC;
	final String SQLERRP;
	final String SQLERRD;
	final String SQLWARN;
	final String SQLWARN0;
	final String SQLWARN1;
	final String SQLWARN2;
	final String SQLWARN3;
	final String SQLWARN4;
	final String SQLWARN5;
	final String SQLWARN6;
	final String SQLWARN7;
	final String SQLSTATE;
	final String SQLEXT;

	/** The entries that EXEC SQL INCLUDE SQLCA declares. */
	static final String DECLARATION = "01 SQLCA. 05 SQLCAID PIC X(8). 05 SQLCABC PIC S9(9) COMP-5."
			+ " 05 SQLCODE PIC S9(9) COMP-5. 05 SQLERRM. 49 SQLERRML PIC S9(4) COMP-5."
			+ " 49 SQLERRMC PIC X(70). 05 SQLERRP PIC X(8)."
			+ " 05 SQLERRD PIC S9(9) COMP-5 OCCURS 6 TIMES. 05 SQLWARN. 10 SQLWARN0 PIC X."
			+ " 10 SQLWARN1 PIC X. 10 SQLWARN2 PIC X. 10 SQLWARN3 PIC X. 10 SQLWARN4 PIC X."
			+ " 10 SQLWARN5 PIC X. 10 SQLWARN6 PIC X. 10 SQLWARN7 PIC X. 05 SQLSTATE PIC X(5).";

	SQLCA() {
		this(false, true, true);
	}
	
	/**
	 * Example: customSQLCA=true, addPrefix=true, upper=false gives the prefix "sqlca.SQLCA.", so
	 * SQLCODE becomes "sqlca.SQLCA.SQLCODE" and group items get "$group$" appended.
	 */
	SQLCA(boolean customSQLCA, boolean addPrefix, boolean upper) {
		if (customSQLCA) {
			String prefix;
			if (addPrefix) {
				prefix = "sqlca."+getName("sqlca.", upper);
			} else {
				prefix = getName("sqlca.", upper);
			}
			this.SQLCA = prefix+"$group$";
			this.SQLCABC = prefix+getName("sqlabc", upper);
			this.SQLCAID = prefix+getName("sqlcaid", upper);
			this.SQLCODE = prefix+getName("sqlcode", upper);
			this.SQLERRD = prefix+getName("sqlerrd", upper);
			this.SQLERRM = prefix+getName("sqlerrm.", upper)+"$group$";
			this.SQLERRMC = prefix+getName("sqlerrmc", upper);
			this.SQLERRML = prefix+getName("sqlerrml", upper);
			this.SQLERRP = prefix+getName("sqlerrp", upper);
			this.SQLEXT = prefix+getName("sqlext", upper);
			this.SQLSTATE = prefix+getName("sqlstate", upper);
			this.SQLWARN = prefix+getName("sqlwarn.", upper)+"$group$";
			this.SQLWARN0 = prefix+getName("sqlwarn0", upper);
			this.SQLWARN1 = prefix+getName("sqlwarn1", upper);
			this.SQLWARN2 = prefix+getName("sqlwarn2", upper);
			this.SQLWARN3 = prefix+getName("sqlwarn3", upper);
			this.SQLWARN4 = prefix+getName("sqlwarn4", upper);
			this.SQLWARN5 = prefix+getName("sqlwarn5", upper);
			this.SQLWARN6 = prefix+getName("sqlwarn6", upper);
			this.SQLWARN7 = prefix+getName("sqlwarn7", upper);
		} else {
			this.SQLCA = "SQLCA";
			this.SQLCAID = "SQLCAID";
			this.SQLCABC = "SQLCABC";
			this.SQLCODE = "SQLCODE";
			this.SQLERRM = "SQLERRM";
			this.SQLERRML = "SQLERRML";
			this.SQLERRMC = "SQLERRMC";
			this.SQLERRP = "SQLERRP";
			this.SQLERRD = "SQLERRD";
			this.SQLWARN = "SQLWARN";
			this.SQLWARN0 = "SQLWARN0";
			this.SQLWARN1 = "SQLWARN1";
			this.SQLWARN2 = "SQLWARN2";
			this.SQLWARN3 = "SQLWARN3";
			this.SQLWARN4 = "SQLWARN4";
			this.SQLWARN5 = "SQLWARN5";
			this.SQLWARN6 = "SQLWARN6";
			this.SQLWARN7 = "SQLWARN7";
			this.SQLSTATE = "SQLSTATE";
			this.SQLEXT = "SQLEXT";
		}
	}
	
	
	/**
	 * Returns the name unchanged when upper is true and uppercased otherwise; for example,
	 * ("sqlcode", false) gives "SQLCODE".
	 */
	private static String getName(String name, boolean upper) {
		return upper ? name : name.toUpperCase();
	}
	
	
}
