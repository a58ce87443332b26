package com.veltera.compiler;

/**
 * The ENVIRONMENT DIVISION: the CONFIGURATION and INPUT-OUTPUT sections.
 */
public class EnvironmentDivision implements CobolToken, ErrorsNumbers {
	private Token firstToken;
	ConfigurationSection confSec;
	private InputOutputSection ioSec;
	private Pcc pc;

	/** Reads the division; t is the last word of its header. */
	public EnvironmentDivision(Pcc pc, TokenManager tm, Errors error, Token t)
			throws GeneralErrorException, EndOfProgramException {
		this.pc = pc;
		firstToken = t;
		while (true) {
			t = tm.getToken();
			if (t.getToknum() == TOK_CONFIGURATION && confSec == null) {
				confSec = new ConfigurationSection(pc, tm, error, t);
			} else if (t.getToknum() == TOK_INPUT_OUTPUT && ioSec == null) {
				ioSec = new InputOutputSection(pc, tm, error, t);
			} else {
				tm.ungetToken();
				break;
			}
		}
	}

	public void check(CobolProgram p) throws GeneralErrorException {
		check((Pcc) p);
	}

	public void check(CobolMethod p) throws GeneralErrorException {
		check((Pcc) p);
	}

	private void check(Pcc p) throws GeneralErrorException {
		if (confSec != null)
			confSec.check(p);
		SelectList l = getSelects();
		if (l != null)
			for (int i = 0; i < l.getItemNum(); i++)
				l.getAt(i).check(p);
	}

	/** The fields of the special names and of the files. */
	public String getCode(StringBuffer init) {
		StringBuffer sb = new StringBuffer();
		if (confSec != null)
			sb.append(confSec.getCode(init));
		SelectList l = getSelects();
		if (l != null)
			for (int i = 0; i < l.getItemNum(); i++)
				// a THREAD-LOCAL file's stands in the thread-local storage (CobolProgram)
				if (l.getAt(i).getFD() == null || !l.getAt(i).getFD().threadLocal)
					sb.append(l.getAt(i).getCode(init));
		return sb.toString();
	}

	public ConfigurationSection getConfigurationSection() {
		return confSec;
	}

	public InputOutputSection getInputOutputSection() {
		return ioSec;
	}

	public SelectList getSelects() {
		return ioSec != null ? ioSec.getSelects() : null;
	}

	public Token getFirstToken() {
		return firstToken;
	}
}
