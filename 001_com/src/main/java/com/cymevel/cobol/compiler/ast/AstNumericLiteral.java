/*
 * Builds numeric literal nodes from parser tokens. The fromNL factories copy integer and decimal
 * digits into a buffer sized by the context's ARITH digit limit, take signedness from the sign
 * token, derive magnitude and scale, and wrap the result in a NumericLiteral. fromHEX first
 * rewrites a hexadecimal token into decimal text and then reuses fromNL. A literal with too many
 * digits is reported and replaced by zero.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.CompilerMessage;
import com.cymevel.cobol.compiler.Magnitude;
import com.cymevel.cobol.compiler.Utils;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.types.NumericLiteral;
import com.cymevel.cobol.data.CobolBigDecimal;

public class AstNumericLiteral extends AstOperand {
    /**
     * Magnitude of the fallback zero: unsigned, one digit, no decimals.
     */
    private static final Magnitude ZERO_MAG = new Magnitude(false, 1, 0);

    private NumericLiteral literal;


    /**
     * Builds the value zero; tooBig uses it to replace a rejected literal.
     */
    protected AstNumericLiteral(Collector pl, Token token) {
        super(pl, token);

        literal = new NumericLiteral(getToken(), createLiteral("0"), ZERO_MAG, CobolBigDecimal.ZERO);
    }

    protected AstNumericLiteral(Collector pl, Token token, byte[] bytes, Magnitude magnitude, CobolBigDecimal bigDecimal) {
        super(pl, token);

        literal = new NumericLiteral(getToken(), createLiteral(bytes), magnitude, bigDecimal);

        // Literals with more than 18 digits are also added to the context's literal list.
        if (magnitude.getDigits() > 18)
            getContext().getLiterals().add(literal.getValue());
    }

    @Override
    public NumericLiteral getOperand() {
        return literal;
    }

    @Override
    public String toString() {
        return literal.toString();
    }

    /**
     * Reports message 38 at the token and returns a zero literal so that parsing can go on.
     */
    private static AstNumericLiteral tooBig(Collector pl, Token token) {
        pl.getContext().getConsole().write(new CompilerMessage(38, token));
        return new AstNumericLiteral(pl, token);
    }

    /**
     * Digits are stored as character bytes without a decimal point. For example, integer 123 and
     * decimal 45 give unscaled 12345, pos 5, scale -2 and a five-digit magnitude. The node's token
     * is the first present of sign, integer part and decimal part.
     */
    public static AstNumericLiteral fromNL(Collector pl, Token sign, Token intPart, Token decPart) {
        byte[] unscaled = new byte[pl.getContext().getARITH().getArithOption().getDigits()];

        boolean isSigned = false;
        boolean isNegative = false;
        Token token = null;
        int pos = 0;
        int scale = 0;
        StringBuilder sb = new StringBuilder();

        if (sign != null) {
            token = sign;
            isSigned = true;
            // Any sign token makes the value signed, but only kind 838 makes it negative.
            isNegative = sign.kind == 838;
        }

        if (intPart != null) {
            if (token == null)
                token = intPart;

            sb.append(intPart.image);
            for (char c : intPart.image.toCharArray()) {
                // Stops before the buffer overflows, so at most the ARITH digit count of digits is
                // accepted.
                if (pos >= unscaled.length)
                    return tooBig(pl, token);
                unscaled[pos++] = (byte) c;
            }
        }

        // An integer part that fills the whole buffer is too big when decimal digits follow, and
        // so is one that exceeds the limit.
        if (pos >= unscaled.length && decPart != null && decPart.image.length() > 0)
            return tooBig(pl, token);

        if (decPart != null) {
            if (token == null)
                token = decPart;

            sb.append(decPart.image);
            // The scale is minus the number of decimal digits.
            scale = -decPart.image.length();
            for (char c : decPart.image.toCharArray()) {
                if (pos >= unscaled.length)
                    return tooBig(pl, token);
                unscaled[pos++] = (byte) c;
            }
        }

        CobolBigDecimal bigDecimal = CobolBigDecimal.from(isNegative, unscaled, 0, pos, scale);
        Magnitude magnitude = new Magnitude(isSigned, pos, scale);

        // The literal bytes are the digits without sign or point, encoded in the context codepage.
        return new AstNumericLiteral(pl, token, Utils.getBytes(sb.toString(), pl.getContext().getCodepage()),
                magnitude, bigDecimal);
    }

    public static AstNumericLiteral fromNL(Collector pl, Token sign, Token intPart) {
        return fromNL(pl, sign, intPart, null);
    }

    public static AstNumericLiteral fromNL(Collector pl, Token intPart) {
        return fromNL(pl, null, intPart, null);
    }

    public static AstNumericLiteral fromHEX(Collector pl, Token token) {
        try {
            // Drops the first two characters of the image and replaces the image in place with its
            // decimal conversion; text that fails to convert becomes 0 and is reported with
            // message 39.
            token.image = Utils.hexToDec(token.image.substring(2));
        } catch (NumberFormatException nfe) {
            token.image = "0";
            pl.getContext().getConsole().write(new CompilerMessage(39, token));
        }

        return fromNL(pl, null, token, null);
    }
}
