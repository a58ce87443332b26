/*
 * Reads a HOSTVAR directive from a token list and records each entry's direction text, such as "I"
 * or "I,ARRAY,NAME", under its integer index in one static table. The constructor does all the
 * parsing and uses carComma to demand the comma between fields. It stops at the first error after
 * reporting it, and any entries read before that error stay stored. getParam then looks entries up
 * by index.
 */
package com.veltera.compiler;

import java.util.Hashtable;

/**
 * Parses a HOSTVAR directive: each entry is an index, a direction (I, U, O or D)
 * and optionally a type, with a name for ARRAY or STRUCT; entries are stored by index.
 */
public class EsqParser implements CobolToken, ErrorsNumbers {
	private Token first;
	private Errors error;
	private TokenList tl;
	/**
	 * Static, so every instance shares it: a later directive overwrites an index, and entries are
	 * never cleared.
	 */
	private static Hashtable params = new Hashtable();
	public EsqParser() {
	}
	
	public EsqParser(TokenList tl, Errors error) {
		super();
		this.error = error;
		this.tl = tl;
		this.first = tl.getFirst();

		Token t = tl.getNext();
		if (!t.getWord().equalsIgnoreCase("HOSTVAR")) {
			error.print(244, 4, first, t.getWord()+" |"+first.getWord());
			return;
		}
		t = tl.getNext();
		while (t != null) {
			int a;
			if (t.getToknum()==59)
				t = tl.getNext();

			if (t!=null && t.getToknum()==10002) {
				a = Integer.parseInt(t.getWord());
				
				if (!carComma(tl, error)) return;

				t = tl.getNext();
				if (t != null && (t.getWord().equalsIgnoreCase("I") ||
						t.getWord().equalsIgnoreCase("U") ||
						t.getWord().equalsIgnoreCase("O")  ||
						t.getWord().equalsIgnoreCase("D")  )) {
					String yutype = t.getWord();

					t = tl.getNext();

					// More follows the direction unless the list ended or a token numbered 59 came
					// next. Stepping back lets carComma consume the separating comma. For example,
					// "1, I, ARRAY, A" stores "I,ARRAY,A" under 1.
					if (t != null && (t==null || t.getToknum()!=59)) {
						tl.getPrevious();
						
						if (!carComma(tl, error)) return;
						
						t = tl.getNext();
						if (t == null) {
							error.print(244, 4, first, " invalid end directive");
							return;
						}
						String nexty = t.getWord();

						yutype = yutype+","+nexty;
						if (nexty.equalsIgnoreCase("ARRAY") || nexty.equalsIgnoreCase("STRUCT")) {
							if (!carComma(tl, error)) return;
							t = tl.getNext();
							if (t != null && !t.getWord().equals(";"))
								yutype = yutype+","+t.getWord();
							else {
								error.print(244, 4, first, " ARRAY/STRUCT must have a name");
								return;
							}
						}
					} else if (t != null) {
						// Stepping back lets the read below return the token numbered 59 again, so
						// the loop skips it before the next index.
						tl.getPrevious();
					}
					params.put(a,yutype);
					t = tl.getNext();

				} else {
					if (t!=null) error.print(244, 4, t, t.getWord());
					else error.print(244, 4, first, " invalid end directive");
					return;
				}

			} else {
				if (t==null) error.print(244, 4, first, " invalid end directive");
				else error.print(244, 4, t, t.getWord());
				return;
			}
		}
	}

	/**
	 * Consumes one token and reports an error unless it is token 44; returns whether parsing may
	 * go on.
	 */
	boolean carComma(TokenList tl, Errors error) {
		Token t = tl.getNext();
		if (!(t!=null && t.getToknum()==44)) {
			if (t==null) this.error.print(244, 4, first, " invalid end directive");
			else this.error.print(244, 4, t, t.getWord()+"comma expected");
			return false;
		}
		return true;
	}

	public String getParam(int i) {
		 // Returns null for an index that no directive has stored.
		 return (String)params.get(i);
	}


}
