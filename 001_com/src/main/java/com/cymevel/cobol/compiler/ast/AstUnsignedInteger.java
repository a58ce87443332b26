/*
 * AST node that turns its token into an int: kind 837 goes through Utils.toInt, kind 836 through
 * Utils.hexToInt after dropping the image's first two characters.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.Utils;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstUnsignedInteger extends AstNode {
	public AstUnsignedInteger(Collector collector, Token token) {
		super(collector, token);
	}

	public int getValue() {
		try {
			switch (getToken().kind) {
			case 837:
				return Utils.toInt(getToken().image);
			case 836:
				String stringWithoutX = getToken().image.substring(2);
				return Utils.hexToInt(stringWithoutX);
			default:
				break;
			}
		} catch (NumberFormatException nfe) {
			// A parse failure is reported through consoleWrite with code 16 and yields
			// Integer.MAX_VALUE; any other kind throws.
			consoleWrite(16, getToken());
			return Integer.MAX_VALUE;
		}
		throw unexpectedTokenException(getToken());
	}
}
