/*
 * Evaluates a preprocessor condition read from a shared token list and stores the boolean outcome.
 * Each CondItem consumes tokens. Operators and parentheses become items directly. Any other run of
 * tokens is parsed as one simple condition (a class test, a DEFINED test or a comparison of two
 * operands, with named constants resolved through the preprocessor) and collapsed at once into a
 * TRUE or FALSE item. parse() reads items up to the end item, reorders them into postfix with an
 * operator stack driven by decTab, then evaluates the postfix on a Boolean stack.
 */
package com.veltera.compiler;

import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.Stack;

public class PreCondition
	implements CobolToken, ErrorsNumbers {

	/**
	 * Shared Boolean instances pushed onto the evaluation stack in parse(); values are read back
	 * with booleanValue(), so identity does not matter.
	 */
	private static final Boolean TRUE = new Boolean(true);

	private static final Boolean FALSE = new Boolean(false);

	/**
	 * Operator codes for a simple condition: OP_EQ to OP_LT are resolved by comparing two
	 * operands, while the OP_C_ codes test a single operand.
	 */
	private static final int OP_EQ = 1;
	private static final int OP_NE = 2;
	private static final int OP_GE = 3;
	private static final int OP_LE = 4;
	private static final int OP_GT = 5;
	private static final int OP_LT = 6;
	private static final int OP_C_POSITIVE = 7;
	private static final int OP_C_NEGATIVE = 8;
	private static final int OP_C_ZERO = 9;
	private static final int OP_C_NUMERIC = 10;
	private static final int OP_C_ALPHABETIC = 11;
	private static final int OP_C_ALPHABETIC_UPPER = 12;
	private static final int OP_C_ALPHABETIC_LOWER = 13;
	private static final int OP_C_DEFINED = 14;

	/**
	 * Item types; values 0 to 5 double as decTab indexes and all eight index djdescr, so their
	 * order must stay aligned with both tables. A negative type from CondItem() is an error code.
	 */
	private static final byte DJ_END = 0;
	private static final byte DJ_OR = 1;
	private static final byte DJ_AND = 2;
	private static final byte DJ_NOT = 3;
	private static final byte DJ_OPEN_PAR = 4;
	private static final byte DJ_CLOSE_PAR = 5;
	private static final byte DJ_TRUE = 6;
	private static final byte DJ_FALSE = 7;

	private static final char[] djdescr = { '!', '|', '&', '~', '(', ')',
			'T', 'F' };

	/**
	 * Actions read from decTab: D_2STK pushes the incoming item, D_2PFX moves the stack top to the
	 * postfix output and retries, D_POP discards an open parenthesis, D_STOP ends at the final end
	 * item, D_ERR aborts.
	 */
	private final int D_2STK = 1;

	private final int D_2PFX = 2;

	private final int D_POP = 3;

	private final int D_STOP = 4;

	private final int D_ERR = 5;

	/**
	 * Rows are the type on top of the operator stack (END, OR, AND, NOT, OPEN_PAR), columns the
	 * incoming type (END to CLOSE_PAR). Example: top AND with incoming OR gives D_2PFX, so AND is
	 * output first and binds tighter; top OR with incoming AND gives D_2STK. A close parenthesis
	 * is never pushed, so no row exists for it.
	 */
	final int decTab[][] = {
		{ D_STOP, D_2STK, D_2STK, D_2STK, D_2STK, D_ERR },
		{ D_2PFX, D_2PFX, D_2STK, D_2STK, D_2STK, D_2PFX },
		{ D_2PFX, D_2PFX, D_2PFX, D_2STK, D_2STK, D_2PFX },
		{ D_2PFX, D_2PFX, D_2PFX, D_2STK, D_2STK, D_2PFX },
		{ D_ERR, D_2STK, D_2STK, D_2STK, D_2STK, D_POP } };

	private TokenList tokenList;

	private PreProcessor pp;

	/**
	 * Passed with each constant name to pp.getConstant when an operand is resolved.
	 */
	private final Pcc currPcc;

	/**
	 * Set only by a parse() that returns 0; read by evaluate().
	 */
	private boolean result;

	private static final int LEFT = 0;

	private static final int RIGHT = 1;

	/**
	 * One element of the condition: an operator, parenthesis, end marker, or an already evaluated
	 * simple condition of type DJ_TRUE or DJ_FALSE.
	 */
	class CondItem {
		final int type;

		/**
		 * Operand slots: index 0 holds the left operand and index 1 the right, filled by
		 * findValue(n). The arrays are created lazily, so null means no operand of that kind was
		 * seen.
		 */
		Long[] lngOperand;

		String[] strOperand;

		/**
		 * Creates an item of the given type.
		 */
		private CondItem(int dj) {
			type = dj;
		}

		/**
		 * Reads the next item (operator, parenthesis or evaluated condition)
		 * from the token list; a negative type is an error.
		 */
		private CondItem() {
			Token token;
			int t;

			// A null token yields the DJ_END item that stops the read loop in parse().
			token = getNext();
			if (token == null) {
				type = DJ_END;
				return;
			}
			// Tokens 274, 619 and 600 become AND, OR and NOT; any other token is stepped back over
			// so parse() can read it as the first operand.
			switch (token.getToknum()) {
				case 274:
					type = DJ_AND;
					break;
				case 619:
					type = DJ_OR;
					break;
				case 600:
					type = DJ_NOT;
					break;
				case '(':
					type = DJ_OPEN_PAR;
					break;
				case ')':
					type = DJ_CLOSE_PAR;
					break;

				default:
					getPrevious();
					t = parse();
					type = t;
					break;
			}
		}

		/**
		 * Reads one simple condition and returns DJ_TRUE, DJ_FALSE or -43. The left operand comes
		 * first; unless it is a single-bit literal, an optional token 547 and a NOT token 600 may
		 * precede the operator. The operator's kind then chooses a one-operand class test or a
		 * two-operand comparison, and NOT inversion is applied last.
		 */
		private int parse() {
			Token token;
			Token nextToken;
			boolean notInv = false;
			int pop;
			int op;

			// DJ_END means an operand was stored and DJ_TRUE/DJ_FALSE means a single-bit literal;
			// -43 matches neither branch and is returned unchanged.
			pop = findValue(0);
			if (pop == DJ_END) { // Did it find an operand??
				// Peek next token
				token = getNext();
				if (token == null) {
					return -43;
				}
				if (token.getToknum() == 547) {
					token = getNext();
					if (token == null) {
						return -43;
					}
				}
				if (token.getToknum() == 600) {
					notInv = true;
					token = getNext();
					if (token == null) {
						return -43;
					}
				}
				// Now we decide which kind of condition we are searching
				try {
					switch (token.getToknum()) {
						case '<':
						case '>':
						case 509:
						case 562:
							// relational operator, possibly spread over several words
							if (token.getToknum() == '<') {
								if (getNext().getToknum() == '>') {
									op = OP_NE;
									break;
								}
								getPrevious();
							}
							if (token.getToknum() != 562 && token.getToknum() != '<') {
								op = OP_GT;
							} else {
								op = OP_LT;
							}
							nextToken = getNext();
							if (nextToken.getToknum() == 763) {
								nextToken = getNext();
							}
							// Without '=' or a 619 token, the operator stays strict and the extra
							// token is pushed back for the right operand.
							if (nextToken.getToknum() != 619 && nextToken.getToknum() != '=') {
								getPrevious();
								break;
							}
							if (nextToken.getToknum() == 619) {
								nextToken = getNext();
							}
							if (nextToken.getToknum() != 464 && nextToken.getToknum() != '=') {
								break;
							}
							switch (op) {
								case OP_GE:
									op = OP_GT;
									break;
								case OP_LE:
									op = OP_LT;
									break;
								case OP_GT:
									op = OP_GE;
									break;
								case OP_LT:
									op = OP_LE;
									break;
								default:
									break;
							}
							if (getNext().getToknum() != 775) {
								getPrevious();
							}
							break;

						case '=':
						case 464:
							op = OP_EQ;
							if (getNext().getToknum() != 775) {
								getPrevious();
							}
							break;

						case 644:
							op = OP_C_POSITIVE;
							break;

						case 824:
							op = OP_C_ZERO;
							break;

						case 10002:
							if ("0".equals(token.getWord())) {
								op = OP_C_ZERO;
							} else {
								return -43;
							}
							break;

						case 596:
							op = OP_C_NEGATIVE;
							break;

						case 605:
							op = OP_C_NUMERIC;
							break;

						case 266:
							op = OP_C_ALPHABETIC;
							break;

						case 267:
							op = OP_C_ALPHABETIC_LOWER;
							break;

						case 268:
							op = OP_C_ALPHABETIC_UPPER;
							break;

						case 10009:
							if ("DEFINED".equals(token.getWord())) {
								op = OP_C_DEFINED;
							} else {
								return -43;
							}
							break;

						default:
							return -43;
					}
					// Class tests decide the result here; comparison operators leave pop at DJ_END
					// so the block below reads the right operand.
					switch (op) {

						case OP_C_NEGATIVE:
							if (lngOperand == null) {
								return -43;
							} else {
								pop = lngOperand[0].longValue() < 0 ? DJ_TRUE
									: DJ_FALSE;
							}
							break;

						case OP_C_ZERO:
							if (lngOperand == null) {
								return -43;
							} else {
								pop = lngOperand[0].longValue() == 0 ? DJ_TRUE
									: DJ_FALSE;
							}
							break;

						case OP_C_POSITIVE:
							if (lngOperand == null) {
								return -43;
							} else {
								pop = lngOperand[0].longValue() > 0 ? DJ_TRUE
									: DJ_FALSE;
							}
							break;

						// NUMERIC holds when the operand was stored as a long: a numeric literal
						// or a constant that Long.valueOf accepts.
						case OP_C_NUMERIC:
							if (lngOperand == null) {
								pop = DJ_FALSE;
							} else {
								pop = DJ_TRUE;
							}
							break;

						// Spaces are accepted beside letters; every character is checked, so one
						// digit makes it FALSE, and an empty string stays TRUE.
						case OP_C_ALPHABETIC:
							if (strOperand == null) {
								pop = DJ_FALSE;
							} else {
								pop = DJ_TRUE;
								char[] c = strOperand[0].toCharArray();
								for (int i = c.length - 1; i >= 0; i--) {
									if (!Character.isLetter(c[i]) && c[i] != ' ') {
										pop = DJ_FALSE;
									}
								}
							}
							break;

						// Unlike ALPHABETIC, a space fails the case tests, since
						// Character.isLowerCase and isUpperCase are false for it.
						case OP_C_ALPHABETIC_LOWER:
							if (strOperand == null) {
								return -43;
							} else {
								pop = DJ_TRUE;
								char[] c = strOperand[0].toCharArray();
								// The loop tests every character; an empty string counts as
								// TRUE.
								for (int i = c.length - 1; i >= 0; i--) {
									if (!Character.isLowerCase(c[i])) {
										pop = DJ_FALSE;
									}
								}
							}
							break;

						case OP_C_ALPHABETIC_UPPER:
							if (strOperand == null) {
								return -43;
							} else {
								pop = DJ_TRUE;
								char[] c = strOperand[0].toCharArray();
								for (int i = c.length - 1; i >= 0; i--) {
									if (!Character.isUpperCase(c[i])) {
										pop = DJ_FALSE;
									}
								}
							}
							break;

						// A name with no constant leaves strOperand unset in findValue, so DEFINED
						// is FALSE; any resolved constant stores its text and makes it TRUE.
						case OP_C_DEFINED:
							if (strOperand == null || strOperand[0] == null) {
								pop = DJ_FALSE;
							} else {
								pop = DJ_TRUE;
							}
							break;

					}
				} catch (NullPointerException e) {
					return -43;
				}
				if (pop != DJ_FALSE && pop != DJ_TRUE) { // Is it a comparison?
					// The right operand goes to slot 1, and compare() then needs both slots of one
					// kind. Example: 5 < 7 gives comp = -2, so OP_LT yields DJ_TRUE.
					pop = findValue(1);
					if (pop == DJ_END) {
						long comp = 0;
						try {
							comp = compare();
							switch (op) {
								case OP_EQ:
									pop = comp == 0 ? DJ_TRUE : DJ_FALSE;
									break;
								case OP_NE:
									pop = comp != 0 ? DJ_TRUE : DJ_FALSE;
									break;
								case OP_GE:
									pop = comp >= 0 ? DJ_TRUE : DJ_FALSE;
									break;
								case OP_LE:
									pop = comp <= 0 ? DJ_TRUE : DJ_FALSE;
									break;
								case OP_GT:
									pop = comp > 0 ? DJ_TRUE : DJ_FALSE;
									break;
								case OP_LT:
									pop = comp < 0 ? DJ_TRUE : DJ_FALSE;
									break;
								default:
									throw new InternalErrorException("op=" + op);
							}
						} catch (Exception e) {
							return -43;
						}
					}
				}
			} else {// The operand is a single-bit boolean literal
				// A single-bit literal as left operand may stand alone, returning its value, or be
				// followed by a class test. Relational operators here reach default and give -43.
				// The class tests in this branch do not read the literal: each yields FALSE except
				// DEFINED, which yields TRUE, before NOT inversion.
				if (pop == DJ_TRUE || pop == DJ_FALSE) {
					token = getNext();
					if (token == null) {
						return pop;
					} else {
						if (token.getToknum() == 547) {
							token = getNext();
							if (token == null) {
								return -43;
							}
						}
						if (token.getToknum() == 600) {
							notInv = true;
							token = getNext();
							if (token == null) {
								return -43;
							}
						}
						// Now we decide which kind of condition we are
						// searching
						try {
							switch (token.getToknum()) {
								case 644:
									op = OP_C_POSITIVE;
									pop = DJ_FALSE;
									break;

								case 824:
									op = OP_C_ZERO;
									pop = DJ_FALSE;
									break;

								case 10002:
									if ("0".equals(token.getWord())) {
										op = OP_C_ZERO;
										pop = DJ_FALSE;
									} else {
										return -43;
									}
									break;

								case 596:
									op = OP_C_NEGATIVE;
									pop = DJ_FALSE;
									break;

								case 605:
									op = OP_C_NUMERIC;
									pop = DJ_FALSE;
									break;

								case 266:
									op = OP_C_ALPHABETIC;
									pop = DJ_FALSE;
									break;

								case 267:
									op = OP_C_ALPHABETIC_LOWER;
									pop = DJ_FALSE;
									break;

								case 268:
									op = OP_C_ALPHABETIC_UPPER;
									pop = DJ_FALSE;
									break;

								case 10009:
									if ("DEFINED".equals(token.getWord())) {
										op = OP_C_DEFINED;
										pop = DJ_TRUE;
									} else {
										return -43;
									}
									break;
								default:
									return -43;
							}
						} catch (NullPointerException npe) {
							return -43;
						}
						if (pop != DJ_FALSE && pop != DJ_TRUE) {
							// Is it a comparison?
							pop = findValue(1);
							if (pop == DJ_END) {
								long comp = 0;
								try {
									comp = compare();
									switch (op) {
										case OP_EQ:
											pop = comp == 0 ? DJ_TRUE
												: DJ_FALSE;
											break;
										case OP_NE:
											pop = comp != 0 ? DJ_TRUE
												: DJ_FALSE;
											break;
										case OP_GE:
											pop = comp >= 0 ? DJ_TRUE
												: DJ_FALSE;
											break;
										case OP_LE:
											pop = comp <= 0 ? DJ_TRUE
												: DJ_FALSE;
											break;
										case OP_GT:
											pop = comp > 0 ? DJ_TRUE
												: DJ_FALSE;
											break;
										case OP_LT:
											pop = comp < 0 ? DJ_TRUE
												: DJ_FALSE;
											break;
										default:
											throw new InternalErrorException(
												"op=" + op);
									}
								} catch (Exception e) {
									return -43;
								}
							}
						}
					}
				}
			}
			// Inversion only touches truth values, so -43 passes through unchanged.
			if (notInv && (pop == DJ_TRUE || pop == DJ_FALSE)) {// complement if needed
				if (pop == DJ_TRUE) {
					pop = DJ_FALSE;
				} else {
					pop = DJ_TRUE;
				}
			}
			return pop;
		}

		/**
		 * Find operand.
		 */
		private int findValue(int n) {
			Token token;
			Token constant;
			Long l;

			// Returns DJ_END once an operand is stored in slot n, DJ_TRUE/DJ_FALSE for a
			// single-bit first operand, or -43 for a missing or unsupported token. Token 10001 is
			// stored without its first and last character.
			token = getNext();
			if (token == null) {
				return -43;
			}
			String word = token.getWord();
			switch (token.getToknum()) {
				case 10001:
					if (strOperand == null) {
						strOperand = new String[2];
					}
					strOperand[n] = word.substring(1, word.length() - 1);
					break;

				case 10002: {
					// Bit literals look like B"101": characters from index 2 up to the closing
					// quote are parsed in base 2, giving 5; a single bit as first operand returns
					// TRUE or FALSE at once.
					if (token.getBitLen() > 0) {
						if (token.getBitLen() == 1 && n == 0) {
							return word.charAt(2) == '1' ? DJ_TRUE : DJ_FALSE;
						}
						if (lngOperand == null) {
							lngOperand = new Long[2];
						}
						lngOperand[n] = Long.valueOf(word.substring(2,
							word.length() - 1), 2);
					} else {
						if (lngOperand == null) {
							lngOperand = new Long[2];
						}
						lngOperand[n] = Long.valueOf(word);
					}
					break;
				}

				// A constant found through the preprocessor is stored as text and, if it parses as
				// a long, also as a number, so compare() prefers a numeric comparison when both
				// sides are numeric. A name with no constant stores nothing yet still returns
				// DJ_END.
				case 10009: {
					constant = pp.getConstant(word, currPcc);
					if (constant != null) {
						String constantWord = constant.getWord();
						// A 10001 constant loses its first and last character, as a 10001 literal
						// does.
						if (constant.getToknum() == 10001) {
							constantWord = constantWord
								.substring(1, constantWord.length() - 1);
						}
						if (constant.getBitLen() > 0) {
							if (constant.getBitLen() == 1 && n == 0) {
								return constantWord.charAt(2) == '1' ? DJ_TRUE
									: DJ_FALSE;
							}
							if (lngOperand == null) {
								lngOperand = new Long[2];
							}
							lngOperand[n] = Long.valueOf(constantWord.substring(
								2, constantWord.length() - 1), 2);
						} else {
							try {
								l = Long.valueOf(constantWord);
								if (lngOperand == null) {
									lngOperand = new Long[2];
								}
								lngOperand[n] = l;
							} catch (IllegalArgumentException e) {
								// non numeric-constant: evaluate it as string
							}
						}
						if (strOperand == null) {
							strOperand = new String[2];
						}
						strOperand[n] = constantWord;
					}
					break;
				}
				default:
					return -43;
			}
			return DJ_END;
		}

		/**
		 * Sign follows compareTo: numeric operands are subtracted, string operands compared by
		 * String.compareTo, e.g. "ABC" against "ABD" gives -1. Throws when neither kind has both
		 * slots filled.
		 */
		private long compare() throws Exception {
			long ret;

			if (lngOperand != null && lngOperand[0] != null
				&& lngOperand[1] != null) {
				ret = lngOperand[0].longValue() - lngOperand[1].longValue();
			} else if (strOperand != null && strOperand[0] != null
				&& strOperand[1] != null) {
				ret = strOperand[0].compareTo(strOperand[1]);
			} else {
				throw new Exception();
			}
			return ret;
		}

		/**
		 * Dumps the item
		 */
		@Override
		public String toString() {
			// Shows both operands and the item symbol when both slots of one kind are set, e.g.
			// [5,7,T], otherwise only the symbol, e.g. [&].
			StringBuffer buffer = new StringBuffer();

			buffer.append('[');
			if (lngOperand != null && lngOperand[0] != null
				&& lngOperand[1] != null) {
				buffer.append(lngOperand[0]);
				buffer.append(',');
				buffer.append(lngOperand[1]);
				buffer.append(',');
				buffer.append(djdescr[type]);
			} else if (strOperand != null && strOperand[0] != null
				&& strOperand[1] != null) {
				buffer.append(strOperand[0]);
				buffer.append(',');
				buffer.append(strOperand[1]);
				buffer.append(',');
				buffer.append(djdescr[type]);
			} else {
				buffer.append(djdescr[type]);
			}
			buffer.append(']');
			return buffer.toString();
		}
	}

	/**
	 * All reads advance the shared cursor of tokenList; pp and currPcc serve constant lookups.
	 */
	public PreCondition(PreProcessor pp, TokenList tokenList, Pcc currPcc) {
		this.pp = pp;
		this.tokenList = tokenList;
		this.currPcc = currPcc;
	}

	/**
	 * parse Pre-processor condition.
	 */
	public int parse() {
		CondItem item;
		// Returns 0 and sets result on success, 43 for a failed simple condition or bad postfix,
		// and 44 when decTab gives D_ERR.
		Stack<CondItem> inputStack = new Stack<CondItem>();
		Stack<Object> t = new Stack<Object>();
		// The end item sits at the bottom of the operator stack so the final DJ_END item meets it
		// and triggers D_STOP.
		t.add(new CondItem(DJ_END));
		Stack<CondItem> outputStack = new Stack<CondItem>();
		Iterator<CondItem> it;
		// Items are read up to the end item or the first error; the end item stays in inputStack
		// so the conversion below finishes on it.
		do {
			item = new CondItem();
			inputStack.add(item);
		} while (item.type > 0 && item.type != DJ_END);
		if (item.type < 0) {
			return -item.type;
		}
		it = inputStack.iterator();
		while (it.hasNext()) {
			item = it.next();
			// Truth values go straight to output; operators loop because D_2PFX may pop several
			// entries. Example: A AND B OR C: OR meets AND on top, AND is output, OR is pushed,
			// and the end item flushes OR, giving A B AND C OR.
			if (!(item.type == DJ_TRUE || item.type == DJ_FALSE)) {
				for (boolean c = true; c;) {
					CondItem itT = (CondItem) t.peek(); // top of stack T
					switch (decTab[itT.type][item.type]) { // command
						case D_2STK:
							t.add(item);
							c = false;
							break;
						case D_2PFX:
							// pop
							outputStack.add((CondItem) t.pop());
							break;
						case D_POP:
							// pop
							t.pop();
							c = false;
							break;
						case D_STOP:
							// Only the end item, last in inputStack, reaches D_STOP.
							if (it.hasNext()) {
								throw new InternalErrorException("parse I");
							}
							c = false;
							break;
						case D_ERR:
							return 44;
						default:
							throw new InternalErrorException("parse II");
					}
				}
			} else {
				outputStack.add(item);
			}
		}
		// The same stack is reused to evaluate the postfix items, now holding Boolean values.
		t.clear();
		try {
			it = outputStack.iterator();
			CondItem itO;
			while (it.hasNext()) {
				itO = it.next();
				switch (itO.type) {
					// Non-short-circuit | and & make both pops run, so each binary operator
					// consumes exactly two values. Example: TRUE FALSE OR leaves TRUE.
					case DJ_OR:
						t.push(((Boolean) t.pop()).booleanValue()
							| ((Boolean) t.pop()).booleanValue() ?
							TRUE : FALSE);
						break;
					case DJ_AND:
						t.push(((Boolean) t.pop()).booleanValue()
							& ((Boolean) t.pop()).booleanValue() ?
							TRUE : FALSE);
						break;
					case DJ_NOT:
						t.push(((Boolean) t.pop()).booleanValue() ?
							FALSE : TRUE);
						break;
					case DJ_TRUE:
						t.push(TRUE);
						break;
					case DJ_FALSE:
						t.push(FALSE);
						break;
					default:
						return 43;
				}
			}
			// A well-formed expression leaves exactly one value; leftover values, such as two
			// conditions with no operator, give 43, as does popping an empty stack.
			if (t.size() == 1) {
				result = ((Boolean) t.pop()).booleanValue();
				return 0;
			}
			return 43;
		} catch (EmptyStackException e) {
			return 43;
		}
	}

	/**
	 * Returns false unless parse() has returned 0 for a true condition.
	 */
	public boolean evaluate() {
		return result;
	}

	/**
	 * Moves the shared token-list cursor back one token, undoing a look-ahead made with getNext().
	 */
	private Token getPrevious() {
		return tokenList.getPrevious();
	}

	/**
	 * Tokens 10005 and 10020 come back as null like the end of the list, so every reader treats
	 * them as the end of the condition.
	 */
	private Token getNext() {
		Token token = tokenList.getNext();
		if (token == null || token.getToknum() == 10005 || token.getToknum() == 10020) {
			token = null;
		}
		return token;
	}

}
