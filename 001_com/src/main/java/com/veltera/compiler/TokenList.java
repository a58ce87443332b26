/*
 * Wraps the PList cursor list for Token objects, pairing each WithSep accessor, which returns
 * whatever the cursor reaches, with a variant that keeps moving or deleting past tokens numbered
 * 10016. Both kinds share the one cursor inside PList, so they can be mixed in one walk, and
 * getCurrentIndex reports where that cursor stands.
 */
package com.veltera.compiler;

import com.veltera.interfaces.compiler.IToken;
import com.veltera.interfaces.compiler.ITokenList;

/*
 * A list of tokens. The accessors without "WithSep" skip separator tokens.
 */
public class TokenList extends PList implements CobolToken, ITokenList {
	public TokenList() {
	}

	public void addToken(IToken tk) {
		super.addItemObject(tk);
	}

	public void addItem(Token t) {
		super.addItemObject(t);
	}

	/*
	 * Check if the token is already present in the list.
	 */
	public boolean contains(Token t) {
		// Compares by reference rather than equals, so an equal but distinct Token is not found;
		// an empty list returns false.
		int i;

		for (i = 0; i < getItemNum(); i++) {
			if (elementAtObject(i) == t)
				return true;
		}
		return false;
	}

	public Token getFirstWithSep() {
		return (Token) super.getFirstObject();
	}

	public Token getFirst() {
		Token tk = getFirstWithSep();

		// When the first token is 10016, getNext walks on from the cursor to the first other
		// token, or returns null if there is none.
		if (tk != null && tk.getToknum() == 10016)
			tk = getNext();
		return tk;
	}

	public int getCurrentIndex() {
		return super.getCurrentIndex();
	}

	public Token getLastWithSep() {
		return (Token) super.getLastObject();
	}

	public Token getLast() {
		Token tk = getLastWithSep();

		if (tk != null && tk.getToknum() == 10016)
			tk = getPrevious();
		return tk;
	}

	public Token getNextWithSep() {
		return (Token) super.getNextObject();
	}

	public Token getNext() {
		Token tk;
		int toknum = 0;

		// The loop body is empty because each test both fetches and records the number, so toknum
		// holds the last number seen when null ends the walk.
		for (tk = getNextWithSep(); tk != null
				&& (toknum = tk.getToknum()) == 10016; tk = getNextWithSep()) {
		}
		// only separators were left: step back, but still report the end
		if (tk == null && toknum == 10016)
			getPrevious();
		return tk;
	}

	public Token getNext(boolean sep) {
		if (sep)
			return getNextWithSep();
		else
			return getNext();
	}

	public Token getPreviousWithSep() {
		return (Token) super.getPreviousObject();
	}

	public Token getPrevious() {
		Token tk;

		for (tk = getPreviousWithSep(); tk != null
				&& tk.getToknum() == 10016; tk = getPreviousWithSep()) {
		}
		return tk;
	}

	public Token getPrevious(boolean sep) {
		if (sep)
			return getPreviousWithSep();
		else
			return getPrevious();
	}

	public Token getCurrent() {
		return (Token) super.getCurrentObject();
	}

	public Token getAt(int i) {
		return (Token) super.getAtObject(i);
	}

	public Token deleteCurrentWithSep() {
		return (Token) super.deleteCurrentObject();
	}

	public Token deleteCurrent() {
		Token tk;

		// Repeats the delete while its result is a 10016 token, returning the first other result
		// or null.
		for (tk = deleteCurrentWithSep(); tk != null
				&& tk.getToknum() == 10016; tk = deleteCurrentWithSep()) {
		}
		return tk;
	}
}
