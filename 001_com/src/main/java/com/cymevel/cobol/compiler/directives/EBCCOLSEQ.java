/*
 * Handles the EBCCOLSEQ directive: it takes parameters, allows no NO form and belongs to Set.Init,
 * and setValues stores the integer from its one parameter for getType to return.
 */
package com.cymevel.cobol.compiler.directives;

import com.cymevel.cobol.compiler.Directives;
import com.cymevel.cobol.exceptions.InvalidDirectiveException;

public final class EBCCOLSEQ extends BaseDirective {

	public static final String NAME = "EBCCOLSEQ";

	/**
	 * Stays 0, the Java default, until setValues runs; the default text supplies the parameter as
	 * a quoted 1.
	 */
	private int type;

	@Override
	public void setValues() throws InvalidDirectiveException {
		checkParameterCount(1);
		type = getTokenIntegerValue(0, 1, 2);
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
		directives.setDefault("EBC-COL-SEQ\"1\"");
	}

	public int getType() {
		return type;
	}

	public EBCCOLSEQ(boolean no) {
		super(no, null, null);
	}

	@Override
	public int getIndex() {
		return DirectivesConstants.EBCCOLSEQ;
	}

	@Override
	public String getName() {
		return NAME;
	}
}
