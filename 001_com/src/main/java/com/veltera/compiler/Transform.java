/*
 * Parses a TRANSFORM statement into a source variable and two patterns, then emits a call to the
 * source's transform method. The constructor does all parsing and validation, so check has nothing
 * left to do. Each pattern ends up either as a literal token or as a variable, never both, and
 * getCode uses whichever one is set. setHasNational sees every variable parsed, so getCode can
 * decide whether the Byte form may be used.
 */
package com.veltera.compiler;

/*
 * TRANSFORM source FROM pattern1 TO pattern2
 * =>
 *     source.transform[Byte](pattern1 , pattern2);
 */
public class Transform extends Verb implements CobolToken, ErrorsNumbers {
	private VariableName source;
	private VariableName pattern1Vn;
	private Token pattern1Tk;
	private VariableName pattern2Vn;
	private Token pattern2Tk;

	// for national item
	private boolean hasNational;

	public Transform(Token keyWord, Block parent, Pcc pcc, TokenManager tm,
			Errors error) throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pcc, tm, error);
		Token tk = tm.getToken();

		if (tk.getToknum() != 10009
				&& tk.getToknum() != 10009) {
			throw new GeneralErrorException(17, 4,
					tk, tk.getWord(), error);
		}
		tm.ungetToken();
		source = VariableName.get(tm, error, pc);
		// Error 68 if the source is a set/get property or its declaration is not usage display.
		if (source.isSetGetProperty()
				|| source.getVarDecl().isUsageDisplay() == false)
			throw new GeneralErrorException(68, 4,
					tk, tk.getWord(), error);
		setHasNational(source);

		// An optional 324 token may come before the required FROM (500).
		tk = tm.getToken();
		if (tk.getToknum() == 324)
			tk = tm.getToken();
		if (tk.getToknum() != 500) {
			throw new ExpectedFoundException(tk, error, "FROM");
		}

		// pattern1 from
		tk = tm.getToken();
		switch (tk.getToknum()) {
		case 10001:
			pattern1Tk = tk;
			break;

		// ZERO or 10002 is accepted only as figurative zero, which is rewritten as the literal
		// '0'; any other such token falls through to default and fails.
		case TOK_ZERO:
		case 10002:
			if (tk.isFigurativeZero()) {
				pattern1Tk = cloneToken(tk, 10001, "'0'");
				break;
			}
		default:
			throw new UnexpectedTokenException(tk, error);

		case 10009:
			tm.ungetToken();
			pattern1Vn = VariableName.get(tm, error, pc);
			setHasNational(pattern1Vn);
		}

		// pattern2 to
		tk = tm.getToken();
		if (tk.getToknum() != 775) {
			throw new ExpectedFoundException(tk, error, "TO");
		}

		tk = tm.getToken();
		switch (tk.getToknum()) {
		case 10001:
			pattern2Tk = tk;
			break;

		case TOK_ZERO:
		case 10002:
			if (tk.isFigurativeZero()) {
				pattern2Tk = cloneToken(tk, 10001, "'0'");
				break;
			}
		default:
			throw new UnexpectedTokenException(tk, error);

		case 10009:
			tm.ungetToken();
			pattern2Vn = VariableName.get(tm, error, pc);
			setHasNational(pattern2Vn);
		}
	}

	public void check() throws GeneralErrorException {
	}

	/*
	 * Clona un token.
	 */
	static Token cloneToken(Token tk, int toknum, String word) {
		Token f = new Token(tk);

		f.setToknum(toknum);
		f.setWord(word);
		// Keeps the ALL flag of the original, so a token that carries ALL turns into an ALL '0'
		// literal.
		f.setAll(tk.isAll());
		return f;
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();

		sb.append(parent.getIndent());
		getCodeDebug(sb);
		sb.append(source.getCode());

		sb.append(".transform");

		// The Byte variant is chosen only when option -b is set and no operand is national or PIC
		// G; for example, with -b and display-only operands the output is source.transformByte(a ,
		// b);
		if (hasNational == false && pc.getOption("-b") != null)
			sb.append("Byte");

		sb.append("(");
		if (pattern1Tk != null)
			sb.append(getCodeLiteral(pattern1Tk));
		else
			sb.append(pattern1Vn.getCode());
		sb.append(" , ");
		if (pattern2Tk != null)
			sb.append(getCodeLiteral(pattern2Tk));
		else
			sb.append(pattern2Vn.getCode());
		sb.append(");" + eol);

		getCodeDebugEnd(sb);
		return sb.toString();
	}

	/*
	 * Return the source.
	 */
	public VariableName getSource() {
		return source;
	}

	/*
	 * Return the VariableName for pattern1.
	 */
	public VariableName getPattern1Vn() {
		return pattern1Vn;
	}

	/*
	 * Return the Token for pattern1.
	 */
	public Token getPattern1Tk() {
		return pattern1Tk;
	}

	/*
	 * Return the VariableName for pattern2.
	 */
	public VariableName getPattern2Vn() {
		return pattern2Vn;
	}

	/*
	 * Return the Token for pattern2.
	 */
	public Token getPattern2Tk() {
		return pattern2Tk;
	}

	private void setHasNational(VariableName vn) {
		// Once any operand sets the flag it stays true and later operands are not examined; a null
		// declaration counts as not national.
		if (hasNational == false) {
			VariableDeclaration vd = vn.getVarDecl();
			hasNational = (vd != null && (vd.isNational() || vd.isPicG()));
		}
	}

}
