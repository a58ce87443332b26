/*
 * Builds literal operand nodes: each static factory checks the token kind, turns the token image
 * into bytes and passes them to the constructor, which wraps them in a StringLiteral returned by
 * getOperand and adds its value to the context's literal list.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.Utils;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.types.StringLiteral;

/**
 * StringLiteral: return StringLiteral getOperand()
 */
public class AstStringLiteral extends AstOperand {

	/**
	 * Assigned only in the constructor.
	 */
	private StringLiteral stringLiteral;

	/**
	 * Operand:STR|HEX|Picture
	 */
	protected AstStringLiteral(Collector collector, Token token, byte[] bytes) {
		super(collector, token);
		stringLiteral = new StringLiteral(getToken(), createLiteral(bytes));
		getContext().getLiterals().add(stringLiteral.getValue());
	}

	@Override
	public StringLiteral getOperand() {
		return stringLiteral;
	}

	@Override
	public String toString() {
		return Utils.quoteString(stringLiteral.toString());
	}

	public static AstStringLiteral fromSTR(Collector collector, Token t) {
		if (t.kind == 856) {
			return new AstStringLiteral(collector, t, Utils.getBytes(Utils.unquoteString(t.image), collector.getContext().getCodepage()));
		} else {
			throw unexpectedTokenException(t);
		}
	}

	public static AstStringLiteral fromHEX(Collector collector, Token t) {
		// Drops the image's first character before unquoting, and decodes the rest as hex digits
		// instead of through the codepage.
		if (t.kind == 855) {
			return new AstStringLiteral(collector, t, Utils.hexToByteArray(Utils.unquoteString(
					t.image.substring(1))));
		} else {
			throw unexpectedTokenException(t);
		}
	}

	public static AstStringLiteral fromPIC(Collector collector, Token t) {
		if (t.kind == 856) {
			return new AstStringLiteral(collector, t, Utils.getBytes(t.image, collector.getContext().getCodepage()));
		} else { //STR is a PIC literal!
			throw unexpectedTokenException(t);
		}
	}

	public static AstStringLiteral fromIDENTIFIER(Collector collector, Token t) {
		// Accepts every kind except 856, the one the STR and PIC factories require, and encodes
		// the image without unquoting it.
		if (t.kind != 856) {
			return new AstStringLiteral(collector, t, Utils.getBytes(t.image, collector.getContext().getCodepage()));
		} else { //IDENTIFIER is a STR
			throw unexpectedTokenException(t);
		}
	}
}
