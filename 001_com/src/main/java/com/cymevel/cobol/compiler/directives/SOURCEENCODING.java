package com.cymevel.cobol.compiler.directives;

import com.cymevel.cobol.compiler.Codepage;
import com.cymevel.cobol.compiler.Directives;
import com.cymevel.cobol.exceptions.InvalidDirectiveException;

/**
 * Character set the source files are read in.
 */
public final class SOURCEENCODING extends BaseDirective {

	public static final String NAME = "SOURCEENCODING";

	private Codepage codepage;

	@Override
	public void setValues() throws InvalidDirectiveException {
		checkParameterCount(1);
		codepage = Codepage.forName(getTokenValue(0).trim());
		if (codepage == null)
			throw new InvalidDirectiveException(NAME + ": unknown encoding " + getTokenValue(0));
	}

	public Codepage getCodepage() {
		return codepage;
	}

	@Override
	public boolean hasParameters() {
		return true;
	}

	@Override
	public boolean isNoAllowed() {
		return false;
	}

	@Override
	public Set getSet() {
		return Set.Init;
	}

	public static void setDefault(Directives directives) throws InvalidDirectiveException {
		directives.setDefault("SOURCEENCODING\"UTF-8\"");
	}

	public SOURCEENCODING(boolean no) {
		super(no, null, null);
	}

	@Override
	public int getIndex() {
		return DirectivesConstants.SOURCEENCODING;
	}

	@Override
	public String getName() {
		return NAME;
	}
}
